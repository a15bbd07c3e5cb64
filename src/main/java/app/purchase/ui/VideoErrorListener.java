/*
 * Handles a playback error in the store video by painting the view white, and returns false to
 * report the error as not handled.
 */
package app.purchase.ui;

import android.graphics.Color;
import android.media.MediaPlayer;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public final StoreDialog owner;

    public VideoErrorListener(StoreDialog owner) {
        this.owner = owner;
    }

    @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        owner.videoView.setBackgroundColor(Color.WHITE);
        return false;
    }
}
