/*
 * Waits for the AppLovin SDK to finish initializing, then preloads every key in the shared
 * AdManager's preloadKeys through its AppLovin manager.
 */
package app.ads;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class SdkInitListener implements AppLovinSdk.SdkInitializationListener {

    public final AdManager adManager;

    public SdkInitListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration configuration)
    {
        // AppLovin SDK is initialized, start loading ads
        for(String adKey : this.adManager.preloadKeys){
            // Keys added after this callback are not preloaded here.
            this.adManager.applovinManager.preloadAd(adKey);
        }
    }
}
