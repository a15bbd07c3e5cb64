/*
 * Binds SearchBean rows for a language picker and filters them by title as the user types. convert
 * fills each row and attaches a LanguageSearchClickListener that carries that row's locale.
 * getFilter creates one LanguageFilter on first use. Its performFiltering builds the matching list
 * off the UI thread from a snapshot of the full data, and its publishResults moves that list into
 * languages. Because languages is the list handed to the base adapter, changing it in place
 * changes what is displayed.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import app.translate.ExtendedLocale;
import app.translate.Translator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mobile.translator.bean.SearchBean;
import com.snap.hi.translator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Language list that can be filtered by title. The filter refills the same languages list in
 * place, while originalData keeps the full set.
 */
public class LanguageSearchAdapter extends BaseQuickAdapter implements Filterable {

    /**
     * This is the same object passed to super, so clearing and refilling it changes the adapter's
     * data directly.
     */
    public List<SearchBean> languages;

    public LanguageFilter filter;

    /**
     * Snapshot of every entry, null until the first filter run; entries added to languages after
     * that run are not in it.
     */
    public ArrayList<SearchBean> originalData;

    /**
     * Receives the chosen locale from LanguageSearchClickListener; it must be set before any row
     * is clicked.
     */
    public LanguageSelectListener localeSelector;

    /**
     * Only the values 1 and 2 are handled in convert. Any other value leaves the speech icon's
     * visibility as the layout or a recycled row left it.
     */
    public int speechMode;

    public LanguageSearchAdapter(int layoutResId, List<SearchBean> data, int speechMode) {
        super(layoutResId, data);
        this.languages = data;
        this.speechMode = speechMode;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        SearchBean searchBean = (SearchBean) item;
        helper.setText(R.id.text_language, searchBean.getTitle());
        // The selection tick is always hidden in search results.
        helper.setGone(R.id.image_selected, false);
        // Example: a locale whose label is "Français" shows as "(Français)".
        helper.setText(R.id.text_local_language, "(" + searchBean.getLocale().label + ")");
        boolean supportsSpeech = Translator.instance.supportsSpeech(searchBean.getLanguageCode());
        ImageView imageView = helper.getView(R.id.image_speech);
        // mode 1: speech icon shown only where speech is supported; mode 2: always hidden
        if (speechMode == 1) {
            if (supportsSpeech) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        } else if (speechMode == 2) {
            imageView.setVisibility(View.INVISIBLE);
        }
        ExtendedLocale locale = searchBean.getLocale();
        // A new listener is made on every bind, so a recycled row always carries the locale it is
        // currently showing.
        helper.getView(R.id.container_language).setOnClickListener(new LanguageSearchClickListener(this, locale));
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused, so every call returns the same filter.
        if (filter == null) {
            filter = new LanguageFilter();
        }
        return filter;
    }

    public class LanguageFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The full list is copied only on the first filter run, before anything has been
            // cleared. Later runs reuse that copy, so publishResults can empty languages without
            // losing any entries.
            if (originalData == null) {
                synchronized (LanguageSearchAdapter.class) {
                    originalData = new ArrayList<>(languages);
                }
            }
            // A null or empty prefix restores a fresh copy of every entry, not the backing list
            // itself.
            if (prefix == null || prefix.length() == 0) {
                Log.d("22", "prefix");
                synchronized (LanguageSearchAdapter.class) {
                    ArrayList<SearchBean> list = new ArrayList<>(originalData);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();
                Log.d("22", prefixString);
                // Filtering always starts from the snapshot, never from languages, which an
                // earlier publishResults may already have narrowed.
                ArrayList<SearchBean> values = originalData;
                int count = values.size();
                ArrayList<SearchBean> newValues = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    SearchBean bean = values.get(i);
                    // Matching is a case-insensitive substring test on getTitle, so "eng" matches
                    // "English".
                    if (bean.getTitle().toLowerCase().contains(prefixString.toLowerCase())) {
                        newValues.add(bean);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread after performFiltering. Clearing and refilling the list
            // keeps the same instance the adapter was built with.
            if (languages != null) {
                // results.values is always a new ArrayList built in performFiltering, so clearing
                // languages first cannot empty the list about to be added.
                languages.clear();
                languages.addAll((List<SearchBean>) results.values);
            }

            Log.d("22", languages.size() + "publishResults");
            // A full refresh is needed because entries may have changed anywhere in the list.
            notifyDataSetChanged();
        }
    }

}
