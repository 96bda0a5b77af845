package com.vivo.aisdk.base.request;

import com.vivo.aisdk.base.AISdkCallback;

/**
 * One call handed to the online engine: the callback that gets its answer, the time it may take,
 * the call's arguments and the id of the API request it belongs to. A cancelled call is not
 * answered.
 */
public class Request {
    private final AISdkCallback mCallback;
    private final long mTimeout;
    private final Object[] mParams;
    /**
     * Null until setRequestId is called after construction.
     */
    private String mRequestId;
    /**
     * Volatile so setCancel on one thread is seen by the thread that delivers the answer.
     */
    private volatile boolean mIsCancel;

    /**
     * params are kept as the varargs array given, in the same order.
     */
    public Request(AISdkCallback callback, long timeout, Object... params) {
        this.mCallback = callback;
        this.mTimeout = timeout;
        this.mParams = params;
    }

    public AISdkCallback getCallback() {
        return mCallback;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public Object[] getParams() {
        return mParams;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    /** Marks the call cancelled; the engine then drops its answer. */
    public void setCancel() {
        this.mIsCancel = true;
    }
}
