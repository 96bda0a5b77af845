/*
 * Holds one process-wide ThreadPoolExecutor for IO work, built in the static block. Its threads
 * are named with the prefix returned by getThreadNamePrefix, so EventReporter can tell from a
 * thread's name that it is already on this pool.
 */
package com.vivo.vcodeimpl.core;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IoThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = CPU_COUNT;

    /**
     * With 4 processors this gives 4 core threads, up to 8 threads and a queue of 8, so 16 tasks
     * can be held before rejection begins.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2; // max concurrent thread count
    private static final int QUEUE_CAPACITY = MAX_POOL_SIZE; // how much tasks can be queued

    public String getThreadNamePrefix() {
        return "VCodeIOThreadPool#";
    }

    public static class ThreadPoolHolder {
        private static final IoThreadPool INSTANCE = new IoThreadPool();
        public static IoThreadPool get() {
            return INSTANCE;
        }
    }

    public static IoThreadPool getInstance() {
        return ThreadPoolHolder.get();
    }

    // 设置keepAliveTime
    private static final long THREAD_KEEP_ALIVE_TIME = 20L;
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            // This prefix must stay equal to getThreadNamePrefix, because callers compare thread
            // names against it.
            Thread thread = new Thread(r, "VCodeIOThreadPool#" + threadCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };
    private static final Executor executor;
    static {
        // DiscardPolicy drops a task silently when every thread is busy and the queue is full;
        // execute then returns normally, so callers get no sign that the task never ran.
        RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, QUEUE_CAPACITY,
                THREAD_KEEP_ALIVE_TIME, TimeUnit.SECONDS, taskQueue, threadFactory, rejectedHandler);
        // Core threads also stop after 20 idle seconds, so an idle pool holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);  // 允许核心线程超时关闭
        executor = threadPoolExecutor;
    }

    private IoThreadPool() {
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }


}
