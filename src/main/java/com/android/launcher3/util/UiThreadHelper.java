package com.android.launcher3.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * The background looper that UI helpers use for work they move off the main thread.
 */
public class UiThreadHelper {

    private static HandlerThread sHandlerThread;

    /**
     * Synchronized so concurrent first calls start only one thread, which is then kept for the
     * whole process.
     */
    public static synchronized Looper getBackgroundLooper() {
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("UiThreadHelper", Process.THREAD_PRIORITY_FOREGROUND);
            sHandlerThread.start();
        }
        return sHandlerThread.getLooper();
    }
}
