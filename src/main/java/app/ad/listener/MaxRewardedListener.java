/*
 * Handles MAX callbacks for one rewarded ad and maps it back to its key through the manager. A
 * load clears the pending mark, tops up the cache and posts RewardedLoadedEvent. Hiding clears
 * isShowing, drops the shown ad, tops up and posts RewardedClosedEvent. A failed load drops the ad
 * and schedules RewardedRetryTask with a delay that doubles per failure, and a granted reward
 * posts RewardEarnedEvent.
 */
package app.ad.listener;

import android.text.TextUtils;

import app.ad.event.RewardEarnedEvent;
import app.ad.event.RewardedClosedEvent;
import app.ad.event.RewardedLoadedEvent;
import app.log.AppLog;
import org.greenrobot.eventbus.EventBus;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class MaxRewardedListener implements MaxRewardedAdListener {
    public final MaxAdManager  manager;
    public final MaxRewardedAd ad;

    public MaxRewardedListener(MaxAdManager manager, MaxRewardedAd ad) {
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

        MaxRewardedAd rewardedAd = this.ad;

        // Found in adCache because the pending mark is gone after loading; an ad that was already
        // dropped ends the call with no event.
        String key = this.manager.findPlacement(rewardedAd);
        if (!TextUtils.isEmpty(key)) {
            this.manager.removeAd(key, rewardedAd);
            this.manager.preloadAd(key);

            RewardedClosedEvent event = new RewardedClosedEvent();
            event.adKey = key;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onAdLoadFailed(String placement, MaxError error) {
        int errorCode = error.getCode();

        MaxRewardedAd rewardedAd = this.ad;
        String key = manager.findPendingPlacement(rewardedAd);
        if (!TextUtils.isEmpty(key)) {
            // Unlike the interstitial listener, this one stays attached to the failed ad.
            this.manager.removeAd(key, rewardedAd);

            this.manager.adInstances.remove(key);
            if (manager.config == null) {
                return;
            }

            // With one earlier failure the count becomes 2 and the retry waits 4000 ms.
            Integer count = manager.retryCounts.get(key);
            if (count == null) {
                count = 0;
            }
            count = count + 1;
            manager.retryCounts.put(key, count);

            // retry after 2^count seconds
            long delayInMills = TimeUnit.SECONDS.toMillis((long) Math.pow(2, count.doubleValue()));
            manager.config.handler.postDelayed(new RewardedRetryTask(manager, key), delayInMills);
            AppLog.debug(manager.logTag + "Load RewardedVideo Ad error: " + errorCode + " and retry " + delayInMills + "ms later.");
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        String key = manager.findPendingPlacement(this.ad);
        if (!TextUtils.isEmpty(key)) {
            this.manager.adInstances.remove(key);
            // preloadAd runs before the loaded event is posted, so the next load is already
            // requested when subscribers hear of this one.
            this.manager.preloadAd(key);

            RewardedLoadedEvent event = new RewardedLoadedEvent();
            event.adKey = key;
            EventBus.getDefault().post(event);
            AppLog.info(manager.logTag + "RewardedVideoAd [" + key + "] is Loaded!");
        }
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {}

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {}

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The event is posted without the key or the reward amount.
        RewardEarnedEvent event = new RewardEarnedEvent();
        reward.getLabel();
        reward.getAmount();
        EventBus.getDefault().post(event);
    }
}
