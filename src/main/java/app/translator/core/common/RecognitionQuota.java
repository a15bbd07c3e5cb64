/*
 * Treats the rewarded-recognition counter as a quota. Both methods delegate to LanguagePrefs'
 * watch count in APP_SETTINGS, so a change made through either class is seen by the other.
 */
package app.translator.core.common;

import android.content.Context;

/**
 * Recognitions earned by watching a rewarded video: LimitCheckerImpl spends one when the daily
 * cloud vision limit is reached, a RewardEarnedEvent adds one. Kept in the same store as
 * LanguagePrefs' watch count.
 */
public class RecognitionQuota {

    public static int getRemaining(Context context) {
        return LanguagePrefs.getWatchCount(context);
    }

    public static void setRemaining(Context context, int remaining) {
        LanguagePrefs.setWatchCount(context, remaining);
    }
}
