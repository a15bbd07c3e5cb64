/*
 * Click handler that passes a view click on the PDF screen to the activity's back handling, as if
 * the back key had been pressed.
 */
package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.PDFShowActivity;

public class PdfBackClickListener implements View.OnClickListener {
    public PdfBackClickListener(PDFShowActivity activity){
        this.activity = activity;
    }
    public final PDFShowActivity activity;
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
