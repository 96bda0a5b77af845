/*
 * Runs tracker tasks on a single-threaded executor whose threads get maximum priority. A static
 * running flag gates both submit and execute: when it is false, the task is logged and discarded,
 * and submit returns null. getInstance hands out the one instance kept in InstanceHolder, so the
 * executor used by that instance is created with it.
 */
package tracker2;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import debug.DebugLogger;

public final class BackgroundExecutor {
    public static ExecutorService executor;
    /**
     * Static fields are shared by every instance, so each new BackgroundExecutor replaces the
     * executor used by all of them.
     */
    public static final String tag = RuleUtil.genTag(BackgroundExecutor.class);
    public static boolean running = true;

    // Lazily created singleton
    public static class InstanceHolder {
        /**
         * The holder class loads on the first getInstance call, creating the instance and its
         * executor then.
         */
        public static final BackgroundExecutor instance = new BackgroundExecutor();
        public static BackgroundExecutor getInstance() {
            return instance;
        }
    }

    public static BackgroundExecutor getInstance() {
        return InstanceHolder.getInstance();
    }

    public <V> Future<V> submit(Callable<V> task) {
        if (!running) {
            DebugLogger.log(tag, "thread had stop");
            // Callers must handle a null Future while stopped.
            return null;
        }
        return executor.submit(task);
    }

    public void execute(Runnable runnable) {
        if (!running) {
            DebugLogger.log(tag, "thread had stop");
            return;
        }
        executor.execute(runnable);
    }

    public void start() {
        // Only reopens the gate; the existing executor is reused rather than recreated.
        running = true;
    }

    public void stop() {
        // Does not shut the executor down, so tasks already accepted still run; only new tasks are
        // refused.
        running = false;
    }

    public BackgroundExecutor() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public final AtomicInteger counter = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                String s = StringUtil.concat("TrackerCore","-",counter.getAndIncrement());
                Thread thread = new Thread(r, s);
                // Each thread the factory creates is raised to maximum priority if it did not
                // inherit it.
                if (thread.getPriority() != Thread.MAX_PRIORITY) {
                    thread.setPriority(Thread.MAX_PRIORITY);
                }
                return thread;
            }
        });
    }
}
