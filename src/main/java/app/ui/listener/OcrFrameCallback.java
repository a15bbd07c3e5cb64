/*
 * Camera listener that passes the bytes of each captured picture to OcrActivity.saveImageToCache
 * on the shared TaskExecutor pool. Saving therefore runs off the thread that delivered the
 * callback.
 */
package app.ui.listener;

import com.mobile.translator.ui.OcrActivity;

import com.otaliastudios.cameraview.CameraListener;

import net.common.thread.pool.TaskExecutor;

public class OcrFrameCallback extends CameraListener {
    public final OcrActivity activity;

    public OcrFrameCallback(OcrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final byte[] bytes) {
        Runnable target = new Runnable() {
            @Override
            public void run() {
                OcrActivity.saveImageToCache(activity, bytes);
            }
        };
        TaskExecutor.executor.execute(target);
    }
}
