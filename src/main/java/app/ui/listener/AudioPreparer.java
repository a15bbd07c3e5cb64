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
        // prepare() is synchronous and blocks the running thread. An IO failure is only logged,
        // and playback does not start.
        try {
            activity.mediaPlayer.setDataSource(activity.url);
            activity.mediaPlayer.prepare();
            activity.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
