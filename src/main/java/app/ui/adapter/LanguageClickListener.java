package app.ui.adapter;

import android.view.View;

import app.config.event.LanguageChangedEvent;
import app.translate.ExtendedLocale;

public class LanguageClickListener implements View.OnClickListener {
    public LanguageClickListener(LanguageAdapter adapter, ExtendedLocale language){
        this.adapter = adapter;
        this.language = language;
    }
    public final LanguageAdapter adapter;
    public final ExtendedLocale language;
    @Override
    public void onClick(View v) {
        // Notifies the adapter's listener first, then posts a LanguageChangedEvent through
        // g.a.a.c_2.c().
        adapter.listener.onLanguageSelected(language);
        g.a.a.c_2.c().f(new LanguageChangedEvent());
    }
}
