/*
 * Click handler that makes the zip preview screen act as if the system back button was pressed.
 */
package app.ui.listener;

import android.view.View;

import com.mobile.translator.ui.ZipPreviewActivity;

public class ZipBackListener implements View.OnClickListener {
    public final ZipPreviewActivity activity;

    public ZipBackListener(ZipPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
