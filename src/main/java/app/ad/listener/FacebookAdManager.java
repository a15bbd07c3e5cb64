/*
 * Keeps Facebook Audience Network banner, interstitial and rewarded video ads for each configured
 * key, loading them ahead of use and showing them on request. checkPreload decides whether a key
 * needs another ad. fetchAd reuses a cached ad or asks createAd for a new one, then files it in
 * adCache. createAd builds the SDK object and wires the listener that reports back. adInstances
 * marks a key whose ad is still loading, and isShowing is shared by all keys, so only one
 * interstitial or rewarded ad is on screen until its close callback clears it. Results leave as
 * EventBus events.
 */
package app.ad.listener;

import android.text.TextUtils;

import app.ad.event.AdShownEvent;
import app.ad.event.InterstitialClosedEvent;
import app.ad.event.InterstitialLoadedEvent;
import app.ad.event.RewardEarnedEvent;
import app.ad.event.RewardedClosedEvent;
import app.ad.event.RewardedLoadedEvent;
import app.ad.item.AdItem;
import app.ad.loader.AdLoader;
import app.log.AppLog;
import org.greenrobot.eventbus.EventBus;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FacebookAdManager {

    /**
     * Set by both show methods and cleared by the dismiss or close callback; while it is set, both
     * show methods return false.
     */
    public boolean                               isShowing;
    /**
     * Per key, either one ad object or, when adPreloadCount is above 1, an ArrayList of created
     * ads whose first item is the next one shown.
     */
    public HashMap<String, Object>               adCache = new HashMap<>();
    /**
     * Per key, named long values: canShow reads EnterCount and AdFirstShowTime, and showRewardedAd
     * writes AdFirstShowTime.
     */
    public HashMap<String, HashMap<String, Long>> showCounters = new HashMap<>();
    /**
     * Per key, an ad whose load is pending, or a banner from loadBanner; createAd builds nothing
     * for a key found here.
     */
    public HashMap<String, Object>               adInstances = new HashMap<>();
    public AdLoader adConfig;
    public final String logTag    = FacebookAdManager.class.getSimpleName() + " - ";

    public FacebookAdManager(AdLoader adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Answers whether the rewarded ad for adKey may be shown now. The key must be configured and
     * must pass either the entry-count rule or the minimum-interval rule, and the head of its
     * cache must be a loaded RewardedVideoAd. If the rules pass but no RewardedVideoAd is cached,
     * it starts a preload and returns false.
     */
    public boolean canShow(String adKey) {
        if (adConfig == null) {
            return false;
        }

        AdItem adInfo = adConfig.adMap.get(adKey);
        if (adInfo == null) {
            return false;
        }

        // This creates the showCounters entry that showRewardedAd later writes to without a null
        // check, so canShow must run for a key before it is shown.
        HashMap<String, Long> adShowTime = showCounters.get(adKey);
        if (adShowTime == null) {
            adShowTime = new HashMap<>();
            showCounters.put(adKey, adShowTime);
        }

        // With enterInterval = 2 the modulus is 3, so counts 1, 4 and 7 pass while 0, 2, 3 and 5
        // fail; a missing EnterCount reads as 0 and fails.
        if (adInfo.enterInterval > 0) {
            long enterCount = adShowTime.get("EnterCount") != null ? adShowTime.get("EnterCount") : 0;
            if (enterCount % (adInfo.enterInterval + 1) != 1) {
                return false;
            }
        } else {
            // The interval rule applies only when enterInterval is 0 or below. With
            // minIntervalMinutes = 5, 300000 ms must pass after AdFirstShowTime; a key never shown
            // reads 0 and passes.
            if (adInfo.minIntervalMinutes > 0) {
                long firstShowTime = adShowTime.get("AdFirstShowTime") != null ? adShowTime.get("AdFirstShowTime") : 0;
                if (System.currentTimeMillis() - firstShowTime < adInfo.minIntervalMinutes * 60 * 1000) {
                    return false;
                }
            }
        }

        Object ad = getCachedAd(adKey);
        // A RewardedVideoAd that is cached but not yet loaded returns false here without asking
        // for another one.
        if (ad != null && ad instanceof RewardedVideoAd) {
            return ((RewardedVideoAd) ad).isAdLoaded();
        }

        checkPreload(adKey);
        return false;
    }

    /**
     * Shows the head interstitial of adKey's cache and sets isShowing. It returns false when
     * another ad is showing, when the cached object is not a loaded InterstitialAd, or when
     * nothing is cached, and only that last case starts a preload. Unlike showRewardedAd, it
     * records no show time and posts no AdShownEvent.
     */
    public boolean showInterstitialAd(String adKey) {
        if (isShowing) {
            return false;
        }

        Object ad = getCachedAd(adKey);
        if (ad == null) {
            checkPreload(adKey);
            return false;
        }

        if (!(ad instanceof InterstitialAd)) {
            return false;
        }

        InterstitialAd interstitialAd = (InterstitialAd) ad;
        if (!interstitialAd.isAdLoaded()) {
            return false;
        }

        interstitialAd.show();
        isShowing = true;
        return true;
    }

    /**
     * Returns the next ad to show for adKey: the single cached object or the first item of a
     * cached list. It returns null for an unknown key, an empty list or an empty cache, and it
     * leaves the ad in the cache.
     */
    public final Object getCachedAd(String adKey) {
        if (adConfig == null) {
            return null;
        }

        AdItem adInfo = adConfig.adMap.get(adKey);
        if (adInfo == null) {
            return null;
        }

        Object ad = adCache.get(adKey);
        if (ad != null) {
            if (ad instanceof ArrayList) {
                ArrayList<Object> adList = (ArrayList) ad;
                if (adList.size() <= 0) {
                    return null;
                }

                return adList.get(0);
            }
        }

        return ad;
    }

    /**
     * Shows the ad getCachedAd gives, so the oldest ad of a list. Anything but a RewardedVideoAd
     * falls through to checkPreload.
     */
    public boolean showRewardedAd(String adKey) {
        if (adConfig == null) {
            return false;
        }

        if (isShowing) {
            return false;
        }

        Object ad = getCachedAd(adKey);
        if (ad != null && ad instanceof RewardedVideoAd) {
            RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) ad;
            if (!rewardedVideoAd.isAdLoaded()) {
                return false;
            }

            AdItem adInfo = adConfig.adMap.get(adKey);

            isShowing = true;

            // The time stored here starts the minIntervalMinutes wait that canShow checks.
            HashMap<String, Long> adShowTime = showCounters.get(adKey);
            adShowTime.put("AdFirstShowTime", System.currentTimeMillis());
            rewardedVideoAd.show();

            AdShownEvent event = new AdShownEvent();
            event.adKey = adKey;
            EventBus.getDefault().post(event);
            return true;
        }

        checkPreload(adKey);
        return false;
    }

    /**
     * Drops the cached ads of adKey and its pending mark, so the next preload builds a new one.
     */
    public void removeAd(String adKey) {
        adCache.remove(adKey);
        adInstances.remove(adKey);
    }

    /**
     * adKey must be configured as a banner, because the result of fetchAd is cast to AdView. The
     * banner is kept in adInstances and its load is started here.
     */
    public Object loadBanner(String adKey) {
        if (adConfig == null) {
            return null;
        }

        if (!adConfig.canShowAd) {
            return null;
        }

        // With adPreloadCount 1, fetchAd hands back a banner already cached, so a repeat call
        // loads the same view again.
        AdView adView = (AdView) fetchAd(adKey);
        if (adView == null) {
            return null;
        }

        adInstances.put(adKey, adView);
        adView.loadAd();
        return adView;
    }

    /**
     * Tops up adKey's cache. Above a count of 1 it makes sure the entry is a list and fetches one
     * more ad while the list is short, so each call adds at most one. Otherwise it keeps a single
     * cached ad as it is, fetches only when none is cached, and drops a list left from a larger
     * count.
     */
    public void checkPreload(final String adKey) {
        if (adConfig == null) {
            return;
        }

        AdItem adInfo = adConfig.adMap.get(adKey);
        if (adInfo == null) {
            return;
        }

        if (adInfo.adPreloadCount > 1) {
            Object e = adCache.get(adKey);
            if (e != null) {
                if (!(e instanceof ArrayList)) {
                    adCache.remove(adKey);
                    e = null;
                }
            }

            if (e == null) {
                e = new ArrayList<>();
                adCache.put(adKey, e);
            }

            ArrayList<Object> adList = (ArrayList)e;
            // The list also holds ads that are still loading, so with adPreloadCount 3 and two
            // listed, one more fetch is tried and the next call does nothing.
            if (adList.size() < adInfo.adPreloadCount) {
                AppLog.debug(logTag + adInfo.adKey + " 已预加载:" + adList.size());
                fetchAd(adKey);
            }
        } else {
            Object e = adCache.get(adKey);
            if (e != null) {
                if (e instanceof ArrayList) {
                    adCache.remove(adKey);
                } else {
                    return;
                }
            }

            fetchAd(adKey);
        }
    }

    /**
     * With adPreloadCount exactly 1 it returns the single cached ad; otherwise it creates one
     * through createAd and files it, alone for a count of 1 or less and appended to the list above
     * that. It returns null for an unknown key or when createAd refuses.
     */
    public Object fetchAd(String adKey) {
        if (adConfig == null) {
            return null;
        }

        AdItem adInfo = adConfig.adMap.get(adKey);
        if (adInfo == null) {
            return null;
        }

        // A count of 0 or below skips this reuse, so createAd is always asked and its ad replaces
        // the cached object.
        if (adInfo.adPreloadCount == 1) {
            Object e = adCache.get(adKey);
            if (e != null) {
                if (e instanceof ArrayList) {
                    adCache.remove(adKey);
                } else {
                    return e;
                }
            }
        }

        Object ad = createAd(adInfo);
        if (ad == null) {
            return ad;
        }

        // ads of type 4 are not kept in the cache
        if (adInfo.adType != 4) {
            if (adConfig != null) {
                adInfo = adConfig.adMap.get(adKey);
                if (adInfo != null) {
                    if (adInfo.adPreloadCount <= 1) {
                        adCache.put(adKey, ad);
                    } else {
                        Object e = adCache.get(adKey);
                        // A single object left from a smaller count is replaced by a new list, not
                        // added to it.
                        if (e == null || !(e instanceof ArrayList)) {
                            e = new ArrayList<>();
                            adCache.put(adKey, e);
                        }

                        ((ArrayList<Object>)e).add(ad);
                    }
                }
            }
        }

        return ad;
    }

    /**
     * Builds the SDK object for adInfo's type and attaches its listener; for interstitial and
     * rewarded ads it also marks the key in adInstances and starts the load. It returns null for
     * an empty adId, for a key still marked, or for an unhandled type. A banner is returned
     * unloaded for loadBanner to load.
     */
    public Object createAd(AdItem adInfo) {
        if (adConfig == null) {
            return null;
        }

        if (TextUtils.isEmpty(adInfo.adId)) {
            return null;
        }

        if (adInstances.get(adInfo.adKey) != null) {
            return null;
        }

        Object ad = null;
        // 1 = banner, 2 = interstitial, 3 = rewarded video
        switch (adInfo.adType) {
            case 1: {
                AdView adView = new AdView(
                        adConfig.context,
                        adInfo.adId,
                        AdSize.BANNER_HEIGHT_50
                );

                ad = adView;

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Banner errors are only logged; the banner stays in adCache and
                        // adInstances.
                        AppLog.info(logTag + "Banner Error : " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                break;
            }
            case 2: {
                InterstitialAd interstitialAd = new InterstitialAd(
                        adConfig.context,
                        adInfo.adId
                );

                ad = interstitialAd;

                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // isShowing is cleared before the close event, so a subscriber can show
                        // the next ad at once.
                        isShowing = false;
                        // Drops the spent ad and refills the cache for the next show before the
                        // close event is posted.
                        removeAd(adInfo.adKey);
                        checkPreload(adInfo.adKey);

                        InterstitialClosedEvent event = new InterstitialClosedEvent();
                        event.adKey = adInfo.adKey;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Drops the failed ad with the key's cache, so the next show call loads anew.
                        removeAd(adInfo.adKey);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Dropping the pending marker lets createAd build the next interstitial
                        // for this key.
                        adInstances.remove(adInfo.adKey);

                        InterstitialLoadedEvent event = new InterstitialLoadedEvent();
                        event.adKey = adInfo.adKey;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });

                // Registered before loadAd so a call made while loading is refused; the load and
                // error callbacks drop it.
                adInstances.put(adInfo.adKey, ad);
                interstitialAd.loadAd();
                break;
            }
            case 3: {
                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(
                        adConfig.context,
                        adInfo.adId
                );

                ad = rewardedVideoAd;

                RewardData rewardData = new RewardData(
                        adInfo.rewardUserId,
                        adInfo.rewardAmount
                );

                rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // As with interstitials, clearing the mark lets createAd build another
                        // rewarded ad for this key.
                        adInstances.remove(adInfo.adKey);

                        RewardedLoadedEvent event = new RewardedLoadedEvent();
                        event.adKey = adInfo.adKey;
                        EventBus.getDefault().post(event);

                        AppLog.info(logTag + "RewardedVideoAd [" + adInfo.adKey + "] is Loaded!");
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Drops the failed ad with the key's cache, so the next canShow or show call
                        // loads anew.
                        removeAd(adInfo.adKey);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        RewardEarnedEvent event = new RewardEarnedEvent();
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        // Follows the interstitial dismiss order: clear isShowing, drop the spent
                        // ad, refill the cache, then post the close event.
                        isShowing = false;
                        removeAd(adInfo.adKey);
                        checkPreload(adInfo.adKey);

                        RewardedClosedEvent event = new RewardedClosedEvent();
                        event.adKey = adInfo.adKey;
                        EventBus.getDefault().post(event);
                    }
                });

                // Marked pending before the load as with interstitials; the reward data is
                // attached before loadAd is called.
                adInstances.put(adInfo.adKey, ad);
                rewardedVideoAd.setRewardData(rewardData);
                rewardedVideoAd.loadAd();
                break;
            }
        }
        return ad;
    }
}
