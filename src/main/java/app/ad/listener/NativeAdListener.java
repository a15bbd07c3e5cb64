/*
 * Handles load results for one NativeExpressAdView held in AdPreloader. A successful load caches
 * the view and asks for the next preload. A failed load drops the view and schedules a
 * RetryLoadTask with exponential backoff.
 */
package app.ad.listener;

import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.concurrent.TimeUnit;

/**
 * Reporting Native Ad 加载状态的监听器
 */
public class NativeAdListener extends AdListener {
    public final AdPreloader preloader;

    public final NativeExpressAdView nativeAd;

    public NativeAdListener(AdPreloader preloader, NativeExpressAdView nativeAd) {
        this.preloader = preloader;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        String adKey = preloader.findPendingAdKey(nativeAd);
        if (!TextUtils.isEmpty(adKey)) {
            preloader.loadingAds.remove(adKey);
            preloader.removeAd(adKey, nativeAd);
            // Detaches this listener so the failed view reports nothing further to it.
            nativeAd.setAdListener(null);

            if (preloader.config == null) {
                return;
            }

            // 重新加载
            Integer failCount = preloader.failCounts.get(adKey);
            if (failCount == null) {
                failCount = 0;
            }
            preloader.failCounts.put(adKey, failCount + 1);

            // The delay is 2 raised to the new fail count, in seconds: 2 s after the first
            // failure, 4 s after the second and 8 s after the third.
            float power = failCount + 1;
            long delay = (long) java.lang.Math.pow(2, power);

            preloader.config.handler.postDelayed(new RetryLoadTask(preloader, adKey),
                    TimeUnit.SECONDS.toMillis(delay));
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        String adKey = preloader.findPendingAdKey(nativeAd);
        if (!TextUtils.isEmpty(adKey)) {
            preloader.loadingAds.remove(adKey);
            preloader.storeAd(adKey, nativeAd);
            // Tops up a multi-ad list with another request; in single mode the cached ad ends the
            // call.
            preloader.preloadAd(adKey);
        }
    }
}
