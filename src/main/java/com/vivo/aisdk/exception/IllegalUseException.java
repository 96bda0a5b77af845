/*
 * Unchecked exception whose message names the misused file; it records no stack trace.
 */
package com.vivo.aisdk.exception;

public class IllegalUseException extends RuntimeException {
    public IllegalUseException(String fileName) {
        super("Illegal use for " + fileName);
    }

    @Override
    public Throwable fillInStackTrace() {
        synchronized (this) {
            return null;
        }
    }
}
