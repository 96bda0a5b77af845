package com.vivo.vcodecommon.net;

/**
 * A failed BaseRequest, with the code that the listener's onFailed receives. Unchecked: doRequest
 * throws it out of its retry loop and request() catches it.
 */
public class NetworkException extends RuntimeException {
    private final int mErrorCode;

    public NetworkException(int errorCode) {
        super("network error " + errorCode);
        mErrorCode = errorCode;
    }

    public NetworkException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
