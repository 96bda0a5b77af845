package com.vivo.seckeysdk.utils;

/**
 * A failure of the security-key cipher: the message and the SDK's error code (for example 102,
 * 103 bad input, 150..152 a damaged crypto header, 1000 platform errors).
 */
public class SecurityKeyException extends Exception {
    private final int errorCode;
    private final boolean needUpdateKey;

    /**
     * Uses false for needUpdateKey, so retrying with the same key is not ruled out.
     */
    public SecurityKeyException(String message, int errorCode) {
        this(message, errorCode, false);
    }

    /** A failure that the cipher's key caused; needUpdateKey says a newer key must be fetched first. */
    public SecurityKeyException(String message, int errorCode, boolean needUpdateKey) {
        super(message);
        this.errorCode = errorCode;
        this.needUpdateKey = needUpdateKey;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** True when the operation failed because the key is missing or outdated and must be updated. */
    public boolean needUpdateKey() {
        return needUpdateKey;
    }
}
