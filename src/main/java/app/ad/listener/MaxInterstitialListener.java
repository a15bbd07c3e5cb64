/*
 * Handles MAX callbacks for one interstitial and maps it back to its key through the manager. A
 * successful load clears the pending mark, posts InterstitialLoadedEvent and tops up the cache.
 * Hiding clears isShowing, drops the shown ad, tops up and posts InterstitialClosedEvent. A failed
 * load drops the ad, detaches this listener and schedules InterstitialRetryTask after a delay that
 * doubles with each failure.
 */
package app.ad.listener;

import android.text.TextUtils;

import app.ad.event.InterstitialClosedEvent;
import app.ad.event.InterstitialLoadedEvent;
import app.log.AppLog;
import org.greenrobot.eventbus.EventBus;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class MaxInterstitialListener implements MaxAdListener {
    public final MaxAdManager manager;
    public final MaxInterstitialAd    ad;

    public MaxInterstitialListener(MaxAdManager manager, MaxInterstitialAd ad) {
        super();
        this.manager = manager;
        this.ad = ad;
    }

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {
        manager.isShowing = false;

        MaxInterstitialAd interstitialAd = this.ad;

        // Looked up in adCache rather than adInstances, because the mark was cleared on load; an
        // ad no longer cached leads to no event.
        String key = this.manager.findPlacement(interstitialAd);
        if (!TextUtils.isEmpty(key)) {
            this.manager.removeAd(key, interstitialAd);
            this.manager.preloadAd(key);

            InterstitialClosedEvent event = new InterstitialClosedEvent();
            event.adKey = key;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        String key = manager.findPendingPlacement(this.ad);
        if (!TextUtils.isEmpty(key)) {
            this.manager.adInstances.remove(key);

            InterstitialLoadedEvent event = new InterstitialLoadedEvent();
            event.adKey = key;
            EventBus.getDefault().post(event);
            this.manager.preloadAd(key);
        }
    }

    @Override
    public void onAdLoadFailed(String placement, MaxError error) {
        int errorCode = error.getCode();
        MaxInterstitialAd interstitialAd = this.ad;
        String key = manager.findPendingPlacement(this.ad);
        if (!TextUtils.isEmpty(key)) {
            manager.removeAd(key, interstitialAd);
            // The failed ad loses its listener; the retry builds a new MaxInterstitialAd with a
            // listener of its own.
            this.ad.setListener(null);

            this.manager.adInstances.remove(key);
            // Without config there is no handler, so no retry is scheduled.
            if (manager.config == null) {
                return;
            }

            // Counts of 1, 2 and 3 give retry delays of 2000, 4000 and 8000 ms.
            Integer count = manager.retryCounts.get(key);
            if (count == null) {
                count = 0;
            }
            count = count + 1;
            manager.retryCounts.put(key, count);

            // retry after 2^count seconds
            long delayInMills = TimeUnit.SECONDS.toMillis((long) Math.pow(2, count.doubleValue()));
            manager.config.handler.postDelayed(new InterstitialRetryTask(manager, key), delayInMills);
            AppLog.debug(manager.logTag + "Load Interstitial Ad error: " + errorCode + " and retry " + delayInMills + "ms later.");
        }
    }
}
