/* Stand-in for Facebook Audience Network 5.x, not served on Maven Central: loads succeed and shows report displayed /
 * completed / dismissed on the main looper; no network. Only the members the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner: a plain grey view of the banner's height; loadAd reports onAdLoaded on the main looper. */
public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        // The placement id is ignored and nothing is requested with it.
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }
}
