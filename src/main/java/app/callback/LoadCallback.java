/*
 * Declares callbacks for a load's course: start, progress, messages, errors, retries and a typed
 * success result.
 */
package app.callback;

import androidx.annotation.Nullable;

public interface LoadCallback<T> {
    void onStart();

    void onProgress(int max);

    void onMessage(@Nullable String message);

    void onError(@Nullable String error);

    void onSuccess(T result);

    void onRetry(@Nullable int retryCount, boolean canceled);
}
