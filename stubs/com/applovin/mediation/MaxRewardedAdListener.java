/* Stand-in for the AppLovin MAX SDK (10.x/11.x API), not served on Maven Central: initialisation and loads succeed and
 * shows report displayed / rewarded / hidden on the main looper; no network. Only the members the app calls. */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
