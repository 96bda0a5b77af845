/*
 * Builds one shared network thread pool on the first getPool call and returns that same pool to
 * every later caller; execute submits a task through it. getPool is synchronized, so concurrent
 * first calls cannot create two pools. The rejection handler captures the listener from the first
 * call only, so listeners passed later are never notified. A rejected task is re-offered to the
 * queue, and onRedirect reports a task that still could not be queued.
 */
package http2;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.logcat.LogCtrl;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Dispatcher {

    /**
     * Stays null until the first getPool call creates it.
     */
    public static ThreadPoolExecutor pool = null;

    public static synchronized ExecutorService getPool(final RedirectListener listener) {
        if (pool == null) {
            // Core size is twice the processor count, while the maximum is fixed at 20; the
            // core size is capped at 20 so it never exceeds the maximum.
            final int threads =
                    Runtime.getRuntime().availableProcessors() * 2;
            // For example, 4 processors give 8 core threads, while 12 processors give 24, which is
            // cut to 20.
            final int coreSize = Math.min(threads, 20);
            // idle keep-alive time in seconds
            final int alive = 60;
            // Tasks fill core threads, then the 60-slot queue, then extra threads up to 20; only
            // beyond that does the rejection handler run.
            pool = new ThreadPoolExecutor(
                    coreSize,
                    20,
                    alive,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(20 * 3),

                    new ThreadFactory() {
                        // Gives each thread a distinct numbered name starting at 1.
                        public final AtomicInteger counter = new AtomicInteger(1);

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            final Thread thread = new Thread(r, "Network Dispatcher#" +
                                    counter.getAndIncrement());
                            // Non-daemon threads keep the JVM alive while they exist.
                            thread.setDaemon(false);

                            return thread;
                        }
                    },

                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            try {
                                // The offer blocks the thread that called execute for up to 60
                                // seconds; if the queue is still full, the task is dropped and the
                                // listener told.
                                if( !executor.getQueue().offer(r, 30 * 2, TimeUnit.SECONDS)) {
                                    if (listener != null) {
                                        LogUtil.d("HttpThreadPool", "Timed Out while attempting to enqueue Task");
                                        listener.onRedirect();
                                    }
                                }
                            } catch (final InterruptedException e) {
                                // An interrupted wait also drops the task, so the listener is
                                // notified here too.
                                if (listener != null) {
                                    listener.onRedirect();
                                }
                                if (LogCtrl.isLogEnabled()) {
                                    LogUtil.d("HttpThreadPool", "Task " + r.toString() + " rejected from " + e.toString());
                                }
                            }
                        }
                    }
            );
        }
        return pool;
    }

    public static void execute(final Runnable r, RedirectListener redirectListener) {
        // The listener affects behaviour only if this call creates the pool.
        getPool(redirectListener).execute(r);
    }

    public interface RedirectListener {
        void onRedirect();
    }
}
