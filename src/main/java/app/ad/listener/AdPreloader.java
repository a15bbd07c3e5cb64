/*
 * Caches Google Mobile Ads objects per ad key and requests new ones on demand. loadAd creates the
 * SDK object for the item's adType, registers it in loadingAds while the request is in flight, and
 * caches it in loadedAds through storeAd. The listeners later find the object again with
 * findPendingAdKey or findAdKey, clear the pending entry and call storeAd, removeAd or preloadAd.
 * An item with adPreloadCount of 1 or less keeps one cached object; above 1 it keeps an ArrayList.
 * storeAd, preloadAd, getCachedAd, removeAd and loadAd all return early when config is null.
 */
package app.ad.listener;

import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.ad.item.AdItem;
import app.ad.loader.AdLoader;
import app.ads.AdManager;

import app.log.AppLog;

/**
 * 广告预加载处理的类
 * google 提供的广告加载每次一个类接口加载一个广告，当有一堆广告项要加载的时候，就需要兼容广告的多加载
 */
public class AdPreloader {
    public final String logTag = AdPreloader.class.getSimpleName() + " - ";

    /**
     * Supplies adMap, the Context for new ad objects and the Handler that NativeAdListener posts
     * retries to.
     */
    public AdLoader config;

    /**
     * Maps each key either to one ad object or to an ArrayList of them, depending on that item's
     * adPreloadCount.
     */
    public HashMap<String, Object> loadedAds = new HashMap<>();
    public HashMap<String, HashMap<String, Long>> showCounters = new HashMap<>();
    /**
     * Size applied to each banner AdView that loadAd creates.
     */
    public AdSize bannerSize;
    /**
     * Holds at most one in-flight ad object per item adKey; loadAd skips any key already present
     * here.
     */
    public HashMap<String, Object> loadingAds = new HashMap<>();
    /**
     * Failure count per key, raised by the listeners and used as the exponent of their backoff
     * delay.
     */
    public HashMap<String, Integer> failCounts = new HashMap<>();

    /**
     * Cleared by RewardedAdListener when a rewarded ad closes.
     */
    public boolean showing;

    public AdPreloader(AdLoader config) {
        this.config = config;
    }

    /**
     * 存起广告对象
     */
    public void storeAd(String key, Object ad) {
        // Ignored without a config or for an unknown key. A single ad is replaced; a list gets
        // the ad appended, and a non-list value is first replaced by a new list.
        if (config == null) {
            return;
        }

        AdItem ai = config.adMap.get(key);
        if (ai == null) {
            return;
        }

        // For example, with adPreloadCount 3 and one ad cached, a second storeAd leaves a
        // two-element list.
        if (ai.adPreloadCount <= 1) {
            loadedAds.put(key, ad);
        } else {
            Object obj = loadedAds.get(key);
            if (obj == null || !(obj instanceof ArrayList)) {
                obj = new ArrayList<>();
                loadedAds.put(key, obj);
            }
            ArrayList list = (ArrayList) obj;
            list.add(ad);
        }
    }

    /**
     * 查找此对象对应的广告类型 key
     */
    public String findAdKey(Object ad) {
        // A single value matches by identity and a list entry through ArrayList.contains, which
        // uses equals; the first matching key is returned, or null if none matches.
        Set<Map.Entry<String, Object>> entries = loadedAds.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String adKey = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof ArrayList) {
                ArrayList list = (ArrayList) value;
                if (list.contains(ad)) {
                    return adKey;
                }
            } else {
                if (value == ad) {
                    return adKey;
                }
            }
        }
        return null;
    }

    public final String findPendingAdKey(Object ad) {
        // 同一个 adKey 在广告还未加载时是不操作的，
        // 所以查找 loadingAds 的话，没有多加载的广告选项，直接查找满足的键，返回
        Set<Map.Entry<String, Object>> entries = loadingAds.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String adKey = entry.getKey();
            Object value = entry.getValue();
            // Matches by identity; a null result tells a listener the object is no longer pending,
            // so the listener ignores the callback.
            if (value == ad) {
                return adKey;
            }
        }
        return null;
    }

    public void preloadAd(String key) {
        if (config == null) {
            return;
        }

        AdItem ai = config.adMap.get(key);
        if (ai == null) {
            return;
        }

        int preloadCount = ai.adPreloadCount;

        // In single mode an already cached ad ends the call; a leftover list from an earlier,
        // larger count is dropped before loading.
        if (preloadCount <= 1) {
            Object obj = loadedAds.get(key);
            if (obj != null) {
                if (obj instanceof ArrayList) {
                    loadedAds.remove(key);
                } else {
                    return;
                }
            }
            loadAd(key);
            return;
        }

        // A single object left over from single mode is discarded so the entry can become a list.
        Object obj = loadedAds.get(key);
        if (obj != null && !(obj instanceof ArrayList)) {
            loadedAds.remove(key);
            obj = null;
        }

        if (obj == null) {
            obj = new ArrayList<>();
            loadedAds.put(key, obj);
        }

        ArrayList list = (ArrayList) obj;
        // Each call makes at most one request. With adPreloadCount 3 and a list of 1, it logs that
        // the 2nd ad is being loaded and calls loadAd once. loadAd caches each new object right
        // away and refuses a key that is still pending. The native and rewarded load listeners
        // therefore call preloadAd again to request the next ad.
        if (list.size() < preloadCount) {
            int size = list.size();
            AppLog.debug(logTag + ai.adKey + " 已预加载:" + size + "准备加载第" + (size + 1) + "个");
            loadAd(key);
        } else {
            AppLog.info(logTag + ai.adKey + " 预加载完成, 加载数:" + preloadCount);
        }
    }

    /**
     * Returns the first list entry or the single ad without removing it. Returns null for an empty
     * list, no config or an unknown key.
     */
    public final Object getCachedAd(String key) {
        if (config == null) {
            return null;
        }

        AdItem ai = config.adMap.get(key);
        if (ai == null) {
            return null;
        }

        Object ad = loadedAds.get(key);
        if (ad != null && (ad instanceof ArrayList)) {
            ArrayList list = (ArrayList) ad;
            if (list.size() > 0) {
                return list.get(0);
            } else {
                return null;
            }
        }
        return ad;
    }

    /**
     * Ignored without a config or for an unknown key.
     */
    public final void removeAd(String key, Object ad) {
        if (config == null) {
            return;
        }

        AdItem ai = config.adMap.get(key);
        if (ai == null) {
            return;
        }

        // Single mode drops the entry whatever ad is passed; list mode removes only the matching
        // element and may leave an empty list.
        if (ai.adPreloadCount <= 1) {
            loadedAds.remove(key);
        } else {
            Object obj = loadedAds.get(key);
            if (obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;
                list.remove(ad);
            } else {
                loadedAds.remove(key);
            }
        }
    }

    public Object loadAd(String key) {
        if (config == null) {
            return null;
        }

        AdItem ai = config.adMap.get(key);
        if (ai == null) {
            return null;
        }

        // Only a count of exactly 1 reuses a cached single ad; a count of 0 or below falls through
        // to a new request.
        if (ai.adPreloadCount == 1) {
            Object ad = loadedAds.get(key);
            if (ad != null) {
                if (ad instanceof ArrayList) {
                    loadedAds.remove(key);
                } else {
                    return ad;
                }
            }
        }

        Object ad = null;

        // With an empty adId nothing is created and null is returned.
        if (config != null && !TextUtils.isEmpty(ai.adId)) {
            // 重复操作的广告的 key 不在此范围，磨平这个步骤，广告过程需要的时间，依靠是否已经加载到 loadingAds 中, 背后实际还是异步的
            if (loadingAds.get(ai.adKey) == null) {
                // adType selects the SDK object to build; a type not listed here returns null
                // before anything is stored.
                if (ai.adType == 1) {
                    AdView adView = new AdView(config.context);
                    ad = adView;
                    adView.setAdSize(bannerSize);
                    adView.setAdUnitId(ai.adId);
                    adView.setAdListener(new BannerAdListener(this, adView));
                } else if (ai.adType == 2) {
                    InterstitialAd adView = new InterstitialAd(config.context);
                    ad = adView;
                    adView.setAdUnitId(ai.adId);
                    adView.setAdListener(new AdMobInterstitialListener(this, adView));
                } else if (ai.adType == -4) {
                    NativeExpressAdView adView = new NativeExpressAdView(config.context);
                    ad = adView;
                    // Native views use a fixed 320 by 150 size and are registered and requested
                    // right here, without the test device id.
                    adView.setAdSize(new AdSize(320, 150));
                    adView.setAdUnitId(ai.adId);
                    adView.setAdListener(new NativeAdListener(this, adView));

                    loadingAds.put(ai.adKey, ad);
                    AdRequest request = new AdRequest.Builder().build();
                    adView.loadAd(request);
                } else if (ai.adType == 3) {
                    // The rewarded ad comes from MobileAds.getRewardedVideoAdInstance with a
                    // listener for this preloader attached, and it is requested below.
                    RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(config.context);
                    rewardedAd.setRewardedVideoAdListener(new RewardedAdListener(this, rewardedAd));
                    ad = rewardedAd;
                } else {
                    return null;
                }

                // 请求广告加载 (banner views are only created here, not requested)
                if (ai.adType == 2 || ai.adType == 3) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    // Adds the test device only when AdManager holds a non-empty id.
                    if (!TextUtils.isEmpty(AdManager.getInstance().testDeviceId)) {
                        builder.addTestDevice(AdManager.getInstance().testDeviceId);
                    }
                    AdRequest request = builder.build();
                    // Registered as pending before the request starts, so the listener callbacks
                    // can find the object through findPendingAdKey.
                    loadingAds.put(ai.adKey, ad);
                    if (ad instanceof InterstitialAd) {
                        ((InterstitialAd) ad).loadAd(request);
                    } else if (ad instanceof RewardedVideoAd) {
                        ((RewardedVideoAd) ad).loadAd(ai.adId, request);
                    }
                }
            }
        }

        // The new object is cached at request time, before it has loaded; a null result from a
        // pending key or an empty adId stores nothing.
        if (ad != null) {
            if (ai.adType != 4) {
                storeAd(key, ad);
            }
        }
        return ad;
    }
}
