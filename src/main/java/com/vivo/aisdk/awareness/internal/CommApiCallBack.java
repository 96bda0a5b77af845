package com.vivo.aisdk.awareness.internal;

/** The answer of an awareness request or event registration, delivered with its result. */
public interface CommApiCallBack<T> {
    /**
     * In AwarenessRequest, T is ResponseResult.
     */
    void onCallBack(T result);
}
