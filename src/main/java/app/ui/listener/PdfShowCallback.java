package app.ui.listener;

import com.mobile.translator.ui.PDFShowActivity;

/**
 * Keeps a reference to the PDF screen; this class declares no methods of its own.
 */
public class PdfShowCallback implements b.g.a.a.i.d_2 {
    public PdfShowCallback(PDFShowActivity activity){
        this.activity = activity;
    }
    public final PDFShowActivity activity;
}
