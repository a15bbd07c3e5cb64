/* Stand-in for Google Mobile Ads (AdMob, play-services-ads pre-20 API), not served on Maven Central: loads succeed and
 * shows report opened / rewarded / closed on the main looper; no network. Only the members the app calls. */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
