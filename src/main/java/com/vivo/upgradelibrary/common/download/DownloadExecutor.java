/*
 * Shared cached thread pool that runs download tasks, creating threads as needed and reusing idle
 * ones.
 */
package com.vivo.upgradelibrary.common.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * @moduleName: 线程池
 */
public final class DownloadExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Exceptions thrown inside the task are captured in the returned Future, not rethrown to the
     * caller.
     */
    public static Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
