package app.document.page;

import android.graphics.Bitmap;

import com.mobile.translator.ui.document.DocPageAddActivity;

public class ThumbnailBinder implements e.k.j.b_2 {
    public final DocPageAddActivity activity;

    public ThumbnailBinder(DocPageAddActivity activity) {
        this.activity = activity;
    }

    /**
     * Puts the delivered thumbnail on the album button. Anything other than a Bitmap fails the
     * cast with ClassCastException.
     */
    @Override public void accept(Object o) throws Exception {
        Bitmap bitmap = (Bitmap) o;
        activity.albumButton.setImageBitmap(bitmap);
    }
}
