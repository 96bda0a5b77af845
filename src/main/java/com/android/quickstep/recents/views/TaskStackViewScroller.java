/*
 * Keeps the stack's horizontal scroll position and moves it with two scrollers: a rebound scroller
 * for spring-back and positioning scrolls, and a page scroller for fixed-duration scrolls.
 * computeScrollHelper is polled to advance whichever scroller is running, the rebound one first,
 * and writes the result through setScroll. setScroll stores mScrollX and tells the listener only
 * when the value changes. Position queries read the rebound scroller while it runs, otherwise the
 * page scroller.
 */
package com.android.quickstep.recents.views;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.evmerel.launcher2.ui.scroll.PageScroller;
import com.vivo.sybenix.scorller.ReboundOverScroller;

/* Handles Task stack scrolling */
public class TaskStackViewScroller {
    private static final String TAG = "TaskStackViewScroller";

    public interface OnTaskStackScrollChangedListener {
        void onTaskStackScrollChanged(int preScrollX, int curScrollX);
    }

    private Context mContext;
    private TaskStackView mTaskStackView;

    private PageScroller mOverScroller;
    private ReboundOverScrollerEx mReboundOverScroller;
    private OnTaskStackScrollChangedListener mScrollChangedListener;
    private ITaskStackLayoutAlgorithm mLayoutAlgorithm;

    /**
     * The scroll value the stack uses; the scrollers' own positions reach it only through scrollTo
     * or setScroll.
     */
    private int mScrollX;
    /**
     * True while either scroller reports progress; it exists so that the stop is logged once.
     */
    private boolean mScrollerIsRunning;

    public TaskStackViewScroller(TaskStackView taskStackView, OnTaskStackScrollChangedListener scrollChangeListener,
                                 ITaskStackLayoutAlgorithm layoutAlgorithm) {
        mContext = taskStackView.getContext();
        mTaskStackView = taskStackView;
        mScrollChangedListener = scrollChangeListener;
        mLayoutAlgorithm = layoutAlgorithm;
        mReboundOverScroller = new ReboundOverScrollerEx(mContext);
        mReboundOverScroller.setInterpolator(Interpolators.SCROLL);
        mReboundOverScroller.setFriction(2.4f);

        // The numeric pairs here are tuning values handed directly to the rebound scroller's
        // configuration calls.
        mReboundOverScroller.setScrollingPositioningConfig(200.0f, 34.0f);
        // 超过边界拉出和回弹配置
        mReboundOverScroller.setBounceConfig(220.0, 30.0);
        mReboundOverScroller.setBounceEndConfig(176.0, 30.0);

        mReboundOverScroller.setRelayConfig1(600.0, 56.0);
        mReboundOverScroller.setRelayConfig2(196.0, 28.0);

        mOverScroller = new PageScroller(mContext);
        mOverScroller.setInterpolator(Interpolators.SCROLL);
    }

    /**
     * Stops both scrollers; mScrollX keeps its last value.
     */
    public void abortAnimation() {
        mReboundOverScroller.abortAnimation();

        mOverScroller.abortAnimation();
    }

    public boolean computeScrollHelper() {
        return computeScrollHelper(true);
    }

    public boolean computeScrollHelper(boolean shouldInvalidate) {
        // The rebound scroller takes precedence; the page scroller is polled only after the
        // rebound one reports no further offset.
        if (mReboundOverScroller.computeScrollOffset()) {
            // Update the scroll position
            int x = mReboundOverScroller.getCurrX();
            // A changed position goes through scrollTo and notifies the listener; an unchanged one
            // still invalidates when asked, so the view keeps redrawing while the scroller runs.
            if (getScroll() != x) {
                scrollTo(x);
            } else if (shouldInvalidate){
                mTaskStackView.invalidate();
            }
            if (!mScrollerIsRunning) {
                mScrollerIsRunning = true;
            }
            return true;
        } else if (mOverScroller.computeScrollOffset()) {
            int x = mOverScroller.getCurrX();
            if (getScroll() != x) {
                scrollTo(x);
            } else if (shouldInvalidate){
                mTaskStackView.invalidate();
            }
            if (!mScrollerIsRunning) {
                mScrollerIsRunning = true;
            }
            return true;
        } else {
            // Reached only when neither scroller is moving; the flag is cleared so the next run
            // logs its stop again.
            if (mScrollerIsRunning) {
                LogUtils.d("SHZXRecents", "scroller scroll stop，"
                        + " currentScroll: " + getScroll());
                mScrollerIsRunning = false;
            }
        }
        return false;
    }

    public void extendDuration(int extendMillis) {
        mReboundOverScroller.extendDuration(extendMillis);
    }

    /**
     * Returns the page scroller's position once the rebound one is finished, even if the page
     * scroller is finished too.
     */
    public int getCurrPos() {
        if (!mReboundOverScroller.isFinished()) {
            return mReboundOverScroller.getCurrX();
        } else {
            return mOverScroller.getCurrX();
        }
    }

    /**
     * Checks in the opposite order from getCurrPos: the page scroller's velocity while it runs,
     * otherwise the rebound scroller's.
     */
    public float getCurrVelocity() {
        if (!mOverScroller.isFinished()) {
            return mOverScroller.getCurrVelocity();
        } else {
            return mReboundOverScroller.getCurrVelocityX();
        }
    }

    public int getDuration() {
        return mReboundOverScroller.getDuration();
    }

    public int getFinalPos() {
        if (!mReboundOverScroller.isFinished()) {
            return mReboundOverScroller.getFinalX();
        } else {
            return mOverScroller.getFinalX();
        }
    }

    public int getScroll() {
        return mScrollX;
    }

    /**
     * True only when both scrollers are finished.
     */
    public boolean isFinished() {
        return mReboundOverScroller.isFinished() && mOverScroller.isFinished();
    }

    public void scrollBy(int x) {
        scrollTo(getScroll() + x);
    }

    public void scrollTo(int x) {
        setScroll(x);
    }

    public void setScroll(int x) {
        setScroll(x, true);
    }

    /**
     * Setting the current value does nothing, not even a notification; with notifyChange false the
     * value changes silently.
     */
    public void setScroll(int x, boolean notifyChange) {
        int oldX = getScroll();
        if (oldX != x) {
            mScrollX = x;
            if (notifyChange) {
                if (mScrollChangedListener != null) {
                    mScrollChangedListener.onTaskStackScrollChanged(oldX, x);
                }
            }
        }
    }

    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        return mReboundOverScroller.springBack(startX, startY, minX, maxX, minY, maxY);
    }

    /**
     * Only x moves; y is always 0.
     */
    public void startScroll(int startX, int dx, int duration) {
        // x的移动的时候，和y无关，y是上下方向
        mOverScroller.startScroll(startX, 0, dx, 0, duration);
    }

    public void startScrollingPositioning(int startX, int startY, int dx, int dy,
                                          int additionalVelocity, int scrollPageVelocity) {
        mReboundOverScroller.startScrollingPositioningX(startX, startY, dx, dy, additionalVelocity,
                scrollPageVelocity);
    }

    private static class ReboundOverScrollerEx extends ReboundOverScroller {

        public ReboundOverScrollerEx(Context context) {
            super(context);
        }

        /**
         * Distance to the page edge nearest startPos: with width 1000, startPos 700 gives 300 (to
         * 1000), -700 gives -300 (to -1000), and 300 or exactly 500 gives the negation, back to 0.
         */
        @Override
        public int computeDistance(int startPos, int pageTotalWidth) {
            if (Math.abs(startPos) > pageTotalWidth / 2) {
                return (startPos > 0) ? (pageTotalWidth - startPos) : (-pageTotalWidth - startPos);
            }
            return -startPos;
        }
    }
}
