/*
 * Runs icon-style changes on a lazily created background HandlerThread and keeps every task it
 * starts in a shared list. getHandler builds the thread and its handler on first use. Each message
 * becomes an IconStyleChangeTask that is recorded, then run after the bitmap cache is cleared. The
 * other static methods query, stop or drop the recorded tasks. reset quits the thread and nulls
 * both fields, so the next getHandler call starts a fresh thread.
 */
package app.launcher.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.iconcache.BitmapCache;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import iconstyle.IconStyleChangeTask;
import log2.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class DesktopIconUpdater {
    public static HandlerThread thread;
    public static Handler handler;
    /**
     * Appended to the thread name and raised on each creation, so a thread rebuilt after reset
     * gets a new name, e.g. "UpdateDesktopIconThread0" and then "UpdateDesktopIconThread1".
     */
    public static int threadCount = 0;
    /**
     * A CopyOnWriteArrayList lets the query and stop loops iterate over a snapshot while the
     * handler thread adds tasks.
     */
    public static CopyOnWriteArrayList<IconStyleChangeTask> tasks = new CopyOnWriteArrayList<>();

    public static CopyOnWriteArrayList getTasks() {
        return tasks;
    }

    public static Handler getHandler() {
        if (Logger.isLoggable) {
            Logger.d("UpdateDesktopIconThread", "UpdateDesktopIconThread-->getHandler-->");
        }
        if (thread == null) {
            String threadName = "UpdateDesktopIconThread" + threadCount;
            thread = new HandlerThread(threadName);
            Logger.d("UpdateDesktopIconThread", "create UpdateDesktopIconThread = " + threadName);
            // Priority 10 is Thread.MAX_PRIORITY.
            thread.setPriority(10);
            thread.start();
            threadCount ++;
            // A newly created thread must not meet a handler bound to an earlier thread; reset
            // always clears both together.
            Logger.assertTrue(handler == null);
        }


        if (handler == null) {
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Logger.d("UpdateDesktopIconThread", "handleMessage msg.what:" + msg.what + ", msg.arg1:" + msg.arg1 + ", msg.arg2:" + msg.arg2 + "msg.obj: " + msg.obj);
                    if (LauncherApplication.getInstance() != null) {
                        // Flags are decoded by exact value: arg1 == 1 gives the first flag and
                        // arg2 must equal 2 for the second, so arg1=1, arg2=1 yields true, false.
                        // msg.what is passed as the last argument.
                        IconStyleChangeTask iconStyleChangeTask = new IconStyleChangeTask((IconStyleInfo)msg.obj, msg.arg1 == 1, msg.arg2 == 2, msg.what);
                        Logger.debugRateLimited("UpdateDesktopIconThread", "handleMessage add iconStyleChangeTask:" + iconStyleChangeTask);
                        tasks.add(iconStyleChangeTask);
                        // Clearing the cache first keeps updateIcons from reusing bitmaps drawn
                        // before the style change.
                        BitmapCache.getInstance().clear();
                        iconStyleChangeTask.updateIcons();
                    } else {
                        Logger.d("UpdateDesktopIconThread", "handleMessage failed:LauncherApplication.getApplication()==null");
                    }
                }
            };
            Logger.d("UpdateDesktopIconThread", "UpdateDesktopIconThread-->getHandler-->sHandler = " + handler.hashCode());
        }
        return handler;
    }

    /**
     * Reports only whether some recorded task is still animating a folder, not whether it has
     * finished.
     */
    public static boolean hasPendingTask() {
        Logger.d("UpdateDesktopIconThread", "mIconStyleChangeTask size = " + tasks.size());
        for(IconStyleChangeTask task : tasks) {
            if (task.isFolderAnimating()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any recorded task has not yet reported isFinished.
     */
    public static boolean hasRunningTask() {
        for (IconStyleChangeTask task : tasks) {
            if (!task.isFinished()) {
                return true;
            }
        }
        return false;
    }

    public static void clearTasks() {
        tasks.clear();
    }

    public static void removeTask(IconStyleChangeTask task) {
        tasks.remove(task);
    }

    public static void reset() {
        // Quitting the looper ends the thread. Nulling both fields makes getHandler recreate them.
        if (handler != null && thread != null) {
            if (Logger.isLoggable) {
                Logger.d("UpdateDesktopIconThread", "UpdateDesktopIconThread-->reset-->sHandler = " + handler.hashCode());
            }
            thread.quit();
            handler.removeCallbacksAndMessages(null);
            thread = null;
            handler = null;
        }
    }

    /**
     * Stops only tasks whose hotseat-only flag equals the argument; the others keep running.
     */
    public static void stopTasks(boolean isHotseat) {
        for (IconStyleChangeTask task : tasks) {
            if (task.isOnlyUpdateHotseat() == isHotseat) {
                task.stopUpdate(true);
                Logger.debugRateLimited("UpdateDesktopIconThread", "handleMessage stop iconStyleChangeTask:" + task);
            }
        }
    }
}
