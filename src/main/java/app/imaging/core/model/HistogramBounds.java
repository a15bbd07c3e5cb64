/*
 * Plain mutable pair of gray-level bounds, written by the computation and read by its callers.
 */
package app.imaging.core.model;

/**
 * Gray-level clip bounds (0..255) found by AppUtils.computeHistogramBounds.
 */
public class HistogramBounds {
    public int lower;
    public int upper;
}
