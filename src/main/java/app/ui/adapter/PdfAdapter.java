package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mobile.translator.bean.PDFBean;
import com.snap.hi.translator.R;

import java.util.List;

import b.f.a.c.a.d_2;
import b.f.a.c.a.h_2;

public class PdfAdapter extends d_2 {
    public PdfAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    public void a(h_2 helper, Object obj) {
        PDFBean item = (PDFBean) obj;
        Bitmap bitmap = item.getBitmap();
        ((ImageView) helper.b(R.id.item_pdf_img)).setImageBitmap(bitmap);
        helper.d(R.id.item_pdf_ib, item.isOpen());
        helper.a(R.id.item_pdf_ib);
        if (item.isOpen()) {
            int radioResId = item.isSelect() ? R.drawable.radio_on : R.drawable.radio_off;
            ((ImageView) helper.b(R.id.item_pdf_ib)).setImageResource(radioResId);
        }
    }
}
