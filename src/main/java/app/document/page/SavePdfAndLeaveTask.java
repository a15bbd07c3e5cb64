/*
 * Builds a PDF of the current document and records it in history. Then, on the UI thread, it
 * closes the progress dialog and leaves the screen.
 */
package app.document.page;

import app.util.AppUtils;
import app.ui.dialog.SavingProgressDialog;

import com.mobile.translator.ui.document.DocumentResultActivity;

public class SavePdfAndLeaveTask implements Runnable {
    public final SavingProgressDialog dialog;
    public final DocumentResultActivity activity;

    public SavePdfAndLeaveTask(DocumentResultActivity activity, SavingProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The history save runs on whatever thread runs this task. Only the dialog and navigation
        // steps are moved to the UI thread.
        String pdfPath = DocumentResultActivity.generatePdf(activity);
        // A null path means no PDF was made. No history row is written, but the dialog is still
        // dismissed and the screen is still left.
        if (pdfPath != null) {
            AppUtils.saveDocumentHistory(3, pdfPath, null);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // exported is set before onBackPressed so the back handling already sees it as true.
                activity.exported = true;
                activity.onBackPressed();
            }
        });
    }
}
