/*
 * Receives the result of acknowledging a new subscription in onPurchasesUpdated; its callback is
 * empty, so the result has no effect.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class PurchaseAckListener implements AcknowledgePurchaseResponseListener {
    public PurchaseAckListener(BillingManager manager) {
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }
}
