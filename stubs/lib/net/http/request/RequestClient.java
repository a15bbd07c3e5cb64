/*
 * Replacement for okhttputils' RequestCall (com.zhy:okhttputils, not served by a registry), under the name the
 * app's UpdateManager uses, on OkHttp 3: runs the GET of a RequestParams asynchronously, lets the callback parse a
 * successful response on the network thread, and delivers onResponse / onError on the main looper (an HTTP error
 * status is an error).
 */
package lib.net.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestClient {

    private static final OkHttpClient client = new OkHttpClient();

    private final RequestParams params;

    public RequestClient(RequestParams params) {
        this.params = params;
    }

    /**
     * Unlike okhttputils' RequestCall, this never calls the callback's onBefore or onAfter.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int id = params.id;
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(params.url).get();
            if (params.tag != null) {
                builder.tag(params.tag);
            }
            if (params.headers != null) {
                for (Map.Entry<String, String> header : params.headers.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            request = builder.build();
        } catch (final RuntimeException e) {
            main.post(() -> callback.onError(null, e, id));
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // Success here means response.isSuccessful(). okhttputils asks
                    // callback.validateReponse instead, so an override of that method has no
                    // effect.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    main.post(() -> callback.onResponse(result, id));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
