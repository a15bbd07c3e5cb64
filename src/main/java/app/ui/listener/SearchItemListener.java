package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.SearchActivity;

import app.widget.recycler.adapter.base.BaseAdapter;

/**
 * 搜索列表点击事件
 */
public class SearchItemListener implements BaseAdapter.OnItemClickListener {
    public final SearchActivity activity;

    public SearchItemListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, int position) {
    }
}
