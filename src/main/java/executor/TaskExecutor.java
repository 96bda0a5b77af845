package executor;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The vipc data bus's three worker lanes: producing data, dispatching it to observers, and
 * database work. Each lane is one thread, so its tasks run in submission order.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * Each lane has its own thread, so slow database work does not delay producing or dispatching.
     * Tasks in different lanes have no order between them.
     */
    private final ExecutorService produceExecutor = Executors.newSingleThreadExecutor(named("vipc-produce"));
    private final ExecutorService dispatchExecutor = Executors.newSingleThreadExecutor(named("vipc-dispatch"));
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(named("vipc-db"));

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Batch database actions run on the database lane.
     */
    public void execute(Runnable task) {
        // Uses the same thread as executeDb, so batch actions and other database tasks run in one
        // submission order.
        executeDb(task);
    }

    public void executeProduce(Runnable task) {
        produceExecutor.execute(task);
    }

    public void executeDispatch(Runnable task) {
        dispatchExecutor.execute(task);
    }

    public void executeDb(Runnable task) {
        dbExecutor.execute(task);
    }

    /**
     * volatile is needed for the double-checked creation in getHandler. Without it, another thread
     * could see the handler before its construction is visible.
     */
    private volatile Handler handler;

    /**
     * The handler of the bus's own looper thread, for posted and delayed work such as fetch
     * results and fetch timeouts; the thread starts on first use.
     */
    public Handler getHandler() {
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    // This class never quits the thread, so it and its looper stay alive for the
                    // rest of the process.
                    HandlerThread thread = new HandlerThread("vipc-handler");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }

    public void post(Runnable task) {
        getHandler().post(task);
    }

    private static ThreadFactory named(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name);
            }
        };
    }
}
