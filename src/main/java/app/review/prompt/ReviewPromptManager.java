/*
 * A lazily created singleton that, after start, holds the review state read from preferences and a
 * config built from review.json. It is also a status observer, so a freshly delivered review.json
 * replaces the config while the app runs. showReviewDialog resets and saves the show counters,
 * then builds the prompt. The Rate and Never buttons set and save the flags that end further
 * prompting.
 */
package app.review.prompt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.AppUtils;
import app.update.StatusObserver;
import app.update.UpdateManager;

import com.snap.hi.translator.R;

import org.json.JSONObject;

/**
 * Decides when Home asks for a store review and shows the prompt. Its state is kept in the review
 * preferences (AppUtils.get/saveReviewPreference); the optional review.json config (enabled, interval_minutes,
 * trigger_count, use_time_interval) overrides the defaults.
 */
public class ReviewPromptManager extends StatusObserver {
    public static final String FILE_NAME = "review.json";
    public static ReviewPromptManager instance;

    public boolean initialized;
    public Context context;
    public ReviewConfig config;
    public boolean reviewed;
    public boolean dismissed;
    public boolean useTimeInterval;
    public long lastShowTime;
    public int showCount;

    /**
     * Double-checked lazy creation. start must run before loadConfig or showReviewDialog, because
     * both use context.
     */
    public static ReviewPromptManager getInstance() {
        if (instance == null) {
            synchronized (ReviewPromptManager.class) {
                if (instance == null) {
                    instance = new ReviewPromptManager();
                }
            }
        }
        return instance;
    }

    public void start(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        // These casts assume getReviewPreference returns the same boxed type as the default passed
        // in (Boolean, Long, Integer).
        reviewed = (Boolean) AppUtils.getReviewPreference(this.context, "KEY_REVIEW_DONE", false);
        dismissed = (Boolean) AppUtils.getReviewPreference(this.context, "KEY_REVIEW_DISMISSED", false);
        lastShowTime = (Long) AppUtils.getReviewPreference(this.context, "KEY_REVIEW_LAST_SHOW_TIME", 0L);
        showCount = (Integer) AppUtils.getReviewPreference(this.context, "KEY_REVIEW_SHOW_COUNT", 0);
        // Loaded last, so a config exists by the time start returns.
        loadConfig();
    }

    public void loadConfig() {
        // Each load starts from fresh defaults, so a key or file that is missing falls back to the
        // defaults, not to earlier values. useTimeInterval is the exception: it lives on the
        // manager and keeps its last value when the key is absent.
        ReviewConfig config = new ReviewConfig();
        JSONObject json = UpdateManager.loadConfigWithFallback(context, FILE_NAME);
        if (json != null) {
            config.enabled = json.optBoolean("enabled", config.enabled);
            config.intervalMinutes = json.optLong("interval_minutes", config.intervalMinutes);
            config.triggerCount = json.optInt("trigger_count", config.triggerCount);
            useTimeInterval = json.optBoolean("use_time_interval", useTimeInterval);
        }
        // Swapped in whole at the end, so readers never see a half-filled config.
        this.config = config;
    }

    @Override
    public void onStatusChanged(String file) {
        // contains matches when the reported name is review.json or part of it, such as "review".
        // The context check skips reloads that arrive before start.
        if (context != null && FILE_NAME.contains(file)) {
            loadConfig();
        }
    }

    /**
     * Rate opens the store page and ends the prompts; Never ends them; Later only waits for the
     * next turn.
     */
    public void showReviewDialog(final Activity activity) {
        // The counters reset as soon as the prompt is built, before any button is pressed, so
        // Later or any other dismissal starts a fresh wait.
        lastShowTime = System.currentTimeMillis();
        showCount = 0;
        // Saved right away so the reset survives a process restart.
        AppUtils.saveReviewPreference(context, "KEY_REVIEW_LAST_SHOW_TIME", lastShowTime);
        AppUtils.saveReviewPreference(context, "KEY_REVIEW_SHOW_COUNT", showCount);
        ReviewPromptBuilder builder = new ReviewPromptBuilder(activity);
        builder.title = activity.getText(R.string.review_prompt_title);
        builder.message = activity.getText(R.string.review_prompt_message);
        builder.positiveText = activity.getText(R.string.review_prompt_rate);
        builder.neutralText = activity.getText(R.string.review_prompt_later);
        builder.negativeText = activity.getText(R.string.review_prompt_never);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set and saved before the store is launched, so it holds whichever
                // launch path runs.
                reviewed = true;
                AppUtils.saveReviewPreference(context, "KEY_REVIEW_DONE", true);
                // The store app's scheme is tried first. If no activity handles it, the store's
                // web page is opened instead.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissed = true;
                AppUtils.saveReviewPreference(context, "KEY_REVIEW_DISMISSED", true);
            }
        };
        // The neutral button has no listener, so Later changes no saved flag.
        builder.create();
    }
}
