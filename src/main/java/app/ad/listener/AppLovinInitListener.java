/*
 * Wraps an optional SDK initialization listener so that MAX initialization is logged under the
 * manager's tag before the call is passed on. A null inner listener leaves only the log line.
 */
package app.ad.listener;

import app.log.AppLog;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    public final MaxAdManager                manager;
    public final AppLovinSdk.SdkInitializationListener listener;

    public AppLovinInitListener(MaxAdManager manager, AppLovinSdk.SdkInitializationListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        AppLog.info(manager.logTag + "MAX initialized.");

        if(listener != null) {
            listener.onSdkInitialized(configuration);
        }
    }
}
