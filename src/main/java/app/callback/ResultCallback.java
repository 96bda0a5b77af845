/*
 * Declares a typed success callback and a failure callback carrying text.
 */
package app.callback;

public interface ResultCallback<T> {
    /**
     * 成功
     */
    void onSuccess(T result);

    /**
     * 失败
     */
    void onFailure(String failure);
}
