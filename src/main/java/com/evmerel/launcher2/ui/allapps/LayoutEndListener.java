/*
 * Runs a DiffUpdater's update that was put off because the list was computing a layout. On the
 * next global layout pass it loads the new list into the adapter and dispatches the diff. It then
 * unregisters itself, so the update is applied only once.
 */
package com.evmerel.launcher2.ui.allapps;

import android.view.ViewTreeObserver;

import log2.Logger;

public class LayoutEndListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final DiffUpdater diffUpdater;

    public LayoutEndListener(DiffUpdater diffUpdater) {
        this.diffUpdater = diffUpdater;
    }

    @Override
    public void onGlobalLayout() {
        Logger.debug("Launcher.AllWidgetContainerView", "mWidgetRecyclerView layout end");
        // The adapter is not checked for null here; it was non-null when DiffUpdater registered
        // this listener.
        AllWidgetContainerView.getWidgetAdapterOf(diffUpdater.container).initWidgetLists(diffUpdater.list, diffUpdater.container.moreWidgets);
        diffUpdater.diffResult.dispatchUpdatesTo(AllWidgetContainerView.getWidgetAdapterOf(diffUpdater.container));
        // Unregistering after the dispatch keeps later layout passes from applying the same diff
        // again.
        diffUpdater.container.getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
