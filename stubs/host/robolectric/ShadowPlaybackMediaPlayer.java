// Robolectric shadow of android.media.MediaPlayer, the host's audio device: Robolectric's own player keeps no
// playback parameters (getPlaybackParams() answers null) and knows no length of a file it is handed. This one keeps
// the parameters it is given and reads a local WAV file's length from its header (the local speak server writes WAV);
// a file it can't read fails as on a device, with an IOException. Registered for every run in
// src/test/resources/robolectric.properties (shadows=).
package host.robolectric;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

@Implements(MediaPlayer.class)
public class ShadowPlaybackMediaPlayer extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        DataSource source = DataSource.toDataSource(context, uri);
        if (getMediaInfo(source) == null) {
            try {
                addMediaInfo(source, new MediaInfo(wavMillis(uri.getPath()), 0));
            } catch (IOException e) {
                addException(source, e);
            }
        }
        super.setDataSource(context, uri);
    }

    /** Length in ms of a WAV file, from its header (the JDK's audio file readers). */
    static int wavMillis(String path) throws IOException {
        try {
            // Only formats the JDK's AudioSystem can read get a length here; a platform player
            // reads the duration of any format it supports.
            AudioFileFormat wav = AudioSystem.getAudioFileFormat(new File(path));
            return (int) (wav.getFrameLength() * 1000L / wav.getFormat().getFrameRate());
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("not a WAV file: " + path, e);
        }
    }
}
