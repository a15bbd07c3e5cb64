/*
 * Stand-in for the old support-library android.support.multidex.MultiDex (com.android.support:multidex, superseded
 * by androidx.multidex, which the build has): install() hands on to androidx.multidex.MultiDex.install().
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        androidx.multidex.MultiDex.install(context);
    }
}
