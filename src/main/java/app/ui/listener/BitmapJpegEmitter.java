package app.ui.listener;

import android.graphics.Bitmap;

import com.mobile.translator.ui.PhotoTranslationActivity;

import java.io.ByteArrayOutputStream;

public class BitmapJpegEmitter implements e.k.d_2<byte[]> {
    public BitmapJpegEmitter(PhotoTranslationActivity activity, Bitmap bitmap){
        this.activity = activity;
        this.bitmap = bitmap;
    }
    public final PhotoTranslationActivity activity;
    public final Bitmap bitmap;
    @Override
    public void a(e.k.c_2<byte[]> emitter) throws Exception {
        // The whole image is compressed into memory at JPEG quality 100 and emitted as one byte
        // array.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        ((e.k.k.e.a.b_2.a_2) emitter).b(bytes);
    }
}
