/*
 * Holds the recents stack's horizontal scroll as an int and moves it with two scrollers: a rebound
 * scroller for positioning and spring-back, and a spline scroller for fixed-duration scrolls.
 * computeScrollHelper is meant to be called each frame. It advances the rebound scroller if it is
 * active, otherwise the spline one, and pushes the position through scrollTo, which notifies the
 * listener on change. On the first call after both have stopped, it clears the running state, ends
 * the trace, releases the scroll boost and updates accessibility focus.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.view.animation.Interpolator;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.TraceUtils;

import app.perf.PerformanceManager;

import app.grid.SplineScroller;

import com.vivo.sybenix.scorller.ReboundOverScroller;

public class TaskStackViewScroller {
    private static final String TAG = "TaskStackViewScroller";
    private Context mContext;
    private ITaskStackLayoutAlgorithm mLayoutAlgorithm;
    private OnTaskStackScrollChangedListener mScrollChangedListener;
    private int mScrollX;
    private boolean mScrollerIsRunning;
    private TaskStackView mTaskStackView;
    private SplineScroller mOverScroller;
    private ReboundOverScrollerEx mReboundOverScroller;

    public interface OnTaskStackScrollChangedListener {
        void onTaskStackScrollChanged(int oldScroll, int newScroll);
    }

    /**
     * Returns the offset from Axis to the nearest of -distance, 0 and distance. For distance 100:
     * Axis 70 gives 30, Axis -80 gives -20, and Axis -20 gives 20. Axis 50 is not past 100 / 2, so
     * it gives -50.
     */
    public static class ReboundOverScrollerEx extends ReboundOverScroller {
        public ReboundOverScrollerEx(Context context) {
            super(context);
        }

        @Override
        public int computeDistance(int Axis, int distance) {
            boolean nearLeft = Math.abs(Axis) > distance / 2;
            int result = 0;
            if (nearLeft) {
                result = Axis > 0 ? distance - Axis : (-distance) - Axis;
            } else {
                result = -Axis;
            }
            return result;
        }
    }

    public TaskStackViewScroller(TaskStackView taskStackView, OnTaskStackScrollChangedListener scrollChangedListener, ITaskStackLayoutAlgorithm layoutAlgorithm) {
        this.mContext = taskStackView.getContext();
        this.mTaskStackView = taskStackView;
        this.mScrollChangedListener = scrollChangedListener;
        this.mLayoutAlgorithm = layoutAlgorithm;
        // Both scrollers share Interpolators.SCROLL. The rebound scroller gets fixed friction and
        // spring settings, and fling delta time is enabled unless FEATURE_FLING_DELTA_DISABLED is
        // set.
        this.mReboundOverScroller = new ReboundOverScrollerEx(this.mContext);
        Interpolator interpolator = Interpolators.SCROLL;
        this.mReboundOverScroller.setInterpolator(interpolator);
        this.mReboundOverScroller.setFlingDeltaTimeEnable(!FeatureUtils.FEATURE_FLING_DELTA_DISABLED);
        this.mReboundOverScroller.setFriction(2.4f);
        this.mReboundOverScroller.setScrollingPositioningConfig(200.0f, 34.0f);
        this.mReboundOverScroller.setBounceConfig(220.0d, 30.0d);
        this.mReboundOverScroller.setBounceEndConfig(176.0d, 30.0d);
        this.mReboundOverScroller.setRelayConfig1(600.0d, 56.0d);
        this.mReboundOverScroller.setRelayConfig2(196.0d, 28.0d);
        SplineScroller splineScroller = new SplineScroller(this.mContext);
        this.mOverScroller = splineScroller;
        splineScroller.setInterpolator(interpolator);
    }

    /**
     * Fixed-duration scroll on the spline scroller; the y arguments are always 0.
     */
    public void startScroll(int fromScroll, int deltaScroll, int duration) {
        this.mOverScroller.startScroll(fromScroll, 0, deltaScroll, 0, duration);
    }

    public void startScrollingPositioning(int velocityX, int velocityY, int startX, int startY, int minX, int maxX) {
        this.mReboundOverScroller.startScrollingPositioningX(velocityX, velocityY, startX, startY, minX, maxX);
    }

    public boolean springBack(int i, int i2, int i3, int i4, int i5, int i6) {
        return this.mReboundOverScroller.springBack(i, i2, i3, i4, i5, i6);
    }

    public boolean computeScrollHelper() {
        return computeScrollHelper(true);
    }

    /**
     * The rebound scroller takes priority. If the position is unchanged but a scroller is still
     * running, invalidate keeps frames coming only when animate is true. The first active frame
     * sets mScrollerIsRunning. Only the rebound path also requests the recents scroll boost and
     * begins the trace. Returns true while either scroller is running.
     */
    public boolean computeScrollHelper(boolean animate) {
        if (this.mReboundOverScroller.computeScrollOffset()) {
            int newScroll = this.mReboundOverScroller.getCurrX();
            if (this.mScrollX != newScroll) {
                scrollTo(this.mReboundOverScroller.getCurrX());
            } else if (animate) {
                this.mTaskStackView.invalidate();
            }
            if (!this.mScrollerIsRunning) {
                this.mScrollerIsRunning = true;
                PerformanceManager.getInstance().requireRecentsScroll(1300);
                TraceUtils.asyncBegin(TraceUtils.TraceTag.RECENTS_VIEW_SCROLL);
            }
            return true;
        } else if (this.mOverScroller.computeScrollOffset()) {
            int newScroll2 = this.mOverScroller.getCurrX();
            if (this.mScrollX != newScroll2) {
                scrollTo(this.mOverScroller.getCurrX());
            } else if (animate) {
                this.mTaskStackView.invalidate();
            }
            if (!this.mScrollerIsRunning) {
                this.mScrollerIsRunning = true;
            }
            return true;
        } else if (this.mScrollerIsRunning) {
            LogUtils.d("SHZXRecents", "scroller scroll stop\uff0c currentScroll: " + getScroll());
            this.mScrollerIsRunning = false;
            TraceUtils.asyncEnd(TraceUtils.TraceTag.RECENTS_VIEW_SCROLL);
            PerformanceManager.getInstance().releaseScrollBoost();
            this.mTaskStackView.setFocusedViewForAccessibility();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Finished only when neither scroller is running.
     */
    public boolean isFinished() {
        return this.mReboundOverScroller.isFinished() && this.mOverScroller.isFinished();
    }

    /**
     * Prefers the spline scroller's velocity, while getCurrPos and getFinalPos prefer the rebound
     * scroller.
     */
    public float getCurrVelocity() {
        if (!this.mOverScroller.isFinished()) {
            return this.mOverScroller.getCurrVelocity();
        }
        return this.mReboundOverScroller.getCurrVelocityX();
    }

    /**
     * Reports the rebound scroller's duration only.
     */
    public int getDuration() {
        return this.mReboundOverScroller.getDuration();
    }

    public int getCurrPos() {
        if (!this.mReboundOverScroller.isFinished()) {
            return this.mReboundOverScroller.getCurrX();
        }
        return this.mOverScroller.getCurrX();
    }

    public int getFinalPos() {
        if (!this.mReboundOverScroller.isFinished()) {
            return this.mReboundOverScroller.getFinalX();
        }
        return this.mOverScroller.getFinalX();
    }

    public void extendDuration(int extend) {
        this.mReboundOverScroller.extendDuration(extend);
    }

    public void setScroll(int newScroll) {
        setScroll(newScroll, true);
    }

    /**
     * Does nothing when the value is unchanged. With scrollEvent false the position changes
     * without notifying the listener.
     */
    public void setScroll(int newScroll, boolean scrollEvent) {
        int curScroll = this.mScrollX;
        if (curScroll != newScroll) {
            this.mScrollX = newScroll;
            OnTaskStackScrollChangedListener onTaskStackScrollChangedListener = this.mScrollChangedListener;
            if (onTaskStackScrollChangedListener != null && scrollEvent) {
                onTaskStackScrollChangedListener.onTaskStackScrollChanged(curScroll, newScroll);
            }
        }
    }

    public int getScroll() {
        return this.mScrollX;
    }

    /**
     * Relative move that goes through scrollTo, so the listener is notified.
     */
    public void scrollBy(int dx) {
        scrollTo(this.mScrollX + dx);
    }

    public void scrollTo(int destX) {
        setScroll(destX, true);
    }

    /**
     * Stops both scrollers but leaves mScrollX and mScrollerIsRunning as they are.
     */
    public void abortAnimation() {
        this.mReboundOverScroller.abortAnimation();
        this.mOverScroller.abortAnimation();
    }
}
