/*
 * Runnable posted with a delay after a failed MAX rewarded load; running it makes the manager load
 * the key again.
 */
package app.ad.listener;

public class RewardedRetryTask implements Runnable {
    public final MaxAdManager manager;
    public final String               key;

    public RewardedRetryTask(MaxAdManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void run() {
        manager.loadAd(key);
    }
}
