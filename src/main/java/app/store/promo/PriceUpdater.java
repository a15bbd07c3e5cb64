/*
 * When BillingManager delivers SKU details, this shows the store price in priceText. It also
 * replaces the configured price string with the store price inside the discount text and the plan
 * footer. The dialog argument is not stored.
 */
package app.store.promo;

import android.widget.TextView;

import app.billing.BillingManager;
import app.promo.BillingProduct;

import com.android.billingclient.api.SkuDetails;

public class PriceUpdater implements BillingManager.SkuDetailsCallback {
    public final TextView priceText;
    public final TextView discountText;
    public final BillingProduct config;
    public final TextView planFooter;

    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
        priceText.setText(skuDetails.getPrice());

        String text = discountText.getText().toString();
        // String.replace swaps every occurrence of config.price. Text that doesn't contain it is
        // set back unchanged.
        text = text.replace(config.price, skuDetails.getPrice());
        discountText.setText(text);

        String planText = planFooter.getText().toString();
        planText = planText.replace(config.price, skuDetails.getPrice());
        planFooter.setText(planText);
    }

    public PriceUpdater(StorePromoDialog dialog, TextView priceText, TextView discountText, BillingProduct config, TextView planFooter) {
        this.priceText = priceText;
        this.discountText = discountText;
        this.config = config;
        this.planFooter = planFooter;
    }
}
