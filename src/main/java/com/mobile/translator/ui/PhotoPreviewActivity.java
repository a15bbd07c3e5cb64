/*
 * Shows one image file, or every entry of a directory, as swipeable zoomable pages, with the zip
 * file's name as the toolbar title. onCreate reads the intent extras, fills previewFiles and gives
 * it to PhotoPagerAdapter, which builds one ZoomableImageView per page from that shared list. The
 * status bar background is set right away, again when the message queue first goes idle, and on
 * every later layout change, with the found view cached in statusBarView.
 */
package com.mobile.translator.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.listener.PageIndicatorUpdater;
import app.ui.listener.PhotoPreviewBackListener;
import app.ui.listener.PhotoPreviewPageListener;
import app.util.AppUtils;

import app.widget.zoom.ZoomableImageView;

import com.snap.hi.translator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPreviewActivity extends AppCompatActivity {

    /**
     * Pages in display order, filled once in onCreate before the adapter is attached and read by
     * the adapter by position.
     */
    public List<File> previewFiles = new ArrayList<>();
    public View statusBarView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        // 使用空闲处理器更新状态栏
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                updateStatusBar(PhotoPreviewActivity.this);
                getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        updateStatusBar(PhotoPreviewActivity.this);
                    }
                });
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
        toolbar.setNavigationOnClickListener(new PhotoPreviewBackListener(this));

        // The page to open on; it defaults to the first page.
        int position = getIntent().getIntExtra("position", 0);
        String imagePath = getIntent().getStringExtra("resourcePath");
        String zipPath = getIntent().getStringExtra("zip_file");

        // imagePath is a directory of pages or one image file. If it is empty or does not exist, the screen is
        // closed.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            File file = new File(imagePath);
            // A single file becomes a one-page list; otherwise every directory entry becomes a
            // page, in the order listFiles returns them.
            File[] files = file.isFile() ? new File[]{file} : file.listFiles();

            previewFiles.addAll(Arrays.asList(files));

            // 设置标题为ZIP文件名
            TextView title = findViewById(R.id.toolbar_title);
            title.setText(new File(zipPath).getName());

            TextView index = findViewById(R.id.toolbar_index);
            ViewPager viewPager = findViewById(R.id.viewPager);
            viewPager.setAdapter(new PhotoPagerAdapter());
            // Queued with post so that PageIndicatorUpdater runs after the current onCreate work,
            // once the pager already has its adapter.
            viewPager.post(new PageIndicatorUpdater(this, viewPager, position, index));
            viewPager.addOnPageChangeListener(new PhotoPreviewPageListener(this, index));
        } else {
            onBackPressed();
        }
    }


    public static void updateStatusBar(PhotoPreviewActivity activity) {
        activity.setStatusBarBackground();
    }

    /**
     * Looks up the platform's status bar background view by its android id name and caches it once
     * found; while it is not found, statusBarView stays null, so a later call retries the lookup
     * and nothing is painted.
     */
    public final void setStatusBarBackground() {
        if (statusBarView == null) {
            statusBarView = getWindow().findViewById(getResources().getIdentifier("statusBarBackground", "id", "android"));
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.color_gradient_shape);
        }
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return previewFiles.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ZoomableImageView photoView = new ZoomableImageView(PhotoPreviewActivity.this);
            // Each page gets a fresh view, and destroyItem removes the pages the pager drops, so
            // views are not reused.
            photoView.fitToScreen = true;
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            File imageFile = previewFiles.get(position);
            // A missing file still yields an empty page, which keeps the page count and positions
            // aligned with previewFiles.
            if (imageFile.exists()) {
                AppUtils.loadImage(PhotoPreviewActivity.this, photoView, imageFile.getAbsolutePath());
            }
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key object returned by instantiateItem is the page view itself, so identity is
            // the whole match.
            return view == object;
        }
    }
}
