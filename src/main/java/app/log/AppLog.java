package app.log;

import android.util.Log;

/**
 * The ad preloader's log, written to android.util.Log under its own tag.
 */
public class AppLog {
    public static final String TAG = "Ads";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
