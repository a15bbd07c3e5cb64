/*
 * Dialog button listener whose only effect is to dismiss the dialog that was clicked.
 */
package app.history;

import android.content.DialogInterface;

public class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    public DismissClickListener(HistoryPopupCallback popupCallback) {}
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
