/*
 * Process-wide executor for background tasks, built once in a static initializer and reached
 * through a lazy holder singleton. submit hands each task to the pool. When the backlog still
 * waiting in the queue has reached MAX_THREAD_COUNT, submit also reports it to QualityManager
 * under the process's own module id.
 */
package com.vivo.vcodeimpl.core;

import androidx.annotation.NonNull;

import app.quality.QualityManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VCodeThreadPool {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * At most 2: 8 CPUs give min(2, min(7, 4)) = 2, and a single CPU gives 0.
     */
    private static final int CORE_POOL_SIZE = Math.min(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2;
    private static final int KEEP_ALIVE_SECONDS = 120;
    private static final int MAX_THREAD_COUNT = 100;

    /**
     * The queue has no capacity limit, so once core threads are busy new tasks wait here instead
     * of adding threads toward MAXIMUM_POOL_SIZE.
     */
    private static final BlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<>();
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "VCodeThreadPool#" + threadNumber.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    private static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                QUEUE,
                THREAD_FACTORY
        );
        // Idle core threads also exit after KEEP_ALIVE_SECONDS, so a quiet pool can shrink to no
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private VCodeThreadPool() {

    }

    public static VCodeThreadPool getInstance() {
        return ThreadPoolHolder.get();
    }

    public void submit(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
        // Read after execute, so it counts only tasks still waiting, not running ones; every
        // submit made while 100 or more are queued sends another report.
        final int taskCount = QUEUE.size();
        if (taskCount >= MAX_THREAD_COUNT) {
            QualityManager.getInstance().onThreadCountIncrease2(ModuleIdManager.getSelfModuleId());
        }
    }

    public static class ThreadPoolHolder {

        private static final VCodeThreadPool INSTANCE = new VCodeThreadPool();

        public static VCodeThreadPool get() {
            return INSTANCE;
        }
    }
}
