/*
 * Application class that links billing state to ad control and sets up app-wide helpers. onCreate
 * runs the SafeDK hook, clears the debug flag, runs the base setup, builds the bootstrap helper,
 * styles Toasty toasts, then starts BillingManager with this object. This object is both the
 * Context and the StateListener, and its billing callbacks can turn ads off through AdManager.
 */
package com.mobile.translator;

import android.content.Context;
import android.graphics.Typeface;

import androidx.multidex.MultiDex;

import app.bootstrap.AppBootstrap;
import app.translator.core.common.LanguagePrefs;
import app.base.BaseApplication;
import app.ads.AdManager;
import app.billing.BillingManager;
import app.billing.listener.StateListener;
import es.dmoral.toasty.Toasty;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AppContext extends BaseApplication implements StateListener {

    /**
     * Static, so one value is shared by the whole process; they start at true and 0.
     */
    public static boolean adEnabled = true;
    public static int adShownCount = 0;

    /**
     * The translate-max interstitial is tried only when showInterstitial for the OCR-failed key
     * returns false.
     */
    public static void checkInterstitialAdState() {
        boolean result = AdManager.getInstance().showInterstitial("KEY_AD_INTERSTITIAL_OCR_FAILED");
        if (!result) {
            AdManager.getInstance().showInterstitial("KEY_AD_INTERSTITIAL_TRANSLATE_MAX");
        }
    }

    public AppBootstrap appHelper;

    @Override
    public void attachBaseContext(Context base) {
        // The base context must be attached before MultiDex installs against this application.
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public boolean isPremium() {
        // Premium status is read from BillingManager on every call; nothing is cached here.
        return BillingManager.getInstance().isVip();
    }

    @Override
    public void onConnected() {
        AdManager.getInstance().disableAds();
    }

    @Override
    public void onBillingClosed() {
        AdManager.getInstance().disableAds();
    }

    @Override
    public void onBillingFailed() {
        // Only a failure seen while LanguagePrefs is still uninitialized sets it up and disables
        // ads; later failures do nothing.
        if (!LanguagePrefs.isInitialized(getApplicationContext())) {
            LanguagePrefs.initialize(getApplicationContext());
            AdManager.getInstance().disableAds();
        }
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/mobile/translator/AppContext;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        // Assigned before super.onCreate(), so the base setup already sees false.
        debugEnabled = false;
        super.onCreate();
        appHelper = AppBootstrap.getInstance(this);
        Toasty.Config configBuilder = Toasty.Config.getInstance();
        configBuilder.setToastTypeface(Typeface.DEFAULT);
        configBuilder.setTextSize(14);
        configBuilder.apply();
        BillingManager.getInstance().init(this);
    }

}
