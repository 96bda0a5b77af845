/*
 * Keeps one lazily created background handler thread for app hiding work, in static fields shared
 * by all callers. reset tears it down, and the next getHandler builds a fresh one.
 */
package app.hide;

import android.os.Handler;
import android.os.HandlerThread;

import log2.Logger;

/**
 * 应用隐藏线程的信息
 */
public class HideAppWorker {
    public static Handler sHandler;
    public static HandlerThread sThread;
    public static int sThreadId;
    public static Handler getHandler() {
        if (sThread == null) {
            // The counter gives each new thread a distinct name: HideAppWorkerThread0 first, then
            // HideAppWorkerThread1 after a reset.
            String myName = "HideAppWorkerThread" + sThreadId;
            sThread = new HandlerThread(myName);
            Logger.d("HideAppWorkerThread", "create HideAppWorkerThread = " + myName);
            // 10 is Thread.MAX_PRIORITY, a Java thread priority.
            sThread.setPriority(10);
            sThread.start();
            ++sThreadId;
            Logger.assertTrue(sHandler == null);
        }

        if (sHandler == null) {
            sHandler = new Handler(sThread.getLooper());
            Logger.d("HideAppWorkerThread", "HideAppWorkerThread-->getHandler-->sHandler = " + sHandler.hashCode());
        }

        return sHandler;
    }

    public static void reset() {
        // Teardown happens only when both the thread and the handler exist; afterwards both are
        // null, so getHandler recreates them.
        if (sHandler != null && sThread != null) {
            if (Logger.ENABLE_DEBUG) {
                Logger.d("HideAppWorkerThread", "HideAppWorkerThread-->reset-->sHandler = " + sHandler.hashCode());
            }

            sThread.quit();//退出当前应用隐藏线程
            sHandler.removeCallbacksAndMessages(null);
            sThread = null;
            sHandler = null;
        }
    }
}
