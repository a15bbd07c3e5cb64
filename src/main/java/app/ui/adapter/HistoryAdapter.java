/*
 * Lists translation history entries, using a layout chosen by each bean's type, and filters them
 * by text. The filter keeps an unfiltered snapshot, sourceCopy, taken from items. It matches the
 * query against that snapshot on a worker thread, then refills items in place on the main thread
 * and notifies the view. Because items is the adapter's own data list, filtering changes what is
 * displayed. refreshSource decides whether the snapshot is retaken from items before the next
 * filtering.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.translator.bean.HistoryBean;
import com.snap.hi.translator.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

public class HistoryAdapter extends BaseQuickAdapter implements Filterable {

    /**
     * Created lazily by getFilter and then reused, so every caller shares the same filter and the
     * snapshot state it works with.
     */
    public HistoryFilter filter;
    /**
     * The same list object the base adapter displays; the filter clears and refills it rather than
     * assigning a new list.
     */
    public List<HistoryBean> items;
    /**
     * Unfiltered snapshot that queries run against; it is null until the first filtering creates
     * it from items.
     */
    public ArrayList<HistoryBean> sourceCopy;
    // When set, the unfiltered copy is refreshed from the current items before the next filtering
    public boolean refreshSource = true;

    /**
     * Android runs performFiltering on a background thread and publishResults on the main thread,
     * so the snapshot is read off the main thread while items is changed on it.
     */
    public class HistoryFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // With refreshSource set, the snapshot is recopied from items once and the flag is
            // cleared, since items then holds the filtered result. Otherwise it is taken once, on
            // first use, and kept.
            if (HistoryAdapter.this.refreshSource){
                HistoryAdapter.this.refreshSource = false;
                if (HistoryAdapter.this.sourceCopy == null){
                    synchronized (LanguageSearchAdapter.class) {
                        Log.e("d","*************:" + HistoryAdapter.this.items.size());
                        HistoryAdapter.this.sourceCopy = new ArrayList<>(HistoryAdapter.this.items);
                    }
                }else {
                    synchronized (LanguageSearchAdapter.class) {
                        HistoryAdapter.this.sourceCopy.clear();
                        HistoryAdapter.this.sourceCopy.addAll(HistoryAdapter.this.items);
                    }
                }
            }else {
                if (HistoryAdapter.this.sourceCopy == null){
                    synchronized (LanguageSearchAdapter.class) {
                        Log.e("d","*************:" + HistoryAdapter.this.items.size());
                        HistoryAdapter.this.sourceCopy = new ArrayList<>(HistoryAdapter.this.items);
                    }
                }
            }
            // A null or empty query returns a fresh copy of the whole snapshot, so publishing
            // restores every entry; clearing the search box after typing shows the full history
            // again.
            if (prefix == null || prefix.length() == 0) {
                Log.d("22","prefix");
                synchronized (HistoryAdapter.class) {
                    ArrayList<HistoryBean> list = new ArrayList<>(HistoryAdapter.this.sourceCopy);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a case-insensitive substring test using the default locale's
                // lowercasing, so "cam" matches a source text of "Camera roll".
                String lowerPrefix = prefix.toString().toLowerCase();
                Log.d("22",lowerPrefix);
                ArrayList<HistoryBean> sourceCopy = HistoryAdapter.this.sourceCopy;
                int count = sourceCopy.size();
                // Sized to the full snapshot so the list never has to grow, even when every entry
                // matches.
                final ArrayList<HistoryBean> newValues = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    HistoryBean item = sourceCopy.get(i);
                    // An entry matches when any one of its non-empty target text, source text and
                    // PDF name contains the query.
                    if ((!TextUtils.isEmpty(item.getTargetText()) && item.getTargetText().toLowerCase().contains(lowerPrefix.toLowerCase()))
                            || (!TextUtils.isEmpty(item.getSourceText()) && item.getSourceText().toLowerCase().contains(lowerPrefix.toLowerCase()))
                            || (!TextUtils.isEmpty(item.getPdfName()) && item.getPdfName().toLowerCase().contains(lowerPrefix.toLowerCase()))) {
                        newValues.add(item);
                    }
                }
                // Matches keep their order from the snapshot, because the loop walks it from the
                // start.
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {
            // items is the same list passed to the base constructor, so it is cleared and refilled
            // in place rather than replaced, under the lock the worker copies it with.
            List<HistoryBean> newItems = HistoryAdapter.this.items;
            if (newItems != null) {
                synchronized (LanguageSearchAdapter.class) {
                    newItems.clear();
                    newItems.addAll((List<HistoryBean>) results.values);
                }
            }
            // Called whether or not items was refilled, so the list is redrawn after every
            // filtering pass.
            HistoryAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * The base layout id is 0 because each row's layout comes from the multi-type delegate
     * registered below.
     */
    public HistoryAdapter(List<HistoryBean> data) {
        super(0, data);
        this.items = data;
        // The view type is taken directly from the bean's type, and that value selects the layout
        // registered for it.
        MultiTypeDelegate<HistoryBean> delegate = new MultiTypeDelegate<HistoryBean>() {
            @Override
            protected int getItemType(HistoryBean historyBean) {
                return historyBean.getType();
            }
        };
        setMultiTypeDelegate(delegate);
        // Types 0, 1, 2, 3 and 5 map to album, camera, PDF, native ad and document scan layouts.
        // Type 3 has a layout but no case in convert, so those rows keep their layout exactly as
        // inflated.
        delegate.registerItemType(0, R.layout.item_his_album);
        delegate.registerItemType(1, R.layout.item_his_camera);
        delegate.registerItemType(5, R.layout.item_archives_doc_scan);
        delegate.registerItemType(2, R.layout.item_his_pdf);
        delegate.registerItemType(3, R.layout.item_native_ad);
    }

    /**
     * Binds by view type: album (0) and camera (1) rows get a date, a picture and text, PDF rows
     * (2) get a name, and document scan rows (5) get a group chosen by docType.
     */
    @Override
    public void convert(BaseViewHolder holder, Object obj) {
        HistoryBean item = (HistoryBean) obj;
        switch (holder.getItemViewType()) {
            case 0:
                ((TextView) holder.getView(R.id.tv_date)).setText(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(new Date(item.getDate())));
                ImageView imageAlbum = holder.getView(R.id.photograph);
                AppUtils.loadImage(mContext, imageAlbum, item.getImgUrl());
                holder.setText(R.id.item_album_text, item.getSourceText());
                holder.addOnClickListener(R.id.item_album_more);
                return;
            case 1:
                ((TextView) holder.getView(R.id.tv_date)).setText(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(new Date(item.getDate())));
                holder.setText(R.id.item_camera_source_tv, item.getSourceText());
                holder.setText(R.id.item_camera_target_tv, item.getTargetText());
                holder.addOnClickListener(R.id.item_camera_more);
                ImageView imageCamera = holder.getView(R.id.photograph);
                AppUtils.loadImage(mContext, imageCamera, item.getImgUrl());
                return;
            case 2:
                holder.setText(R.id.item_pdf_name, item.getPdfName());
                holder.addOnClickListener(R.id.item_pdf_more);
                return;
            case 5:
                TextView tvTime = holder.getView(R.id.tv_date);
                tvTime.setText(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(new Date(item.getDate())));
                ViewGroup groupZip = holder.getView(R.id.group_zip);
                ViewGroup groupPdf = holder.getView(R.id.group_pdf);
                // Holders are recycled, so both groups are hidden first on every bind; the docType
                // branches then show at most one of them.
                groupZip.setVisibility(View.GONE);
                groupPdf.setVisibility(View.GONE);
                int fileCount = 0;
                holder.addOnClickListener(R.id.btn_doc_scan_more);
                int docType = item.getDocType();
                // docType 1 shows the zip group with the document image and hides its count text.
                // docType 3 shows only the PDF group. Any value other than 1, 2 or 3 leaves both
                // groups hidden.
                if (docType == 1 || docType == 3) {
                    if (docType == 1) {
                        groupZip.setVisibility(View.VISIBLE);
                        ImageView imageDoc = holder.getView(R.id.photograph);
                        AppUtils.loadImage(mContext, imageDoc, item.getDocPath());
                        ((TextView) holder.getView(R.id.text2)).setVisibility(View.INVISIBLE);
                        return;
                    }
                    groupPdf.setVisibility(View.VISIBLE);
                    return;
                }
                if (docType != 2) {
                    return;
                }
                // For docType 2, resourcePath is read as a folder. The count text is hidden if the
                // path is empty or missing, or if the folder lists no files.
                groupZip.setVisibility(View.VISIBLE);
                String resourcePath = item.getResourcePath();
                TextView tvZip = holder.getView(R.id.text2);
                if (TextUtils.isEmpty(resourcePath)) {
                    tvZip.setVisibility(View.INVISIBLE);
                    return;
                }
                File fileRes = new File(resourcePath);
                if (!fileRes.exists()) {
                    tvZip.setVisibility(View.INVISIBLE);
                    return;
                }
                // File.listFiles returns null when the path is not a directory or cannot be read,
                // and the check below handles that the same way as an empty folder.
                File[] listFiles = fileRes.listFiles();
                if (listFiles == null || listFiles.length <= 0) {
                    tvZip.setVisibility(View.INVISIBLE);
                    return;
                }
                fileCount = listFiles.length;
                // With three files in the folder, the description string is formatted with 3 and
                // the thumbnail is listFiles[0]. File.listFiles does not guarantee any order, so
                // which file that is can vary.
                tvZip.setText(String.format(mContext.getString(R.string.home_type_doc_scan_desc), fileCount));
                tvZip.setVisibility(View.VISIBLE);
                ImageView imageZip = holder.getView(R.id.photograph);
                AppUtils.loadImage(mContext, imageZip, listFiles[0].getAbsolutePath());
                return;
            default:
        }
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new HistoryFilter();
        }
        return this.filter;
    }
}
