/*
 * Item click handler for the PDF page list; it passes the tapped position to the activity's static
 * toggleSelection.
 */
package app.ui.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.mobile.translator.ui.PhotoTranslationActivity;

public class PdfItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    public PdfItemClickListener(PhotoTranslationActivity activity){
        this.activity = activity;
    }
    public final PhotoTranslationActivity activity;
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PhotoTranslationActivity.toggleSelection(activity, position);
    }
}
