// Stand-in for OpenCV's org.opencv.android.Utils (native library, not served): bitmap <-> Mat pixel copies.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        mat.create(h, w, Mat.CV_8UC4);
        // Copies packed ARGB ints, one per pixel; OpenCV fills RGBA bytes instead.
        bmp.getPixels(mat.data, 0, w, 0, 0, w, h);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat.cols() != bmp.getWidth() || mat.rows() != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        bmp.setPixels(mat.data, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
