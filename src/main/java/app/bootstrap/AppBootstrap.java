/*
 * Keeps one start-up object per Application and wires the ad objects together in its constructor.
 * AdLoader receives the context, a main-looper handler and the AdManager. AdManager receives the
 * loader as its config, plus one manager per ad network. Only after this wiring is the loader
 * registered as an update status observer and told to load ads. Later calls reload the ad config,
 * turn ads off for premium users, or post an interstitial attempt to the main thread.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;

import app.ad.listener.AdPreloader;
import app.ad.listener.FacebookAdManager;
import app.ad.listener.MaxAdManager;
import app.ad.loader.AdLoader;
import app.ads.AdManager;
import app.billing.BillingManager;
import app.util.AppUtils;
import app.update.UpdateManager;

/**
 * Process-wide start-up holder, created once by AppContext.onCreate. It does the start-up that no
 * other class does: the shared preferences of AppUtils, the update manager (offline: no version
 * server is configured, so configs come from the assets) and the ad stack (AdLoader with the
 * AdMob, Facebook and MAX managers joined into AdManager).
 */
public class AppBootstrap {
    public static AppBootstrap instance;

    public Context context;
    public Application application;
    public AdLoader adLoader;

    /** One per Application: a new Application (a new process, or a new test) starts up afresh. */
    public static AppBootstrap getInstance(Application app) {
        // Double-checked: the outer test skips the lock in the common case, and the repeated test
        // under the lock ensures that two threads passing the same new Application build only one
        // instance.
        if (instance == null || instance.application != app) {
            synchronized (AppBootstrap.class) {
                if (instance == null || instance.application != app) {
                    instance = new AppBootstrap(app);
                }
            }
        }
        return instance;
    }

    private AppBootstrap(Application app) {
        // Set at the very start of construction, so the static field already points at this object
        // while the rest of the constructor runs.
        instance = this;
        application = app;
        context = app.getApplicationContext();
        AppUtils.preferences = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // init drops every status observer, so it runs before anything registers one
        UpdateManager.getInstance().init(context, "", "", "");

        AdManager manager = AdManager.getInstance();
        adLoader = new AdLoader();
        adLoader.context = context;
        adLoader.handler = new Handler(Looper.getMainLooper());
        adLoader.manager = manager;
        // All links are in place before loadAds at the end, so loading starts with a fully wired
        // manager.
        manager.adConfig = adLoader;
        manager.adMobManager = new AdPreloader(adLoader);
        manager.adMobManager.bannerSize = AdSize.BANNER;
        manager.facebookManager = new FacebookAdManager(adLoader);
        manager.applovinManager = new MaxAdManager(adLoader);
        // Registered after init so the registration survives. From here on, status changes for
        // config files reach the loader.
        UpdateManager.getInstance().addStatusObserver(adLoader);
        adLoader.loadAds(context);
    }

    public boolean hasPremium() {
        return BillingManager.getInstance().isVip();
    }

    /** After a purchase: a premium user sees no more ads. */
    public void refreshAds() {
        // Does nothing for users without premium; nothing here turns ads back on.
        if (hasPremium()) {
            AdManager.getInstance().disableAds();
        }
    }

    /** Reloads the ad config (ad_list.json). */
    public void refresh() {
        adLoader.loadAds(context);
    }

    /** Tries the document-scan interstitial once the current work on the main looper is done. */
    public static void scheduleInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Premium status and the instance are checked when the runnable runs, not when it
                // is posted, so a purchase made in between still stops the ad.
                if (instance != null && !instance.hasPremium()) {
                    AdManager.getInstance().showInterstitial("KEY_AD_INTERSTITIAL_DOC_SCAN");
                }
            }
        });
    }
}
