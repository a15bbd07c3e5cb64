/*
 * Filters the language list while the user types in SearchActivity's search box. On every text
 * change it passes the box's full current text to languageAdapter's filter. That filter runs
 * asynchronously and publishes its results when done.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.mobile.translator.ui.SearchActivity;

/**
 * 搜索输入观察器
 */
public class SearchTextWatcher implements TextWatcher {
    public final SearchActivity activity;

    public SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.languageAdapter.getFilter().filter(activity.searchEditText.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
