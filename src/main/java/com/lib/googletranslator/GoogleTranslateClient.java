/*
 * Sends one Google Translate v2 GET for each translate call and hands the parsed answer, or null,
 * to a TranslationCallback. Api adds the key, target, text and an optional source to a
 * configurable root URL, attaches the stored headers and enqueues the call on OkHttp's threads. A
 * 2xx body is parsed with Gson. deliver then posts the result to the main looper, so onResult
 * always runs on the UI thread.
 */
package com.lib.googletranslator;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google Translate v2 REST client of the photo screen. It sends the configured headers with every request and
 * reports to a TranslationCallback on the main thread.
 */
public class GoogleTranslateClient {

    public static volatile GoogleTranslateClient instance;

    public final Api api;

    public GoogleTranslateClient(HashMap<String, String> headers) {
        this.api = new Api(headers);
    }

    /**
     * Receives the outcome of a translation request.
     */
    public interface Listener {
        void onFailed();
    }

    public static class Api {
        /**
         * Created once per Api and reused, so every request shares OkHttp's connection and thread
         * pools.
         */
        private final OkHttpClient client = new OkHttpClient();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final HashMap<String, String> headers;

        Api(HashMap<String, String> headers) {
            this.headers = headers;
        }

        /**
         * GET language/translate/v2 with key, source (omitted when empty), target and q.
         */
        public void translate(String key, String source, String target, String text, final TranslationCallback callback) {
            // Root of the service: system property "google.translate.url", default the public host.
            String root = System.getProperty("google.translate.url", "https://translation.googleapis.com/");
            // Resolving the relative path keeps the root only up to its last '/', so a custom root
            // needs a trailing '/' or its last segment is replaced. A malformed root makes
            // HttpUrl.get throw before anything is sent.
            HttpUrl.Builder url = HttpUrl.get(root).newBuilder("language/translate/v2")
                .addQueryParameter("key", key)
                .addQueryParameter("target", target)
                .addQueryParameter("q", text)
                .addQueryParameter("format", "text");
            // Without source the service detects the language itself, and TranslationCallback
            // takes that language from the answer.
            if (source != null && !source.isEmpty()) {
                url.addQueryParameter("source", source);
            }
            Request.Builder request = new Request.Builder().url(url.build());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.header(entry.getKey(), entry.getValue());
                }
            }
            client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors and cancellation give a null result, which the callback
                    // reports as a failure.
                    deliver(callback, null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    TranslationResponse.TransResult result = null;
                    try {
                        // A non-2xx status also leaves result null.
                        if (response.isSuccessful() && response.body() != null) {
                            result = new Gson().fromJson(response.body().string(), TranslationResponse.TransResult.class);
                        }
                    } catch (RuntimeException e) {
                        // Gson's parse errors are RuntimeExceptions, so a malformed body also ends
                        // up as null.
                        result = null;
                    } finally {
                        // Closing in finally releases the connection on every path.
                        response.close();
                    }
                    deliver(callback, result);
                }
            });
        }

        /**
         * This runs on OkHttp's thread; posting to the main Handler moves onResult onto the UI
         * thread.
         */
        private void deliver(final TranslationCallback callback, final TranslationResponse.TransResult result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
