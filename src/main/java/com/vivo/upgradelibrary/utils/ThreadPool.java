/*
 * Provides one shared executor for background work, built once in the static initializer. Its
 * threads come from ThreadPoolThreadFactory as PriorityThread instances, which lower their own
 * priority before running a task.
 */
package com.vivo.upgradelibrary.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private static final ThreadPoolExecutor executor;
    private static final ThreadFactory threadFactory;
    private static final int cpuCount;
    private static final int maxPoolSize;
    private static final int corePoolSize;
    private static int keepAliveSeconds = 30;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(64);

    static {
        threadFactory = new ThreadPoolThreadFactory();
        cpuCount = Runtime.getRuntime().availableProcessors();
        maxPoolSize = cpuCount * 2 + 1;
        // Example with 8 CPUs: core is max(2, min(7, 4)) = 4 and max is 17. With 1 CPU: core is
        // max(2, 0) = 2 and max is 3.
        corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
        // Extra threads beyond the core count start only once the 64-slot queue is full. After the
        // maximum is also reached, DiscardPolicy drops new tasks silently, with no exception.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardPolicy());
        // Lets idle core threads also end after 30 seconds, so an idle pool holds no threads.
        // keepAliveSeconds is read only here, so changing it later has no effect.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public static final class PriorityThread extends Thread {

        public PriorityThread(Runnable r, String name) {
            super(r, name);
        }

        public final void run() {
            // background priority
            android.os.Process.setThreadPriority(10);
            // Runs the task on the thread whose priority was just lowered.
            super.run();
        }
    }
}
