/*
 * Runnable that NativeAdListener posts with a delay to request one ad key again through
 * AdPreloader.loadAd.
 */
package app.ad.listener;

/**
 * 重新加载广告的任务
 */
public class RetryLoadTask implements Runnable {
    public final AdPreloader preloader;
    public final String adKey;

    public RetryLoadTask(AdPreloader preloader, String adKey) {
        this.preloader = preloader;
        this.adKey = adKey;
    }

    @Override
    public void run() {
        preloader.loadAd(adKey);
    }
}
