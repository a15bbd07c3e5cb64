/*
 * Stand-in for SafeDK's com.safedk.android.utils.Logger (instrumentation injected by an ad SDK build plugin; no
 * artifact exists): the app's "SafeDK" trace lines. Does nothing.
 */
package com.safedk.android.utils;

public class Logger {
    private Logger() {
    }

    public static void d(String message) {
    }
}
