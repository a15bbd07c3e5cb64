/*
 * Item-click listener built with a SearchActivity, which it keeps in a final field. A click on an
 * item leaves all state unchanged.
 */
package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.SearchActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 搜索列表点击事件
 */
public class SearchItemListener implements BaseQuickAdapter.OnItemClickListener {
    public final SearchActivity activity;

    public SearchItemListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }
}
