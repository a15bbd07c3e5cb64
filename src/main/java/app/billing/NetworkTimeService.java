/*
 * Fetches the current time from a web server's HTTP Date header and hands it to a TimeListener.
 * requestNetworkTime lazily starts a HandlerThread and a Handler, keeps them in fields, then posts
 * a task that connects, reads the header and calls the listener on that background thread. If the
 * task throws, the listener gets the device clock instead.
 */
package app.billing;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 通过网站响应头的日期获取网络时间
 */
public class NetworkTimeService {
    public static NetworkTimeService instance;

    /**
     * Receives epoch milliseconds on the background thread, not on the caller's thread.
     */
    public interface TimeListener {
        void onTimeReceived(long timestamp);
    }

    public Handler handler;
    public HandlerThread handlerThread;

    //请求获得网络时间（响应头的日期）
    public void requestNetworkTime(TimeListener listener) {
        // Later calls reuse the existing thread, so posted requests run one after another.
        if (null == handler) {
            // A thread left without a handler is quit before its replacement starts.
            if (null != handlerThread) {
                handlerThread.quit();
                handlerThread = null;
                handler = null;
            }
            handlerThread = new HandlerThread("tt");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url;
                        Locale locale = Locale.getDefault();
                        // The "network.time.url" system property overrides both defaults;
                        // otherwise the server is chosen by the default locale's country code.
                        if ("CN".equals(locale.getCountry())) {
                            url = new URL(System.getProperty("network.time.url", "https://www.baidu.com"));
                        } else {
                            url = new URL(System.getProperty("network.time.url", "https://www.google.com"));
                        }
                        HttpURLConnection uc = (HttpURLConnection) url.openConnection();//生成连接对象
                        uc.connect(); //发出连接
                        // getDate yields 0 when the response has no Date header, and that 0 is
                        // passed on unchanged.
                        long ld = uc.getDate(); //取得网站日期时间（时间戳）
                        uc.disconnect();
                        if (BillingManager.getInstance().debug) {
                            Log.w("o", "获得网络时间:" + ld);
                        }
                        if (null != listener) {
                            listener.onTimeReceived(ld);
                        }
                    } catch (Exception th) {
                        // The device clock stands in on any failure, so the listener cannot tell
                        // which source it got.
                        if (null != listener) {
                            listener.onTimeReceived(System.currentTimeMillis());
                        }
                    }
                }
            });
        }
    }

    public static NetworkTimeService getInstance() {
        if (null == instance) {
            synchronized (NetworkTimeService.class) {
                if (null == instance) {
                    instance = new NetworkTimeService();
                }
            }
        }
        return instance;
    }

}
