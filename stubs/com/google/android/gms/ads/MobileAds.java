/* Stand-in for Google Mobile Ads (AdMob, play-services-ads pre-20 API), not served on Maven Central: loads succeed and
 * shows report opened / rewarded / closed on the main looper; no network. Only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;
    private static String applicationId;

    private MobileAds() {}

    public static void initialize(Context context, String appId) {
        // Only stores the app ID; the real SDK begins its initialization here.
        applicationId = appId;
    }

    /** One rewarded video object per process, as the SDK keeps it. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
