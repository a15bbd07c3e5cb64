/*
 * Runs the home screen of the translator, with a navigation drawer, a history list fragment, a
 * search mode, and buttons for camera OCR, PDF picking and the store. onCreate wires the views,
 * starts ad SDK setup and registers with the event bus and the billing manager's VIP listener
 * list; onDestroy removes those registrations in reverse order. It also decides whether to ask for
 * a store review. Event bus handlers run on the main thread to attach the home banner and open
 * store dialogs, while onResume resets usage counters and drives the promotion dialog. Premium
 * state arrives live through onBillingClosed, which removes ads and marks TranslatorConfig ready.
 */
package com.mobile.translator.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bootstrap.AppBootstrap;
import app.base.BaseApplication;
import app.camera.config.TranslatorConfig;
import app.event.HistoryUpdateEvent;
import app.main.core.event.ShowSmallStoreEvent;
import app.main.core.event.ShowStorePromoEvent;
import app.purchase.ui.SmallStoreDialog;
import app.purchase.ui.StoreDialog;
import app.store.promo.SmallStorePromoDialog;
import app.store.promo.StorePromoDialog;
import app.ui.listener.DrawerOpenListener;
import app.ui.listener.HomeKeyListener;
import app.ui.listener.HomeSearchWatcher;
import app.ui.adapter.HistoryAdapter;
import app.history.HistoryFragment;
import app.util.AppUtils;
import app.document.util.DocumentUtils;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.material.navigation.NavigationView;
import com.mobile.translator.ui.pdf.PdfTranslationActivity;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import app.ads.AdManager;
import app.ads.SdkInitListener;
import app.ad.event.BannerLoadedEvent;
import app.ad.listener.AppLovinInitListener;
import app.ad.listener.MaxAdManager;
import app.billing.BillingManager;
import app.billing.listener.StateListener;
import app.log.AppLog;
import app.review.prompt.ReviewPromptBuilder;
import app.review.promotion.IgnoreClickListener;
import app.review.promotion.NoOpClickListener;
import app.review.promotion.OpenStoreListener;
import app.review.promotion.PromotionInfo;
import app.review.promotion.PromotionManager;
import app.review.prompt.ReviewPromptManager;
import app.review.prompt.ReviewConfig;
import app.dialog.SpeedDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, StateListener {
    /**
     * False until the first onResume; the first resume only sets it, so the promotion check runs
     * from the second resume on.
     */
    public boolean resumed;
    public HistoryFragment historyFragment;
    public View toolbarTitle;
    public View searchContainer;
    public EditText searchInput;
    public ImageButton cameraButton;
    public View searchBackButton;
    public TextView descriptionView;
    public LinearLayout bannerContainer;
    /**
     * Home banner view taken from AdManager's cache in onCreate; it stays null when no banner is
     * cached, and then the banner event handler and onBillingClosed skip it.
     */
    public View bannerAdView;
    public View vipButton;
    /**
     * Drawer header, kept so onBillingClosed can reveal the VIP badge after a purchase without
     * rebuilding the drawer.
     */
    public View headerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // AdManager is a shared singleton; pointing it at this activity is undone in onDestroy,
        // which also clears its cached ads.
        AdManager adManager = AdManager.getInstance();
        adManager.currentActivity = this;
        MaxAdManager maxManager = adManager.applovinManager;
        // Ad SDK setup runs only when the manager holds an AppLovin manager; the mediation
        // provider named max is set before initializeSdk is called, and the init listener reports
        // back through SdkInitListener to AdManager.
        if (maxManager != null) {
            SdkInitListener initListener = new SdkInitListener(adManager);
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.initializeSdk(this, new AppLovinInitListener(maxManager, initListener));
        }
        // Registration must come before any BannerLoadedEvent, store event or HistoryUpdateEvent
        // this screen should react to; events posted before this point are not delivered here.
        EventBus.getDefault().register(this);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The action bar title is hidden because the layout's own toolbar_title view is shown
            // instead and is swapped for the search box in search mode.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        DrawerLayout drawerLayout = findViewById(R.id.main_drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Navigation clicks go to DrawerOpenListener rather than the toggle; the toggle is still
        // added as a drawer listener and synced so its icon follows the drawer state.
        toolbar.setNavigationOnClickListener(new DrawerOpenListener(this, drawerLayout));
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        //加载侧滑 Header
        headerView = navigationView.getHeaderView(0);
        TextView textView = headerView.findViewById(R.id.head_version);
        View vipUser = headerView.findViewById(R.id.tv_vip_user);
        // The badge reflects premium state at creation; onBillingClosed turns it on later without
        // a restart.
        vipUser.setVisibility(BaseApplication.instance.isPremium() ? View.VISIBLE : View.GONE);
        // Stays empty when the package lookup fails, so the header then shows an empty version
        // text.
        String versionName = "";
        try {
            PackageManager manager = this.getApplicationContext().getPackageManager();

            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            Log.d("TAG", "本软件的版本号。。" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textView.setText(String.format("%s", versionName));

        //为菜单设置 Item 选中监听事件
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // Kept as fields because search mode hides the camera button and a HistoryUpdateEvent
        // hides the description.
        cameraButton = findViewById(R.id.main_camera);
        descriptionView = findViewById(R.id.main_des);


        // Scales the description from 0 to full size on both axes over 1000 ms, each time the
        // activity is created.
        PropertyValuesHolder scaleXHolder =
                PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f);
        PropertyValuesHolder scaleYHolder =
                PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(descriptionView, scaleXHolder, scaleYHolder).setDuration(1000).start();
        cameraButton.setOnClickListener(this);
        searchBackButton = findViewById(R.id.main_search_back);
        searchBackButton.setOnClickListener(this);
        findViewById(R.id.fl_pick_pdf).setOnClickListener(this);


        findViewById(R.id.main_search).setOnClickListener(this);
        searchContainer = findViewById(R.id.main_search_container);
        searchInput = findViewById(R.id.search_content);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // Typing and key presses in the search box are handled by helper classes that receive this
        // activity.
        searchInput.addTextChangedListener(new HomeSearchWatcher(this));
        searchInput.setOnKeyListener(new HomeKeyListener(this));
        // After a configuration change the fragment manager restores the earlier fragment under
        // this tag; reusing it avoids adding a second history list.
        historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("HIS_FRAGMENT");
        if (historyFragment == null) {
            historyFragment = new HistoryFragment();
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.his_container, historyFragment, "HIS_FRAGMENT");
        // Committed synchronously so historyFragment is attached before search clicks or back
        // presses reach it; allowing state loss lets the commit go through even after state has
        // been saved.
        transaction.commitNowAllowingStateLoss();

        // Non-premium users get a store dialog on every creation of this screen.
        if (!AppBootstrap.instance.hasPremium()) {
            showLaunchDialog();
        }
        vipButton = findViewById(R.id.main_vip);
        vipButton.setOnClickListener(this);
        // Shown only for non-premium users; its click opens the same store dialog as launch.
        vipButton.setVisibility(AppBootstrap.instance.hasPremium() ? View.GONE : View.VISIBLE);

        bannerContainer = findViewById(R.id.group_banner);
        // The banner view is only looked up here; it is placed into bannerContainer when the
        // matching BannerLoadedEvent arrives.
        Object bannerAd = AdManager.getInstance().getAdView("KEY_AD_BANNER_HOME");
        if (bannerAd != null) {
            bannerAdView = (View) bannerAd;
        }

        // Ask for a store review once the configured interval or launch count is reached
        ReviewPromptManager reviewTracker = ReviewPromptManager.getInstance();
        ReviewConfig reviewConfig = reviewTracker.config;
        // No prompt when the config is missing or disabled, or once the user has reviewed or
        // dismissed it.
        if (reviewConfig != null && reviewConfig.enabled && !reviewTracker.reviewed && !reviewTracker.dismissed) {
            // Two trigger modes: time elapsed since the last showing, or a creation count saved
            // across runs.
            if (reviewTracker.useTimeInterval) {
                long currentTimeMillis = System.currentTimeMillis();
                AppLog.d("checkReview:" + currentTimeMillis + "," + reviewTracker.lastShowTime + "," + reviewTracker.config.intervalMinutes);
                AppLog.d("checkReview:" + (currentTimeMillis - reviewTracker.lastShowTime) + "," + reviewTracker.config.intervalMinutes);
                long lastShowTime = reviewTracker.lastShowTime;
                // A lastShowTime of 0 means never shown, so the first check shows at once;
                // otherwise, with intervalMinutes 30, more than 1,800,000 ms must have passed.
                if (lastShowTime == 0L || currentTimeMillis - lastShowTime > reviewTracker.config.intervalMinutes * 60L * 1000L) {
                    reviewTracker.showReviewDialog(this);
                }
            } else {
                // Count mode counts each creation of this activity and saves the count so it
                // survives restarts; with triggerCount 3 the third creation is the first to show
                // the prompt.
                reviewTracker.showCount++;
                AppUtils.saveReviewPreference(getApplicationContext(), "KEY_REVIEW_SHOW_COUNT", reviewTracker.showCount);
                if (reviewTracker.showCount >= reviewTracker.config.triggerCount) {
                    reviewTracker.showReviewDialog(this);
                }
            }
        }

        BillingManager billingManager = BillingManager.getInstance();
        // The contains check keeps this activity from being listed twice.
        if (!billingManager.vipStateListeners.contains(this)) {
            billingManager.vipStateListeners.add(this);
        }
        // Mirrors premium state at startup; onBillingClosed sets it to true once a purchase
        // completes.
        TranslatorConfig.getInstance().ready = BaseApplication.instance.isPremium();
    }

    @Override
    public void onDestroy() {
        // Deregistration comes before super.onDestroy so billing and event callbacks stop reaching
        // views being torn down; the shared list would otherwise keep this activity referenced.
        BillingManager billingManager = BillingManager.getInstance();
        if (billingManager.vipStateListeners.contains(this)) {
            billingManager.vipStateListeners.remove(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Clears the activity reference set in onCreate and the manager's cached ads.
        AdManager adManager = AdManager.getInstance();
        adManager.currentActivity = null;
        adManager.cachedAds.clear();
    }

    /**
     * Called by BillingManager through StateListener and applies premium state live: VIP badge
     * shown, banner taken out of its container, store button hidden and translator config marked
     * ready.
     */
    @Override
    public void onBillingClosed() {
        headerView.findViewById(R.id.tv_vip_user).setVisibility(View.VISIBLE);
        // Only the banner view is removed; the container itself stays in the layout.
        if (bannerAdView != null)
            bannerContainer.removeView(bannerAdView);
        if (this.vipButton != null) {
            vipButton.setVisibility(View.GONE);
        }
        TranslatorConfig.getInstance().ready = true;
    }

    @Override
    public void onBillingFailed() {

    }

    @Override
    public void onConnected() {

    }

    /**
     * Shows StorePromoDialog once the key_launched flag is set, otherwise StoreDialog; both use
     * the tag m_tag, as do the small store dialogs opened by events.
     */
    public final void showLaunchDialog() {
        (AppUtils.getBooleanPref("key_launched") ? new StorePromoDialog() : new StoreDialog()).show(getSupportFragmentManager(), "m_tag");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannerLoadedEvent event) {
        // Banner events for other ad slots are ignored.
        if (!"KEY_AD_BANNER_HOME".equals(event.adKey)) {
            return;
        }

        // Nothing to attach when onCreate found no cached banner.
        if (bannerAdView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A view can have only one parent and addView throws if it still has one, so the
            // banner is detached from any earlier container first.
            ViewGroup parentView = (ViewGroup) bannerAdView.getParent();
            if (parentView != null) {
                parentView.removeView(bannerAdView);
            }
            bannerContainer.addView(bannerAdView, params);
            bannerAdView.setVisibility(View.VISIBLE);
            // Slides the banner up from one banner height below its place to 0 over 1300 ms; if it
            // has not been laid out yet its height is 0 and it appears without sliding.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(bannerAdView, "translationY",
                    bannerAdView.getHeight(), 0);
            translationY.setDuration(1300);
            translationY.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the cloud vision, OCR and translated-character counters if their
        // period is due; the due checks live in DocumentUtils.
        DocumentUtils.resetCloudVisionCountIfDue(getApplicationContext());
        DocumentUtils.resetOcrCountIfDue(getApplicationContext());
        DocumentUtils.resetTranslatedCharCountIfDue(getApplicationContext());
        if (resumed) {
            // Show the promotion dialog once enough resumes and time have passed
            PromotionManager promotionManager = PromotionManager.getInstance();
            // Without promotion data a fetch starts unless one is already running; the dialog can
            // only be considered on a later resume, after the data arrives.
            if (promotionManager.promotionInfo == null) {
                if (!promotionManager.loading) {
                    promotionManager.fetch();
                }
            } else {
                // A promotion whose appId equals the stored shown id is never offered again.
                String shownId = (String) AppUtils.getPromotionPreference(getApplicationContext(), promotionManager.lastAppIdKey, "");
                if (!promotionManager.promotionInfo.appId.equals(shownId)) {
                    int triggerCount = promotionManager.promotionInfo.activeCount;
                    // retryCount counts qualifying resumes in memory only; with activeCount 3 the
                    // third such resume is the first to reach the time check.
                    if (++promotionManager.retryCount >= triggerCount) {
                        long lastShowTime = (Long) AppUtils.getPromotionPreference(getApplicationContext(), promotionManager.lastShowTimeKey, 0L);
                        // resetTime is in minutes: with 60, at least 3,600,000 ms must separate
                        // showings; a stored time of 0 lets the first showing pass.
                        if (System.currentTimeMillis() - lastShowTime >= promotionManager.promotionInfo.resetTime * 60 * 1000) {
                            // An earlier promotion dialog still on screen is dismissed before a
                            // new one is built.
                            Dialog dialog = promotionManager.dialog;
                            if (dialog != null && dialog.isShowing()) {
                                promotionManager.dialog.dismiss();
                            }
                            ReviewPromptBuilder builder = new ReviewPromptBuilder(this);
                            PromotionInfo info = promotionManager.promotionInfo;
                            builder.title = info.title;
                            builder.message = info.message;
                            // Button labels come from the goUrl and cancelUrl fields of the
                            // promotion info.
                            String positiveText = info.goUrl;
                            OpenStoreListener openStoreListener = new OpenStoreListener(promotionManager, this);
                            builder.positiveText = positiveText;
                            builder.positiveListener = openStoreListener;
                            String negativeText = promotionManager.promotionInfo.cancelUrl;
                            // With a cancel label the negative button uses IgnoreClickListener;
                            // without one it falls back to the system Cancel label and a
                            // NoOpClickListener.
                            if (negativeText != null) {
                                IgnoreClickListener ignoreListener = new IgnoreClickListener(promotionManager);
                                builder.negativeText = negativeText;
                                builder.negativeListener = ignoreListener;
                            } else {
                                NoOpClickListener noOpListener = new NoOpClickListener(promotionManager);
                                builder.negativeText = builder.context.getText(android.R.string.cancel);
                                builder.negativeListener = noOpListener;
                            }
                            // The built dialog is stored on the manager so the next showing can
                            // dismiss it; the show time is saved and retryCount restarts at 0.
                            promotionManager.dialog = builder.create();
                            AppUtils.savePromotionPreference(getApplicationContext(), promotionManager.lastShowTimeKey, System.currentTimeMillis());
                            promotionManager.retryCount = 0;
                        }
                    }
                }
            }
        } else {
            resumed = true;
        }

        BillingManager billingManager = BillingManager.getInstance();
        // Product details are queried whenever the list is still empty, so an earlier query that
        // brought nothing is repeated on the next resume.
        if (billingManager.skuDetailsList.isEmpty()) {
            billingManager.querySkuDetails("inapp");
        }
    }

    /**
     * The permissions library runs this method again once every permission of request 2021 is
     * granted, which then takes the picker branch.
     */
    @AfterPermissionGranted(2021)
    private void pickPdfWithPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (AppUtils.hasPermissions(this, perms)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // A vendor file-manager pick action is used when some activity resolves it; otherwise
            // the chooser wraps the standard openable PDF request. Either way the result comes
            // back under request 10002.
            Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            samsungIntent.putExtra("CONTENT_TYPE", "application/pdf");
            samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);
            PackageManager manager = getPackageManager();
            // A null PackageManager is treated like an unresolved intent, so the standard request
            // is used.
            ResolveInfo info = manager == null ? null : manager.resolveActivity(samsungIntent, 0);
            startActivityForResultWithLog(this,
                    Intent.createChooser(info != null ? samsungIntent : intent, "Open file"), 10002);
        } else {
            String rationale = getString(R.string.permission_pdf_rationale);
            PermissionHelper<? extends Activity> helper = PermissionHelper.newInstance(this);

            String currentRationale;
            if (rationale == null) {
                currentRationale = helper.getContext().getString(pub.devrel.easypermissions.R.string.rationale_ask);
            } else {
                currentRationale = rationale;
            }

            String currentPositive = helper.getContext().getString(android.R.string.ok);
            String currentNegative = helper.getContext().getString(android.R.string.cancel);
            String[] requestedPermissions = perms.clone();

            // While the permission is missing, a rationale dialog appears if the system says one
            // should be shown for any of them; otherwise the system request goes out directly
            // under code 2021.
            if (!AppUtils.hasPermissions(helper.getContext(), requestedPermissions.clone())) {
                String[] deniedPermissions = requestedPermissions.clone();
                if (analysePermissions(helper, deniedPermissions)) {
                    helper.showRequestPermissionRationale(currentRationale, currentPositive, currentNegative, -1,
                            2021, deniedPermissions);
                    return;
                }
                helper.directRequestPermissions(2021, deniedPermissions);
                return;
            }
            // Everything is already granted: report success for all permissions
            Object host = helper.getHost();
            String[] grantedPermissions = requestedPermissions.clone();
            int[] grantResults = new int[grantedPermissions.length];
            for (int i = 0; i < grantedPermissions.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            AppUtils.dispatchPermissionsResult(2021, grantedPermissions, grantResults, host);
        }
    }


    /**
     * Returns true as soon as any permission needs a rationale; an empty array gives false.
     */
    private boolean analysePermissions(PermissionHelper<? extends Activity> helper, @NonNull String[] permissions) {
        for (String perms : permissions) {
            if (helper.shouldShowRequestPermissionRationale(perms)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached from a camera click when the permission is held and from a camera grant in
     * onRequestPermissionsResult.
     */
    public void openOcrActivity() {
        startActivityWithLog(this, new Intent(this, OcrActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the PDF picker result 10002 is handled; a null data intent ends the method without
        // opening anything.
        switch (requestCode) {
            case 10002:
                if (data == null) {

                    return;
                }
                // The picked URI goes to PdfTranslationActivity, which is started only on Lollipop
                // or later.
                Uri resultData = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PdfTranslationActivity.start(this, resultData);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode, undoing what the main_search click set up and reloading
        // history; next it closes an open drawer; only then does it leave the screen.
        if (searchContainer.getVisibility() == View.VISIBLE) {
            toolbarTitle.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            searchBackButton.setVisibility(View.GONE);
            // Clearing the text is seen by HomeSearchWatcher like any other edit.
            searchInput.setText("");
            cameraButton.setVisibility(View.VISIBLE);
            if (historyFragment != null) {
                historyFragment.loadDatabase();
            }
        } else {
            DrawerLayout drawerLayout = findViewById(R.id.main_drawer);
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Store dialogs from events are added through a transaction that allows state loss, so an
     * event arriving after state is saved still adds the dialog instead of throwing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowStorePromoEvent event) {
        SmallStorePromoDialog promoDialog = new SmallStorePromoDialog();
        getSupportFragmentManager().beginTransaction().add(promoDialog, "m_tag").commitAllowingStateLoss();
    }

    /**
     * Any history change hides the intro description until the screen is created again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryUpdateEvent event) {
        descriptionView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowSmallStoreEvent event) {
        SmallStoreDialog smallStoreDialog = new SmallStoreDialog();
        getSupportFragmentManager().beginTransaction().add(smallStoreDialog, "m_tag").commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The drawer closes before any navigation; returning false leaves the tapped item unselected
     * in the NavigationView.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        ((DrawerLayout) findViewById(R.id.main_drawer)).closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_favor) {
            startActivityWithLog(this, new Intent(this, FavorActivity.class));
        } else if (item.getItemId() == R.id.nav_speech_speed) {
            new SpeedDialogFragment().show(getSupportFragmentManager(), "speed");
        } else if (item.getItemId() == R.id.nav_photo_pdf) {
            startActivityWithLog(this, new Intent(this, OcrActivity.class).putExtra("pdf", true));
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a camera grant in the first entry opens OCR directly; every other result, including
        // the storage request 2021 and a camera denial, goes to AppUtils for dispatch to this
        // activity.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && permissions[0].equals(Manifest.permission.CAMERA)) {
            openOcrActivity();
        } else {
            AppUtils.dispatchPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_camera:
                // Before Marshmallow permissions are granted at install, so OCR opens at once;
                // from Marshmallow on the camera permission is checked and requested with code
                // 2020 when missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2020);
                    } else {
                        openOcrActivity();
                    }
                } else {
                    openOcrActivity();
                }
                break;
            case R.id.main_search:
                AppUtils.showKeyboard(searchInput);
                toolbarTitle.setVisibility(View.GONE);
                searchContainer.setVisibility(View.VISIBLE);
                searchBackButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.GONE);
                if (historyFragment != null) {
                    HistoryAdapter adapter = historyFragment.adapter;
                    adapter.refreshSource = true;
                    adapter.getFilter().filter("");
                }
                break;
            case R.id.main_search_back:
                // The keyboard is hidden before delegating to onBackPressed, which leaves search
                // mode because the search box is visible here.
                AppUtils.hideKeyboard(searchInput);
                onBackPressed();
                break;
            case R.id.main_vip:
                showLaunchDialog();
                break;
            case R.id.fl_pick_pdf:
                // PDF picking is offered only on Lollipop or later, matching the version check on
                // the result path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    pickPdfWithPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Logs a fixed marker through the SDK logger, then starts the intent; a null intent is skipped
     * without starting anything.
     */
    public static void startActivityWithLog(Activity paramActivity, Intent paramIntent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (paramIntent == null) {
          return;
        }
        paramActivity.startActivity(paramIntent);
    }

    /**
     * Same as startActivityWithLog but for results; the request code comes back to
     * onActivityResult of the given activity.
     */
    public static void startActivityForResultWithLog(FragmentActivity paramFragmentActivity, Intent paramIntent, int paramInt)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");

        if (paramIntent == null) {
          return;
        }
        paramFragmentActivity.startActivityForResult(paramIntent, paramInt);
    }
}
