/*
 * Replacement for okhttputils' GET request description (com.zhy:okhttputils GetRequest, not served by a registry),
 * under the name the app's UpdateManager uses: url, tag, query parameters, headers and the id handed back to the
 * callback. The caller has already put the parameters into url (UpdateManager builds the query itself), so
 * RequestClient requests url as given.
 */
package lib.net.http.request;

import java.util.Map;

public class RequestParams {
    final String url;
    final Object tag;
    /**
     * Stored but never read; okhttputils' GetBuilder would append these to the url as a query.
     */
    final Map<String, String> params;
    final Map<String, String> headers;
    final int id;

    public RequestParams(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }
}
