/*
 * Receives timeout messages on the timer thread and hands each still-registered task to the
 * executor as a TimeoutTask.
 */
package request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import executor.ExecutorHolder;

/**
 * Handler子线程处理定时完成任务
 */

public final class TimerHandler extends Handler {

    public final RequestTimer timer;

    public TimerHandler(RequestTimer timer, Looper looper) {
        super(looper);
        this.timer = timer;
    }

    @Override
    public final void handleMessage(Message msg) {
        //取出message，放到子线程处理
        int requestId = msg.what;
        // Only ids still in the map fire, so a task that cancel removed first is skipped. If
        // cancel removes it between these two calls, the task is null and TimeoutTask ignores it.
        if (RequestTimer.getTimers(timer).containsKey(requestId)) {
            RequestTask task = (RequestTask) RequestTimer.getTimers(timer).remove(Integer.valueOf(requestId));
            ExecutorHolder.getExecutor().execute(new TimeoutTask(this, task));
        }
    }

}
