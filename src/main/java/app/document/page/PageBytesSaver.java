package app.document.page;

import com.otaliastudios.cameraview.CameraListener;

import com.mobile.translator.ui.document.DocPageAddActivity;

import net.common.thread.pool.TaskExecutor;

public class PageBytesSaver extends CameraListener {
    public final DocPageAddActivity activity;

    public PageBytesSaver(DocPageAddActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the loading state first, then passes the bytes to savePicture through execute
     * rather than saving inside this callback.
     */
    @Override public void onPictureTaken(byte[] bytes) {
        activity.showLoading(false);
        TaskExecutor.executor.execute(new Runnable() {
            @Override public void run() {
                DocPageAddActivity.savePicture(activity, bytes);
            }
        });
    }
}
