package com.vivo.vcodecommon.net;

/**
 * Turns a server response body into the request's result type.
 *
 * @param <T> the result type
 */
public interface ResponseParser<T> {

    /**
     * @param response the response body, never null
     * @return the parsed result, or null when the body cannot be parsed
     */
    T parse(String response);
}
