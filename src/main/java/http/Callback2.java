/*
 * Receives an asynchronous result, or an error code and message instead.
 */
package http;

public interface Callback2<T> {
    void onResult(T t);

    void onError(int code, String errMsg);
}
