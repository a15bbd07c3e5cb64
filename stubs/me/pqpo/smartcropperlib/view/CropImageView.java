// Stand-in for SmartCropper's me.pqpo.smartcropperlib.view.CropImageView (not served; its edge detection is native):
// an ImageView with four draggable crop corners in bitmap coordinates and a real perspective crop of the shown
// bitmap. Without edge detection the corners start at the whole image.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Point[] cropPoints;
    private boolean showGuideLine = true;
    private int dragging = -1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        linePaint.setStrokeWidth(4f);
    }

    public void setShowGuideLine(boolean showGuideLine) {
        this.showGuideLine = showGuideLine;
        invalidate();
    }

    /** Finds the crop corners on bmp (the whole image here) and shows bmp as well when setImage is true. */
    public void setImageToCrop(Bitmap bmp, boolean setImage) {
        if (setImage) {
            setImageBitmap(bmp);
        }
        setCropPoints(bmp == null ? null : fullImagePoints(bmp.getWidth(), bmp.getHeight()));
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    /** Corners in bitmap pixels: left-top, right-top, right-bottom, left-bottom. */
    public void setCropPoints(Point[] cropPoints) {
        this.cropPoints = cropPoints;
        invalidate();
    }

    /** The quadrilateral of the crop points, taken out of the shown bitmap and straightened. */
    public Bitmap crop() {
        Bitmap src = getBitmap();
        if (src == null) {
            return null;
        }
        // With no crop points the whole bitmap is cropped. The library's crop returns null when
        // the points are null or not four, and warps through native code.
        Point[] p = cropPoints != null ? cropPoints : fullImagePoints(src.getWidth(), src.getHeight());
        int w = (int) Math.max(dist(p[0], p[1]), dist(p[3], p[2]));
        int h = (int) Math.max(dist(p[0], p[3]), dist(p[1], p[2]));
        Bitmap out = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setPolyToPoly(new float[]{p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y}, 0,
                new float[]{0, 0, w, 0, w, h, 0, h}, 0, 4);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static Point[] fullImagePoints(int w, int h) {
        return new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropPoints == null || getDrawable() == null) {
            return;
        }
        float[] v = toView();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(v[2 * i], v[2 * i + 1], v[2 * j], v[2 * j + 1], linePaint);
            canvas.drawCircle(v[2 * i], v[2 * i + 1], 16f, linePaint);
        }
        if (showGuideLine) {
            canvas.drawLine((v[0] + v[6]) / 2, (v[1] + v[7]) / 2, (v[2] + v[4]) / 2, (v[3] + v[5]) / 2, linePaint);
            canvas.drawLine((v[0] + v[2]) / 2, (v[1] + v[3]) / 2, (v[6] + v[4]) / 2, (v[7] + v[5]) / 2, linePaint);
        }
    }

    private float[] toView() {
        float[] v = new float[8];
        for (int i = 0; i < 4; i++) {
            v[2 * i] = cropPoints[i].x;
            v[2 * i + 1] = cropPoints[i].y;
        }
        getImageMatrix().mapPoints(v);
        for (int i = 0; i < 4; i++) {
            v[2 * i] += getPaddingLeft();
            v[2 * i + 1] += getPaddingTop();
        }
        return v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap bmp = getBitmap();
        if (cropPoints == null || bmp == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] v = toView();
                dragging = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(v[2 * i] - event.getX(), v[2 * i + 1] - event.getY()) < 60) {
                        dragging = i;
                    }
                }
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    Matrix inverse = new Matrix();
                    getImageMatrix().invert(inverse);
                    float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                    inverse.mapPoints(p);
                    cropPoints[dragging] = new Point(Math.max(0, Math.min(bmp.getWidth(), Math.round(p[0]))),
                            Math.max(0, Math.min(bmp.getHeight(), Math.round(p[1]))));
                    invalidate();
                }
                return true;
            default:
                dragging = -1;
                return true;
        }
    }
}
