/*
 * Read-only description of an HTTP request, given as a type code plus OkHttp headers, body and
 * URL.
 */
package app.stats;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public interface HttpRequestInfo {

    int getRequestType();

    Headers getHeaders();

    RequestBody getRequestBody();

    HttpUrl getUrl();

}
