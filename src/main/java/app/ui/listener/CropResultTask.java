/*
 * Routes a cropped image file to the next screen once cropping finishes in the OCR activity. The
 * route depends on the activity's PDF mode, whether a caller is waiting for a result, and whether
 * the document panel is visible. Each route passes the file's absolute path and then finishes the
 * activity.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mobile.translator.ui.OcrActivity;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.mobile.translator.ui.document.DocumentEditActivity;
import com.safedk.android.utils.Logger;

import java.io.File;

public class CropResultTask implements Runnable {
    public CropResultTask(OcrActivity activity, File f) {
        this.activity = activity;
        this.file = f;
    }

    public final OcrActivity activity;
    public final File file;

    @Override
    public void run() {
        if (activity.isPdfMode && activity.getCallingActivity() == null) {
            // Opened for a new image-to-PDF document: its first page starts the PDF screen.
            Intent intent = new Intent(activity, PhotoTranslationActivity.class);
            intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", file.getAbsolutePath());
            // The origin is fixed at 2 on this route, whereas the non-PDF route forwards the
            // activity's own intentSource.
            intent.putExtra("EXTRA_INTENT_FROM", 2);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            activity.finish();
        } else if (activity.isPdfMode) {
            Intent i = new Intent();
            i.putExtra("CROP_IMAGE_EXTRA_SOURCE", file.getAbsolutePath());
            activity.setResult(1, i);
            activity.finish();
        } else {
            // A visible document panel sends the crop to document editing; otherwise it goes to
            // the photo translation screen. Calling overridePendingTransition(0, 0) after finish
            // removes the closing animation on both routes.
            if (activity.docPanel.getVisibility() == View.VISIBLE) {
                DocumentEditActivity.start(activity, file.getAbsolutePath());
                activity.finish();
                activity.overridePendingTransition(0, 0);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, PhotoTranslationActivity.class);
                intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", file.getAbsolutePath());
                intent.putExtra("EXTRA_INTENT_FROM", activity.intentSource);
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Logs the call, then starts the activity unless the intent is null.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){ Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");if(intent == null) return;activity.startActivity(intent);}

}
