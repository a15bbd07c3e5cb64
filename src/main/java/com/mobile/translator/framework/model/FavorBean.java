package com.mobile.translator.framework.model;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal-stored favourite translation pair that also carries list UI state. open, per its own
 * comment, marks delete mode, select marks a checked item, and showTime says whether to show the
 * time header. LitePal maps plain fields to columns, so these flags are stored with the row too.
 */
public class FavorBean extends LitePalSupport {
    /**
     * Kept as a String, so any ordering or grouping by time depends on its text format.
     */
    public String time;

    public boolean open;//是否删除

    public boolean select;


    public boolean showTime;//是否显示时间


    public String targetLanguage;//目标语言


    public String targetText;//目标语言文本


    public String sourceText;//源语言文本


    public String sourceLanguage;//源语言


    /**
     * Identifier LitePal fills in when the row is saved.
     */
    public long id;

    public long getId() {
        return id;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getTargetText() {
        return targetText;
    }

    public String getTime() {
        return time;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
