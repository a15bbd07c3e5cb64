/*
 * Click handler for one language row. It passes its fixed locale to the adapter's localeSelector,
 * then posts FinishSearchEvent on the default EventBus.
 */
package app.ui.adapter;

import android.view.View;

import app.translate.ExtendedLocale;

import org.greenrobot.eventbus.EventBus;

import app.event.FinishSearchEvent;

/**
 * Binds one row to its locale. A click reports that locale to the adapter's localeSelector, then
 * posts FinishSearchEvent to close the search.
 */
public class LanguageSearchClickListener implements View.OnClickListener {

    public final LanguageSearchAdapter adapter;

    public final ExtendedLocale locale;

    public LanguageSearchClickListener(LanguageSearchAdapter adapter, ExtendedLocale locale) {
        this.adapter = adapter;
        this.locale = locale;
    }

    @Override
    public void onClick(View v) {
        // The selection is delivered before the finish event, so the selector has the locale
        // before the search closes.
        adapter.localeSelector.onLanguageSelected(locale);
        EventBus.getDefault().post(new FinishSearchEvent());
    }
}
