/*
 * Replacement for okhttputils' com.zhy.http.okhttp.callback.Callback (com.zhy:okhttputils, not served by a
 * registry), on OkHttp 3: turns a successful response into T on the network thread (parseNetworkResponse);
 * lib.net.http.request.RequestClient then delivers onResponse or onError on the main looper.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The library's Callback also has onBefore, onAfter and inProgress hooks.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
