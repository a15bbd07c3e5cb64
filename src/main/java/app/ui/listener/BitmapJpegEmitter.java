/*
 * Acts as the source of an RxJava Observable. When subscribed, it compresses the given bitmap to
 * JPEG at quality 100 and emits the resulting bytes.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import com.mobile.translator.ui.PhotoTranslationActivity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;

public class BitmapJpegEmitter implements ObservableOnSubscribe<byte[]> {
    public BitmapJpegEmitter(PhotoTranslationActivity activity, Bitmap bitmap){
        this.activity = activity;
        this.bitmap = bitmap;
    }
    public final PhotoTranslationActivity activity;
    public final Bitmap bitmap;
    @Override
    public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Compression runs on whichever scheduler the subscription uses. Only onNext is called, so
        // subscribers get one value and no completion signal.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        emitter.onNext(bytes);
    }
}
