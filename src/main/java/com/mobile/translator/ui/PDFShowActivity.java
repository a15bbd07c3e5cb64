/*
 * Displays a PDF given by the pdfUrl (file path) and pdfName intent extras, with the name as the
 * toolbar title and a page label that PdfPageChangeListener can reach through this activity. A
 * gradient is painted on the system status-bar view during onCreate, on the first idle moment and
 * after every later decor layout change. A doc-scan banner ad is fetched at create time but added
 * and slid into view only when a matching BannerLoadedEvent arrives.
 */
package com.mobile.translator.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import app.ui.listener.PdfBackClickListener;
import app.ui.listener.PdfPageChangeListener;
import app.ui.listener.PdfPageErrorListener;
import com.snap.hi.translator.R;

import java.io.File;

import app.ads.AdManager;
import app.ad.event.BannerLoadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PDFShowActivity extends AppCompatActivity {
    public TextView pagerText;
    public View statusBarBackground;
    public View bannerView;
    public LinearLayout bannerContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfshow);

        // Returning false removes the idle handler after its first run. It repaints once the first
        // frame has been queued and installs a layout listener that repaints after every relayout.
        // If the status-bar view is not found yet, the field stays null and the next call searches
        // again.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshStatusBar(PDFShowActivity.this);
                getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        refreshStatusBar(PDFShowActivity.this);
                    }
                });
                return false;
            }
        });

        applyStatusBarBackground();

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new PdfBackClickListener(this));

        // pdfUrl must be present: new File with a null path throws NullPointerException.
        String pdfPath = getIntent().getStringExtra("pdfUrl");
        String pdfName = getIntent().getStringExtra("pdfName");

        PDFView pdfView = findViewById(R.id.pdfView);

        File pdfFile = new File(pdfPath);
        // configure the viewer and load the document
        pdfView.fromFile(pdfFile)
                .defaultPage(0)
                .onPageChange(new PdfPageChangeListener(this))
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .spacing(1)
                .onPageError(new PdfPageErrorListener(this))
                .load();

        TextView title = findViewById(R.id.toolbar_title);
        pagerText = findViewById(R.id.toolbar_pager);
        title.setText(pdfName);

        bannerContainer = findViewById(R.id.group_banner);

        // If no banner is ready now, bannerView stays null and later BannerLoadedEvents add
        // nothing.
        Object ad = AdManager.getInstance().getAdView("KEY_AD_BANNER_DOC_SCAN");
        if (ad != null) {
            bannerView = (View) ad;
        }

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannerLoadedEvent event) {
        if (!"KEY_AD_BANNER_DOC_SCAN".equals(event.adKey)) {
            return;
        }

        if (bannerView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A View can have only one parent, and addView on a view that still has one throws
            // IllegalStateException, so the banner is detached first.
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeView(bannerView);
            }

            bannerContainer.addView(bannerView, layoutParams);
            bannerView.setVisibility(View.VISIBLE);

            // Slides the banner up from one banner height below its place to 0 over 1.3 seconds.
            // If it has not been laid out yet, its height is 0 and no slide is visible.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bannerView, "translationY",
                    bannerView.getHeight(),
                    0
            );
            objectAnimator.setDuration(1300L);
            objectAnimator.start();
        }
    }

    public static void refreshStatusBar(PDFShowActivity pdfShowActivity) {
        pdfShowActivity.applyStatusBarBackground();
    }

    public final void applyStatusBarBackground() {
        // Looks up the framework's statusBarBackground id once. If getIdentifier returns 0 or the
        // view is absent, findViewById gives null and nothing is painted.
        if (statusBarBackground == null) {
            statusBarBackground =
                    getWindow()
                            .findViewById(
                                    getResources().getIdentifier(
                                            "statusBarBackground", "id", "android"));
        }

        if (statusBarBackground != null) {
            statusBarBackground.setBackgroundResource(R.drawable.color_gradient_shape);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so no events are delivered after destroy.
        EventBus.getDefault().unregister(this);
    }
}
