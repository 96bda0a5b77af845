/*
 * Runs a DiffUpdater's update that was put off because the list was scrolling. It waits until the
 * scroll state returns to idle, then loads the new list into the adapter and dispatches the diff.
 * It then removes itself, so the update is applied only once.
 */
package com.evmerel.launcher2.ui.allapps;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import log2.Logger;

public class ScrollEndListener extends RecyclerView.OnScrollListener {

    private final DiffUpdater diffUpdater;

    public ScrollEndListener(DiffUpdater diffUpdater) {
        this.diffUpdater = diffUpdater;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Dragging and settling states are ignored; only the move to idle triggers the update.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Logger.debug("Launcher.AllWidgetContainerView", "mWidgetRecyclerView scroll end");
            AllWidgetContainerView.getWidgetAdapterOf(diffUpdater.container).initWidgetLists(diffUpdater.list, diffUpdater.container.moreWidgets);
            diffUpdater.diffResult.dispatchUpdatesTo(AllWidgetContainerView.getWidgetAdapterOf(diffUpdater.container));
            // Removing the listener stops the diff from being dispatched again when a later scroll
            // ends.
            diffUpdater.container.getRecyclerView().removeOnScrollListener(this);
        }
    }
}
