package app.store.promo;

import android.widget.TextView;

import app.billing.BillingManager;
import app.promo.BillingProduct;

import com.android.billingclient.api.SkuDetails;

/**
 * Replaces the configured price inside one view's text with the store price. priceText is the
 * view and config is the product.
 */
public class PlanPriceUpdater implements BillingManager.SkuDetailsCallback {
    public final TextView priceText;
    public final BillingProduct config;

    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
        String text = priceText.getText().toString();
        text = text.replace(config.price, skuDetails.getPrice());
        priceText.setText(text);
    }

    public PlanPriceUpdater(SmallStorePromoDialog dialog, TextView priceText, BillingProduct config) {
        this.priceText = priceText;
        this.config = config;
    }
}
