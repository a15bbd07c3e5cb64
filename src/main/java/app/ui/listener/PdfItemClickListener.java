package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.PhotoTranslationActivity;

/**
 * A tap hands the position to the activity's static selection toggle.
 */
public class PdfItemClickListener implements b.f.a.c.a.d_2.c_2 {
    public PdfItemClickListener(PhotoTranslationActivity activity){
        this.activity = activity;
    }
    public final PhotoTranslationActivity activity;
    @Override
    public void a(b.f.a.c.a.d_2 adapter, View view, int position) {
        PhotoTranslationActivity.toggleSelection(activity, position);
    }
}
