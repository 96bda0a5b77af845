package com.android.quickstep;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BlurThreadHelper {

    private static HandlerThread sHandlerThread;
    private volatile static Handler sHandler;

    public static void execute(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * Lazily creates one shared foreground-priority thread on first use; the volatile field with
     * the double-checked lock makes sure only one thread is ever started.
     */
    private static Handler getHandler() {
        if (sHandler == null) {
            synchronized (BlurThreadHelper.class) {
                if (sHandler == null) {
                    sHandlerThread = new HandlerThread("BlurThreadHelper", Process.THREAD_PRIORITY_FOREGROUND);
                    sHandlerThread.start();
                    sHandler = new Handler(sHandlerThread.getLooper());
                }
            }
        }
        return sHandler;
    }
}
