/*
 * Receives the result of acknowledging a subscription found by SubsQueryListener; its callback is
 * empty, so the result has no effect.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class RestoreAckListener implements AcknowledgePurchaseResponseListener {
    public RestoreAckListener(BillingManager billingManager) {

    }
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }
}
