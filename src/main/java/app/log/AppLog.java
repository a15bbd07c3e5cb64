/*
 * Static helpers that write one message under a single fixed tag at a chosen priority. Several
 * names are aliases for the same level: log, d and debug for debug; v and verbose; i and info; e
 * and error.
 */
package app.log;

import android.util.Log;

/**
 * The app's debug log, written to android.util.Log.
 */
public class AppLog {
    /**
     * One tag for every message, so all of the app's output can be filtered together.
     */
    public static final String TAG = "Translator";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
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

    /** A debug message meant for a developer toast; it has no Context, so it goes to the log. */
    public static void toast(String msg) {
        Log.i(TAG, msg);
    }
}
