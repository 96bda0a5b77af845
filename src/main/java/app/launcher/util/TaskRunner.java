package app.launcher.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import log2.Logger;

/**
 * One background thread for the launcher's report and exposure work, so callers on the UI
 * thread hand the work off and return at once. Tasks run in the order they were posted.
 */
public final class TaskRunner {
    private static final String TAG = "Launcher.TaskRunner";

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "launcher-task-runner");
            // NORM_PRIORITY - 1 (4) places this work below threads at normal priority.
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });

    private TaskRunner() {
    }

    public static void post(final Runnable task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.error(TAG, "task failed: " + e);
                }
            }
        });
    }

    public static void execute(Runnable task) {
        // Same as post, including the catch.
        post(task);
    }
}
