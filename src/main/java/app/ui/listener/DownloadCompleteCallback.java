/*
 * Handles the result of a speech synthesis request for the full-screen player. On success it
 * copies the produced MP3 to the target file, records its path under name in localPaths, and plays
 * it. On failure it deletes the target file. Both paths close the progress dialog, but neither
 * does anything once the activity is finishing.
 */
package app.ui.listener;

import com.mobile.translator.ui.FullScreenActivity;

import app.document.util.DocumentUtils;
import app.ui.ProgressDialog;
import app.translate.Translator;

import java.io.File;

public class DownloadCompleteCallback implements Translator.SpeakCallback {
    public final FullScreenActivity activity;
    public final ProgressDialog dialog;
    public final File file;
    public final String name;

    public DownloadCompleteCallback(FullScreenActivity activity, ProgressDialog dialog, File file, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.file = file;
        this.name = name;
    }

    @Override
    public void onSpeakReady(File mp3File) {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (DocumentUtils.copyFileSafely(mp3File, file)) {
            activity.localPaths.put(name, file.getAbsolutePath());
            activity.playFile(file);
        }
    }

    @Override
    public void onSpeakFailed() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (file != null) {
            file.delete();
        }
    }
}
