/*
 * Listens for the search service during a deferred widget update. On connection it marks the
 * manager connected and runs the update action on an executor; disconnects are ignored.
 */
package launcher.search;

import app.uninstall2.AppExecutors;
import opensearch.OpenSearchClient;

public class UpdateWidgetsListener implements OpenSearchClient.ServiceStateListener {

    public final UpdateWidgetsTask task;

    public UpdateWidgetsListener(UpdateWidgetsTask mTask) {
        task = mTask;
    }

    @Override
    public void onServiceStateChanged(boolean connected) {
        if (connected) {
            SearchShortCutAndWidgetManager.setConnected(task.manager, true);
            AppExecutors.execute(new UpdateWidgetsAction(this));
        }
    }

}
