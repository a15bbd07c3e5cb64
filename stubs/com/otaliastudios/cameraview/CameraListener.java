// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): the listener that receives a captured picture.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    /** Receives the JPEG bytes of a captured picture, on the main thread. */
    public void onPictureTaken(byte[] jpeg) {
    }
}
