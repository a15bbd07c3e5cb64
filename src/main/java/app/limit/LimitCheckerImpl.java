/*
 * Enforces per-day translation and recognition limits for a screen, keeping counters in the
 * APP_SETTINGS preferences and letting DocumentUtils reset them when due. checkInput vets text
 * before translation, and recordCharacters adds its length afterwards. checkQuota vets a
 * recognition request, and recordOcrUsage counts one afterwards. Limits depend on
 * BaseApplication.instance.isPremium(), and blocked cases either show a dialog on the activity or
 * tell the callback. The results mean opposite things: checkInput returns true to block,
 * checkQuota returns true to allow.
 */
package app.limit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.document.util.DocumentUtils;
import app.util.StringUtils;
import app.translator.core.common.RecognitionQuota;
import app.translator.core.common.StringRes2;
import app.base.BaseApplication;
import app.base.PhotoBaseActivity;

import com.mobile.translator.framework.model.ActionStatisticsBean;
import com.safedk.android.utils.Logger;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.chrono.ISOChronology;

import app.log.AppLog;

import org.litepal.LitePal;

public class LimitCheckerImpl implements LimitChecker {
    public AppCompatActivity activity;
    public LimitCallback callback;

    /**
     * callback must be a PhotoBaseActivity: the constructor casts it and stores itself in that
     * activity's limitChecker field, so a different callback type throws ClassCastException.
     */
    public LimitCheckerImpl(AppCompatActivity activity, LimitCallback callback) {
        this.callback = callback;
        this.activity = activity;
        ((PhotoBaseActivity) callback).limitChecker = this;
    }


    /**
     * Returns true when the text must not be translated, and false when it may, after adding its
     * length to the daily ActionStatisticsBean total. Empty or null text returns true at once.
     */
    @Override
    public boolean checkInput(String text) {
        if (TextUtils.isEmpty(text))
            return true;
        boolean isExceeded = false;
        Context appContext = activity.getApplicationContext();
        // Runs before the counter is read so any due reset is seen by the check below.
        DocumentUtils.resetTranslatedCharCountIfDue(appContext);
        int maximumTranlsationCharacters = 0;
        if (!BaseApplication.instance.isPremium()) {
            maximumTranlsationCharacters = 10000;
        } else {
            maximumTranlsationCharacters = 100000;
        }
        int translateCharCount = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).getInt("TRANSLATED_CHAR_COUNT", 0);
        // The counter is written only by recordCharacters, which caps it at the same limit, so
        // reaching the limit exactly counts as exceeded: a non-premium count of 10000 blocks.
        isExceeded = translateCharCount >= maximumTranlsationCharacters;
        if (isExceeded) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getAppLabel());
            // Non-premium users get no dialog here; the callback is told with false, unlike the
            // per-text case below, which passes true.
            if (!BaseApplication.instance.isPremium()) {
                callback.setLimitExceeded(false);
            } else {
                String message = activity.getString(StringRes2.maximum_translation_per_day_limit_warning, 100000);
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new PositiveDismissListener(this));
                builder.create().show();
            }
            return true;
        }
        // Non-premium text over 1000 characters is blocked; 1500 characters returns true here,
        // while premium users go on to the 3000 check.
        if (!BaseApplication.instance.isPremium() && text.length() > 1000) {
            callback.setLimitExceeded(true);
            return true;
        }
        // Only premium users can reach this check with long text, since non-premium text over 1000
        // characters already returned; 3000 characters shows the dialog, 2999 passes.
        boolean maxLimitExceeded = text.length() >= 3000;
        if (maxLimitExceeded) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getAppLabel());
            String message = activity.getString(StringRes2.maximum_translation_limit_warning, 3000);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.ok, new NegativeDismissListener(this));
            builder.create().show();
            return true;
        }

        int length = text.length();
        int charCount = length;
        long visitTime = System.currentTimeMillis();
        // Daily input tally in LitePal: created from this text if absent, restarted from this text
        // when the stored post time is not today, otherwise increased by this text's length; the
        // existing row is then updated by id.
        ActionStatisticsBean stat = LitePal.findFirst(ActionStatisticsBean.class);
        if (stat == null) {
            stat = new ActionStatisticsBean();
            stat.setLastPostTime(visitTime);
            stat.setTextInputCharacters(charCount);
            stat.save();
        } else {
            long lastPostTime = stat.getLastPostTime();
            if (!DateUtils.isToday(lastPostTime)) {
                int count = stat.getTextInputCharacters();
                stat.setLastPostTime(visitTime);
                stat.setTextInputCharacters(charCount);
            } else {
                int count = stat.getTextInputCharacters();
                stat.setTextInputCharacters(count + charCount);
            }
            stat.update(stat.getId());
        }
        return false;
    }

    @Override
    public void recordCharacters(String text) {
        Context appContext = activity.getApplicationContext();
        int textLength = text.length();
        int maxTranslations = 0;
        SharedPreferences prefs = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        int translateCharCount = 0;
        if (!BaseApplication.instance.isPremium()) {
            maxTranslations = 10000;

        } else {
            maxTranslations = 100000;
        }
        int currentCount = prefs.getInt("TRANSLATED_CHAR_COUNT", 0);
        translateCharCount = currentCount + textLength;
        if (translateCharCount >= maxTranslations) {
            translateCharCount = maxTranslations;
        }
        boolean isExceeded = translateCharCount >= maxTranslations;
        if (isExceeded) {
            // Saved again on every call while the count stays at the limit.
            DocumentUtils.saveTranslatedCharLimitTime(appContext);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TRANSLATED_CHAR_COUNT", translateCharCount);
        editor.apply();
    }

    @Override
    public void recordOcrUsage() {
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        int usedCount = prefs.getInt("CLOUD_VISION_USED_COUNT", 0);
        int MAX_USAGE = 3;
        usedCount++;
        if (usedCount > MAX_USAGE) {
            usedCount = MAX_USAGE;
        }
        boolean isExceeded = usedCount >= MAX_USAGE;
        if (isExceeded) {
            DocumentUtils.saveCloudVisionTime(appContext);
        }
        SharedPreferences.Editor spe = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).edit();
        spe.putInt("CLOUD_VISION_USED_COUNT", usedCount);
        spe.apply();

        appContext = activity.getApplicationContext();
        prefs = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        int maxUsageCount = 100000;
        usedCount = prefs.getInt("OCR_COUNT", 0);
        usedCount++;
        if (usedCount > maxUsageCount) {
            usedCount = maxUsageCount;
        }
        isExceeded = usedCount >= maxUsageCount;
        if (isExceeded) {
            DocumentUtils.saveOcrLimitTime(appContext);
        }
        spe = prefs.edit();
        spe.putInt("OCR_COUNT", usedCount);
        spe.apply();
    }

    @Override
    public boolean checkQuota() {
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        String date = "";
        // When a last cloud vision time is stored and DocumentUtils.daysBetween from it to now is
        // over 24, that time's date becomes an unpadded year-month-day key. The key is passed,
        // with the current cloud vision count, to BaseApplication.recordTranslationStat.
        if (prefs.contains("LAST_USED_CLOUD_VISION")) {
            long nowMillis = DateTimeUtils.currentTimeMillis();
            Chronology nowTime = DateTimeUtils.getChronology(ISOChronology.getInstance());
            boolean isOverTimeLimit = nowMillis == Long.MIN_VALUE || nowMillis == Long.MAX_VALUE;
            if (isOverTimeLimit) {
                nowTime.withUTC();
            }
            nowMillis = prefs.getLong("LAST_USED_CLOUD_VISION", nowMillis);
            DateTime limitTime = new DateTime(nowMillis);
            int hours = DocumentUtils.daysBetween(limitTime, new DateTime());
            if (hours > 24) {
                int year = limitTime.getChronology().year().get(limitTime.getMillis());
                int month = limitTime.getChronology().monthOfYear().get(limitTime.getMillis());
                int day = limitTime.getChronology().dayOfMonth().get(limitTime.getMillis());
                date = year + "-" + month + "-" + day;
            }
        }
        if (!TextUtils.isEmpty(date)) {
            int cloudVisionCount = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).getInt("CLOUD_VISION_USED_COUNT", 0);
            BaseApplication.recordTranslationStat(activity, date, cloudVisionCount);
        }
        // These resets run after the count above was read, so the reported count is not affected
        // by them.
        DocumentUtils.resetCloudVisionCountIfDue(appContext);
        DocumentUtils.resetOcrCountIfDue(appContext);
        boolean isOverCloudVisionLimit = DocumentUtils.isCloudVisionLimitReached(appContext);
        int ocrCountLimit = 0;
        int ocrCountRecorded = appContext.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).getInt("OCR_COUNT", 0);
        ocrCountLimit = 100000;
        boolean isOcrLimitReached = ocrCountRecorded >= ocrCountLimit;
        // Premium users face only the OCR_COUNT limit. At the limit, a remaining RecognitionQuota
        // unit is spent and true returned; with none left, the OCR dialog is shown and false
        // returned.
        if (BaseApplication.instance.isPremium()) {
            if (isOcrLimitReached) {
                int remainingCount = RecognitionQuota.getRemaining(activity);
                if (remainingCount > 0) {
                    RecognitionQuota.setRemaining(activity, remainingCount - 1);
                    return true;
                } else {
                    showOcrLimitDialog();
                }
            }
            return !isOcrLimitReached;
        } else {
            // Non-premium users hit the cloud vision limit first: a remaining quota unit is spent,
            // otherwise the callback is told the quota is exhausted and no dialog is shown.
            if (isOverCloudVisionLimit) {

                int ms = RecognitionQuota.getRemaining(activity);
                AppLog.debug(StringUtils.formatWithCount("剩余识别次数:", ms));
                if (ms > 0) {
                    RecognitionQuota.setRemaining(activity, ms - 1);
                    return true;
                }
                if (callback != null) {
                    callback.onQuotaExhausted();
                }
                return false;
            }
            // Reached only when the cloud vision limit is not reached, so the result is just the
            // inverse of the OCR limit.
            if (isOcrLimitReached) {
                showOcrLimitDialog();
            }
            boolean b = !isOcrLimitReached && !isOverCloudVisionLimit;
            return b;
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        Context appContext = activity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info[] = connectivity.getAllNetworkInfo();
        boolean isNetworkConnected = false;
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    isNetworkConnected = true;
                    break;
                }
            }
        }
        if (isNetworkConnected)
            return true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(StringRes2.label_net_error).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(StringRes2.label_go_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivityLogged(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

        });
        builder.create().show();
        return false;
    }

    // logs the call and starts the activity when an intent is given
    private static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Returns the app's label resource string, or an empty string when activity is null or the
     * package lookup fails.
     */
    public final String getAppLabel() {
        String appLabelName = "";
        if (activity == null)
            return "";
        PackageManager pman = activity.getPackageManager();
        try {
            PackageInfo pakinf = pman.getPackageInfo(activity.getPackageName(), 0);
            int labelRes = pakinf.applicationInfo.labelRes;
            appLabelName = activity.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return appLabelName;
    }

    /**
     * Non-cancelable dialog titled with the app label, stating the 100000 OCR limit and closed
     * only by its OK button.
     */
    public final void showOcrLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getAppLabel());
        String message = activity.getString(StringRes2.maximum_ocr_per_day_limit_warning,
                100000);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
