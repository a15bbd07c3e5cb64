/*
 * Keeps the photo preview's page indicator in step with swiping. Each selected page shows its
 * one-based position over the activity's file count, so the first of four shows "1/4". Scroll
 * callbacks are ignored.
 */
package app.ui.listener;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.translator.ui.PhotoPreviewActivity;

public class PhotoPreviewPageListener implements ViewPager.OnPageChangeListener {
    public PhotoPreviewPageListener(PhotoPreviewActivity activity, TextView textView){
        this.activity = activity;
        this.textView = textView;
    }
    public final PhotoPreviewActivity activity;
    public final TextView textView;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        textView.setText((position + 1) + "/" + activity.previewFiles.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
