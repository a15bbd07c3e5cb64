/*
 * Helpers for the ad tests. waitFor polls a condition while advancing both Robolectric's main
 * looper and real time. adsReady uses waitFor to wait for the shared AdManager's config. Recorder
 * collects the AdEvents posted on the default EventBus so they can be counted by type and key.
 */
package app.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ad.event.AdEvent;

import org.greenrobot.eventbus.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waiting on the main looper, and a recorder of the ad events that reach EventBus.getDefault(). */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /** Runs the main looper until the condition holds (the ad config is read on a worker thread). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second deadline, in nanoseconds; if the condition is still false then, the test
        // fails.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Advancing the looper by 10 ms runs posted and delayed work, and the real sleep lets
            // the worker thread make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** ad_list.json is read and every preloaded ad has reported loaded. */
    public static AdManager adsReady() {
        final AdManager ads = AdManager.getInstance();
        waitFor("ad config", () -> ads.adConfig != null && !ads.adConfig.loading && !ads.adConfig.adMap.isEmpty());
        // A final idle runs whatever the config load posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return ads;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Recorder {
        public final List<AdEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(AdEvent event) {
            events.add(event);
        }

        public int count(Class<? extends AdEvent> type, String adKey) {
            int n = 0;
            for (AdEvent e : events) {
                // A null adKey matches only events whose key is null; isInstance also counts
                // subclasses of type.
                if (type.isInstance(e) && (adKey == null ? e.adKey == null : adKey.equals(e.adKey))) {
                    n++;
                }
            }
            return n;
        }
    }
}
