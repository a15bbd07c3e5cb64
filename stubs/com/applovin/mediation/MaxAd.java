/* Stand-in for the AppLovin MAX SDK (10.x/11.x API), not served on Maven Central: initialisation and loads succeed and
 * shows report displayed / rewarded / hidden on the main looper; no network. Only the members the app calls. */
package com.applovin.mediation;

/** The ad handed to the listener callbacks. */
public interface MaxAd {
}
