/*
 * Runs after the service connects for a deferred shortcut addition. It converts the task's
 * shortcut to a bean, logs it and adds it as one search item, with no batching.
 */
package launcher.search;

import log2.Logger;

public class AddShortCutSearchTask implements Runnable {

    public final AddShortCutConnectListener listener;

    public AddShortCutSearchTask(AddShortCutConnectListener connectListener) {
        listener = connectListener;
    }

    @Override
    public void run() {
        AddShortCutTask task = listener.task;
        SearchShortCutBean bean =
                SearchShortCutAndWidgetManager.convertShortCut(task.manager, task.shortCut);
        Logger.d("Launcher.SearchShortCutAndWidgetManager", "add shortcut search: " + bean.toString());
        SearchShortCutAndWidgetManager.runAddSingleShortCut(listener.task.manager, bean);
    }

}
