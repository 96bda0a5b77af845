/*
 * Runs launcher tasks on one background HandlerThread, created with priority 1 and started when
 * the class loads, so the static handler is bound to a live looper before any call. Callers can
 * post tasks, delay them, or post them under a token that replaces earlier ones, and can drop the
 * pending queue whole or per token. Priority switches between a normal value of 1 and a loading
 * value of -4. Each switch is queued onto the thread itself, because
 * Process.setThreadPriority(int) acts on the calling thread.
 */
package app.launcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import log2.Logger;

public class AllAppLoadingThread {

    public static final Handler handler ;
    public final static HandlerThread thread = new HandlerThread("launcher-allApp-loading", 1);
    /**
     * Double-checked locking; volatile keeps another thread from seeing the field set before
     * construction finishes.
     */
    public static volatile AllAppLoadingThread instance;

    static {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static AllAppLoadingThread getInstance() {
        if (instance == null) {
            synchronized (AllAppLoadingThread.class) {
                if (instance == null) {
                    instance = new AllAppLoadingThread();
                }
            }
        }
        return instance;
    }


    public  void clearPending() {
        // A null token matches every pending callback and message, so the whole queue is dropped;
        // a task already running is not interrupted.
        handler.removeCallbacksAndMessages((Object) null);
    }

    /**
     * Drops every pending task, like clearPending.
     */
    public void clearTasks() {
        clearPending();
    }

    /**
     * Drops the pending tasks posted under this tag (postDelayedReplacingTag).
     */
    public void clearTasks(String tag) {
        handler.removeCallbacksAndMessages(tag);
    }

    public void execute(Runnable r) {
        handler.post(r);
    }

    public  int getPriority() {
        return Process.getThreadPriority(thread.getThreadId());
    }

    public void setNormalPriority() {
        int priority = getPriority();
        if(priority != 1) {
            setThreadPriority(1);
        }
    }

    public void setLoadingPriority(String callPlace) {
        int priority = getPriority();
        Logger.d("AllAppLoadingThread", "loaderTaskPreStart caller:" + callPlace + ",priority:" + priority);
        if(priority != -4) {
            setThreadPriority(-4);
        }
    }

    public  boolean post(Runnable r) {
        return handler.post(r);
    }

    public  void postDelayedReplacingTag(Runnable r, String TAG, long delayMillis) {
        // Removing first keeps at most one task per tag pending: posting A and then B under the
        // same tag, within the delay, leaves only B to run.
        handler.removeCallbacksAndMessages(TAG);
        handler.postDelayed(r, TAG, delayMillis);
    }
    public  boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public  void postDelayedReplacingToken(Runnable r, Object token, long delayMillis) {
        handler.removeCallbacksAndMessages(token);
        handler.postDelayed(r, token, delayMillis);
    }

    public  void runOnLoaderThread(Runnable r) {
        if (r == null) {
            return;
        }

        // On the loader thread the task runs inline; from any other thread it goes to the end of
        // the queue and runs after work already posted.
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
                // This overload sets the priority of the thread that calls it, so it must run on
                // the loader thread, which runOnLoaderThread ensures.
                Process.setThreadPriority(priority);
                Logger.d("AllAppLoadingThread", "setPriority priority:" + priority + ",realPriority:" + getPriority());
            }
        });
    }
}
