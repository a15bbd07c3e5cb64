package app.network.http.request;

import java.util.Map;

/**
 * A GET request: url, tag, query parameters, headers and an id handed back to the callback.
 */
public class RequestParams {
    public final String url;
    public final Object tag;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public final int id;

    public RequestParams(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }
}
