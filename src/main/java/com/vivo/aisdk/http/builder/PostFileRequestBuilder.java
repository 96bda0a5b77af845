/*
 * Builds a POST whose body is the contents of a set File, sent with a media type that defaults to
 * application/octet-stream.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.exception.IllegalUseException;

import java.io.File;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post提交 字节流
 */
public class PostFileRequestBuilder extends BaseRequestBuilder<PostFileRequestBuilder> {

    protected File mFile;

    @Override
    public Request doBuildRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        // file() must be called before sending; without it, building throws IllegalUseException.
        if (mFile == null) {
            throw new IllegalUseException("should invoke file() first");
        }

        if (mTag != null) {
            requestBuilder.tag(mTag);
        }

        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }

        // Reached only when mediaType(null) was called after file(), since file() already sets the
        // default.
        if (mMediaType == null) {
            mMediaType = MediaType.parse("application/octet-stream");
        }

        RequestBody requestBody = RequestBody.create(mMediaType, mFile);

        return requestBuilder
                .url(mUrl)
                .post(requestBody)
                .build();
    }

    /**
     * This also resets the media type to octet-stream, so mediaType() takes effect only when
     * called after file().
     */
    public PostFileRequestBuilder file(File file) {
        mFile = file;
        mMediaType = MediaType.parse("application/octet-stream");
        return this;
    }

    public PostFileRequestBuilder mediaType(MediaType mediaType) {
        this.mMediaType = mediaType;
        return this;
    }

}
