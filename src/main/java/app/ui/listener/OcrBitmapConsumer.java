/*
 * Receives a bitmap from an RxJava stream and shows it as the image of the OCR screen's album
 * button.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import com.mobile.translator.ui.OcrActivity;

import io.reactivex.functions.Consumer;

public class OcrBitmapConsumer implements Consumer<Bitmap> {
    public final OcrActivity activity;

    public OcrBitmapConsumer(OcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Bitmap bitmap) throws Exception {
        activity.albumButton.setImageBitmap(bitmap);
    }
}
