/*
 * Shows PDF page thumbnails from each bean's bitmap, each with a radio button. The button is shown
 * only in open mode and then reflects whether the page is selected. Clicks on the button reach the
 * child click listener.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mobile.translator.bean.PDFBean;
import com.snap.hi.translator.R;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PdfAdapter extends BaseQuickAdapter {
    public PdfAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Object obj) {
        PDFBean item = (PDFBean) obj;
        Bitmap bitmap = item.getBitmap();
        ((ImageView) helper.getView(R.id.item_pdf_img)).setImageBitmap(bitmap);
        // setVisible hides the button with INVISIBLE, so thumbnails keep the same layout whether
        // or not selection mode is on.
        helper.setVisible(R.id.item_pdf_ib, item.isOpen());
        helper.addOnClickListener(R.id.item_pdf_ib);
        if (item.isOpen()) {
            int radioResId = item.isSelect() ? R.drawable.radio_on : R.drawable.radio_off;
            ((ImageView) helper.getView(R.id.item_pdf_ib)).setImageResource(radioResId);
        }
    }
}
