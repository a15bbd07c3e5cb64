/*
 * Remote configuration parsed by Gson, with @SerializedName mapping each JSON key to a field. It
 * covers the free-use limit, a subscription SKU and promotion settings that can vary by country.
 * Keys missing from the JSON leave fields at their Java defaults: 0, false or null.
 */
package com.mobile.translator.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProjectConfigBean {

    @SerializedName("max_free_use_count")
    public int maxFreeUseCount;
    @SerializedName("no_free_time_subs_sku")
    public String noFreeTimeSubsSku;
    @SerializedName("promo_active")
    public boolean promoActive;
    @SerializedName("promo_tag")
    public String promoTag;
    /**
     * The class has an implicit no-arg constructor that Gson can call, so this initializer runs
     * and a missing promo_days yields 3.
     */
    @SerializedName("promo_days")
    public int days = 3;
    /**
     * Null when promo_data is absent, so callers must check before iterating.
     */
    @SerializedName("promo_data")
    public List<Promo> promoList;

    public int getDays() {
        return days;
    }

    public int getMaxFreeUseCount() {
        return maxFreeUseCount;
    }

    public String getNoFreeTimeSubsSku() {
        return noFreeTimeSubsSku;
    }

    public List<Promo> getPromoList() {
        return promoList;
    }

    public String getPromoTag() {
        return promoTag;
    }

    public boolean isPromoActive() {
        return promoActive;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setMaxFreeUseCount(int maxFreeUseCount) {
        this.maxFreeUseCount = maxFreeUseCount;
    }

    public void setNoFreeTimeSubsSku(String noFreeTimeSubsSku) {
        this.noFreeTimeSubsSku = noFreeTimeSubsSku;
    }

    public void setPromoActive(boolean promoActive) {
        this.promoActive = promoActive;
    }

    public void setPromoList(List<Promo> promoList) {
        this.promoList = promoList;
    }

    public void setPromoTag(String promoTag) {
        this.promoTag = promoTag;
    }

    public class Promo {

        public String tag;
        public String country;
        public int days;

        public String getCountry() {
            return country;
        }

        public int getDays() {
            return days;
        }

        public String getTag() {
            return tag;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
