/*
 * Unchecked exception pairing a message with an integer error code, thrown without recording a
 * stack trace.
 */
package com.vivo.vcode.impl.upgrade;

public class UpgradeException extends RuntimeException {

    private int mErrorCode;

    public UpgradeException(int errorCode, String string) {
        super(string);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // Skipping the stack walk keeps construction cheap, so these exceptions carry no frames.
        return null;
    }
}
