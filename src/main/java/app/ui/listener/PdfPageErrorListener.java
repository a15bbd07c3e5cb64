/*
 * Writes an error log entry, with the throwable's stack trace, for each page the PDF viewer fails
 * to render.
 */
package app.ui.listener;

import android.util.Log;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.mobile.translator.ui.PDFShowActivity;

/**
 * Logs a page of the PDF screen that could not be rendered.
 */
public class PdfPageErrorListener implements OnPageErrorListener {
    public PdfPageErrorListener(PDFShowActivity activity){
        this.activity = activity;
    }
    public final PDFShowActivity activity;

    @Override
    public void onPageError(int page, Throwable t) {
        // Adds 1 so the logged number matches the page counter the user sees.
        Log.e("PDFShowActivity", "cannot load page " + (page + 1), t);
    }
}
