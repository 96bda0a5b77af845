package com.vivo.aiarch.easyipc.exception;

/**
 * A call through EasyIpc failed: code 1 the remote call threw, 2 the service is unavailable.
 */
public class EasyIpcException extends Exception {
    /**
     * Fixed at construction. Callers tell failures apart by this code, not by the message.
     */
    private final int code;

    public EasyIpcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public EasyIpcException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
