/*
 * Turns touch events on the recents task stack into one of three gestures. Scrolling moves along
 * the stack. Dragging a single task card across the stack either runs a dismiss animation (up) or
 * a lock animation (down). A multi-finger pinch asks the parent view to change layout mode.
 * onInterceptTouchEvent runs handleTouchDown on ACTION_DOWN, and determineGestureType picks a
 * swipe type on ACTION_MOVE. Once a drag is claimed, onTouchEvent routes moves to handleDrag or
 * performScale and ACTION_UP/CANCEL to the matching end handler, then resetTouch clears
 * per-gesture state. getX/getY and the velocity helpers swap axes when the layout is vertical, so
 * "X" always means along the stack.
 */
package com.android.quickstep.recents.views;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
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
import com.android.quickstep.recents.layoutalg.TaskLayoutParams;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.recents.FenvaTecHelper;

public class TaskStackViewTouchHandler extends AnimatorListenerAdapter implements TouchHandler {

    private static final String TAG = "TaskStackViewTouchHandler";

    private static final boolean DEBUG = false;

    public static final String TAG_RECENTS_SCROLL = "RecentsScroll";
    public static final boolean DEBUG_SCROLL = false;

    private static final int OVERSCROLL_PAGE_SNAP_ANIMATION_DURATION = 400;
    /**
     * Numerator in calculateDuration; it is divided by half the release velocity (in px/ms) and
     * scaled by the remaining progress.
     */
    private static final float REMOVE_TASK_ANIMATION_DURATION = 1200f;
    /**
     * Spring parameters used only when an upward card drag ends without a fling and the card
     * slides out.
     */
    private static final float BASE_SLIDE_OUT_STIFFNESS = 200f;
    private static final float BASE_SLIDE_OUT_DAMPING_RADIO = 0.9f;
    /**
     * Spring parameters used when an upward card drag ends without a fling and the card returns to
     * its start.
     */
    public static final float BASE_BACK_STIFFNESS = 500f;
    public static final float BASE_BACK_DAMPING_RADIO = 0.89f;
    /**
     * An upward drag released without a fling dismisses only when the interpolated progress is
     * strictly above this value.
     */
    private static final float SUCCESS_TRANSITION_PROGRESS = 0.5f;
    private static final float RELEASE_VELOCITY_PX_MS = 1.0f;
    /**
     * Given in dp per second and multiplied by display density in the constructor before use.
     */
    private static final int FLING_THRESHOLD_VELOCITY = 400;
    private static final int MIN_FLING_VELOCITY = 60;
    /**
     * Fraction of the window width passed as the last argument of startScrollingPositioning for
     * fast or grid-mode flings.
     */
    private static final float OVER_SCROLL_RATIO = 0.92f;
    /**
     * Both page velocities are in dp per second and scaled by density. At or below the minimum,
     * release snaps to the nearest page. Above it, release moves one page. Above the maximum,
     * release uses positioning scroll.
     */
    private static final float SCROLL_PAGE_MIN_VELOCITY = 266.7f;
    private static final float SCROLL_PAGE_MAX_VELOCITY = 1000f;
    private static final float SCROLL_MIN_VALUE = 1f;

    /**
     * mSwipeType holds one of these. determineGestureType or onScaleBegin chooses it, and
     * handleTouchDown forces SWIPE_HORIZONTAL when a touch catches a still-settling scroll.
     */
    private static final int SWIPE_NONE = -1;
    private static final int SWIPE_HORIZONTAL = 0;
    private static final int SWIPE_VERTICAL_UP = 1;
    private static final int SWIPE_VERTICAL_DOWN = 2;
    private static final int SWIPE_SCALE = 3;

    /**
     * Built by reInitAnimationController. Whenever it is replaced or cleared without completing,
     * it is finished with success false and reason 3.
     */
    private PendingAnimation mPendingAnimation;
    /**
     * Displacement in pixels at which the card animation reaches progress 1. It is negative times
     * direction for dismiss and positive 150dp times direction for lock.
     */
    private float mEndDisplacement;
    /**
     * Always 1 / mEndDisplacement, so progress equals displacement times this. For example, an end
     * of -600 px and a displacement of -300 px give 0.5.
     */
    private float mProgressMultiplier;
    private boolean mCurrentAnimationIsGoingUp;
    private AnimatorPlaybackController mCurrentAnimation;

    /**
     * Displacement equivalent of an existing animation's progress when a new vertical drag resumes
     * it, computed in onDragVerticalStart.
     */
    private float mDisplacementShift;

    /**
     * Coefficients of the resistance divisor zoom * r^pow + fix * (1 + r)^fixPow. At r = 0 it is
     * 1. At r = 0.2 it is about 0.5 + 1.245 = 1.745 in handleDragHorizontal. dampingDragDown
     * multiplies the first term by 5.
     */
    private float mCoeffZoom = 2.5f;
    private float mCoeffPow = 1.0f;
    private float mCoeffFix = 1.0f;
    private float mCoeffFixFactorPow = 1.2f;

    private TaskStackView mTaskStackView;
    private Context mContext;
    private TaskStackViewScroller mScroller;
    /**
     * Obtained lazily on the first tracked event and recycled in resetTouch, so it covers exactly
     * one gesture.
     */
    private VelocityTracker mVelocityTracker;

    private static final int INVALID_POINTER = -1;

    /**
     * INVALID_POINTER between gestures. determineGestureType does nothing while it holds that
     * value.
     */
    private int mActivePointerId = INVALID_POINTER;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Fractional pixels left over because scrollBy takes an int. They are added to the next delta
     * so slow drags do not lose motion.
     */
    private float mLastMotionXRemainder;
    private float mTotalMotionX;
    /**
     * Both slops use the paging touch slop. mPageSlop / 3 decides in handleTouchDown whether a
     * settling scroll is caught.
     */
    private int mPageSlop;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mFlingThresholdVelocity;
    private int mMinFlingVelocity;
    /**
     * Task view under the initial down point, which may be null. Both vertical handlers return
     * early when it is null.
     */
    private TaskView mTaskBeingDragged;

    /**
     * Set once a gesture is claimed. onInterceptTouchEvent returns it so a detected drag takes
     * over the event stream, and isHandlingTouch reports it.
     */
    private boolean mIsBeingDragged;
    private int mSwipeType = SWIPE_NONE;
    /**
     * Scroll position and nearest page at touch down. They are used only for the release log line.
     */
    private int mDownScrollX;
    private int mDownTaskIndex;
    private final int[]  mTempCords = new int[2];
    // Focus point of the scale gesture
    private float mFocusX;
    private float mFocusY;
    //the min value of scale length
    private int mMinSpan;
    /**
     * While true, determineGestureType skips the single-pointer slop test, so a pinch is never
     * also treated as a drag.
     */
    private boolean mIsScaleGestureLike;

    private long mCurrTime;
    private float mCurrSpan;
    private float mCurrSpanX;
    private float mCurrSpanY;
    private long mPrevTime;
    private float mPrevSpan;
    private float mInitialSpan;
    /**
     * Touch slop signed toward the direction in which it was crossed. Subtracting it from the
     * vertical displacement keeps the card from jumping by the slop distance when the drag starts.
     */
    private float mSubtractDisplacement;
    private float mInitialMotionX;
    private float mInitialMotionY;

    private float mPrevSpanX;
    private float mPrevSpanY;
    //the span begin slop of ScaleGesture
    private int mSpanSlop;
    /**
     * True after a pinch passes mMinSpan. Later multi-pointer moves then call onScale instead of
     * onScaleBegin.
     */
    private boolean mInProgress;
    private int mScrollPageMinVelocity;
    private int mScrollPageMaxVelocity;

    /**
     * Latch so onScale requests at most one layout mode change per gesture. resetTouch clears it.
     */
    private boolean mIsLayoutModeChanging;

    /**
     * Blocked when a vertical drag reverses direction. A fast release right after a reversal is
     * then not taken as a fling; it gets a longer duration instead.
     */
    private FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();
    /**
     * Recomputed only on ACTION_DOWN, so the same answer is returned for every later event of that
     * gesture.
     */
    private boolean mShowingMenu;
    /**
     * Scratch buffer reused by the int[] overload of getDescendantCoordRelativeToSelf, shared
     * across calls.
     */
    protected final float[] mTmpXY = new float[2];

    /**
     * Scales the dp-based thresholds by density. At density 3 the fling threshold is 1200 px/s,
     * the minimum fling is 180, the page minimum is (int) 800.1 = 800, and the page maximum is
     * 3000. mSpanSlop is twice the ordinary touch slop.
     */
    public TaskStackViewTouchHandler(TaskStackView stackView) {
        Context context = stackView.getContext();
        mContext = context;
        mTaskStackView = stackView;
        mScroller = stackView.getScroller();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mPageSlop = configuration.getScaledPagingTouchSlop();
        final float density = context.getResources().getDisplayMetrics().density;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingThresholdVelocity = (int) (FLING_THRESHOLD_VELOCITY * density);
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        mSpanSlop = configuration.getScaledTouchSlop() * 2;
        mMinSpan = configuration.getScaledMinimumScalingSpan();
        mScrollPageMinVelocity = (int) (SCROLL_PAGE_MIN_VELOCITY * density);
        mScrollPageMaxVelocity = (int) (SCROLL_PAGE_MAX_VELOCITY * density);
    }

    /**
     * Every event passed to onInterceptTouchEvent is added here, and so is every onTouchEvent
     * event not consumed by the touch delegate. Release velocities therefore cover the whole
     * gesture.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Half the velocity is floored at 2, progress at 0.2, and the result at 100 ms. For example,
     * velocity 0 and progress 0.5 give 1200 / 2 * 0.5 = 300 ms, while velocity 100 gives 1200 / 50
     * * 1 = 24, raised to 100.
     */
    private long calculateDuration(float velocity, float progress) {
        float abs = Math.max(2f, Math.abs(velocity * 0.5f));
        return (long) Math.max(100, REMOVE_TASK_ANIMATION_DURATION / abs * Math.max(0.2f, progress));
    }

    /**
     * Registered as the controller's cancel runnable and called after each finished animation. It
     * abandons any unfinished pending animation with reason 3.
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
     * Divides delta by a resistance that grows with progress, so a downward drag gets stiffer as
     * it goes. At progress 0 the divisor is 1 (pow(0, 1) is 0). At 0.1 it is 1.25 + 1.121 = 2.371.
     */
    private float dampingDragDown(float progress, float delta) {
        float pow = (float) Math.pow(1 + progress, mCoeffFixFactorPow);
        return delta / (5 * mCoeffZoom * (float) Math.pow(progress, mCoeffPow) + mCoeffFix * pow);
    }

    /**
     * Two-stage detection. If the host supports gesture layout changes and several pointers are
     * down, it measures a pinch. Otherwise a single pointer that crosses the touch slop in either
     * axis claims a horizontal or vertical swipe.
     */
    private void determineGestureType(MotionEvent ev) {
        if (mActivePointerId == INVALID_POINTER) {
            return;
        }

        final int pointerCount = ev.getPointerCount();
        if (mTaskStackView.getHostInterface().isGestureChangeLayoutModeSupport()) {
            if (pointerCount > 1) {
                float focusX = 0;
                float focusY = 0;
                for (int i = 0; i < pointerCount; ++i) {
                    focusX += getX(ev, i);
                    focusY += getY(ev, i);
                }
                // Focus is the mean pointer position. Each span is twice the mean absolute
                // deviation. For fingers at x = 100 and 300 with the same y: focus 200, devSumX
                // 200, spanX 2 * 200 / 2 = 200, which is their distance.
                focusX /= pointerCount;
                focusY /= pointerCount;
                float devSumX = 0;
                float devSumY = 0;
                for (int i = 0; i < pointerCount; ++i) {
                    devSumX += Math.abs(getX(ev, i) - focusX);
                    devSumY += Math.abs(getY(ev, i) - focusY);
                }
                final float devX = 2 * devSumX / pointerCount;
                final float devY = 2 * devSumY / pointerCount;
                final float spanX = devX;
                final float spanY = devY;
                final float spanSqrt = (float) Math.hypot(spanX, spanY);
                final boolean wasInProgress = mInProgress;
                mFocusX = focusX;
                mFocusY = focusY;
                // A pinch begins only once the combined span reaches the platform's minimum
                // scaling span. Below that, and with no pinch running, the gesture is not
                // scale-like, so the slop test below runs.
                if (!mInProgress && spanSqrt >= mMinSpan) {
                    mIsScaleGestureLike = true;
                    mCurrSpanX = spanX;
                    mPrevSpanX = spanX;
                    mCurrSpanY = spanY;
                    mPrevSpanY = spanY;
                    mCurrSpan = spanSqrt;
                    mPrevSpan = spanSqrt;
                    mPrevTime = mCurrTime;
                    mInProgress = true;
                    onScaleBegin();
                } else {
                    if (!wasInProgress) {
                        mIsScaleGestureLike = false;
                        mInProgress = false;
                    } else {
                        mCurrSpanX = spanX;
                        mCurrSpanY = spanY;
                        mCurrSpan = spanSqrt;
                        onScale();
                        mPrevSpanX = mCurrSpanX;
                        mPrevSpanY = mCurrSpanY;
                        mPrevSpan = mCurrSpan;
                        mPrevTime = mCurrTime;
                    }
                }
            }
        }

        if (!mIsScaleGestureLike) {
            int pointerIndex;
            pointerIndex = ev.findPointerIndex(mActivePointerId);
            // The active pointer may be absent from this event, for example after it was lifted;
            // in that case nothing is decided.
            if (pointerIndex == -1) {
                return;
            }

            final float x = getX(ev, pointerIndex);
            final float dx = Math.abs(x - mLastMotionX);
            final float y = getY(ev, pointerIndex);
            final float deltaY = y - mLastMotionY;
            final float dy = Math.abs(deltaY);

            // The last-motion point is moved to where the slop was crossed, so later drag deltas
            // start there and not at the down point.
            if (dx > mTouchSlop || dy > mTouchSlop) {
                mIsBeingDragged = true;
                mTotalMotionX += Math.abs(mLastMotionX - x);
                mLastMotionX = x;
                mLastMotionY = y;
                mLastMotionXRemainder = 0;
                mSubtractDisplacement = deltaY > 0 ? mTouchSlop : -mTouchSlop;

                // Layout rotation 1 inverts the cross-axis, so the same physical direction is
                // classified the same way in both rotations.
                final int direction = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
                if (dx > dy) {
                    mSwipeType = SWIPE_HORIZONTAL;
                    // A horizontal scroll clears any focused task by passing -1.
                    mTaskStackView.setFocusedTaskId(-1);
                } else if (deltaY * direction > 0) {
                    mSwipeType = SWIPE_VERTICAL_DOWN;
                } else {
                    mSwipeType = SWIPE_VERTICAL_UP;
                }
                setScrollState(mSwipeType);
            }
            // Runs on every move once a vertical type is set. onDragVerticalStart either creates
            // the controller or pauses and resumes the existing one.
            if (mSwipeType == SWIPE_VERTICAL_UP
                    || mSwipeType == SWIPE_VERTICAL_DOWN) onDragVerticalStart();
        }
        // Any claimed gesture, including a pinch, stops a running scroll so the finger takes
        // control at once.
        if (mIsBeingDragged) {
            onDragStart();
        }
    }

    /**
     * Maps a ratio in 0..1 to sin((f - 0.5) * 0.3π / 2), about -0.233..0.233.
     * handleDragHorizontalEnd uses it to stretch or shrink the snap distance around half a page.
     */
    private float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.4712389167638204f; // 0.3f * PI / 2.0f
        return (float) Math.sin(f);
    }

    private int getHeight() {
        return mTaskStackView.getWindowHeight();
    }

    private int getPageNearestToCenterOfScreen(int scrollX) {
        return mTaskStackView.getPageNearestToCenterOfScreen(scrollX);
    }

    private int getScrollForPage(int pageIndex) {
        return mTaskStackView.getStackScrollForTaskIndex(pageIndex);
    }

    private int getScrollX() {
        return mScroller.getScroll();
    }

    /**
     * Only scrollX is used; the result is the page nearest the screen center.
     */
    private int getSlideTargetPage(int scrollX, int totalDistance, float dx, float overScroll) {
        int targetPageIndex;
        targetPageIndex = getPageNearestToCenterOfScreen(scrollX);
        return targetPageIndex;
    }

    private int getWidth() {
        return mTaskStackView.getWindowWidth();
    }

    /**
     * Along-stack coordinate: Y in a vertical layout, X otherwise. getY and the velocity helpers
     * below swap axes the same way.
     */
    private float getX(MotionEvent event, int pointerIndex) {
        return mTaskStackView.isLayoutVertical()
                ? event.getY(pointerIndex) : event.getX(pointerIndex);
    }

    private float getXVelocity(VelocityTracker velocityTracker, int pointerId) {
        return mTaskStackView.isLayoutVertical()
                ? velocityTracker.getYVelocity(pointerId) : velocityTracker.getXVelocity(pointerId);
    }

    private float getY(MotionEvent event, int pointerIndex) {
        return mTaskStackView.isLayoutVertical()
                ? event.getX(pointerIndex) : event.getY(pointerIndex);
    }

    private float getYVelocity(VelocityTracker velocityTracker, int pointerId) {
        return mTaskStackView.isLayoutVertical()
                ? velocityTracker.getXVelocity(pointerId) : velocityTracker.getYVelocity(pointerId);
    }

    /**
     * SWIPE_SCALE and SWIPE_NONE are not handled here. Pinch moves go to performScale from
     * onTouchEvent.
     */
    private void handleDrag(float x, float y) {
        if (mSwipeType == SWIPE_HORIZONTAL) {
            handleDragHorizontal(x);
        } else if (mSwipeType == SWIPE_VERTICAL_DOWN
                || mSwipeType == SWIPE_VERTICAL_UP) {
            handleDragVertical(y);
        }
    }

    private void handleDragHorizontal(float x) {
        // Positive when the finger moves toward smaller X, so scroll increases. leftBound holds
        // the max scroll and rightBound the min.
        final float deltaX = mLastMotionX + mLastMotionXRemainder - x;
        final int leftBound = mTaskStackView.getMaxScroll();
        final int rightBound = mTaskStackView.getMinScroll();
        final int scrollX = getScrollX();
        float mDeltaX = deltaX;
        // Past either bound the delta is divided by a resistance that grows with the overscroll as
        // a fraction of window width. For example, 216 px over on a 1080 px window gives r = 0.2
        // and a divisor of about 1.745, so a 10 px move scrolls about 5.7 px.
        if (scrollX < rightBound || scrollX > leftBound) {
            int left = scrollX < rightBound ? scrollX - rightBound : scrollX - leftBound;
            float dlatio = Math.abs(left) / (float) getWidth();
            float pow = (float) Math.pow(1 + dlatio, mCoeffFixFactorPow);
            float zoom = mCoeffZoom * (float) Math.pow(dlatio, mCoeffPow) + mCoeffFix * pow;
            mDeltaX = mDeltaX / zoom;
        }
        // Moves under one pixel neither scroll nor update mLastMotionX. They build up against the
        // old reference point until they reach a whole pixel.
        if (Math.abs(mDeltaX) >= 1.0f) {
            int mDeltaXInt = (int) mDeltaX;
            scrollBy(mDeltaXInt);
            mLastMotionX = x;
            // Keeps the signed fraction: 3.7 scrolls 3 and carries 0.7, while -3.7 scrolls -3 and
            // carries -0.7.
            mLastMotionXRemainder = mDeltaX - mDeltaXInt;
            mTotalMotionX += Math.abs(mDeltaX);
        }
    }

    private void handleDragHorizontalEnd(MotionEvent ev) {
        // On cancel there is no reliable velocity, so a dragged stack just jumps to the page
        // nearest the center, clamped to the scroll bounds.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mIsBeingDragged) {
                snapToDestination();
            }
        } else if (mIsBeingDragged) {
            final int activePointerId = mActivePointerId;
            final int pointerIndex = ev.findPointerIndex(activePointerId);
            if (pointerIndex == -1) {
                return;
            }
            VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity in pixels per second, capped at the platform maximum.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            int mInitialVelocity = (int) getXVelocity(velocityTracker, activePointerId);
            // Zero becomes 1 so the velocity has a sign and the duration division below cannot
            // divide by zero.
            if (mInitialVelocity == 0) {
                mInitialVelocity = 1;
            }
            final int scrollX = getScrollX();
            final int right = mTaskStackView.getMaxScroll();
            final int left = mTaskStackView.getMinScroll();
            final float x = getX(ev, pointerIndex);
            final float totalDelta = mLastMotionX + mLastMotionXRemainder - x;
            mTotalMotionX += Math.abs(totalDelta);
            final boolean isScrollSameVelocityX = mDownScrollX > scrollX == mInitialVelocity > 0;
            boolean isRtl = isRtl();
            // Without RTL, a negative velocity (finger moving toward smaller X) counts as
            // right-to-left; with RTL, a positive one does.
            final boolean isRightToLeftScroll = isRtl == true ? mInitialVelocity > 0 : mInitialVelocity < 0;
            boolean fling = shouldFlingForVelocity(mInitialVelocity);
            if(!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            LogUtils.d("SHZXRecents", "onDragUp - velocity: " + mInitialVelocity + ", isFling: " + fling + ", downTaskIndex: " + mDownTaskIndex + ", isScrollSameVelocityX: " + isScrollSameVelocityX + ", minFlingVelocity: " + mMinFlingVelocity);
            // At or past max scroll it springs back when the release is right-to-left or not a
            // fling. At or below min scroll it springs back when the release is not right-to-left
            // or not a fling. Other releases at a bound scroll normally.
            if ((scrollX >= right && (isRightToLeftScroll || !fling)) || (scrollX <= left && (!isRightToLeftScroll || !fling))) {
                mScroller.springBack(scrollX, 0, left, right, 0, 0);
            } else {
                int velocity = mInitialVelocity;

                TaskLayoutParams param = mTaskStackView.getTaskStackLayoutAlgorithm().getTaskLayoutParams(mTaskStackView.getTaskLayoutState());
                // One step of the stack: the scaled task width plus the column gap.
                int page = param.scaledTaskWidth + param.colGap;
                // Very fast releases and grid mode let the scroller choose a page-aligned target
                // itself. The velocity is negated because the scroll moves opposite to the finger.
                if (Math.abs(velocity) > mScrollPageMaxVelocity || mTaskStackView.isGridMode()) {
                    int finalX = (int) (getWidth() * OVER_SCROLL_RATIO);
                    mScroller.startScrollingPositioning(scrollX, -velocity, page, left, right, finalX);
                } else {
                    int finalPage;
                    if (Math.abs(velocity) > mScrollPageMinVelocity) {
                        // Moves exactly one page from the nearest one. With rotation other than 3,
                        // no RTL and velocity -900, the condition picks isRtl, which is false,
                        // giving nearest minus one. Rotation 3 reverses which velocity sign
                        // counts.
                        finalPage = getPageNearestToCenterOfScreen(scrollX) + ((((mTaskStackView.getLayoutRotation() == 3 && velocity > 0) || (mTaskStackView.getLayoutRotation() != 3 && velocity < 0)) ? isRtl : !isRtl) ? 1 : -1);
                    } else {
                        finalPage = getPageNearestToCenterOfScreen(scrollX);
                    }
                    int finalX = getScrollForPage(finalPage);
                    int delta = finalX - scrollX;
                    // Duration example: page 600 gives half page 300. A delta of 600 gives ratio 1
                    // and distance about 300 + 300 * 0.233 = 370. At velocity 900, 4 *
                    // round(411.1) = 1644 ms is capped to 600. Results are always clamped to
                    // 300..600 ms.
                    int pageWidth = page / 2;
                    final float distanceRatio = Math.min(1.f, 1.0f * Math.abs(delta) / (2 * pageWidth));
                    final float distance = pageWidth + pageWidth * distanceInfluenceForSnapDuration(distanceRatio);
                    velocity = Math.abs(velocity);
                    int duration = 4 * Math.round(1000 * Math.abs((distance / velocity)));
                    final int durationScrollX = Math.min(duration, 600);
                    int newDuration = durationScrollX < 300 ? 300 : durationScrollX;
                    mScroller.startScroll(scrollX, delta, newDuration);
                }
            }
            invalidate();
            if (mTaskStackView.isSwitchingLayoutMode()) {
                mTaskStackView.setSwitchingLayoutMode(false);
            }
        } else {
            // A horizontal end without a drag is treated as a tap outside the tasks and goes home.
            mTaskStackView.startHome();
        }
    }

    private void handleDragVertical(float y) {
        if (mTaskBeingDragged == null) {
            return;
        }
        // Measured from the down point, not the last move, minus the slop offset, so progress maps
        // directly to the finger position.
        float displacement = (y - mInitialMotionY) - mSubtractDisplacement;
        int direction = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
        final boolean isMovingUp;
        // Zero displacement keeps the current direction so the controller is not rebuilt
        // needlessly.
        if (displacement == 0) {
            isMovingUp = mCurrentAnimationIsGoingUp;
        } else {
            isMovingUp = displacement * direction < 0;
        }
        // Reversing direction swaps between the dismiss and lock animations and blocks a fling on
        // this release.
        if (isMovingUp != mCurrentAnimationIsGoingUp) {
            reInitAnimationController(isMovingUp);
            mFlingBlockCheck.blockFling();
        } else {
            mFlingBlockCheck.onEvent();
        }
        float currentShelfProgress = mCurrentAnimation.getProgressFraction();
        // Going up, progress follows the finger linearly within 0..1. Going down, only the damped
        // difference is added. For example, with an end of 450 px, displacement 90 and current
        // 0.1, the result is 0.1 + 0.1 / 2.371 ≈ 0.142.
        float deltaProgress = Utilities.boundToRange(mProgressMultiplier * displacement, 0, 1) - currentShelfProgress;
        float progress = Utilities.boundToRange(mProgressMultiplier * displacement, 0, 1);
        if (!mCurrentAnimationIsGoingUp) {
            progress = currentShelfProgress + dampingDragDown(currentShelfProgress, deltaProgress);
        }
        mCurrentAnimation.setPlayFraction(progress);
    }

    private void handleDragVerticalEnd(MotionEvent ev) {
        if (mTaskBeingDragged == null) {
            return;
        }
        final int activePointerId = mActivePointerId;
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        // The int cast applies before the integer division, so this is px/ms truncated toward
        // zero. For example, -2500 px/s gives -2. A fling therefore needs at least 2000 px/s.
        int velocity = (int) getYVelocity(velocityTracker, activePointerId) / 1000;
        boolean hasVelocity = Math.abs(velocity) > 1;
        boolean displacementExceeded = hasVelocity && mFlingBlockCheck.isBlocked();
        final boolean isAppPersisted = mTaskBeingDragged != null && CustomManager.getInstance(mContext).isPersistApps(mTaskBeingDragged);
        // A blocked fling loses its fling status but is remembered in displacementExceeded to
        // lengthen the return animation.
        hasVelocity = displacementExceeded ? false : hasVelocity;
        final float currentShelfProgress = mCurrentAnimation.getProgressFraction();
        final float interpolatedProgress = mCurrentAnimation.getInterpolatedProgress();
        boolean goingToEnd = false;
        int endAction = 3;
        float stiffness = 0;
        float damping = 0;
        long duration;
        if (mCurrentAnimationIsGoingUp) {
            if (hasVelocity) {
                // Rotation 1 flips the sign, so an upward fling in either rotation counts toward
                // dismissing.
                float velocityAlignedFling = velocity * (mTaskStackView.getLayoutRotation() == 1 ? -1 : 1);
                // A fling in the up direction dismisses the task.
                goingToEnd = velocityAlignedFling < 0 == mCurrentAnimationIsGoingUp;
                // A persisted application is never dismissed.
                if (goingToEnd && isAppPersisted) {
                    goingToEnd = false;
                }
                // A fling passes reason 4 to PendingAnimation.finish instead of the default 3.
                endAction = 4;
            } else {
                goingToEnd = interpolatedProgress > SUCCESS_TRANSITION_PROGRESS && !isAppPersisted;
                if (goingToEnd) {
                    stiffness = BASE_SLIDE_OUT_STIFFNESS;
                    damping = BASE_SLIDE_OUT_DAMPING_RADIO;
                    // Velocity is zeroed in both spring cases, so the spring starts from rest.
                    velocity = 0;
                } else {
                    stiffness = BASE_BACK_STIFFNESS;
                    damping = BASE_BACK_DAMPING_RADIO;
                    velocity = 0;
                }
            }

            // Based on the progress still to cover. Going to end from 0.4 with velocity -3 gives
            // max(2, 1.5) = 2 and 1200 / 2 * 0.6 = 360 ms.
            long fullLengthAnimDuration = calculateDuration(velocity,
                    goingToEnd ? 1 - currentShelfProgress : currentShelfProgress);
            if (displacementExceeded && !goingToEnd) {
                // A blocked fling that does not dismiss the task gets a longer duration.
                fullLengthAnimDuration *= LauncherAnimUtils.blockedFlingDurationFactor(velocity);
            }
            duration = fullLengthAnimDuration;
        } else {
            // Always go back to the start state when going down.
            goingToEnd = false;
            // For example, progress 0.5 gives 400 ms. The lock state is toggled using the reached
            // progress, except for persisted apps or when the helper matches the current home
            // activity class.
            duration = (long) (450 - 100 * currentShelfProgress);
            if(!isAppPersisted && !FenvaTecHelper.getInstance(mContext)
                    .isFenvaTec(OverviewComponentObserver.get(mContext)
                        .getHomeIntentClassName())) {
                mTaskStackView.toggleLockTask(mTaskBeingDragged, currentShelfProgress);
            }
        }

        // Copied into effectively final locals for the lambda, which runs when the controller
        // finishes.
        boolean finalGoingToEnd = goingToEnd;
        int finalEndAction = endAction;
        mCurrentAnimation.setEndAction(() -> onCurrentAnimationEnd(finalGoingToEnd, finalEndAction));

        LogUtils.d(TAG, "goingToEnd: " + goingToEnd + ", interpolatedProgress: " + interpolatedProgress
                + ", currentAnimationIsGoingUp: " + mCurrentAnimationIsGoingUp + ", fling: " + hasVelocity);

        // A dismissed task is added to the view's ignore set. Otherwise its Z animations are set
        // up for the return.
        if (goingToEnd) {
            mTaskStackView.addIgnoreTask(mTaskBeingDragged.getTask());
        } else {
            mTaskStackView.addTaskZAnimations(mTaskBeingDragged, false);
        }
        // Spring parameters are set only for a non-fling upward release. Fling and downward
        // releases use the duration-based overload.
        if (damping > 0 && stiffness > 0) {
            mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(), goingToEnd, velocity, mEndDisplacement, duration, damping, stiffness);
        } else {
            mCurrentAnimation.startWithVelocity(mTaskStackView.getContext(), goingToEnd, velocity, mEndDisplacement, duration);
        }
    }

    private boolean handleHideTaskMenu(MotionEvent ev) {
        // Every task view gets the chance to close its menu, because the loop does not stop at the
        // first. The down event is reported as handled if any menu was open.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mShowingMenu = false;

            for (final TaskView taskView : mTaskStackView.getTaskViews()) {
                if (taskView.closeMenuIfNeeded(ev)) {
                    mShowingMenu = true;
                }
            }

            LogUtils.d(TAG, "dispatchTouchEvent DOWN: mShowingMenu=" + mShowingMenu);
        }

        return mShowingMenu;
    }

    /**
     * Resets per-gesture motion state and finishes a leftover card animation via
     * forceFinishIfCloseToEnd(0f). Then it decides whether this touch catches a settling scroll.
     */
    private void handleTouchDown(MotionEvent ev, String intercept) {
        mLastMotionX = mInitialMotionX = getX(ev, 0);
        mLastMotionY = mInitialMotionY = getY(ev, 0);
        mActivePointerId = ev.getPointerId(0);
        mLastMotionXRemainder = 0;
        mTotalMotionX = 0;
        mSubtractDisplacement = 0;
        if (mCurrentAnimation != null) {
            mCurrentAnimation.forceFinishIfCloseToEnd(0f);
        }
        mTaskBeingDragged = mTaskStackView.findTaskViewAt(mInitialMotionX, mInitialMotionY);
        final int finalPos = mScroller.getFinalPos();
        final int currPos = mScroller.getCurrPos();
        final int settlingDistance = Math.abs(finalPos - currPos);
        // The scroll is caught only while it is still moving and at least a third of the page slop
        // from its target. For example, with a slop of 24, that means 8 px or more away.
        boolean isClose = !mScroller.isFinished() && settlingDistance >= mPageSlop / 3;
        boolean finished = true ? !isClose : false;
        mDownScrollX = getScrollX();
        mDownTaskIndex = getSlideTargetPage(getScrollX(), 0, 0f, 0f);
        // Near the end of a settle, the scroll is aborted and replaced by a 50 ms scroll to the
        // page nearest the intended final position. The stack then lands on a page instead of
        // stopping between two.
        if (finished) {
            mIsBeingDragged = false;
            mSwipeType = SWIPE_NONE;
            if(!mScroller.isFinished()) {
                mScroller.abortAnimation();
                int pageIndex = getPageNearestToCenterOfScreen(finalPos);
                int dest = getScrollForPage(pageIndex);
                mScroller.startScroll(currPos, dest - currPos, 50);
            }
        } else {
            if(!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // Catching a moving scroll claims the gesture at once as horizontal, so
            // onInterceptTouchEvent returns true for this down event.
            mIsBeingDragged = true;
            mSwipeType = SWIPE_HORIZONTAL;
        }
        onTaskViewTouchedDown(mTaskBeingDragged);
    }

    /**
     * SWIPE_SCALE and SWIPE_NONE have no end handling here; resetTouch alone clears their state.
     */
    private void handleTouchUp(MotionEvent ev) {
        if (mSwipeType == SWIPE_HORIZONTAL) {
            handleDragHorizontalEnd(ev);
        } else if (mSwipeType == SWIPE_VERTICAL_UP
                || mSwipeType == SWIPE_VERTICAL_DOWN) {
            handleDragVerticalEnd(ev);
        }
    }

    private void invalidate() {
        mTaskStackView.invalidate();
    }

    private boolean isRtl() {
        return mTaskStackView.isRtl();
    }

    private void onCurrentAnimationEnd(boolean success, int animEndReason) {
        // Finishes the pending animation with the real result first. clearState then finds it null
        // and does not finish it again with failure.
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(success, animEndReason);
            mPendingAnimation = null;
        }
        clearState();
    }

    private void onDragStart() {
        LogUtils.d("SHZXRecents", "onDragStart - task: " + mTaskBeingDragged);
        if(!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    private void onDragVerticalStart() {
        // A null target means the vertical drag is not on a card, so no animation is created.
        if (mTaskBeingDragged == null) {
            return;
        }
        if (mCurrentAnimation == null) {
            reInitAnimationController(mSwipeType == SWIPE_VERTICAL_UP);
            mDisplacementShift = 0;
        } else {
            // Resuming a running animation pauses it at its current fraction instead of rebuilding
            // it.
            mDisplacementShift = mCurrentAnimation.getProgressFraction() / mProgressMultiplier;
            mCurrentAnimation.pause();
        }
        mFlingBlockCheck.unblockFling();
    }

    private void onScale() {
        // The ratio of the current to the previous span. Spans of 200 then 220 give 1.1, which is
        // above 1 and selects layout mode 0; shrinking selects 4.
        float scaleFactor = 1f;
        if(mPrevSpan > 0) {
            scaleFactor = mCurrSpan / mPrevSpan;
        }
        LogUtils.d(TAG, "onScale - scaleFactor: " + scaleFactor);
        int layoutMode = scaleFactor > 1f ? 0 : 4;
        if(mIsLayoutModeChanging) {
            return;
        }
        if (mTaskStackView.getTaskLayoutState().getLayoutMode() != layoutMode
                && !FenvaTecHelper.getInstance(mContext).isFenvaTec(OverviewComponentObserver.get(mContext).getHomeIntentClassName())) {
            // The latch is set even when no task is under the touch and no change is requested, so
            // one pinch triggers at most one attempt.
            mIsLayoutModeChanging = true;
            RecentsView recentsView = (RecentsView) mTaskStackView.getParent();
            if (mTaskBeingDragged != null) {
                recentsView.doChangeLayoutMode();
            }
        }
    }

    private void onScaleBegin() {
        LogUtils.d(TAG, "onScaleBegin");
        // Claims the gesture so later moves in onTouchEvent go to performScale.
        mSwipeType = SWIPE_SCALE;
        mIsBeingDragged = true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = getX(ev, newPointerIndex);
            mLastMotionY = getY(ev, newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
        if (mIsScaleGestureLike) {
            // The pointer count still includes the pointer being lifted, so the pinch ends when
            // fewer than two remain.
            if ((ev.getPointerCount() - 1) < 2) {
                mIsScaleGestureLike = false;
                mInProgress = false;
            }
        }
    }

    private void onTaskViewTouchedDown(TaskView view) {
        LogUtils.d(TAG, "onTaskViewTouchedDown - taskView: " + (view != null ? view.getTask() : "null"));
    }

    /**
     * Repeats the span computation in determineGestureType without the host-support and
     * active-pointer checks. It only runs once SWIPE_SCALE is set.
     */
    private void performScale(MotionEvent ev) {
        final int pointerCount = ev.getPointerCount();
        if (pointerCount > 1) {
            float focusX = 0;
            float focusY = 0;
            for (int i = 0; i < pointerCount; ++i) {
                focusX += getX(ev, i);
                focusY += getY(ev, i);
            }
            focusX /= pointerCount;
            focusY /= pointerCount;
            float devSumX = 0;
            float devSumY = 0;
            for (int i = 0; i < pointerCount; ++i) {
                devSumX += Math.abs(getX(ev, i) - focusX);
                devSumY += Math.abs(getY(ev, i) - focusY);
            }
            final float devX = 2 * devSumX / pointerCount;
            final float devY = 2 * devSumY / pointerCount;
            final float spanX = devX;
            final float spanY = devY;
            final float spanSqrt = (float) Math.hypot(spanX, spanY);
            boolean wasInProgress = mInProgress;
            mFocusX = focusX;
            mFocusY = focusY;
            if (!mInProgress && spanSqrt >= mMinSpan) {
                mIsScaleGestureLike = true;
                mCurrSpanX = spanX;
                mPrevSpanX = spanX;
                mCurrSpanY = spanY;
                mPrevSpanY = spanY;
                mCurrSpan = spanSqrt;
                mPrevSpan = spanSqrt;
                mPrevTime = mCurrTime;
                mInProgress = true;
                onScaleBegin();
            } else {
                if (!wasInProgress) {
                    mIsScaleGestureLike = false;
                    mInProgress = false;
                } else {
                    mCurrSpanX = spanX;
                    mCurrSpanY = spanY;
                    mCurrSpan = spanSqrt;
                    onScale();
                    mPrevSpanX = mCurrSpanX;
                    mPrevSpanY = mCurrSpanY;
                    mPrevSpan = mCurrSpan;
                    mPrevTime = mCurrTime;
                }
            }
        }
    }

    /**
     * Inits {@link #mCurrentAnimation} for dismissing (going up) or locking (going down)
     * the dragged task.
     */
    private void reInitAnimationController(boolean goingUp) {
        // A no-op when the direction is unchanged. Otherwise the old animation is rewound to 0 and
        // abandoned before the new one is built.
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

        final int direction = mTaskStackView.getLayoutRotation() == 1 ? -1 : 1;
        if (goingUp) {
            // Both animations use 350 as their last argument. The dismiss end displacement is the
            // negated dismiss distance, flipped by direction.
            mPendingAnimation = mTaskStackView.createTaskDismissAnimation(mTaskBeingDragged, true, true, 350);
            mEndDisplacement = -mTaskStackView.getTaskDismissDistance(mTaskBeingDragged.getTask()) * direction;
        } else {
            mPendingAnimation = mTaskStackView.createTaskLockAnimation(mTaskBeingDragged, 350);
            mEndDisplacement = RecentsUtils.dpToPx(mTaskStackView.getContext(), 150f) * direction;
        }

        if (mCurrentAnimation != null) {
            // Detaches clearState from the old controller so its later cancellation cannot wipe
            // the new state.
            mCurrentAnimation.setOnCancelRunnable(null);
        }
        mCurrentAnimation = mPendingAnimation.createPlaybackController()
                .setOnCancelRunnable(this::clearState);
        // This class is itself the animator listener registered on the new controller's target.
        mCurrentAnimation.getTarget().addListener(this);
        mCurrentAnimation.dispatchOnStart();

        mProgressMultiplier = 1 / mEndDisplacement;
    }

    private void releaseVelocityTracker() {
        // Nulled after recycling so the next gesture obtains a fresh tracker instead of reusing a
        // recycled one.
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Leaves mCurrentAnimation and mSwipeType alone, so a released card keeps animating.
     * handleTouchDown sets the swipe type again on the next gesture.
     */
    private void resetTouch() {
        mActivePointerId = INVALID_POINTER;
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

    private void scrollBy(int x) {
        mScroller.scrollBy(x);
    }

    private void setScrollState(int swipeType) {
        LogUtils.d(TAG, "swipeType: " + typeToString(swipeType));
    }

    /**
     * Strictly greater than the density-scaled 400 dp/s threshold.
     */
    private boolean shouldFlingForVelocity(int velocity) {
        return Math.abs(velocity) > mFlingThresholdVelocity;
    }

    private void snapToDestination() {
        final int scrollX = getScrollX();
        final int rightBound = mTaskStackView.getMaxScroll();
        final int leftBound = mTaskStackView.getMinScroll();
        int stopX = getScrollForPage(getPageNearestToCenterOfScreen(scrollX));
        // The page target is clamped into [min scroll, max scroll] before being applied.
        int x = Math.max(leftBound, Math.min(stopX, rightBound));
        mScroller.setScroll(x, true);
    }

    private static String typeToString(int swipeType) {
        switch (swipeType) {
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
            default:
                return "unknown type: " + swipeType;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true for the whole gesture when a task menu was open at touch down.
        return handleHideTaskMenu(ev);
    }

    public void endCurrentAnimation() {
        // Jumps any running card animation to its end.
        if (mCurrentAnimation != null) {
            mCurrentAnimation.end();
        }
    }

    /**
     * Same as {@link #getDescendantCoordRelativeToSelf(View, View, float[], boolean)}
     * without including the root view's scroll.
     */
    public float getDescendantCoordRelativeToSelf(View ancestor, View descendant,
                                                  float[] coord) {
        // Leaves out the root view's scroll.
        return getDescendantCoordRelativeToSelf(ancestor, descendant, coord, false);
    }

    /**
     * Given a coordinate relative to the descendant, find the coordinate in a parent view's
     * coordinates.
     *
     * @param ancestor         the parent view to get the coordinate in.
     * @param descendant       the descendant view to reference from.
     * @param coord            the coordinate to offset, specified in the descendant's coordinates for the
     *                         first 2 elements and return the transformed coordinates in the ancestor's
     *                         coords for the first two elements.
     * @param includeRootScroll whether to add root view's scroll.
     * @return The factor of the displacement due to scaling
     */
    public float getDescendantCoordRelativeToSelf(View ancestor, View descendant,
                                                  float[] coord, boolean includeRootScroll) {
        // The utility takes the descendant first and the ancestor second, the reverse of this
        // method's parameters.
        return Utilities.getDescendantCoordRelativeToAncestor(descendant, ancestor, coord,
                includeRootScroll);
    }

    /**
     * Rounded version of {@link #getDescendantCoordRelativeToSelf(View, View, float[])}.
     */
    public float getDescendantCoordRelativeToSelf(View ancestor, View descendant,
                                                  int[] coord) {
        // Copies into the shared mTmpXY, converts, then rounds back into the caller's array. The
        // result overwrites mTmpXY.
        mTmpXY[0] = coord[0];
        mTmpXY[1] = coord[1];
        float scale = getDescendantCoordRelativeToSelf(ancestor, descendant, mTmpXY);
        Utilities.roundArray(mTmpXY, coord);
        return scale;
    }

    @Override
    public boolean isHandlingTouch() {
        // True from the moment a scroll, card drag or pinch is claimed until resetTouch.
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int childCount = mTaskStackView.getChildCount();
        // With no children there is nothing to scroll or drag, so events are not even tracked.
        if (childCount <= 0) {
            return false;
        }
        acquireVelocityTrackerAndAddMovement(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A down event the stack wants to delegate is intercepted at once, skipping
        // handleTouchDown for that event.
        if (action == MotionEvent.ACTION_DOWN && mTaskStackView.needDelegateTouchEvent(event)) {
            LogUtils.d(TAG, "onInterceptTouchEvent needDelegateTouchEvent");
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                determineGestureType(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Up or cancel seen only here means no gesture was claimed, so state is reset and the
            // event goes to the children.
            case MotionEvent.ACTION_UP:
                resetTouch();
                return false;
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event, "onInterceptTouchEvent");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, "Pointer down!");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "Pointer up!");
                onSecondaryPointerUp(event);
                break;
        }
        // Returning true once a drag is claimed hands the rest of the stream to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTaskStackView.getChildCount() <= 0) {
            return false;
        }
        // The delegate gets first chance; if it consumes the event, nothing here runs for it.
        if (mTaskStackView.needDelegateTouchEvent(ev)) {
            if (mTaskStackView.getVivoTouchDelegate().onTouchEvent(ev)) {
                return true;
            }
        }
        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // handleTouchDown already ran in onInterceptTouchEvent; this only stops scrolling
                // and records the start point again.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = mInitialMotionX = getX(ev, 0);
                mLastMotionY = mInitialMotionY = getY(ev, 0);
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(mActivePointerId);
                if (index == -1) {
                    // A move missing the active pointer is consumed and ignored.
                    return true;
                }
                if (mIsBeingDragged) {
                    if (mSwipeType == SWIPE_SCALE) {
                        performScale(ev);
                    } else {
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        final float x = getX(ev, pointerIndex);
                        final float y = getY(ev, pointerIndex);
                        handleDrag(x, y);
                    }
                    break;
                } else {
                    determineGestureType(ev);
                    break;
                }
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A release with no claimed gesture, such as a tap on empty space, goes home after
                // the end handler runs.
                handleTouchUp(ev);
                if (!mIsBeingDragged) {
                    mTaskStackView.startHome();
                }
                resetTouch();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger becomes the active pointer. Resetting the last motion point to it
                // prevents a jump in the next delta.
                final int index = ev.getActionIndex();
                final float x = getX(ev, index);
                final float y = getY(ev, index);
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }

}
