/*
 * Keeps request timeouts on a dedicated HandlerThread. Tasks are stored by request id in timers,
 * and a message whose what is that id drives TimerHandler. cancel removes both the pending message
 * and the stored task, so the timeout cannot run. The Holder class creates the single instance on
 * the first getInstance call.
 */
package request;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.TimedRequest;

/**
 * 定时器任务
 */
public final class RequestTimer {

    public Map<Integer, RequestTask> timers = new ConcurrentHashMap<>();//保存定时任务

    public Integer pendingId = null;

    public HandlerThread thread;

    public Handler handler;


    public RequestTimer() {
        thread = new HandlerThread("request_timer_task——thread");
        thread.start();
        handler = new TimerHandler(this, thread.getLooper());
    }

    /**
     * 获取单例
     */
    public static RequestTimer getInstance() {
        return Holder.instance;
    }

    public static Map getTimers(RequestTimer timer) {
        return timer.timers;
    }

    public static final class Holder {
        public static RequestTimer instance = new RequestTimer();
    }

    public final void cancel(TimedRequest request) {
        // 是否需要定时
        if (request == null || !request.isTimed()) {
            return;
        }
        // Only ids above 0 are handled; other ids return without touching the handler, as do null
        // and untimed requests.
        int requestId = request.getConfig().getId();
        if (requestId <= 0) {
            return;
        }
        // 取消定时任务
        handler.removeMessages(requestId);
        RequestTask task = timers.remove(requestId);
        if (task != null) {
            //通知任务取消
            task.getPayload();
        }
    }



}
