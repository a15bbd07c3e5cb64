/*
 * Shows stored history records in a RecyclerView and reloads them from LitePal on creation and on
 * each HistoryChangedEvent delivered on the main thread. loadDatabase hides the list behind a
 * progress bar while an AsyncTask queries. It then refills historyList, which the adapter shares,
 * and refreshes the adapter. Row taps go to HistoryItemClickListener and "more" buttons to
 * HistoryChildClickListener. The child listener calls showPopup, which places an ItemActionPopup
 * beside the row and attaches a HistoryPopupCallback holding the row's type and position.
 * shareFile sends a file through the system share chooser.
 */
package app.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ItemActionPopup;
import app.document.util.DocumentUtils;
import app.event.HistoryChangedEvent;
import app.event.HistoryUpdateEvent;
import app.ui.adapter.HistoryAdapter;

import com.mobile.translator.bean.HistoryBean;
import com.snap.hi.translator.R;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Lists history records, newest first, and opens a popup of actions for a row. The instance is
 * retained across configuration changes. register in onCreate is paired with unregister in onDestroy.
 */
public class HistoryFragment extends Fragment {

    /**
     * Log tag shared with RenameClickListener.
     */
    public static final String TAG = HistoryFragment.class.getSimpleName();
    public HistoryAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place. Listeners
     * index it by adapter position.
     */
    public List<HistoryBean> historyList;
    public RecyclerView recyclerView;
    public View rootView;
    public ProgressBar progressBar;


    public static void showPopup(@NonNull HistoryFragment host, final View itemView, final int type, final int position) {
        boolean hasAddFavor = false;
        // Only camera-type rows (type 1) check favorite status, keyed on the target language and
        // the trimmed source text. Other types pass false.
        if (type == 1) {
            HistoryBean bean = host.historyList.get(position);
            hasAddFavor = DocumentUtils.isFavorite(bean.getTargetLanguage(), bean.getSourceText().trim());
        }

        ItemActionPopup itemActionPopup = new ItemActionPopup(host.getContext(), type, hasAddFavor);

        int[] popupLocation = new int[2];

        View contentViewItem = itemActionPopup.contentView;
        int y = 0;
        int x = 0;
        int windowHeight = 0;
        int windowWidth = 0;
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);

        int anchorHeight = itemView.getHeight();
        int anchorWidth = itemView.getWidth();

        WindowManager heightWindowManager = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics heightMetrics = new DisplayMetrics();
        heightWindowManager.getDefaultDisplay().getMetrics(heightMetrics);
        windowHeight = heightMetrics.heightPixels;
        WindowManager widthWindowManager = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics widthMetrics = new DisplayMetrics();
        widthWindowManager.getDefaultDisplay().getMetrics(widthMetrics);
        windowWidth = widthMetrics.widthPixels;

        // measure(0, 0) uses unspecified specs, so the measured height is the popup content's
        // natural height before it is shown.
        contentViewItem.measure(0, 0);

        int itemMeasuredHeight = contentViewItem.getMeasuredHeight();
        Log.d(TAG, "windowHeight:" + itemMeasuredHeight + "windowWidth" + contentViewItem.getMeasuredWidth());
        // The popup goes below the anchor when the space under it fits the popup, otherwise above.
        // Example: screen 2000, anchor top 1700 and height 200 leave 100 px, so a 300 px popup
        // gets y = 1700 - 300 = 1400.
        if ((windowHeight - location[1] - anchorHeight) < itemMeasuredHeight) {
            // In both branches x is the anchor's width, not its screen x, so the popup's left edge
            // is offset by that width from the screen start.
            x = anchorWidth;
            y = location[1] - itemMeasuredHeight;
        } else {

            x = anchorWidth;
            Log.d(TAG, anchorWidth + "_____" + windowWidth + "_______" + x);
            y = location[1] + anchorHeight;
        }

        popupLocation[0] = x;
        popupLocation[1] = y;
        Log.d(TAG, "width:" + popupLocation[0] + "height:" + popupLocation[1]);

        itemActionPopup.showAtLocation(itemView, Gravity.START | Gravity.TOP, popupLocation[0], popupLocation[1]);

        // The callback carries the fragment, type and row position so the popup's actions can find
        // the record.
        itemActionPopup.callback = new HistoryPopupCallback(host, type, position);
    }

    public static void shareFile(@NonNull HistoryFragment host, String pdfUrl, Context applicationContext) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // From Android N, file URIs cannot be passed to other apps, so the file goes through a
        // FileProvider with authority "<package>.provider". Older versions use a plain file URI.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(applicationContext,
                applicationContext.getApplicationContext().getPackageName() + ".provider", new File(pdfUrl)) : Uri.fromFile(new File(pdfUrl)));
        shareIntent.setType("*/*");
        host.startActivity(Intent.createChooser(shareIntent, host.getString(R.string.label_share_to)));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout parameters from XML are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_history, null);
        historyList = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.his_recycle);
        progressBar = rootView.findViewById(R.id.his_progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter(historyList);
        View emptyItem = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_footer, recyclerView, false);
        // append the empty view to the adapter's footer layout
        adapter.addFooterView(emptyItem);
        recyclerView.setAdapter(adapter);
        loadDatabase();
        adapter.setOnItemChildClickListener(new HistoryChildClickListener(this));
        adapter.setOnItemClickListener(new HistoryItemClickListener(this));
        return rootView;
    }


    public boolean loading;

    @SuppressLint("StaticFieldLeak")
    public void loadDatabase() {
        Log.e(TAG, "loadDatabase");
        // This guard stops overlapping queries: a call made while a task runs is dropped, not
        // queued. The flag is set in onPreExecute, which runs synchronously inside execute.
        if (loading) return;
        new AsyncTask<Void, Void, List<HistoryBean>>() {

            @Override
            protected List<HistoryBean> doInBackground(Void... voids) {
                // All rows are loaded in one query, with no paging.
                List<HistoryBean> historyBeanList = LitePal.order("id desc").find(HistoryBean.class);
                return historyBeanList;
            }

            @Override
            protected void onPostExecute(List<HistoryBean> historyBeans) {
                super.onPostExecute(historyBeans);
                loading = false;
                // The null checks keep this callback from throwing if the views have not been
                // assigned.
                if (null != progressBar)
                    progressBar.setVisibility(View.GONE);
                if (null != recyclerView)
                    recyclerView.setVisibility(View.VISIBLE);
                if (historyBeans != null) {
                    // HistoryUpdateEvent is posted only when at least one record exists. An empty
                    // result still clears the list and refreshes the adapter.
                    if (historyBeans.size() != 0) {
                        EventBus.getDefault().post(new HistoryUpdateEvent());
                    }

                    // Clearing and refilling keeps the list instance the adapter holds.
                    historyList.clear();
                    historyList.addAll(historyBeans);

                    if (null != adapter) adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = true;
                if (null != recyclerView)
                    recyclerView.setVisibility(View.GONE);
                if (null != progressBar)
                    progressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryChangedEvent event) {
        loadDatabase();
    }

}
