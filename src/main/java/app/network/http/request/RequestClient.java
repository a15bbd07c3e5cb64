package app.network.http.request;

import android.os.Handler;
import android.os.Looper;

import app.network.http.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a RequestParams GET on OkHttp and reports on the main thread.
 */
public class RequestClient {
    public static final OkHttpClient client = new OkHttpClient();
    public final RequestParams params;

    public RequestClient(RequestParams params) {
        this.params = params;
    }

    public void execute(final ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int id = params.id;
        Request request;
        try {
            HttpUrl.Builder url = HttpUrl.get(params.url).newBuilder();
            if (params.params != null) {
                for (Map.Entry<String, String> e : params.params.entrySet()) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            Request.Builder builder = new Request.Builder().url(url.build()).tag(params.tag);
            if (params.headers != null) {
                for (Map.Entry<String, String> e : params.headers.entrySet()) {
                    builder.addHeader(e.getKey(), e.getValue());
                }
            }
            request = builder.build();
        } catch (final IllegalArgumentException e) {
            main.post(() -> callback.onFailure(null, e, id));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onFailure(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String body = response.body() != null ? response.body().string() : "";
                    main.post(() -> callback.onSuccess(body, id));
                } catch (final IOException e) {
                    main.post(() -> callback.onFailure(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
