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

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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

    /** Length in ms of a RIFF/WAVE file: its data chunk's size over the header's byte rate. */
    static int wavMillis(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[12];
            file.readFully(header);
            if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                throw new IOException("not a WAV file: " + path);
            }
            int byteRate = 0;
            byte[] chunk = new byte[8];
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (id.equals("fmt ")) {
                    byte[] format = new byte[(int) size];
                    file.readFully(format);
                    byteRate = ByteBuffer.wrap(format, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                } else if (id.equals("data") && byteRate > 0) {
                    long bytes = Math.min(size, file.length() - file.getFilePointer());
                    return (int) (bytes * 1000 / byteRate);
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            throw new IOException("no audio data: " + path);
        }
    }
}
