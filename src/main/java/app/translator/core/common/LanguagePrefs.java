/*
 * Static accessors over two SharedPreferences files, both opened through the application context.
 * language_prefs holds the source, target and OCR language choices and an initialized flag.
 * APP_SETTINGS holds the rewarded-recognition count, which RecognitionQuota reads and writes
 * through the same methods. Every setter uses apply, so the next get sees the value at once while
 * the disk write finishes in the background. Reads fall back to a default when a key was never
 * written.
 */
package app.translator.core.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored language choices (source "" = auto detect, target, OCR language) and the count of
 * recognitions earned by watching a rewarded video. One store for every caller.
 */
public class LanguagePrefs {
    public static final String PREFS_NAME = "language_prefs";
    public static final String KEY_SOURCE = "source_language";
    public static final String KEY_TARGET = "target_language";
    public static final String KEY_OCR = "ocr_language";
    /** The watch count lives where billing's RecognitionQuota keeps it: one store. */
    public static final String QUOTA_PREFS_NAME = "APP_SETTINGS";
    public static final String KEY_WATCH_COUNT = "REWARD_RECOGNITION_COUNT";
    public static final String KEY_INITIALIZED = "initialized";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSourceLanguage(Context context) {
        return prefs(context).getString(KEY_SOURCE, "");
    }

    public static void setSourceLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_SOURCE, language).apply();
    }

    /** Never empty: defaults to the device language. */
    public static String getTargetLanguage(Context context) {
        // Example: with nothing stored and a device locale of fr-FR this gives "fr"; a locale with
        // no language code falls through to "en". getLocales needs API level 24 or later.
        String language = prefs(context).getString(KEY_TARGET, "");
        if (language == null || language.isEmpty()) {
            language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        return language.isEmpty() ? "en" : language;
    }

    public static void setTargetLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_TARGET, language).apply();
    }

    /** The language the target text is spoken in. */
    public static String getLanguage(Context context) {
        return getTargetLanguage(context);
    }

    public static String getOcrLanguage(Context context) {
        return prefs(context).getString(KEY_OCR, "");
    }

    public static void setOcrLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_OCR, language).apply();
    }

    /**
     * Reads APP_SETTINGS, not language_prefs, and gives 0 when no count was ever stored.
     */
    public static int getWatchCount(Context context) {
        return context.getApplicationContext().getSharedPreferences(QUOTA_PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_WATCH_COUNT, 0);
    }

    public static void setWatchCount(Context context, int count) {
        context.getApplicationContext().getSharedPreferences(QUOTA_PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_WATCH_COUNT, count).apply();
    }

    /**
     * False until initialize has stored the flag; nothing in this class clears it again.
     */
    public static boolean isInitialized(Context context) {
        return prefs(context).getBoolean(KEY_INITIALIZED, false);
    }

    public static void initialize(Context context) {
        prefs(context).edit().putBoolean(KEY_INITIALIZED, true).apply();
    }
}
