/*
 * Shows the saved favorites list in a RecyclerView, with a multi-select delete mode and an
 * optional banner ad. onCreate wires the toolbar, binds a FavorAdapter to the list with an empty
 * view, starts a FavorLoadTask and hands this activity to three adapter listeners. The favorites
 * list object is passed to the adapter's constructor, and selectedIds holds the ids of rows whose
 * select flag is set. toggleSelection keeps those two in step and shows the count as the title.
 * Deleting removes rows through LitePal and posts FavorChangedEvent, which this activity receives
 * on the main thread to reload. EventBus registration starts in onCreate and ends in onDestroy.
 */
package com.mobile.translator.ui;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.translator.core.base.event.FavorChangedEvent;
import app.ui.listener.FavorDeleteListener;
import app.ui.listener.FavorItemClickListener;
import app.ui.listener.FavorLoadTask;
import app.ui.listener.FavorLongClickListener;
import app.ui.adapter.FavorAdapter;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.mobile.translator.framework.model.FavorBean;
import com.snap.hi.translator.R;

import app.ads.AdManager;
import app.ad.event.BannerLoadedEvent;
import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class FavorActivity extends AppCompatActivity implements View.OnClickListener {
    public FavorAdapter adapter;
    public AdView adView;
    public AppBarLayout appBarLayout;
    public ImageView backButton;
    public FrameLayout adContainer;
    /**
     * Guard read before each FavorLoadTask start, so a reload is skipped while it is true.
     */
    public boolean loading;
    public ImageView deleteButton;
    /**
     * The same list object is given to FavorAdapter, so flag changes here become visible once the
     * adapter is notified.
     */
    public ArrayList<FavorBean> favorites = new ArrayList<>();
    /**
     * Ids of rows currently marked selected; the delete button acts on these and its size is the
     * title's count.
     */
    public List<Long> selectedIds = new ArrayList<>();
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public View statusBarView;
    public Toolbar toolbar;
    public TextView titleText;

    /**
     * Flips the select flag of the row at position and adds or removes its id to match, then
     * redraws that row. Example: selecting rows 0 and 2 shows "2"; tapping row 0 again drops its
     * id and shows "1". The position must be a valid index, or get throws.
     */
    public static void toggleSelection(FavorActivity favorActivity, int position) {
        if (favorActivity.favorites.get(position).isSelect()) {
            favorActivity.favorites.get(position).setSelect(false);
            // Boxing with Long.valueOf picks List.remove(Object), which removes the matching id,
            // not remove(int), which would treat the id as an index.
            favorActivity.selectedIds.remove(Long.valueOf(favorActivity.favorites.get(position).getId()));
        } else {
            favorActivity.favorites.get(position).setSelect(true);
            favorActivity.selectedIds.add(Long.valueOf(favorActivity.favorites.get(position).getId()));
        }
        favorActivity.adapter.notifyItemChanged(position);
        // The count is turned into a String first, because setText(int) would read the number as a
        // resource id.
        favorActivity.titleText.setText("" + favorActivity.selectedIds.size());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            // Edit mode is read from the first row's open flag. With an empty list, or a first row
            // that is not open, the button acts as normal back navigation.
            if (this.favorites.size() <= 0 || !this.favorites.get(0).isOpen()) {
                onBackPressed();
                return;
            }
            // Otherwise the tap leaves edit mode: flags are cleared and the toolbar is restored.
            for (FavorBean favorBean : this.favorites) {
                favorBean.setOpen(false);
                favorBean.setSelect(false);
            }
            this.adapter.notifyDataSetChanged();
            this.deleteButton.setVisibility(View.GONE);
            this.titleText.setText(R.string.setting_phrasebook);
            this.backButton.setImageResource(R.drawable.camera_back_white);
            this.selectedIds.clear();
        } else if (view.getId() == R.id.btn_delete && this.selectedIds.size() > 0) {
            // Every id is deleted first, then one FavorChangedEvent reloads the list.
            for (Long longValue : this.selectedIds) {
                // Deletes the row with this id; an id with no row removes nothing, and the
                // returned count is ignored.
                LitePal.delete(FavorBean.class, longValue.longValue());
            }
            EventBus.getDefault().post(new FavorChangedEvent());
            // The post is made on the main thread, so the MAIN-mode subscriber runs inside post()
            // and the reload task is already started before the selection is cleared here.
            resetSelection();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_history);
        // The idle handler runs once, after the main queue has drained and the window has been
        // laid out. It tints the status bar again and then repeats the tint after every later
        // layout of the decor view.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                FavorActivity.applyStatusBarTint(FavorActivity.this);
                FavorActivity.this.getWindow().getDecorView()
                        .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                FavorActivity.applyStatusBarTint(FavorActivity.this);
                            }
                        });
                // Returning false removes the idle handler after its single run.
                return false;
            }
        });
        // An early attempt; if the status bar view cannot be found yet, the field stays null and
        // later calls look it up again.
        tintStatusBar();
        // Registered before any event can be posted; onDestroy unregisters, since EventBus rejects
        // a second registration of the same object.
        EventBus.getDefault().register(this);
        this.toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.appBarLayout = findViewById(R.id.appBarLayout);
        // State-list animators for elevation exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.appBarLayout.setStateListAnimator(
                    AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.appbar_elevation));
        }
        this.backButton = findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        this.titleText = findViewById(R.id.toolbar_title);
        this.titleText.setText(R.string.setting_phrasebook);
        this.deleteButton = findViewById(R.id.btn_delete);
        this.deleteButton.setOnClickListener(this);
        this.progressBar = findViewById(R.id.progress_history);
        this.recyclerView = findViewById(R.id.recyclerView_history);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new FavorAdapter(this.favorites);
        FavorAdapter favorAdapter = this.adapter;
        RecyclerView recyclerView2 = this.recyclerView;
        // Attach the adapter to the list and give it an empty view
        if (favorAdapter.attachedRecyclerView != null) {
            throw new RuntimeException("Don't bind twice");
        }
        favorAdapter.attachedRecyclerView = recyclerView2;
        recyclerView2.setAdapter(favorAdapter);
        ViewGroup parent = favorAdapter.attachedRecyclerView;
        if (parent == null) {
            throw new RuntimeException("please bind recyclerView first!");
        }
        // Inflating with the parent but without attaching gives the view layout params of the
        // parent's type without adding it to the list.
        View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favor_empty_view, parent,
                false);
        boolean emptyLayoutCreated;
        // The wrapper FrameLayout is created only once. Its width and height copy the empty view's
        // own layout params when it has them; otherwise it fills the list.
        if (favorAdapter.emptyLayout == null) {
            favorAdapter.emptyLayout = new FrameLayout(emptyView.getContext());
            ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams emptyParams = emptyView.getLayoutParams();
            if (emptyParams != null) {
                params.width = emptyParams.width;
                params.height = emptyParams.height;
            }
            favorAdapter.emptyLayout.setLayoutParams(params);
            emptyLayoutCreated = true;
        } else {
            emptyLayoutCreated = false;
        }
        // Any earlier empty view is replaced, so the wrapper holds one child.
        favorAdapter.emptyLayout.removeAllViews();
        favorAdapter.emptyLayout.addView(emptyView);
        favorAdapter.showEmptyView = true;
        // A row is announced only when the wrapper was just created and the adapter counts one
        // empty-view row; an existing wrapper only gets its child swapped.
        if (emptyLayoutCreated && favorAdapter.getEmptyViewCount() == 1) {
            favorAdapter.notifyItemInserted(0);
        }
        this.recyclerView.setAdapter(this.adapter);
        // Both the list and the progress bar start hidden.
        this.recyclerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.adContainer = findViewById(R.id.ad_container);
        // Only a banner already cached under this key is used. With none, adView stays null and
        // the banner event below does nothing.
        Object cachedAd = AdManager.getInstance().getAdView("KEY_AD_BANNER_COLLECTION");
        if (cachedAd != null) {
            this.adView = (AdView) cachedAd;
        }
        AppLog.log("\u52a0\u8f7dBanner\uff1a" + cachedAd);
        // The list is loaded only when no load is running. The change event below follows the
        // same rule.
        if (!this.loading) {
            new FavorLoadTask(this).execute(new Void[0]);
        }
        // Each listener receives this activity, so it can act on its list, selection and views.
        this.adapter.setOnItemLongClickListener(new FavorLongClickListener(this));
        this.adapter.setOnItemClickListener(new FavorItemClickListener(this));
        this.adapter.setOnItemChildClickListener(new FavorDeleteListener(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavorChangedEvent favorChangedEvent) {
        // Same guard as in onCreate: a change event arriving while loading is true starts no
        // second task.
        if (!this.loading) {
            new FavorLoadTask(this).execute(new Void[0]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannerLoadedEvent bannerLoadedEvent) {
        StringBuilder sb = new StringBuilder();
        sb.append("\u52a0\u8f7dBanner\u6210\u529f\uff1a");
        sb.append(bannerLoadedEvent.adKey);
        AppLog.log(sb.toString());
        // Acts only for this screen's banner key, while the activity is not finishing and a cached
        // AdView exists.
        if ("KEY_AD_BANNER_COLLECTION".equals(bannerLoadedEvent.adKey) && !isFinishing()) {
            if (this.adView != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A view can have only one parent, so the ad is detached from any earlier
                // container before being added here; otherwise addView would throw.
                ViewGroup viewGroup = (ViewGroup) this.adView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(this.adView);
                }
                this.adContainer.addView(this.adView, layoutParams);
                this.adView.setVisibility(View.VISIBLE);
                // Slides the ad up from its own height to 0 over 1300 ms; if it has not been
                // measured yet, its height is 0 and no slide is visible.
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.adView, "translationY",
                        new float[]{this.adView.getHeight(), 0.0f});
                ofFloat.setDuration(1300);
                ofFloat.start();
            }
        }
    }

    /**
     * Static bridge used by the anonymous idle and layout listeners in onCreate.
     */
    public static void applyStatusBarTint(FavorActivity activity) {
        activity.tintStatusBar();
    }

    /**
     * Leaves edit mode after a delete: clears every select and open flag (refreshing the adapter
     * only if there are rows), hides delete, restores the title and back icon and empties
     * selectedIds.
     */
    public final void resetSelection() {
        if (this.favorites.size() > 0) {
            for (FavorBean favorBean : this.favorites) {
                favorBean.setSelect(false);
                favorBean.setOpen(false);
            }
            this.adapter.notifyDataSetChanged();
        }
        this.deleteButton.setVisibility(View.GONE);
        this.titleText.setText(R.string.setting_phrasebook);
        this.backButton.setImageResource(R.drawable.camera_back_white);
        this.selectedIds.clear();
    }

    /**
     * Looks up the platform's status bar background view by its android id name and caches it once
     * found. While the lookup yields null, the tint is skipped and the lookup is tried again on
     * the next call.
     */
    public final void tintStatusBar() {
        if (this.statusBarView == null) {
            this.statusBarView = getWindow().findViewById(
                    getResources().getIdentifier("statusBarBackground", "id", "android"));
        }
        View view = this.statusBarView;
        if (view != null) {
            view.setBackgroundResource(R.drawable.color_gradient_shape);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so that no posted event reaches this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
