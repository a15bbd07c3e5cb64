package app.ui.listener;

import com.mobile.translator.ui.PhotoTranslationActivity;

import java.io.File;

/**
 * Carries the translation screen and the saved file; this class declares no methods itself.
 */
public class PhotoFileSaveCallback implements i.a.a.h_2 {
    public PhotoFileSaveCallback(PhotoTranslationActivity activity, File file){
        this.activity = activity;
        this.file = file;
    }
    public final PhotoTranslationActivity activity;
    public final File file;
}
