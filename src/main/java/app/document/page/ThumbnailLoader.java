/*
 * Observable source that looks up the id of the latest camera photo and emits its micro-size
 * MediaStore thumbnail as a single Bitmap.
 */
package app.document.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mobile.translator.ui.document.DocPageAddActivity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ThumbnailLoader implements ObservableOnSubscribe<Bitmap> {
    public final DocPageAddActivity activity;

    public ThumbnailLoader(DocPageAddActivity activity) {
        this.activity = activity;
    }

    @Override public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
        String imageId = DocPageAddActivity.findLatestCameraPhotoId(activity, activity);
        // A null or empty id means no photo was found, so nothing is emitted. A non-numeric id
        // makes Long.parseLong throw, and RxJava passes that to the subscriber as an error.
        if (!TextUtils.isEmpty(imageId)) {
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                    Long.parseLong(imageId), MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
            // A null thumbnail is skipped. onComplete is never called, so subscribers get at most
            // one item and no completion signal.
            if (bitmap != null) emitter.onNext(bitmap);
        }
    }
}
