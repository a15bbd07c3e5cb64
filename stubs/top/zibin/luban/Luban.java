// Stand-in for Luban (top.zibin:Luban, not served): a small image compressor. Each loaded file larger than ignoreBy KB
// is decoded, scaled so its longer side is at most 1280 px and written as JPEG (quality 60) into the target directory;
// smaller files pass unchanged. Runs on AsyncTask.SERIAL_EXECUTOR and reports on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder gathers files and settings; launch queues one serial task per file, and each task posts
 * onStart, then onSuccess with compress's result or onError, through the main-looper Handler, all
 * skipped when no listener is set. The file list is cleared once the tasks are queued, so the same
 * builder can load and launch again, keeping its settings.
 */
public final class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreBy = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            ignoreBy = sizeKb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener l) {
            listener = l;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            if (files.isEmpty() && listener != null) {
                listener.onError(new NullPointerException("image file cannot be null"));
            }
            for (final File file : files) {
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        post(main, 0, null, null);
                        try {
                            post(main, 1, compress(file), null);
                        } catch (IOException | RuntimeException e) {
                            post(main, 2, null, e);
                        }
                    }
                });
            }
            files.clear();
        }

        private void post(Handler main, final int what, final File result, final Throwable error) {
            if (listener == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (what == 0) {
                        listener.onStart();
                    } else if (what == 1) {
                        listener.onSuccess(result);
                    } else {
                        listener.onError(error);
                    }
                }
            });
        }

        private File compress(File file) throws IOException {
            if (file.length() <= ignoreBy * 1024L) {
                return file;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("not an image: " + file);
            }
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > 1280) {
                float scale = 1280f / longer;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            dir.mkdirs();
            File out = new File(dir, "luban_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }
            return out;
        }
    }
}
