/*
 * Runs data work on a single HandlerThread, created with priority -2 and started at class load, so
 * the static handler is ready before any call. Callers post or delay runnables, cancel them by
 * reference or by token, or clear the queue; the looper and handler are exposed for code that
 * posts directly. Priority moves between -2 and a loading value of -19. Each change is queued onto
 * the thread itself, because Process.setThreadPriority(int) applies to the calling thread.
 */
package app.launcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import log2.Logger;

/**
 *
 * DataWorkerThread single Thread handler message
 */
public final class DataWorkerThread {
    public static volatile DataWorkerThread instance;
    public static final HandlerThread thread = new HandlerThread("launcher-data-thread", -2);
    public static final Handler handler;

    static {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static DataWorkerThread getInstance() {
        if (instance == null) {
            synchronized (DataWorkerThread.class) {
                if (instance == null) {
                    instance = new DataWorkerThread();
                }
            }
        }
        return instance;
    }

    public static boolean isThreadAlive(){
        // The thread is started in the static block, so this turns false only once the thread has
        // ended, for example after its looper quits.
        return thread.isAlive();
    }

    public void clearPending() {
        // A null token clears every pending callback and message; a task already running carries
        // on.
        handler.removeCallbacksAndMessages(null);
    }

    public Handler getHandler(){
        return handler;
    }

    public Looper getLooper(){
        return thread.getLooper();
    }

    public int getPriority() {
        return Process.getThreadPriority(thread.getThreadId());
    }

    public void setDefaultPriority() {
        int priority = getPriority();
        if(priority != -2) {
            setThreadPriority(-2);
        }
    }

    public void setLoadingPriority(String callPlace) {
        int priority = getPriority();
        Logger.d("DataWorkerThread", "loaderTaskPreStart caller:" + callPlace + ",priority:" + priority);
        if(priority != -19) {
            setThreadPriority(-19);
        }
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void cancelCallback(Runnable r) {
        // Removes every pending post of this same Runnable object; an equal but distinct object is
        // not matched.
        handler.removeCallbacks(r);
    }

    public void runOnLoaderThread(Runnable r) {
        if (r == null) {
            return;
        }

        // On the data thread the task runs at once; from other threads it queues behind pending
        // work.
        if (thread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public final void setThreadPriority(final int priority) {
        runOnLoaderThread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                Logger.d("DataWorkerThread", "setPriority priority:" + priority + ",realPriority:" + getPriority());
            }
        });
    }

    public void clearTasks() {
        clearPending();
    }

    /** Drops the callbacks and messages posted with the tag as their token. */
    public void clearTasks(String tag) {
        handler.removeCallbacksAndMessages(tag);
    }

    public void removeCallbacks(Runnable r) {
        cancelCallback(r);
    }
}
