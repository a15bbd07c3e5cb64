package app.ui.listener;

import com.mobile.translator.ui.OcrActivity;

import app.camera.callback.CameraCallback;

import lib.task.thread.pool.TaskExecutor;

public class OcrFrameCallback extends CameraCallback {
    public final OcrActivity activity;

    public OcrFrameCallback(OcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBytes(final byte[] bytes) {
        // Saving the frame bytes runs on the shared executor, not on the camera callback's thread.
        Runnable target = new Runnable() {
            @Override
            public void run() {
                OcrActivity.saveImageToCache(activity, bytes);
            }
        };
        TaskExecutor.executor.execute(target);
    }
}
