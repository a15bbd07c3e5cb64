/*
 * LitePal-stored row for one turn of a spoken or typed dialogue. It holds the text and language on
 * both sides, a flag per side saying whether that text can be played aloud, and isSource, which
 * tells which side the turn came from. Boolean getters keep the "is" prefix, but the matching
 * setters drop it, for example setSourceSpeek.
 */
package com.mobile.translator.bean;

import org.litepal.crud.LitePalSupport;

public class DialogueBean extends LitePalSupport {
    /**
     * Marks whether this turn belongs to the source side; the adapter or caller decides how that
     * flips the layout.
     */
    public boolean isSource;

    public String targetLanguage;//目标语言


    public boolean isTargetSpeek;//目标语言是否可用播放

    public String targetText;//目标语言文本


    public String sourceText;//源语言文本

    public boolean isSourceSpeek;//源语言是否可用播放

    public String sourceLanguage;//源语言

    /**
     * LitePal treats a field named id as the row identifier, so it is filled in when the row is
     * saved.
     */
    public int id;

    public int getId() {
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

    public boolean isSource() {
        return isSource;
    }

    public boolean isSourceSpeek() {
        return isSourceSpeek;
    }

    public boolean isTargetSpeek() {
        return isTargetSpeek;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSource(boolean source) {
        isSource = source;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setSourceSpeek(boolean sourceSpeek) {
        isSourceSpeek = sourceSpeek;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setTargetSpeek(boolean targetSpeek) {
        isTargetSpeek = targetSpeek;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }
}
