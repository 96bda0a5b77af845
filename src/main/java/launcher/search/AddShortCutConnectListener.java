/*
 * Listens for the search service during a single shortcut addition. When the service reports
 * connected, it marks the manager connected and runs the addition on an executor.
 */
package launcher.search;

import app.uninstall2.AppExecutors;
import opensearch.OpenSearchClient;

public class AddShortCutConnectListener implements OpenSearchClient.ServiceStateListener {

    public final AddShortCutTask task;

    public AddShortCutConnectListener(AddShortCutTask mTask) {
        task = mTask;
    }

    @Override
    public void onServiceStateChanged(boolean connected) {
        // A disconnect report does nothing, and the connected flag is left as it is.
        if (connected) {
            SearchShortCutAndWidgetManager.setConnected(task.manager, true);
            AppExecutors.execute(new AddShortCutSearchTask(this));
        }
    }

}
