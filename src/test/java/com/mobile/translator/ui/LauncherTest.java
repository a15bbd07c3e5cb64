/*
 * Runs LauncherActivity with ads prepared by AdTestSupport and an EventBus recorder that counts
 * interstitial events by ad key. Each test builds the launcher and moves the main looper past its
 * 3-second wait. It then checks which events fired, which screen was started and which preferences
 * changed. tearDown unregisters the recorder and restores the default Locale, since both are
 * process-wide and the promo test changes the Locale.
 */
package com.mobile.translator.ui;

import static app.ads.AdTestSupport.adsReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import app.ad.event.InterstitialClosedEvent;
import app.ad.event.InterstitialShownEvent;
import app.ads.AdManager;
import app.ads.AdTestSupport;
import app.bootstrap.AppBootstrap;
import app.util.AppUtils;
import app.promo.PromoManager;

import com.mobile.translator.AppContext;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

/** The start: AppContext -> AppBootstrap -> LauncherActivity (3 s, launch interstitial) -> Home. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Records posted interstitial events; launch registers it before the launcher is built, so it
     * sees events from the launcher's start.
     */
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
    /**
     * JUnit makes a new instance per test, so this holds the default Locale from before each test
     * for tearDown to restore.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
        Locale.setDefault(locale);
    }

    private LauncherActivity launch() {
        adsReady();
        EventBus.getDefault().register(recorder);
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void launchAdThenHome() {
        // The application must already be in AppBootstrap when the test body runs, before any
        // launcher is built.
        assertTrue(AppBootstrap.instance.application instanceof AppContext);
        long start = System.currentTimeMillis();
        // A last clear two days ago and five used recognitions set up the reset checked at the
        // end; commit writes them synchronously before the launcher starts.
        AppUtils.preferences.edit().putLong("key_last_clear_time", start - 2 * DateUtils.DAY_IN_MILLIS)
                .putInt("key_vision_free_used", 5).commit();
        LauncherActivity launcher = launch();

        // the ad is tried once the launcher has been up 3 s (at once when its start-up took longer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // 3100 ms covers the 3 s wait with a margin; the launch interstitial must be shown and
        // closed exactly once before Home is started.
        assertEquals(1, recorder.count(InterstitialShownEvent.class, "KEY_AD_INTERSTITIAL_LAUNCH"));
        assertEquals(1, recorder.count(InterstitialClosedEvent.class, "KEY_AD_INTERSTITIAL_LAUNCH"));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // the daily reset of the free recognitions
        assertTrue(AppUtils.preferences.getLong("key_last_clear_time", 0) >= start);
        assertEquals(0, AppUtils.preferences.getInt("key_vision_free_used", -1));
    }

    /** Without a launch ad (ads off) Home is asked for right after the 3 s. */
    @Test
    public void noAdStraightToHome() {
        adsReady();
        // With ads disabled after adsReady, no launch interstitial is shown and Home is the next
        // started activity.
        AdManager.getInstance().disableAds();
        LauncherActivity launcher = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0, recorder.count(InterstitialShownEvent.class, "KEY_AD_INTERSTITIAL_LAUNCH"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** settings.json has a promo for JP only and no global tag: a JP device launches it, others end it. */
    @Test
    public void promoByCountry() {
        // A Japanese default Locale makes the launcher take the JP promo, whose tag is read back,
        // and sets key_launched.
        Locale.setDefault(Locale.JAPAN);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("flash_sale_jp", PromoManager.getInstance().tag);
        assertTrue(AppUtils.getBooleanPref("key_launched"));

        Locale.setDefault(Locale.US);
        // A second launcher under the US Locale ends the promo and clears key_launched; only that
        // preference is checked, so its controller is not kept.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(AppUtils.getBooleanPref("key_launched"));
    }
}
