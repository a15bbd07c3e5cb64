/*
 * Copies the photo at the host's photoUri into an app folder named snap_download and registers it
 * with the media store, off the UI thread. onPreExecute shows the host's progress dialog, and
 * doInBackground does the copy and returns the new file's absolute path or an empty string.
 * onPostExecute dismisses the dialog and, for a non-empty result, shows the path in a snackbar. It
 * then clears the host's savingToAlbum flag. Whenever a file is saved, the host must be a
 * PhotoTranslationActivity, since onPostExecute casts it then.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import app.util.StringUtils;
import app.ui.ProgressDialog;

import com.google.android.material.snackbar.Snackbar;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.snap.hi.translator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask<Void, Integer, String> {
    public final PhotoBaseActivity host;

    public SaveImageTask(PhotoBaseActivity host) {
        this.host = host;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // progressDialog must already exist here; only onPostExecute checks it for null.
        host.progressDialog.show();
    }

    @Override
    public String doInBackground(Void... params) {
        // The empty path is the failure result: it stays empty when photoUri is null, the source
        // file is missing or the copy does not leave a file.
        String path = "";
        if (host.photoUri != null) {
            String filePath = host.photoUri.getPath();
            File sourceFile = new File(filePath);
            if (sourceFile.exists()) {
                // Current millis in the name, as in Snap_<millis>.jpg, keeps saves distinct unless
                // two share a millisecond.
                String fileName = StringUtils.newBuilder("Snap_").append(System.currentTimeMillis()).append(".jpg").toString();
                Context context = host.getApplicationContext();
                String parentPath = null;
                // Prefers the app-specific Downloads folder on external storage, falling back to
                // the internal files dir when storage is not mounted or getExternalFilesDir
                // returns null; either way snap_download is appended.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File rootDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (rootDir != null) {
                        parentPath = StringUtils.appendWithSeparator(new StringBuilder().append(rootDir.getAbsolutePath()), File.separator, "snap_download");
                    } else {
                        parentPath = StringUtils.appendWithSeparator(new StringBuilder().append(context.getFilesDir().getAbsolutePath()), File.separator, "snap_download");
                    }

                } else {
                    parentPath = StringUtils.appendWithSeparator(new StringBuilder().append(context.getFilesDir().getAbsolutePath()), File.separator, "snap_download");
                }
                File parentFile = new File(parentPath);
                // The mkdirs result is not checked; a failure surfaces as an IOException when the
                // output stream opens.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                File destinationFile = new File(parentFile, fileName);
                try (FileInputStream fis = new FileInputStream(sourceFile);
                     FileOutputStream fos = new FileOutputStream(destinationFile)) {
                    // The buffer is sized by available() and filled by one read, then written out
                    // as is.
                    int fileLength = fis.available();
                    byte[] bytes = new byte[fileLength];
                    fis.read(bytes);
                    fos.write(bytes);
                } catch (IOException ignoredException) {
                    // A copy failure removes the partial copy and returns "", so onPostExecute
                    // shows no message.
                    destinationFile.delete();
                    return path;
                }
                if (destinationFile.exists()) {
                    try {
                        // A failed gallery insert is swallowed; the scan requests and the returned
                        // path still go ahead.
                        MediaStore.Images.Media.insertImage(host.getContentResolver(), destinationFile.getAbsolutePath(), destinationFile.getName(), null);
                    } catch (Exception e) {
                        // ignored
                    }
                    Uri uri = Uri.fromFile(destinationFile);
                    // Both the broadcast and MediaScannerConnection ask the media scanner to index
                    // the new file; the listener does nothing on completion.
                    host.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    final MediaScanListener listener = new MediaScanListener(this);
                    MediaScannerConnection.scanFile(host.getApplicationContext(), new String[]{destinationFile.getAbsolutePath()}, null, listener);
                    path = destinationFile.getAbsolutePath();
                }
            }
        }
        return path;

    }

    @Override
    public void onPostExecute(final String result) {
        super.onPostExecute(result);
        ProgressDialog progressDialog = host.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!TextUtils.isEmpty(result)) {
            PhotoTranslationActivity activity = (PhotoTranslationActivity) host;
            View rootView = activity.rootView;
            if (rootView != null) {
                Snackbar.make(rootView, activity.getString(R.string.label_saved_to_album) + result, Snackbar.LENGTH_SHORT).show();
            }
        }
        host.savingToAlbum = false;
    }
}
