/*
 * Handles completion of a single file download. It records the downloaded version in preferences,
 * then either hands an encrypted file to DecryptTask on a new thread or reports status directly;
 * failures post a DownloadEvent with code 2.
 */
package app.update;

import android.content.Context;
import app.log.AppLog;
import app.util.AppUtils;
import app.update.event.DownloadEvent;
import java.io.File;
import com.zhy.http.okhttp.callback.FileCallBack;
import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;

/**
 * 文件下载异步网络请求回调类
 */
public class DownloadCallback extends FileCallBack
{
    public final String url;
    public final String fileName;
    public final String version;
    public final String directory;
    public final boolean encrypted;
    public final UpdateManager updater;

    
    @Override
    public void onError(Call call, Exception e, int id)
    {
        AppLog.debug("f download onError, url:" + url + " cause by:" + e.toString());
        EventBus.getDefault().post(new DownloadEvent(fileName, 2));
    }

    @Override
    public void onResponse(File response, int id)
    {
        // directory here is the dst argument, used only for this log line; the file itself is
        // saved where the super constructor was told.
        AppLog.debug("f#" + version + "# download complete out." + directory  + File.separator + fileName);

        Context context = updater.context;
        if (null != context)
        {
            // Stored under the temporary name plus -v as soon as the download completes,
            // independent of any later decryption.
            AppUtils.saveMainPreference(context, fileName + "-v", version);
        }

        if (encrypted)
        {
            if (response != null && response.exists())
            {
                new Thread(new DecryptTask(updater, response, fileName)).start();
            }
            else
            {
                // A missing response file is reported like a download error, with code 2.
                EventBus.getDefault().post(new DownloadEvent(fileName, 2));
            }
        }
        else
        {
            UpdateManager.postStatus(updater, fileName);
        }
    }

    public DownloadCallback(UpdateManager updater, String directory, String targetFileName, String url, String temFileName, String version, String dst, boolean isEncrypted)
    {
        super(directory, targetFileName);
        this.updater = updater;
        this.url = url;
        this.fileName = temFileName;
        this.version = version;
        this.directory = dst;
        this.encrypted = isEncrypted;
    }
}
