/*
 * Dialog button handler for the photo translation screen; whichever button was pressed, it only
 * dismisses the dialog.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.mobile.translator.ui.PhotoTranslationActivity;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener(PhotoTranslationActivity activity){
        this.activity = activity;
    }
    public final PhotoTranslationActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
