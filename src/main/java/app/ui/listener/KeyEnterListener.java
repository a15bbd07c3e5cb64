package app.ui.listener;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.translator.core.common.LanguagePrefs;
import app.util.AppUtils;
import com.mobile.translator.ui.PhotoTranslationActivity;

public class KeyEnterListener implements View.OnKeyListener {
    public KeyEnterListener(PhotoTranslationActivity activity){
        this.activity = activity;
    }
    public final PhotoTranslationActivity activity;
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is always consumed, even with empty input, so it never reaches the view's default
        // handling; only its key-up translates, once. Other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String text = activity.sourceEditText.getText().toString().trim();
            // Text is trimmed first, so whitespace-only input starts nothing. The keyboard is
            // hidden only after a translation request. The source is the stored one in both
            // branches: a saved row stores its pair before opening and a pick or swap here changes
            // it, while savedSourceLanguage is unset outside a saved row; empty means auto-detect.
            if (!TextUtils.isEmpty(text) && event.getAction() == KeyEvent.ACTION_UP) {
                if (TextUtils.isEmpty(activity.savedSourceLanguage)){
                    activity.translateText(LanguagePrefs.getSourceLanguage(activity),text);
                }else {
                    activity.translateText(LanguagePrefs.getSourceLanguage(activity),text);
                }
                AppUtils.hideKeyboard(activity.sourceEditText);
            }
            return true;
        }
        return false;
    }
}
