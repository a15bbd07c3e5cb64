/*
 * Reports banner loads from the Google Mobile Ads SDK for one AdView. A load that matches a
 * pending entry in AdPreloader clears that entry and posts a BannerLoadedEvent with its key.
 */
package app.ad.listener;

import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import app.ad.event.BannerLoadedEvent;
import app.log.AppLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Reporting Banner 加载状态的监听器
 */
public class BannerAdListener extends AdListener {
    public final AdPreloader preloader;

    public final AdView adView;

    public BannerAdListener(AdPreloader preloader, AdView adView) {
        this.preloader = preloader;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        // A view not found in loadingAds posts no event.
        String adKey = preloader.findPendingAdKey(adView);
        if (!TextUtils.isEmpty(adKey)) {
            // 移除 loadingAds
            preloader.loadingAds.remove(adKey);

            BannerLoadedEvent event = new BannerLoadedEvent();
            event.adKey = adKey;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        // Failures are only logged; no retry is scheduled here.
        AppLog.warn("Banner load error:" + errorCode);
    }
}
