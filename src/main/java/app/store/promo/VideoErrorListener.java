/*
 * Stops playback when the video reports an error. Returning true marks the error handled, so
 * MediaPlayer does not also call the completion listener.
 */
package app.store.promo;

import android.media.MediaPlayer;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final StorePromoDialog dialog;

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            dialog.videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public VideoErrorListener(StorePromoDialog dialog) {
        this.dialog = dialog;
    }
}
