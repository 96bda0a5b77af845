/*
 * Holds two process-wide thread pools sized from the CPU count and built once in the static
 * initializer. The general pool is reached through execute() and the scheduled pool through
 * schedule(), and every caller shares both.
 */
package app.uninstall2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    public static final int maxPoolSize = cpuCount * 2;

    public static final ExecutorService executor;

    public static final ScheduledExecutorService scheduler;

    static {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Keeps cpuCount core threads. The LinkedBlockingQueue has no capacity bound, so further
        // tasks wait in the queue, and CallerRunsPolicy runs a rejected task on the submitting
        // thread.
        executor = new ThreadPoolExecutor(cpuCount, maxPoolSize, 5, timeUnit, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());

        ScheduledThreadPoolExecutor poolExecutor = new ScheduledThreadPoolExecutor(cpuCount);
        poolExecutor.setMaximumPoolSize(maxPoolSize);
        scheduler = poolExecutor;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void schedule(final Runnable runnable, int delay) {
        // The delay is in milliseconds, so 500 runs the task about half a second later on a
        // scheduler thread.
        scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }
}
