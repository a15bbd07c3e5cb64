/*
 * Row-click handler for the favorites list with two modes, chosen by the row's open flag. In edit
 * mode a tap goes to FavorActivity.toggleSelection. Otherwise the saved translation pair is
 * reopened in PhotoTranslationActivity.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mobile.translator.ui.FavorActivity;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.safedk.android.utils.Logger;

import app.translator.core.common.LanguagePrefs;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class FavorItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    public final FavorActivity activity;

    public FavorItemClickListener(FavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Open rows mean the list is in edit mode, so the tap changes the selection instead of
        // navigating.
        if (activity.favorites.get(position).isOpen()) {
            FavorActivity.toggleSelection(activity, position);
        } else {
            // The language pair is stored in preferences and is also passed as extras below.
            LanguagePrefs.setSourceLanguage(activity, activity.favorites.get(position).getSourceLanguage());
            LanguagePrefs.setTargetLanguage(activity, activity.favorites.get(position).getTargetLanguage());
            Intent intent = new Intent(activity, PhotoTranslationActivity.class);
            intent.putExtra("source_language", activity.favorites.get(position).getSourceLanguage());
            intent.putExtra("target_language", activity.favorites.get(position).getTargetLanguage());
            intent.putExtra("source_text", activity.favorites.get(position).getSourceText());
            intent.putExtra("target_text", activity.favorites.get(position).getTargetText());
            intent.putExtra("is_favor", true);
            intent.putExtra("type", 1);
            startActivityWithLog(activity, intent);
        }
    }

    /**
     * Logs a fixed debug line and then starts the intent; a null intent is logged but not started.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
