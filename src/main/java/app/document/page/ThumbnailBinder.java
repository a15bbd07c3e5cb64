/*
 * Consumer that takes a value emitted as a plain Object, casts it to Bitmap and shows it on the
 * activity's album button; any non-Bitmap value makes the cast throw ClassCastException.
 */
package app.document.page;

import android.graphics.Bitmap;

import com.mobile.translator.ui.document.DocPageAddActivity;

import io.reactivex.functions.Consumer;

public class ThumbnailBinder implements Consumer<Object> {
    public final DocPageAddActivity activity;

    public ThumbnailBinder(DocPageAddActivity activity) {
        this.activity = activity;
    }

    @Override public void accept(Object o) throws Exception {
        Bitmap bitmap = (Bitmap) o;
        activity.albumButton.setImageBitmap(bitmap);
    }
}
