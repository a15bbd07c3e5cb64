/*
 * LitePal-stored usage counters: how many times OCR ran, how many characters were typed for
 * translation, and when the stats were last sent to the backend.
 */
package com.mobile.translator.framework.model;

import org.litepal.crud.LitePalSupport;

public class ActionStatisticsBean extends LitePalSupport {
    /**
     * Both counters are int, so they wrap to negative after 2147483647.
     */
    public int ocrUsedTimes;

    public int textInputCharacters; // 文本输入翻译字符数

    public long lastPostTime; // 上次统计到后台的时间

    public long id;

    public long getId() {
        return id;
    }

    public long getLastPostTime() {
        return lastPostTime;
    }

    public int getOcrUsedTimes() {
        return ocrUsedTimes;
    }

    public int getTextInputCharacters() {
        return textInputCharacters;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastPostTime(long lastPostTime) {
        this.lastPostTime = lastPostTime;
    }

    public void setOcrUsedTimes(int ocrUsedTimes) {
        this.ocrUsedTimes = ocrUsedTimes;
    }

    public void setTextInputCharacters(int textInputCharacters) {
        this.textInputCharacters = textInputCharacters;
    }
}
