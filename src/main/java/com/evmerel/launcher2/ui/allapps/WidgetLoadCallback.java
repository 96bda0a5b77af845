/*
 * Receives raw search data for a WidgetLoadTask and narrows it to widget groups with
 * WidgetSearcher, using the task's keyword and the container's widget lists. The result is posted
 * to the launcher's handler as a PostResultRunnable, which updates the container there.
 */
package com.evmerel.launcher2.ui.allapps;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.WidgetGroupInfo;

import java.util.List;

import searchdata.SearchData;

import launcher.search.SearchShortCutAndWidgetManager;

import app.drawer.WidgetSearcher;

/**
 * 检索完成的回调
 */
public class WidgetLoadCallback implements SearchShortCutAndWidgetManager.WidgetSearchCallback {
    public final WidgetLoadTask task;

    public WidgetLoadCallback(WidgetLoadTask task) {
        this.task = task;
    }
    @Override
    public void onSearchResult(SearchData searchData) {
        List<WidgetGroupInfo> list;
        // Container type 1 searches only the global widget list, with no second list; every other
        // type searches the app widgets together with the extra widget list.
        if (task.container.getContainerType() == 1) {
            list = WidgetSearcher.getInstance().search(task.keyword,
                    searchData,
                    task.container.globalWidgets,
                    null);
        } else {
            list = WidgetSearcher.getInstance().search(task.keyword,
                    searchData,
                    task.container.appWidgets,
                    task.container.moreWidgets);
        }
        // Without a launcher instance or handler the results are dropped, and the container is
        // never updated.
        boolean isValid = Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null;
        if (isValid) {
            Launcher.getInstance().getHandler().post(new PostResultRunnable(this, list));
        }
    }
}
