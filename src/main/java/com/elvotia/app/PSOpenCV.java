/*
 * Wraps two native Mat addresses and writes an enhanced copy of the source into the destination,
 * reading each int of a Mat's data as one packed colour unpacked through android.graphics.Color.
 * enhanceDocument computes per-pixel luma and its neighbourhood mean through localMean. It then
 * either thresholds the image or divides out the background and picks its stretch bounds from a
 * histogram. enhancePhoto goes straight to stretch, which maps each channel, or the luma, through
 * the clamped linear level. Neither method reads ctx.
 */
package com.elvotia.app;

import android.content.Context;
import android.graphics.Color;

import org.opencv.core.Mat;

/**
 * OpenCV 기반 PS연산
 */
public class PSOpenCV
{
    /**
     * Document clean-up: the page background (local mean brightness) is normalised to white, then
     * alphaLowerPercentage 2 gives black and white by an adaptive threshold against that local mean,
     * any other value a colour levels stretch that clips alphaUpperPercentage % at each end.
     */
    public static void enhanceDocument(Context ctx, long matSrc, long matDst, int alphaUpperPercentage, int alphaLowerPercentage) {
        Mat src = Mat.fromNativeAddr(matSrc);
        Mat dst = Mat.fromNativeAddr(matDst);
        int w = src.cols(), h = src.rows();
        // The destination takes the size and type of the source, and the loops below index in,
        // luma, mean and out with the same i.
        dst.create(h, w, src.type());
        int[] in = src.data, out = dst.data;
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = luminance(in[i]);
        }
        // The radius is one sixteenth of the shorter side but at least 4. A 640x480 image gives
        // 30, so each window spans up to 61x61 pixels, while a 48x32 image gives 4.
        int[] mean = localMean(luma, w, h, Math.max(4, Math.min(w, h) / 16));
        if (alphaLowerPercentage == 2) {
            for (int i = 0; i < out.length; i++) {
                // A pixel turns black only when it is more than 10 levels darker than its
                // neighbourhood mean, so flat areas of any brightness become white. Luma 100 under
                // a mean of 120 is black, and 115 is white.
                out[i] = luma[i] < mean[i] - 10 ? Color.BLACK : Color.WHITE;
            }
            return;
        }
        int[] hist = new int[256];
        for (int i = 0; i < out.length; i++) {
            // Dividing by the local mean lifts the background to about 255, and the floor of 1
            // avoids division by zero in an all-black window. For example, red 100 under a mean of
            // 200 becomes 127.
            int bg = Math.max(mean[i], 1);
            int c = in[i];
            int r = Math.min(255, Color.red(c) * 255 / bg);
            int g = Math.min(255, Color.green(c) * 255 / bg);
            int b = Math.min(255, Color.blue(c) * 255 / bg);
            out[i] = Color.rgb(r, g, b);
            hist[luminance(out[i])]++;
        }
        // clip is how many pixels may be cut at each end: 5 percent of 1000 pixels is 50, and
        // negative percentages count as 0.
        int clip = out.length * Math.max(alphaUpperPercentage, 0) / 100;
        int lower = 0, upper = 255;
        // lower climbs while the running count through it stays within clip, stopping at the first
        // level whose cumulative count exceeds clip, but never past 254.
        for (int sum = hist[0]; sum <= clip && lower < 254; sum += hist[++lower]) { }
        // upper mirrors this from 255 downward but stops at lower + 1, so the range passed to
        // stretch is at least 1.
        for (int sum = hist[255]; sum <= clip && upper > lower + 1; sum += hist[--upper]) { }
        stretch(out, out, lower, upper, false);
    }

    /**
     * Levels stretch of the photo between the grey levels alphaLowerPercentage (to black) and
     * alphaUpperPercentage (to white); r 2 gives the grey-scale result.
     */
    public static void enhancePhoto(Context ctx, long matSrc, long matDst, int alphaUpperPercentage, int alphaLowerPercentage, int r) {
        Mat src = Mat.fromNativeAddr(matSrc);
        Mat dst = Mat.fromNativeAddr(matDst);
        dst.create(src.rows(), src.cols(), src.type());
        // upper is raised to at least lower + 1 so the range is never zero: lower 200 and upper
        // 100 become 200 and 201.
        stretch(src.data, dst.data, alphaLowerPercentage, Math.max(alphaUpperPercentage, alphaLowerPercentage + 1), r == 2);
    }

    static int luminance(int c) {
        // The weights sum to 1000, so white gives 255 and every result stays within 0..255, a
        // valid index into hist.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    static void stretch(int[] in, int[] out, int lower, int upper, boolean grey) {
        int range = upper - lower;
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            if (grey) {
                int y = level(luminance(c), lower, range);
                out[i] = Color.rgb(y, y, y);
            } else {
                out[i] = Color.rgb(level(Color.red(c), lower, range), level(Color.green(c), lower, range),
                        level(Color.blue(c), lower, range));
            }
        }
    }

    static int level(int v, int lower, int range) {
        // Integer division truncates, then the result is clamped: lower 20, range 200, v 120 gives
        // 127, and any v below lower gives 0.
        return Math.max(0, Math.min(255, (v - lower) * 255 / range));
    }

    /** Mean of each pixel's (2 * radius + 1) square neighbourhood, through an integral image. */
    static int[] localMean(int[] values, int w, int h, int radius) {
        // The integral image has an extra zero row and column, so box sums need no edge checks,
        // and long keeps large sums from overflowing.
        long[] integral = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += values[y * w + x];
                // Each entry is the row's running sum plus the entry above, which makes it the
                // total of every value above and to the left, inclusive.
                integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row;
            }
        }
        int[] mean = new int[w * h];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
                // Four corner lookups give the window sum; windows are clipped at the borders and
                // the divisor uses the clipped size, so a corner pixel with radius 4 averages a
                // 5x5 block.
                long sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1]
                        - integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
                mean[y * w + x] = (int) (sum / ((long) (x1 - x0) * (y1 - y0)));
            }
        }
        return mean;
    }
}
