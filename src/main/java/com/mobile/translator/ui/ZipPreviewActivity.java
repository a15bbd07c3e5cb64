/*
 * Lists the files of an extracted resource directory in a two-column grid titled with the zip
 * file's name, and shows a banner ad once it loads. onCreate checks that both intent paths exist,
 * fills imageFiles and gives it to DocumentAdapter; item clicks go to ZipPreviewClickListener with
 * both paths. The banner view is fetched by key in onCreate but is attached only in onEvent, when
 * a BannerLoadedEvent with the same key arrives. The status bar background is set right away,
 * again at the first idle moment, and on every layout change.
 */
package com.mobile.translator.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.ad.event.BannerLoadedEvent;
import app.ui.listener.ZipBackListener;
import app.ui.listener.ZipPreviewClickListener;
import app.ui.adapter.DocumentAdapter;

import com.snap.hi.translator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZipPreviewActivity extends AppCompatActivity {

    public List<File> imageFiles = new ArrayList<>();
    /**
     * Cached platform status bar background view; it stays null until the lookup in
     * setStatusBarBackground succeeds.
     */
    public View statusBarView;
    public LinearLayout bannerContainer;
    /**
     * Banner from AdManager for KEY_AD_BANNER_DOC_SCAN; it is null if none was available in
     * onCreate, and in that case onEvent shows nothing.
     */
    public View adBannerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_preview);

        // 使用空闲处理器更新状态栏
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                updateStatusBar(ZipPreviewActivity.this);
                getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        updateStatusBar(ZipPreviewActivity.this);
                    }
                });
                // Returning false drops this idle handler after one run, so only one layout
                // listener is added.
                return false;
            }
        });

        setStatusBarBackground();

        // 查找并设置Toolbar
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new ZipBackListener(this));

        // 获取传递的zipPath和resourcePath
        String zipPath = getIntent().getStringExtra("zipPath");
        String resourcePath = getIntent().getStringExtra("resourcePath");

        // Both paths must be non-empty and exist on disk; otherwise the screen is closed.
        if (!TextUtils.isEmpty(zipPath) && new File(zipPath).exists() && !TextUtils.isEmpty(resourcePath) && new File(resourcePath).exists()) {
            // 设置Toolbar标题为zipPath的文件名
            File zipFile = new File(zipPath);
            TextView title = findViewById(R.id.toolbar_title);
            title.setText(zipFile.getName());

            // 初始化RecyclerView
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2)); // 每行显示2个文件


            // Screen width in pixels, passed to the adapter along with the two-column layout.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;


            // 遍历resourcePath下的所有文件
            File resourceFile = new File(resourcePath);
            // listFiles returns null for a path that is not a directory or on an I/O error, and
            // that case also closes the screen.
            if (resourceFile.exists() && resourceFile.listFiles() != null) {
                imageFiles.addAll(Arrays.asList(resourceFile.listFiles()));


                DocumentAdapter documentAdapter = new DocumentAdapter(imageFiles,screenWidth);
                recyclerView.setAdapter(documentAdapter);
                documentAdapter.setOnItemClickListener(new ZipPreviewClickListener(ZipPreviewActivity.this,resourcePath,zipPath));
            } else {
                onBackPressed();
            }
        } else {
            // onBackPressed does not return from onCreate, so the banner lookup and EventBus
            // registration below still run on every path, and onDestroy can always unregister.
            onBackPressed();
        }
        bannerContainer = findViewById(R.id.group_banner);
        Object ad = AdManager.getInstance().getAdView("KEY_AD_BANNER_DOC_SCAN");
        if (ad != null) {
             adBannerView = (View) ad;
        }

        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannerLoadedEvent event) {
        // Events for any other ad key are ignored.
        if ("KEY_AD_BANNER_DOC_SCAN".equals(event.adKey)) {
            if (adBannerView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // A view can have only one parent, so the banner is detached from any previous
                // container first; otherwise addView would throw.
                ViewGroup parent = (ViewGroup) adBannerView.getParent();
                if (parent != null) {
                    parent.removeView(adBannerView);
                }
                bannerContainer.addView(adBannerView, params);
                adBannerView.setVisibility(View.VISIBLE);
                // Slides the banner up from an offset equal to its current height to its resting
                // place over 1300 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(adBannerView, "translationY", adBannerView.getHeight(), 0);
                animator.setDuration(1300);
                animator.start();
            }

        } else {
            return;
        }

    }
    public static void updateStatusBar(ZipPreviewActivity activity) {

        activity.setStatusBarBackground();
    }

    public final void setStatusBarBackground() {
        if (statusBarView == null) {
            statusBarView = getWindow().findViewById(getResources().getIdentifier("statusBarBackground", "id", "android"));
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.color_gradient_shape);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters after super.onDestroy, ending banner event delivery to this activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
