package com.mobile.translator.bean;

import app.translate.ExtendedLocale;

/**
 * One row of the language search: its shown title, its bare language code (e.g. "zh") and its locale.
 */
public class SearchBean {
    public ExtendedLocale mLocale;
    public String title;//标题

    public String getLanguageCode() {
        return languageCode;
    }

    public ExtendedLocale getLocale() {
        return mLocale;
    }

    public String getTitle() {
        return title;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLocale(ExtendedLocale locale) {
        mLocale = locale;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String languageCode;

}
