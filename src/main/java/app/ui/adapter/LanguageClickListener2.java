package app.ui.adapter;

import android.view.View;

import app.translate.ExtendedLocale;

import org.greenrobot.eventbus.EventBus;

import app.event.FinishSearchEvent;

/**
 * Binds one row to its locale. A click reports that locale to the adapter's localeSelector, then
 * posts FinishSearchEvent to close the search.
 */
public class LanguageClickListener2 implements View.OnClickListener {

    public final LanguageAdapter2 adapter;

    public final ExtendedLocale locale;

    public LanguageClickListener2(LanguageAdapter2 adapter, ExtendedLocale locale) {
        this.adapter = adapter;
        this.locale = locale;
    }

    @Override
    public void onClick(View v) {
        adapter.localeSelector.onLanguageSelected(locale);
        EventBus.getDefault().post(new FinishSearchEvent());
    }
}
