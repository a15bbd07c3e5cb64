// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): the Flash setting of the camera stand-in.
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, ON, AUTO, TORCH
}
