/*
 * Listens for the search service during the initial load. On connection it marks the manager
 * connected and hands the whole stored shortcut list to a background task that adds the list in
 * one batch.
 */
package launcher.search;

import app.collection.VersionedList;
import app.uninstall2.AppExecutors;
import opensearch.OpenSearchClient;

public class InitSearchListener implements OpenSearchClient.ServiceStateListener {

    public final SearchShortCutAndWidgetManager manager;
    public final VersionedList shortCuts;

    public InitSearchListener(SearchShortCutAndWidgetManager mgr, VersionedList items) {
        manager = mgr;
        shortCuts = items;
    }

    @Override
    public void onServiceStateChanged(boolean connected) {
        if (connected) {
            SearchShortCutAndWidgetManager.setConnected(manager, true);
            AppExecutors.execute(new InitSearchTask(this));
        }
    }

}
