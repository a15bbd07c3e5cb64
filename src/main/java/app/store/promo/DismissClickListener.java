package app.store.promo;

import android.view.View;

/**
 * Closes SmallStorePromoDialog with state loss allowed, so it still works after state is saved.
 */
public class DismissClickListener implements View.OnClickListener {
    public final SmallStorePromoDialog dialog;

    public DismissClickListener(SmallStorePromoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
