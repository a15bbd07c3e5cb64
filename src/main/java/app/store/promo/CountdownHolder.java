/*
 * Holds a reference to one dialog and declares no methods of its own. Through this listener
 * object, the dialog can be reached.
 */
package app.store.promo;

import app.promo.PromoManager;

/**
 * The promo listener an open StorePromoDialog sets on PromoManager, so SaleCountdownTimer can reach
 * the dialog's digit views.
 */
public class CountdownHolder implements PromoManager.PromoListener {
    public final StorePromoDialog dialog;

    public CountdownHolder(StorePromoDialog dialog) {
        this.dialog = dialog;
    }
}
