package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import log2.Logger;

/**
 * Holds the launcher's shared background executor. Work queued on it can be held back while the
 * user drags or scrolls (onDragStarted), let through again (runPending, trigger, prepare) or
 * dropped (cancelPendingTasks, stopAll).
 */
public class ExecutorHolder {
    private static final String TAG = "ExecutorHolder";

    private static final int CORE_POOL_SIZE = 2;
    private static final long KEEP_ALIVE_SECONDS = 30L;

    private static final ExecutorHolder INSTANCE = new ExecutorHolder();

    private final Object lock = new Object();
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor;
    private boolean paused = false;
    private boolean initialized = false;

    private ExecutorHolder() {
        // Core and maximum are both 2 and the queue is unbounded, so at most two tasks run at once
        // and the rest wait in order.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, queue, new ThreadFactory() {
            // Threads are named launcher-holder-1, launcher-holder-2 and so on.
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "launcher-holder-" + count.getAndIncrement());
                // Priority 4, one below normal.
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        }) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // A worker waiting here has already taken its task from the queue. Clearing the
                // queue does not drop that task; it runs once the holder resumes.
                synchronized (lock) {
                    // A paused holder keeps the worker here until runPending/trigger/prepare or
                    // a stop lets it go.
                    while (paused) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and stops waiting, so the task then runs
                            // even though the holder is paused.
                            t.interrupt();
                            return;
                        }
                    }
                }
            }
        };
        // Idle workers end after 30 seconds, down to none; a new task starts one again, and init
        // or prepare can start them ahead of time.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ExecutorHolder getInstance() {
        return INSTANCE;
    }

    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    /**
     * Starts the worker threads ahead of the first task; called once from the application's
     * heavy-worker init.
     */
    public void init() {
        // Later calls do nothing.
        if (initialized) {
            return;
        }
        initialized = true;
        executor.prestartAllCoreThreads();
        Logger.debug(TAG, "init");
    }

    /**
     * Makes the holder ready to run work again when the launcher enters the menu.
     */
    public void prepare() {
        resume("prepare");
        // Starts one worker if fewer than two are alive, since idle ones may have timed out.
        executor.prestartCoreThread();
    }

    /**
     * Holds queued work back while a drag runs.
     */
    public void onDragStarted() {
        synchronized (lock) {
            // Holds back only tasks that start from now on; tasks already running go on.
            paused = true;
        }
        Logger.debug(TAG, "onDragStarted: pending = " + queue.size());
    }

    /**
     * Runs the work held back since the drag started.
     */
    public void runPending() {
        resume("runPending");
    }

    /**
     * Lets held-back work run again.
     */
    public void trigger() {
        resume("trigger");
    }

    /**
     * Drops the work that is still queued; running tasks finish.
     */
    public void cancelPendingTasks() {
        int dropped = queue.size();
        // Dropped tasks are neither run nor cancelled.
        queue.clear();
        // Resumed after clearing, so workers that wake up find no dropped task.
        resume("cancelPendingTasks, dropped " + dropped);
    }

    /**
     * Drops all queued work, so a page change during a scroll does not run stale tasks.
     */
    public void stopAll() {
        int dropped = queue.size();
        queue.clear();
        executor.purge();
        resume("stopAll, dropped " + dropped);
    }

    private void resume(String reason) {
        synchronized (lock) {
            paused = false;
            // Wakes every waiting worker, not just one.
            lock.notifyAll();
        }
        Logger.debug(TAG, reason + ": pending = " + queue.size());
    }
}
