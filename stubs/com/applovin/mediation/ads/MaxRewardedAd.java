/* Stand-in for the AppLovin MAX SDK (10.x/11.x API), not served on Maven Central: initialisation and loads succeed and
 * shows report displayed / rewarded / hidden on the main looper; no network. Only the members the app calls. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per ad unit id, as the SDK keeps it. loadAd reports onAdLoaded; showAd reports displayed, started,
 * completed, rewarded (1 "coins"), then hidden, on the main looper.
 */
public class MaxRewardedAd implements MaxAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd() {
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd();
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds with no network; the SDK may report onAdLoadFailed instead.
     */
    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(MaxRewardedAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                MaxRewardedAdListener l = listener;
                if (l == null) {
                    return;
                }
                l.onAdDisplayed(MaxRewardedAd.this);
                l.onRewardedVideoStarted(MaxRewardedAd.this);
                l.onRewardedVideoCompleted(MaxRewardedAd.this);
                // A fixed reward here; the SDK hands over the label and amount configured for the
                // ad unit.
                l.onUserRewarded(MaxRewardedAd.this, new MaxReward("coins", 1));
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdHidden(MaxRewardedAd.this);
                }
            }
        });
    }
}
