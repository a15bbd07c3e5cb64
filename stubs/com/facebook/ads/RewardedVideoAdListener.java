/* Stand-in for Facebook Audience Network 5.x, not served on Maven Central: loads succeed and shows report displayed /
 * completed / dismissed on the main looper; no network. Only the members the app calls. */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
