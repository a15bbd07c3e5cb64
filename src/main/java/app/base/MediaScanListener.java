/*
 * Scan-completion listener that SaveImageTask hands to the media scanner; its constructor keeps
 * nothing and onScanCompleted takes no action.
 */
package app.base;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public MediaScanListener(SaveImageTask task) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
