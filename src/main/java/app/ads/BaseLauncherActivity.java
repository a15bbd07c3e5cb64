/*
 * Runs start-up work on the launch screen, then shows the launch interstitial and moves on to the
 * main screen once the ad is closed or could not be shown. initAndShowAd gives start-up at least
 * delayTime milliseconds before the first show attempt. From there, EventBus handlers for the
 * shown, loaded and closed events, filtered to this screen's ad key, carry the flow on. The flags
 * isAdShown and shownEventReceived are shared between these paths, so a show is not attempted
 * twice and navigation waits for the close event while an ad is up.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.translator.ui.LauncherActivity;
import com.snap.hi.translator.R;

import app.bootstrap.AppBootstrap;
import app.ad.event.InterstitialClosedEvent;
import app.ad.event.InterstitialLoadedEvent;
import app.ad.event.InterstitialShownEvent;
import app.base.BaseApplication;
import app.camera.config.TranslatorConfig;
import app.document.util.DocumentUtils;
import app.util.AppUtils;
import app.promo.FlashSaleManager;
import app.review.prompt.ReviewPromptManager;
import app.review.promotion.PromotionManager;
import app.store.data.StoreManager;
import app.update.UpdateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLauncherActivity extends AppCompatActivity {

    private static final String AD_KEY = "KEY_AD_INTERSTITIAL_LAUNCH";
    public boolean isAdShown = false;
    public boolean shownEventReceived = false;
    /**
     * Bound to the main looper, since the activity is constructed on the main thread; it runs
     * showAdRunnable.
     */
    public Handler handler = new Handler();
    /**
     * Minimum time in milliseconds from the start of initAndShowAd to the first attempt to show
     * the ad.
     */
    public long delayTime = 3000L;
    public Runnable showAdRunnable;

    public final void initAndShowAd() {
        long start = System.currentTimeMillis();
        // The cast holds only when the concrete screen is LauncherActivity; any other subclass
        // throws here.
        LauncherActivity context = (LauncherActivity) this;
        // init translator config
        TranslatorConfig.getInstance().start(AppBootstrap.instance.context);
        // Remove ads for premium users or after the remove-ad purchase
        if (BaseApplication.instance.isPremium() || AppUtils.getRemoveAdFlag(context)) {
            AdManager.getInstance().disableAds();
        }
        AppBootstrap bootstrap = AppBootstrap.instance;
        ReviewPromptManager tracker = ReviewPromptManager.getInstance();
        Context appContext = bootstrap.context;
        // init the tracker only once
        if (!tracker.initialized) {
            tracker.initialized = true;
            tracker.context = appContext.getApplicationContext();
            UpdateManager.getInstance().addStatusObserver(tracker);
            tracker.start(appContext);
        }
        // load promotion info
        PromotionManager.sPromotionUrl = System.getProperty("promotion.url", "https://config.example/apps/Translator/Translator16/Android/promotionInfo.json");
        PromotionManager.getInstance().fetch();
        // start store manager
        StoreManager.getInstance().init(AppBootstrap.instance.context);
        // start FlashSaleManager
        FlashSaleManager.getInstance().init(AppBootstrap.instance.context);

        // Example: if start-up takes 1200 ms, the attempt is posted for 1800 ms later; if it takes
        // 3500 ms, the attempt happens right away.
        long totalTime = (System.currentTimeMillis() - start);
        if(totalTime > delayTime){
            // This flag is set by the InterstitialShownEvent that showInterstitial posts after showing.
            // When true, the ad is already up and InterstitialClosedEvent will navigate.
            if(shownEventReceived){
                return;
            }

            // Once a show has succeeded it is not attempted again; when showInterstitial declines,
            // for example because no ad is cached yet, the code falls through to navigation.
            if(!isAdShown) {
                isAdShown = AdManager.getInstance().showInterstitial(AD_KEY);
            }
            if(isAdShown){
                return;
            }

            // Reached only when no ad is up, so start-up continues straight to the main screen.
            navigateToMain(shownEventReceived);
        } else {
            showAdRunnable = new Runnable() {
                @Override
                public void run() {
                    if(shownEventReceived){
                        return;
                    }

                    if(!isAdShown) {
                        isAdShown = AdManager.getInstance().showInterstitial(AD_KEY);
                    }
                    if(isAdShown){
                        return;
                    }

                    navigateToMain(shownEventReceived);
                }
            };
            // Removed in onDestroy so that it cannot run after the activity is gone.
            handler.postDelayed(showAdRunnable, delayTime - totalTime);
        }
    }

    /**
     * success is true only when this screen received the InterstitialShownEvent for its own ad key.
     */
    public abstract void navigateToMain(boolean success);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, hence before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Registered before initAndShowAd so the InterstitialShownEvent posted while the ad is shown is not
        // missed.
        EventBus.getDefault().register(this);
        this.initAndShowAd();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if(showAdRunnable != null) {
            handler.removeCallbacks(showAdRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 1000 is handled, and a denial does nothing here.
        switch(requestCode){
            case 1000:
                // Permission granted, continue start-up
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initAndShowAd();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InterstitialShownEvent event){
        // Ignores events after the screen starts finishing and events for other ad keys; only the
        // first matching event sets the flag.
        if(isFinishing()){
            return;
        }
        if(!AD_KEY.equals(event.adKey)){
            return;
        }
        if(shownEventReceived){
            return;
        }
        shownEventReceived = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InterstitialLoadedEvent event){
        if(isFinishing()){
            return;
        }
        if(!AD_KEY.equals(event.adKey)){
            return;
        }
        // Shows an ad that finished loading after an earlier attempt declined, unless one is
        // already up.
        if(isAdShown){
            return;
        }
        this.isAdShown = AdManager.getInstance().showInterstitial(AD_KEY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InterstitialClosedEvent event){
        if(isFinishing()){
            return;
        }
        if(!AD_KEY.equals(event.adKey)){
            return;
        }
        // The close of this screen's ad ends the launch flow; success reflects whether the shown
        // event arrived.
        navigateToMain(shownEventReceived);
    }
}
