/*
 * Restarts the store dialog's video each time playback completes, which makes it loop.
 */
package app.purchase.ui;

import android.media.MediaPlayer;

public class VideoLoopListener implements MediaPlayer.OnCompletionListener {

    public final StoreDialog owner;

    public VideoLoopListener(StoreDialog owner) {
        this.owner = owner;
    }

    @Override public void onCompletion(MediaPlayer mediaPlayer) {
        owner.videoView.start();
    }
}
