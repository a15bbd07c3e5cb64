/*
 * Checks the subscriptions Play reports as owned, acknowledges a verified one and updates VIP
 * state, then tells every billing callback onFailure whether or not the query succeeded. It runs
 * only from InAppQueryListener, so it finishes the startup chain begun in BillingManager's setup
 * callback. Only the first purchase in the list is examined.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import app.billing.listener.BillingCallback;
import app.util.AppUtils;

import java.util.List;

public class SubsQueryListener implements PurchasesResponseListener {

    public final BillingManager manager;

    public SubsQueryListener(BillingManager manager) {

        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK response with no subscriptions wipes the stored account and expiry.
            if (list != null && list.size() > 0) {
                Purchase subPurchase = list.get(0);
                if (subPurchase != null && manager.debug) {
                    Log.w("b", "subs:" + list.size() + " > " + subPurchase.getOriginalJson() + "\n" + " > " + subPurchase.getSignature());
                }
                if (subPurchase != null) {
                    // Only the signature is checked here, not the purchase state.
                    boolean verified = AppUtils.verifyPurchase(manager.publicKey, subPurchase.getOriginalJson(), subPurchase.getSignature());
                    if (manager.debug)
                        Log.e("b", "签名验证:" + verified);
                    if (verified) {
                        manager.subscribed = true;
                        manager.getPurchasedSku(subPurchase);
                        // The acknowledgement goes out only for an unacknowledged purchase, and
                        // its result is handed to RestoreAckListener.
                        if (!subPurchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(subPurchase.getPurchaseToken())
                                            .build();
                            manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new RestoreAckListener(manager));
                        }
                    }
                }

                // Reads the shared flag, so a subscription seen earlier in this process still
                // counts even when this first purchase fails verification; the stored account is
                // cleared only when the flag is false.
                if (manager.subscribed) {
                    manager.notifyVipGranted();
                    manager.notifyVipActive();
                    if (TextUtils.isEmpty(AppUtils.getGoogleAccount(manager.context))) {
                        // 仅在必要的时候恢复账号
                        String account = null;
                        if (manager.debug)
                            Log.w("b", "准备恢复账号:" + account);
                        if (!TextUtils.isEmpty(account) && subPurchase != null) {
                            AppUtils.saveIapPreference(manager.context, "key_vip_sku", manager.getPurchasedSku(subPurchase));
                            VipExpiryUtil.updateExpiry(subPurchase.getPurchaseTime(), 1, new RestoreCallback(manager, account));
                        }
                    }
                } else {
                    manager.clearAccount();
                }
            } else {
                manager.clearAccount();
            }
        }
        // Runs after every response, including errors and the empty-list case.
        for (BillingCallback billingCallback : manager.billingCallbacks) {
            if (billingCallback != null)
                billingCallback.onFailure();
        }
    }
}
