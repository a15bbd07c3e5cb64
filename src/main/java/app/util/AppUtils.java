package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.print.PrintManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.bootstrap.AppBootstrap;
import app.event.HistoryChangedEvent;
import app.print.PdfPrintAdapter;
import app.ui.support.SharedPrefsCompat;
import app.document.util.DocumentUtils;
import app.imaging.core.model.HistogramBounds;

/* Library internals (Glide) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
import b.e.a.e_2;
import b.e.a.h_2;
import b.e.a.i_2;
import b.e.a.m.p.b.g_2;
import b.e.a.m.p.b.n;
import b.e.a.q.d_2;
*/
/* Library internals (CameraView) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
import b.n.a.b1;
import b.n.a.c1;
import b.n.a.d1;
import b.n.a.e1;
import b.n.a.r0;
*/

/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
import c.a.a.a.b0;
import c.a.a.a.u;
*/

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mobile.translator.bean.HistoryBean;
import com.elvotia.app.PSOpenCV;
import com.safedk.android.utils.Logger;

/* Library internals (RxJava) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
import e.k.f_2;
*/

import app.billing.EditorCompat;
import ext.codec.core.TextCodec;

/* Library internals (Joda-Time) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
import g.b.a.k;
import g.b.a.v.m;
*/

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ServiceConfigurationError;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * preferences and lastClickTime are static state shared by the whole process. preferences
 * must be assigned before putPreference, getPrefInt or getBooleanPref run.
 */
public class AppUtils {
    public static SharedPreferences preferences;

    public static long lastClickTime;

/* Library internals (Joda-Time) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static m config;
*/

    /**
     * True for any existing path, directories included. A null or empty path returns false without
     * touching the file system.
     */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Copies the content of a stream to a file.
     *
     * @param toFile the file to copy the input stream to.
     * @param is the input stream.
     * @return true if it was successful, false otherwise
     */
    public static boolean copyStreamToFile(File toFile, InputStream is) {
        // Both streams are closed on every path, the caller's input stream included, so that
        // stream cannot be reused afterwards. Each round writes exactly len bytes, so a final read
        // of 100 bytes writes 100, not 8192.
        BufferedOutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf, 0, 8192)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException closeError)
                {
                    closeError.printStackTrace();
                    return false;
                }
            }
            try {
                is.close();
            }
            catch (IOException closeError)
            {
                closeError.printStackTrace();
            }
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException closeError)
                {
                    closeError.printStackTrace();
                    return false;
                }
            }
            try {
                is.close();
            }
            catch (IOException closeError)
            {
                closeError.printStackTrace();
            }
            return false;
        }
        catch (Throwable t)
        {
            // Runtime exceptions and errors are rethrown only after both streams have been closed.
            try {
                if (out != null) {
                    out.close();
                }
                is.close();
            }
            catch (IOException closeError)
            {
                closeError.printStackTrace();
            }
            throw t;
        }
        try {
            out.close();
        }
        catch (IOException e)
        {
            // The final flush failed, so the file is incomplete.
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeQuietly(is);
        }
        return true;
    }

    /**
     * null matches only null. Otherwise the lengths must match and each pair goes through
     * objectsEqual, so nested arrays are compared by reference, not content.
     */
    public static boolean arraysEqual(Object[] a, Object[] b) {
        if (a == null) {
            return (b == null);
        }

        if ((b == null) || (a.length != b.length)) {
            return false;
        }

        // At this point we know both a and b are non-null, and their
        // arrays are the same length. Start comparing values.
        for (int i = 0; i < a.length; i++) {
            if (!objectsEqual(a[i], b[i])) {
                return false;
            }
        }

        return true;
    }

    static public boolean objectsEqual(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Gives the same result as objectsEqual, with a shortcut when both references are identical.
     */
    public static boolean areEqual(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first != null && second != null) {
            return first.equals(second);
        }
        return false;
    }

    /**
     * The runtime type of defaultvalue picks the typed getter, so it must match the type the key
     * was stored with; otherwise SharedPreferences throws ClassCastException. A null default, or
     * any other type, returns null without reading.
     */
    public static Object getIapPreference(Context context, String key, Object defaultvalue) {
        SharedPreferences ref = context.getSharedPreferences("default_iap", Context.MODE_PRIVATE);
        if (defaultvalue instanceof String) {
            return ref.getString(key, (String) defaultvalue);
        } else if (defaultvalue instanceof Integer) {
            return ref.getInt(key, (Integer) defaultvalue);
        } else if (defaultvalue instanceof Boolean) {
            return ref.getBoolean(key, (Boolean) defaultvalue);
        } else if (defaultvalue instanceof Float) {
            return ref.getFloat(key, (Float) defaultvalue);
        } else if (defaultvalue instanceof Long) {
            return ref.getLong(key, (Long) defaultvalue);
        }
        return null;
    }

    /**
     * Values outside the five preference types are stored as their toString(), so null data throws
     * NullPointerException there.
     */
    public static void saveIapPreference(Context context, String key, Object data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("default_iap", Context.MODE_PRIVATE).edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * Uses the same typed lookup as getIapPreference, against the "default_promotion" file.
     */
    public static Object getPromotionPreference(Context context, String key, Object defaultValue) {
        SharedPreferences ref = context.getSharedPreferences("default_promotion", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return ref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return ref.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return ref.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return ref.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return ref.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    public static void savePromotionPreference(Context context, String key, Object data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("default_promotion", Context.MODE_PRIVATE).edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data.toString());
        }
        SharedPrefsCompat.applyPrefs(editor);
    }

    /**
     * Uses the same typed lookup as getIapPreference, against the "default_review" file.
     */
    public static Object getReviewPreference(Context context, String key, Object defaultValue) {
        SharedPreferences ref = context.getSharedPreferences("default_review", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return ref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return ref.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return ref.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return ref.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return ref.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    public static void saveReviewPreference(Context context, String key, Object data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("default_review", Context.MODE_PRIVATE).edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data.toString());
        }
        SharedPrefsCompat.applyPrefs(editor);
    }

    /**
     * Reads only String values. defaultValue must be a String or null, and a key that
     * saveMainPreference stored as another type fails with ClassCastException here.
     */
    public static Object getMainPreference(Context context, String key, Object defaultValue) {
        return context.getSharedPreferences("default_main", Context.MODE_PRIVATE).getString(key, (String) defaultValue);
    }

    public static void saveMainPreference(Context context, String key, Object data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("default_main", Context.MODE_PRIVATE).edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data.toString());
        }
        SharedPrefsCompat.applyPrefs(editor);
    }

    /**
     * The Boolean default forces the getBoolean branch, so the result is never null and the
     * unboxing cannot fail.
     */
    public static boolean getRemoveAdFlag(Context context) {
        return (boolean)getIapPreference(context, "key_remove_ad_flag", false);
    }

    public static void setRemoveAdFlag(Context context, boolean flag) {
        saveIapPreference(context, "key_remove_ad_flag", flag);
    }

    public static String getGoogleAccount(Context context) {
        return (String) getIapPreference(context, "key_account_google", "");
    }

    /**
     * Dot-separated parts are compared left to right as integers, so "1.10" beats "1.9". When all
     * shared parts tie, the version with more parts wins, so "1.2.0" is greater than "1.2". Equal
     * strings count as greater only when accurate is true. Empty input gives false. A non-numeric
     * part such as "1.0-beta" throws NumberFormatException.
     */
    public static boolean isVersionGreater(String version1, String version2, boolean accurate) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2))
            return false;
        if (accurate && version1.equals(version2))
            return true;
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int len = Math.min(v1.length, v2.length);
        for (int i = 0; i < len; i++) {
            int n1 = Integer.parseInt(v1[i]);
            int n2 = Integer.parseInt(v2[i]);
            if (n1 > n2)
                return true;
            else if (n1 < n2)
                return false;
        }
        if (v1.length > v2.length)
            return true;
        return false;
    }

    /******************************* zip util *********************************************/
    public static void addToZip(String srcFolder, String relativePath, ZipOutputStream zip) throws Exception {
        String filePath = srcFolder + relativePath;

        File file = new File(filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(relativePath);
            FileInputStream fi = new FileInputStream(file);
            try {
                zip.putNextEntry(zipEntry);

                byte[] buff = new byte[4096];
                int len = 0;
                while ((len = fi.read(buff)) != -1) {
                    zip.write(buff, 0, len);
                }
                zip.closeEntry();
            } finally {
                closeQuietly(fi);
            }
        } else {
            String fileList[] = file.list();

            // keep empty folders as their own entry
            if(fileList.length <= 0) {
                // The trailing separator marks the entry as a directory.
                ZipEntry ze = new ZipEntry(relativePath + File.separator);
                zip.putNextEntry(ze);
                zip.closeEntry();
            }

            for(int i = 0; i < fileList.length; i++) {
                //nested calls recursively
                addToZip(srcFolder, relativePath + File.separator + fileList[i], zip);
            }
        }
    }

    /**
     * Entries are named relative to the parent of filePath, so the item itself is the archive's
     * top level. Zipping "/data/docs" gives entries such as "docs/page1.jpg".
     */
    public static void zipFile(String filePath, String outPath) throws Exception {
        String srcFolder;
        String zipPath;

        ZipOutputStream zip;
        FileOutputStream fileOutName;

        zipPath = outPath;

        fileOutName = new FileOutputStream(zipPath);
        zip = new ZipOutputStream(fileOutName);

        //create file object for input folder
        File folder = new File(filePath);
        srcFolder = folder.getParent() + File.separator;

        try {
            addToZip(srcFolder, folder.getName(), zip);

            //close resources
            zip.finish();
            zip.close();
        } finally {
            closeQuietly(zip);
            closeQuietly(fileOutName);
        }
    }


    /******************************** image enhance ************************************************/
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        // OpenCV's Utils.bitmapToMat accepts only ARGB_8888 and RGB_565 bitmaps. Other configs are
        // converted to an ARGB_8888 copy first, leaving the caller's bitmap unchanged.
        Bitmap.Config conf = bmp.getConfig();
        if(!(conf==Bitmap.Config.ARGB_8888||conf==Bitmap.Config.RGB_565)){
            bmp=bmp.copy(Bitmap.Config.ARGB_8888,true);
        }

        Utils.bitmapToMat(bmp, mat);
    }

    /**
     * The native call takes height before width. destMat gets the input's size and type
     * beforehand, and the output bitmap is always ARGB_8888.
     */
    public static Bitmap enhancePhoto(Bitmap image, float  originalW, float originalH, int algo) {
        Mat inputMat = new Mat();
        bitmapToMat(image, inputMat);
        Mat destMat = new Mat(inputMat.rows(), inputMat.cols(), inputMat.type());

        PSOpenCV.enhancePhoto(AppBootstrap.instance.application, inputMat.getNativeObjAddr(),
                destMat.getNativeObjAddr(), (int)originalH, (int)originalW, algo);

        Bitmap result = Bitmap.createBitmap(destMat.cols(), destMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(destMat, result);

        return result;
    }

    /**
     * destMat starts empty and the native call fills it, so the result bitmap can be sized only
     * after that call returns.
     */
    public static Bitmap enhanceDocument(Bitmap image, int algo, int brightness) {
        Mat inputMat = new Mat();
        Mat destMat = new Mat();
        bitmapToMat(image, inputMat);

        PSOpenCV.enhanceDocument(AppBootstrap.instance.application,inputMat.getNativeObjAddr(),
                destMat.getNativeObjAddr(), algo, brightness);
        Bitmap result = Bitmap.createBitmap(destMat.cols(), destMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(destMat, result);

        return result;
    }

    /**
     * Works on a 100 x 100 downscale, so total is always 10000 and the 200-pixel cutoff is 2% of
     * the image at each end. The returned bounds are gray levels in 0..255.
     */
    public static HistogramBounds computeHistogramBounds(Bitmap bitmap) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        int[] grayHistogram = new int[256];
        int[] redHistogram = new int[256];
        int[] greenHistogram = new int[256];
        int[] blueHistogram = new int[256];
        int total = 0;
        int lightPixels = 0;
        int bluePixels = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                int pixel = scaled.getPixel(x, y);
                int red = Color.red(pixel);
                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                // gray is the plain channel mean. It always lies in 0..255, so it indexes the
                // 256-bin histogram directly.
                int gray = (red + green + blue) / 3;
                if (red >= 80 && green >= 80 && blue >= 70 && red - blue <= 110 && green >= blue - 20
                        && green <= red + 20) {
                    lightPixels++;
                }
                if (red >= 60 && green >= 100 && blue >= 120 && red <= green && green <= blue) {
                    bluePixels++;
                }
                redHistogram[red]++;
                greenHistogram[green]++;
                blueHistogram[blue]++;
                grayHistogram[gray]++;
                total++;
            }
        }
        if (scaled != null && !scaled.isRecycled()) {
            scaled.recycle();
            System.gc();
        }
        float count = total;
        float lightPercent = lightPixels * 100.0F / count;
        float bluePercent = bluePixels * 100.0F / count;
        // Walk the gray histogram from each end until 200 pixels have been passed
        int lower = 0;
        // lower stops one past the bin where the running count reaches 200. If bins 0 and 1 hold
        // 150 and 60, the sum is 150 after bin 0 and 210 after bin 1, so lower = 2.
        for (int sum = 0; sum < 200 && lower < 256; sum += grayHistogram[lower], lower++) {}
        int upper = 255;
        // This mirrors the lower walk: upper ends one below the bin where the count from 255
        // downward reaches 200.
        for (int sum = 0; sum < 200 && upper > 0; sum += grayHistogram[upper], upper--) {}
        HistogramBounds bounds = new HistogramBounds();
        bounds.lower = lower;
        bounds.upper = upper;
        return bounds;
    }

    /**
     * Retries once after a garbage collection; a second OutOfMemoryError propagates. The input
     * bitmap is not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            System.gc();
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    public static Drawable getDrawableCompat(@NonNull Context context, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }

    }

    /**
     * The content bytes pass through TextCodec.encode before writing, and readJsonFile and
     * readJsonStream undo this with decode. Existing file content is replaced.
     */
    public static void writeBase64File(String content, String savedFilePath) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File file = new File(savedFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));

            String output = new TextCodec().encode(content.getBytes());
            bufferedOutputStream.write(output.getBytes());
            bufferedOutputStream.flush();
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            closeQuietly(bufferedOutputStream);
        }
    }

    /**
     * Reads a whole file into one string without line breaks.
     * @param filePath
     * @return null when the path is empty, missing or unreadable
     */
    public static String readFileToString(String filePath) {
        String valueContent = null;

        if (TextUtils.isEmpty(filePath)) {
            return valueContent;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return valueContent;
        }

        FileInputStream ss = null;
        try {
            ss = new FileInputStream(file.getAbsoluteFile());
            // readStreamToString drops line breaks, so "a\nb" reads back as "ab".
            valueContent = readStreamToString(ss);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ss);
        }

        return valueContent;
    }

    /**
     * Closes the stream it is given. A read error stops reading and returns the text gathered so
     * far.
     */
    public static String readStreamToString(InputStream is) {
        StringBuilder content = new StringBuilder();

        BufferedReader bf = new BufferedReader(new InputStreamReader(is));
        String str;
        try {
            while ((str = bf.readLine()) != null) {
                content.append(str);
            }

        } catch (IOException e) {
        } finally {
            closeQuietly(bf);
            closeQuietly(is);
        }

        return content.toString();
    }

    /**
     * Memory-maps the whole file and hashes it in one pass. Any failure returns null.
     */
    public static String getFileMd5(File file) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            MappedByteBuffer buffer = stream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer);
            // BigInteger drops leading zero nibbles. A digest starting with byte 0x0a prints as
            // "a..." with 31 characters, and the loop below restores the missing "0".
            String md5 = new BigInteger(1, digest.digest()).toString(16);
            // pad to the full 32 hex digits
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or when the text is not valid JSON
     * after TextCodec.decode.
     */
    public static JSONObject readJsonFile(String fileName) {
        JSONObject mJson = null;

        File fil = new File(fileName);
        if (!fil.exists()) {
            return null;
        }

        InputStream is = null;
        BufferedReader re = null;

        try {
            is = new FileInputStream(fil);
            StringBuilder json = new StringBuilder();
            re = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = re.readLine()) != null) {
                json.append(line);
            }
            String output = new TextCodec().decode(json.toString());
            JSONObject allValues = new JSONObject(output);
            mJson = allValues;
        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            closeQuietly(re);
            closeQuietly(is);
        }

        return mJson;
    }


    /**
     * Does the same as readJsonFile for a stream, and closes that stream.
     */
    public static JSONObject readJsonStream(InputStream is) {
        JSONObject mJson = null;
        StringBuilder json = new StringBuilder();
        BufferedReader re = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = re.readLine()) != null) {
                json.append(line);
            }
            String output = new TextCodec().decode(json.toString());
            JSONObject allValues = new JSONObject(output);
            mJson = allValues;
        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            closeQuietly(re);
            closeQuietly(is);
        }

        return mJson;
    }

    /**
     * Only the five preference types are written; anything else, null included, is skipped
     * silently. apply finishes the write in the background.
     */
    public static void putPreference(String key, Object data) {
        SharedPreferences.Editor editor = null;
        if (data instanceof String) {
            editor = preferences.edit().putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor = preferences.edit().putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor = preferences.edit().putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor = preferences.edit().putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor = preferences.edit().putLong(key, (Long) data);
        }
        if (editor != null)
            editor.apply();
    }

    public static int getPrefInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static boolean getBooleanPref(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Focus is requested first because showSoftInput acts on the focused view.
     */
    public static void showKeyboard(View caller){
        InputMethodManager imm = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            caller.requestFocus();
            imm.showSoftInput(caller, 0);
        }
    }

    public static void hideKeyboard(View context){

        InputMethodManager imm = (InputMethodManager) context.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(context.getWindowToken(), 0);
        }
    }

    public static void showSnackbar(View view, @StringRes int resId) {
        if (view == null) {
            return;
        }
        Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The rename dialog's view keeps the look its layout gives it; nothing is changed here.
     */
    public static void styleDialogView(View view) {
    }

    @TargetApi(19)
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的Uri，则通过document id来进行处理
            if("com.android.externalstorage.documents".equals(uri.getAuthority())) { // 外部存储设备
                // Only the "primary" volume is resolved; ids on other volumes leave filePath null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if("primary".equalsIgnoreCase(split[0])) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) { // 下载内容
                String documentId = DocumentsContract.getDocumentId(uri);
                // The document id must be a plain number here, or Long.valueOf throws
                // NumberFormatException.
                Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                filePath  = getDataColumn(context, downloadUri, null, null);
            } else if("com.android.providers.media.documents".equals(uri.getAuthority())) { // 图片、音频、视频等文件
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri mediaUri = null;
                if("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                filePath = getDataColumn(context, mediaUri, "_id=?", new String[] {split[1]} );
            }
        } else if("content".equalsIgnoreCase(uri.getScheme())) { // content类型的Uri
            if("com.google.android.apps.photos.content".equals(uri.getAuthority())){
                return (uri.getLastPathSegment());
            }

            filePath = getDataColumn(context, uri, null, null);
        } else if("file".equalsIgnoreCase(uri.getScheme())) {// file类型的Uri，直接获取路径
            filePath = uri.getPath();
        }

        return filePath;
    }

    /**
     * Returns the _data column of the first row only. Returns null when the query gives no cursor
     * or no rows.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[] { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if(cursor != null && cursor.moveToFirst()){
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(columnIndex);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns null when the document directory is missing or cannot be listed, and an empty list
     * when it is empty. Subdirectory names are included.
     */
    public static List<String> getFileNames(Context context) {
        File[] files = new File(DocumentUtils.getCityDownloadDir(context)).listFiles();
        if (files == null) {
            Log.e("error", "\u7a7a\u76ee\u5f55");
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            names.add(files[i].getName());
            Log.e("getFilesAllName:", files[i].getName());
        }
        return names;
    }

    /**
     * 分享具体文字
     * @param act
     * @param content
     */
    public static void shareText(Activity act, String content){
        // Any failure here is swallowed, including having no app to handle the chooser.
        try{
            Intent share = new Intent();
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, content);
            share.setType("text/plain");
            safeStartActivity(act, Intent.createChooser(share, "Share To"));
        }catch (Exception ignore){
        }
    }

    /**
     * 分享具体文字
     * @param act Activity
     * @param content String
     *
     */
    public static void shareTextWithTitle(Activity act, String title, String content){
        try{
            Intent share = new Intent();
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, title+" "+content);
            share.setType("text/plain");
            safeStartActivity(act, Intent.createChooser(share, "Share To"));
        }catch (Exception ignore){
        }
    }

    /**
     * Unlike readJsonFile, this parses the raw text without TextCodec.decode. Returns null when
     * the path is empty or missing, the file is empty, or the JSON is invalid.
     */
    public static JSONObject  readJsonPath(String filePath) {
        JSONObject mJson = null;

        try {
            String theFile = readFileToString(filePath);
            if (!TextUtils.isEmpty(theFile)) {
                mJson = new JSONObject(theFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mJson;
    }

    /**
     * Unlike shareText, failures from startActivity reach the caller.
     */
    public static void sendEmail(Activity context, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("plain/text");
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        safeStartActivity(context, Intent.createChooser(intent, "Support"));
    }

    /**
     * A null intent is ignored. Exceptions from startActivity are not caught.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * The whole cause chain is searched, so an UnknownHostException wrapped in another exception
     * also yields "".
     */
    public static String getStackTraceString(Throwable tr) {
        // Network-unavailable errors produce no trace
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }

    /**
     * Below API 19 this returns without printing anything.
     */
    public static void printFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return; // PrintManager not available
        }
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = "Print Job";
        PdfPrintAdapter pda = new PdfPrintAdapter(file);
        printManager.print(jobName, pda, null);
    }

    /**
     * null, "" and whitespace-only text all count as blank, so "  " is blank but not empty.
     */
    public static boolean isBlank(final CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * The 500 ms window is shared by all callers. lastClickTime moves only on accepted clicks:
     * after a click accepted at 1000, a tap at 1300 is rejected, and a tap at 1500 is accepted and
     * becomes the new base.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - AppUtils.lastClickTime >= 500) {
            AppUtils.lastClickTime = currentTime;
            return false;
        }
        return true;
    }

    /**
     * When no value is stored, the default 1000L is used. A stored value must be a Long, or the
     * cast fails. Returns true only while the computed count is below 120.
     */
    public static boolean isRecentTimestamp(Context context, String key) {
        long savedTime = (Long) DocumentUtils.getFileServiceValue(context, key, 1000L);
        int hours = Hours.hoursBetween(new DateTime(savedTime), new DateTime()).getHours();
        Log.e("www", "hours:" + hours);
        return hours < 120;
    }

    /**
     * Saves a translation record, replacing an older one with the same target language and source text.
     * @param sourceText
     * @param targetText
     * @param pdfShowName
     * @param imgUrl
     * @param pdfUrl
     * @param type
     * @param sLan
     * @param tLan
     */
    public static void saveTranslationHistory(String sourceText, String targetText, String pdfShowName, String imgUrl, String pdfUrl, int type, String sLan, String tLan) {
        // Each call runs on its own new thread, so calls are not ordered against each other.
        // Listeners learn of changes only through HistoryChangedEvent.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // If either tLan or sourceText is "xx", the replace step is skipped.
                if(!"xx".equals(tLan) && !"xx".equals(sourceText)){
                    HistoryBean hist = LitePal.where(" targetLanguage=? and sourceText=?", tLan, sourceText).findFirst(HistoryBean.class);
                    if (hist != null) {
                        LitePal.delete(HistoryBean.class, hist.getId());
                        EventBus.getDefault().post(new HistoryChangedEvent());
                    }
                }
                // For type 0, an existing record with the same source text and image URL ends the
                // call without saving. This check runs after the delete above, whose event has
                // already been posted.
                if(type ==0){
                    HistoryBean hist = LitePal.where("sourceText=? and imgUrl=?", sourceText, imgUrl).findFirst(HistoryBean.class);
                    if (hist != null) {
                        return;
                    }
                }
                HistoryBean historyBean = new HistoryBean();
                historyBean.setSourceText(sourceText);
                historyBean.setTargetText(targetText);
                historyBean.setImgUrl(imgUrl);
                historyBean.setPdfName(pdfShowName);
                historyBean.setPdfUrl(pdfUrl);
                historyBean.setType(type);
                historyBean.setSourceLanguage(sLan);
                historyBean.setTargetLanguage(tLan);
                historyBean.setDate(System.currentTimeMillis());
                historyBean.save();
                EventBus.getDefault().post(new HistoryChangedEvent());
            }
        }).start();

    }

    public static void saveDocumentHistory(int docType, String docPath, String resourcePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HistoryBean historyBean = new HistoryBean();
                // Every record saved here gets type 5.
                historyBean.setType(5);
                historyBean.setDocType(docType);
                historyBean.setDocPath(docPath);
                historyBean.setResourcePath(resourcePath);
                historyBean.setDate(System.currentTimeMillis());
                historyBean.save();
                EventBus.getDefault().post(new HistoryChangedEvent());
            }
        }).start();
    }

    /**
     * Falls back to the connection timeout when no connection-manager timeout is set, so both
     * return 0 when neither is set.
     */
/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static long getConnectionManagerTimeout(final c.a.a.a.q0.c_2 params) {
        requireNonNull(params, "HTTP parameters");
        Long timeout = (Long) params.getParameter("http.conn-manager.timeout");
        return timeout != null ? timeout.longValue() : getConnectionTimeout(params);
    }
*/

/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static int getConnectionTimeout(final c.a.a.a.q0.c_2 params) {
        requireNonNull(params, "HTTP parameters");
        return params.getIntParameter("http.connection.timeout", 0);
    }
*/

/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static int getSocketTimeout(final c.a.a.a.q0.c_2 params) {
        requireNonNull(params, "HTTP parameters");
        return params.getIntParameter("http.socket.timeout", 0);
    }
*/

    /**
     * Returns u.f when no version is set. A value that is set must be a b0, or the cast fails.
     */
/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static b0 getProtocolVersion(final c.a.a.a.q0.c_2 params) {
        requireNonNull(params, "HTTP parameters");

        Object param = params.getParameter("http.protocol.version");
        if (param == null) {
            return u.f;
        }
        return (b0) param;
    }
*/

/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static boolean isStaleCheckEnabled(final c.a.a.a.q0.c_2 params) {
        requireNonNull(params, "HTTP parameters");
        return params.getBooleanParameter("http.connection.stalecheck", true);
    }
*/

    /**
     * Obtains the charset to be used for encoding content body, falling back to the default charset.
     */
/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static String getContentCharset(final c.a.a.a.q0.c_2 params) {
        requireNonNull(params, "HTTP parameters");

        String charset = (String) params.getParameter("http.protocol.content-charset");
        if (charset == null) {
            charset = c.a.a.a.r0.d_2.b.name();
        }
        return charset;
    }
*/

    /**
     * params must not be null, since a null value throws NullPointerException at the first read.
     * Relative redirects are allowed unless "http.protocol.reject-relative-redirect" is true. The
     * redirect limit defaults to 50. The long conn-manager timeout is narrowed to int.
     */
/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static c.a.a.a.h0.m.a_2 toRequestConfig(final c.a.a.a.q0.c_2 params) {
        c.a.a.a.h0.m.a_2.a_3 builder = c.a.a.a.h0.m.a_2.a();
        builder.o = params.getIntParameter("http.socket.timeout", 0);
        builder.d = params.getBooleanParameter("http.connection.stalecheck", true);
        builder.n = params.getIntParameter("http.connection.timeout", 0);
        builder.a = params.getBooleanParameter("http.protocol.expect-continue", false);
        builder.b = (c.a.a.a.m) params.getParameter("http.route.default-proxy");
        builder.c = (InetAddress) params.getParameter("http.route.local-address");
        builder.l = (Collection) params.getParameter("http.auth.proxy-scheme-pref");
        builder.k = (Collection) params.getParameter("http.auth.target-scheme-pref");
        builder.j = params.getBooleanParameter("http.protocol.handle-authentication", true);
        builder.h = params.getBooleanParameter("http.protocol.allow-circular-redirects", false);
        builder.m = (int) params.getLongParameter("http.conn-manager.timeout", 0L);
        builder.e = (String) params.getParameter("http.protocol.cookie-policy");
        builder.i = params.getIntParameter("http.protocol.max-redirects", 50);
        builder.f = params.getBooleanParameter("http.protocol.handle-redirects", true);
        builder.g = !params.getBooleanParameter("http.protocol.reject-relative-redirect", false);
        return builder.a();
    }
*/

    public static URI resolveUri(final URI baseURI, final URI reference) {
        requireNonNull(baseURI, "Base URI");
        requireNonNull(reference, "Reference URI");
        {
            final String s = reference.toString();
            if (s.startsWith("?")) {
                // Query only: keep the base URI without its own query
                final String baseStr = baseURI.toString();
                String baseDomain;
                if (baseStr.indexOf(63) > -1) {
                    baseDomain = baseStr.substring(0, baseStr.indexOf('?'));
                } else {
                    baseDomain = baseStr;
                }
                return URI.create(baseDomain + reference.toString());
            }
        }
        // Compose the target URI

        boolean emptyReference = reference.toString().length() == 0;
        URI resolved;
        // An empty reference is resolved as "#" and the fragment is cut off afterwards. The result
        // is the base with its own fragment removed.
        if (emptyReference) {
            resolved = URI.create("#");
        } else {
            resolved = reference;
        }

        resolved = baseURI.resolve(resolved);
        if (emptyReference) {
            final String resolvedString = resolved.toString();
            resolved = URI.create(resolvedString.substring(0,
                    resolvedString.indexOf('#')));
        }

        // Opaque URIs such as "mailto:x" and URIs without an authority come back with no
        // dot-segment removal and no case folding.
        if (resolved.isOpaque()) {
            return resolved;
        }

        if (resolved.getAuthority() == null) {
            return resolved;
        }
        checkArgument(resolved.isAbsolute(), "Base URI must be absolute");

        String unnormalizedPath = resolved.getPath() == null ? "" : resolved.getPath();

        // Split the input path into segments, and apply the "remove dot segments" algorithm.
        // Note that "." and ".." don't get removed until a preceding segment exists.
        String[] segments = unnormalizedPath.split("/");
        // Example: "/a/b/../c/./d/" leaves a, c, d on the stack and becomes "/a/c/d/". A ".." at
        // the root is dropped, so "/../x" becomes "/x". Empty segments vanish, so "//" collapses.
        Stack<String> stack = new Stack<>();
        for (String segment : segments) {
            if (segment.length() == 0 || ".".equals(segment)) {
                continue;
            }

            if ("..".equals(segment)) {
                if (!stack.isEmpty()) {
                    stack.pop();
                }
            } else {
                stack.push(segment);
            }
        }

        // Output the normalized path, keeping the initial slash (if any).
        StringBuilder normalizedPath = new StringBuilder();
        for (String segment : stack)  {
            normalizedPath.append('/');
            normalizedPath.append(segment);
        }

        // If the last segment was ".", "..", or "", make sure we keep the trailing slash.
        if (unnormalizedPath.lastIndexOf('/') == unnormalizedPath.length() - 1) {
            normalizedPath.append('/');
        }
        // An empty path also takes the branch above: lastIndexOf gives -1, which equals length -
        // 1, so "" becomes "/".
        String path = normalizedPath.toString();

        URI normalized;
        try {
            // Resolve the scheme and authority case-insensitively, but don't alter the path.
            String scheme = resolved.getScheme().toLowerCase(Locale.ENGLISH);
            // The lowercasing covers any user info in the authority as well, so "User@Host"
            // becomes "user@host".
            String authority = resolved.getAuthority().toLowerCase(Locale.ENGLISH);
            normalized = new URI(scheme, authority, path, null, null);

            // Include the previous query and fragment, if any.
            if (resolved.getQuery() != null || resolved.getFragment() != null) {
                // The raw query and fragment are appended, so their percent escapes stay exactly
                // as given.
                StringBuilder buffer = new StringBuilder(normalized.toASCIIString());
                if (resolved.getQuery() != null) {
                    buffer.append('?');
                    buffer.append(resolved.getRawQuery());
                }
                if (resolved.getFragment() != null) {
                    buffer.append('#');
                    buffer.append(resolved.getRawFragment());
                }
                normalized = URI.create(buffer.toString());
            }
        } catch (URISyntaxException e) {
            // A URISyntaxException reaches callers as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        return normalized;
    }

/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static URI normalizeUri(final URI uri) throws URISyntaxException {
        requireNonNull(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }

        c.a.a.a.h0.p.b_2 uribuilder = new c.a.a.a.h0.p.b_2(uri);
        if (uribuilder.d != null) {
            uribuilder.d = null;
            uribuilder.b = null;
            uribuilder.c_4 = null;
            uribuilder.e = null;
        }

        if (isEmpty(uribuilder.h)) {
            uribuilder.h = "/";
            uribuilder.b = null;
            uribuilder.i = null;
        }
        String host = uribuilder.f;
        if (host != null) {
            uribuilder.d(host.toLowerCase(Locale.ENGLISH));
        }
        uribuilder.m = null;
        uribuilder.n = null;
        return uribuilder.a();
    }
*/

/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static URI rewriteUri(final URI uri, final c.a.a.a.m target, final boolean dropFragment) throws URISyntaxException {
        requireNonNull(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }

        c.a.a.a.h0.p.b_2 uribuilder = new c.a.a.a.h0.p.b_2(uri);
        // port stays -1 unless the target supplies a non-negative port, and also when target is
        // null.
        int port = -1;
        if (target != null) {
            uribuilder.a = target.d;
            uribuilder.d(target.a);
            int targetPort = target.c;
            if (targetPort >= 0) {
                port = targetPort;
            }
        } else {
            uribuilder.a = null;
            uribuilder.d(null);
        }
        uribuilder.g = port;
        uribuilder.b = null;
        uribuilder.c_4 = null;
        if (dropFragment) {
            uribuilder.m = null;
            uribuilder.n = null;
        }
        if (isEmpty(uribuilder.h)) {
            uribuilder.h = "/";
            uribuilder.b = null;
            uribuilder.i = null;
        }
        return uribuilder.a();
    }
*/

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns null for a null or relative URI, and when no non-blank host can be found.
     */
/* Library internals (Apache HttpClient) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static c.a.a.a.m toHttpHost(final URI uri) {
        if (uri == null) return null;
        c.a.a.a.m target = null;
        if (uri.isAbsolute()) {
            int port = uri.getPort();
            String host = uri.getHost();
            if (host == null) {
                // Fall back to the authority, skipping any user info before '@'
                host = uri.getAuthority();
                if (host != null) {
                    final int at = host.indexOf('@');
                    if (at >= 0) {
                        if (host.length() > at + 1) {
                            host = host.substring(at + 1);
                        } else {
                            host = null;
                        }
                    }
                    if (host != null) {
                        final int colon = host.indexOf(':');
                        if (colon >= 0) {
                            final int index = colon + 1;
                            int off = 0;
                            // Only the digit run right after ':' is read, so "host:80abc" yields
                            // 80. With no digits the port stays at uri.getPort(). A run too long
                            // for an int is ignored by the catch.
                            for (int i = index; i < host.length() && Character.isDigit(host.charAt(i)); i++) {
                                off++;
                            }
                            if (off > 0) {
                                try {
                                    port = Integer.parseInt(host.substring(index, index + off));
                                } catch (NumberFormatException ignore) {
                                }
                            }
                            host = host.substring(0, colon);
                        }
                    }
                }
            }
            final String scheme = uri.getScheme();
            if (!isBlank(host)) {
                target = new c.a.a.a.m(host, port, scheme);
            }
        }
        return target;
    }
*/

    /**
     * "02:00:00:00:00:00" counts as no address in both lookups. The method returns "" when neither
     * lookup yields another value.
     */
    public static String getMacAddress(Context context) {
        String macAddress;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            if (wifiManager != null) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    macAddress = connectionInfo.getMacAddress();
                } else {
                    macAddress = "02:00:00:00:00:00";
                }
            } else {
                macAddress = "02:00:00:00:00:00";
            }
        } catch (Exception e) {
            e.printStackTrace();
            macAddress = "02:00:00:00:00:00";
        }
        if (!"02:00:00:00:00:00".equals(macAddress)) {
            return macAddress;
        }
        // Fall back to the hardware address of the wlan0 interface
        String interfaceAddress = "02:00:00:00:00:00";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is checked, and the name match ignores case.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress != null && hardwareAddress.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < hardwareAddress.length; i++) {
                        // %02x prints a negative Byte as its unsigned value. Bytes 0x1a and -1
                        // give "1a:ff:", and removing the trailing colon leaves "1a:ff".
                        builder.append(String.format("%02x:", Byte.valueOf(hardwareAddress[i])));
                    }
                    interfaceAddress = builder.deleteCharAt(builder.length() - 1).toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!"02:00:00:00:00:00".equals(interfaceAddress)) {
            return interfaceAddress;
        }
        return "";
    }

    /**
     * Returns false when any argument is empty, when the signature is not valid Base64, or when
     * the signature does not verify. A key that is not a valid X.509 RSA key throws
     * IllegalArgumentException instead. signedData is hashed from String.getBytes(), which uses
     * the platform default charset.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        String errorMessage = "Invalid key specification.";
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            PublicKey key;
            try {
                byte[] decodedKey = Base64.decode(base64PublicKey, 0);
                key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                Log.e("IAB/Security", "Invalid key specification.");
                throw new IllegalArgumentException(e);
            }
            byte[] signatureBytes;
            try {
                signatureBytes = Base64.decode(signature, 0);
            } catch (IllegalArgumentException e) {
                Log.e("IAB/Security", "Base64 decoding failed.");
                return false;
            }
            try {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(key);
                verifier.update(signedData.getBytes());
                if (!verifier.verify(signatureBytes)) {
                    Log.e("IAB/Security", "Signature verification failed.");
                    return false;
                }
                return true;
            } catch (NoSuchAlgorithmException e) {
                errorMessage = "NoSuchAlgorithmException.";
            } catch (InvalidKeyException e) {
                // reported with the initial key message
            } catch (SignatureException e) {
                errorMessage = "Signature exception.";
            }
            Log.e("IAB/Security", errorMessage);
            return false;
        }
        Log.e("IAB/Security", "Purchase verification failed: missing data.");
        return false;
    }

    public static void loadImage(Context context, ImageView view, String url) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        Glide.with(context).load(url).apply(options).into(view);
    }

    /**
     * A null error is replaced with a NullPointerException, so the handler always receives a
     * throwable. The current thread's handler is called directly, on the caller's thread.
     */
    public static void reportError(Throwable error) {
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }
        error.printStackTrace();
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }

    /**
     * permissions and grantResults are parallel arrays: grantResults[i] belongs to permissions[i],
     * so it must be at least as long. 0 is PackageManager.PERMISSION_GRANTED.
     */
    public static void dispatchPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, @NonNull Object... receivers) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == 0) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        for (Object receiver : receivers) {
            if (!granted.isEmpty() && receiver instanceof EasyPermissions.PermissionCallbacks) {
                ((EasyPermissions.PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty() && receiver instanceof EasyPermissions.PermissionCallbacks) {
                ((EasyPermissions.PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            // Annotated methods run only when every requested permission was granted. A single
            // denial skips them all.
            if (!granted.isEmpty() && denied.isEmpty()) {
                Class<?> clazz = receiver.getClass();
                boolean generated;
                // A receiver counts as generated only if its simple name ends in "_" and it
                // implements HasViews, and HasViews must be on the classpath.
                if (receiver.getClass().getSimpleName().endsWith("_")) {
                    try {
                        generated = Class.forName("org.androidannotations.api.view.HasViews").isInstance(receiver);
                    } catch (ClassNotFoundException e) {
                        generated = false;
                    }
                } else {
                    generated = false;
                }
                // Generated subclasses are skipped; annotated methods live in their superclass
                if (generated) {
                    clazz = clazz.getSuperclass();
                }
                // The search walks every superclass up to Object. Matching methods declared at any
                // level are invoked, private ones included through setAccessible.
                while (clazz != null) {
                    for (Method method : clazz.getDeclaredMethods()) {
                        AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                        if (annotation != null && annotation.value() == requestCode) {
                            // A matching method that takes parameters throws RuntimeException,
                            // which stops the dispatch for all remaining receivers.
                            if (method.getParameterTypes().length > 0) {
                                throw new RuntimeException("Cannot execute method " + method.getName()
                                        + " because it is non-void method and/or has input parameters.");
                            }
                            try {
                                if (!method.isAccessible()) {
                                    method.setAccessible(true);
                                }
                                method.invoke(receiver);
                            } catch (IllegalAccessException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
                            } catch (InvocationTargetException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }

    /**
     * Below API 23 this returns true before context is checked, so a null context throws only on
     * API 23 and later. An empty perms array returns true.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1L) String... perms) {
        if (Build.VERSION.SDK_INT < 23) {
            Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default");
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != 0) {
                return false;
            }
        }
        return true;
    }

/* Library internals (Joda-Time) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static g.b.a.v.b_2 getDefaultChronology() {
        return g.b.a.v.i_2.o;
    }
*/

    /**
     * Bounds are inclusive, so value == upperBound passes. fieldType must be a g.b.a.u.b_2 for the
     * exception to be built.
     */
/* Library internals (Joda-Time) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static void verifyValueBounds(g.b.a.c_2 fieldType, int value, int lowerBound, int upperBound) {
        if (value < lowerBound || value > upperBound) {
            throw new k(((g.b.a.u.b_2) fieldType).a, Integer.valueOf(value), Integer.valueOf(lowerBound),
                    Integer.valueOf(upperBound));
        }
    }
*/

    /**
     * Overflow happens only when both operands share a sign and the sum's sign differs.
     * Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE and throws, while Long.MAX_VALUE + (-1) passes.
     */
    public static long safeAdd(long first, long second) {
        long sum = first + second;
        if ((first ^ sum) < 0L && (first ^ second) >= 0L) {
            throw new ArithmeticException("The calculation caused an overflow: " + first + " + " + second);
        }
        return sum;
    }

    /**
     * Subtraction can overflow only when the operands differ in sign. Long.MIN_VALUE - 1 wraps to
     * a positive value and throws, while 5 - 7 gives -2 and passes.
     */
    public static long safeSubtract(long first, long second) {
        long difference = first - second;
        if ((first ^ difference) < 0L && (first ^ second) < 0L) {
            throw new ArithmeticException("The calculation caused an overflow: " + first + " - " + second);
        }
        return difference;
    }

    /**
     * Both int limits are accepted: -2147483648 and 2147483647 pass, and 2147483648 throws.
     */
    public static int safeToInt(long value) {
        if (-2147483648L > value || value > 2147483647L) {
            throw new ArithmeticException("Value cannot fit in an int: " + value);
        }
        return (int) value;
    }

    /**
     * The first byte selects the layout. Any value other than 67, 70 or 80 throws IOException.
     */
/* Library internals (Joda-Time) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static g.b.a.g_2 readTimeZone(DataInput input, String id) throws IOException {
        int encoding = input.readUnsignedByte();
        if (encoding != 67) {
            if (encoding != 70) {
                if (encoding != 80) {
                    throw new IOException("Invalid encoding");
                }
                return g.b.a.w.d_2.r(input, id);
            }
            // Arguments evaluate left to right, so the stream is read as a UTF string and then two
            // readMillis values, in that order. If the new object equals g.b.a.g_2.b_4, that
            // shared instance is returned instead.
            g.b.a.w.g_2 zone = new g.b.a.w.g_2(id, input.readUTF(), (int) readMillis(input), (int) readMillis(input));
            return zone.equals(g.b.a.g_2.b_4) ? g.b.a.g_2.b_4 : zone;
        }
        // This does the same read as encoding 80, then wraps the result with g.b.a.w.a_2.r.
        return g.b.a.w.a_2.r(g.b.a.w.d_2.r(input, id));
    }
*/

    /**
     * Variable-length encoding: one, four, five or nine bytes are read, depending on the mode.
     */
    public static long readMillis(DataInput input) throws IOException {
        int first = input.readUnsignedByte();
        // The top two bits select the encoding unit
        int mode = first >> 6;
        long value;
        long unit;
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3) {
                    // Mode 3 ignores the low six bits of the first byte and reads a full 8-byte
                    // long after it.
                    return input.readLong();
                }
                // Mode 0 sign-extends the low six bits, giving -32..31 units of 30 minutes. A
                // first byte of 0x02 gives 3600000 and 0x3F gives -1800000.
                value = first << 26 >> 26;
                unit = 1800000L;
            } else {
                // Mode 2 joins six bits with four more bytes into a signed 38-bit count of
                // seconds. 0x80 followed by 00 00 0E 10 gives 3600 s = 3600000.
                value = (long) first << 58 >> 26 | input.readUnsignedByte() << 24
                        | input.readUnsignedByte() << 16 | input.readUnsignedByte() << 8 | input.readUnsignedByte();
                unit = 1000L;
            }
        } else {
            // Mode 1 joins six bits with three more bytes into a signed 30-bit count of minutes.
            // 0x40 followed by 00 00 3C gives 60 min = 3600000.
            int high = first << 26 >> 2 | input.readUnsignedByte() << 16 | input.readUnsignedByte() << 8;
            value = input.readUnsignedByte() | high;
            unit = 60000L;
        }
        return value * unit;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        double dx = Math.pow(x1 - x2, 2.0);
        return Math.sqrt(Math.pow(y1 - y2, 2.0) + dx);
    }

    public static double distanceBetween(Point start, Point end) {
        return distance(start.x, start.y, end.x, end.y);
    }

    /**
     * Maps image coordinates to view coordinates through the view's current image matrix and
     * returns a new array.
     */
    public static float[] mapImagePoint(ImageView view, float x, float y) {
        float[] point = {x, y};
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    /**
     * Only these fatal errors are rethrown. Any other throwable returns normally for the caller to
     * handle.
     */
    public static void throwIfFatal(Throwable error) {
        if (error instanceof VirtualMachineError) {
            throw (VirtualMachineError) error;
        }
        if (error instanceof ThreadDeath) {
            throw (ThreadDeath) error;
        }
        if (error instanceof LinkageError) {
            throw (LinkageError) error;
        }
    }

    /**
     * Example: seed 17 and a value whose hash is 5 give 17 * 37 + 5 = 634. A null value adds 0.
     */
    public static int hashCombine(int seed, Object value) {
        return seed * 37 + (value != null ? value.hashCode() : 0);
    }

/* Library internals (CameraView SizeSelectors) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static r0 wrapSource(@NonNull c1 source) {
        return new d1(source, null);
    }
*/

/* Library internals (CameraView SizeSelectors) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static r0 combineAll(r0... items) {
        return new b1(items, null);
    }
*/

/* Library internals (CameraView SizeSelectors) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static r0 combineEach(r0... items) {
        return new e1(items, null);
    }
*/

    /**
     * Every throwable, including the null-result failure and checked exceptions from call(),
     * passes through e.k.k.h.a_2.a before being thrown.
     */
/* Library internals (RxJava) that no job calls: kept out of the build, their library classes stand here only under short one-letter package names.
    public static f_2 callRequireNonNull(Callable<f_2> callable) {
        try {
            Object result = callable.call();
            e.k.k.b.b_2.a(result, "Scheduler Callable result can't be null");
            return (f_2) result;
        } catch (Throwable error) {
            throw e.k.k.h.a_2.a(error);
        }
    }
*/

    public static <T extends CharSequence> T notBlank(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        if (isBlank(argument)) {
            throw new IllegalArgumentException(name + " may not be blank");
        }
        return argument;
    }

    public static <E, T extends Collection<E>> T notEmpty(T collection, String name) {
        if (collection == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(name + " may not be empty");
        }
        return collection;
    }

    public static int notNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " may not be negative");
        }
        return value;
    }

    public static long notNegativeLong(long value, String name) {
        if (value < 0L) {
            throw new IllegalArgumentException(name + " may not be negative");
        }
        return value;
    }

    /**
     * Zero is rejected along with negatives.
     */
    public static int positive(int value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " may not be negative or zero");
        }
        return value;
    }

    public static <T> T requireNonNull(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }

    public static void requireNonNullState(Object value, String name) {
        if (value == null) {
            throw new IllegalStateException(name + " is null");
        }
    }

    /**
     * The message goes through String.valueOf, so a null message becomes "null".
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Non-Cloneable objects fail before any reflection. getMethod finds only a public clone, so
     * the class must declare clone as public. A CloneNotSupportedException from clone is rethrown
     * unwrapped, and any other exception becomes an Error.
     */
    public static <T> T cloneObject(T obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof Cloneable)) {
            throw new CloneNotSupportedException();
        }
        Class<?> clazz = obj.getClass();
        Method method;
        try {
            method = clazz.getMethod("clone", (Class<?>[]) null);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
        try {
            return (T) method.invoke(obj, (Object[]) null);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof CloneNotSupportedException) {
                throw (CloneNotSupportedException) cause;
            }
            throw new Error("Unexpected exception", cause);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    /**
     * providerClass must be a subtype of serviceType and have a public no-argument constructor.
     * Any failure, including ClassCastException from asSubclass, becomes
     * ServiceConfigurationError.
     */
    public static <T> T instantiateProvider(Class<?> providerClass, Class<T> serviceType) {
        try {
            return providerClass.asSubclass(serviceType).getConstructor().newInstance();
        } catch (Exception e) {
            throw new ServiceConfigurationError("Provider " + providerClass.getName()
                    + " could not be instantiated.", e);
        }
    }

}
