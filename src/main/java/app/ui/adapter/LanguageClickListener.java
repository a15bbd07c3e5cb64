/*
 * Handles clicks on rows of the language list. Each instance holds one row's locale, passes it to
 * the adapter's selection listener, and then posts a language change on the default EventBus so
 * other screens can react.
 */
package app.ui.adapter;

import android.view.View;

import app.config.event.LanguageChangedEvent;
import app.translate.ExtendedLocale;
import org.greenrobot.eventbus.EventBus;

public class LanguageClickListener implements View.OnClickListener {
    public LanguageClickListener(LanguageAdapter adapter, ExtendedLocale language){
        this.adapter = adapter;
        this.language = language;
    }
    public final LanguageAdapter adapter;
    public final ExtendedLocale language;
    @Override
    public void onClick(View v) {
        // Notifies the adapter's listener first, then posts a LanguageChangedEvent.
        adapter.listener.onLanguageSelected(language);
        EventBus.getDefault().post(new LanguageChangedEvent());
    }
}
