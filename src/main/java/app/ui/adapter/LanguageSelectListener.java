/*
 * Callback that receives the locale chosen from a language list row.
 */
package app.ui.adapter;

import app.translate.ExtendedLocale;

public interface LanguageSelectListener {
    void onLanguageSelected(ExtendedLocale locale);
}
