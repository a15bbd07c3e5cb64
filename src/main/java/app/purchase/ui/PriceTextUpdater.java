/*
 * Puts the localized price from a billing query into one label of the small store dialog, in place
 * of the "$9.99" placeholder in its text.
 */
package app.purchase.ui;

import android.widget.TextView;

import app.billing.BillingManager;

import com.android.billingclient.api.SkuDetails;

public class PriceTextUpdater implements BillingManager.SkuDetailsCallback {

    public final TextView priceView;

    public PriceTextUpdater(SmallStoreDialog dialog, TextView priceView) {
        this.priceView = priceView;
    }

    @Override public void onSkuDetails(SkuDetails skuDetails) {
        String text = priceView.getText().toString();
        text = text.replace("$9.99", skuDetails.getPrice());
        priceView.setText(text);
    }

}
