/*
 * Scrollable list for the all-apps widget screen that adds scroll-to-top and scroll-to-position
 * helpers to RecyclerView. The top helpers skip the scroll when p() on the LinearLayoutManager
 * returns 0. The position helper starts a PositionScroller through the layout manager, with no
 * snapping flag or callback involved.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.fenvatec.util.LogUtils2;

/**
 * VS：全部应用界面 Widget的可滚动布局
 */

public class VSAllWidgetRecyclerView extends RecyclerView {

    public VSAllWidgetRecyclerView(Context context) {
        this(context, null);
    }

    public VSAllWidgetRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAllWidgetRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With no layout manager the check is skipped and the smooth scroll is still requested.
     */
    public void scrollToTopSmooth() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        LogUtils2.Logger.log("Launcher.AllAppsRecyclerView", "scrollToTopSmooth");
        if (null != layoutManager && layoutManager.p() == 0) {
            return;
        }
        smoothScrollToPosition(0);
    }

    /**
     * Scroll to the top without animation
     */

    public void scrollToTopDirect() {
        // Same check as scrollToTopSmooth, but jumps to position 0 without animation.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        LogUtils2.Logger.log("Launcher.AllAppsRecyclerView", "scrollToTopDirect");
        if (null != layoutManager && layoutManager.p() == 0) {
            return;
        }
        scrollToPosition(0);
    }

    /**
     * Scroll to special position through the position scroller
     *
     * @param position The special position
     */

    public void scrollToPositionDirect(int position) {
        // Unlike the top helpers, this needs a LinearLayoutManager to be set, since o() and q()
        // are called on it without a null check.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int start = layoutManager.o();
        int end = layoutManager.q();
        LogUtils2.Logger.log("Launcher.AllAppsRecyclerView",
                "scrollToPositionDirect position " + position
                        + "; start " + start + "; end " + end);
        // A -1 from either call is treated as an empty list: the error is logged and no scroller
        // is started.
        if (start == -1 || end == -1) {
            LogUtils2.Logger.log("Launcher.AllAppsRecyclerView", "error: recycle no items");
            return;
        }
        PositionScroller positionScroller = new PositionScroller(getContext());
        positionScroller.c(position);
        layoutManager.a(positionScroller);
    }
}
