/*
 * Adapts the HTTP callback to a simpler two-method contract. The body is read as a string from the
 * response, then success or failure is passed on together with the request id.
 */
package app.network.http.callback;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a RequestClient call, delivered on the main thread: the response body as a String, or
 * the failure.
 */
public abstract class ResponseCallback extends Callback<String> {
    public abstract void onSuccess(Object response, int id);

    public abstract void onFailure(Call call, Exception e, int id);

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        // A missing body becomes an empty string, so onSuccess never receives null from this path.
        return response.body() != null ? response.body().string() : "";
    }

    @Override
    public void onResponse(String response, int id) {
        onSuccess(response, id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(call, e, id);
    }
}
