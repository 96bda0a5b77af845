/*
 * Builds a GET Request from the base builder's URL, tag and headers, turning params into a query
 * string appended to the URL.
 */
package com.vivo.aisdk.http.builder;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * GET请求
 */
public class GetRequestBuilder extends BaseRequestBuilder<GetRequestBuilder> {

    @Override
    public Request doBuildRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        if (mTag != null) {
            requestBuilder.tag(mTag);
        }

        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }

        StringBuilder url = new StringBuilder();
        url.append(mUrl);
        if (mParams != null && !mParams.isEmpty()) {
            url.append("?");
            for (String key : mParams.keySet()) {
                // Each pair is written as given as key=value&, and the last & is then removed:
                // {a=1, b=2} gives url?a=1&b=2, in the map's iteration order.
                url.append(key).append("=").append(mParams.get(key)).append("&");
            }
            // 去掉末尾多余的"&"
            url.deleteCharAt(url.length() - 1);
        }
        requestBuilder.url(url.toString());

        return requestBuilder.build();
    }

}
