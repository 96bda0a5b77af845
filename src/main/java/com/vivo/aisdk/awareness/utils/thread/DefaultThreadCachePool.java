package com.vivo.aisdk.awareness.utils.thread;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The cached pool the awareness SDK runs its async requests on: threads are made as needed, named
 * by DefaultThreadFactory, and end after 60 s idle.
 */
public final class DefaultThreadCachePool {

    private static final DefaultThreadCachePool INSTANCE = new DefaultThreadCachePool();

    private final ThreadPoolExecutor executor;

    private DefaultThreadCachePool() {
        // Core size 0 with a SynchronousQueue means no task ever waits in a queue. It takes an
        // idle thread or starts a new one, with no cap on the thread count.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new DefaultThreadFactory());
    }

    public static DefaultThreadCachePool getInstance() {
        return INSTANCE;
    }

    /**
     * An exception thrown by the task is kept in the Future; with execute it reaches the thread
     * instead.
     */
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
