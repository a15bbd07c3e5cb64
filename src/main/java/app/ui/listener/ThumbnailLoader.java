/*
 * Supplies the micro thumbnail of the newest camera image to an RxJava stream.
 * OcrActivity.queryLatestCameraImage returns the image id as a string. A non-empty id is parsed to
 * a long and looked up in MediaStore, and the thumbnail is emitted only if one comes back. An
 * empty id emits nothing, and a non-numeric id throws, which ends the stream with an error.
 */
package app.ui.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mobile.translator.ui.OcrActivity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ThumbnailLoader implements ObservableOnSubscribe<Bitmap> {
    public final OcrActivity activity;

    public ThumbnailLoader(OcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void subscribe(ObservableEmitter<Bitmap> obs) throws Exception {
        String imageId = OcrActivity.queryLatestCameraImage(activity, activity);
        if (!TextUtils.isEmpty(imageId)) {
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                    Long.parseLong(imageId), MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
            if (thumbnail != null) {
                obs.onNext(thumbnail);
            }
        }
    }
}
