/*
 * Wraps one shared Play Billing client for in-app products and subscriptions and passes its
 * results to registered listeners. init builds the client and connects. billingStateListener then
 * queries owned in-app purchases (whose listener goes on to the subscription query), checks the
 * stored VIP expiry against network time, and loads product details into skuDetailsList.
 * launchPurchase needs those details to start a flow. onPurchasesUpdated receives the result,
 * verifies signatures with publicKey, acknowledges subscriptions or consumes in-app items, and
 * notifies purchaseListeners and vipStateListeners. The subscribed flag, the listener lists,
 * skuTypes and extras are public mutable state shared with the query and callback classes in this
 * package.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.listener.BillingCallback;
import app.billing.listener.PurchaseListener;
import app.billing.listener.ReadyListener;
import app.billing.listener.StateListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 内购与订阅管理
 */

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Holds the single shared manager; it is public, and getInstance is the only method here that
     * assigns it.
     */
    public static BillingManager instance;

    /**
     * Creates the manager on the first call. The null check is repeated inside the class lock so
     * that a thread that waited on the lock does not build a second instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set true once a verified subscription is seen, whether from a purchase, a restore query or a
     * test-mode launch; no code here sets it back to false, so it stays true for the life of the
     * manager.
     */
    public boolean subscribed;
    public BillingClient billingClient;

    /**
     * Compared with the purchased product id in onPurchasesUpdated and InAppQueryListener; a match
     * takes the remove-ad path instead of normal purchase handling.
     */
    public String account;
    public Context context;
    /**
     * Key handed to AppUtils.verifyPurchase for every signature check; it starts null and is not
     * assigned in this class.
     */
    public String publicKey = null;

    /**
     * Gates all Log output in this class and in SubsQueryListener and VipExpiryCallback.
     */
    public boolean debug;

    /**
     * When true, isVip reads a stored flag and launchPurchase builds a purchase record locally
     * instead of contacting Play.
     */
    public boolean testMode;
    /**
     * Guards querySkuDetails so only one details request chain runs at a time; each response
     * clears it.
     */
    public boolean loadingSkuDetails;
    /**
     * Bundle from the latest real purchase launch, passed back to every purchase listener. It is
     * not reset after a flow ends, so later notifications, including test-mode ones, carry
     * whatever was stored last, or null.
     */
    public Bundle extras;

    /**
     * Keeps the application context, registers it for VIP state changes when it listens for them,
     * and builds and connects the Play Billing client.
     */
    public void init(Context context) {
        // The application context is kept so the long-lived singleton does not hold an Activity;
        // the StateListener check below still tests the context argument as passed.
        this.context = context.getApplicationContext();
        if (context instanceof StateListener) {
            addStateListener((StateListener) context);
        }
        // Builds and connects only on the first call; later calls only register the listener.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this.context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            billingClient.startConnection(billingStateListener);
        }
    }

    /**
     * In test mode the answer is the stored key_test_purchased flag, default false. Otherwise it
     * returns true only when subscribed is set; every other path returns false, with or without a
     * context or a stored Google account.
     */
    public boolean isVip() {
        if (testMode) {
            return (Boolean) AppUtils.getIapPreference(context, "key_test_purchased", false);
        }
        if (subscribed) return true;
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(AppUtils.getGoogleAccount(context))) {
            return false;
        } else {
            return false;
        }
    }

    public boolean launchPurchase(Activity activity, String sku, Bundle extras) {
        // With no client, or one that is not connected, the user sees an explanatory dialog whose
        // two buttons both just dismiss it, and the call reports false without starting anything.
        if (billingClient == null || !billingClient.isReady()) {
            Dialog dialog = new Dialog(activity);
            View view = LayoutInflater.from(activity).inflate(LayoutIds.layout_simple_iap_dialog, null);
            TextView title = view.findViewById(ViewIds.simple_dialog_title);
            TextView message = view.findViewById(ViewIds.simple_dialog_message);
            Button negative = view.findViewById(ViewIds.simple_button_negative);
            Button positive = view.findViewById(ViewIds.simple_button_positive);
            title.setText(StringIds.label_google_purchase_title);
            message.setText(StringIds.hint_google_purchase_message);
            negative.setOnClickListener(new NegativeDismissListener(this, dialog));
            positive.setOnClickListener(new PositiveDismissListener(this, dialog));

            dialog.setContentView(view);
            dialog.show();
            return false;
        }

        Context applicationContext = activity.getApplicationContext();

        // An empty product id is rejected only after the readiness check, so a disconnected client
        // shows the dialog even for an empty id.
        if (TextUtils.isEmpty(sku)) return false;
        // Test mode builds a purchase record locally, marks the user subscribed, stores the test
        // flag and product id, and fires the same listener calls a real subscription would. It
        // reports true even when building the JSON throws and those steps are cut short.
        if (testMode) {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.0000-0000-0000-00001");
                json.put("packageName", activity.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("autoRenewing", true);
                // The token is the Base64 form of the JSON built so far, with no padding or line
                // breaks, so it varies with the product id and timestamp.
                json.put("token", Base64.encode(json.toString().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));

                Purchase purchase = new Purchase(json.toString(), "");
                subscribed = true;
                getPurchasedSku(purchase);
                AppUtils.saveIapPreference(applicationContext, "key_test_purchased", true);
                AppUtils.saveIapPreference(applicationContext, "key_vip_sku", getPurchasedSku(purchase));

                notifySubscribed(purchase);
                notifyVipActive();
                notifyVipGranted();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }


        // Only products already loaded by querySkuDetails can be bought. If the id is not in
        // skuDetailsList yet, for example before the details response arrives, the launch returns
        // false.
        SkuDetails target = null;
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(sku)) {
                target = skuDetails;
                if (debug)
                    Log.i("b", skuDetails.getOriginalJson());
                break;
            }
        }
        if (target == null) return false;

        this.extras = extras;
        // Every product launched here is recorded as a subscription, and onPurchasesUpdated reads
        // this map before skuDetailsList. An in-app product bought through this path is therefore
        // acknowledged and reported as a subscription rather than consumed.
        skuTypes.put(sku, BillingClient.SkuType.SUBS);

        // 更新订阅商品使用
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(target);
        // When a subscription is already active, the first subscription Play reports as owned is
        // passed as the one to replace. queryPurchases is the synchronous call, so it runs on the
        // caller's thread.
        if (subscribed && billingClient != null) {
            List<Purchase> result = null;
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (purchasesResult.getResponseCode() == BillingResponseCode.OK)
                result = purchasesResult.getPurchasesList();

            if (result != null && result.size() > 0) {
                Purchase old = result.get(0);
                /**
                 * 升级或降级版本立即生效，按比例计费，剩余时间折算成下期费用
                 */
                params.setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(old.getPurchaseToken())
                                .setReplaceSkusProrationMode(
                                        BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                                .build());
            }
        }

        // True means only that the flow started; the outcome arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params.build());
        return billingResult.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * Asks for one subscription product's details. The callback fires only on an OK response with
     * at least one result and receives the first; on any other result nothing is called back, and
     * with no client the call returns at once.
     */
    public void querySingleSku(final String sku, final SkuDetailsCallback callback) {
        if (billingClient == null) return;

        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (debug)
                            Log.i("b", "Sku details response:" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (callback != null) {
                                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                    callback.onSkuDetails(skuDetailsList.get(0));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Skips a listener already in the list (compared with equals), so registering the same object
     * twice still gives one callback per event.
     */
    public void addStateListener(StateListener stateListener) {
        if (!vipStateListeners.contains(stateListener)) {
            vipStateListeners.add(stateListener);
        }
    }

    /**
     * Handles each purchase from a finished flow in turn. Purchases not in the PURCHASED state,
     * and ones that fail signature verification, trigger a failure notice and are skipped. The
     * rest either take the account path or are classed as subscription or in-app, then
     * acknowledged, kept or consumed.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (debug)
            Log.w("b", "onPurchasesUpdated :" + responseCode);
        if (responseCode == BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                if (debug)
                    Log.e("b", ("handlePurchase for :" + purchase.getOriginalJson()));
                // The failure notice goes out once per purchase, so a list holding two pending
                // purchases notifies listeners twice.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    notifyPurchaseFailed();
                    continue;
                }
                boolean isSubscribe = false;
                String skuType = null;
                // 验证签名
                if (AppUtils.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                    if (debug)
                        Log.e("b", "Purchase verification Success for :" + purchase.getSignature());
                    // When the product id equals account, purchase listeners get onDisconnected
                    // and the remove-ad flag is set; the purchase is neither acknowledged nor
                    // consumed here.
                    if (getPurchasedSku(purchase).equals(account)) {
                        for (PurchaseListener purchaseListener : purchaseListeners) {
                            if (purchaseListener != null)
                                purchaseListener.onDisconnected();
                        }
                        AppUtils.setRemoveAdFlag(context, true);
                        continue;
                    } else {
                        // The type comes first from skuTypes and falls back to the loaded
                        // skuDetailsList. If neither knows the id, skuType stays null and the
                        // purchase is handled as in-app.
                        if (!skuTypes.isEmpty()) {
                            skuType = skuTypes.get(getPurchasedSku(purchase));
                        }
                        // 获取SkuType
                        if (TextUtils.isEmpty(skuType)) {
                            String sku = getPurchasedSku(purchase);
                            skuType = null;
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().equals(sku)) {
                                    skuType = skuDetails.getType();
                                    break;
                                }
                            }
                        }

                        isSubscribe = BillingClient.SkuType.SUBS.equals(skuType);
                        if (isSubscribe) {
                            // 确认订阅商品
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                        new PurchaseAckListener(this));
                            }
                        }
                    }
                } else {
                    if (debug)
                        Log.e("b", ("Purchase signature verification FAILED for :" + purchase.getOriginalJson()));
                    notifyPurchaseFailed();
                    continue;
                }

                if (isSubscribe) {
                    subscribed = true;
                    getPurchasedSku(purchase);
                    notifySubscribed(purchase);
                }
                // 消耗
                if (!isSubscribe) {
                    // A product whose id contains lifetime in any letter case, for example
                    // Pro_Lifetime, grants VIP and is kept. Any other in-app product is reported
                    // and then consumed so it can be bought again.
                    if (getPurchasedSku(purchase).toLowerCase().contains("lifetime")) {
                        notifyVipActive();
                        notifyVipGranted();
                        notifyPurchased(purchase);
                    } else {
                        notifyPurchased(purchase);
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder().
                                        setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.consumeAsync(consumeParams, new ConsumeListener(this));
                    }
                }

                // This reads the field, not isSubscribe. Once an earlier purchase or restore has
                // set subscribed, an in-app purchase also reaches this block, and its id
                // overwrites key_vip_sku.
                if (subscribed) {
                    notifyVipActive();
                    notifyVipGranted();
                    AppUtils.saveIapPreference(context, "key_vip_sku", getPurchasedSku(purchase));
                    String account = null;
                    if (!TextUtils.isEmpty(account)) {
                        AppUtils.saveIapPreference(context, "key_account_google", account);
                        long expiredTime = VipExpiryUtil.addMonths(purchase.getPurchaseTime(), 1);
                        AppUtils.saveIapPreference(context, "key_vip_expired_time", expiredTime);
                    }
                }
            }
        } else {
            // Cancellation and every other error log the same message, and both end in a failure
            // notice to purchase listeners.
            boolean isUserCancel = responseCode == BillingResponseCode.USER_CANCELED;
            if (isUserCancel) {
                if (debug)
                    Log.e("b", "onIabPurchase isFailure");
            } else {
                if (debug)
                    Log.e("b", "onIabPurchase isFailure");
            }
            notifyPurchaseFailed();
        }
    }

    /**
     * Passes the purchase to each listener's onPurchaseRestored together with the latest extras;
     * null entries in the list are skipped.
     */
    public final void notifyPurchased(Purchase history) {
        for (PurchaseListener purchaseListener : purchaseListeners) {
            if (purchaseListener != null)
                purchaseListener.onPurchaseRestored(history, extras);
        }
    }

    /**
     * Reports a failure through each listener's onError with the latest extras.
     */
    public final void notifyPurchaseFailed() {
        for (PurchaseListener purchaseListener : purchaseListeners) {
            if (purchaseListener != null)
                purchaseListener.onError(extras);
        }
    }

    /**
     * Calls onConnected on every VIP state listener without checking isVip.
     */
    public final void notifyVipGranted() {
        for (StateListener stateListener : vipStateListeners) {
            if (stateListener != null) {
                stateListener.onConnected();
            }
        }
    }

    /**
     * Hands a subscription purchase to each listener's onPurchased with the latest extras.
     */
    public final void notifySubscribed(Purchase subscribe) {
        for (PurchaseListener purchaseListener : purchaseListeners) {
            if (purchaseListener != null)
                purchaseListener.onPurchased(subscribe, extras);
        }
    }

    /**
     * Does nothing unless isVip is true, so outside test mode it reaches listeners only once
     * subscribed is set. For example, a lifetime purchase with subscribed false sends onConnected
     * through notifyVipGranted but no onBillingClosed.
     */
    public final void notifyVipActive() {
        if (!isVip()) return;
        for (StateListener stateListener : vipStateListeners) {
            if (stateListener != null) {
                stateListener.onBillingClosed();
            }
        }
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(SkuDetails skuDetails);
    }

    /**
     * Product ids to load; a list is used only when non-null, so leaving one null skips that
     * type's query.
     */
    public List<String> inAppSkus;
    public List<String> subsSkus;
    /**
     * Details of every loaded product. querySkuDetails only appends to it, so a repeated query
     * adds the same products again, and lookups by id take the first match.
     */
    public List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Callbacks told onSuccess when setup fails and onFailure after every subscription query
     * finishes.
     */
    public ArrayList<BillingCallback> billingCallbacks = new ArrayList<>();
    public ArrayList<StateListener> vipStateListeners = new ArrayList<>();
    public ArrayList<PurchaseListener> purchaseListeners = new ArrayList<>();
    /**
     * Maps product id to type; launchPurchase writes it and onPurchasesUpdated reads it first.
     */
    public HashMap<String, String> skuTypes = new HashMap<>();

    /**
     * Loads details for the in-app ids and then, from that response, the subscription ids, so
     * INAPP loads both in sequence while SUBS loads only subscriptions. If inAppSkus is null, an
     * INAPP request falls through to the subscription branch. A call made while a request is in
     * flight returns without doing anything.
     */
    public final void querySkuDetails(String type) {
        if (billingClient == null) return;
        if (loadingSkuDetails) return;

        if (BillingClient.SkuType.INAPP.equals(type) && inAppSkus != null) {
            loadingSkuDetails = true;
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(inAppSkus).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    // 同步内购商品、订阅商品到本地
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                         @Nullable List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK
                                    && skuDetailsList != null) {
                                BillingManager.this.skuDetailsList.addAll(skuDetailsList);
                            }
                            // The flag is cleared before chaining, otherwise the guard at the top
                            // would stop the subscription query; the chain continues even after an
                            // error response.
                            loadingSkuDetails = false;
                            querySkuDetails(BillingClient.SkuType.SUBS);
                        }
                    });
        } else if (subsSkus != null) {
            loadingSkuDetails = true;
            SkuDetailsParams.Builder subParams = SkuDetailsParams.newBuilder();
            subParams.setSkusList(subsSkus).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(subParams.build(),
                    // 同步内购商品、订阅商品到本地
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                         @Nullable List<SkuDetails> skuDetailsList) {
                            if (debug)
                                Log.d("b", ("Subs details response:" + billingResult.getResponseCode()));
                            if (billingResult.getResponseCode() == BillingResponseCode.OK
                                    && skuDetailsList != null) {
                                BillingManager.this.skuDetailsList.addAll(skuDetailsList);
                            }
                            loadingSkuDetails = false;
                        }
                    });
        }


    }

    /**
     * Each is told onReady after every setup attempt, whether it succeeded or failed.
     */
    public ArrayList<ReadyListener> readyListeners = new ArrayList<>();

    /**
     * Wipes the stored account and expiry only when an account is stored, so repeated calls make
     * no further writes.
     */
    public final void clearAccount() {
        if (!TextUtils.isEmpty(AppUtils.getGoogleAccount(context))) {
            AppUtils.saveIapPreference(context, "key_account_google", "");
            AppUtils.saveIapPreference(context, "key_vip_expired_time", 0L);
        }
    }


    /**
     * Returns the first product id of the purchase, or an empty string for a null purchase or one
     * with no ids, so callers can call equals and toLowerCase on the result without a null check.
     */
    @NonNull
    public String getPurchasedSku(Purchase subPurchase) {
        if (subPurchase == null || subPurchase.getSkus().isEmpty()) {
            return "";
        }
        return subPurchase.getSkus().get(0);
    }

    /**
     * Consumes the purchases one at a time. Each response, success or not, removes the head of the
     * same list and recurses, so the list passed in is emptied as the chain runs. A null head or a
     * missing client stops the chain with that purchase still in the list.
     */
    public final void consumePurchases(ArrayList<Purchase> subPurchases) {
        if (subPurchases.size() <= 0) {
            if (debug)
                Log.e("b", "startConsumeAsync end!");
            return;
        }

        Purchase subPurchase = subPurchases.get(0);
        if (subPurchase == null || billingClient == null) return;

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(subPurchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                subPurchases.remove(0);
                BillingManager.this.consumePurchases(subPurchases);
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Connection callbacks for the client; they drive the startup sequence and reconnect whenever
     * the service drops.
     */
    public BillingClientStateListener billingStateListener = new BillingClientStateListener() {

        @Override
        public void onBillingServiceDisconnected() {
            if (debug)
                Log.e("b", "onBillingServiceDisconnected.");
            // The expiry check runs before a new connection is requested from inside this
            // callback; it uses network time rather than Play.
            checkVipExpiry(BillingManager.this);
            if (billingClient != null)
                billingClient.startConnection(billingStateListener);
        }

        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            if (debug)
                Log.d("b", ("onBillingSetupFinished:" + responseCode));
            // On success, the in-app purchase query starts a chain that goes on to the
            // subscription query, then the stored expiry is checked and product details load. All
            // of these are asynchronous, so their responses can arrive in any order.
            if (responseCode == BillingResponseCode.OK) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new InAppQueryListener(BillingManager.this));
                checkVipExpiry(BillingManager.this);
                querySkuDetails(BillingClient.SkuType.INAPP);
            } else {
                // On failure, the remove-ad flag is cleared only when account is set and the flag
                // is on; the stored account is then cleared and billing callbacks receive
                // onSuccess.
                if (!TextUtils.isEmpty(account) && AppUtils.getRemoveAdFlag(context)) {
                    AppUtils.setRemoveAdFlag(context, false);
                }
                clearAccount();
                for (BillingCallback billingCallback : billingCallbacks) {
                    if (billingCallback != null)
                        billingCallback.onSuccess();
                }
            }
            for (ReadyListener readyListener : readyListeners) {
                if (readyListener != null)
                    readyListener.onReady();
            }
        }
    };

    /**
     * Acts only when a Google account is stored. It reads the stored expiry (default 0) and
     * compares it in VipExpiryCallback against network time rather than the device clock.
     */
    public static void checkVipExpiry(BillingManager billingManager) {
        String account = AppUtils.getGoogleAccount(billingManager.context);
        if (!TextUtils.isEmpty(account)) {
            long vipExpireTime = (Long) AppUtils.getIapPreference(billingManager.context, "key_vip_expired_time", 0L);
            NetworkTimeService.getInstance().requestNetworkTime(new VipExpiryCallback(billingManager, vipExpireTime));
        }
    }


}
