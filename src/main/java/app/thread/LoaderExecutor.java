package app.thread;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread the app-list loader runs on, so loads run one after another and
 * never overlap. The thread runs at background priority.
 */
public final class LoaderExecutor implements Executor {
    private static final LoaderExecutor INSTANCE = new LoaderExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        // Process.setThreadPriority() without a thread id changes the calling thread. It therefore
        // runs inside the new thread, not in the factory, which would change the submitter's
        // priority.
        Thread thread = new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }, "launcher-loader");
        // A daemon thread does not hold up exit.
        thread.setDaemon(true);
        return thread;
    });

    private LoaderExecutor() {
    }

    public static LoaderExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        // Tasks queue without a bound and run one at a time in the order submitted.
        executor.execute(command);
    }
}
