// Stand-in for OpenCV's org.opencv.core.Mat (native library, not served): a plain pixel holder.
// The native object address is a handle that com.elvotia.app.PSOpenCV turns back into the Mat.
package org.opencv.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Mat {
    /** CvType.CV_8UC4: four 8-bit channels, what Utils.bitmapToMat produces. */
    public static final int CV_8UC4 = 24;

    private static final AtomicLong NEXT_ADDR = new AtomicLong(1);
    private static final Map<Long, java.lang.ref.WeakReference<Mat>> LIVE = new ConcurrentHashMap<>();

    /**
     * A counter, not the native memory address OpenCV returns.
     */
    private final long addr = NEXT_ADDR.getAndIncrement();
    private int rows;
    private int cols;
    private int type;
    /** Pixels row by row, packed ARGB. */
    public int[] data = new int[0];

    public Mat() {
        LIVE.put(addr, new java.lang.ref.WeakReference<>(this));
    }

    public Mat(int rows, int cols, int type) {
        this();
        create(rows, cols, type);
    }

    public void create(int rows, int cols, int type) {
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        // One int per element whatever the type; OpenCV sizes elements by type.
        if (data.length != rows * cols) {
            data = new int[rows * cols];
        }
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int type() {
        return type;
    }

    public long getNativeObjAddr() {
        return addr;
    }

    /** The Mat behind a handle from getNativeObjAddr (what the native side gets as a pointer). */
    public static Mat fromNativeAddr(long addr) {
        java.lang.ref.WeakReference<Mat> ref = LIVE.get(addr);
        Mat mat = ref == null ? null : ref.get();
        if (mat == null) {
            throw new IllegalArgumentException("no Mat at " + addr);
        }
        return mat;
    }
}
