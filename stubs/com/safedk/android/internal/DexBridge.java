/*
 * Stand-in for SafeDK's com.safedk.android.internal.DexBridge (ad SDK instrumentation; no artifact exists):
 * the hook called at the start of Application.onCreate. Does nothing.
 */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context application) {
    }
}
