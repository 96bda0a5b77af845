/*
 * A max-priority handler thread starts when the class loads. The singleton only forwards to the
 * static handler, so every caller shares one message queue.
 */
package app.launcher.util;

import android.os.Handler;
import android.os.HandlerThread;

public class LightThread {
    public static final HandlerThread thread = new HandlerThread("launcher-light-thread");
    public static final Handler handler;
    public volatile static LightThread instance = null;

    static {
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static LightThread getInstance() {
        if (instance == null) {
            synchronized (LightThread.class) {
                if (instance == null) {
                    instance = new LightThread();
                }
            }
        }
        return instance;
    }

    /**
     * Drops every pending callback and message on the shared handler, including ones other callers
     * posted.
     */
    public void clear() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean hasCallbacks(Runnable runnable) {
        return handler.hasCallbacks(runnable);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable r, long delayMills) {
        return handler.postDelayed(r, delayMills);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
