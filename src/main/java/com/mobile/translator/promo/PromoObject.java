/*
 * A LitePal row for a promotion identified by a tag, with a launch time, a period and an end flag.
 * The accessors only read or assign fields, and toString exists for logging.
 */
package com.mobile.translator.promo;

import org.litepal.crud.LitePalSupport;

public class PromoObject extends LitePalSupport {

    public long id;
    public String tag;
    public long launchTime;
    public int period;
    public boolean end;

    public long getId() {
        return id;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public int getPeriod() {
        return period;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Builds a one-line dump in field order, e.g. id 3, tag "x", launchTime 100, period 7, end
     * false gives PromoObject{id=3, tag='x', launchTime=100, period=7, end=false}; a null tag
     * prints as null inside the quotes.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PromoObject{id=");
        sb.append(id);
        sb.append(", tag='");
        sb.append(tag);
        sb.append('\'');
        sb.append(", launchTime=");
        sb.append(launchTime);
        sb.append(", period=");
        sb.append(period);
        sb.append(", end=");
        sb.append(end);
        sb.append('}');
        return sb.toString();
    }
}
