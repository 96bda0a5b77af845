/*
 * Runs posted runnables one at a time, in posting order, on the looper of the thread that built
 * the queue. postTask appends under a lock on the list and sends a message only when the list goes
 * from empty to one. The handler takes the head, runs it and then schedules the next, so each task
 * gets its own message. TaskHandler holds its owner weakly; once the queue is collected, its
 * pending messages do nothing.
 */
package app.launcher.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class SerialTaskQueue {
    public LinkedList<Runnable> tasks = new LinkedList<>();
    public MessageQueue queue = Looper.myQueue();
    public TaskHandler handler = null;

    /**
     * Must be constructed on a thread that has a Looper: both the handler and Looper.myQueue bind
     * to the current thread's looper.
     */
    public SerialTaskQueue() {
        handler = new TaskHandler(this);
    }


    public LinkedList<Runnable> getTasks() {
        return tasks;
    }

    public void postTask(Runnable task) {
        synchronized (tasks) {

            tasks.add(task);

            // 队列由空变为非空时才触发调度，其余任务由上一个任务执行完后依次调度
            if (tasks.size() == 1) {
                scheduleNext();
            }
        }
    }

    public void scheduleNext() {
        if (tasks.size() > 0) {
            tasks.getFirst();
            handler.sendEmptyMessage(1);
        }
    }

    public static class TaskHandler extends Handler implements MessageQueue.IdleHandler{
        public WeakReference<SerialTaskQueue> owner;

        public TaskHandler(SerialTaskQueue serialTaskQueu) {
            owner = new WeakReference<>(serialTaskQueu);
        }

        @Override
        public void handleMessage(Message msg) {
            SerialTaskQueue serialTaskQueue = owner != null && owner.get() != null ? owner.get() : null;
            if (serialTaskQueue == null) {
                return;
            }

            LinkedList tasks = serialTaskQueue.getTasks();
            Runnable run = null;

            synchronized (tasks) {
                // Extra messages can arrive when the list is empty. For example, a task posted
                // while another runs finds size 1 and sends a message, then scheduleNext sends one
                // more after the run. This guard absorbs the extra message.
                if (tasks.size() == 0) {
                    return;
                }
                run = (Runnable)tasks.removeFirst();
            }

            // Runs outside the lock, so a task may call postTask without blocking. With A and B
            // posted, only A triggers a message; B is scheduled after A returns.
            run.run();
            synchronized (tasks) {
                serialTaskQueue.scheduleNext();
            }
        }

        @Override
        public boolean queueIdle() {
            // Processes one task when the queue is idle. Returning false tells MessageQueue to
            // remove this idle handler after the call.
            handleMessage(null);
            return false;
        }
    }
}
