package com.android.launcher3.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's shared executors.
 */
public class Executors {

    /**
     * At least two threads, even on a single-core device.
     */
    private static final int POOL_SIZE =
            Math.max(Runtime.getRuntime().availableProcessors(), 2);
    /**
     * With the core size equal to the maximum and no core timeout, pool threads stay alive once
     * started. Extra tasks wait in the unbounded queue.
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * Thread pool for work that may run in parallel.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            POOL_SIZE, POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * The main (UI) thread.
     */
    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());

    /**
     * Work that the UI waits on, kept off the main thread at display priority.
     */
    public static final LooperExecutor UI_BOOST_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper("UiBoostThread", Process.THREAD_PRIORITY_DISPLAY));

    /**
     * Animation work that runs beside the main thread.
     */
    public static final LooperExecutor ANIM_ASYNC_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper("AnimAsyncThread", Process.THREAD_PRIORITY_DISPLAY));

    /**
     * Killing tasks' processes, one at a time.
     */
    public static final LooperExecutor KILL_APP_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper("KillAppThread", Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Shell commands, one at a time.
     */
    public static final LooperExecutor RUN_SHELL_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper("RunShellThread", Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Model loading and writing.
     */
    public static final LooperExecutor MODEL_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper("launcher-loader", Process.THREAD_PRIORITY_DEFAULT));

    /**
     * Starts a new thread at the given priority and returns its looper.
     */
    public static Looper createAndStartNewLooper(String name, int priority) {
        // Every call starts a new thread. The executors above each start theirs when this class is
        // first used.
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        // getLooper waits until the thread has prepared its looper, so the returned looper is
        // ready to use.
        return thread.getLooper();
    }

    /**
     * Starts a new thread at foreground priority and returns its looper.
     */
    public static Looper createAndStartNewForegroundLooper(String name) {
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_FOREGROUND);
    }
}
