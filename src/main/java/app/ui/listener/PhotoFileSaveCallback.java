package app.ui.listener;

import com.mobile.translator.ui.PhotoTranslationActivity;

import java.io.File;

import top.zibin.luban.OnCompressListener;

/**
 * Luban callback of the recognised picture: the compressed copy becomes the image path of the recognition history.
 */
public class PhotoFileSaveCallback implements OnCompressListener {
    public PhotoFileSaveCallback(PhotoTranslationActivity activity, File file){
        this.activity = activity;
        this.file = file;
    }
    public final PhotoTranslationActivity activity;
    public final File file;

    @Override
    public void onStart() {
    }

    /**
     * The compressed copy is the picture the recognition history keeps.
     */
    @Override
    public void onSuccess(File compressed) {
        PhotoTranslationActivity.recognizedPicturePath = compressed.getAbsolutePath();
    }

    @Override
    public void onError(Throwable e) {
    }

}
