package app.document.page;

import com.mobile.translator.ui.document.DocumentEditActivity;

public class ZoomUpdateTask implements Runnable {
    public final DocumentEditActivity activity;
    public final float angle;

    public ZoomUpdateTask(DocumentEditActivity activity, float angle) {
        this.activity = activity;
        this.angle = angle;
    }

    /**
     * The angle is stored when the turn has been applied, so the next turn and the save start from it.
     */
    @Override public void run() {
        activity.rotation = this.angle;
        activity.cropImageView.invalidate();
    }
}
