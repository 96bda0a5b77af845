package com.vivo.aisdk.exception;

import com.vivo.aisdk.AISdkConstant;

/**
 * The AI server answered with an error, or its answer could not be used; the code is one of
 * AISdkConstant's, ERROR_HTTP_ERROR when the server gave none.
 */
public class ServerErrorException extends RuntimeException {
    private final int code;

    /**
     * With no code given, the code is ERROR_HTTP_ERROR. The exception is unchecked, so callers
     * need not declare it.
     */
    public ServerErrorException(String message) {
        this(AISdkConstant.ResultCode.ERROR_HTTP_ERROR, message);
    }

    public ServerErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ServerErrorException{code=" + code + ", message=" + getMessage() + "}";
    }
}
