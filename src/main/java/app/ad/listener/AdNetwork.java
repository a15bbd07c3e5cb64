/*
 * Ad networks whose labels AdLoader compares with AdItem.adPlatform to choose a preloader.
 */
package app.ad.listener;

public enum AdNetwork {
	GOOGLE("AdMob"),
    FACEBOOK("Facebook"),
    APPLOVIN("MAX");

    public String label;

    private AdNetwork(String label) {
        this.label = label;
    }
}
