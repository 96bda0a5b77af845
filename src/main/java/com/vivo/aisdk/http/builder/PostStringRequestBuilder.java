/*
 * Builds a POST whose body is a single string, sent as plain text or JSON depending on how the
 * content and media type were set.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.LogUtils;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post提交String，也可用于提交json字符串
 */
public class PostStringRequestBuilder extends BaseRequestBuilder<PostStringRequestBuilder> {

    /**
     * Leaves the media type as it is, so calling content() after jsonString() keeps the JSON type.
     */
    public PostStringRequestBuilder content(String content) {
        mContent = content;
        return this;
    }

    @Override
    public Request doBuildRequest() {
        // Content must be set through content() or jsonString() before sending, or building throws
        // IllegalUseException.
        if (mContent == null) {
            throw new IllegalUseException(
                    "PostStringRequestBuilder content should not be null");
        }
        // Plain text is the default when neither jsonString() nor mediaType() has set a type.
        if (mMediaType == null) {
            mMediaType = MEDIA_TYPE_PLAIN;
        }

        Request.Builder requestBuilder = new Request.Builder();

        if (mTag != null) {
            requestBuilder.tag(mTag);
        }

        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }

        LogUtils.d("MediaType = " + mMediaType + ", mContent = " + mContent);
        RequestBody requestBody = RequestBody.create(mMediaType, mContent);

        return requestBuilder
                .url(mUrl)
                .post(requestBody)
                .build();

    }

    /**
     * Sets both the body and the type. A later mediaType() call overrides the JSON type, and this
     * call overrides an earlier mediaType().
     */
    public PostStringRequestBuilder jsonString(String jsonStr) {
        mMediaType = MEDIA_TYPE_JSON;
        mContent = jsonStr;
        return this;
    }

    /**
     * Passing null falls back to plain text at build time.
     */
    public PostStringRequestBuilder mediaType(MediaType mediaType) {
        this.mMediaType = mediaType;
        return this;
    }

}
