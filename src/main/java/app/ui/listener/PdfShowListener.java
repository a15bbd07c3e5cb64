package app.ui.listener;

import com.mobile.translator.ui.PDFShowActivity;

/**
 * Keeps a reference to the PDF screen; this class declares no methods of its own.
 */
public class PdfShowListener implements b.g.a.a.i.e_2 {
    public PdfShowListener(PDFShowActivity activity){
        this.activity = activity;
    }
    public final PDFShowActivity activity;
}
