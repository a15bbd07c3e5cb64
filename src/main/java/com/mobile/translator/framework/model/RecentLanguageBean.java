/*
 * LitePal-stored entry for a recently used language: its name, a locale string and an int type
 * whose meaning is set by the callers.
 */
package com.mobile.translator.framework.model;

import org.litepal.crud.LitePalSupport;

public class RecentLanguageBean extends LitePalSupport {
    public String language;

    public String localString;

    public int type;

    public String getLanguage() {
        return language;
    }

    public String getLocalString() {
        return localString;
    }

    public int getType() {
        return type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocalString(String localString) {
        this.localString = localString;
    }

    public void setType(int type) {
        this.type = type;
    }
}
