/*
 * Ends a shortcut batching window after its delay. It clears the scheduled flag first, then
 * flushes the pending additions and removals.
 */
package launcher.search;

public class ResetConnectionTask implements Runnable {

    public final AddShortCutTask task;

    public ResetConnectionTask(AddShortCutTask mTask) {
        task = mTask;
    }

    @Override
    public void run() {
        SearchShortCutAndWidgetManager.setFlushScheduled(task.manager, false);
        SearchShortCutAndWidgetManager.runFlushPending(task.manager);
    }
}
