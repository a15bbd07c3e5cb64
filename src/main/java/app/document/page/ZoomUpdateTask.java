package app.document.page;

import com.mobile.translator.ui.document.DocumentEditActivity;

public class ZoomUpdateTask implements Runnable {
    public final DocumentEditActivity activity;
    public final float scale;

    public ZoomUpdateTask(DocumentEditActivity activity, float scale) {
        this.activity = activity;
        this.scale = scale;
    }

    /**
     * The scale is stored before invalidate so the redraw of editView uses the new value.
     */
    @Override public void run() {
        activity.zoomScale = this.scale;
        activity.editView.invalidate();
    }
}
