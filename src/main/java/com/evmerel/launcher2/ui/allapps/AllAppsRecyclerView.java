/*
 * RecyclerView for the all-apps list that adds scroll helpers: smooth scrolling to a position with
 * a SpeedAdjustableScroller, jumping or smoothly scrolling to the top, and snapping to a position
 * with a callback that is run at once or stored for later. getLayoutManager turns an
 * IllegalStateException into null, so each helper's instanceof check then fails and its positions
 * stay at -1. It also registers as an OnItemTouchListener whose handlers intercept nothing, and it
 * keeps a reference to the most recently added scroll listener.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.SpeedAdjustableScroller;
import log2.Logger;

public class AllAppsRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {

    public static final Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Listeners passed to addOnScrollListener must be OnScrollListenerHandle instances; the cast
     * runs after the super call has already registered the listener.
     */
    public OnScrollListenerHandle scrollListener;

    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public boolean touchEnabled = false;

    /**
     * Set to true by snapToPosition.
     */
    public boolean snapping = false;

    /**
     * Set by snapToPosition or setRunnable; snapToPosition runs it only when no scroll is needed.
     */
    public Runnable snapCallback;

    public AllAppsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        super.addOnScrollListener(listener);
        this.scrollListener = (OnScrollListenerHandle) listener;
    }

    /**
     * Needs a LinearLayoutManager (GridLayoutManager is one) with at least one visible item and a
     * position other than -1; otherwise nothing scrolls. fastSpeed is passed to the scroller.
     */
    public void scrollToPositionDirect(final int position, boolean fastSpeed) {
        int first = -1;
        int end = -1;
        LinearLayoutManager linearLayoutManager = null;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            first = linearLayoutManager.findFirstVisibleItemPosition();
            end = linearLayoutManager.findLastVisibleItemPosition();
        }
        Logger.debug("AllAppsRecyclerView", "scrollToPositionDirect position " + position + "; first " + first + "; end " + end);
        if (first == -1 || end == -1) {
            Logger.debug("AllAppsRecyclerView", "error: recycle no items");
            return;
        }
        if (position == -1) {
            Logger.debug("AllAppsRecyclerView", "scrollToPositionDirect: position is -1");
            return;
        }
        final SpeedAdjustableScroller scroller = new SpeedAdjustableScroller(getContext());
        scroller.setTargetPosition(position);
        scroller.setFastSpeedEnabled(fastSpeed);
        if (linearLayoutManager != null) {
            linearLayoutManager.startSmoothScroll(scroller);
        }
    }

    /**
     * Skips the jump when item 0 is already fully visible. Without a LinearLayoutManager, first
     * stays -1 and the jump to 0 always happens.
     */
    public void scrollToTopDirect() {
        int first = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        Logger.debug("AllAppsRecyclerView", "scrollToTopDirect");
        if (first == 0) {
            return;
        }
        scrollToPosition(0);
    }

    /**
     * Same check as scrollToTopDirect, but scrolls to position 0 with animation.
     */
    public void scrollToTopSmooth() {
        int first = -1;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        Logger.debug("AllAppsRecyclerView", "scrollToTopSmooth");
        if (first == 0) {
            return;
        }
        smoothScrollToPosition(0);
    }


    /**
     * Returns true on every path. For example, with items 0 to 11 fully visible, snapping to 2
     * runs the callback at once with no scroll; snapping to 10, or to any position that is not
     * fully visible, starts a fast smooth scroll and leaves the callback stored.
     */
    public boolean snapToPosition(final int position, Runnable callback) {
        int firstPosition = -1;
        int lastPosition = -1;
        if (getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) getLayoutManager();
            firstPosition = glm.findFirstCompletelyVisibleItemPosition();
            lastPosition = glm.findLastCompletelyVisibleItemPosition();
        }
        Logger.debug("AllAppsRecyclerView", "snapToPosition,position = " + position + ";firstPosition=" + firstPosition + ";lastPosition=" + lastPosition);
        snapping = true;
        this.snapCallback = callback;
        //目标位于前4项且已完整可见时直接回调，不再滚动
        if (getAdapter() instanceof AllAppsGridAdapter) {
            int firstVisibleItemPosition = firstPosition;
            int lastVisibleItemPosition = lastPosition;
            if(position <4 && position >= firstVisibleItemPosition && position <=lastVisibleItemPosition )  {
                if (snapCallback != null) {
                    snapCallback.run();
                }
                return true;
            }
        }
        boolean fastSpeedScroll = true;
        scrollToPositionDirect(position, fastSpeedScroll);
        return true;
    }

    /**
     * Returns null instead of throwing, so callers must handle a missing layout manager.
     */
    @Override
    public LayoutManager getLayoutManager() {
        try {
            return super.getLayoutManager();
        } catch (IllegalStateException e) {
            Logger.warnWithThrowable("AllAppsRecyclerView", "getLayoutManager", e);
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Never intercepts, so touches pass through to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void clearPending() {

    }

    public static abstract class OnScrollListenerHandle extends OnScrollListener {}

    /**
     * Clears the stored listener whichever listener is removed.
     */
    @Override
    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        super.removeOnScrollListener(listener);
        scrollListener = null;
    }

    public Runnable getRunnable() {
        return this.snapCallback;
    }

    public void setRunnable(Runnable runnable) {
        // Stores the given callback.
        snapCallback = runnable;
    }

}
