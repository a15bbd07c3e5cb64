/*
 * Restarts the promo dialog's video each time it completes, so the clip loops.
 */
package app.store.promo;

import android.media.MediaPlayer;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final StorePromoDialog dialog;

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        dialog.videoView.start();
    }

    public VideoCompletionListener(StorePromoDialog dialog) {
        this.dialog = dialog;
    }
}
