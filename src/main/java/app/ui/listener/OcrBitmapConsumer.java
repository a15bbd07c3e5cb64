package app.ui.listener;

import android.graphics.Bitmap;

import com.mobile.translator.ui.OcrActivity;

import io.reactivex.functions.Consumer;

public class OcrBitmapConsumer implements Consumer<Object> {
    public final OcrActivity activity;

    public OcrBitmapConsumer(OcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) throws Exception {
        // The value must be a Bitmap. Any other type throws ClassCastException.
        Bitmap bitmap = (Bitmap) o;
        activity.albumButton.setImageBitmap(bitmap);
    }
}
