// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): the Facing setting of the camera stand-in.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
