package com.vivo.aisdk.base;

/** The answer of one http request of the SDK: the converted result, or an error code and message. */
public interface AISdkCallback<T> {
    void onSuccess(T data);

    /**
     * The failure path, called in place of onSuccess.
     */
    void onError(int code, String message);
}
