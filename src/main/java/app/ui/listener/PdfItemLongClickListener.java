/*
 * A long press on a PDF page switches selection mode. If the mode is already on, judged by the
 * first bean's open flag, it is cleared. Otherwise every page shows its radio, the pressed page is
 * selected, and the toolbar switches to a selection count.
 */
package app.ui.listener;

import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.mobile.translator.bean.PDFBean;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.snap.hi.translator.R;

public class PdfItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {
    public PdfItemLongClickListener(PhotoTranslationActivity activity){
        this.activity = activity;
    }
    public final PhotoTranslationActivity activity;
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Log.e(PhotoTranslationActivity.TAG,"onItemLongClick");
        // Positions outside the list are ignored, but the press is still consumed because true is
        // always returned, so no click follows the long press.
        if (activity.pdfBeans.size() > position) {
            if (activity.pdfBeans.size() > 0 && activity.pdfBeans.get(0).isOpen()) {
                activity.clearPdfSelection();
            } else {
                for (PDFBean pdfBean : activity.pdfBeans) {
                    pdfBean.setOpen(true);
                }
                activity.pdfBeans.get(position).setSelect(true);
                activity.selectedIndexes.add(position);
                activity.pdfAdapter.notifyDataSetChanged();
                // The add button switches to the delete icon, and the title gives way to a count.
                // On the first long press, 1 is formatted into the selection string.
                activity.pdfAddButton.setImageResource(R.drawable.camera_icon_delate);
                activity.addButton.setVisibility(View.GONE);
                activity.titleView.setVisibility(View.GONE);
                activity.selectCountView.setVisibility(View.VISIBLE);
                String format = String.format(activity.getResources()
                        .getString(R.string.pdf_toolbar_select), activity.selectedIndexes.size());
                activity.selectCountView.setText(format);
            }
        }
        return true;
    }
}
