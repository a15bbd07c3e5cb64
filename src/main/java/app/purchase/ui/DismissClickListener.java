/*
 * Closes the small store dialog when its dismiss view is tapped, without the interstitial or event
 * that the full store's listener adds.
 */
package app.purchase.ui;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public final SmallStoreDialog dialog;

    public DismissClickListener(SmallStoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
