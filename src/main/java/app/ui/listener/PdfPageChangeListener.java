/*
 * Keeps the PDF screen's page counter in step with the viewer by rewriting its pagerText on each
 * page change.
 */
package app.ui.listener;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.mobile.translator.ui.PDFShowActivity;

/**
 * Shows the 1-based page number over the page count in the toolbar of the PDF screen.
 */
public class PdfPageChangeListener implements OnPageChangeListener {
    public PdfPageChangeListener(PDFShowActivity activity){
        this.activity = activity;
    }
    public final PDFShowActivity activity;

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is 0-based, so the first of 12 pages shows "1/12".
        activity.pagerText.setText((page + 1) + "/" + pageCount);
    }
}
