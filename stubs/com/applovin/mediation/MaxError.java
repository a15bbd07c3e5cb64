/* Stand-in for the AppLovin MAX SDK (10.x/11.x API), not served on Maven Central: initialisation and loads succeed and
 * shows report displayed / rewarded / hidden on the main looper; no network. Only the members the app calls. */
package com.applovin.mediation;

public class MaxError {
    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
