/*
 * Child-view click handler for the favorites list. It forwards the clicked row's adapter position,
 * together with the activity, to the static FavorActivity.toggleSelection.
 */
package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.FavorActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class FavorDeleteListener implements BaseQuickAdapter.OnItemChildClickListener {
    public final FavorActivity activity;

    public FavorDeleteListener(FavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        FavorActivity.toggleSelection(activity, position);
    }
}
