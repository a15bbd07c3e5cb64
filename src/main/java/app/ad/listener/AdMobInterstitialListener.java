/*
 * Connects one InterstitialAd's callbacks to its AdPreloader. Each callback first looks up the
 * ad's key through the preloader, then updates the preloader's shared state (the stored ads,
 * loadingAds, failCounts, showing) and may post an event on the default EventBus. If the ad no
 * longer maps to a key, a callback does nothing beyond the superclass call, except that closing
 * always clears showing. A close drops the ad and requests a replacement. A load failure drops the
 * ad and counts the failure. A successful load clears the pending mark and tops the preload up
 * again.
 */
package app.ad.listener;

import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

import app.ad.event.InterstitialClosedEvent;
import app.ad.event.InterstitialLoadedEvent;
import app.log.AppLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Reporting InterstitialAd 加载状态的监听器
 */
public class AdMobInterstitialListener extends AdListener {
    /**
     * The shared preloader whose maps and flags every callback here changes.
     */
    public final AdPreloader preloader;
    public final InterstitialAd interstitial;

    public AdMobInterstitialListener(AdPreloader preloader, InterstitialAd interstitial) {
        this.preloader = preloader;
        this.interstitial = interstitial;
    }

    /**
     * Clears showing, then for a stored ad removes it and requests a replacement before posting
     * the close event.
     */
    @Override
    public void onAdClosed() {
        super.onAdClosed();

        // Cleared before the key lookup, so the flag is reset even for an ad the preloader no
        // longer knows.
        preloader.showing = false;

        // Searches loadedAds, because a closed ad has already finished loading.
        String adKey = preloader.findAdKey(interstitial);
        if (!TextUtils.isEmpty(adKey)) {
            // Removal has to come before preloadAd, because preloadAd returns early while a loaded
            // ad for the key is still stored, and then no replacement would be requested.
            preloader.removeAd(adKey, interstitial);
            preloader.preloadAd(adKey);

            InterstitialClosedEvent event = new InterstitialClosedEvent();
            event.adKey = adKey;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * The ad leaves loadedAds and loadingAds, and its listener is detached so that later callbacks
     * from this object are not handled.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        String adKey = preloader.findPendingAdKey(interstitial);
        if (!TextUtils.isEmpty(adKey)) {
            preloader.removeAd(adKey, interstitial);
            interstitial.setAdListener(null);

            // The pending mark is cleared whether or not a config exists; only the counting below
            // depends on the config.
            preloader.loadingAds.remove(adKey);

            // Without a config the failure is dropped from the maps but not counted.
            if (preloader.config == null) {
                return;
            }

            // Failures are counted per key; the first failure stores 1.
            Integer failCount = preloader.failCounts.get(adKey);
            if (failCount == null) {
                failCount = 0;
            }
            preloader.failCounts.put(adKey, failCount + 1);

            // The backoff delay is computed, but no retry is scheduled
            float power = failCount + 1;
            // For example, the third failure gives 4^3 = 64 s, i.e. 64000 ms.
            long delay = TimeUnit.SECONDS.toMillis((long) java.lang.Math.pow(4, power));

            AppLog.warn(preloader.logTag + "Load Interstitial Ad error : "
                    + errorCode + " and ignore retry!");
        }
    }

    /**
     * Runs only if the interstitial is still pending. It is already in loadedAds, since loadAd
     * stores it at creation.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        String adKey = preloader.findPendingAdKey(interstitial);
        if (!TextUtils.isEmpty(adKey)) {
            // Cleared before the event is posted, so subscribers already see the key as no longer
            // loading.
            preloader.loadingAds.remove(adKey);

            InterstitialLoadedEvent event = new InterstitialLoadedEvent();
            event.adKey = adKey;
            EventBus.getDefault().post(event);

            // With adPreloadCount 1 this returns at once, because the loaded ad is already stored.
            preloader.preloadAd(adKey);
        }
    }
}
