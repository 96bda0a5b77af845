/*
 * Hosts one shared background HandlerThread, started when the class loads, and funnels every
 * posting helper into its single handler.
 */
package app.launcher.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HeavyWorker {
    public static final HandlerThread thread = new HandlerThread("Launcher.HeavyWorkerThread");
    public static final Handler handler;

    static {
        thread.setPriority(10);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void post2(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed2(Runnable runnable, long delay) {
        getHandler().postDelayed(runnable, delay);
    }

    /**
     * Tokens are matched by object identity. Posting with the same String instance cancels its
     * earlier pending run, so at most one stays queued per token.
     */
    public static void postDelayedWithToken(Runnable runnable, String token, long delay) {
        Handler handler = getHandler();
        handler.removeCallbacksAndMessages(token);
        handler.postDelayed(runnable, token, delay);
    }

    public static void removeCallbacks(Runnable runnable) {
        getHandler().removeCallbacksAndMessages(runnable);
    }

    public static void clearAll() {
        if (thread != null && handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Compares the calling thread's id with the worker's id. If the caller is already on the
     * worker thread, the runnable runs inline and is not queued behind later work.
     */
    public static void runOrPost(Runnable runnable) {
        int pid = android.os.Process.myTid();
        if (thread != null && thread.getThreadId() == pid) {
            runnable.run();
        } else {
            post2(runnable);
        }
    }

    public static void post(Runnable runnable) {
        post2(runnable);
    }
}
