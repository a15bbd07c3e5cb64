/*
 * Only records a level: configure overwrites the static field, and nothing in this class filters
 * messages by it.
 */
package app.logging.setup;

import android.util.Log;

/**
 * Sets the app's log level once at start: verbose logs everything, otherwise only warnings and
 * errors are meant to be written.
 */
public class LogInitializer {
    public static int level = Log.WARN;

    public static void configure(boolean verbose) {
        level = verbose ? Log.VERBOSE : Log.WARN;
    }
}
