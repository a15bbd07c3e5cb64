/*
 * Child-view click handler for a list on the photo translation screen. It passes the clicked row's
 * adapter position, together with the activity, to PhotoTranslationActivity.toggleSelection.
 */
package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.PhotoTranslationActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class PhotoItemClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    public final PhotoTranslationActivity activity;

    public PhotoItemClickListener(PhotoTranslationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        PhotoTranslationActivity.toggleSelection(activity, position);
    }
}
