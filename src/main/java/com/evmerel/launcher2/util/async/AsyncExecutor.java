package com.evmerel.launcher2.util.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.uninstall2.AppExecutors;

/**
 * Background work off the main thread: execute runs on the shared pool (AppExecutors),
 * executeSerial runs tasks one after another in submission order, and getHandler/post use one
 * background looper thread for work that must keep its order with other posts.
 */
public final class AsyncExecutor {
    private static final AsyncExecutor INSTANCE = new AsyncExecutor();
    /**
     * One thread, so serial tasks never overlap and run in submission order. The executor creates
     * the thread on the first task.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "Launcher.AsyncExecutor.serial"));
    /**
     * volatile so a thread skipping the lock in getHandler never sees a handler that is only
     * partly built.
     */
    private static volatile Handler handler;

    private AsyncExecutor() {
    }

    public static AsyncExecutor getInstance() {
        return INSTANCE;
    }

    /** Runs the task on the shared background pool. */
    public static void execute(Runnable runnable) {
        AppExecutors.execute(runnable);
    }

    /** Runs the task after every task handed to executeSerial before it. */
    public static void executeSerial(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    /** The handler of the background looper thread, started on first use. */
    public static Handler getHandler() {
        if (handler == null) {
            synchronized (AsyncExecutor.class) {
                if (handler == null) {
                    // Background priority keeps this work below the UI thread. The thread must be
                    // started before getLooper, which waits for a started thread's looper.
                    HandlerThread thread = new HandlerThread("Launcher.AsyncExecutor",
                            Process.THREAD_PRIORITY_BACKGROUND);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }

    /** Posts the task to the background looper thread. */
    public boolean post(Runnable runnable) {
        // Returns false when the looper is quitting, and then the task never runs.
        return getHandler().post(runnable);
    }
}
