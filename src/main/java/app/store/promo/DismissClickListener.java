package app.store.promo;

import android.view.View;

/**
 * Closes StorePromoDialog2 with state loss allowed, so it still works after state is saved.
 */
public class DismissClickListener implements View.OnClickListener {
    public final StorePromoDialog2 dialog;

    public DismissClickListener(StorePromoDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
