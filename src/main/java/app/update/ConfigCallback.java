/*
 * Receives the configuration request result, records on the updater whether it succeeded, and
 * parses a non-empty body on a new thread via ConfigParser.
 */
package app.update;

import android.text.TextUtils;
import app.log.AppLog;
import app.update.event.DownloadEvent;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;

/**
 * Json配置文件异步请求回调类
 */
public class ConfigCallback extends StringCallback
{
    public final UpdateManager updater;

    public ConfigCallback(UpdateManager updater)
    {
        super();
        this.updater = updater;
    }

    @Override
    public void onError(Call call, Exception e, int id)
    {
        AppLog.log("f[onError]" + e.toString());
        // A failure also posts a DownloadEvent with an empty file name and code -1.
        updater.ready = false;
        EventBus.getDefault().post(new DownloadEvent("", -1));
    }

    @Override
    public void onResponse(String response, int id)
    {
        // Set even when the body is empty, in which case nothing is parsed.
        updater.ready = true;
        if (!TextUtils.isEmpty(response))
        {
            AppLog.log("f[onResponse]" + response);
            new Thread(new ConfigParser(updater, response)).start();
        }
    }
}
