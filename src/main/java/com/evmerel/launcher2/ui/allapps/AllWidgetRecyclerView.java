/*
 * Widget drawer list with scroll helpers: a smooth scroll to a given row through
 * SpeedAdjustableScroller, and jumps or smooth scrolls to the top that first read
 * LinearLayoutManager's visible positions. Looking up the layout manager is wrapped, so an
 * IllegalStateException is logged and treated as having no manager.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.SpeedAdjustableScroller;

import log2.Logger;

public class AllWidgetRecyclerView extends RecyclerView {

    public AllWidgetRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllWidgetRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning null on IllegalStateException makes the instanceof checks below fail, which leaves
     * their positions at -1.
     */
    @Override
    public LayoutManager getLayoutManager() {
        try {
            return super.getLayoutManager();
        } catch (IllegalStateException e) {
            Logger.warnWithThrowable("Launcher.AllAppsRecyclerView", "getLayoutManager", e);
            return null;
        }
    }

    public void scrollToPositionDirect(int pos) {
        LinearLayoutManager lm = null;
        int start = -1;
        int end = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lm = ((LinearLayoutManager) getLayoutManager());
            start = lm.findFirstVisibleItemPosition();
            end = lm.findLastVisibleItemPosition();
        }

        Logger.debug("Launcher.AllAppsRecyclerView", "scrollToPositionDirect position " + pos + "; start " + start + "; end " + end);
        // Needs laid-out rows: with nothing visible both positions are -1 and no scroll starts.
        // The scroller runs with fast speed turned off.
        if (start != -1 && end != -1) {
            SpeedAdjustableScroller scroller = new SpeedAdjustableScroller(getContext());
            scroller.setTargetPosition(pos);
            scroller.setFastSpeedEnabled(false);
            if (lm != null) {
                lm.startSmoothScroll(scroller);
            }
        } else {
            Logger.debug("Launcher.AllAppsRecyclerView", "error: recycle no items");
        }
    }

    public void scrollToTopDirect() {
        LinearLayoutManager lm = null;
        int start = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lm = ((LinearLayoutManager) getLayoutManager());
            start = lm.findFirstCompletelyVisibleItemPosition();
        }

        Logger.debug("Launcher.AllAppsRecyclerView", "scrollToTopDirect");

        // When row 0 is already fully visible there is nothing to do. Any other value, including
        // -1 when there is no LinearLayoutManager, jumps to the top.
        if (start == 0) { //第一个child即第一个item
            return;
        }

        scrollToPosition(0);
    }

    /**
     * 仅当第一个item完全可见时滚动到顶部
     */
    public void scrollToTopDirectIfAtTop() {
        LinearLayoutManager lm = null;
        int startTmp = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lm = ((LinearLayoutManager) getLayoutManager());
            startTmp = lm.findFirstCompletelyVisibleItemPosition();
        }

        Logger.debug("Launcher.AllAppsRecyclerView", "scrollToTopDirect2");

        // Unlike scrollToTopDirect, this jumps only when row 0 is already fully visible, so a list
        // scrolled away from the top is left where it is.
        if (startTmp == 0) { //第一个child即第一个item
            scrollToPosition(0);
        }
    }

    public void scrollToTopSmooth() {
        LinearLayoutManager lm = null;
        int start = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lm = ((LinearLayoutManager) getLayoutManager());
            start = lm.findFirstCompletelyVisibleItemPosition();
        }

        Logger.debug("Launcher.AllAppsRecyclerView", "scrollToTopSmooth");

        // Same check as scrollToTopDirect, but the move to row 0 is animated with
        // smoothScrollToPosition.
        if (start == 0) { //第一个child即第一个item
            return;
        }

        smoothScrollToPosition(0);
    }

    public void resetScroll() {

    }
}
