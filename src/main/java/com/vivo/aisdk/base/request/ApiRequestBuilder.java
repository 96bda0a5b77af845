/*
 * Fluent builder for ApiRequest subclasses: each setter stores a value and returns this cast to T,
 * so chained calls keep the subclass type and its own setters. build() checks the callback and
 * fills in defaults, then doBuildRequest creates the K request, whose constructor reads these
 * fields.
 */
package com.vivo.aisdk.base.request;

import android.os.Handler;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.exception.IllegalUseException;

import java.util.Map;

public abstract class ApiRequestBuilder<T extends ApiRequestBuilder, K extends ApiRequest> {
    protected AISdkApiCallback mCallback;
    protected int mApiType;
    protected long mTimeout;
    protected Handler mResponseHandler;
    protected Map<String, String> mParams;
    protected Map<String, Object> mMultiParams;

    public ApiRequestBuilder() {
    }

    public T apiType(int apiType) {
        this.mApiType = apiType;
        return (T) this;
    }

    /**
     * A null callback throws IllegalUseException. A timeout of zero or less becomes
     * getDefaultTimeout(), so timeout(0) or no call gives 10000 ms, and a null response handler
     * becomes the global main handler. Defaults are written into the builder and persist.
     */
    public K build() {
        if (this.mCallback == null) {
            throw new IllegalUseException("builder callback should not be null!");
        } else {
            if (this.mTimeout <= 0L) {
                this.mTimeout = this.getDefaultTimeout();
            }

            if (this.mResponseHandler == null) {
                this.mResponseHandler = SdkGlobalHolder.getInstance().getMainHandler();
            }

            return this.doBuildRequest();
        }
    }

    public T callback(AISdkApiCallback callback) {
        this.mCallback = callback;
        return (T) this;
    }

    public int getApiType() {
        return this.mApiType;
    }

    public AISdkApiCallback getCallback() {
        return this.mCallback;
    }

    public long getDefaultTimeout() {
        return 10000L;
    }

    public T multiParams(Map<String, Object> params) {
        this.mMultiParams = params;
        return (T) this;
    }

    public T params(Map<String, String> params) {
        this.mParams = params;
        return (T) this;
    }

    public T responseHandler(Handler handler) {
        this.mResponseHandler = handler;
        return (T) this;
    }

    public T timeout(long timeout) {
        this.mTimeout = timeout;
        return (T) this;
    }

    public abstract K doBuildRequest();
}
