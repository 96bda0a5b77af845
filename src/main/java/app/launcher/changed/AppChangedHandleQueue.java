/*
 * Collects change requests in a shared list and drains them on a background HandlerThread. Each
 * request goes to every registered handler whose getType equals the request's getRequestType.
 * handleChangedRequest appends under lock and schedules a drain as message 0. handleTaskMessage
 * copies the lists under the same lock, runs the matching handlers and removes matched requests,
 * so unmatched ones wait for later drains. disableChangedQueue and enableChangedQueue post tasks
 * to the front of the handler queue that flip the enabled flag; while disabled a drain stops at
 * once, and enabling schedules a fresh drain. The worker thread is static, shared by all
 * instances, and replaced when found unusable.
 */
package app.launcher.changed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import log2.Logger;

/**
 * App 变化队列管理类
 *
 */
public class AppChangedHandleQueue {
    private static final String TAG = "Launcher.AppChangedHandleQueue";
    /**
     * Starts true, so requests drain as soon as they arrive. It is written only by disableTask and
     * enableTask, which both run on the handler's thread.
     */
    private boolean enabled = true;
    /**
     * Guards requests and handlers; enableTask and handleChangedRequest also hold it while
     * scheduling a drain.
     */
    private final Object lock = new Object();

    private Handler handler;
    private final ArrayList<ChangedHandler> handlers = new ArrayList<>();
    private Runnable disableTask;
    private Runnable enableTask;
    /**
     * Static, so every instance shares one thread; flushChangedQueue may replace it with a new
     * thread whose name carries a counter.
     */
    private static HandlerThread handlerThread = new HandlerThread("HandlerChanged");
    private static AtomicInteger threadCounter = new AtomicInteger(0);

    static {
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
    }

    /**
     * Receives the requests whose getRequestType equals its getType; handle is called on the
     * queue's worker thread.
     */
    public interface ChangedHandler {
        int getType();

        void handle(ChangedRequest request);
    }

    public interface ChangedRequest {
        int getRequestType();

        /**
         * Called only while the queue is disabled and non-empty, with the live pending list, while
         * the queue's lock is held.
         */
        boolean tryMerge(ArrayList<ChangedRequest> queue);
    }

    public AppChangedHandleQueue(Context context) {
        this.requests = new ArrayList<>();
        // Posted at the front of the handler queue, so it runs before any drain already waiting;
        // removing message 0 cancels that drain, and the requests stay in the list until
        // enableTask runs.
        this.disableTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "disable queue.");
                if (!AppChangedHandleQueue.this.enabled) {
                    return;
                } else {
                    AppChangedHandleQueue.this.enabled = false;
                    AppChangedHandleQueue.this.handler.removeMessages(0);
                    return;
                }
            }
        };
        // Re-enabling schedules a drain, so requests collected while disabled are handled then.
        this.enableTask = new Runnable() {
            @Override
            public void run() {
                synchronized (AppChangedHandleQueue.this.lock) {
                    Logger.debug(TAG, "enable queue.");
                    if (AppChangedHandleQueue.this.enabled) {
                        return;
                    }
                    AppChangedHandleQueue.this.enabled = true;
                    AppChangedHandleQueue.this.flushChangedQueue();
                }
            }
        };
        // Every message on the shared thread is routed to handleTaskMessage.
        this.handler = new Handler(AppChangedHandleQueue.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleTaskMessage(msg);
            }
        };
    }

    /**
     * 移除尚未执行的队列开关任务
     */
    private void removeQueuedTasks() {
        // Keeps only the newest enable or disable call: for example, disable followed by enable
        // before the thread reaches them leaves just enableTask queued.
        handler.removeCallbacks(enableTask);
        handler.removeCallbacks(disableTask);
    }

    /**
     * 暂停队列开关，暂停队列
     */
    public void disableChangedQueue() {
        removeQueuedTasks();
        Logger.debug(TAG, "disableChangedQueue:" + handler.postAtFrontOfQueue(disableTask));
    }

    /**
     * 开启队列开关
     */
    public void enableChangedQueue() {
        removeQueuedTasks();
        Logger.debug(TAG, "enableChangedQueue:" + handler.postAtFrontOfQueue(enableTask));
    }

    /**
     * 触发队列处理，处理线程失效时重建线程后延时处理
     */
    private void flushChangedQueue() {
        // Checks that the worker thread and its looper can still take messages before scheduling a
        // drain.
        boolean recreateThread = false;
        Logger.debug(TAG, "flushChangedQueue threadName: " + handlerThread.getName() + ", " + enabled);
        if (!handlerThread.isAlive() || handlerThread.isInterrupted()) {
            Logger.info2(TAG, "flushChangedQueue thread is not alive or interrupted.isAlive : " + handlerThread.isAlive() + ", interrupt:" + handlerThread.isInterrupted());
            recreateThread = true;
        } else if (handler.getLooper() == null) {
            recreateThread = true;
            Logger.info2(TAG, "flushChangedQueue looper is null.");
        } else if (handler.getLooper() != null && handler.getLooper().getQueue() == null) {
            recreateThread = true;
            Logger.info2(TAG, "flushChangedQueue queue is null.");
        }

        // getLooper waits until the new thread's looper is ready. The new handler replaces the
        // field, so later enable and disable tasks go to the new thread too. Its first drain is
        // delayed by 600 ms.
        if (recreateThread) {
            handlerThread = new HandlerThread("HandlerChanged" + threadCounter.incrementAndGet());
            handlerThread.setPriority(Thread.MAX_PRIORITY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    Logger.debug(TAG, "Current thread is " + handlerThread.getName());
                    handleTaskMessage(msg);
                }
            };
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 600);
        } else {
            // Removing message 0 first keeps at most one drain pending, so a burst of requests is
            // handled in one pass.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Pending requests in arrival order; a request leaves this list only after a handler of
     * matching type has handled it.
     */
    private final ArrayList<ChangedRequest> requests;

    /**
     * 将变化请求加入队列，尝试合并，如果队列未停止，立即开始处理队列（后台线程）
     *
     * @param request 变化请求
     */
    public void handleChangedRequest(final ChangedRequest request) {
        if (request == null) {
            Logger.debug(TAG, "handleChangedRequest request is null.");
            return;
        }
        // A drain is scheduled even while disabled; that drain stops before handling anything, so
        // the request waits until enableTask runs.
        synchronized (lock) {
            // check duplicate.
            if (!enabled && requests.size() > 0) {
                // The request is appended whatever tryMerge returns, so any merging has to happen
                // through tryMerge changing the list itself.
                request.tryMerge(requests);
            }
            Logger.debug(TAG, "handleChangedRequest add requst.");
            requests.add(request);
            flushChangedQueue();
        }
    }

    private void handleTaskMessage(Message msg) {
        Logger.debug(TAG, "handleTaskMessage msg");
        if (msg.what == 0) {
            // The lists are copied under lock so handlers run without holding it. Requests added
            // meanwhile wait for the next drain; handlers added meanwhile take the next drain's.
            ArrayList<ChangedRequest> results = new ArrayList<>();
            ArrayList<ChangedHandler> currentHandlers;
            synchronized (lock) {
                if (requests != null && requests.size() > 0) {
                    results.addAll(requests);
                }
                currentHandlers = new ArrayList<>(handlers);
            }
            Logger.debug(TAG, "Request queue is enable : " + enabled + ", request size :" + requests.size() + ", mHandlers size : " + handlers.size());
            ArrayList<ChangedRequest> removeRequests = new ArrayList<>();
            ArrayList<ChangedRequest> removeHandlersRequests = new ArrayList<>();
            // Stops at the first request seen after the queue is disabled, leaving the rest
            // pending. Example: pending A of type 1 and B of type 2, with two handlers of type 1.
            // A goes to both handlers and is recorded twice for removal. B matches none and stays
            // pending.
            for (int index = 0; index < results.size(); index++) {
                if (!enabled) { //如果队列此时被停用，则不处理请求
                    Logger.error(TAG, "handleTaskMessage isChangedCanQueue is false.");
                    break;
                }
                ChangedRequest request = results.get(index);
                if (request == null) {
                    continue;
                }

                int requestType = request.getRequestType();
                //根据请求类型接收
                for (ChangedHandler handler : currentHandlers) {
                    Logger.debug(TAG, "handleMessage handler type : " + handler.getType() + " , handleMessage requestType : " + requestType);
                    // A request reaches every handler whose type matches, once per registration.
                    if (handler.getType() == requestType) {
                        removeRequests.add(request);
                        removeHandlersRequests.add(request);
                        handler.handle(request);
                    }
                }
            }

            try {
                for (int index = 0; index < removeRequests.size(); index++) {
                    ChangedRequest request = removeRequests.get(index);
                    if (results.contains(request)) {
                        results.remove(request);
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "result remove exception e : ", e);
            }

            // Removes each handled request from the shared list by equals; requests added during
            // the drain were not in the copy and remain.
            try {
                for (int index = 0; index < removeHandlersRequests.size(); index++) {
                    ChangedRequest request = removeHandlersRequests.get(index);
                    if (requests.contains(request)) {
                        requests.remove(request);
                    }
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "request remove exception e : ", e);
            }

            // What is left in results are requests no handler matched; they are only logged here
            // and stay pending.
            for (int index = 0; index < results.size(); index++) {
                if(null != results.get(index)) {
                    Logger.debug(TAG, "result getChangedRequestType : " + results.get(index).getRequestType());
                } else {
                    Logger.debug(TAG, "result get request is null.");
                }
            }
        }
    }

    /**
     * 将队列的处理停止
     */
    public void stopQueue() {
        disableChangedQueue();
    }

    /**
     * 添加请求处理Handler
     *
     * @param handler 请求处理Handler
     */
    public void addChangedHandler(ChangedHandler handler) {
        // Duplicates are checked with contains under the lock, so the same handler object is never
        // registered twice.
        if (handler == null) {
            return;
        }
        synchronized (lock) {
            // check duplicate.
            if (handlers.contains(handler)) {
                return;
            }
            handlers.add(handler);
        }

    }

}
