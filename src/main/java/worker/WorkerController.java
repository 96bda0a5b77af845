/*
 * Holds the parts of one worker: its HandlerThread, the Handler posting to it, the message
 * callback, a priority that defaults to 1, and a counter. It creates and starts nothing itself;
 * callers fill it through the setters and read it back.
 */
package worker;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 保存工作者线程、其Handler与回调
 */
public class WorkerController {
    public HandlerThread handlerThread;
    public Handler handler;
    /**
     * AtomicInteger, so reads and writes from different threads see each other's values; the other
     * fields have no such guarantee.
     */
    public final AtomicInteger counter = new AtomicInteger(0);
    public int priority = 1;
    public Handler.Callback callback;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getCounter() {
        return counter.get();
    }

    public WorkerController() {

    }

    public Handler getHandler() {
        return handler;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    public Handler.Callback getCallback() {
        return callback;
    }

    public void setCounter(int value) {
        counter.set(value);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setHandlerThread(HandlerThread handlerThread) {
        this.handlerThread = handlerThread;
    }
}
