/*
 * Shows the usage-limit dialog as a full-screen fragment with two choices. Dismissing closes it
 * and, when the rewarded OCR ad slot is loaded and its show rules allow it, opens
 * VideoAdDialogFragment. Purchasing launches a subscription whose SKU comes from the flash sale
 * when the launch flag is set, otherwise from settings.json, otherwise from a fixed product id.
 * Between onCreate and onDestroy it is a billing purchase listener, so a successful purchase shows
 * a toast and closes it. The back key is swallowed.
 */
package app.purchase.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.bootstrap.AppBootstrap;
import app.promo.BillingProduct;
import app.promo.FlashSaleManager;
import app.promo.PromoManager;
import app.ui.dialog.VideoAdDialogFragment;
import app.util.AppUtils;

import app.ads.AdManager;
import app.ad.loader.AdLoader;
import app.ad.item.AdItem;
import app.ad.listener.AdNetwork;
import app.ad.listener.AdPreloader;
import app.ad.listener.MaxAdManager;
import app.billing.BillingManager;
import app.billing.listener.PurchaseListener;
import app.update.UpdateManager;

import toast.view.core.ToastHelper;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mobile.translator.bean.ProjectConfigBean;
import com.snap.hi.translator.R;

import java.util.HashMap;

import org.json.JSONObject;

public class UsedLimitDialog extends DialogFragment implements PurchaseListener, View.OnClickListener {

    public String tag = UsedLimitDialog.class.getSimpleName();

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullDialogFragment);

        // The contains check avoids double registration; onDestroy removes the listener.
        BillingManager manager = BillingManager.getInstance();
        if (!manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.add(this);
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        View rootView = inflater.inflate(R.layout.fragment_used_limit, container);

        // Both buttons go to onClick, which dispatches on the view id.
        rootView.findViewById(R.id.dismiss).setOnClickListener(this);
        rootView.findViewById(R.id.purchase).setOnClickListener(this);

        return rootView;
    }

    @Override public void onDestroy() {
        BillingManager manager = BillingManager.getInstance();
        if (manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.remove(this);
        }
        super.onDestroy();
    }

    @Override public void onPurchased(Purchase purchase, @Nullable Bundle bundle) {
        if (getContext() != null) {
            String message = getString(R.string.toast_subscribe_success);
            ToastHelper.makeText(getContext(), message, Toast.LENGTH_SHORT, true).show();
        }
        // Unlike the store dialogs, no ad refresh follows the purchase here.
        dismissAllowingStateLoss();

        if (bundle != null) {
            String productId = bundle.getString("product_id");
        }
    }

    /**
     * Restored purchases, errors and disconnects leave the dialog unchanged.
     */
    @Override public void onPurchaseRestored(Purchase purchase, @Nullable Bundle bundle) {
    }

    @Override public void onError(@Nullable Bundle bundle) {
        if (bundle != null) {
            String productId = bundle.getString("product_id");
        }
    }

    @Override public void onDisconnected() {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss: {
                // The dialog is closed first; the activity is read afterwards and null-checked
                // before any ad dialog is shown on it.
                dismissAllowingStateLoss();

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // the rewarded OCR ad is offered only when it is loaded and its show rules allow it
                    AdManager adManager = AdManager.getInstance();
                    AdLoader config = adManager.adConfig;
                    boolean ready = false;
                    // The labelled block lets any failed rule leave with break check, so ready
                    // stays false.
                    check: {
                        if (config != null) {
                            AdItem item = config.adMap.get("KEY_AD_MOTIVE_OCR");
                            if (item != null) {
                                String platform = item.adPlatform;
                                // An empty platform or the Google label falls to the AdMob branch
                                // below; Facebook defers to its manager's canShow, AppLovin runs
                                // the counter rules, and any other label leaves ready false.
                                if (!TextUtils.isEmpty(platform) && !platform.equals(AdNetwork.GOOGLE.label)) {
                                    if (platform.equals(AdNetwork.FACEBOOK.label)) {
                                        ready = adManager.facebookManager.canShow("KEY_AD_MOTIVE_OCR");
                                    } else if (platform.equals(AdNetwork.APPLOVIN.label)) {
                                        MaxAdManager maxManager = adManager.applovinManager;
                                        AdLoader maxConfig = maxManager.config;
                                        if (maxConfig != null) {
                                            AdItem maxItem = maxConfig.adMap.get("KEY_AD_MOTIVE_OCR");
                                            if (maxItem != null) {
                                                // A missing counter map is created and stored, so
                                                // later checks for this slot read the same map.
                                                HashMap<String, Long> counters = maxManager.showCounters.get("KEY_AD_MOTIVE_OCR");
                                                if (counters == null) {
                                                    counters = new HashMap<>();
                                                    maxManager.showCounters.put("KEY_AD_MOTIVE_OCR", counters);
                                                }
                                                // With an enter interval N, the ad passes only when
                                                // EnterCount mod (N+1) is 1: for N = 2, counts 1, 4
                                                // and 7 pass, and a missing count reads as 0 and
                                                // fails.
                                                if (maxItem.enterInterval > 0) {
                                                    if ((counters.get("EnterCount") != null
                                                            ? counters.get("EnterCount").longValue() : 0L)
                                                            % (maxItem.enterInterval + 1) != 1L) {
                                                        break check;
                                                    }
                                                } else if (maxItem.minIntervalMinutes > 0) {
                                                    long firstShowTime = counters.get("AdFirstShowTime") != null
                                                            ? counters.get("AdFirstShowTime").longValue() : 0L;
                                                    if (System.currentTimeMillis() - firstShowTime
                                                            < maxItem.minIntervalMinutes * 60 * 1000) {
                                                        break check;
                                                    }
                                                }
                                                // A missing or wrong-type cached ad starts a load
                                                // and leaves ready false, so the ad can only be
                                                // offered on a later dismiss; a cached ad counts
                                                // only once isReady is true.
                                                Object ad = maxManager.getCachedAd("KEY_AD_MOTIVE_OCR");
                                                if (ad == null || !(ad instanceof MaxRewardedAd)) {
                                                    maxManager.loadAd("KEY_AD_MOTIVE_OCR");
                                                } else if (((MaxRewardedAd) ad).isReady()) {
                                                    ready = true;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Same rules as the AppLovin branch, applied to the AdMob
                                    // manager's config and counters, with a loaded RewardedVideoAd
                                    // as the readiness test.
                                    AdPreloader admobManager = adManager.adMobManager;
                                    AdLoader admobConfig = admobManager.config;
                                    if (admobConfig != null) {
                                        AdItem admobItem = admobConfig.adMap.get("KEY_AD_MOTIVE_OCR");
                                        if (admobItem != null) {
                                            HashMap<String, Long> counters = admobManager.showCounters.get("KEY_AD_MOTIVE_OCR");
                                            if (counters == null) {
                                                counters = new HashMap<>();
                                                admobManager.showCounters.put("KEY_AD_MOTIVE_OCR", counters);
                                            }
                                            if (admobItem.enterInterval > 0) {
                                                if ((counters.get("EnterCount") != null
                                                        ? counters.get("EnterCount").longValue() : 0L)
                                                        % (admobItem.enterInterval + 1) != 1L) {
                                                    break check;
                                                }
                                            } else if (admobItem.minIntervalMinutes > 0) {
                                                long firstShowTime = counters.get("AdFirstShowTime") != null
                                                        ? counters.get("AdFirstShowTime").longValue() : 0L;
                                                if (System.currentTimeMillis() - firstShowTime
                                                        < admobItem.minIntervalMinutes * 60 * 1000) {
                                                    break check;
                                                }
                                            }
                                            Object ad = admobManager.getCachedAd("KEY_AD_MOTIVE_OCR");
                                            if (ad == null || !(ad instanceof RewardedVideoAd)) {
                                                admobManager.loadAd("KEY_AD_MOTIVE_OCR");
                                            } else if (((RewardedVideoAd) ad).isLoaded()) {
                                                ready = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only a ready ad opens VideoAdDialogFragment; otherwise dismissal ends with
                    // the dialog closed.
                    if (ready) {
                        FragmentManager manager = activity.getSupportFragmentManager();
                        VideoAdDialogFragment dialogFragment = new VideoAdDialogFragment();
                        dialogFragment.show(manager, "tag_video_ad");
                    }
                }
                break;
            }
            case R.id.purchase: {
                PromoManager manager = PromoManager.getInstance();
                BillingProduct info;
                Bundle extra;
                // With the key_launched preference set, the flash sale's product is bought.
                if (AppUtils.getBooleanPref("key_launched")) {
                    info = FlashSaleManager.getInstance().getSaleInfo();
                    extra = new Bundle();
                    extra.putString("product_id", info.sku);
                    BillingManager.getInstance().launchPurchase(getActivity(), info.sku, extra);
                }
                else {
                    String sku = null;
                    // Otherwise the SKU comes from settings.json, parsed with Gson into
                    // ProjectConfigBean; a missing config leaves the SKU null.
                    JSONObject config = UpdateManager.loadConfigWithFallback(AppBootstrap.instance.application,
                            "settings.json");
                    if (config != null) {
                        String data = config.toString();
                        ProjectConfigBean object = new Gson().fromJson(data, ProjectConfigBean.class);
                        sku = object.getNoFreeTimeSubsSku();
                    }
                    // A null or empty SKU falls back to the fixed product id in the else branch.
                    if (!TextUtils.isEmpty(sku)) {
                        extra = new Bundle();
                        extra.putString("product_id", sku);
                        BillingManager.getInstance().launchPurchase(getActivity(), sku, extra);
                    }
                    else
                    {
                        sku = "vip_3months_9.99";
                        extra = new Bundle();
                        extra.putString("product_id", sku);
                        BillingManager.getInstance().launchPurchase(getActivity(), sku, extra);
                    }
                }
                break;
            }
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onStart() {
        super.onStart();

        // Consuming only the back key keeps it from closing the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

}
