/*
 * Keeps AppLovin MAX interstitial and rewarded ads per configured key. preloadAd decides whether a
 * key needs another ad and calls loadAd. loadAd either reuses a single cached ad or creates a new
 * one on the current activity, marks it in adInstances and files it in adCache. The listener
 * classes map SDK callbacks back to a key, through findPendingPlacement while loading and
 * findPlacement once loaded. They then clear marks, drop spent ads with removeAd and call
 * preloadAd again, and they write isShowing and retryCounts.
 */
package app.ad.listener;

import android.app.Activity;
import android.text.TextUtils;

import app.ads.AdManager;
import app.ad.item.AdItem;
import app.ad.loader.AdLoader;
import app.log.AppLog;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MaxAdManager {

    /**
     * Cleared by the listeners' onAdHidden; this class itself never sets it.
     */
    public boolean                               isShowing;
    /**
     * Per key, one ad or, when adPreloadCount is above 1, an ArrayList whose first item
     * getCachedAd returns.
     */
    public HashMap<String, Object>               adCache = new HashMap<>();
    public HashMap<String, HashMap<String, Long>> showCounters = new HashMap<>();
    /**
     * Per key, the ad whose load is in flight; loadAd creates nothing for a key listed here, and
     * the load callbacks remove it.
     */
    public HashMap<String, Object>               adInstances = new HashMap<>();
    /**
     * Per key, the number of failed loads so far; the listeners turn it into the retry delay.
     */
    public HashMap<String, Integer>              retryCounts = new HashMap<>();
    public final String logTag = MaxAdManager.class.getSimpleName() + " - ";
    public AdLoader config;

    public MaxAdManager(AdLoader config) {
        this.config = config;
    }

    /**
     * Above a count of 1 it keeps a list and loads one more ad while the list is short, and logs
     * once it is full; otherwise it loads only when no single ad is cached. The onAdLoaded
     * callbacks call it again, so a count of 3 fills in three rounds.
     */
    public void preloadAd(String key) {
        if (config == null) {
            return;
        }

        AdItem adInfo = config.adMap.get(key);
        if (adInfo == null) {
            return;
        }

        if (adInfo.adPreloadCount > 1) {
            Object e = adCache.get(key);
            if (e != null) {
                if (!(e instanceof ArrayList)) {
                    adCache.remove(key);
                    e = null;
                }
            }

            if (e == null) {
                e = new ArrayList<>();
                adCache.put(key, e);
            }

            ArrayList<Object> adList = (ArrayList)e;
            int loadCount = adList.size();
            if (loadCount < adInfo.adPreloadCount) {
                AppLog.verbose(logTag + adInfo.adKey + " 已预加载:" + loadCount + "准备加载第" + (loadCount+1) + "个");
                loadAd(key);
            } else {
                AppLog.info(logTag + adInfo.adKey + " 预加载完成, 加载数:" + adInfo.adPreloadCount);
            }
        } else {
            Object e = adCache.get(key);
            if (e != null) {
                if (e instanceof ArrayList) {
                    adCache.remove(key);
                } else {
                    return;
                }
            }

            loadAd(key);
        }
    }

    public final Object getCachedAd(String key) {
        if (config == null) {
            return null;
        }

        AdItem adInfo = config.adMap.get(key);
        if (adInfo == null) {
            return null;
        }

        Object ad = adCache.get(key);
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
     * Drops one spent or failed ad. For a count of 1 or less the whole entry goes; otherwise only
     * that ad leaves the list and the others stay. A non-list entry is removed whole.
     */
    public final void removeAd(String key, Object ad) {
        if (config == null) {
            return;
        }

        AdItem adInfo = config.adMap.get(key);
        if (adInfo == null) {
            return;
        }

        if (adInfo.adPreloadCount <= 1) {
            adCache.remove(key);
            return;
        }

        Object e = adCache.get(key);
        if (e instanceof ArrayList) {
            ArrayList<Object> adList = (ArrayList)e;
            adList.remove(ad);
        } else {
            adCache.remove(key);
        }
    }

    /**
     * Returns the single cached ad when adPreloadCount is exactly 1. Otherwise it creates a MAX ad
     * for the key, unless the adId is empty, a load is pending or there is no current activity.
     * The new ad is filed alone for a count up to 1 and appended to the key's list above that.
     */
    public final Object loadAd(String key) {
        if (config == null) {
            return null;
        }

        AdItem adInfo = config.adMap.get(key);
        if (adInfo == null) {
            return null;
        }

        if (adInfo.adPreloadCount == 1) {
            Object e = adCache.get(key);
            if (e != null) {
                if (e instanceof ArrayList) {
                    adCache.remove(key);
                } else {
                    return e;
                }
            }
        }

        Object ad = null;

        if (config != null) {
            if (TextUtils.isEmpty(adInfo.adId)) {
                return null;
            }

            if (adInstances.get(adInfo.adKey) != null) {
                return null;
            }

            // MAX ads are built on the activity held by AdManager; without one nothing loads and
            // null is returned.
            Activity activity = AdManager.getInstance().currentActivity;
            if (activity == null) {
                return null;
            }

            // -4 is not loaded, 2 = interstitial, 3 = rewarded video
            switch (adInfo.adType) {
                case -4: {
                    AppLog.info("nothing");

                    break;
                }
                case 2: {
                    MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adInfo.adId, activity);
                    interstitialAd.setListener(new MaxInterstitialListener(this, interstitialAd));

                    // The pending mark goes in before loadAd, so the load callbacks can find this
                    // key through findPendingPlacement.
                    adInstances.put(adInfo.adKey, interstitialAd);
                    interstitialAd.loadAd();
                    ad = interstitialAd;

                    break;
                }
                case 3: {
                    MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adInfo.adId, activity);
                    ad = rewardedAd;
                    rewardedAd.setListener(new MaxRewardedListener(this, rewardedAd));

                    adInstances.put(adInfo.adKey, ad);
                    rewardedAd.loadAd();

                    break;
                }
            }
        }

        if (ad == null) {
            return ad;
        }

        // ads of type 4 are not kept in the cache
        if (adInfo.adType != 4) {
            if (config != null) {
                adInfo = config.adMap.get(key);
                if (adInfo != null) {
                    if (adInfo.adPreloadCount <= 1) {
                        adCache.put(key, ad);
                    } else {
                        Object e = adCache.get(key);
                        if (e == null || !(e instanceof ArrayList)) {
                            e = new ArrayList<>();
                            adCache.put(key, e);
                        }

                        ((ArrayList<Object>)e).add(ad);
                    }
                }
            }
        }

        return ad;
    }

    /**
     * Finds the key whose cache holds ad, matching a single entry by identity and a list by
     * membership; it returns null once the ad has been removed.
     */
    public String findPlacement(Object ad) {
        for (Map.Entry<String, Object> item : adCache.entrySet()) {
            String key = item.getKey();
            Object value = item.getValue();
            if (value instanceof ArrayList) {
                if (((ArrayList) value).contains(ad)) {
                    return key;
                }
                continue;
            }

            if (value == ad) {
                return key;
            }
        }

        return null;
    }

    /**
     * Finds the key whose pending load is ad, comparing by identity; it returns null once the mark
     * is cleared, so a late load callback does nothing.
     */
    public final String findPendingPlacement(Object ad) {
        for (Map.Entry<String, Object> item : adInstances.entrySet()) {
            String key = item.getKey();
            if (item.getValue() == ad) {
                return key;
            }
        }

        return null;
    }
}
