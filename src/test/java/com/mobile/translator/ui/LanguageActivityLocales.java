/*
 * Builds an ExtendedLocale whose locale is parsed from a language tag, so tests can call picker
 * listeners without opening a picker.
 */
package com.mobile.translator.ui;

import app.translate.ExtendedLocale;
import app.translate.LocaleHelper;

/** ExtendedLocale of a language tag, as the pickers hand it on. */
final class LanguageActivityLocales {
    private LanguageActivityLocales() {
    }

    static ExtendedLocale of(String tag) {
        ExtendedLocale locale = new ExtendedLocale();
        locale.locale = LocaleHelper.parseLocale(tag);
        return locale;
    }
}
