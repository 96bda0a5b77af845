package com.vivo.seckeysdk.utils;

/**
 * A failure of the security-key cipher: the message and the SDK's error code (for example 102,
 * 103 bad input, 150..152 a damaged crypto header, 1000 platform errors).
 */
public class SecurityKeyException extends Exception {
    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
