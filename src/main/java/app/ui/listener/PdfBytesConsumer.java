/*
 * Takes each JPEG page emitted for the photo translation activity, appends it to the activity's
 * page list, and regenerates the PDF at the activity's path from all the pages collected so far.
 */
package app.ui.listener;

import android.text.TextUtils;
import android.util.Log;

import app.document.util.DocumentUtils;
import io.reactivex.functions.Consumer;
import com.mobile.translator.ui.PhotoTranslationActivity;

public class PdfBytesConsumer implements Consumer<byte[]> {
    public PdfBytesConsumer(PhotoTranslationActivity activity){
        this.activity = activity;
    }
    public final PhotoTranslationActivity activity;
    @Override
    public void accept(byte[] bytes) throws Exception {
        activity.pageJpegs.add(bytes);
        // The first page fixes the file name and path from the current epoch milliseconds. Later
        // pages reuse them, so one PDF grows page by page.
        if (TextUtils.isEmpty(activity.pdfPath)) {
            long timeMillis = System.currentTimeMillis();
            activity.fileName = timeMillis + ".pdf";
            activity.pdfPath = DocumentUtils.getCityDownloadDir(activity) + "/" + timeMillis + ".pdf";
        }
        try {
            activity.generatePdf(activity.pdfPath);
        } catch (Exception e) {
            e.printStackTrace();
            activity.resetCameraUi();
            Log.e("222", e.toString());
        }
    }
}
