// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper, not served): an
// ImageView that loads an image file and returns the part of it inside the crop window (the whole image until a
// window is set), as a real crop of the shown bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private Bitmap bitmap;
    private Rect cropRect;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Only stored; this view draws no crop window or guidelines, unlike the library's.
     */
    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    /** Decodes the image of a file:// (or content://) Uri off the main thread and shows it. */
    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                if ("file".equals(uri.getScheme())) {
                    return BitmapFactory.decodeFile(uri.getPath());
                }
                try (java.io.InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                bitmap = result;
                cropRect = null;
                setImageBitmap(result);
            }
        }.execute();
    }

    /** Sets the crop window in image pixels. */
    public void setCropRect(Rect rect) {
        // The only way to move the window here; the view takes no touch input for it, as the
        // library's does.
        cropRect = rect == null ? null : new Rect(rect);
    }

    /** The shown image cut to the crop window, or null while no image is loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (cropRect != null && !r.intersect(cropRect)) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    public void clearImage() {
        bitmap = null;
        cropRect = null;
        setImageBitmap(null);
    }
}
