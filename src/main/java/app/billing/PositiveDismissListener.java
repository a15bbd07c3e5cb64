/*
 * Click handler that only dismisses its dialog; launchPurchase puts it on the not-ready dialog's
 * positive button.
 */
package app.billing;

import android.app.Dialog;
import android.view.View;

public class PositiveDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public PositiveDismissListener(BillingManager manager, Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
