/*
 * Owns the single background looper on which suggestion responses are parsed, together with the
 * static list of live SuggestUpdateTask objects. Messages sent to getHandler() choose the
 * operation by their what value: 0 registers a task without running it, 1 creates and runs one at
 * once, and 2, 3 and 4 restart, pause and cancel every listed task. Tasks remove themselves
 * through removeTask when released. The request-again flag is a shared signal that a running task
 * checks during parsing.
 */
package com.evmerel.launcher2.oblalin.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.request.ResponseWrapper;
import app.util3.TraceHelper;
import dispatch.SugWidgetReporter;
import log2.Logger;

import com.vivo.assistant.vcorewdsdk.entity.ResponseData;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description: 更新桌面UI信息线程
 */

public class SuggestUpdateThread {

    private static final String TAG = "SugUiUpdateThread";
    /**
     * Started in the static initializer, so its looper exists before any handler is built; -2 is
     * passed as its thread priority.
     */
    public static final HandlerThread handlerThread = new HandlerThread(TAG, -2);
    /**
     * Created lazily with double-checked locking; volatile makes the new handler visible to other
     * threads once it is assigned.
     */
    public volatile static Handler handler;

    static {
        handlerThread.start();
    }

    /**
     * Tasks are added by the start methods and removed by release. Copy-on-write lets a loop
     * continue while a task removes itself, because each loop walks a snapshot.
     */
    public static CopyOnWriteArrayList<SuggestUpdateTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Not volatile; it is read and written only through the static accessors, and a running task
     * checks it before each item while parsing.
     */
    public static boolean shouldRequestAgain = false;

    public static Handler getHandler() {
        if (handler == null) {
            synchronized (SuggestUpdateThread.class) {
                if (handler == null) {
                    initHandler();
                }
            }
        }
        return handler;
    }

    public static Looper getLooper2() {
        if (handlerThread == null) {
            return getHandler().getLooper();
        } else {
            return handlerThread.getLooper();
        }
    }

    public static void initHandler() {
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        dispatchStartParse(message);
                        break;

                    case 1:
                        dispatchStartUpdate(message);
                        break;
                    case 2:
                        dispatchRestart();
                        break;
                    case 3:
                        dispatchPause();
                        break;
                    case 4:
                        dispatchCancel();
                        break;
                    default:
                        Logger.debug(TAG, "handler error message.");
                        break;
                }
            }
        };
    }

    public static void dispatchStartParse(Message msg) {
        startParseData(msg);
    }

    public static void dispatchStartUpdate(Message msg) {
        startUpdate(msg);
    }

    public static void dispatchRestart() {
        restartAll();
    }

    public static void dispatchCancel() {
        cancelAll();
    }

    public static void dispatchPause() {
        pauseAll();
    }

    /**
     * Registers a task without starting it; it runs only when a later restart message calls
     * startUpdate on every listed task. An obj that is not a ResponseWrapper is ignored without a
     * report.
     */
    public static void startParseData(Message message) {
        Logger.debug(TAG, "startParseData suggest widget.");
        Object obj = message.obj;
        if (!(obj instanceof ResponseWrapper)) {
            return;
        }
        ResponseWrapper wrapper = (ResponseWrapper) obj;
        ResponseData data = wrapper.getResponse();
        SuggestUpdateTask task = new SuggestUpdateTask(data);
        task.setResponseId(wrapper.getCallerId());
        task.setUpdateType(message.arg1);
        tasks.add(task);
    }

    /**
     * Creates, registers and runs the task synchronously on the handler thread; a wrong obj is
     * reported with error code 3. The task stays in the list until release, which happens after a
     * successful widget refresh or a cancel.
     */
    public static void startUpdate(Message message) {
        TraceHelper.resultTracer.beginTraceWithResult("startUpdate");
        Logger.debug(TAG, "startUpdate suggest widget.");
        Object obj = message.obj;
        if (!(obj instanceof ResponseWrapper)) {
            SugWidgetReporter.getInstance().reportLoadError(3, null, null);
            return;
        }
        ResponseWrapper wrapper = (ResponseWrapper) obj;
        ResponseData data = wrapper.getResponse();

        SuggestUpdateTask task = new SuggestUpdateTask(data);
        task.setResponseId(wrapper.getCallerId());
        task.setUpdateType(message.arg1);
        tasks.add(task);
        task.startUpdate();
        TraceHelper.resultTracer.endTraceInstance();
    }

    public static void removeTask(SuggestUpdateTask task) {
        if (tasks != null) {
            tasks.remove(task);
        }

    }

    /**
     * Removes every pending message and posted runnable from the handler, reports each listed task
     * with code 9 and empties the list; the tasks' own flags are left as they were.
     */
    public static void clearAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        int size = tasks.size();
        if (size > 0) {
            for (SuggestUpdateTask task : tasks) {
                if (task == null) {
                    continue;
                }
                SugWidgetReporter.getInstance().reportLoadError(9, task.getResponseId(), null);
            }
        }
        tasks.clear();
    }

    /**
     * Nothing happens when every task is cancelled, and that also holds for an empty list.
     * Otherwise each listed task reruns startUpdate, which clears its pause and cancel flags.
     */
    public static void restartAll() {
        Logger.debug(TAG, "restartUpdate suggest widget isCancel:" + isAllCancelled()
                + ",isPause:" + isAllPaused());
        if (isAllCancelled()) {
            return;
        }
        for (SuggestUpdateTask task : tasks) {
            task.startUpdate();
        }
    }

    /**
     * cancel releases each task, removing it from the list during the loop; the copy-on-write
     * snapshot keeps the iteration intact.
     */
    public static void cancelAll() {
        Logger.debug(TAG, "cancelUpdate suggest widget isCancel:" + isAllCancelled());
        if (isAllCancelled()) {
            return;
        }
        for (SuggestUpdateTask task : tasks) {
            task.cancel();
        }
    }

    public static void pauseAll() {
        Logger.debug(TAG, "pauseUpdate suggest widget isPause:" + isAllPaused());
        if (isAllPaused()) {
            return;
        }
        for (SuggestUpdateTask task : tasks) {
            task.pause();
        }
    }

    /**
     * An empty list counts as all paused, so pauseAll does nothing then; isAllCancelled treats an
     * empty list the same way.
     */
    public static boolean isAllPaused() {
        boolean paused = true;
        if (tasks != null && tasks.size() != 0) {
            for (SuggestUpdateTask task : tasks) {
                if (!task.isPaused()) {
                    paused = false;
                    break;
                }
            }
        }
        return paused;
    }

    public static boolean isAllCancelled() {
        boolean cancelled = true;
        if (tasks != null && tasks.size() != 0) {
            for (SuggestUpdateTask task : tasks) {
                if (!task.isCancelled()) {
                    cancelled = false;
                    break;
                }
            }
        }
        return cancelled;
    }

    public static void setShouldRequestAgain(boolean again) {
        shouldRequestAgain = again;
    }

    public static boolean shouldRequestAgain() {
        return shouldRequestAgain;
    }

}
