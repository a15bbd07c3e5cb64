// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): the Grid setting of the camera stand-in.
package com.otaliastudios.cameraview;

public enum Grid {
    OFF, DRAW_3X3, DRAW_4X4, DRAW_PHI
}
