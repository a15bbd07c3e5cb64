/* Stand-in for Google Mobile Ads (AdMob, play-services-ads pre-20 API), not served on Maven Central: loads succeed and
 * shows report opened / rewarded / closed on the main looper; no network. Only the members the app calls. */
package com.google.android.gms.ads;

/** Load and show callbacks of banners, interstitials and native express views. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
