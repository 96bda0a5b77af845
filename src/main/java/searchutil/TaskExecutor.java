package searchutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The open search client's background thread: tasks run one after another, off the caller's
 * thread.
 */
public class TaskExecutor {
    /**
     * Volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    public static volatile TaskExecutor instance;

    /**
     * One thread, so tasks run in the order they are submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "OpenSearch-Task"));

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
