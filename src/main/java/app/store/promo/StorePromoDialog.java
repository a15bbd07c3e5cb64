/*
 * Full-screen flash-sale purchase dialog. onCreateView fills its texts from FlashSaleManager's
 * current sale product through getLocalized, asks BillingManager for the store price, which
 * PriceUpdater writes into the price views, and loops a bundled video. The dialog is a
 * BillingManager purchase listener from onCreate to onDestroy, and it sets PromoManager's listener
 * from onAttach to onDetach. Between onStart and onStop it owns PromoManager's countdown timer: it
 * rebuilds the timer from the stored sale record and cancels it on stop. A successful purchase
 * shows a toast and closes the dialog.
 */
package app.store.promo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.AppBootstrap;
import app.billing.BillingManager;
import app.billing.listener.PurchaseListener;
import app.event.DismissEvent;
import app.util.AppUtils;
import app.promo.BillingProduct;
import app.promo.FlashSaleManager;
import app.promo.PromoManager;
import app.promo.SaleCountdownTimer;
import toast.view.core.ToastHelper;
import app.vip.adapter.SubsPrivilegeAdapter;

import com.android.billingclient.api.Purchase;
import com.mobile.translator.promo.PromoObject;
import com.mobile.translator.widget.FullVideoView;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import org.greenrobot.eventbus.EventBus;

import io.candy.api.web.WebActivity;

import java.util.Locale;

import org.litepal.LitePal;

public class StorePromoDialog extends DialogFragment implements PurchaseListener, View.OnClickListener {
    public String tag = StorePromoDialog.class.getSimpleName();

    /**
     * Assigned in onCreateView. The video listeners and PromoLayoutRunnable reach it through this
     * dialog.
     */
    public FullVideoView videoView;
    /**
     * One view for each tens or ones digit of days, hours, minutes and seconds. They stay null
     * until onCreateView runs.
     */
    public TextView dayTensView, dayOnesView;
    public TextView hourTensView, hourOnesView;
    public TextView minuteTensView, minuteOnesView;
    public TextView secondTensView, secondOnesView;

    /**
     * Listener set on PromoManager while attached, through which the countdown reaches this dialog;
     * onDetach clears it.
     */
    public PromoManager.PromoListener countdownListener = new CountdownHolder(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites whatever listener was set before. onDetach sets it back to null.
        PromoManager.getInstance().listener = countdownListener;
    }

    @Override
    public void onPurchased(Purchase purchase, @Nullable Bundle extra) {
        // getContext() is null once the dialog is detached. In that case the toast is skipped, but
        // the dialog is still closed.
        if (getContext() != null) {
            ToastHelper.makeText(getContext(), getString(R.string.toast_subscribe_success), 0, true).show();
        }
        // State loss is allowed because the purchase result can arrive after the activity has
        // saved its state.
        dismissAllowingStateLoss();
        AppBootstrap.instance.refreshAds();

        String productId = null;
        if (extra != null) {
            productId = extra.getString("product_id");
        }
    }

    @Override
    public void onPurchaseRestored(Purchase purchase, @Nullable Bundle extra) {

    }

    @Override
    public void onError(@Nullable Bundle extra) {
        String productId = null;
        if (extra != null) {
            productId = extra.getString("product_id");
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.click_purchase: {
                // Uses the sale product as it is at click time. Its sku travels in the bundle
                // under "product_id", the key that onPurchased and onError read back from extra.
                BillingProduct product = FlashSaleManager.getInstance().getSaleInfo();
                Bundle bundle = new Bundle();
                bundle.putString("product_id", product.sku);
                BillingManager.getInstance().launchPurchase(getActivity(), product.sku, bundle);
                break;
            }
            case R.id.btn_dismiss:
                dismissAllowingStateLoss();
                // Closing by this button posts DismissEvent to EventBus subscribers. Closing after
                // a purchase posts no event.
                EventBus.getDefault().post(new DismissEvent());
                break;
            case R.id.btn_privacy_policy: {
                intent = WebActivity.newIntent(getContext(), getString(R.string.action_privacy_policy),
                        "https://vendor.example/html/privacy_policy.html");
                startFragmentActivity(this, intent);
                break;
            }
            case R.id.btn_unsubscribe: {
                String language = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();
                // Examples: zh-CN, or zh with no country, gives zh-Hans. zh-TW or zh-HK gives
                // zh-Hant. Other languages keep their bare code, such as "fr".
                if ("zh".equals(language)) {
                    if (TextUtils.isEmpty(country) || "CN".equals(country)) {
                        language = "zh-Hans";
                    } else {
                        language = "zh-Hant";
                    }
                }
                // The chosen code is put in place of each "en" in the help link.
                intent = WebActivity.newIntent(getContext(), getString(R.string.action_unsubscribe), "https://support.google.com/googleplay/answer/7018481?hl=en&ref_topic=1689236".replace("en", language));
                startFragmentActivity(this, intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set in onCreate because setStyle must run before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.Theme_FullDialogFragment);

        BillingManager billingManager = BillingManager.getInstance();
        // The contains check prevents a second registration of the same instance. onDestroy
        // removes it.
        if (!billingManager.purchaseListeners.contains(this)) {
            billingManager.purchaseListeners.add(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Gives the window a transparent background, so only the layout's own background shows.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        View v = inflater.inflate(R.layout.fragment_store_promo, container);
        v.findViewById(R.id.btn_dismiss).setOnClickListener(this);

        Button privacyButton = v.findViewById(R.id.btn_privacy_policy);
        privacyButton.setOnClickListener(this);
        TextPaint tp = privacyButton.getPaint();
        // Underline is added to the paint's own flags, so anti-aliasing and the rest stay.
        tp.setFlags(tp.getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Button unsubscribeButton = v.findViewById(R.id.btn_unsubscribe);
        unsubscribeButton.setOnClickListener(this);
        tp = unsubscribeButton.getPaint();
        tp.setFlags(tp.getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        videoView = v.findViewById(R.id.videoView);
        TextView text_title = v.findViewById(R.id.text_title);
        dayTensView = v.findViewById(R.id.day_tens);
        dayOnesView = v.findViewById(R.id.day_ones);
        hourTensView = v.findViewById(R.id.hour_tens);
        hourOnesView = v.findViewById(R.id.hour_ones);
        minuteTensView = v.findViewById(R.id.min_tens);
        minuteOnesView = v.findViewById(R.id.min_ones);
        secondTensView = v.findViewById(R.id.second_tens);
        secondOnesView = v.findViewById(R.id.second_ones);
        TextView slogan = v.findViewById(R.id.slogan);
        TextView original_price = v.findViewById(R.id.original_price);
        TextView original_price_val = v.findViewById(R.id.original_price_val);
        // The original-price views are hidden even though their texts are still filled below.
        original_price.setVisibility(View.GONE);
        original_price_val.setVisibility(View.GONE);

        TextView tv_price = v.findViewById(R.id.tv_price);
        TextView tv_price_units = v.findViewById(R.id.tv_price_units);
        View click_purchase = v.findViewById(R.id.click_purchase);
        click_purchase.setOnClickListener(this);

        TextView purchase_text1 = v.findViewById(R.id.purchase_text1);
        TextView purchase_text2 = v.findViewById(R.id.purchase_text2);

        TextView tv_subs_info = v.findViewById(R.id.tv_subs_info);

        // If sale data isn't loaded, the dialog dismisses itself, but the view is still returned
        // and the video below still starts.
        if (!FlashSaleManager.getInstance().loaded) {
            dismissAllowingStateLoss();
        } else {

            FlashSaleManager manager = FlashSaleManager.getInstance();

            BillingProduct product = FlashSaleManager.getInstance().getSaleInfo();
            text_title.setText(manager.getLocalized(product.title));

            // Swap the placeholder day count in the plan text for the active promo period
            String plan_text1 = manager.getLocalized(product.planText);
            // Only the first digit found of "1", "3" and "7" is replaced, in all its occurrences.
            // Example: "Free for 7 days" with period 3 becomes "Free for 3 days".
            if (plan_text1.contains("1")) {
                plan_text1 = plan_text1.replace("1", "" + PromoManager.getInstance().period);
            } else if (plan_text1.contains("3")) {
                plan_text1 = plan_text1.replace("3", "" + PromoManager.getInstance().period);
            } else if (plan_text1.contains("7")) {
                plan_text1 = plan_text1.replace("7", "" + PromoManager.getInstance().period);
            }

            slogan.setText(plan_text1);
            original_price.setText(manager.getLocalized(product.originalPrice));
            original_price_val.setText(product.originalPriceVal);

            // Shows the configured price until the store query below answers.
            tv_price.setText(product.price);
            tv_price_units.setText(manager.getLocalized(product.priceUnits));

            RecyclerView rv_product = v.findViewById(R.id.rv_privilege);
            rv_product.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_product.setAdapter(new SubsPrivilegeAdapter(product.privileges));

            purchase_text1.setText(manager.getLocalized(product.purchaseText1));
            purchase_text2.setText(manager.getLocalized(product.purchaseText2));

            tv_subs_info.setText(manager.getLocalized(product.subsInfo));

            // The callback swaps the configured price for the store price in tv_price,
            // purchase_text2 and tv_subs_info.
            BillingManager.getInstance().querySingleSku(product.sku,
                    new PriceUpdater(this, tv_price, purchase_text2, product, tv_subs_info));

            View bg = v.findViewById(R.id.bg);
            // Posted so the height is computed after the video view has been measured.
            videoView.post(new PromoLayoutRunnable(this, bg));
        }
        String uri = "android.resource://" + AppBootstrap.instance.application.getPackageName() + "/" + R.raw.vip;
        videoView.setVideoPath(uri);
        videoView.setVideoURI(Uri.parse(uri));
        // Playback is started here and again by VideoPreparedListener. Completion restarts it and
        // an error stops it.
        videoView.start();
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        return v;
    }

    @Override
    public void onDestroy() {
        BillingManager billingManager = BillingManager.getInstance();
        // Matches the registration made in onCreate, so the billing manager's list drops this
        // dialog.
        if (billingManager.purchaseListeners.contains(this)) {
            billingManager.purchaseListeners.remove(this);
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        PromoManager.getInstance().listener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        final PromoManager manager = PromoManager.getInstance();
        // The countdown is rebuilt only when key_launched is set and PromoManager has a sale tag,
        // and then only for a stored sale that has not ended.
        if (AppUtils.getBooleanPref("key_launched") && !TextUtils.isEmpty(manager.tag)) {
            PromoObject sale = LitePal.where("tag=?", manager.tag).findFirst(PromoObject.class);
            if (sale != null && !sale.isEnd()) {
                int period = sale.getPeriod();
                long launchTime = sale.getLaunchTime();
                // Remaining ms equals the period in days minus the time since launch. Example:
                // period 3, launched one hour ago, gives 259,200,000 − 3,600,000 = 255,600,000.
                long duration = period * 24 * 60 * 60 * 1000L - (System.currentTimeMillis() - launchTime);
                // The old timer is cancelled first, so it stops ticking before it is replaced.
                if (manager.timer != null) {
                    manager.timer.cancel();
                }
                // Ticks every 1000 ms.
                manager.timer = new SaleCountdownTimer(manager, duration, 1000L);
                manager.timer.start();
            }
        }

        // Consumes the back key so the dialog can't be closed with it. Other keys go to default
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        final PromoManager manager = PromoManager.getInstance();
        // Cancelling and clearing the shared timer keeps the countdown running only while the
        // dialog is started. onStart rebuilds it.
        if (manager.timer != null) {
            manager.timer.cancel();
            manager.timer = null;
        }
    }

    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
