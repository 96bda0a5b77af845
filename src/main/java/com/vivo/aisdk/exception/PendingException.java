/*
 * Checked exception with no message; it records no stack trace.
 */
package com.vivo.aisdk.exception;

public class PendingException extends Exception {

    @Override
    public Throwable fillInStackTrace() {
        synchronized (this) {
            return null;
        }
    }
}
