package com.vivo.vcodecommon.net;

/**
 * A failed BaseRequest, with the code that the listener's onFailed receives.
 */
public class NetworkException extends Exception {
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
