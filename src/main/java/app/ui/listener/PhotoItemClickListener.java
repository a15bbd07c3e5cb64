package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.PhotoTranslationActivity;

import app.widget.recycler.adapter.base.BaseAdapter;

/**
 * A child click toggles the selection of the photo at that position.
 */
public class PhotoItemClickListener implements BaseAdapter.OnItemChildClickListener {
    public final PhotoTranslationActivity activity;

    public PhotoItemClickListener(PhotoTranslationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseAdapter adapter, View view, int position) {
        PhotoTranslationActivity.toggleSelection(activity, position);
    }
}
