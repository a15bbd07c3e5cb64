package app.network.http.callback;

import okhttp3.Call;

/**
 * Result of a RequestClient call, delivered on the main thread: the response body as a String, or
 * the failure.
 */
public abstract class ResponseCallback {
    public abstract void onSuccess(Object response, int id);

    public abstract void onFailure(Call call, Exception e, int id);
}
