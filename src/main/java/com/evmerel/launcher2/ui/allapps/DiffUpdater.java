/*
 * Applies a diff that has already been computed, together with its new list, to the container's
 * widget adapter. If the RecyclerView is computing a layout or scrolling, the update is put off to
 * a one-shot ScrollEndListener or LayoutEndListener, which repeats the same two steps later. After
 * that, the scroll-to-top check and any pending callback run whether the update was applied or put
 * off.
 */
package com.evmerel.launcher2.ui.allapps;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import log2.Logger;

public class DiffUpdater implements Runnable {
    public final AllWidgetContainerView container;
    public final List list;
    public final DiffUtil.DiffResult diffResult;

    public DiffUpdater(AllWidgetContainerView container, List list, DiffUtil.DiffResult diffResult) {
        this.container = container;
        this.list = list;
        this.diffResult = diffResult;
    }

    @Override
    public void run() {
        // With no widget adapter the update is skipped, but the steps that follow still run.
        if (AllWidgetContainerView.getWidgetAdapterOf(container) != null) {
            // RecyclerView throws IllegalStateException if its adapter is notified while it
            // computes a layout, so the diff is dispatched only when the list is idle and not in
            // layout.
            if (!container.getRecyclerView().isComputingLayout()
                    && container.getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                // The lists are loaded before dispatching, so the adapter already holds the new
                // data when the diff notifications arrive.
                AllWidgetContainerView.getWidgetAdapterOf(container).initWidgetLists(list, container.moreWidgets);
                diffResult.dispatchUpdatesTo(AllWidgetContainerView.getWidgetAdapterOf(container));
            } else {
                Logger.debug("Launcher.AllWidgetContainerView",
                        "mWidgetRecyclerView is Layout Or Scroll, ScrollState = "
                                + container.getRecyclerView().getScrollState());
                // A list that is scrolling waits for the idle state; a list that is only computing
                // a layout waits for the next global layout pass.
                if (container.getRecyclerView().getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    container.getRecyclerView().addOnScrollListener(new ScrollEndListener(this));
                } else {
                    container.getRecyclerView()
                            .getViewTreeObserver().addOnGlobalLayoutListener(new LayoutEndListener(this));
                }
            }
        }
        // These steps run even when the update was put off, so they can happen before the new data
        // reaches the adapter.
        if (container.getRecyclerView() != null) {
            container.getRecyclerView().scrollToTopDirectIfAtTop();
        }
        if (AllWidgetContainerView.getPendingCallback(container) != null) {
            container.applyCallback(AllWidgetContainerView.getPendingCallback(container));
        }
    }
}
