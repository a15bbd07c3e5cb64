/*
 * Routes interstitial and banner requests for an ad key to AdMob, Facebook or AppLovin, picked by
 * the key's adPlatform in adConfig, with a null or empty platform meaning AdMob. showInterstitial
 * applies a per-key frequency cap kept as Long counters in the chosen network manager's
 * showCounters, shows that network's ready ad and posts an InterstitialShownEvent on the default
 * EventBus. The shared instance comes from getInstance, and adConfig and the network managers must
 * be set before either method can return an ad.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.safedk.android.internal.special.SpecialsBridge;

import app.ad.event.AdEvent;
import app.ad.event.InterstitialShownEvent;
import app.ad.item.AdItem;
import app.ad.loader.AdLoader;
import app.ad.loader.AdLoader.AdManagerRef;
import app.ad.listener.AdNetwork;
import app.ad.listener.AdPreloader;
import app.ad.listener.FacebookAdManager;
import app.ad.listener.MaxAdManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class AdManager implements AdManagerRef {

    public static AdManager instance;
    /**
     * Checks again inside the class lock so that concurrent first calls create only one instance.
     */
    public static AdManager getInstance() {
        if(instance == null){
            synchronized(AdManager.class){
                if(instance == null){
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each network manager has its own config, showing flag and per-key showCounters, which
     * showInterstitial reads instead of adConfig.
     */
    public FacebookAdManager facebookManager;
    public MaxAdManager applovinManager;
    public AdPreloader adMobManager;
    public boolean adsDisabled;

    /**
     * Keys that SdkInitListener preloads on the AppLovin manager once that SDK is ready.
     */
    public ArrayList<String> preloadKeys = new ArrayList<>();
    public Activity currentActivity;
    public AdLoader adConfig;
    public String testDeviceId;
    public ArrayList<Object> cachedAds = new ArrayList<>();

    /**
     * With adConfig still null, only adsDisabled changes.
     */
    public void disableAds(){
        this.adsDisabled = true;
        if(adConfig!= null) {
            adConfig.paused = true;
            adConfig.canShowAd = false;
        }
    }

    // Utils
    // An ad is shown only on every enterInterval-th call (as showCycle counts the shows of a
    // cycle), and a new show cycle starts only after the configured number of minutes since the
    // last cycle began.
    public boolean showInterstitial(String adKey){
        // Without adConfig or an entry for adKey, no network can be chosen.
        if(adConfig == null){
            return false;
        }
        boolean adShown = false;
        AdItem adItem = this.adConfig.adMap.get(adKey);
        if(adItem == null){
            return false;
        }
        String adPlatform = adItem.adPlatform;
        // Admob
        if(TextUtils.isEmpty(adPlatform) || adPlatform.equals(AdNetwork.GOOGLE.label)){
            AdPreloader adMob = this.adMobManager;
            AdLoader loader = adMob.config;
            // The network's own loader must exist and allow ads, and no interstitial of that
            // network may already be on screen.
            if(loader != null && loader.canShowAd && !adMob.showing){
                AdItem item = loader.adMap.get(adKey);
                if(item != null){
                    // Created on first use per key; absent entries read as zero.
                    HashMap<String, Long> counters = adMob.showCounters.get(adKey);
                    if(counters == null){
                        counters = new HashMap<>();
                        adMob.showCounters.put(adKey, counters);
                    }
                    long enterCount = counters.get("EnterCount") != null ? counters.get("EnterCount").longValue() : 0L;
                    long showCount = counters.get("AdShowCount") != null ? counters.get("AdShowCount").longValue() : 0L;
                    long firstShowTime = counters.get("AdFirstShowTime") != null ? counters.get("AdFirstShowTime").longValue() : 0L;
                    long newEnterCount = enterCount + 1L;
                    // EnterCount wraps to 0 on reaching enterInterval, so newEnterCount runs
                    // 1..enterInterval and only 1 passes: with enterInterval 3, calls 1, 4 and 7
                    // try to show and calls 2, 3, 5 and 6 do not. An enterInterval of 0 makes the
                    // modulus 1, so nothing is ever shown.
                    if(newEnterCount % (item.enterInterval + 1) == 1L){
                        showCount += 1L;
                        long showTime;
                        // AdShowCount wraps the same way at showCycle, so a value of 1 marks the
                        // first show of a cycle, the only show that reads the clock. With
                        // showCycle 2, shows alternate between cycle start and mid-cycle; with
                        // showCycle 0 no cycle ever starts, so the time limit never applies.
                        if(showCount % (item.showCycle + 1) == 1L){
                            showTime = System.currentTimeMillis();
                            // A new cycle must start more than minIntervalMinutes after the stored
                            // one: with 5 minutes and a start at T, a start at T + 200000 ms is
                            // refused and one at T + 300001 ms passes. Zero means no cycle has
                            // started yet.
                            if(firstShowTime != 0L && showTime - firstShowTime <= item.minIntervalMinutes * 60 * 1000){
                                // Early returns skip the counter writes at the end, so the next
                                // call retries the same step.
                                return false;
                            }
                        } else {
                            showTime = 0L;
                        }
                        if(showCount >= item.showCycle){
                            showCount = 0L;
                        }
                        boolean shown = false;
                        if(adMob.config != null && !adMob.showing){
                            // With nothing cached, the ad is only requested and this call fails;
                            // an ad that is not an InterstitialAd, or is not yet loaded, is
                            // skipped too.
                            Object cachedAd = adMob.getCachedAd(adKey);
                            if(cachedAd == null){
                                adMob.preloadAd(adKey);
                            } else if(cachedAd instanceof InterstitialAd){
                                InterstitialAd interstitialAd = (InterstitialAd) cachedAd;
                                if(interstitialAd.isLoaded()){
                                    SpecialsBridge.interstitialAdShow(interstitialAd);
                                    // Blocks further AdMob interstitials while it stays true.
                                    adMob.showing = true;
                                    shown = true;
                                }
                            }
                        }
                        if(!shown){
                            return false;
                        }
                        // Posted only after a real show, and before the counters are saved.
                        AdEvent event = new InterstitialShownEvent();
                        event.adKey = adKey;
                        EventBus.getDefault().post(event);
                        // Only a cycle's first show records its time, so later shows in the cycle
                        // do not move the interval start.
                        if(showTime > 0L){
                            counters.put("AdFirstShowTime", showTime);
                        }
                        adShown = true;
                    } else {
                        adShown = false;
                    }
                    // Runs after a successful show or a skipped call, never after a failed
                    // attempt.
                    counters.put("EnterCount", newEnterCount < item.enterInterval ? newEnterCount : 0L);
                    counters.put("AdShowCount", showCount);
                }
            }
        } else if(adPlatform.equals(AdNetwork.FACEBOOK.label)){
            // Facebook
            FacebookAdManager facebook = this.facebookManager;
            // Same cap as the AdMob branch, using the Facebook manager's adConfig, isShowing and
            // showCounters; the show itself is delegated to showInterstitialAd, and a false result
            // discards the counter changes.
            AdLoader loader = facebook.adConfig;
            if(loader != null && loader.canShowAd && !facebook.isShowing){
                AdItem item = loader.adMap.get(adKey);
                if(item != null){
                    HashMap<String, Long> counters = facebook.showCounters.get(adKey);
                    if(counters == null){
                        counters = new HashMap<>();
                        facebook.showCounters.put(adKey, counters);
                    }
                    long enterCount = counters.get("EnterCount") != null ? counters.get("EnterCount").longValue() : 0L;
                    long showCount = counters.get("AdShowCount") != null ? counters.get("AdShowCount").longValue() : 0L;
                    long firstShowTime = counters.get("AdFirstShowTime") != null ? counters.get("AdFirstShowTime").longValue() : 0L;
                    long newEnterCount = enterCount + 1L;
                    if(newEnterCount % (item.enterInterval + 1) == 1L){
                        showCount += 1L;
                        long showTime;
                        if(showCount % (item.showCycle + 1) == 1L){
                            showTime = System.currentTimeMillis();
                            if(firstShowTime != 0L && showTime - firstShowTime <= item.minIntervalMinutes * 60 * 1000){
                                return false;
                            }
                        } else {
                            showTime = 0L;
                        }
                        if(showCount >= item.showCycle){
                            showCount = 0L;
                        }
                        if(!facebook.showInterstitialAd(adKey)){
                            return false;
                        }
                        AdEvent event = new InterstitialShownEvent();
                        event.adKey = adKey;
                        EventBus.getDefault().post(event);
                        if(showTime > 0L){
                            counters.put("AdFirstShowTime", showTime);
                        }
                        adShown = true;
                    } else {
                        adShown = false;
                    }
                    counters.put("EnterCount", newEnterCount >= item.enterInterval ? 0L : newEnterCount);
                    counters.put("AdShowCount", showCount);
                }
            }
        }else if(adPlatform.equals(AdNetwork.APPLOVIN.label)){
            // Applovin
            MaxAdManager applovin = this.applovinManager;
            // Same cap again; a MaxInterstitialAd is shown only when isReady, and a missing cached
            // ad only triggers preloadAd.
            AdLoader loader = applovin.config;
            if(loader != null && loader.canShowAd && !applovin.isShowing){
                AdItem item = loader.adMap.get(adKey);
                if(item != null){
                    HashMap<String, Long> counters = applovin.showCounters.get(adKey);
                    if(counters == null){
                        counters = new HashMap<>();
                        applovin.showCounters.put(adKey, counters);
                    }
                    long enterCount = counters.get("EnterCount") != null ? counters.get("EnterCount").longValue() : 0L;
                    long showCount = counters.get("AdShowCount") != null ? counters.get("AdShowCount").longValue() : 0L;
                    long firstShowTime = counters.get("AdFirstShowTime") != null ? counters.get("AdFirstShowTime").longValue() : 0L;
                    long newEnterCount = enterCount + 1L;
                    if(newEnterCount % (item.enterInterval + 1) == 1L){
                        showCount += 1L;
                        long showTime;
                        if(showCount % (item.showCycle + 1) == 1L){
                            showTime = System.currentTimeMillis();
                            if(firstShowTime != 0L && showTime - firstShowTime <= item.minIntervalMinutes * 60 * 1000){
                                return false;
                            }
                        } else {
                            showTime = 0L;
                        }
                        if(showCount >= item.showCycle){
                            showCount = 0L;
                        }
                        boolean shown = false;
                        if(applovin.config != null && !applovin.isShowing){
                            Object cachedAd = applovin.getCachedAd(adKey);
                            if(cachedAd == null){
                                applovin.preloadAd(adKey);
                            } else if(cachedAd instanceof MaxInterstitialAd){
                                MaxInterstitialAd interstitialAd = (MaxInterstitialAd) cachedAd;
                                if(interstitialAd.isReady()){
                                    interstitialAd.showAd();
                                    applovin.isShowing = true;
                                    shown = true;
                                }
                            }
                        }
                        if(!shown){
                            return false;
                        }
                        AdEvent event = new InterstitialShownEvent();
                        event.adKey = adKey;
                        EventBus.getDefault().post(event);
                        if(showTime > 0L){
                            counters.put("AdFirstShowTime", showTime);
                        }
                        adShown = true;
                    } else {
                        adShown = false;
                    }
                    counters.put("EnterCount", newEnterCount >= item.enterInterval ? 0L : newEnterCount);
                    counters.put("AdShowCount", showCount);
                }
            }
        }
        // Also false for a platform that matches no network, or for a key missing from the
        // network's loader.
        return adShown;
    }

    /**
     * AdMob gets a freshly created AdView that starts loading and is recorded in loadingAds;
     * Facebook gets the manager's cached ad; AppLovin, other platforms and missing config or items
     * get null.
     */
    public Object getAdView(String adKey){
        if(adConfig == null){
            return null;
        }
        Object adView = null;
        AdItem adItem = this.adConfig.adMap.get(adKey);
        if(adItem == null){
            return null;
        }
        String adPlatform = adItem.adPlatform;
        // Admob
        if(TextUtils.isEmpty(adPlatform) || adPlatform.equals(AdNetwork.GOOGLE.label)){
            AdLoader loader = this.adMobManager.config;
            if (loader != null && loader.canShowAd) {
                AdView adMobView = (AdView) this.adMobManager.loadAd(adKey);
                if (adMobView != null) {
                    this.adMobManager.loadingAds.put(adKey, adMobView);
                    AdRequest.Builder request = new AdRequest.Builder();
                    // no test device is configured
                    String testDeviceId = null;
                    if(!TextUtils.isEmpty(testDeviceId)){
                        request.addTestDevice(testDeviceId);
                    }
                    // Loading is asynchronous, so the caller may get the view before any ad fills
                    // it.
                    adMobView.loadAd(request.build());
                    adView = adMobView;
                }
            }
        } else if(adPlatform.equals(AdNetwork.FACEBOOK.label)){
            // Facebook
            adView = this.facebookManager.getCachedAd(adKey);
        }
        return adView;
    }
}
