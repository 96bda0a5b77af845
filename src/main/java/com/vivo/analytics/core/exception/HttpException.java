/*
 * Checked exception for a failed upload. It carries one of eight integer codes (1–8) and the
 * target URL, so callers can branch on getCode. Both constructors are private, so instances come
 * only from the static factories, each of which pairs one code with a formatted message and, where
 * one is given, a cause.
 */
package com.vivo.analytics.core.exception;

import java.util.Locale;

/**
 * 数据上报异常
 */
public class HttpException extends Exception {
    /**
     * 网络不可用
     */
    public static final int EXCEPTION_NET_UNAVAILABLE = 0x01;

    /**
     * network not matches
     */
    public static final int EXCEPTION_NET_NO_MATCH = 0x02;

    /**
     * 压缩数据异常
     */
    public static final int EXCEPTION_COMPRESS = 0x03;

    /**
     * 加密数据异常
     */
    public static final int EXCEPTION_ENCRYPT = 0x04;

    /**
     * 加密数据长度变化
     */
    public static final int EXCEPTION_ENCRYPT_LENGTH = 0x05;

    /**
     * http code 不正确
     */
    public static final int EXCEPTION_HTTP_CODE = 0x06;

    /**
     * http 请求异常
     */
    public static final int EXCEPTION_HTTP_IO_EXCEPTION = 0x07;

    /**
     * 错误
     */
    public static final int EXCEPTION_HTTP_ERROR = 0x08;

    private final int code;
    private final String url;


    public static HttpException compressBodyFailed(final String url, final Throwable throwable) {
        // Code 3, keeping the compression failure as the cause.
        final String message = String.format(Locale.getDefault(), "http request failed, zip compress exception!! url: %s", url);
        return new HttpException(EXCEPTION_COMPRESS, url, message, throwable);
    }

    public static HttpException encryptBodyFailed(final String url, final Throwable throwable) {
        // Code 4, keeping the encryption failure as the cause.
        final String message = String.format(Locale.getDefault(), "http request failed, encrypt exception!! url: %s", url);
        return new HttpException(EXCEPTION_ENCRYPT, url, message, throwable);
    }

    public static HttpException encryptBodyLengthFailed(final String url, final int oldLangth, final int currentLength) {
        // Code 5, with no cause; the message reports the lengths before and after encryption.
        final String message = String.format(Locale.getDefault(), "http request failed, before length: %d, after length: %d, url: %s. ", oldLangth, currentLength, url);
        return new HttpException(EXCEPTION_ENCRYPT_LENGTH, url, message);
    }

    public static HttpException errorHttpCode(final String url, final int code, final long useTime, final Throwable t) {
        // Code 6. Here code is the HTTP status and useTime the elapsed milliseconds, e.g.
        // "httpCode: 500, useTime: 120 ms".
        final String message = String.format(Locale.getDefault(), "http request failed, httpCode: %d, useTime: %d ms, url: %s", code, useTime, url);
        return new HttpException(EXCEPTION_HTTP_CODE, url, message, t);
    }

    public static HttpException noMatchNetType(final String url) {
        // Code 2: a network is present, but the message says it is not Wi-Fi.
        final String message = String.format(Locale.getDefault(), "http request failed, network is available, but not is wifi!! url: %s", url);
        return new HttpException(EXCEPTION_NET_NO_MATCH, url, message);
    }

    public static HttpException noNetwork(final String url) {
        // Code 1, with no cause.
        final String message = String.format(Locale.getDefault(), "http request failed, network is unavailable!!! url: %s", url);
        return new HttpException(EXCEPTION_NET_UNAVAILABLE, url, message);
    }

    public static HttpException requestHttpFailed(final String url, final long useTime, final Throwable throwable) {
        // Code 7, wrapping the I/O failure.
        final String message = String.format(Locale.getDefault(), "http request failed, has a IOException, useTime: %d ms, url: %s", useTime, url);
        return new HttpException(EXCEPTION_HTTP_IO_EXCEPTION, url, message, throwable);
    }

    public static HttpException requestHttpThrowError(final String url, final long useTime, final Throwable error) {
        // Code 8, wrapping a thrown Error as the cause.
        final String message = String.format(Locale.getDefault(), "http request failed, has a Error, useTime: %d ms, url: %s", useTime, url);
        return new HttpException(EXCEPTION_HTTP_ERROR, url, message, error);
    }

    private HttpException(final int code, final String url, final String message) {
        // Delegates with a null cause, so getCause() returns null for these codes.
        this(code, url, message, null);
    }

    private HttpException(final int code, final String url, final String message, final Throwable cause) {
        // Message and cause go to Exception, so getMessage and getCause return them unchanged.
        super(message, cause);
        this.code = code;
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
