/*
 * Fills the full store's price labels once a billing query returns a product's details. Two labels
 * get the localized price in place of a "$9.99" placeholder, and a third gets a per-month price,
 * which is the full price divided by three.
 */
package app.purchase.ui;

import android.widget.TextView;

import app.billing.BillingManager;

import com.android.billingclient.api.SkuDetails;

import java.text.DecimalFormat;
import java.util.Currency;

public class PriceLabelsUpdater implements BillingManager.SkuDetailsCallback {

    public final TextView planPrice;
    public final TextView planPriceSecond;
    public final TextView monthlyPrice;

    public PriceLabelsUpdater(StoreDialog dialog, TextView planPrice, TextView planPriceSecond, TextView monthlyPrice) {
        this.planPrice = planPrice;
        this.planPriceSecond = planPriceSecond;
        this.monthlyPrice = monthlyPrice;
    }

    /**
     * Each label keeps the rest of its text; if the placeholder is absent, replace returns the
     * text unchanged.
     */
    @Override public void onSkuDetails(SkuDetails skuDetails) {
        String text = planPrice.getText().toString();
        text = text.replace("$9.99", skuDetails.getPrice());
        planPrice.setText(text);

        text = planPriceSecond.getText().toString();
        text = text.replace("$9.99", skuDetails.getPrice());
        planPriceSecond.setText(text);

        // Strips the currency symbol so that only the number is left to parse; for example "$9.99"
        // with a "$" symbol becomes "9.99".
        text = skuDetails.getPrice();
        Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
        text = text.replace(currency.getSymbol(), "");
        try {
            float price = Float.parseFloat(text);
            // Divides by three and formats to two decimals, so 9.99 gives 3.33, which is shown as
            // "$3.33".
            float price1 = price / 3;
            DecimalFormat df = new DecimalFormat("##0.00");
            String priceText = currency.getSymbol() + df.format(price1);
            text = monthlyPrice.getText().toString();
            text = text.replace("$3.33", priceText);
            monthlyPrice.setText(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

}
