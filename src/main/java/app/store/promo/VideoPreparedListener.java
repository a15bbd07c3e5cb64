/*
 * Starts the promo video once the player is prepared, in addition to the start call made right
 * after the URI is set.
 */
package app.store.promo;

import android.media.MediaPlayer;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final StorePromoDialog dialog;

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        dialog.videoView.start();
    }

    public VideoPreparedListener(StorePromoDialog dialog) {
        this.dialog = dialog;
    }
}
