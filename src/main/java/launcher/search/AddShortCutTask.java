/*
 * Adds one launcher shortcut to the search index, routed by connection and batching state. When
 * connected and search is enabled, the shortcut joins the manager's pending list, and the first
 * such add schedules a flush 30 seconds later; later adds inside that window only join the list.
 * When search is disabled, the shortcut is added at once as a single item. When not connected, the
 * task starts the client with a listener that adds this shortcut directly once connected.
 */
package launcher.search;

import app.uninstall2.AppExecutors;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import log2.Logger;
import opensearch.OpenSearchClient;

public class AddShortCutTask implements Runnable {

    public final SearchShortCutAndWidgetManager manager;
    public final ShortcutItemInfo shortCut;

    public AddShortCutTask(SearchShortCutAndWidgetManager mgr, ShortcutItemInfo item) {
        manager = mgr;
        shortCut = item;
    }

    @Override
    public void run() {
        if (SearchShortCutAndWidgetManager.isConnected(manager)) {
            if ( SearchShortCutAndWidgetManager.isSearchEnabled()) {
                if (SearchShortCutAndWidgetManager.isFlushScheduled(manager)) {
                    SearchShortCutAndWidgetManager.getPendingShortCuts(manager).add(shortCut);
                } else {
                    SearchShortCutAndWidgetManager.setFlushScheduled(manager, true);
                    SearchShortCutAndWidgetManager.getPendingShortCuts(manager).add(shortCut);
                    // The delayed task clears the flag before it flushes, so adds after that point
                    // open a new window.
                    AppExecutors.schedule(new ResetConnectionTask(this), 30000);
                }
            } else {
                SearchShortCutBean bean =
                        SearchShortCutAndWidgetManager.convertShortCut(manager, shortCut);
                Logger.d("Launcher.SearchShortCutAndWidgetManager", "add shortcut search: " + bean.toString());
                SearchShortCutAndWidgetManager.runAddSingleShortCut(manager, bean);
            }

        } else {
            OpenSearchClient.getInstance().init(LauncherApplication.getInstance(),
                    SearchShortCutAndWidgetManager.getPackageName6(manager),
                    new AddShortCutConnectListener(this));
            OpenSearchClient.getInstance()
                    .setSearchListener(SearchShortCutAndWidgetManager.getSearchListener(manager));
        }
    }
}
