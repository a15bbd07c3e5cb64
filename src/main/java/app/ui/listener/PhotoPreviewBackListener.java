/*
 * Click handler that passes a view click on the photo preview screen to the activity's back
 * handling.
 */
package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.PhotoPreviewActivity;

public class PhotoPreviewBackListener implements View.OnClickListener {
    public PhotoPreviewBackListener(PhotoPreviewActivity activity){
        this.activity = activity;
    }
    public final PhotoPreviewActivity activity;
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
