package app.ui.listener;

import com.mobile.translator.ui.FullScreenActivity;

import java.io.IOException;

public class AudioPreparer implements Runnable {
    public final FullScreenActivity activity;

    public AudioPreparer(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // prepare() is synchronous and blocks the running thread. An IO failure is logged and
        // handed to the screen as a player error on the UI thread, and playback does not start.
        try {
            activity.mediaPlayer.setDataSource(activity.url);
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onError(activity.mediaPlayer, 0, 0);
                }
            });
        }
    }
}
