/*
 * Builds a POST with a form-encoded body from the params map, optionally signing the headers
 * through CloudVerityHelper first.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.http.ssl.CloudVerityHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * Post提交键值对
 */
public class PostParamsRequestBuilder extends BaseRequestBuilder<PostParamsRequestBuilder> {

    @Override
    public Request doBuildRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        if (mTag != null) {
            requestBuilder.tag(mTag);
        }

        // As in the multipart builder, signing must come before the headers are copied, and an
        // empty map is supplied when none was set.
        if (isCloudVerity) {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            CloudVerityHelper.signCloudRequest("POST", mUrl, mHeaders, null);
        }

        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }

        final FormBody.Builder builder = new FormBody.Builder();
        if (mParams != null && !mParams.isEmpty()) {
            for (String key : mParams.keySet()) {
                // Pairs with a null key or value are dropped; addEncoded takes the strings as
                // already percent-encoded, so they are not encoded again.
                if (key != null && mParams.get(key) != null) {
                    builder.addEncoded(key, mParams.get(key));
                }
            }
        }

        // With no usable params the form body is empty, but the POST is still sent.
        FormBody requestBody = builder.build();

        return requestBuilder
                .url(mUrl)
                .post(requestBody)
                .build();
    }

}
