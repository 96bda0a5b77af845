package com.android.launcher3.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Trace;

import java.util.concurrent.AbstractExecutorService;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Executor that runs its tasks on one {@link Looper}: a task given on that looper's own thread
 * runs at once, any other is posted to it.
 */
public class LooperExecutor extends AbstractExecutorService {

    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Looper getLooper() {
        return mHandler.getLooper();
    }

    @Override
    public void execute(Runnable runnable) {
        // Runs inline on the looper's own thread, so the task jumps ahead of anything already
        // posted there.
        if (mHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Same as {@link #execute}, the run wrapped in a trace section under the given name.
     */
    public void executeWithTrace(Runnable runnable, String traceName) {
        execute(() -> {
            Trace.beginSection(traceName);
            try {
                runnable.run();
            } finally {
                // Ends the section in finally, so a task that throws does not leave it open.
                Trace.endSection();
            }
        });
    }

    /**
     * Posts the task even when called on the looper's own thread.
     */
    public void post(Runnable runnable) {
        // Always queued behind earlier posts, even on the looper's own thread.
        mHandler.post(runnable);
    }

    /**
     * Removes a task that was posted and has not run yet.
     */
    public void removeTask(Runnable runnable) {
        // Removes pending posts of this exact Runnable only. Tasks wrapped by executeWithTrace or
        // submit are different objects and are not matched.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Not supported: the looper belongs to its thread.
     */
    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isShutdown() {
        // Always reports running, since this executor cannot be shut down.
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long l, TimeUnit timeUnit) {
        throw new UnsupportedOperationException();
    }
}
