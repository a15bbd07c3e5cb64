/* Stand-in for Facebook Audience Network 5.x, not served on Maven Central: loads succeed and shows report displayed /
 * completed / dismissed on the main looper; no network. Only the members the app calls. */
package com.facebook.ads;

/** User id and currency handed to the rewarded video for server-side reward checks. */
public class RewardData {
    public final String userId;
    public final String currency;

    public RewardData(String userId, String currency) {
        this.userId = userId;
        this.currency = currency;
    }
}
