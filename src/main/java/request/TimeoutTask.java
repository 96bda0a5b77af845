/*
 * Runnable that TimerHandler runs on the executor for an expired request; it calls getPayload on
 * the task and ignores a null task.
 */
package request;

public final class TimeoutTask implements Runnable {

    public final TimerHandler handler;

    public final RequestTask task;

    public TimeoutTask(TimerHandler handler, RequestTask task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void run() {
        if (task == null) {
            return;
        }
        task.getPayload();
    }
}
