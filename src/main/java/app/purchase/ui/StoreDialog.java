/*
 * Shows the full subscription store as a full-screen dialog fragment. It reads the store config
 * under its lock, fills the title, privilege images, plan texts and subscription info, queries the
 * product price, and plays a looping bundled video. Like the small store, it registers as a
 * purchase listener from onCreate to onDestroy, swallows the back key and shakes its purchase
 * button. Its own buttons launch the purchase, open the privacy policy in a web screen, or open
 * Google Play's unsubscribe help in the device language. Closing goes through
 * DismissAndRefreshListener, and the video helpers read its public videoView.
 */
package app.purchase.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.AppBootstrap;
import app.vip.adapter.PrivilegeImageAdapter;
import app.vip.model.PrivilegeItem;
import app.vip.model.StoreConfig;
import app.vip.model.VipInfo;

import app.billing.BillingManager;
import app.billing.listener.PurchaseListener;

import toast.view.core.ToastHelper;

import com.android.billingclient.api.Purchase;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import io.candy.api.web.WebActivity;

import java.util.ArrayList;
import java.util.Locale;

public class StoreDialog extends DialogFragment implements View.OnClickListener, PurchaseListener {

    /**
     * Set in onCreateView and read by the video size, loop and error helpers; it stays null if the
     * config was not loaded, which onStart checks.
     */
    public VideoView videoView;
    public String tag = StoreDialog.class.getSimpleName();
    /** The purchase button's shake, cancelled in onDestroy. */
    private ObjectAnimator animator;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullDialogFragment);

        // The contains check avoids a duplicate listener when the fragment is recreated; onDestroy
        // removes it.
        BillingManager manager = BillingManager.getInstance();
        if (!manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.add(this);
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        View rootView = inflater.inflate(R.layout.fragment_store, container);

        View dismissButton = rootView.findViewById(R.id.view_dismiss);
        // Closing this dialog also schedules an interstitial and posts a StoreDialogDismissedEvent.
        dismissButton.setOnClickListener(new DismissAndRefreshListener(this));

        rootView.findViewById(R.id.btn_policy).setOnClickListener(this);
        rootView.findViewById(R.id.btn_unsubscribe).setOnClickListener(this);

        TextView title = rootView.findViewById(R.id.text1);
        RecyclerView mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button purchaseButton = rootView.findViewById(R.id.button);
        purchaseButton.setOnClickListener(this);
        // Shakes the purchase button 25 px each way every 2 seconds until onDestroy.
        animator = ObjectAnimator.ofFloat(purchaseButton, "translationX", 0, 25, -25, 0);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();

        final TextView planText1 = rootView.findViewById(R.id.plan1);
        final TextView planText2 = rootView.findViewById(R.id.plan2);
        final TextView subscr = rootView.findViewById(R.id.subs_info);

        StoreConfig manager = StoreConfig.getInstance();
        // An unloaded config closes the dialog at once and skips the texts, the price query and
        // the video.
        if (!manager.loaded) {
            dismissAllowingStateLoss();
            return rootView;
        }

        // the store info is read under the config's lock
        VipInfo info;
        // Only the reference is taken under the lock; the fields of info are read afterwards
        // without holding it.
        try {
            manager.lock.lock();
            info = manager.info;
        } finally {
            manager.lock.unlock();
        }

        title.setText(manager.getLocalized(info.iapTitle));
        ArrayList<PrivilegeItem> list = info.privileges;
        PrivilegeImageAdapter adapter = new PrivilegeImageAdapter(list);
        mRecyclerView.setAdapter(adapter);

        purchaseButton.setText(manager.getLocalized(info.actionText1));

        planText1.setText(manager.getLocalized(info.planText1));
        planText2.setText(manager.getLocalized(info.planText2));
        subscr.setText(manager.getLocalized(info.subsInfo));

        // The argument order matters: planText2 and subs_info get the full price in their
        // placeholder, while planText1 gets the price divided by three.
        BillingManager.getInstance().querySingleSku(info.sku, new PriceLabelsUpdater(this, planText2, subscr, planText1));

//        video
        videoView = rootView.findViewById(R.id.video_view);
        // Posted so that it runs after layout, when the view has a measured width to derive its
        // height from.
        videoView.post(new VideoSizeAdjuster(this));
        // Addresses the bundled raw video by the app's package name and its resource id.
        Uri uri = Uri.parse("android.resource://"+
                getActivity().getPackageName() + "/" + R.raw.video_if_all);
        videoView.setVideoURI(uri);
        // Completion restarts playback, so the video loops; a playback error paints the view
        // white.
        videoView.setOnCompletionListener(new VideoLoopListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));

        return rootView;
    }

    @Override public void onStart() {
        super.onStart();

        // Starts the video each time the dialog becomes visible; the null check covers the
        // unloaded-config path, where videoView is never set.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }

        // Consuming only the back key keeps it from closing the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override public void onDestroy() {
        // Cancels the endless shake; animator is null if onCreateView returned early before
        // creating it.
        if (animator != null) {
            animator.cancel();
        }
        BillingManager manager = BillingManager.getInstance();
        if (manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPurchased(Purchase purchase, @Nullable Bundle extra) {
        // The toast needs an attached context, but dismissal and the ad refresh run either way.
        if (getContext() != null) {
            Context context = getContext();
            String message = getString(R.string.toast_subscribe_success);
            ToastHelper.makeText(context, message, Toast.LENGTH_SHORT, true).show();
        }
        dismissAllowingStateLoss();

        // Unlike UsedLimitDialog, this also asks the bootstrap to refresh ads after a purchase.
        AppBootstrap.instance.refreshAds();

        if (extra != null) {
            String productId = extra.getString("product_id");
        }
    }

    /**
     * Restored purchases, errors and disconnects leave the store open and unchanged.
     */
    @Override
    public void onPurchaseRestored(Purchase purchase, @Nullable Bundle extra) {
    }

    @Override
    public void onError(@Nullable Bundle extra) {
        if (extra != null) {
            String productId = extra.getString("product_id");
        }

    }

    @Override public void onDisconnected() {

    }

    /**
     * Writes a debug log line, then starts the intent from the given fragment; a null intent is
     * ignored.
     */
    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button: {
                // Reads the info under the same lock as onCreateView, so the SKU is the one
                // current at tap time.
                StoreConfig manager = StoreConfig.getInstance();
                VipInfo info;
                try {
                    manager.lock.lock();
                    info = manager.info;
                } finally {
                    manager.lock.unlock();
                }
                Bundle extra = new Bundle();
                extra.putString("product_id", info.sku);
                BillingManager.getInstance().launchPurchase(getActivity(), info.sku, extra);
                break;
            }
            case R.id.btn_policy: {
                String url = "https://privacy.example/html/privacy_policy.html";
                // Opens the policy page in WebActivity with a localized title.
                String title = getString(R.string.settings_subs_info);
                Intent intent = WebActivity.newIntent(getContext(), title, url);
                startFragmentActivity(this, intent);
                break;
            }
            case R.id.btn_unsubscribe: {
                // Chinese is split by region: no country or CN gives zh-Hans, and any other
                // country gives zh-Hant; other languages pass through as the plain code, for
                // example "fr".
                String lang = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();
                if ("zh".equals(lang)) {
                    if (TextUtils.isEmpty(country) || "CN".equals(country)) {
                        lang = "zh-Hans";
                    } else {
                        lang = "zh-Hant";
                    }
                }
                String url = "https://support.google.com/googleplay/answer/7018481?hl=en&ref_topic=1689236";
                // The only "en" in the address is its language value, so for zh in TW the help
                // page opens with hl=zh-Hant.
                url = url.replace("en", lang);
                String title = getString(R.string.action_unsubscribe);
                Intent intent = WebActivity.newIntent(getContext(), title, url);
                startFragmentActivity(this, intent);
                break;
            }
        }
    }

}
