/*
 * Collects launcher item counts from the launcher model into an ItemData object when run is
 * called.
 */
package launcher.diagnose;

import com.evmerel.launcher2.LauncherApplication;

import app.diagnose.ItemData;
import app.launcher.LauncherModel;

public class LauncherCountReporter {
    public ItemData reporter = new ItemData();

    public void run() {
        reportLauncherCounts();
    }

    public final void reportLauncherCounts() {
        LauncherApplication application = LauncherApplication.getInstance();
        LauncherModel model = LauncherModel.getInstance(application);
        // The icon count is the sum of app items, download items and widget cells; the page count
        // is the size of the screen items for container -100.
        reporter.setIconCount(model.getAppItems().size() + model.getDownloadItems().size() + model.getWidgetCells().size());
        reporter.setWidgetCount(model.getWidgetsList().size());
        reporter.setFolderCount(model.getFolderMap().size());
        reporter.setPageCount(model.getScreenItems(-100).size());
    }
}
