/*
 * Keeps one Handler per string key, each on a HandlerThread chosen by priority, and rebuilds
 * handlers whose threads have died. Every send, post, remove and query call goes through getEntry.
 * getEntry rebuilds the key's entry through resetThread when its thread is missing or terminated,
 * or it has no handler, and refuses the key once its reset counter reaches three. Priorities 2 and
 * 3 share a thread per priority, and a reset moves the same-priority entries onto the rebuilt
 * thread. A key must first be registered with ensureHandler, or the other calls log and return
 * null, false or nothing.
 */
package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.Nullable;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import worker.WorkerController;

// Priorities: 1 = own thread, 2 = shared common event thread, 3 = shared scheduler thread
public class HandlerScheduler {

    private static final String TAG = RuleUtil.genTag(HandlerScheduler.class);
    private static final String COMMON_EVENT_TAG = RuleUtil.genTag("CommonEventThread");
    private static final String SCHEDULER_TAG = RuleUtil.genTag("VCodeScheduler");

    /**
     * Each key's handler, thread, callback, priority and reset counter; changes and scans are also
     * wrapped in synchronized (handlers) so thread searches see a stable set of values.
     */
    private final Map<String, WorkerController> handlers = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the class loader creates INSTANCE once, on the first call to get().
     */
    public static class SchedulerHolder {

        private static final HandlerScheduler INSTANCE = new HandlerScheduler();

        public static HandlerScheduler get() {
            return INSTANCE;
        }
    }

    public static HandlerScheduler getInstance() {
        return SchedulerHolder.get();
    }

    /**
     * Priorities 2 and 3 reuse or create the shared thread and start it only if it is not running.
     * Any other priority gets a fresh thread named after the key. In both cases the thread is
     * started before the caller asks for its Looper.
     */
    private HandlerThread createThread(String h, int priority) {
        HandlerThread handlerThread = null;
        if (priority == 2
                || priority == 3) {
            handlerThread = findSharedThread(h, priority);
            if (!handlerThread.isAlive()) {
                handlerThread.start();
            }
        } else {
            handlerThread = new HandlerThread(h);
            handlerThread.start();
        }
        return handlerThread;
    }

    /**
     * Returns the first live thread held by another entry of the same priority, skipping the key's
     * own current thread so a reset does not pick the thread it is replacing. With no match, or an
     * empty map, it returns a new unstarted thread named COMMON_EVENT_TAG for priority 2 or
     * SCHEDULER_TAG for priority 3.
     */
    private HandlerThread findSharedThread(String h, int priority) {
        if (handlers.size() == 0) {
            return new HandlerThread(resolveThreadName(h, priority));
        }
        synchronized (handlers) {
            final WorkerController own = handlers.get(h);
            final HandlerThread ownThread = own == null ? null : own.getHandlerThread();
            final Collection<WorkerController> workerControllers = handlers.values();
            if (workerControllers.size() > 0) {
                for (WorkerController entry : workerControllers) {
                    final HandlerThread thread = entry.getHandlerThread();
                    if (entry.getPriority() == priority && thread != null && thread != ownThread
                            && thread.isAlive()) {
                        return thread;
                    }
                }
            }
        }
        return new HandlerThread(resolveThreadName(h, priority));
    }

    /**
     * Creates an entry only on the first call for a key; later calls keep the existing priority
     * and callback even if different values are passed.
     */
    public synchronized void ensureHandler(String h, int priority, Handler.Callback callback) {
        if (handlers.get(h) == null) {
            createHandlerEntry(h, priority, callback);
        }
    }


    public boolean hasCommonMessage(String h, int what) {
        return hasMessages(h, 2, what, null);
    }

    public Message obtainMessageWhat(String h, int what) {
        final WorkerController entry = getEntry(h, 2);
        if (entry == null) {
            return null;
        }
        final Handler handler = entry.getHandler();
        return handler == null ? null : handler.obtainMessage(what);
    }

    public void removeCommonMessagesWhat(String h, int what) {
        removeMessagesWhat(h, 2, what);
    }

    public synchronized boolean resetThread(String h, int priority) {
        final WorkerController entry = handlers.get(h);
        if (entry == null) {
            LogUtil.i(TAG, h + " reset error , null ");
            return false;
        }
        // Queued work is dropped and the old thread told to quit before the counter check, so an
        // entry that is given up on also stops processing.
        entry.getHandler().removeCallbacksAndMessages(null);
        HandlerThread oldHandlerThread = entry.getHandlerThread();
        oldHandlerThread.quitSafely();
        // An entry already reset three or more times is removed from the map instead of rebuilt,
        // and false tells the caller no handler is available.
        if (entry.getCounter() >= 3) {
            // reset too many times, give up this handler
            synchronized (handlers) {
                handlers.remove(h);
            }
            return false;
        }
        int counter = entry.getCounter();
        // The replacement keeps the old callback but takes the priority passed in here, which can
        // differ from the one the key was registered with; the counter carries over plus one.
        final WorkerController target = createHandlerEntry(h, priority, entry.getCallback());
        target.setCounter(counter + 1);
        // For priorities 2 and 3, the other entries of that priority are moved onto the rebuilt
        // entry's thread.
        shareThread(priority, target);
        LogUtil.i(TAG, h + " die and reset ");
        return true;
    }

    private synchronized WorkerController createHandlerEntry(String h, int priority, Handler.Callback callback) {
        WorkerController workerController = new WorkerController();
        HandlerThread handlerThread = createThread(h, priority);
        workerController.setHandler(new Handler(handlerThread.getLooper(), callback));
        workerController.setHandlerThread(handlerThread);
        workerController.setCallback(callback);
        workerController.setPriority(priority);

        synchronized (handlers) {
            handlers.put(h, workerController);
        }
        return workerController;
    }

    public void sendWhatDelayedDefault(String h, int what, long delay) {
        sendWhatDelayed(h, what, delay, 1);
    }

    /**
     * Returns a usable entry or null. Example: a key whose thread is TERMINATED with counter 1 is
     * rebuilt by resetThread with counter 2. The map is then read again, so the caller gets the
     * new handler and not the stale entry.
     */
    @Nullable
    private WorkerController getEntry(String h, int priority) {
        final WorkerController entry = handlers.get(h);
        if (entry == null) {
            LogUtil.i(TAG, h + " empty , return msg");
            return null;
        }
        if (entry.getCounter() >= 3) {
            LogUtil.i(TAG, h + " fail , return msg");
            return null;
        }
        final HandlerThread oldHandlerThread = entry.getHandlerThread();
        // A missing thread, a terminated thread or a missing handler all count as dead.
        boolean isDie = oldHandlerThread == null
                || Thread.State.TERMINATED == oldHandlerThread.getState()
                || entry.getHandler()
                == null;
        if (isDie) {
            boolean reset = resetThread(h, priority);
            if (!reset) {
                LogUtil.i(TAG, h + " fail , return msg");
                return null;
            }
        }
        final WorkerController newEntry = handlers.get(h);
        if (newEntry == null) {
            LogUtil.i(TAG, h + " unknow error , return msg");
            return null;
        }
        return newEntry;
    }

    /**
     * Shared priorities get a fixed thread name so every key on them shows under one name; other
     * priorities use the key itself.
     */
    private String resolveThreadName(String h, int priority) {
        switch (priority) {
            case 2:
                h = COMMON_EVENT_TAG;
                break;
            case 3:
                h = SCHEDULER_TAG;
                break;
            default:
                break;
        }
        return h;
    }

    public void sendWhatDelayed(String h, int what, long delay,
                                int priority) {
        // The message comes from the global pool; Handler.sendMessageDelayed sets its target, so
        // the same path works for any key.
        final Message msg = Message.obtain();
        msg.what = what;
        sendMessageDelayed(h, msg, delay, priority);
    }

    public void removeRunnable(String h, Runnable runnable) {
        // Priority 3 here matters only when the entry must be rebuilt, in which case the new entry
        // takes priority 3; postDelayedTask uses the same priority for the same key.
        final WorkerController entry = getEntry(h, 3);
        if (entry == null) {
            return;
        }
        final Handler handler = entry.getHandler();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }


    public void sendWhatDelayedCommon(String h, int what, long delay) {
        sendWhatDelayed(h, what, delay, 2);
    }

    public void sendMessageDelayedCommon(String h, Message msg, long delay) {
        sendMessageDelayed(h, msg, delay, 2);
    }


    public void sendMessageDelayed(String h, Message msg, long delay,
                                   int priority) {
        final WorkerController entry = getEntry(h, priority);
        if (entry == null) {
            return;
        }
        final Handler handler = entry.getHandler();
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Priority 1 entries own their thread and are never merged. Every other entry of the same
     * priority has its pending messages cleared and its thread quit. It then gets the target's
     * thread with a new Handler on that Looper, and its counter set to the target's. One reset
     * therefore counts against every key of that priority.
     */
    private void shareThread(int priority, WorkerController target) {
        if (1 == priority) {
            return;
        }
        synchronized (handlers) {
            final Collection<WorkerController> workerControllers = handlers.values();
            if (workerControllers.size() > 0) {
                for (WorkerController entry : workerControllers) {
                    if (entry == null) {
                        continue;
                    }
                    if (entry.getPriority() == priority) {
                        if (target == entry) {
                            continue;
                        }
                        entry.getHandler().removeCallbacksAndMessages(null);
                        entry.getHandlerThread().quitSafely();
                        entry.setHandlerThread(target.getHandlerThread());
                        entry.setHandler(new Handler(entry.getHandlerThread().getLooper(),
                                entry.getCallback()));
                        entry.setCounter(target.getCounter());
                    }
                }
            }
        }
    }

    public void removeCallbacksAndMessages2(String h, int priority, Object token) {
        final WorkerController entry = getEntry(h, priority);
        if (entry == null) {
            return;
        }
        final Handler handler = entry.getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * For handlers registered at the common priority 2, like removeCommonMessagesWhat.
     */
    public void removeMessagesWhat(String h, int what) {
        removeMessagesWhat(h, 2, what);
    }

    public void removeMessagesWhat(String h, int priority, int what) {
        final WorkerController entry = getEntry(h, priority);
        if (entry == null) {
            return;
        }
        final Handler handler = entry.getHandler();
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public void postCommon(String h, Runnable runnable) {
        postRunnable(h, 2, runnable);
    }

    public void postRunnable(String h, int priority, Runnable runnable) {
        final WorkerController entry = getEntry(h, priority);
        if (entry == null) {
            return;
        }
        final Handler handler = entry.getHandler();
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * A null object matches any message with that what, which is how hasCommonMessage checks by
     * code alone.
     */
    public boolean hasMessages(String h, int priority, int what, Object object) {
        final WorkerController entry = getEntry(h, priority);
        if (entry == null) {
            return false;
        }
        final Handler handler = entry.getHandler();
        return handler != null && handler.hasMessages(what, object);
    }

    public Message obtainCommonMessage(String h) {
        WorkerController entry = getEntry(h, 2);
        if (entry == null) {
            return null;
        }
        final Handler handler = entry.getHandler();
        return handler == null ? null : handler.obtainMessage();
    }

    public void postDelayedTask(String h, Runnable runnable, long delay) {
        final WorkerController entry = getEntry(h, 3);
        if (entry == null) {
            return;
        }
        final Handler handler = entry.getHandler();
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }
}
