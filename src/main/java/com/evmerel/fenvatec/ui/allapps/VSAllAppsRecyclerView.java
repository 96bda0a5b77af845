/*
 * Scrolls the all-apps list to a requested position and tracks a snap in progress. snapToPosition
 * stores a completion callback and sets the isSnapping flag, then either finishes at once when no
 * scroll is needed or hands off to scrollToPositionDirect. scrollToPositionDirect builds a
 * PositionScroller marked as snapping and passes it to the layout manager. The slide and
 * item-touch callbacks do nothing and never intercept a gesture, and addOnScrollListener keeps the
 * latest ScrollListener in a field.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.fenvatec.util.LogUtils2;
import com.vivo.alphaindex.ThumbSelector;

/**
 * VS 应用的可滑动控件
 */

public class VSAllAppsRecyclerView extends RecyclerView
        implements RecyclerView.OnItemTouchListener, ThumbSelector.OnSlideListener {

    /**
     * Always returns true, and needs a GridLayoutManager to be set, since the cast and the logged
     * calls run before any check. Example: with a VSAllAppsGridAdapter and position 2, the
     * callback runs at once and isSnapping ends false. With position 10, the scroller is started,
     * and isSnapping and the callback both stay stored, readable through getRunnable.
     */
    public boolean snapToPosition(int position, Runnable runnable) {
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();

        LogUtils2.Logger.log("AllAppsRecyclerView",
                "snapToPosition,position = " + position
                        + ";firstPosition="
                        + layoutManager.p() + ";lastPosition="
                        + layoutManager.r());

        // The flag and callback are stored first; the early returns run the callback and then
        // clear the flag when no scroll takes place.
        isSnapping = true;
        snapCallback = runnable;

        if (getAdapter() instanceof VSAllAppsGridAdapter) {
            VSAllAppsGridAdapter adap = (VSAllAppsGridAdapter) getAdapter();
            // Positions 0 to 3 finish without scrolling, but only when the adapter is a
            // VSAllAppsGridAdapter; other adapters go on to the check below.
            if (position < 4) {
                if (null != snapCallback) {
                    snapCallback.run();
                }
                isSnapping = false;
                return true;
            }
        }

        // When the layout manager reports -1 for a visible position, nothing can be scrolled, so
        // the stored callback is run here and the flag is cleared.
        if (layoutManager.o() == -1 || layoutManager.q() == -1) {
            if (null != snapCallback) {
                snapCallback.run();
            }
            isSnapping = false;
            return true;
        }
        // On this path the callback is not run here; it stays in snapCallback and isSnapping
        // remains true.
        scrollToPositionDirect(position, true);

        return true;
    }

    /**
     * Marker type: addOnScrollListener casts its argument to it.
     */
    public abstract static class ScrollListener extends RecyclerView.OnScrollListener {
    }

    /**
     * Shared by all instances; nothing in this class reads it.
     */
    public static final Interpolator linearInterpolator = new LinearInterpolator();

    public VSAllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public VSAllAppsRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VSAllAppsRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener mVar) {
        super.addOnScrollListener(mVar);
        // Only the most recently added listener is kept, and callers must pass a ScrollListener
        // for the cast to succeed.
        scrollListener = (ScrollListener) mVar;
    }

    @Override
    public void removeOnScrollListener(OnScrollListener mVar) {
        super.removeOnScrollListener(mVar);
        // Cleared whichever listener is removed, even one other than the stored one.
        scrollListener = null;
    }

    /**
     * Slide events from ThumbSelector are accepted and ignored.
     */
    @Override
    public void onSlideStart(View v, int direction) {
    }

    @Override
    public void onSlide(View v, int direction) {

    }

    @Override
    public void onSlideEnd(View v) {
    }

    public int scrollState = 0;

    public void scrollToTopSmooth() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        LogUtils2.Logger.log("AllAppsRecyclerView", "scrollToTopSmooth");
        // Skips the scroll when p() returns 0; with no layout manager the check is skipped and the
        // smooth scroll is still requested.
        if (null != layoutManager && layoutManager.p() == 0) {
            return;
        }
        smoothScrollToPosition(0);
    }

    /**
     * Scroll to the top without animation
     */

    public void scrollToTopDirect() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        LogUtils2.Logger.log("AllAppsRecyclerView", "scrollToTopDirect");
        if (null != layoutManager && layoutManager.p() == 0) {
            return;
        }
        scrollToPosition(0);
    }

    /**
     * Scroll to special position through the position scroller
     * @param position The special position
     */

    public void scrollToPositionDirect(int position, boolean isSnapping) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // A -1 from either call is treated as an empty list, and nothing is scrolled.
        int firstPosition = layoutManager.o();
        int lastPosition = layoutManager.q();
        LogUtils2.Logger.log("AllAppsRecyclerView",
                "scrollToPositionDirect position " + position
                        + "; first " + firstPosition + "; end " + lastPosition);
        if (firstPosition == -1 || lastPosition == -1) {
            LogUtils2.Logger.log("AllAppsRecyclerView", "error: recycle no items");
            return;
        }
        // A new scroller is built for each call and carries the caller's isSnapping argument,
        // which snapToPosition passes as true.
        PositionScroller positionScroller = new PositionScroller(getContext());
        positionScroller.c(position);
        positionScroller.setSnapping(isSnapping);
        layoutManager.a(positionScroller);
    }

    protected ScrollListener scrollListener;

    public boolean scrollToTopPending = false;
    public boolean isSnapping = false;

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    /**
     * Shared by snapToPosition, getRunnable and setRunnable; each snapToPosition call overwrites
     * it.
     */
    private Runnable snapCallback;

    public Runnable getRunnable() {
        return snapCallback;
    }

    /**
     * Stores the given callback.
     */
    public void setRunnable(Runnable runnable) {
        snapCallback = runnable;
    }
}
