/*
 * Handles the owned in-app purchases Play reports after setup, then always starts the subscription
 * query through SubsQueryListener, so the two queries run in that order. Each purchase goes one of
 * three ways: a product id equal to manager.account marks an account purchase, a verified lifetime
 * product grants VIP, and anything else is queued for consumption. The remove-ad flag is then set
 * to match whether an account purchase was found.
 */
package app.billing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import app.billing.listener.StateListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class InAppQueryListener implements PurchasesResponseListener {

    public final BillingManager manager;

    public InAppQueryListener(BillingManager manager) {

        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A null list with an OK code only clears the remove-ad flag when account is set; no
            // purchase is examined.
            if (list == null) {
                if (!TextUtils.isEmpty(manager.account) && AppUtils.getRemoveAdFlag(manager.context)) {
                    AppUtils.setRemoveAdFlag(manager.context, false);
                }
            } else {
                boolean hasAccountPurchase = false;
                ArrayList<Purchase> consumptions = new ArrayList<>();
                for (Purchase purchase : list) {
                    // An empty account never matches, so with no account every purchase goes to
                    // the lifetime or consume branch.
                    if (!TextUtils.isEmpty(manager.account) && manager.getPurchasedSku(purchase).equals(manager.account)) {
                        for (StateListener stateListener : manager.vipStateListeners) {
                            if (stateListener != null)
                                stateListener.onBillingFailed();
                        }
                        hasAccountPurchase = true;
                    } else {
                        // Lifetime items are never consumed. They grant VIP only when purchased
                        // and signature-verified, and pending or unverified ones are left
                        // untouched.
                        if (manager.getPurchasedSku(purchase).toLowerCase().contains("lifetime")) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && AppUtils.verifyPurchase(manager.publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                                manager.notifyVipGranted();
                                manager.notifyVipActive();
                            }
                        } else {
                            // 消耗
                            consumptions.add(purchase);
                        }
                    }
                }
                // Example: with account set, the flag on and no matching purchase, the flag is
                // cleared; with a match and the flag off, it is set. Nothing changes when account
                // is empty.
                if (!TextUtils.isEmpty(manager.account)) {
                    if (!hasAccountPurchase && AppUtils.getRemoveAdFlag(manager.context)) {
                        AppUtils.setRemoveAdFlag(manager.context, false);
                    }
                    if (hasAccountPurchase && !AppUtils.getRemoveAdFlag(manager.context)) {
                        AppUtils.setRemoveAdFlag(manager.context, true);
                    }
                }
                // The queue is consumed in order, and consumePurchases empties it as each response
                // returns.
                if (consumptions.size() > 0) {
                    manager.consumePurchases(consumptions);
                }
            }
        }
        // Runs after any response code, including errors, so the subscription check and the
        // billing callbacks it fires happen on every startup.
        manager.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new SubsQueryListener(manager));
    }
}
