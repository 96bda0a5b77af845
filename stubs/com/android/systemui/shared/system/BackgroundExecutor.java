/*
 * Stand-in for com.android.systemui.shared.system.BackgroundExecutor from the platform's recents
 * library (served by no registry): one shared thread pool for background work.
 */
package com.android.systemui.shared.system;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundExecutor {

    private static final BackgroundExecutor sInstance = new BackgroundExecutor();

    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    public static BackgroundExecutor get() {
        return sInstance;
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return mExecutorService.submit(callable);
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutorService.submit(runnable);
    }
}
