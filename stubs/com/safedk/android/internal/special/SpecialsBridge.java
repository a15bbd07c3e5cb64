/*
 * Stand-in for SafeDK's com.safedk.android.internal.special.SpecialsBridge (ad SDK instrumentation; no artifact
 * exists): the wrappers around showing an AdMob ad. They pass straight through to the ad's own show().
 */
package com.safedk.android.internal.special;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class SpecialsBridge {
    private SpecialsBridge() {
    }

    public static void interstitialAdShow(InterstitialAd interstitialAd) {
        interstitialAd.show();
    }

    public static void rewardedVideoAdShow(RewardedVideoAd rewardedVideoAd) {
        rewardedVideoAd.show();
    }
}
