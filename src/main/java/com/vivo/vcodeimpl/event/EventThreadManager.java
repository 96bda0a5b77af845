package com.vivo.vcodeimpl.event;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Owns the background thread on which event bookkeeping (exception records, their flushes and
 * reports) runs. The thread starts on first use and lives as long as the process.
 */
public final class EventThreadManager {
    private static final String THREAD_NAME = "vcode-event";
    private final HandlerThread mThread;

    private EventThreadManager() {
        mThread = new HandlerThread(THREAD_NAME);
        // The thread is started here because HandlerThread.getLooper returns null for a thread
        // never started; nothing ever quits it.
        mThread.start();
    }

    public static EventThreadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Looper getLooper() {
        return mThread.getLooper();
    }

    /**
     * The holder defers starting the thread until the first getInstance call.
     */
    private static class InstanceHolder {
        private static final EventThreadManager INSTANCE = new EventThreadManager();
    }
}
