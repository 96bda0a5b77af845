/*
 * Builds a multipart/form-data POST from a map of named values, where each supported value becomes
 * one or more parts. It can sign the headers through CloudVerityHelper before attaching them.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.http.ssl.CloudVerityHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post上传复杂类型Multipart
 */
public class PostMultiPartRequestBuilder extends BaseRequestBuilder<PostMultiPartRequestBuilder> {

    /**
     * Values may be String, File, byte[] or String[]; entries of any other type, including null,
     * are skipped.
     */
    protected Map<String, Object> mMultiParams;

    @Override
    public Request doBuildRequest() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // 构建请求体
        if (mMultiParams != null) {
            for (Map.Entry<String, Object> entry : mMultiParams.entrySet()) {
                Object value = entry.getValue();
                // Strings become JSON-typed parts with no filename. Files and byte arrays become
                // image/jpeg parts, named after the file or fixed as image.jpg.
                if (value instanceof String) {
                    builder.addFormDataPart(entry.getKey(), null,
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (String) value));
                } else if (value instanceof File) {
                    File file = (File) value;
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), file));
                } else if (value instanceof byte[]) {
                    builder.addFormDataPart(entry.getKey(), "image.jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), (byte[]) value));
                } else if (value instanceof String[]) {
                    // Each array element becomes a separate plain field under the same key, so
                    // {"tags": ["a","b"]} yields two tags parts and an empty array yields none.
                    String[] strArr = (String[]) value;
                    for (int i = 0; i < strArr.length; i++) {
                        builder.addFormDataPart(entry.getKey(), strArr[i]);
                    }
                }
            }
        }
        // OkHttp rejects a multipart body with no parts, so a null or empty map, or one holding
        // only skipped values, makes this throw IllegalStateException.
        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        if (mTag != null) {
            requestBuilder.tag(mTag);
        }

        // Signing runs before the headers are copied into the request, so any entries the signer
        // adds to mHeaders are sent; an empty map is created first when no headers were set.
        if (isCloudVerity) {
            if (mHeaders == null) {
                mHeaders = new HashMap<>();
            }
            CloudVerityHelper.signCloudRequest("POST", mUrl, mHeaders, null);
        }

        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }

        return requestBuilder
                .url(mUrl)
                .post(requestBody)
                .build();
    }

    public PostMultiPartRequestBuilder multiParams(Map<String, Object> params) {
        mMultiParams = params;
        return this;
    }
}
