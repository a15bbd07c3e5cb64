package com.mobile.translator.bean;

import app.translate.ExtendedLocale;

/**
 * titel keeps this spelling in the field, getter and setter, so a rename must change all three.
 */
public class SearchBean {
    public ExtendedLocale mLocale;
    public String titel;//标题

    public String getCountry() {
        return country;
    }

    public ExtendedLocale getLocale() {
        return mLocale;
    }

    public String getTitel() {
        return titel;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocale(ExtendedLocale locale) {
        mLocale = locale;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    public String country;

}
