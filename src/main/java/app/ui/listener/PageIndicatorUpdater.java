/*
 * Runnable that moves a ViewPager to a given page and sets the indicator to the one-based page
 * over the activity's preview file count. For example, position 2 with five files shows "3/5".
 */
package app.ui.listener;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.translator.ui.PhotoPreviewActivity;

public class PageIndicatorUpdater implements Runnable{
    public PageIndicatorUpdater(PhotoPreviewActivity activity, ViewPager pager, int position, TextView textView){
        this.activity = activity;
        this.pager = pager;
        this.position = position;
        this.textView = textView;
    }
    public final PhotoPreviewActivity activity;
    public final TextView textView;
    public final ViewPager pager;
    public final int position;
    @Override
    public void run(){
        pager.setCurrentItem(position);
        // The file count is read when run executes, not when the runnable is created, so it
        // reflects the list at that moment.
        textView.setText((position + 1) + "/" + activity.previewFiles.size());
    }
}
