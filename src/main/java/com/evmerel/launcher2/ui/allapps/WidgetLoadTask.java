/*
 * Starts a widget search for one keyword. It passes a WidgetLoadCallback that holds this task, so
 * the results can reach the same container together with the keyword that produced them.
 */
package com.evmerel.launcher2.ui.allapps;

import launcher.search.SearchShortCutAndWidgetManager;

/**
 * 检索任务
 */
public class WidgetLoadTask implements Runnable {
    public final AllWidgetContainerView container;
    public final String keyword;

    public WidgetLoadTask(AllWidgetContainerView uiInterface, String key) {
        this.container = uiInterface;
        this.keyword = key;
    }

    @Override
    public void run() {
        SearchShortCutAndWidgetManager.getInstance().searchWidgets(keyword, new WidgetLoadCallback(this));
    }
}
