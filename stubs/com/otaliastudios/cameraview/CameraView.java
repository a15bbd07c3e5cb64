// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): there is no camera device under the host, so
// capturePicture() reads the image file named by the system property "camera.picture" and delivers it as JPEG bytes
// to the listeners, as a camera would. The preview is a plain dark view.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

    public static final String PICTURE_PROPERTY = "camera.picture";

    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Flash flash = Flash.OFF;
    private Grid grid = Grid.OFF;
    private Audio audio = Audio.ON;
    private Facing facing = Facing.BACK;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * The flash, grid and audio setters only store the value; the library applies them to the
     * camera.
     */
    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public Facing getFacing() {
        return facing;
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * start and stop only flip a flag that capturePicture never checks; the library opens and
     * releases the camera here.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        listeners.clear();
    }

    /** Takes a picture: the file named by "camera.picture", re-encoded as JPEG unless it already is one. */
    public void capturePicture() {
        final String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] jpeg = readJpeg(new File(path));
                if (jpeg == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (CameraListener listener : listeners) {
                            listener.onPictureTaken(jpeg);
                        }
                    }
                });
            }
        }, "camera-stand-in").start();
    }

    static byte[] readJpeg(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            if (data.length > 1 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
                return data;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
            return jpeg.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
