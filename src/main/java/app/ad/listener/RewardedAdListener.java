/*
 * Handles the lifecycle callbacks of one RewardedVideoAd held by AdPreloader and turns them into
 * EventBus events and cache updates. Load results are matched through loadingAds with
 * findPendingAdKey. A close is matched through the loaded cache with findAdKey, since a shown ad
 * is no longer pending. Failed loads are counted in failCounts and logged.
 */
package app.ad.listener;

import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.concurrent.TimeUnit;

import app.ad.event.RewardEarnedEvent;
import app.ad.event.RewardedClosedEvent;
import app.ad.event.RewardedLoadedEvent;
import app.log.AppLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Reporting RewardedAd 加载状态的监听器
 */
public class RewardedAdListener implements RewardedVideoAdListener {
    public final AdPreloader preloader;
    public final RewardedVideoAd rewardedAd;

    public RewardedAdListener(AdPreloader preloader, RewardedVideoAd rewardedAd) {
        this.preloader = preloader;
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The event is posted with adKey left null.
        RewardEarnedEvent event = new RewardEarnedEvent();
        rewardItem.getType();
        rewardItem.getAmount();
        EventBus.getDefault().post(event);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reset before the key lookup, so the flag clears even when the ad is no longer cached.
        preloader.showing = false;

        String adKey = preloader.findAdKey(rewardedAd);
        if (!TextUtils.isEmpty(adKey)) {
            // The shown ad is removed from the cache and a replacement is requested before the
            // RewardedClosedEvent is posted.
            preloader.removeAd(adKey, rewardedAd);
            preloader.preloadAd(adKey);

            RewardedClosedEvent event = new RewardedClosedEvent();
            event.adKey = adKey;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        String adKey = preloader.findPendingAdKey(rewardedAd);
        if (!TextUtils.isEmpty(adKey)) {
            // Clears both the cached object that loadAd stored at request time and the pending
            // entry.
            preloader.removeAd(adKey, rewardedAd);
            preloader.loadingAds.remove(adKey);

            if (preloader.config == null) {
                return;
            }

            Integer failCount = preloader.failCounts.get(adKey);
            if (failCount == null) {
                failCount = 0;
            }
            preloader.failCounts.put(adKey, failCount + 1);

            // The backoff delay is computed, but no retry is scheduled
            float power = failCount + 1;
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(4, power));

            AppLog.warn(preloader.logTag + "Load RewardedVideo Ad error : "
                    + errorCode + " and ignore retry!");
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        String adKey = preloader.findPendingAdKey(rewardedAd);
        if (!TextUtils.isEmpty(adKey)) {
            // storeAd is not called here because loadAd already cached this object when it made
            // the request; preloadAd then asks for more ads when the item keeps a list.
            preloader.loadingAds.remove(adKey);

            preloader.preloadAd(adKey);

            RewardedLoadedEvent event = new RewardedLoadedEvent();
            event.adKey = adKey;
            EventBus.getDefault().post(event);

            AppLog.info(preloader.logTag + "RewardedVideoAd [" + adKey + "] is Loaded!");
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Ad video have opened
    }

    @Override
    public void onRewardedVideoStarted() {
        // Ad video have started
    }

    @Override
    public void onRewardedVideoCompleted() {
        //Ad video playback is completed
    }
}
