/*
 * Runnable posted with a delay after a failed MAX interstitial load; it asks the manager to load
 * the key again.
 */
package app.ad.listener;

public class InterstitialRetryTask implements Runnable {
    public final MaxAdManager manager;
    public final String               key;

    public InterstitialRetryTask(MaxAdManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void run() {
        manager.loadAd(key);
    }

}
