/* Stand-in for Google Mobile Ads (AdMob, play-services-ads pre-20 API), not served on Maven Central: loads succeed and
 * shows report opened / rewarded / closed on the main looper; no network. Only the members the app calls. */
package com.google.android.gms.ads.reward;

/**
 * A class here; in the SDK RewardItem is an interface.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
