/* Stand-in for the AppLovin MAX SDK (10.x/11.x API), not served on Maven Central: initialisation and loads succeed and
 * shows report displayed / rewarded / hidden on the main looper; no network. Only the members the app calls. */
package com.applovin.mediation;

public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
