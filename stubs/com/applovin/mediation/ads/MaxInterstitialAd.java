/* Stand-in for the AppLovin MAX SDK (10.x/11.x API), not served on Maven Central: initialisation and loads succeed and
 * shows report displayed / rewarded / hidden on the main looper; no network. Only the members the app calls. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/** loadAd reports onAdLoaded; showAd reports onAdDisplayed, then onAdHidden, on the main looper. */
public class MaxInterstitialAd implements MaxAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private boolean ready;

    /**
     * Both arguments are ignored, unlike the SDK, which loads ads for that unit.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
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
                    listener.onAdLoaded(MaxInterstitialAd.this);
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
                if (listener != null) {
                    listener.onAdDisplayed(MaxInterstitialAd.this);
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdHidden(MaxInterstitialAd.this);
                }
            }
        });
    }
}
