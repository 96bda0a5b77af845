/*
 * Runs after a deferred connection. It passes the originating task's two widget lists, in the same
 * order, to the manager's widget entry update.
 */
package launcher.search;

public class UpdateWidgetsAction implements Runnable {

    public final UpdateWidgetsListener listener;

    public UpdateWidgetsAction(UpdateWidgetsListener l) {
        listener = l;
    }

    @Override
    public void run() {
        UpdateWidgetsTask task = listener.task;
        SearchShortCutAndWidgetManager
                .runUpdateWidgetEntries(task.manager, task.currentWidgets, task.previousWidgets);
    }
}
