package com.vivo.aisdk.unifiedauth;

/** The request could not be signed: a signing input is missing or the signing itself failed. */
public class AuthSigException extends Exception {

    /**
     * The message form names the missing input. The cause form keeps the error of the signing
     * itself.
     */
    public AuthSigException(String message) {
        super(message);
    }

    public AuthSigException(Throwable cause) {
        super(cause);
    }
}
