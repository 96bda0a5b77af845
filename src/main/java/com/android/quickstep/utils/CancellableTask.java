/*
 * Computes a result on the thread that calls run, then hands it to handleResult on the main
 * executor unless cancel was called first.
 */
package com.android.quickstep.utils;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.android.launcher3.util.Executors;

/**
 * Helper for a runnable that can be cancelled during its execution.
 */
public abstract class CancellableTask<T> implements Runnable {

    private boolean mCancelled = false;

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public final void run() {
        if (mCancelled) {
            return;
        }

        final T result = getResultOnBg();
        if (mCancelled) {
            return;
        }

        Executors.MAIN_EXECUTOR.execute(() -> {
            // Cancellation is checked before the work, after it, and again on the main thread, so
            // a cancel issued before delivery suppresses handleResult. A getResultOnBg call
            // already running is not stopped.
            if (mCancelled) {
                return;
            }
            handleResult(result);
        });
    }

    @WorkerThread
    public abstract T getResultOnBg();

    @UiThread
    public abstract void handleResult(T result);
}
