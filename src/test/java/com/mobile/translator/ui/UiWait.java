/*
 * A polling wait for Robolectric tests: the main looper is drained and the condition checked in a
 * loop until it holds or the time runs out. Each round runs the queued main-looper tasks and
 * checks the condition. It then advances the looper clock 50 ms so delayed posts run, and sleeps
 * 20 ms of real time so background threads can post. The default limit is 10 s; on timeout an
 * AssertionError names the limit.
 */
package com.mobile.translator.ui;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Lets the main looper run until a condition holds (background AsyncTasks, filters and threads post back to it). */
public final class UiWait {
    /**
     * Private: the class only holds static helpers.
     */
    private UiWait() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, 10);
    }

    public static void until(BooleanSupplier condition, int seconds) {
        // The deadline is in wall-clock ms. The long multiply keeps a large seconds value from
        // overflowing; for example 10 gives now + 10000.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Queued work runs before the first check, so a condition that is already met returns
            // with no sleep.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait returns without failing, so the
                // caller's next assertion decides the outcome.
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not reached in " + seconds + " s");
    }
}
