/*
 * Robolectric tests of the ad stack as AppBootstrap builds it. Each test waits for the shared
 * AdManager to finish reading its config, registers a Recorder on the default EventBus and asserts
 * on the events it collects. The tests cover interstitial pacing, the Facebook and MAX managers,
 * banner and rewarded loading, the OCR fallback order, ads turned off by billing, recovery after a
 * failed fill, reloading the config and AdItem parsing.
 */
package app.ads;

import static app.ads.AdTestSupport.adsReady;
import static app.ads.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ad.event.BannerLoadedEvent;
import app.ad.event.InterstitialClosedEvent;
import app.ad.event.InterstitialShownEvent;
import app.ad.event.RewardEarnedEvent;
import app.ad.event.RewardedClosedEvent;
import app.ad.item.AdItem;
import app.ad.listener.FacebookAdManager;
import app.ad.loader.AdLoader;
import app.bootstrap.AppBootstrap;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdView;
import com.mobile.translator.AppContext;
import com.mobile.translator.ui.HomeActivity;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.safedk.android.internal.special.SpecialsBridge;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Ads at their keys: the stack AppBootstrap builds at start, with the config from assets/ad_list.json. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a new test instance for each test, so counts never carry over from another test.
     */
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
    private AdManager ads;

    @Before
    public void setUp() {
        ads = adsReady();
        // Registered after adsReady, so events from the startup preloads are not counted.
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        // Without this, the process-wide bus would keep delivering to this recorder during later
        // tests.
        EventBus.getDefault().unregister(recorder);
    }

    /**
     * OCR_FAILED: every second call is eligible (adActiveCount 2), three shows make a cycle (adMaxShowCount 3), and a
     * new cycle waits 30 minutes (adResetTime). Each shown ad closes and the next one is loaded.
     */
    @Test
    public void interstitialPacingAtItsKey() {
        String key = "KEY_AD_INTERSTITIAL_OCR_FAILED";
        List<Boolean> shown = new ArrayList<>();
        // The idle after each call lets a shown ad close and its replacement load before the next
        // call.
        for (int i = 0; i < 8; i++) {
            shown.add(ads.showInterstitial(key));
            idle();
        }
        // Ads show at calls 1, 3 and 5, which is every second call. After the third show the cycle
        // is full, so calls 6 to 8 are refused.
        assertEquals(List.of(true, false, true, false, true, false, false, false), shown);
        assertEquals(3, recorder.count(InterstitialShownEvent.class, key));
        // Each of the three shows also closed during idle.
        assertEquals(3, recorder.count(InterstitialClosedEvent.class, key));

        // the cycle began 31 minutes ago
        ads.adMobManager.showCounters.get(key).put("AdFirstShowTime", System.currentTimeMillis() - 31 * 60 * 1000L);
        // 31 minutes is past the 30-minute adResetTime, so this call starts a new cycle and shows
        // at once.
        assertTrue("a new cycle after 30 minutes", ads.showInterstitial(key));
    }

    /**
     * The Facebook and MAX managers post through their own bus wrapper; the close events reach EventBus. The spent
     * Facebook ad makes way for a new one, so the next allowed call (adActiveCount 2) shows again.
     */
    @Test
    public void facebookAndMaxInterstitialsReachEventBus() {
        String facebook = "KEY_AD_INTERSTITIAL_OCR_SUCCEED";
        // The first call shows; its close event arrives only after idle.
        assertTrue(ads.showInterstitial(facebook));
        idle();
        assertEquals(1, recorder.count(InterstitialClosedEvent.class, facebook));
        // The second call falls on the skipped half of adActiveCount 2.
        assertFalse(ads.showInterstitial(facebook));
        assertTrue("shown again at its next allowed call", ads.showInterstitial(facebook));
        idle();
        assertEquals(2, recorder.count(InterstitialClosedEvent.class, facebook));

        // MAX loads need the current screen: Home sets it and starts the SDK, which preloads the queued MAX keys
        String max = "KEY_AD_INTERSTITIAL_PHOTO";
        assertTrue(ads.preloadKeys.contains(max));
        // The MAX key is queued, but no ad is loaded for it before a screen exists.
        assertFalse("nothing cached yet", ads.showInterstitial(max));
        // setup drives HomeActivity through create, start and resume, which lets the queued MAX
        // preload run.
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // After idle the preload has finished, so the first MAX call shows.
        assertTrue(ads.showInterstitial(max));
        idle();
        assertEquals(1, recorder.count(InterstitialShownEvent.class, max));
        assertEquals(1, recorder.count(InterstitialClosedEvent.class, max));
    }

    /** A banner is a view at once and reports loaded; then it is no longer pending under its key. */
    @Test
    public void bannerLoadsAndLeavesThePendingList() {
        String key = "KEY_AD_BANNER_HOME";
        // getAdView returns the view before loading completes, and the key stays in loadingAds
        // until the load callback runs.
        Object banner = ads.getAdView(key);
        assertTrue(banner instanceof AdView);
        assertTrue(ads.adMobManager.loadingAds.containsKey(key));
        // idle runs the load callback, which posts one BannerLoadedEvent and removes the key from
        // loadingAds.
        idle();
        assertEquals(1, recorder.count(BannerLoadedEvent.class, key));
        assertFalse(ads.adMobManager.loadingAds.containsKey(key));
        assertTrue(((View) banner).getMinimumHeight() > 0);
    }

    /** The rewarded video credits once (RewardEarnedEvent), closes under its key and the next one is loaded. */
    @Test
    public void rewardedVideoCredits() {
        String key = "KEY_AD_MOTIVE_OCR";
        // The rewarded key's ad is already preloaded and loaded when the test starts.
        Object cached = ads.adMobManager.getCachedAd(key);
        assertTrue(cached instanceof RewardedVideoAd);
        assertTrue(((RewardedVideoAd) cached).isLoaded());
        // showing is set by hand because SpecialsBridge is called directly, so the later
        // assertFalse proves that the close clears it.
        ads.adMobManager.showing = true;
        SpecialsBridge.rewardedVideoAdShow((RewardedVideoAd) cached);
        idle();
        // The reward event carries no ad key, so it is counted with a null key.
        assertEquals(1, recorder.count(RewardEarnedEvent.class, null));
        assertEquals(1, recorder.count(RewardedClosedEvent.class, key));
        assertFalse(ads.adMobManager.showing);
        // After the close, a fresh ad is cached under the same key and is loaded.
        assertNotNull(ads.adMobManager.getCachedAd(key));
        assertTrue(((RewardedVideoAd) ads.adMobManager.getCachedAd(key)).isLoaded());
    }

    /** After a failed OCR the OCR_FAILED interstitial is tried first, TRANSLATE_MAX only when that one is not shown. */
    @Test
    public void ocrFailedFallsBackToTranslateMax() {
        // First call: OCR_FAILED is eligible and shows.
        AppContext.checkInterstitialAdState();
        idle();
        // Second call: OCR_FAILED is on its skipped call, so TRANSLATE_MAX shows instead, giving
        // one show for each key.
        AppContext.checkInterstitialAdState();
        idle();
        assertEquals(1, recorder.count(InterstitialShownEvent.class, "KEY_AD_INTERSTITIAL_OCR_FAILED"));
        assertEquals(1, recorder.count(InterstitialShownEvent.class, "KEY_AD_INTERSTITIAL_TRANSLATE_MAX"));
    }

    /** The remove-ad purchase reported by billing turns ads off: no interstitial, no banner. */
    @Test
    public void disabledAdsShowNothing() throws Exception {
        ((AppContext) AppBootstrap.instance.application).onBillingFailed();
        assertFalse(ads.showInterstitial("KEY_AD_INTERSTITIAL_LAUNCH"));
        // With ads off, the banner call returns null instead of a view.
        assertEquals(null, ads.getAdView("KEY_AD_BANNER_HOME"));
        // Neither call posts any event, not even a failure, so the recorder stays empty.
        assertEquals(0, recorder.events.size());
    }

    /**
     * Facebook ads on their own manager: a failed load (no fill) leaves no dead ad nor pending mark, so the next call
     * loads anew; a preload list fills to its count and shows from it; a spent rewarded video makes way for the next.
     */
    @Test
    public void facebookAdsRecoverAndUseTheirPreloadList() throws Exception {
        // A loader built by hand with only a context and canShowAd, so this FacebookAdManager runs
        // apart from the shared AdManager.
        AdLoader loader = new AdLoader();
        loader.context = RuntimeEnvironment.getApplication();
        loader.canShowAd = true;
        FacebookAdManager facebook = new FacebookAdManager(loader);
        String[] keys = {"INTERSTITIAL", "INTERSTITIAL_LIST", "REWARDED", "REWARDED_LIST"};
        for (String key : keys) {
            // Example: REWARDED_LIST gives {"adId":"REWARDED_LIST","adType":3,"adPreloadCount":2},
            // while INTERSTITIAL gets adType 2 and adPreloadCount 1.
            AdItem item = AdItem.fromJson(new JSONObject("{\"adId\":\"" + key + "\",\"adType\":"
                    + (key.startsWith("REWARDED") ? 3 : 2) + ",\"adPreloadCount\":" + (key.endsWith("LIST") ? 2 : 1) + "}"));
            item.adKey = key;
            loader.adMap.put(key, item);
        }

        facebook.checkPreload("INTERSTITIAL");
        // noFill turns the pending load into a no-fill error, so nothing is cached that could be
        // shown.
        noFill(facebook.getCachedAd("INTERSTITIAL"));
        assertFalse(facebook.showInterstitialAd("INTERSTITIAL"));
        // The failure left no pending mark, so a new load runs and idle completes it.
        idle();
        assertTrue("loaded anew after the failure", facebook.showInterstitialAd("INTERSTITIAL"));

        facebook.checkPreload("REWARDED");
        noFill(facebook.getCachedAd("REWARDED"));
        // The rewarded type recovers the same way: it cannot be shown right after the failure, but
        // can after idle.
        assertFalse(facebook.canShow("REWARDED"));
        idle();
        assertTrue("loaded anew after the failure", facebook.canShow("REWARDED"));
        assertTrue(facebook.showRewardedAd("REWARDED"));
        idle();
        // The shown video closes during idle, and the next one is loaded.
        assertTrue("the next rewarded video after the close", facebook.canShow("REWARDED"));
        assertTrue(facebook.showRewardedAd("REWARDED"));
        idle();

        for (String key : new String[] {"INTERSTITIAL_LIST", "REWARDED_LIST"}) {
            // Two preload rounds, each completed by idle, fill the list up to adPreloadCount 2.
            facebook.checkPreload(key);
            idle();
            facebook.checkPreload(key);
            idle();
            assertEquals(key, 2, ((ArrayList<?>) facebook.adCache.get(key)).size());
        }
        assertTrue(facebook.showInterstitialAd("INTERSTITIAL_LIST"));
        idle();
        assertTrue(facebook.canShow("REWARDED_LIST"));
        assertTrue("shown from the list", facebook.showRewardedAd("REWARDED_LIST"));
        idle();
    }

    /** The Facebook stand-in always loads: its pending load is dropped and the no-fill error reported instead. */
    private static void noFill(Object ad) throws Exception {
        // Reads the ad's private main Handler and adListener fields by reflection, so these names
        // must match that class. Dropping every pending message on main cancels the scheduled load
        // before the error is reported by hand.
        Field main = ad.getClass().getDeclaredField("main");
        Field field = ad.getClass().getDeclaredField("adListener");
        main.setAccessible(true);
        field.setAccessible(true);
        ((Handler) main.get(ad)).removeCallbacksAndMessages(null);
        Object listener = field.get(ad);
        // Interstitial and rewarded listeners have separate onError methods, so the listener's
        // type decides which one is called.
        if (listener instanceof InterstitialAdListener) {
            ((InterstitialAdListener) listener).onError((Ad) ad, new AdError("No fill"));
        } else {
            ((RewardedVideoAdListener) listener).onError((Ad) ad, new AdError("No fill"));
        }
    }

    /** A config that can't be read leaves the loader free, so a later load (the config changed) reads it. */
    @Test
    public void unreadableConfigLeavesTheLoaderFree() {
        AdLoader loader = new AdLoader();
        // A main-looper Handler, so anything the loader posts back runs when waitFor idles the
        // main looper.
        loader.handler = new Handler(Looper.getMainLooper());
        // The wrapped context returns the system's assets, which do not contain ad_list.json, so
        // this first read fails.
        loader.loadAds(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        // The test passes only if loading is false again after the failure; the second call then
        // reads the real config.
        AdTestSupport.waitFor("the failed load", () -> !loader.loading);
        loader.loadAds(RuntimeEnvironment.getApplication());
        AdTestSupport.waitFor("the config", () -> !loader.loading && !loader.adMap.isEmpty());
    }

    /** ad_list.json entries: numbers may come as strings; a key unknown to the config shows nothing. */
    @Test
    public void adItemsFromJson() throws Exception {
        // adType, adActiveCount and adResetTime arrive as strings here and still parse to ints;
        // adPreloadCount is absent and defaults to 1.
        AdItem item = AdItem.fromJson(new JSONObject(
                "{\"adId\":\"x\",\"adType\":\"2\",\"adActiveCount\":\"2\",\"adMaxShowCount\":3,\"adResetTime\":\"30\"}"));
        assertEquals(2, item.adType);
        // adActiveCount maps to enterInterval, adMaxShowCount to showCycle and adResetTime to
        // minIntervalMinutes.
        assertEquals(2, item.enterInterval);
        assertEquals(3, item.showCycle);
        assertEquals(30, item.minIntervalMinutes);
        assertEquals(1, item.adPreloadCount);
        // A key that is not in the config returns false.
        assertFalse(ads.showInterstitial("KEY_UNKNOWN"));
        AdLoader loader = ads.adConfig;
        // All three managers share the single loader that holds the config.
        assertEquals(loader, ads.adMobManager.config);
        assertEquals(loader, ads.facebookManager.adConfig);
        assertEquals(loader, ads.applovinManager.config);
    }
}
