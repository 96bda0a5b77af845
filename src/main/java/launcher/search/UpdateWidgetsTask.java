/*
 * Background widget refresh queued by the manager. If the service is already connected, it
 * rebuilds the widget entries directly. Otherwise it starts the client with a listener that
 * repeats the update once connected, and installs the manager's shared search listener.
 */
package launcher.search;

import com.evmerel.launcher2.LauncherApplication;
import opensearch.OpenSearchClient;

import java.util.List;

public class UpdateWidgetsTask implements Runnable {

    public final SearchShortCutAndWidgetManager manager;
    public final List currentWidgets;
    public final List previousWidgets;

    public UpdateWidgetsTask(SearchShortCutAndWidgetManager mgr, List current,
            List previous) {
        manager = mgr;
        currentWidgets = current;
        previousWidgets = previous;
    }

    @Override
    public void run() {
        if (SearchShortCutAndWidgetManager.isConnected(manager)) {
            SearchShortCutAndWidgetManager.runUpdateWidgetEntries(manager, currentWidgets,
                    previousWidgets);
        } else {
            // Holding the manager's lock keeps this init and listener setup from interleaving with
            // other sections that take the same lock, such as closeSearch in close and the init in
            // the initial load.
            synchronized (SearchShortCutAndWidgetManager.getLock(manager)) {
                OpenSearchClient.getInstance().init(LauncherApplication.getInstance(),
                        SearchShortCutAndWidgetManager.getPackageName6(manager),
                        new UpdateWidgetsListener(this));
                OpenSearchClient.getInstance().setSearchListener(
                        SearchShortCutAndWidgetManager.getSearchListener(manager));
            }

        }
    }

}
