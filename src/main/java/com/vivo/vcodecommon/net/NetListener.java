package com.vivo.vcodecommon.net;

/**
 * Result of a BaseRequest, called on the thread that ran the request.
 *
 * @param <T> the parsed response type
 */
public interface NetListener<T> {

    /**
     * @param result the response as the request's parser made it
     */
    void onSuccess(T result);

    /**
     * @param errorCode the NetworkException code of the failure, or 3 when no response came
     */
    void onFailed(int errorCode);
}
