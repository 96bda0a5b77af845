package executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * The launcher's background worker thread, beside DataWorkerThread and AllAppLoadingThread: tasks
 * posted to its handler run in order off the main thread. Tasks posted with a tag as their token
 * can be dropped together when a load is restarted.
 */
public final class BackgroundExecutor {
    /**
     * Volatile for the double-checked creation below.
     */
    private static volatile BackgroundExecutor instance;

    private final HandlerThread thread;
    private final Handler handler;

    private BackgroundExecutor() {
        thread = new HandlerThread("launcher-background-thread", Process.THREAD_PRIORITY_BACKGROUND);
        // Started before getLooper, which gives null for a thread that has not been started.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    /** Drops every pending task. */
    public void clearTasks() {
        // A null token matches every pending callback and message.
        handler.removeCallbacksAndMessages(null);
    }

    /** Drops the tasks posted with the tag as their token. */
    public void clearTasks(String tag) {
        // Tokens are compared by identity, and a null tag drops everything. A task that is already
        // running is not stopped.
        handler.removeCallbacksAndMessages(tag);
    }
}
