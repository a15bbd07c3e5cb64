/*
 * Dialog button listener that dismisses its dialog; the LimitCheckerImpl passed in is ignored by
 * the constructor.
 */
package app.limit;

import android.content.DialogInterface;

public class PositiveDismissListener implements DialogInterface.OnClickListener {
    public PositiveDismissListener(LimitCheckerImpl limitCheckerImpl) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
