package app.util.log;

import android.util.Log;

/**
 * The update manager's log, written to android.util.Log under its own tag.
 */
public class Logger {
    public static final String TAG = "UpdateManager";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
