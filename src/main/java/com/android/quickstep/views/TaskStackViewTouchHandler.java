/*
 * Turns touch input on the task stack into one of three gestures: scrolling along the stack,
 * dragging a single task up to dismiss it or down to lock it, and a two-finger pinch that asks for
 * a layout-mode change. On touch down, handleTouchDown records the start point and the scroll
 * position. Once the finger passes the touch slop, determineGestureType picks the swipe type.
 * handleDrag routes each move to the horizontal or vertical handler, and handleTouchUp routes the
 * release either to a fling or snap on TaskStackViewScroller or to settling the dismiss/lock
 * animation controller. Per-gesture state is shared through fields and cleared by resetTouch on up
 * or cancel. In vertical layout the getX/getY helpers swap axes, so "X" always means the scroll
 * axis.
 */
package com.android.quickstep.views;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.FlingBlockCheck;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.layoutalg.TaskLayoutParams;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.TraceUtils;

import app.perf.PerformanceManager;

/**
 * Extends AnimatorListenerAdapter so that it can add itself as a listener on each dismiss/lock
 * animation target when reInitAnimationController builds a controller.
 */
public class TaskStackViewTouchHandler extends AnimatorListenerAdapter implements TouchHandler {

    /**
     * The values mSwipeType can hold. It stays SWIPE_NONE until a gesture is classified, and
     * handleTouchDown writes the matching literals -1 and 0 directly.
     */
    private static final int SWIPE_NONE = -1;
    private static final int SWIPE_HORIZONTAL = 0;
    private static final int SWIPE_VERTICAL_UP = 1;
    private static final int SWIPE_VERTICAL_DOWN = 2;
    private static final int SWIPE_SCALE = 3;

    /**
     * Fraction of the window width passed as the overscroll distance when a fast release hands off
     * to startScrollingPositioning.
     */
    private static final float OVER_SCROLL_RATIO = 0.92f;
    private static final int OVERSCROLL_PAGE_SNAP_ANIMATION_DURATION = 400;

    private static final String TAG = "TaskStackViewTouchHandler";
    private static final boolean DEBUG = false;

    /**
     * REMOVE_TASK_ANIMATION_DURATION is the base time in calculateDuration.
     * SUCCESS_TRANSITION_PROGRESS is the interpolated progress a non-fling upward drag must exceed
     * to dismiss. RELEASE_VELOCITY_PX_MS is the fling threshold in px/ms.
     */
    private static final float REMOVE_TASK_ANIMATION_DURATION = 1200f;
    private static final float SUCCESS_TRANSITION_PROGRESS = .5f;
    private static final float RELEASE_VELOCITY_PX_MS = 1.0f;

    public static final String TAG_RECENTS_SCROLL = "RecentsScroll";
    public static final boolean DEBUG_SCROLL = false;
    /**
     * Spring parameters for an upward release that is not a fling: the BACK pair returns the task
     * to place, and the SLIDE_OUT pair finishes the dismissal.
     */
    public static final float BASE_BACK_STIFFNESS = 500f;
    public static final float BASE_BACK_DAMPING_RADIO = 0.89f;
    private static final float BASE_SLIDE_OUT_STIFFNESS = 200f;
    private static final float BASE_SLIDE_OUT_DAMPING_RADIO = 0.9f;

    /**
     * Coefficients of the resistance curve, shared by horizontal overscroll damping and
     * dampingDragDown.
     */
    private float mCoeffZoom = 2.5f;
    private float mCoeffPow = 1.0f;
    private float mCoeffFix = 1.0f;
    private float mCoeffFixFactorPow = 1.2f;
    private Context mContext;
    private TaskView mTaskBeingDragged;

    /**
     * -1 means no pointer is tracked; determineGestureType does nothing while it holds that value.
     */
    private int mActivePointerId = -1;
    private float mLastMotionX;
    /**
     * Fractional pixels lost when a horizontal delta is truncated to int; they are carried into
     * the next move so slow drags do not drift.
     */
    private float mLastMotionXRemainder;
    private float mLastMotionY;
    private float mTotalMotionX;

    /**
     * Positions at touch down. mInitialMotionY is the baseline for the vertical displacement that
     * drives the dismiss/lock animation.
     */
    private float mInitialMotionX;
    private float mInitialMotionY;
    /**
     * Distance on the drag axis, in px, that maps to full animation progress; mProgressMultiplier
     * is its reciprocal, so displacement times multiplier gives progress.
     */
    private float mEndDisplacement;
    private float mProgressMultiplier;

    private boolean mIsBeingDragged;
    /**
     * Set when the down event was taken by the touch delegate; this stops onTouchEvent from going
     * home on release.
     */
    private boolean mIsTouchTaskMenuView;
    private boolean mIsLayoutModeChanging;
    private boolean mShowingMenu;

    private VelocityTracker mVelocityTracker;
    /**
     * All slops and velocities below are in pixels; the constructor scales the dp constants by
     * display density.
     */
    private int mTouchSlop;
    private int mPageSlop;
    private int mMaximumVelocity;
    private int mFlingThresholdVelocity;
    private int mMinFlingVelocity;
    private int mScrollPageMinVelocity;
    private int mScrollPageMaxVelocity;

    private int mSwipeType = SWIPE_NONE;

    private TaskStackViewScroller mScroller;
    private TaskStackView mTaskStackView;
    private AnimatorPlaybackController mCurrentAnimation;
    /**
     * Records which animation mCurrentAnimation plays: true for the dismiss animation, false for
     * the lock animation.
     */
    private boolean mCurrentAnimationIsGoingUp;
    /**
     * Plus or minus the touch slop, removed from the vertical displacement so that the animation
     * starts from zero at the point where the drag was recognised rather than jumping by the slop.
     */
    private float mSubtractDisplacement;
    private float mDisplacementShift;
    private PendingAnimation mPendingAnimation;

    /**
     * Scroll position and nearest page captured at touch down, used for the release log.
     */
    private int mDownScrollX;
    private int mDownTaskIndex;

    private final int[] mTempCords = new int[2];

    /**
     * In dp per second. Releases at or below the max velocity snap page by page; releases above it
     * use positioned scrolling.
     */
    private static final float SCROLL_PAGE_MIN_VELOCITY = 266.7f;
    private static final float SCROLL_PAGE_MAX_VELOCITY = 1000f;
    private static final float SCROLL_MIN_VALUE = 1f;

    private static final int FLING_THRESHOLD_VELOCITY = 400;
    private static final int MIN_FLING_VELOCITY = 60;

    /**
     * Pinch-tracking state filled by determineGestureType and performScale. Span is measured as in
     * a scale detector, and mInProgress marks a pinch that has passed mMinSpan.
     */
    private float mCurrSpanX;
    private float mCurrSpanY;
    private float mCurrSpan;
    private long mCurrTime;
    private float mFocusX;
    private float mFocusY;
    private float mInitialSpan;
    private boolean mInProgress;
    private boolean mIsScaleGestureLike;
    private float mPrevSpanX;
    private float mPrevSpanY;
    private float mPrevSpan;
    private long mPrevTime;
    private int mSpanSlop;
    private int mMinSpan;
    private FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();
    protected final float[] mTmpXY = new float[2];

    /**
     * Reads slops and velocity limits once from ViewConfiguration. Touch slop and page slop are
     * both the paging slop, and the span slop is twice the regular slop. For example, at density
     * 2.75 the fling threshold is 1100 px/s, the page min is (int)733.4 = 733 and the page max is
     * 2750.
     */
    public TaskStackViewTouchHandler(TaskStackView taskStackView) {
        Context viewConfigurationContext = taskStackView.getContext();
        mContext = viewConfigurationContext;
        mTaskStackView = taskStackView;
        mScroller = mTaskStackView.getScroller();
        ViewConfiguration configuration = ViewConfiguration.get(viewConfigurationContext);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mPageSlop = configuration.getScaledPagingTouchSlop();
        final Resources res = viewConfigurationContext.getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        final float density = metrics.density;
        mFlingThresholdVelocity = (int) (density * FLING_THRESHOLD_VELOCITY);
        mMinFlingVelocity = (int) (density * MIN_FLING_VELOCITY);
        mSpanSlop = configuration.getScaledTouchSlop() * 2;
        mMinSpan = configuration.getScaledMinimumScalingSpan();
        mScrollPageMinVelocity = (int) (density * SCROLL_PAGE_MIN_VELOCITY);
        mScrollPageMaxVelocity = (int) (density * SCROLL_PAGE_MAX_VELOCITY);
    }

    private int getScrollX() {
        return mScroller.getScroll();
    }

    private int getPageNearestToCenterOfScreen(int vScroll) {
        return mTaskStackView.getPageNearestToCenterOfScreen(vScroll);
    }

    private int getScrollForPage(int vPage) {
        return mTaskStackView.getStackScrollForTaskIndex(vPage);
    }

    /**
     * Sizes come from the window, not from this view's own bounds.
     */
    private int getWidth() {
        return mTaskStackView.getWindowWidth();
    }

    private int getHeight() {
        return mTaskStackView.getWindowHeight();
    }

    /**
     * Stops any running scroll animation so that the finger takes over. It runs on every
     * classification pass while dragging is flagged.
     */
    private void onDragStart() {
        LogUtils.d("SHZXRecents", "onDragStart - task: " + mTaskBeingDragged);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Scrolls by the finger's motion since the last applied move, plus the carried remainder. A
     * finger moving toward smaller X gives a positive delta and scrolls forward.
     */
    private void handleDragHorizontal(float eventX) {
        float deltaX = mLastMotionX + mLastMotionXRemainder - eventX;
        final int overScrollMax = mTaskStackView.getMaxScroll();
        final int overScrollMin = mTaskStackView.getMinScroll();
        int currentScroll = getScrollX();
        // Past the scroll bounds the drag gets damped by how far it has overscrolled.
        if (currentScroll < overScrollMin || currentScroll > overScrollMax) {
            // Overscroll as a fraction of window width. At 0.1 the divisor is 1.1^1.2 + 2.5 × 0.1
            // ≈ 1.371, so a 10 px finger move scrolls about 7.3 px; right at the bound the divisor
            // is 1 and there is no damping.
            float displacement = (float) Math.abs(currentScroll < overScrollMin
                    ? currentScroll - overScrollMin
                    : currentScroll - overScrollMax)
                    / getWidth();
            deltaX /= mCoeffFix * (float) Math.pow(1.0f + displacement, mCoeffFixFactorPow)
                    + mCoeffZoom * ((float) Math.pow(displacement, mCoeffPow));
        }
        // Deltas under 1 px leave mLastMotionX unchanged so they build up across moves. A delta of
        // 3.7 scrolls 3 and keeps 0.7 for the next move.
        if (Math.abs(deltaX) >= SCROLL_MIN_VALUE) {
            int intDelta = (int) deltaX;
            scrollBy(intDelta);
            float lastMotionX = eventX;
            mLastMotionX = lastMotionX;
            mLastMotionXRemainder = deltaX - intDelta;

            // Accumulates the damped distance actually applied, not the raw finger travel.
            mTotalMotionX += Math.abs(deltaX);
        }
    }

    private void scrollBy(int deltaX) {
        mScroller.scrollBy(deltaX);
    }

    private boolean shouldFlingForVelocity(int velocity) {
        return Math.abs(velocity) > mFlingThresholdVelocity;
    }

    /**
     * Returns the page nearest the screen centre for finalPos.
     */
    private int getSlideTargetPage(int finalPos, int initVelocityX, float xOffset,
            float yOffset) {
        int destPage = getPageNearestToCenterOfScreen(finalPos);
        return destPage;
    }

    /**
     * Scrolls to the page nearest the centre, with that page's scroll clamped into the stack's
     * min/max range.
     */
    private void snapToDestination() {
        int scroll = getScrollX();
        int finalScroll =
                Math.max(
                        mTaskStackView.getMinScroll(),
                        Math.min(getScrollForPage(getPageNearestToCenterOfScreen(scroll)),
                                mTaskStackView.getMaxScroll()));
        mScroller.setScroll(finalScroll, true);
    }

    private void invalidate() {
        mTaskStackView.invalidate();
    }

    private boolean isRtl() {
        return mTaskStackView.isRtl();
    }

    private void onTaskViewTouchedDown(TaskView taskView) {
        LogUtils.d(TAG, "onTaskViewTouchedDown - taskView: "
                + (taskView != null ? taskView.getTask() : "null"));
    }

    /**
     * Only logs the chosen type; the type itself is stored by the caller.
     */
    private void setScrollState(int swipeType) {
        LogUtils.d(TAG, "swipeType: " + typeToString(swipeType));
    }

    private static String typeToString(int type) {
        switch (type) {
            case SWIPE_NONE:
                return "SWIPE_NONE";
            case SWIPE_HORIZONTAL:
                return "SWIPE_HORIZONTAL";
            case SWIPE_VERTICAL_UP:
                return "SWIPE_VERTICAL_UP";
            case SWIPE_VERTICAL_DOWN:
                return "SWIPE_VERTICAL_DOWN";
            case SWIPE_SCALE:
                return "SWIPE_SCALE";
        }
        return "unknown type: " + type;
    }

    /**
     * Builds, or keeps, the controller for the current vertical direction. It returns early if a
     * controller for the same direction already exists. Otherwise it rewinds the old controller to
     * 0 and finishes the old pending animation before building the dismiss (up) or lock (down)
     * animation. For example, with a 1200 px dismiss distance and rotation 0, the end displacement
     * is -1200, so 300 px of upward drag gives progress 0.25.
     */
    private void reInitAnimationController(boolean goingUp) {
        if (mCurrentAnimation != null && mCurrentAnimationIsGoingUp == goingUp) {
            return;
        }
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setPlayFraction(0);
        }
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(false, 3);
            mPendingAnimation = null;
        }
        mCurrentAnimationIsGoingUp = goingUp;
        // Layout rotation 1 flips the sign, so "up" follows the rotated screen.
        int orientation = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
        if (goingUp) {
            mPendingAnimation = mTaskStackView
                    .createTaskDismissAnimation(mTaskBeingDragged, true,
                            true, 350L);
            mEndDisplacement =
                    (-mTaskStackView.getTaskDismissDistance(mTaskBeingDragged.getTask()))
                            * orientation;
        } else {
            mPendingAnimation = mTaskStackView
                    .createTaskLockAnimation(mTaskBeingDragged, 350L);
            mEndDisplacement = RecentsUtils.dpToPx(mTaskStackView.getContext(), 150f) * orientation;
        }
        // The old controller loses its cancel hook before it is replaced; otherwise a late cancel
        // would call clearState and null out the new controller.
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setOnCancelRunnable(null);
        }
        mCurrentAnimation = mPendingAnimation.createPlaybackController()
            .setOnCancelRunnable(() -> clearState());
        mCurrentAnimation.getTarget().addListener(this);
        mCurrentAnimation.dispatchOnStart();
        mProgressMultiplier = 1 / (mEndDisplacement);
    }

    /**
     * Starts the vertical drag. Without a controller it builds one for the classified direction.
     * If a controller from an earlier release is still running, it records that controller's
     * progress as a displacement and pauses it. Fling blocking is reset at the start of each drag.
     */
    private void onDragVerticalStart() {
        if (mTaskBeingDragged == null) {
            return;
        }
        if (mCurrentAnimation == null) {
            reInitAnimationController(mSwipeType == SWIPE_VERTICAL_UP);
            mDisplacementShift = 0;
        } else {
            mDisplacementShift = mCurrentAnimation.getProgressFraction() / mProgressMultiplier;
            mCurrentAnimation.pause();
        }
        mFlingBlockCheck.unblockFling();
    }

    /**
     * Receives the cross-axis coordinate from handleDrag. Zero displacement keeps the current
     * direction. A direction change rebuilds the controller and blocks the fling that follows, so
     * a release right after reversing is treated as slow.
     */
    private void handleDragVertical(float eventX) {
        if (mTaskBeingDragged == null) {
            return;
        }
        float totalDisplacement = eventX - mInitialMotionY - mSubtractDisplacement;
        int orientation = (mTaskStackView.getLayoutRotation() == 1 ? -1 : 1);
        boolean isGoingUp = totalDisplacement == 0 ? mCurrentAnimationIsGoingUp :
                orientation * totalDisplacement < 0;
        if (isGoingUp != mCurrentAnimationIsGoingUp) {
            reInitAnimationController(isGoingUp);
            mFlingBlockCheck.blockFling();
        } else {
            mFlingBlockCheck.onEvent();
        }
        float progress = mCurrentAnimation.getProgressFraction();
        // Clamped to [0,1], so dragging against the animation's direction pins it at 0. Upward
        // drags follow the finger directly; downward drags move only a damped part of the gap
        // between the finger and the current progress on each event.
        float displacement = Utilities.boundToRange(
                (totalDisplacement * mProgressMultiplier), 0, 1);
        float value = mCurrentAnimationIsGoingUp ? displacement :
                progress + dampingDragDown(progress, displacement - progress);
        mCurrentAnimation.setPlayFraction(value);
    }

    // Resistance for dragging down grows with the progress already made.
    private float dampingDragDown(float progress, float dragDelta) {
        // At progress 0.2 with the finger at 0.5, the divisor is 1.2^1.2 + 2.5 × 5 × 0.2 ≈ 3.745,
        // so the 0.3 gap adds only about 0.08 and the fraction becomes 0.28. At progress 0 the
        // divisor is 1.
        float exp = ((float) Math.pow(1.0f + progress, mCoeffFixFactorPow));
        float base = mCoeffFix * exp;
        float exp1 = ((float) Math.pow(progress, mCoeffPow));
        float p2 = mCoeffZoom * 5.0f * exp1;
        return dragDelta / (p2 + base);
    }

    /**
     * Drops the dragged task and the controller, and finishes any pending animation as
     * unsuccessful. It runs from the controller's cancel hook and after an animation ends.
     */
    private void clearState() {
        mTaskBeingDragged = null;
        mCurrentAnimation = null;
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(false, 3);
            mPendingAnimation = null;
        }
    }

    /**
     * Decides how a vertical drag ends and starts the settle animation from the current progress.
     */
    private void handleDragVerticalEnd(MotionEvent event) {
        if (mTaskBeingDragged == null) {
            return;
        }
        int controllingPointerId = mActivePointerId;
        final VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        // The cast happens before the integer division, so the value is px/ms rounded toward zero:
        // 1999 px/s gives 1 (not a fling) and 2000 px/s gives 2 (a fling).
        int velocityUnits = (int) getYVelocity(velocityTracker, controllingPointerId) / 1000;
        boolean isFling = Math.abs(velocityUnits) > RELEASE_VELOCITY_PX_MS;
        boolean isBlockedFling = isFling && mFlingBlockCheck.isBlocked();
        // Tasks the custom manager reports as persistent are never dismissed; endTarget is forced
        // false for them below.
        boolean isPersistApp = mTaskBeingDragged != null
                && CustomManager.getInstance(mContext).isPersistApps(mTaskBeingDragged);
        if (isBlockedFling) {
            isFling = false;
        }
        boolean endTarget;
        float progress;
        float interpolatedProgress;
        float finalAnimationVelocity = velocityUnits;
        float dampingRatio = 0f;
        float stiffness = 0f;
        long duration;
        progress = mCurrentAnimation.getProgressFraction();
        interpolatedProgress = mCurrentAnimation.getInterpolatedProgress();
        int endAction = 3;
        if (mCurrentAnimationIsGoingUp) {
            // On a fling, velocity direction alone decides, with rotation 1 flipping the sign. No
            // spring values are set, so the duration-based start is used.
            if (isFling) {
                int orientation = (mTaskStackView.getLayoutRotation() == 1 ? -1 : 1);
                endTarget = (orientation * velocityUnits) < 0 == mCurrentAnimationIsGoingUp;
                endTarget = endTarget && !isPersistApp;
                endAction = 4;
                dampingRatio = 0f;
                stiffness = 0f;
            } else {
                // Without a fling, crossing half the interpolated progress decides. The spring
                // starts from zero velocity, using the slide-out pair to finish or the back pair
                // to return.
                endTarget = interpolatedProgress > SUCCESS_TRANSITION_PROGRESS;
                endTarget = endTarget && !isPersistApp;
                if (endTarget) {
                    dampingRatio = BASE_SLIDE_OUT_DAMPING_RADIO;
                    stiffness = BASE_SLIDE_OUT_STIFFNESS;
                } else {
                    dampingRatio = BASE_BACK_DAMPING_RADIO;
                    stiffness = BASE_BACK_STIFFNESS;
                }
                finalAnimationVelocity = 0;
            }
            // The duration is based on the fraction still to travel: 1 - progress toward the end,
            // or progress when returning.
            duration = calculateDuration(
                    finalAnimationVelocity, endTarget ? (1f - progress) : progress);
            if (isBlockedFling && !endTarget) {
                duration *= LauncherAnimUtils.blockedFlingDurationFactor(finalAnimationVelocity);
            }

        } else {
            // Downward release: duration falls from 450 ms at progress 0 to 350 ms at 1. The lock
            // toggle gets the reached progress, and the animation always plays back rather than to
            // its end.
            duration = (long) (450 - 100 * progress);
            if (!isPersistApp && !FenvaTecHelper.getInstance(mContext).isFenvaTec(
                        OverviewComponentObserver.get(mContext).getHomeIntentClassName())) {
                mTaskStackView.toggleLockTask(mTaskBeingDragged, progress);
            }
            endTarget = false;

        }
        // Effectively final copies for the end-action lambda.
        int finalEndAction = endAction;
        final boolean finalEndTarget = endTarget;
        mCurrentAnimation.setEndAction(()
                -> onCurrentAnimationEnd(finalEndTarget, finalEndAction));
        LogUtils.d(TAG, "goingToEnd: " + endTarget + ", "
                + "interpolatedProgress: " + interpolatedProgress
                + ", currentAnimationIsGoingUp: " + mCurrentAnimationIsGoingUp
                + ", fling: " + isFling);
        // A dismissed task is put on the view's ignore list; a returning task gets Z animations
        // instead.
        if (endTarget) {
            mTaskStackView.addIgnoreTask(mTaskBeingDragged.getTask());
        } else {
            mTaskStackView.addTaskZAnimations(mTaskBeingDragged, false);
        }
        // Only the non-fling upward path sets both spring values, so only that path uses the
        // spring overload.
        if (dampingRatio > 0 && stiffness > 0) {
            mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(), endTarget,
                    finalAnimationVelocity, mEndDisplacement, duration,
                    dampingRatio, stiffness);
        } else {
            mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(), endTarget,
                    finalAnimationVelocity, mEndDisplacement, duration);
        }
    }

    /**
     * Finishes the pending animation with the outcome and end action chosen at release, then
     * clears the drag state.
     */
    private void onCurrentAnimationEnd(boolean success, int targetState) {
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(success, targetState);
            mPendingAnimation = null;
        }
        clearState();
    }

    /**
     * Velocity across the scroll axis, with axes swapped in vertical layout to match getY.
     */
    private float getYVelocity(VelocityTracker velocityTracker, int controllingPointerId) {
        if (mTaskStackView.isLayoutVertical()) {
            return velocityTracker.getXVelocity(controllingPointerId);
        }
        return velocityTracker.getYVelocity(controllingPointerId);
    }

    /**
     * Velocity is in px/ms. At 0 velocity the base is 1200 / 2 = 600, and progress 0.5 gives 300
     * ms. At 10 px/ms the base is 240, and progress 0.1 (raised to 0.2) gives 48, which the 100 ms
     * floor lifts to 100.
     */
    private long calculateDuration(float velocity, float progress) {
        float baseDuration = (float) REMOVE_TASK_ANIMATION_DURATION / (Math.max(2.0f,
                Math.abs(velocity * 0.5f)));
        return (long) Math.max(100, baseDuration * Math.max(0.2f, progress));
    }

    /**
     * On cancel, snaps to the nearest page if dragging. On release while dragging, chooses between
     * springing back, a page snap and positioned scrolling. A release without a drag goes home.
     */
    private void handleDragHorizontalEnd(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mIsBeingDragged) {
                snapToDestination();
            }
        } else if (mIsBeingDragged) {
            final int activePointerId = mActivePointerId;
            final int pointerIndex = event.findPointerIndex(activePointerId);
            if (pointerIndex == -1) {
                return;
            }
            final VelocityTracker velocityTracker = mVelocityTracker;
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int initialVelocity = (int) getXVelocity(velocityTracker, activePointerId);
            // Zero is replaced by 1 so the snap-duration division by the velocity below never
            // divides by zero.
            if (initialVelocity == 0) {
                initialVelocity = 1;
            }
            int scrollX = getScrollX();
            final int overScrollMax = mTaskStackView.getMaxScroll();
            final int overScrollMin = mTaskStackView.getMinScroll();
            float eventX = getX(event, pointerIndex);
            float deltaX = mLastMotionX + mLastMotionXRemainder - eventX;
            mTotalMotionX += Math.abs(deltaX);
            boolean isScrollSameVelocityX = mDownScrollX > scrollX ? initialVelocity > 0 :
                    initialVelocity < 0;
            // Negative velocity counts as leftward in LTR and positive velocity in RTL.
            boolean isFlingToLeft = isRtl() ? initialVelocity > 0 : initialVelocity < 0;
            boolean isFling = shouldFlingForVelocity(initialVelocity);
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            LogUtils.d("SHZXRecents", "onDragUp"
                    + " - velocity: " + initialVelocity
                    + ", isFling: " + isFling
                    + ", downTaskIndex: " + mDownTaskIndex
                    + ", isScrollSameVelocityX: " + isScrollSameVelocityX
                    + ", minFlingVelocity: " + mMinFlingVelocity);
            // At or past the max, anything but a rightward fling springs back; at or below the
            // min, anything but a leftward fling springs back. A fling away from the edge goes on
            // to the settle path.
            if (scrollX >= overScrollMax && (isFlingToLeft || !isFling)
                    || scrollX <= overScrollMin && (!isFlingToLeft || !isFling)) {
                mScroller.springBack(scrollX, 0, overScrollMin, overScrollMax,
                        0, 0);
            } else {
                TaskLayoutParams params = mTaskStackView.getTaskStackLayoutAlgorithm()
                        .getTaskLayoutParams(mTaskStackView.getTaskLayoutState());
                // One step of the stack is the scaled task width plus the column gap.
                int taskWidth = params.scaledTaskWidth;
                int gap = params.colGap;
                taskWidth += gap;
                int settlePos;
                // Slow releases in non-grid mode snap to the nearest page, moved one page when
                // faster than the page min velocity. The step is +1 when the velocity test holds
                // in RTL or fails in LTR, and -1 otherwise; rotation 3 reverses the velocity sign.
                // For example, in LTR with rotation 0 and -1500 px/s above a 733 min, the target
                // is the nearest page minus one.
                if (Math.abs(initialVelocity) <= mScrollPageMaxVelocity
                        && !mTaskStackView.isGridMode() ) {
                    settlePos = getScrollForPage(
                            getPageNearestToCenterOfScreen(scrollX)
                                    + (Math.abs(initialVelocity) > mScrollPageMinVelocity ?
                                    ((mTaskStackView.getLayoutRotation() == 3 && initialVelocity > 0
                                        || mTaskStackView.getLayoutRotation() != 3
                                        && initialVelocity < 0) ?
                                    isRtl() : !isRtl()) ? 1 : -1 : 0)
                    );
                    // From here on settlePos is a delta from the current scroll, the form
                    // startScroll takes.
                    settlePos -= scrollX;
                    // Here "half screen" is half of one task step, so the ratio is the delta over
                    // a full step, capped at 1.
                    final int halfScreenSize = taskWidth / 2;
                    float distanceRatio = Math.min(1f, Math.abs(settlePos) * 1f
                            / (2 * halfScreenSize));
                    float distance = halfScreenSize + halfScreenSize
                            * distanceInfluenceForSnapDuration(distanceRatio);
                    int duration;
                    // For a 500 px delta, a 1000 px step and 1500 px/s, the ratio 0.5 gives an
                    // influence of 0, a distance of 500 and round(333.3) = 333 ms, times 4 is 1332
                    // ms. The inner cap limits the result to 2400 ms, and the line below raises it
                    // to at least 300 ms.
                    duration = 4 * Math.min(600,
                            Math.round(1000 * Math.abs(distance / Math.abs(initialVelocity))));

                    duration = duration < 300 ? 300 : duration;
                    mScroller.startScroll(scrollX, settlePos, duration);
                } else {
                    // Fast releases or grid mode scroll by velocity, with the sign negated to
                    // match scroll direction, the task step, the bounds and an overscroll
                    // allowance of 92% of the window width.
                    mScroller.startScrollingPositioning(scrollX, -initialVelocity, taskWidth,overScrollMin,overScrollMax,
                            (int) (getWidth()*OVER_SCROLL_RATIO));
                }
            }
            invalidate();
            // A horizontal release also ends any layout-mode switch in progress.
            if (mTaskStackView.isSwitchingLayoutMode()) {
                mTaskStackView.setSwitchingLayoutMode(false);
            }

        } else {
            mTaskStackView.startHome();
        }
    }

    /**
     * The three helpers below read along the scroll axis, which is screen Y in vertical layout.
     */
    private float getXVelocity(VelocityTracker velocityTracker, int activePointerId) {
        if (mTaskStackView.isLayoutVertical()) {
            return velocityTracker.getYVelocity(activePointerId);
        } else {
            return velocityTracker.getXVelocity(activePointerId);
        }
    }

    private float getX(MotionEvent event, int pointerIndex) {
        if (mTaskStackView.isLayoutVertical()) {
            return event.getY(pointerIndex);
        } else {
            return event.getX(pointerIndex);
        }
    }

    private float getY(MotionEvent event, int pointerIndex) {
        if (mTaskStackView.isLayoutVertical()) {
            return event.getX(pointerIndex);
        } else {
            return event.getY(pointerIndex);
        }
    }

    /**
     * Maps a ratio in [0,1] to sin((r - 0.5) × 0.15π), roughly -0.233 to 0.233, so the snap
     * distance runs from about 0.77 to 1.23 half-steps.
     */
    private float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f;
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    /**
     * When the tracked pointer lifts, tracking moves to pointer index 0, or 1 if 0 was lifted.
     * Last positions are reloaded, and velocity is cleared so samples from the old finger do not
     * skew the release.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = getX(event, newPointerIndex);
            mLastMotionY = getY(event, newPointerIndex);
            mActivePointerId = event.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
        // The lifting pointer is still counted in this event, hence the -1. A pinch ends once
        // fewer than two fingers remain.
        final int pointerCount = event.getPointerCount() - 1;
        if (mIsScaleGestureLike && pointerCount < 2) {
            mIsScaleGestureLike = false;
            mInProgress = false;
        }
    }

    /**
     * The result comes only from the menu check. A DOWN that closed any task menu marks the whole
     * gesture as consumed, because the flag is reset only on the next DOWN.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return handleHideTaskMenu(event);
    }

    /**
     * Never intercepts an empty stack. It intercepts at DOWN when the delegate wants the event, or
     * when handleTouchDown finds the scroller still moving, and otherwise once a drag or pinch has
     * been recognised. Up and cancel reset state and do not intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTaskStackView.getChildCount() <= 0) {
            return false;
        }
        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                LogUtils.d(TAG, "Pointer down!");
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (mTaskStackView.needDelegateTouchEvent(ev)) {
                    LogUtils.d(TAG, "onInterceptTouchEvent needDelegateTouchEvent");
                    mIsTouchTaskMenuView = true;
                    return true;
                } else {
                    mIsTouchTaskMenuView = false;
                }
                handleTouchDown(ev, "onInterceptTouchEvent");
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                determineGestureType(ev);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                resetTouch();
                return false;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                LogUtils.d(TAG, "Pointer up!");
                onSecondaryPointerUp(ev);
                break;
            }
        }
        return mIsBeingDragged;
    }

    /**
     * Records the start of a gesture and decides whether the touch catches a scroll still in
     * flight.
     */
    private void handleTouchDown(MotionEvent ev, String dump) {
        final float x = getX(ev, 0);
        final float y = getY(ev, 0);
        mLastMotionX = x;
        mInitialMotionX = x;
        final float y1 = y;
        mLastMotionY = y1;
        mInitialMotionY = y1;
        mActivePointerId = ev.getPointerId(0);
        mLastMotionXRemainder = 0;

        mTotalMotionX = 0;
        mSubtractDisplacement = 0;
        if (mCurrentAnimation != null) {
            // Lets a controller left from the previous drag finish if it is close to its end,
            // before a new drag starts.
            mCurrentAnimation.forceFinishIfCloseToEnd(0);
        }
        TaskView taskView = mTaskStackView.findTaskViewAt(x, y);
        final int finalPos = mScroller.getFinalPos();
        final int startScroll = mScroller.getCurrPos();
        // Scrolling counts as settled if the scroller is finished or is within a third of the page
        // slop of its target; with a 24 px slop, that means under 8 px.
        boolean isSettlingDone = mScroller.isFinished()
                || Math.abs(finalPos - startScroll) < mPageSlop / 3;

        mDownScrollX = getScrollX();
        mDownTaskIndex = this.getSlideTargetPage(getScrollX(),
                0, 0, 0);
        // Settled: no drag yet. A nearly finished scroll is replaced by a 50 ms scroll to the max,
        // the min, or the page nearest its final position.
        if (isSettlingDone) {
            mIsBeingDragged = false;
            mSwipeType = -1;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
                int finalScroll = 0;
                final int maxScroll = mTaskStackView.getMaxScroll();
                final int minScroll = mTaskStackView.getMinScroll();
                if (startScroll >= maxScroll) {
                    finalScroll = maxScroll;
                } else if (startScroll > minScroll) {
                    finalScroll = mTaskStackView
                            .getStackScrollForTaskIndex(getPageNearestToCenterOfScreen(finalPos));
                } else {
                    finalScroll = minScroll;
                }
                mScroller.startScroll(startScroll,finalScroll - startScroll, 50);
            }
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // Not settled: the touch catches the moving stack, so the gesture is a horizontal drag
            // from the start.
            mIsBeingDragged = true;
            mSwipeType = 0;

        }

        onTaskViewTouchedDown(taskView);
        // Stored even when no task lies under the finger; vertical handlers check for null.
        mTaskBeingDragged = taskView;
    }

    /**
     * Jumps any live dismiss/lock controller to its end.
     */
    public void endCurrentAnimation() {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.end();
        }
    }

    /**
     * Handles the events after interception. The delegate gets the first chance at events it
     * claims. DOWN only stops scrolling and records positions, and MOVE either drives the
     * recognised gesture or keeps classifying. Always returns true so the rest of the gesture
     * keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTaskStackView.getChildCount() <= 0) {
            return false;
        }
        if (mTaskStackView.needDelegateTouchEvent(event)
                && mTaskStackView.getVivoTouchDelegate().onTouchEvent(event)) {
            return true;
        }
        acquireVelocityTrackerAndAddMovement(event);
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                final float initMotionX = getX(event, 0);
                mLastMotionX = initMotionX;
                mInitialMotionX = initMotionX;
                final float initMotionY = getY(event, 0);
                mLastMotionY = initMotionY;
                mInitialMotionY = initMotionY;
                mActivePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.findPointerIndex(mActivePointerId) == -1) {
                    break;
                }
                if (mIsBeingDragged ) {
                    if(mSwipeType == SWIPE_SCALE) {
                    performScale(event);
                    } else {
                        final int activePointerIndex =
                                event.findPointerIndex(mActivePointerId);
                        final float x = getX(event, activePointerIndex);
                        final float y = getY(event, activePointerIndex);
                        handleDrag(x, y);
                    }
                } else {
                    determineGestureType(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                handleTouchUp(event);
                // A release with no drag that did not start on a task menu sends the user home.
                if (!mIsBeingDragged && !mIsTouchTaskMenuView) {
                    mTaskStackView.startHome();
                }
                resetTouch();
                break;
            }
            // A new finger becomes the tracked pointer, and motion is measured from its position.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerIndex = event.getActionIndex();
                final float x = getX(event, pointerIndex);
                final float y = getY(event, pointerIndex);
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = event.getPointerId(pointerIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(event);
                break;
            }
        }
        return true;
    }

    /**
     * Pinch moves never reach here; onTouchEvent sends them to performScale.
     */
    private void handleDrag(float x, float y) {
        TraceUtils.asyncBegin(TraceUtils.TraceTag.RECENTS_VIEW_DRAG);
        PerformanceManager.getInstance().requireRecentsScroll(50);
        if (mSwipeType == SWIPE_HORIZONTAL) {
            handleDragHorizontal(x);
        } else if (mSwipeType == SWIPE_VERTICAL_DOWN || mSwipeType == SWIPE_VERTICAL_UP) {
            handleDragVertical(y);
        }
    }

    private void handleTouchUp(MotionEvent event) {
        TraceUtils.asyncEnd(TraceUtils.TraceTag.RECENTS_VIEW_DRAG);
        if (mSwipeType == SWIPE_HORIZONTAL) {
            handleDragHorizontalEnd(event);
        } else if (mSwipeType == SWIPE_VERTICAL_UP || mSwipeType == SWIPE_VERTICAL_DOWN) {
            handleDragVerticalEnd(event);
        }
    }

    /**
     * Obtained lazily on the first event of a gesture and recycled in resetTouch, so each gesture
     * starts with empty velocity history.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Clears per-gesture tracking. mSwipeType and the animation controller are left alone, so a
     * released vertical drag keeps settling; handleTouchDown sets the type again on the next
     * touch.
     */
    private void resetTouch() {
        mActivePointerId = -1;
        mIsBeingDragged = false;
        mTotalMotionX = 0;
        mLastMotionXRemainder = 0;
        mIsLayoutModeChanging = false;
        mIsScaleGestureLike = false;
        mInProgress = false;
        mCurrSpan = 0;
        mInitialSpan = 0;
        mSubtractDisplacement = 0;
        if (mTaskBeingDragged != null) {
            mTaskBeingDragged = null;
        }
        releaseVelocityTracker();
    }

    /**
     * Classifies the gesture. With two or more fingers and layout-mode gestures supported, it
     * measures the pinch span; otherwise it checks the tracked finger against the touch slop.
     */
    private void determineGestureType(MotionEvent event) {
        if (mActivePointerId == -1) {
            return;
        }
        int pointerCount = event.getPointerCount();
        if (mTaskStackView.getHostInterface().isGestureChangeLayoutModeSupport() && pointerCount > 1) {
        float focusX = 0;
        float focusY = 0;
        for (int i = 0; i < pointerCount; i++) {
            focusX += getX(event, i);
            focusY += getY(event, i);
        }
        focusX /= pointerCount;
        focusY /= pointerCount;
        float devSumX = 0;
        float devSumY = 0;
        for (int i = 0; i < pointerCount; i++) {
            devSumX += Math.abs(getX(event, i) - focusX);
            devSumY += Math.abs(getY(event, i) - focusY);
        }
        // Span is twice the mean absolute deviation from the focus, per axis. Fingers at x 100 and
        // 500 give focus 300, a deviation sum of 400, and a span of 400 / 2 × 2 = 400.
        float devX = devSumX / pointerCount * 2;
        float devY = devSumY / pointerCount * 2;
        float spanX = devX;
        float spanY = devY;
        float span = (float) Math.hypot(spanX, spanY);

        mFocusX = focusX;
        mFocusY = focusY;
        // The pinch begins once the span reaches mMinSpan. After that, each call compares the new
        // span with the previous one in onScale and then shifts current into previous.
        if (!mInProgress) {
            if(span >= mMinSpan) {
                mIsScaleGestureLike = true;
                final float prevOrCurrSpanX = spanX;
                mPrevSpanX = prevOrCurrSpanX;
                mCurrSpanX = prevOrCurrSpanX;

                final float prevOrCurrSpanY = spanY;
                mPrevSpanY = prevOrCurrSpanY;
                mCurrSpanY = prevOrCurrSpanY;

                final float prevOrCurrSpan = span;
                mPrevSpan = prevOrCurrSpan;
                mCurrSpan = prevOrCurrSpan;

                mPrevTime = mCurrTime;
                mInProgress = true;
                onScaleBegin();
            }else{
                mIsScaleGestureLike = false;
                mInProgress = false;
            }
        } else {
            mCurrSpanX = spanX;
            mCurrSpanY = spanY;
            mCurrSpan = span;
            onScale();
            mPrevSpanX = mCurrSpanX;
            mPrevSpanY = mCurrSpanY;
            mPrevSpan = mCurrSpan;
            mPrevTime = mCurrTime;
        }
        }

        if (!mIsScaleGestureLike) {
            final int activePointerIndex = event.findPointerIndex(mActivePointerId);
            if (activePointerIndex == -1) {
                return;
            }
            final float x = getX(event, activePointerIndex);
            final float xDiff = Math.abs(x - mLastMotionX);
            final float y = getY(event, activePointerIndex);
            final float yDiff = y - mLastMotionY;
            final float yDiffAbs = Math.abs(yDiff);
            // Either axis past the slop starts a drag, and the larger axis wins. Positive
            // cross-axis motion means down, flipped under rotation 1. A horizontal drag clears the
            // focused task.
            if (xDiff > mTouchSlop || yDiffAbs > mTouchSlop) {
                mIsBeingDragged = true;
                mTotalMotionX += Math.abs(mLastMotionX - x);
                mLastMotionX = x;
                mLastMotionY = y;
                mLastMotionXRemainder = 0;
                mSubtractDisplacement = yDiff > 0 ? mTouchSlop : -mTouchSlop;
                int orientation = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
                if (xDiff > yDiffAbs) {
                    mSwipeType = SWIPE_HORIZONTAL;
                    mTaskStackView.setFocusedTaskId(-1);
                } else {
                    if(yDiff * orientation > 0){
                        mSwipeType = SWIPE_VERTICAL_DOWN;
                    }else {
                        mSwipeType = SWIPE_VERTICAL_UP;
                    }
                }
                setScrollState(mSwipeType);
            }
            if (mSwipeType == SWIPE_VERTICAL_UP || mSwipeType == SWIPE_VERTICAL_DOWN) {
                onDragVerticalStart();
            }
        }
        if (mIsBeingDragged) {
            onDragStart();
        }
    }

    /**
     * Repeats the span measurement for moves while a pinch is active; a single pointer does
     * nothing.
     */
    private void performScale(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if(pointerCount > 1) {
        float focusX = 0;
        float focusY = 0;
        for (int i = 0; i < pointerCount; i++) {
            focusX += getX(event, i);
            focusY += getY(event, i);
        }
        focusX /= pointerCount;
        focusY /= pointerCount;
        float devSumX = 0;
        float devSumY = 0;
        for (int i = 0; i < pointerCount; i++) {
            devSumX += Math.abs(getX(event, i) - focusX);
            devSumY += Math.abs(getY(event, i) - focusY);
        }
        float devX = devSumX / pointerCount * 2;
        float devY = devSumY / pointerCount * 2;
        float spanX = devX;
        float spanY = devY;
        float span = (float) Math.hypot(spanX, spanY);
        mFocusX = focusX;
        mFocusY = focusY;
        if (!mInProgress) {
            if (span >= mMinSpan) {
                mIsScaleGestureLike = true;
                final float prevOrCurrSpanX = spanX;
                mPrevSpanX = prevOrCurrSpanX;
                mCurrSpanX = prevOrCurrSpanX;

                final float prevOrCurrSpanY = spanY;
                mPrevSpanY = prevOrCurrSpanY;
                mCurrSpanY = prevOrCurrSpanY;

                final float prevOrCurrSpan = span;
                mPrevSpan = prevOrCurrSpan;
                mCurrSpan = prevOrCurrSpan;

                mPrevTime = mCurrTime;
                mInProgress = true;
                onScaleBegin();
            } else {
                mIsScaleGestureLike = false;
                mInProgress = false;
            }
        } else {
            mCurrSpanX = spanX;
            mCurrSpanY = spanY;
            mCurrSpan = span;
            onScale();
            mPrevSpanX = mCurrSpanX;
            mPrevSpanY = mCurrSpanY;
            mPrevSpan = mCurrSpan;
            mPrevTime = mCurrTime;
        }
        }
    }
    /**
     * Switching the type and the drag flag makes onTouchEvent send later moves to performScale.
     */
    private void onScaleBegin() {
        LogUtils.d(TAG, "onScaleBegin");
        mSwipeType = SWIPE_SCALE;
        mIsBeingDragged = true;
    }

    /**
     * Spreading (factor above 1) asks for layout mode 0, and anything else, including exactly 1,
     * asks for mode 4. For example, a span of 440 after 400 gives 1.1, so mode 0.
     */
    private void onScale() {
        float scaleFactor = mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1;
        LogUtils.d(TAG, "onScale - scaleFactor: " + scaleFactor);
        int layoutMode = scaleFactor > 1 ? 0 : 4;
        if (mIsLayoutModeChanging) {
            return;
        }
        if (mTaskStackView.getTaskLayoutState().getLayoutMode() != layoutMode) {
            if (FenvaTecHelper.getInstance(mContext).isFenvaTec(
                    OverviewComponentObserver.get(mContext).getHomeIntentClassName())) {
                return;
            }
            // Set before the request and cleared only in resetTouch, so one pinch changes the
            // layout at most once. The change is requested only when a task lay under the finger
            // at down; the parent must be a RecentsView for the cast.
            mIsLayoutModeChanging = true;
            RecentsView recentsView = (RecentsView) mTaskStackView.getParent();
            if (mTaskBeingDragged != null) {
                recentsView.doChangeLayoutMode();
            }
        }
    }

    /**
     * Converts through the float version using the shared temp array, then rounds the result back
     * into the same int array, overwriting the input.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, View ancestor, int[] coord) {
        mTmpXY[0] = coord[0];
        mTmpXY[1] = coord[1];
        float scale = getDescendantCoordRelativeToSelf(descendant, ancestor, mTmpXY);
        Utilities.roundArray(mTmpXY, coord);
        return scale;
    }

    public float getDescendantCoordRelativeToSelf(View descendant, View ancestor, float[] coord) {
        return getDescendantCoordRelativeToSelf(descendant, ancestor, coord, false);
    }

    /**
     * Note the argument order: the utility takes the ancestor first.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, View ancestor, float[] coord,
                                                  boolean includeRootScroll) {
        return Utilities.getDescendantCoordRelativeToAncestor(ancestor, descendant, coord,
                includeRootScroll);
    }


    @Override
    public boolean isHandlingTouch() {
        return mIsBeingDragged;
    }

    /**
     * On DOWN, every task view is asked to close its menu, with no early exit, so each open menu
     * gets the event. The flag then holds for the rest of the gesture.
     */
    private boolean handleHideTaskMenu(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mShowingMenu = false;
            for (TaskView tv : mTaskStackView.getTaskViews()) {
                if (tv.closeMenuIfNeeded(ev)) {
                    mShowingMenu = true;
                }
            }
            LogUtils.d(TAG, "dispatchTouchEvent DOWN: mShowingMenu="
                    + mShowingMenu);
        }
        return mShowingMenu;
    }
}
