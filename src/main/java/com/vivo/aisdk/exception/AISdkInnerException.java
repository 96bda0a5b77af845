/*
 * Unchecked exception for internal SDK failures; its message gets a fixed prefix, and it records
 * no stack trace.
 */
package com.vivo.aisdk.exception;

public class AISdkInnerException extends RuntimeException {

    public AISdkInnerException(String message) {
        super("AI sdk inner exception: " + message);
    }

    @Override
    public Throwable fillInStackTrace() {
        synchronized (this) {
            return null;
        }
    }
}
