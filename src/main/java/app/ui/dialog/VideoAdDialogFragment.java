/*
 * Full-screen dialog offering to unlock a feature by watching the rewarded video tied to the
 * KEY_AD_MOTIVE_OCR slot. The watch button reads that slot's platform from AdManager's config. It
 * then shows the cached rewarded ad through the AppLovin or AdMob manager, or asks that manager to
 * preload one when none is cached; a Facebook platform only removes the cached ad. When an ad is
 * shown, the manager's showing flag is set, a first-show time is recorded and an AdShownEvent is
 * posted. The fragment listens on EventBus while attached and closes itself when a
 * RewardedClosedEvent arrives.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ad.event.AdEvent;
import app.ad.event.AdShownEvent;
import app.ad.event.RewardedClosedEvent;
import app.ad.item.AdItem;
import app.ad.listener.AdNetwork;
import app.ad.listener.AdPreloader;
import app.ad.listener.MaxAdManager;
import app.ad.loader.AdLoader;
import app.ads.AdManager;
import app.log.AppLog;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.safedk.android.internal.special.SpecialsBridge;
import com.snap.hi.translator.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAdDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered in onAttach and unregistered in onDetach, so closing events reach the
        // fragment for its whole attachment, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, R.style.Theme_FullDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window background is made transparent so only the inflated layout's own shape is
        // visible.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        View view = inflater.inflate(R.layout.fragment_video_ad_unlock, container);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.btn_watch_ad).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_watch_ad:
                AdManager manager = AdManager.getInstance();
                AdLoader adLoader = manager.adConfig;
                // When there is no ad config or no item for the slot, the tap does nothing and the
                // dialog stays open.
                if (adLoader != null) {
                    AdItem adInfo = adLoader.adMap.get("KEY_AD_MOTIVE_OCR");
                    if (adInfo != null) {
                        String platform = adInfo.adPlatform;
                        // An empty platform or the Google label falls through to the AdMob branch
                        // further down.
                        if (!TextUtils.isEmpty(platform) && !platform.equals(AdNetwork.GOOGLE.label)) {
                            if (platform.equals(AdNetwork.FACEBOOK.label)) {
                                manager.facebookManager.removeAd("KEY_AD_MOTIVE_OCR");
                            } else if (platform.equals(AdNetwork.APPLOVIN.label)) {
                                MaxAdManager applovinManager = manager.applovinManager;
                                // Without a loaded config this platform ignores the tap.
                                if (applovinManager.config != null) {
                                    String key = "KEY_AD_MOTIVE_OCR";
                                    AppLog.log("[1]#Other Show#:" + applovinManager.isShowing);
                                    // The isShowing flag blocks a second show while another ad is
                                    // on screen. It is set just before showAd.
                                    if (!applovinManager.isShowing) {
                                        Object rewardedVideoAd = applovinManager.adCache.get(key);
                                        if (rewardedVideoAd != null) {
                                            AppLog.log("[2]#RewardedVideoAd Info#:" + rewardedVideoAd.getClass().getCanonicalName());
                                        }
                                        // A missing or non-rewarded cached object triggers a
                                        // preload, so the user has to tap again once an ad has
                                        // loaded.
                                        if (rewardedVideoAd == null || !(rewardedVideoAd instanceof MaxRewardedAd)) {
                                            applovinManager.preloadAd(key);
                                        } else {
                                            MaxRewardedAd rewardedAd = (MaxRewardedAd) rewardedVideoAd;
                                            AppLog.log("[3]#RewardedVideoAd Loaded#:" + rewardedAd.isReady());
                                            // An ad that is cached but not ready is left alone,
                                            // and the tap has no effect.
                                            if (rewardedAd.isReady()) {
                                                applovinManager.isShowing = true;
                                                // Expects showCounters to already hold a map for
                                                // this key. The time is written under
                                                // AdFirstShowTime.
                                                applovinManager.showCounters.get(key).put("AdFirstShowTime", System.currentTimeMillis());
                                                rewardedAd.showAd();
                                                // Posted right after showAd, carrying the slot key
                                                // so subscribers can tell which ad was shown.
                                                AdEvent event = new AdShownEvent();
                                                event.adKey = key;
                                                EventBus.getDefault().post(event);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // AdMob path. It mirrors the AppLovin one, using the showing flag and
                            // the loadedAds cache, and checks isLoaded instead of isReady.
                            AdPreloader adMobAdManager = manager.adMobManager;
                            if (adMobAdManager.config != null) {
                                String key = "KEY_AD_MOTIVE_OCR";
                                AppLog.log("[1]#Other Show#:" + adMobAdManager.showing);
                                if (!adMobAdManager.showing) {
                                    Object rewardedVideoAd = adMobAdManager.loadedAds.get(key);
                                    if (rewardedVideoAd != null) {
                                        AppLog.log("[2]#RewardedVideoAd Info#:" + rewardedVideoAd.getClass().getCanonicalName());
                                    }
                                    if (rewardedVideoAd == null || !(rewardedVideoAd instanceof RewardedVideoAd)) {
                                        adMobAdManager.preloadAd(key);
                                    } else {
                                        RewardedVideoAd rewardedAd = (RewardedVideoAd) rewardedVideoAd;
                                        AppLog.log("[3]#RewardedVideoAd Loaded#:" + rewardedAd.isLoaded());
                                        if (rewardedAd.isLoaded()) {
                                            adMobAdManager.showing = true;
                                            adMobAdManager.showCounters.get(key).put("AdFirstShowTime", System.currentTimeMillis());
                                            // The ad is shown through
                                            // SpecialsBridge.rewardedVideoAdShow instead of on the
                                            // ad object.
                                            SpecialsBridge.rewardedVideoAdShow(rewardedAd);
                                            AdEvent event = new AdShownEvent();
                                            event.adKey = key;
                                            EventBus.getDefault().post(event);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so dismissing here is done on the UI thread. The toast reports
     * that the video was closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RewardedClosedEvent event) {
        dismissAllowingStateLoss();
        AppLog.toast("视频关闭");
    }
}
