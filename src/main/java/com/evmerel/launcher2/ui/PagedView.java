/*
 * Horizontally paged container that lays its child pages side by side and scrolls between them
 * with a spline scroller. It can also wrap around, so the last page leads back to the first. Touch
 * input goes from onInterceptTouchEvent and onTouchEvent through determineScrollingStart and
 * handleScrollMove, which drag the scroll while the finger moves. On release, handleTouchUp or
 * determinePageSnap pick a target page and hand it through flingToPage or scrollToPage to
 * animateToPage. computeScroll advances the scroller each frame and, once it stops, commits
 * nextPage into currentPage. scrollTo keeps an unbounded logical position apart from the displayed
 * one, so wrapping, overscroll and reordering stay consistent.
 */
package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import anim.strategy.AnimStrategyFactory;
import app.drag.DragController;
import animation2.LevelView;
import log2.Logger;
import app.launcher.screen.LayoutMetrics;
import app.morph.MorphController;
import app.grid.SplineScroller;
import iconstyle.VivoAnimationUtils;
import launcher.touch.TouchTracker;
import launcher.transition.BlurAnimController;
import launcher.transition.LauncherTransitionController;
import app.util3.LauncherUtilities;
import launcher.event.WidgetEventControl;

import java.util.ArrayList;

public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Base for scaledPageDuration, multiplied by the display density once in initPagedView.
     */
    public static int flingDurationBase = 500;
    /**
     * Read from the environment config when the class loads. flingToPage caps its computed
     * duration at maxSnapDuration, and a cancelled pre-scroll snaps in half the default duration.
     */
    public static final Integer defaultSnapDuration = LauncherEnvironmentManager.getInstance().getConfig().getDefaultSnapDuration();
    public static final Integer maxSnapDuration = LauncherEnvironmentManager.getInstance().getConfig().getMaxSnapDuration();
    /**
     * Scratch objects shared by every instance. toLocalPoint and toParentPoint return tempPoints
     * itself, so a caller must read the result before the next call overwrites it.
     */
    public static final Matrix invertedMatrix = new Matrix();
    public static final float[] tempPoints = new float[2];
    public static final int[] tempInts = new int[2];
    public static final Rect tempRect = new Rect();
    public static final RectF tempRectF = new RectF();
    /**
     * Scroll width of one full loop over all pages, set in updatePageBounds. With three 960 px
     * pages and 60 px spacing it is 3060. Cyclic scroll positions are taken modulo this value.
     */
    public int cycleX;
    public int screenWidth;
    public float downX;
    public float density;
    public float downY;
    public float lastMotionTime;
    /**
     * Scroll x at ACTION_DOWN. updateDragViewTranslation adds the scrolling done since then to the
     * dragged page's offset.
     */
    public float downScrollX;
    public float scrollAccumulator;
    public float lastMotionX;
    public float lastMotionY;
    /**
     * Left edge of each child from the last onLayout, less padding and viewport offset. RTL scroll
     * targets read it through getPageLeftOffset.
     */
    public int[] pageLeftOffsets;
    public int pageCountOnLastLayout;
    /**
     * Pending log of the last page laid out. Each onLayout removes the previous runnable before
     * posting a new one, so only the latest layout is logged.
     */
    public Runnable layoutLogRunnable;
    public LevelView indicator;
    /**
     * Scroll x actually shown, after scrollTo has wrapped it or added overscroll. getScreenCenter
     * and the tips translation read this rather than getScrollX.
     */
    public int displayScrollX;
    /**
     * Lazily filled per-page caches in which -1 means not yet computed. resetPageCaches rebuilds
     * them when the page count, spacing or measurement changes. scaledPageOffsetCache replaces
     * pageOffsetCache while childScale is not 1.
     */
    public int[] pageOffsetCache;
    public int[] childOffsetCache;
    public int[] scaledPageOffsetCache;
    /**
     * Page being dragged in reorder mode; null outside it.
     */
    public View dragView;
    public VelocityTracker velocityTracker;
    public float dragViewStartLeft;
    public SplineScroller scroller;
    public Runnable pendingReorderRunnable;
    public Interpolator defaultInterpolator;
    public int previousPage;
    public int currentPage;
    public boolean isReordering;
    public int postReorderAnimationCount;
    public Runnable postReorderRunnable;
    public int touchSlop;
    public float parentDownMotionX;
    public int pagingTouchSlop;
    public float parentDownMotionY;
    public int maxFlingVelocity;
    public int scaledPageDuration;
    public int flingVelocityFloor;
    public int minFlingVelocity;
    public int preScrollVelocity;
    public float dragViewStartTranslationX;
    /**
     * Resting scroll x of the last page. Outside cycling, scrollTo treats anything below 0 or
     * beyond this value as overscroll.
     */
    public int maxScrollX;
    /**
     * Quarter and three-quarter screen widths. Beyond them handleScrollMove halves the reversal
     * threshold, so a change of direction near an edge registers sooner.
     */
    public int leftEdgeThreshold;
    public int rightEdgeThreshold;
    /**
     * Logical scroll position that follows the finger without wrapping or clamping. scrollBy and
     * snap deltas are computed from it, so a wrapped or overscrolled display position never loses
     * how far the gesture really went.
     */
    public int unboundedScrollX;
    /**
     * Set by handleScrollMove when the pointer's direction flips during the current move. For that
     * step it lets computeFlingPosition return a position behind the current one.
     */
    public boolean slotChanged;
    /**
     * Part of the last step that computeFlingPosition kept. It is reused as the step when the
     * pointer reports no movement.
     */
    public int snapOffset;
    /**
     * One twelfth of the screen width. computeFlingPosition subtracts it at both sides when it
     * weighs how close the finger is to the edge it moves toward.
     */
    public int edgeMargin;
    /**
     * Target page of a running snap, or -1 when none. getNextPage falls back to currentPage in
     * that case, and computeScroll commits the target once the scroller stops.
     */
    public int nextPage = -1;
    /**
     * Page to show after the next layout that changes the page count while no scroll runs. -1001
     * means none was requested.
     */
    public int restorePage = -1001;
    // 0 rest, 1 scrolling, 2 previous page, 3 next page, 4 pre-scrolling, 5 reordering
    public int touchState = 0;
    public boolean pageMoving = false;
    public boolean snapping = false;
    /**
     * Scale applied to page widths in all offset maths. setChildrenScale changes it and re-lays
     * the pages at once.
     */
    public float childScale = 1.0F;
    public ArrayList<PageSwitchListener> pageSwitchListeners = new ArrayList<>();
    /**
     * Scratch output for getVisiblePageRange during dispatchDraw.
     */
    public int[] visiblePageRange = new int[2];
    /**
     * cycleScrollEnabled is the requested setting. isCycling is the one in effect: it is true only
     * while cycling is enabled and more than one page exists, and it is recomputed on every child
     * add or remove.
     */
    public boolean cycleScrollEnabled = false;
    public int lastLayoutOrientation = 0;
    public boolean needsCurrentPageUpdate = false;
    public boolean layoutCompleted = true;
    public boolean isCycling = true;
    /**
     * Gap between pages. -1 asks onMeasure to derive it from the first page's side margins.
     */
    public int pageSpacing = -1;
    public int pageSpacingOnLastLayout = -1;
    /**
     * While true, the next onLayout with a valid currentPage scrolls to that page and then clears
     * the flag.
     */
    public boolean firstLayout = true;
    /**
     * Guards beginScrollOnce and endScrollOnce, so onScrollStart and onScrollEnd fire once per
     * scroll.
     */
    public boolean scrollInProgress = false;
    public boolean scrollEndPending = false;
    /**
     * Scratch range filled by getFreeScrollPageRange.
     */
    public int[] pageRange = new int[2];
    /**
     * Set by endReordering and cleared when the dragged page's return animation ends. While it is
     * set, animateToPage and computeScroll skip their invalidate calls.
     */
    public boolean reorderAnimating = false;
    /**
     * Page that the posted reorder runnable will move the dragged page to, or -1. It keeps
     * repeated moves over the same page from posting the runnable again.
     */
    public int pendingHoverPage = -1;
    public boolean isReorderStarted = false;
    public boolean overscrollEnabled = true;
    public boolean freeScrollEnabled = false;
    public int freeScrollMinX = -1;
    public int freeScrollMaxX = -1;
    /**
     * Reset on each ACTION_DOWN. While true, a move faster than 7000 px/s can take the gesture
     * away from a scrollable widget. Once the widget has been given the gesture the flag is
     * cleared, so the widget keeps it until the next down.
     */
    public boolean fastFlingOverride = true;
    @ViewDebug.ExportedProperty(category = "launcher")
    public Rect viewportRect = new Rect();
    /**
     * Two density-independent pixels, rounded: density 3 gives 6, and half of it, rounded, gives
     * 3. handleScrollMove requires the finger to reverse by more than this before it flips the
     * scroll direction.
     */
    public final int scrollThresholdPx = (int) (getResources().getDisplayMetrics().density * 2.0F + 0.5F);
    public final int halfScrollThresholdPx = (int) (scrollThresholdPx / 2.0F + 0.5F);
    /**
     * When set, computeFlingPosition holds nothing back and follows the projected position
     * directly.
     */
    public boolean flingDisabled = false;
    /**
     * Chooses, in handleScrollMove, between plain finger following and the velocity-projected
     * position from computeFlingPosition.
     */
    public boolean velocityFollowEnabled = false;
    /**
     * Velocity multiplier in computeFlingPosition: 2000 px/s with factor 18 projects 36 px ahead
     * of the finger.
     */
    public int flingFactor = 18;
    /**
     * Last x seen by onPointerDown and onPointerMove; the next raw move scrolls by the difference
     * from it.
     */
    public float lastMoveX = 0.0F;
    public float lastMoveY = 0.0F;
    /**
     * When true, finger moves only invalidate, instead of calling scrollBy.
     */
    public boolean deferScrollToInvalidate = false;
    /**
     * Set on each down. cancelLongPressOnPage clears it, so the page's long press is cancelled at
     * most once per gesture.
     */
    public boolean longPressPending = true;
    /**
     * True once a second pointer has gone down in the current gesture. handleTouchUp uses it to
     * decide which tracked pointer was lifted.
     */
    public boolean multiTouchDown = false;
    /**
     * When true, determineScrollingStart doubles the velocity a pre-scroll needs.
     */
    public boolean moveFromItemOrWidget = false;
    /**
     * Tracks up to two pointers, ids 0 and 1, for the current gesture.
     */
    public TouchTracker fingerManager;

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the scroller before setDefaultInterpolator, which writes into it, then derives every
     * density-based threshold. At density 3 the minimum fling velocity is 510 px/s, the fling
     * floor 4500 and the pre-scroll velocity 450. A 1080 px wide screen gives an edge margin of 90
     * and edge thresholds at 270 and 810.
     */
    private void initPagedView() {
        scroller = new SplineScroller(getContext());
        setDefaultInterpolator(new EaseOutQuintInterpolator());
        currentPage = 0;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float displayDensity = getResources().getDisplayMetrics().density;
        density = displayDensity;
        scaledPageDuration = (int) (flingDurationBase * displayDensity);
        minFlingVelocity = (int) (170.0F * displayDensity);
        flingVelocityFloor = (int) (1500.0F * displayDensity);
        preScrollVelocity = (int) (displayDensity * 150.0F);
        // Registers itself, so onChildViewAdded and onChildViewRemoved keep caches, bounds and
        // cycling current.
        setOnHierarchyChangeListener(this);
        setWillNotDraw(false);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        screenWidth = widthPixels;
        edgeMargin = widthPixels / 12;
        leftEdgeThreshold = widthPixels / 4;
        rightEdgeThreshold = widthPixels * 3 / 4;
    }

    /**
     * Ends app open and close transition animations that are still running when pages start to
     * move. With async boost off, a running animation is ended whenever its target exists. With
     * async boost on, it is ended only when the custom layout container is open, the workspace is
     * translated and lite mode is off. The open animation is ended only while its target still
     * reports unfinished work.
     */
    private void checkAppTransitionAnim(LauncherTransitionController controller) {
        final boolean customLayoutOpen = Launcher.getInstance() != null
                && Launcher.getInstance().getCustomLayoutContainer() != null
                && Launcher.getInstance().isWorkspaceTranslated()
                && !LauncherEnvironmentManager.getInstance().isLiteMode();
        BlurAnimController openAnimInfo = controller.getCurrentTarget();
        if (controller.isOpenAnimRunning() && openAnimInfo != null && !openAnimInfo.isAllAnimFinished()) {
            Logger.d("Launcher.PagedView", "onPageBeginMoving, open app transition anim is running!"
                    + " break 1 :" + getScrollX());
            if (!AnimStrategyFactory.isAsyncBoost() || customLayoutOpen) {
                openAnimInfo.endAllAnimDefault();
            }
        }
        BlurAnimController closeAnimInfo = controller.getActiveTarget();
        if (controller.isCloseAnimRunning() && closeAnimInfo != null) {
            Logger.d("Launcher.PagedView", "onPageBeginMoving, close app transition anim is running!"
                    + " break 2:" + getScrollX());
            if (!AnimStrategyFactory.isAsyncBoost() || customLayoutOpen) {
                closeAnimInfo.endAllAnimDefault();
            }
        }
    }

    private void logChildLayout(int index, int childLeft, int childTop, int childPaddingTop, int childPaddingLeft,
                                int measuredWidth, int measuredHeight, long time) {
        Logger.d("Launcher.PagedView",
                "onLayout cellLayout[" + index + "], childLeft=" + childLeft + ", childTop=" + childTop
                + ", mPageSpacing=" + pageSpacing + ", childPaddingTop=" + childPaddingTop
                + ", childPaddingLeft=" + childPaddingLeft + ", child.getMeasuredWidth()=" + measuredWidth
                + ", child.getMeasuredHeight()=" + measuredHeight + ", time=" + time);
    }

    /**
     * Pushes page count and position to the indicator only when the count is positive and the
     * position lies in 0..count, count included. A count of zero resets only the total. Any other
     * combination leaves the indicator unchanged.
     */
    private void updateIndicator(int pageSize, int pos) {
        if (indicator != null) {
            Logger.d("Launcher.PagedView", "updateIndicator setTotal and level totalPage:"
                    + pageSize + ",currentPage:" + pos);
            if (pageSize > 0 && pos >= 0 && pos <= pageSize) {
                indicator.setTotalLevel(pageSize);
                indicator.setCurrentLevel(pos);
            } else if (pageSize == 0) {
                indicator.setTotalLevel(0);
            }
        }
    }

    /**
     * Maps a distance ratio in [0, 1] to a small signed factor: negative below 0.5, zero at 0.5,
     * positive above it. flingToPage uses it to shorten the assumed travel for short snaps and
     * lengthen it for long ones.
     */
    private float sineInterpolate(float t) {
        return (float) Math.sin((float) ((t - 0.5F) * 0.4712389167638204));
    }

    /**
     * Resting scroll x of currentPage, computed as scrollToPage does it. ACTION_UP compares it
     * with getScrollX and skips the snap when the page already sits there.
     */
    private int getCurrentPageScroll() {
        if (LauncherUtilities.isRtl()) {
            return getPageLeftOffset(currentPage);
        }
        return getPageOffset(currentPage) - getPageCenterOffset(currentPage);
    }

    /**
     * Lazily obtains the tracker, so it exists from the first event either touch entry point sees.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Clears and recycles the tracker, logs an IllegalStateException from either call, and always
     * drops the reference so the next event obtains a fresh one.
     */
    private void releaseVelocityTracker() {
        VelocityTracker tracker = velocityTracker;
        if (tracker != null) {
            try {
                tracker.clear();
                velocityTracker.recycle();
            } catch (IllegalStateException e) {
                Logger.e("Launcher.PagedView", "releaseVelocityTracker: exception : ", e);
            }
            velocityTracker = null;
        }
    }

    private void resetTouchState() {
        cancelTouch(true);
    }

    /**
     * Finds the page whose laid-out centre is nearest the viewport centre for the given scroll x.
     * It uses actual child lefts rather than the offset caches, and the RTL snap paths rely on it.
     * Ties keep the lower index, and the result is -1 only when there are no pages.
     */
    private int getNearestPageIndexAt(int scrollX) {
        int screenCenter = getViewportOffsetX() + scrollX + getViewportWidth() / 2;
        int childCount = getChildCount();
        int minDistance = Integer.MAX_VALUE;
        int nearestPage = -1;
        for (int i = 0; i < childCount; i++) {
            int halfWidth = getCellLayout(i).getMeasuredWidth() / 2;
            int distance = Math.abs(getViewportOffsetX() + getPageRelativeLeft(i) + halfWidth - screenCenter);
            if (distance < minDistance) {
                nearestPage = i;
                minDistance = distance;
            }
        }
        return nearestPage;
    }

    /**
     * Enabling recomputes the free-scroll bounds and pulls currentPage into the allowed range.
     * Overscroll is always set to the opposite of free scroll.
     */
    private void setEnableFreeScroll(boolean freeScroll) {
        freeScrollEnabled = freeScroll;
        if (freeScroll) {
            updateFreeScrollBounds();
            getFreeScrollPageRange(pageRange);
            if (getCurrentPage() < pageRange[0]) {
                setCurrentPage(pageRange[0]);
            } else if (getCurrentPage() > pageRange[1]) {
                setCurrentPage(pageRange[1]);
            }
        }
        setEnableOverscroll(!freeScroll);
    }

    private void setUnboundedScrollX(int x) {
        unboundedScrollX = x;
        Logger.debugDisabled("Launcher.PagedView", "setUnboundedScrollX mUnboundedScrollX : " + unboundedScrollX);
    }

    /**
     * Linear overscroll capped at half the width. Progress is amount / width * 0.5, clamped to
     * ±0.5, then multiplied by the width. At width 1000, an amount of 400 shows 200 px past the
     * edge, and 1500 caps at 500. Negative amounts stretch before the first page, others beyond
     * maxScrollX.
     */
    public void applyOverscrollX(float amount) {
        float screenWidth = getMeasuredWidth();
        float overscrollProgress = amount / screenWidth * 0.5F;
        // Zero progress returns before the sign is taken, which would otherwise divide zero by
        // zero.
        if (overscrollProgress == 0.0F) {
            return;
        }
        int overscrollAmount = Math.round((Math.abs(overscrollProgress) >= 0.5F
                ? overscrollProgress / Math.abs(overscrollProgress) * 0.5F : overscrollProgress) * screenWidth);
        if (amount < 0.0F) {
            displayScrollX = overscrollAmount;
        } else {
            displayScrollX = maxScrollX + overscrollAmount;
        }
        super.scrollTo(displayScrollX, getScrollY());
        invalidate();
    }

    /**
     * Central snap routine. It records the target as nextPage, starts the page-moving and scroll
     * callbacks, and runs the scroller from unboundedScrollX by delta. Immediate forces zero
     * duration. Otherwise a duration of 0 means one millisecond per pixel, so a 300 px delta takes
     * 300 ms. Spring mode hands the initial velocity to the scroller in place of a plain timed
     * scroll.
     */
    public void animateToPage(int whichPage, int duration, int delta, boolean immediate,
                              TimeInterpolator interpolator, float initialVelocity, boolean spring) {
        Logger.d("Launcher.PagedView", "snapToPage whichPage:" + whichPage + ",duration:"
                + duration + ",delta:" + delta + ",immediate:" + immediate + ",spring:" + spring);
        onSnapStart(duration);
        setNextPage(LauncherUtilities.clampInt(whichPage, 0, getChildCount() - 1));
        // During a drag (state 1) the pages are already moving, so beginPageMoving is not
        // repeated.
        if (touchState != 1) {
            beginPageMoving();
        }
        awakenScrollBars(duration);
        int scrollDuration;
        if (immediate) {
            scrollDuration = 0;
        } else {
            scrollDuration = duration == 0 ? Math.abs(delta) : duration;
        }
        // A zero-length scroll skips onScrollStart, so the later endScrollOnce finds nothing to
        // close.
        if (scrollDuration != 0) {
            beginScrollOnce();
        }
        SplineScroller pageScroller = scroller;
        if (pageScroller != null) {
            // A running scroll is aborted first, so the new one starts cleanly from the current
            // unbounded position.
            if (!pageScroller.isFinished()) {
                stopScrolling();
            }
            if (interpolator != null) {
                scroller.setInterpolator(interpolator);
            } else {
                scroller.setInterpolator(defaultInterpolator);
            }
            if (spring) {
                scroller.startSpringFling(unboundedScrollX, delta, scrollDuration, initialVelocity);
            } else {
                scroller.startScroll(unboundedScrollX, 0, delta, 0, scrollDuration);
            }
        }
        // Ends the scroll at once and runs computeScroll synchronously, so the jump and the commit
        // of nextPage happen before this call returns.
        if (immediate) {
            endScrollOnce();
            computeScroll();
        }
        snapping = true;
        notifyPageSwitchListeners(true);
        // Suppressed while the reorder return animation runs.
        if (!reorderAnimating) {
            invalidate();
        }
        // Shows the target page, not the page the snap starts from.
        updateIndicator(getChildCount(), getNextPage());
    }

    public void snapToPageWithInterpolator(int whichPage, int duration, TimeInterpolator interpolator) {
        scrollToPage(whichPage, duration, false, interpolator);
    }

    /**
     * Drags the scroll by the pointer's horizontal movement. The page slot records direction: 2
     * rightward, 1 leftward, -1 undecided. The slot flips only after the finger reverses by more
     * than scrollThresholdPx from the furthest point reached, which is stored as the anchor.
     * Inside that band the last x is reused, so small wobbles do not pull the page back. The
     * whole-pixel part of the resulting delta is scrolled and the fraction is carried in accumX.
     */
    public void handleScrollMove(MotionEvent event, ActivePointer activePointer) {
        if (activePointer != null && !activePointer.isPointerReleased()) {
            // The same event can arrive more than once, for example once per pointer, and a repeat
            // is ignored. The event time is then stored through setDownTime for the next
            // comparison.
            if (event.getEventTime() == activePointer.getDownTime()) {
                return;
            }
            activePointer.setDownTime(event.getEventTime());
            // The tracked pointer is not part of this event, so its position cannot be read.
            if (event.findPointerIndex(activePointer.getPointerId()) == -1) {
                return;
            }
            float x = activePointer.getCurrentMotionX(event);
            final float anchorX = activePointer.getAnchorX();
            final float fingerDownX = activePointer.getFirstDownX();
            final int pageSlot = activePointer.getPageSlot();
            slotChanged = false;
            int scrollThreshold = scrollThresholdPx;
            boolean anchorUnchanged = true;
            // The first move chooses the direction by comparing x with the first down x.
            if (pageSlot == -1) {
                activePointer.setPageSlot(x >= fingerDownX ? 2 : 1);
                activePointer.setAnchorX(x);
                anchorUnchanged = false;
            } else if (pageSlot == 1) {
                // Within the left quarter of the screen the reversal threshold halves: at density
                // 3, 3 px instead of 6.
                if (x < leftEdgeThreshold) {
                    scrollThreshold = halfScrollThresholdPx;
                }
                // Moving further left only extends the anchor. A return to the right of more than
                // the threshold flips to slot 2 and resets the step restriction.
                if (x < anchorX) {
                    activePointer.setAnchorX(x);
                    anchorUnchanged = false;
                } else if (x - anchorX > scrollThreshold) {
                    activePointer.resetStepRestriction();
                    slotChanged = true;
                    activePointer.setPageSlot(2);
                    activePointer.setAnchorX(x);
                    anchorUnchanged = false;
                }
            } else if (pageSlot == 2) {
                if (x > rightEdgeThreshold) {
                    scrollThreshold = halfScrollThresholdPx;
                }
                // Mirror of slot 1: moving further right extends the anchor, and a leftward return
                // beyond the threshold flips to slot 1.
                if (x > anchorX) {
                    activePointer.setAnchorX(x);
                    anchorUnchanged = false;
                } else if (x - anchorX < -scrollThreshold) {
                    activePointer.resetStepRestriction();
                    slotChanged = true;
                    activePointer.setPageSlot(1);
                    activePointer.setAnchorX(x);
                    anchorUnchanged = false;
                }
            } else {
                activePointer.setPageSlot(-1);
                return;
            }
            // The finger stayed within the reversal band, so the previous x is used and the page
            // does not creep backwards.
            if (anchorUnchanged) {
                x = activePointer.getLastX();
            }

            float newRawX;
            float deltaX;
            // determine future scroll position
            if (velocityFollowEnabled) {
                newRawX = computeFlingPosition(activePointer, x);
                deltaX = activePointer.getRawX() + activePointer.getAccumX() - newRawX;
            } else {
                // Difference between the stored reference x plus the carried fraction and the new
                // x. It is positive when the finger moves left, which scrolls toward later pages
                // in LTR.
                deltaX = activePointer.getFirstDownX() + activePointer.getAccumX() - x;
                newRawX = x;
            }
            // accumY totals absolute horizontal travel. The touch-up paths require it to exceed 15
            // px before a gesture can count as a fling.
            activePointer.setAccumY(activePointer.getAccumY() + Math.abs(deltaX));
            if (Logger.DEBUG) {
                Logger.d("Launcher.PagedView", "scroll deltaX=" + deltaX);
            }
            // A move under one pixel is not applied and the reference is kept, so small moves add
            // up.
            if (Math.abs(deltaX) >= 1.0F) {
                scrollAccumulator += deltaX;
                lastMotionTime = System.nanoTime() / 1E09F;
                if (!deferScrollToInvalidate) {
                    final int scrollX = (int) (1.0F * deltaX);
                    Logger.d("Launcher.PagedView", "initiateScroll scrollX : " + scrollX);
                    scrollBy(scrollX, 0);
                } else {
                    invalidate();
                }
                activePointer.setPrevMotionX(newRawX);
                activePointer.setRawX(newRawX);
                // Only the whole pixels were scrolled. For example, 3.7 scrolls 3 and carries 0.7
                // into the next move.
                activePointer.setAccumX(deltaX - (int) deltaX);
            } else {
                awakenScrollBars();
            }
            activePointer.setLastX(x);
        }
    }

    /**
     * Computes the delta from the unbounded position to the target page's resting scroll and
     * animates it. When cycling, an index outside the page range is wrapped and the number of
     * whole loops is added as multiples of cycleX. With five pages, a request for page -1 targets
     * page 4 one loop back, at offset -cycleX, so the scroll keeps moving the same way instead of
     * rewinding across every page.
     */
    public void scrollToPage(int whichPage, int duration, boolean immediate, TimeInterpolator interpolator) {
        final int pageCount = getChildCount();
        if (pageCount == 0) {
            return;
        }
        int delta = 0;
        int curPageOffset;
        int targetPage;
        if (isCycling) {
            targetPage = wrapIndex(whichPage, pageCount);
            int cycle;
            if (LauncherUtilities.isRtl()) {
                cycle = -(whichPage - targetPage) / pageCount;
            } else {
                cycle = (whichPage - targetPage) / pageCount;
            }
            curPageOffset = cycle * cycleX;
        } else {
            targetPage = LauncherUtilities.clampInt(whichPage, 0, getChildCount() - 1);
            curPageOffset = 0;
        }
        // RTL uses the laid-out left offsets. LTR uses the cached offset minus the centring
        // margin, or the raw offset while the page has no width. With margin 60, width 960 and
        // spacing 60, page 2 rests at 2100 - 60 = 2040.
        int newX = (LauncherUtilities.isRtl() ? getPageLeftOffset(targetPage)
                : getChildWidth(targetPage) <= 0 ? getPageOffset(targetPage)
                : getPageOffset(targetPage) - getPageCenterOffset(targetPage)) + curPageOffset;
        // While the layout switch view flags a switch, the flag is consumed and delta stays 0. The
        // call then only settles the page state without scrolling.
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getLayoutSwitchView() != null
                && Launcher.getInstance().getLayoutSwitchView().getSwitchLayout()) {
            Launcher.getInstance().getLayoutSwitchView().setSwitchLayout(false);
        } else {
            delta = newX - unboundedScrollX;
        }
        animateToPage(targetPage, duration, delta, immediate, interpolator, 0.0F, false);
    }

    /**
     * The base class never clamps in place of overscrolling. When a subclass returns true,
     * scrollTo pins the scroll at the bound instead of stretching, at the end edge in RTL and at
     * the start edge in LTR.
     */
    public boolean canScrollBeyondBounds(boolean breakScroll) {
        return false;
    }

    /**
     * The duration argument is ignored, because immediate forces zero.
     */
    public void scrollToPageImmediately(int whichPage) {
        scrollToPage(whichPage, defaultSnapDuration, true, null);
    }

    public void snapToPageImmediately(int whichPage) {
        scrollToPageImmediately(whichPage);
    }

    /**
     * Sizes the three caches to the page count and fills them with -1. They stay null while there
     * are no pages, and getPageOffset and getPageCenterOffset then return 0.
     */
    public void resetPageCaches() {
        final int childCount = getChildCount();
        if (childCount == 0) {
            pageOffsetCache = null;
            childOffsetCache = null;
            scaledPageOffsetCache = null;
            return;
        }
        pageOffsetCache = new int[childCount];
        childOffsetCache = new int[childCount];
        scaledPageOffsetCache = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            pageOffsetCache[i] = -1;
            childOffsetCache[i] = -1;
            scaledPageOffsetCache[i] = -1;
        }
    }

    /**
     * Snaps after a fling, with a duration based on the release speed. Below minFlingVelocity it
     * falls back to a default-duration snap. Cyclic targets are resolved as in scrollToPage, so an
     * index one past either end continues around the loop.
     */
    public void flingToPage(int whichPage, int velocityX) {
        if (Math.abs(velocityX) < minFlingVelocity) {
            snapToPageWithDuration(whichPage, defaultSnapDuration);
            return;
        }
        final int pageCount = getChildCount();
        int curPageOffset;
        int targetPage;
        if (isCycling) {
            targetPage = wrapIndex(whichPage, pageCount);
            int cycle;
            if (LauncherUtilities.isRtl()) {
                cycle = -(whichPage - targetPage) / pageCount;
            } else {
                cycle = (whichPage - targetPage) / pageCount;
            }
            curPageOffset = cycle * cycleX;
        } else {
            targetPage = LauncherUtilities.clampInt(whichPage, 0, getChildCount() - 1);
            curPageOffset = 0;
        }
        final int halfScreenSize = getMeasuredWidth() / 2;
        final int newX = (LauncherUtilities.isRtl() ? getPageLeftOffset(targetPage)
                : getPageOffset(targetPage) - getPageCenterOffset(targetPage)) + curPageOffset;
        int delta = newX - unboundedScrollX;
        // Fraction of a screen width the snap must travel, capped at 1.
        float distanceRatio = Math.min(1.0F, Math.abs(delta) * 1.0F / (halfScreenSize * 2));
        float halfScreen = halfScreenSize;
        float distance = halfScreen + sineInterpolate(distanceRatio) * halfScreen;
        int velocity = Math.max(flingVelocityFloor, Math.abs(velocityX));
        float flingVelocity = velocity;
        // Time to cover the distance at the fling speed, times four, capped at maxSnapDuration and
        // raised to at least 300 ms. At density 3 on a 1080 px screen, a 540 px delta gives ratio
        // 0.5 and distance 540. The speed is at least 4500, so the time is 120 ms and the duration
        // 480 ms.
        int duration = Math.min(maxSnapDuration, Math.round(Math.abs(distance / flingVelocity) * 1000.0F) * 4);
        if (duration < 300) {
            duration = 300;
        }
        // Releases faster than 7500 px/s use the scroller's spring mode with the signed speed, but
        // only while the workspace scroll effect is 0. Otherwise a plain eased scroll runs.
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getWorkspace() != null
                && velocity > 7500) {
            final boolean springEnabled = Launcher.getInstance().getWorkspace().getCurrentScrollEffect() == 0;
            animateToPage(targetPage, duration, delta, false,
                    null, flingVelocity * Math.signum(newX - unboundedScrollX), springEnabled);
        } else {
            animateScrollByDelta(targetPage, delta, duration);
        }
    }

    /**
     * maxScrollX is the resting scroll of the last page. cycleX is the distance from the first
     * page's rest to the slot just past the last page. With a centring margin of 60, width 960 and
     * spacing 60, three pages give 2040 and 3060.
     */
    public final void updatePageBounds() {
        int childCount = getChildCount();
        if (childCount > 0) {
            int lastIndex = childCount - 1;
            maxScrollX = getPageOffset(lastIndex) - getPageCenterOffset(lastIndex);
            cycleX = getPageOffset(lastIndex) + getScaledChildWidth(getChildAt(lastIndex))
                    + pageSpacing - getPageCenterOffset(0);
        } else {
            maxScrollX = 0;
            cycleX = 0;
        }
    }

    /**
     * Enters reorder mode for the given page, but only from the rest state and only when the page
     * lies inside the free-scroll range. It shrinks the page, records its translation and left
     * edge for the drag maths, centres the nearest page and switches the touch state to
     * reordering.
     */
    public boolean startReordering(View v) {
        Logger.d("Launcher.Reorder", "startReordering...");
        int childIndex = indexOfChild(v);
        if (touchState == 0 && childIndex != -1) {
            pageRange[0] = 0;
            pageRange[1] = getPageCount() - 1;
            getFreeScrollPageRange(pageRange);
            isReorderStarted = true;
            if (pageRange[0] <= childIndex && childIndex <= pageRange[1]) {
                dragView = getChildAt(childIndex);
                dragViewStartTranslationX = dragView.getTranslationX();
                dragView.animate().scaleX(0.85F).scaleY(0.85F).setDuration(100L).start();
                dragViewStartLeft = dragView.getLeft();
                scrollToPageAnimated(getPageNearestToCenterOfScreen());
                disableFreeScroll();
                onStartReordering();
                return true;
            }
        }
        return false;
    }

    /**
     * Alternative drag path fed with raw coordinates. Once the first pointer has moved more than
     * touchSlop horizontally from its down point, and not more steeply than the limit, it enters
     * scrolling and scrolls by the change since lastMoveX.
     */
    public void onPointerMove(float x, float y) {
        if (Logger.DEBUG) {
            Logger.d("Launcher.PagedView", "onPointerMove motionX is " + x + " motionY is " + y);
        }
        if (fingerManager.getFirstPointer() == null) {
            Logger.d("Launcher.PagedView", "onPointerMove pointer0 is null");
            return;
        }
        final int xDist = (int) Math.abs(x - fingerManager.getFirstPointer().getDownMotionX());
        final int yDist = (int) Math.abs(y - fingerManager.getFirstPointer().getDownMotionY());
        final float xDiff = xDist;
        // A purely vertical move returns here, before the angle test would divide by zero.
        if (Float.compare(xDiff, 0.0F) == 0) {
            return;
        }
        // ignore moves steeper than 60 degrees
        if ((float) Math.atan(yDist * 1.0F / xDiff) > 1.0471976F) {
            return;
        }
        if (xDist > touchSlop) {
            touchState = 1;
        }
        if (touchState == 1) {
            beginPageMoving();
            float deltaX = lastMoveX - x;
            // Under one pixel, lastMoveX is left unchanged, so small moves add up until they move
            // the page.
            if (Math.abs(deltaX) >= 1.0F) {
                scrollAccumulator += deltaX;
                lastMotionTime = System.nanoTime() / 1E09F;
                if (!deferScrollToInvalidate) {
                    scrollBy((int) deltaX, 0);
                    if (Logger.DEBUG) {
                        Logger.d("Launcher.PagedView", "onTouchEvent().Scrolling: " + deltaX);
                    }
                } else {
                    invalidate();
                }
                lastMoveX = x;
            } else {
                awakenScrollBars();
            }
            float accumY = fingerManager.getFirstPointer().getAccumY() + Math.abs(deltaX);
            fingerManager.getFirstPointer().setAccumY(accumY);
        }
    }

    public boolean isPageMoving() {
        return pageMoving;
    }

    public void onSnapPageChanged(int slideDirection) {}

    public boolean isLongPressPending() {
        return longPressPending;
    }

    /**
     * With isTouch it also requires the touch state to be reordering. scrollTo and setScaleX use
     * that form to decide whether the dragged page must follow.
     */
    public boolean isReorderingActive(boolean isTouch) {
        boolean reordering = isReordering;
        return isTouch ? reordering & touchState == 5 : reordering;
    }

    public void resetFingerManager() {
        TouchTracker tracker = fingerManager;
        if (tracker != null) {
            tracker.reset();
        }
    }

    public boolean isTouchActive() {
        return touchState != 0;
    }

    /**
     * Puts the scroll directly at currentPage's resting position, or at 0 when the index is out of
     * range. It also moves the scroller's final x there and force-finishes it, so computeScroll
     * cannot pull the view away afterwards.
     */
    public void updateCurrentPageScroll() {
        int offset;
        if (currentPage >= 0 && currentPage < getPageCount()) {
            if (LauncherUtilities.isRtl()) {
                offset = getPageLeftOffset(currentPage);
            } else {
                int pageOffset = getPageOffset(currentPage);
                int relOffset = getPageCenterOffset(currentPage);
                Logger.d("Launcher.PagedView", "updateCurrentPageScroll offset="
                        + pageOffset + " ; relOffset=" + relOffset);
                offset = pageOffset - relOffset;
            }
        } else {
            offset = 0;
        }
        scrollTo(offset, 0);
        scroller.setFinalX(offset);
        notifyScrollerUpdate();
    }

    /**
     * Keeps the dragged page under the finger. The x translation sums the finger's travel since
     * down, the scroll since down, and how far the page's layout left has moved since the drag
     * began, which cancels the jump when the page is re-added at a new index. The y translation
     * adds a fixed offset of left inset times column count.
     */
    public final void updateDragViewTranslation() {
        if (dragView != null) {
            float transX = lastMotionX - downX + (getScrollX() - downScrollX) + (dragViewStartLeft - dragView.getLeft());
            float inset;
            int columns;
            if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
                inset = LayoutMetrics.getLeftInset();
                columns = Launcher.getInstance().getColumnCount();
            } else {
                inset = LayoutMetrics.getLeftInset();
                columns = LauncherEnvironmentManager.getInstance().getDefaultColumnCount();
            }
            float offsetY = inset * columns;
            float transY = lastMotionY - downY + offsetY;
            dragView.setTranslationX(transX);
            dragView.setTranslationY(transY);
            Logger.d("Launcher.Reorder", "PagedView.updateDragViewTranslationDuringDrag(): "
                    + transX + ", " + transY);
        }
    }

    /**
     * Swapped in RTL, where the first page lies to the right, so that freeScrollMinX stays the
     * smaller bound.
     */
    public void updateFreeScrollBounds() {
        getFreeScrollPageRange(pageRange);
        if (LauncherUtilities.isRtl()) {
            freeScrollMinX = getPageLeftOffset(pageRange[1]);
            freeScrollMaxX = getPageLeftOffset(pageRange[0]);
        } else {
            freeScrollMinX = getPageLeftOffset(pageRange[0]);
            freeScrollMaxX = getPageLeftOffset(pageRange[1]);
        }
    }

    public final void stopScrolling() {
        scroller.abortAnimation();
    }

    /**
     * Converts a point from the parent's coordinates to the view's own. It removes the view's left
     * and top, then applies the inverse of its transform matrix, which undoes scaling such as
     * setScaleX. The result is the shared tempPoints array.
     */
    public final float[] toLocalPoint(View parent, float x, float y) {
        float[] p = tempPoints;
        p[0] = x - parent.getLeft();
        p[1] = y - parent.getTop();
        Matrix m = parent.getMatrix();
        Matrix inverted = invertedMatrix;
        m.invert(inverted);
        inverted.mapPoints(p);
        return p;
    }

    /**
     * Reverse of toLocalPoint: applies the view's transform, then adds its left and top. The
     * result is the shared tempPoints array.
     */
    public final float[] toParentPoint(View child, float x, float y) {
        float[] p = tempPoints;
        p[0] = x;
        p[1] = y;
        child.getMatrix().mapPoints(p);
        p[0] += (float) child.getLeft();
        p[1] += (float) child.getTop();
        return p;
    }

    /**
     * Starts the raw-coordinate drag path. It stops a scroll in flight, registers the first
     * pointer with its down point, and zeroes its accumulated travel, so the fling test starts
     * from nothing.
     */
    public void onPointerDown(MotionEvent event, float x, float y) {
        if (Logger.DEBUG) {
            Logger.d("Launcher.PagedView", "onPointerDown motionX is " + x + " motionY is " + y);
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        fingerManager.addFirstPointer(Launcher.getInstance().getDragLayer(), event);
        lastMoveX = x;
        lastMoveY = y;
        fingerManager.getFirstPointer().setDownMotionX(x);
        fingerManager.getFirstPointer().setDownMotionY(y);
        fingerManager.getFirstPointer().setAccumY(0.0F);
        scrollAccumulator = getScrollX();
        lastMotionTime = System.nanoTime() / 1E09F;
    }

    /**
     * Returns the dragged page over 200 ms to its starting x translation, a fixed y offset and the
     * workspace icon scale. The end of this animation is one of the two completions endReordering
     * waits for, and it also clears reorderAnimating.
     */
    public final void animateDragViewToOriginalPosition() {
        Logger.d("Launcher.Reorder", "animateDragViewToOriginalPosition: " + dragView);
        if (dragView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200L);
            float inset;
            int columns;
            if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
                inset = LayoutMetrics.getLeftInset();
                columns = Launcher.getInstance().getColumnCount();
            } else {
                inset = LayoutMetrics.getLeftInset();
                columns = LauncherEnvironmentManager.getInstance().getDefaultColumnCount();
            }
            float transY = inset * columns;
            float currentScale;
            if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                    && Launcher.getInstance().getWorkspace().getPresenter() != null) {
                currentScale = Launcher.getInstance().getWorkspace().getPresenter().getIconScaleFactor();
            } else {
                // Fallback scale when no workspace presenter is available.
                currentScale = 0.8F;
            }
            animatorSet.playTogether(ObjectAnimator.ofFloat(dragView, "translationX", dragViewStartTranslationX),
                    ObjectAnimator.ofFloat(dragView, "translationY", transY),
                    ObjectAnimator.ofFloat(dragView, "scaleX", currentScale),
                    ObjectAnimator.ofFloat(dragView, "scaleY", currentScale));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onPostReorderAnimationDone();
                    invalidate();
                    reorderAnimating = false;
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Modulo that stays non-negative for negative indices: wrapIndex(-1, 5) = (-1 + 5) % 5 = 4,
     * and wrapIndex(7, 5) = 2. A count of 0 yields 0 instead of dividing by zero. computeScroll
     * also applies it to scroll positions, with cycleX as the count.
     */
    public int wrapIndex(int pageIndex, int pageCount) {
        if (pageCount == 0) {
            return 0;
        }
        return (pageIndex % pageCount + pageCount) % pageCount;
    }

    /**
     * Passes the page that is current at call time, even when a snap toward another page has just
     * started.
     */
    public void notifyPageSwitchListeners(boolean updateRightNow) {
        if (pageSwitchListeners.size() > 0) {
            for (PageSwitchListener listener : pageSwitchListeners) {
                listener.onPageSwitched(getChildAt(currentPage), currentPage, updateRightNow);
            }
        }
    }

    public void onCurrentPageChanged() {}

    public void clearReorderingFlag() {
        isReordering = false;
    }

    /**
     * Cancels the long press on the current page only once per gesture, because longPressPending
     * is cleared on the first call.
     */
    public void cancelLongPressOnPage() {
        if (longPressPending) {
            longPressPending = false;
            View currentPageView = getCellLayout(currentPage);
            if (currentPageView != null) {
                currentPageView.cancelLongPress();
            }
        }
    }

    /**
     * Runs once when pages start moving. It calls resetPointer on both tracked pointers, ends any
     * morph in progress, and posts the transition-animation check to run after the current event.
     */
    public void onPageBeginMoving() {
        TouchTracker tracker = fingerManager;
        if (tracker != null) {
            tracker.resetPointer(tracker.getFirstPointer());
            fingerManager.resetPointer(fingerManager.getSecondPointer());
        }
        if (MorphController.getInstance().isMorphing()) {
            MorphController.getInstance().endMorph();
        }
        postAppTransitionCheck();
    }

    public void onSnapStart(int duration) {}

    public void onScrollStart() {}

    public void onPageEndMoving(int previousIndex, int currentIndex) {}

    /**
     * Velocity-following drag position. It projects the finger ahead by velocity * flingFactor /
     * 1000 and keeps only part of the gap to the current raw position, with the pointer's step
     * restriction deciding how much. While the step count is under 3, pageIndex is 10 minus the
     * count, then it drops by one on odd steps down to 5. The result never moves against the
     * current slot's direction unless the slot has just changed.
     */
    public final float computeFlingPosition(ActivePointer activePointer, float x) {
        final int touchX = (int) x;
        VelocityTracker tracker = velocityTracker;
        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
        final int velocityX = (int) tracker.getXVelocity(activePointer.getPointerId());
        final int slot = activePointer.getPageSlot();
        final int lastPageIndex = activePointer.getLastPageIndex();
        int stepCount = activePointer.getStepCount();
        int pageIndex = activePointer.getPageIndex();
        final float curProposedX = activePointer.getRawX();
        final float oldProposedX = activePointer.getLastX();
        int flingStep = velocityX * flingFactor / 1000;
        int range = screenWidth - edgeMargin;
        // Distance from the finger to the edge it moves toward, less the margin. On a 1080 px
        // screen with a 90 px margin, a finger at x 190 moving left gives 100. edgeStep is then
        // (990 - 100) / 990 of the projection, so the closer the edge, the more of the projection
        // edgeStep takes.
        int reference = slot == 1 ? touchX - edgeMargin : screenWidth - touchX - edgeMargin;
        int edgeStep = Math.abs((range - reference) * flingStep / range);
        float proposedX = flingStep + x;
        int moveStep = (int) (curProposedX - proposedX);
        // No finger movement since the last call reuses the kept snapOffset as the step, without
        // advancing the step count.
        if (oldProposedX == x) {
            moveStep = snapOffset;
        } else {
            stepCount++;
            activePointer.setStepCount(stepCount);
        }
        int absMoveStep = Math.abs(moveStep);
        int minStep;
        if (!flingDisabled) {
            if (stepCount < 3) {
                pageIndex = 10 - stepCount;
            } else if (pageIndex >= 6 && stepCount % 2 != 0) {
                pageIndex--;
            }
            int stepLimit = activePointer.getStepRestriction().previewStep(absMoveStep - edgeStep, absMoveStep);
            minStep = activePointer.getStepRestriction().consumeDelta(absMoveStep * pageIndex / 10, absMoveStep, stepCount);
            if (activePointer.getStepRestriction().localRestrictionHigerSizeFactor != 0) {
                if (activePointer.getStepRestriction().localRestrictionHigerSizeFactor == 1) {
                    minStep = (stepLimit + minStep + lastPageIndex) / 3;
                } else {
                    minStep = (minStep + lastPageIndex + stepLimit * 2) / 4;
                }
            } else if (lastPageIndex != -1) {
                minStep = (stepLimit + lastPageIndex + minStep * 2) / 4;
            }
            activePointer.setPageIndex(pageIndex);
        } else {
            minStep = 0;
        }
        // Only the part of the step above minStep is kept as snapOffset, signed like the step. A
        // step at or below minStep is dropped entirely. Either value is stored as lastPageIndex
        // for the next blend.
        if (absMoveStep > minStep) {
            snapOffset = moveStep > 0 ? moveStep - minStep : moveStep + minStep;
            activePointer.setLastPageIndex(minStep);
        } else {
            snapOffset = 0;
            activePointer.setLastPageIndex(absMoveStep);
        }
        float targetX = proposedX + snapOffset;
        activePointer.setLastX(x);
        // Outside a fresh slot change, a target that would retreat against the current direction
        // is replaced by the current position.
        if (!slotChanged && (slot == 2 && curProposedX >= targetX || slot == 1 && curProposedX <= targetX)) {
            return curProposedX;
        }
        return targetX;
    }

    public void onScrollEnd() {
        scrollEndPending = false;
    }

    public void onPageMoveContinue() {}

    /**
     * Picks the page to settle on after a drag; onPointerUp and a fast single-pointer lift call
     * it. A move over 40% of the page width, or a fling (over 15 px of total travel and faster
     * than getFlingThresholdVelocity), goes to the neighbour on that side. A fling against a move
     * of more than 33% returns to the current page. With a 1000 px page in LTR, a slow 450 px drag
     * to the left selects currentPage + 1. A 400 px drag to the left followed by a flick to the
     * right selects currentPage. Anything else snaps to the nearest page.
     */
    public final void determinePageSnap(ActivePointer activePointer, float x, float y, int velocityX, int velocityY) {
        if (activePointer == null) {
            return;
        }
        float downMotionX = activePointer.getDownMotionX();
        float accumY = activePointer.getAccumY();
        int deltaX = (int) (x - downMotionX);
        int width = getScaledChildWidth(getCellLayout(currentPage));
        float pageWidth = width;
        boolean isSignificantMove = Math.abs(deltaX) > 0.4F * pageWidth;
        float totalMove = accumY + Math.abs(lastMoveX - x);
        activePointer.setAccumY(totalMove);
        boolean isFling = totalMove > 15.0F && Math.abs(velocityX) > getFlingThresholdVelocity();
        boolean returnToOriginalPage = Math.abs(deltaX) > pageWidth * 0.33F
                && Math.signum(velocityX) != Math.signum(deltaX) && isFling;
        SplineScroller pageScroller = scroller;
        // A snap still in flight counts as finished, so the choice is made relative to the page it
        // was heading for.
        if (pageScroller != null && !pageScroller.isFinished()) {
            scroller.abortAnimation();
            currentPage = nextPage;
            setNextPage(-1);
        }
        boolean isDeltaXLeft = LauncherUtilities.isRtl() ? deltaX > 0 : deltaX < 0;
        boolean isVelocityXLeft = LauncherUtilities.isRtl() ? velocityX > 0 : velocityX < 0;
        if (isSignificantMove && !isDeltaXLeft && !isFling || isFling && !isVelocityXLeft) {
            // Outside cycling, the first page has no previous page, so control falls through to
            // the next-page test or a plain snap.
            if (currentPage > 0 || isCycling) {
                flingToPage(returnToOriginalPage ? currentPage : currentPage - 1, velocityX);
                return;
            }
        }
        if ((isSignificantMove && isDeltaXLeft && !isFling || isFling && isVelocityXLeft)
                && (currentPage < getChildCount() - 1 || isCycling)) {
            flingToPage(returnToOriginalPage ? currentPage : currentPage + 1, velocityX);
        } else {
            snapToDestination();
        }
    }

    /**
     * Counts down completions before running the stored runnable. computeScroll also calls this
     * after every settled snap, so the count only matters once endReordering has set it to 2. At
     * exactly 0 the runnable runs once and is dropped.
     */
    public final void onPostReorderAnimationDone() {
        Logger.d("Launcher.Reorder", "onPostReorderingAnimationCompleted");
        Logger.d("Launcher.Reorder", "mPostReorderPreZoomInRemainingAnimCount: " + postReorderAnimationCount);
        int remaining = --postReorderAnimationCount;
        Runnable runnable = postReorderRunnable;
        if (runnable != null && remaining == 0) {
            runnable.run();
            postReorderRunnable = null;
        }
    }

    public void onPageMoveBegin() {}

    public void onTouchEnd() {}

    /**
     * Elastic overscroll. The fraction of the width is eased with easeOutCubic, clamped to ±1 and
     * scaled to 14% of the width. At width 1000, an amount of 500 gives 0.875, so the stretch is
     * Math.round(122.5) = 123 px.
     */
    public void applyElasticOverscroll(float amount) {
        float screenWidth = getMeasuredWidth();
        float scrollMagnitude = amount / screenWidth;
        if (scrollMagnitude == 0.0F) {
            return;
        }
        float overscrollProgress = scrollMagnitude / Math.abs(scrollMagnitude) * easeOutCubic(Math.abs(scrollMagnitude));
        int overscrollAmount = Math.round((Math.abs(overscrollProgress) >= 1.0F
                ? overscrollProgress / Math.abs(overscrollProgress) : overscrollProgress) * 0.14F * screenWidth);
        if (amount < 0.0F) {
            displayScrollX = overscrollAmount;
            // The view stays pinned at the bound; only displayScrollX carries the stretch, for
            // readers such as getScreenCenter.
            super.scrollTo(0, getScrollY());
        } else {
            int maxX = maxScrollX;
            displayScrollX = overscrollAmount + maxX;
            super.scrollTo(maxX, getScrollY());
        }
        invalidate();
    }

    /**
     * Switches the touch state to reordering, which routes later moves in onTouchEvent to the drag
     * and hover logic.
     */
    public void onStartReordering() {
        Logger.d("Launcher.Reorder", "onStartReordering");
        touchState = 5;
        isReordering = true;
        invalidate();
    }

    /**
     * Uses the unscaled touch slop.
     */
    public void handleScrollStart(MotionEvent event, ActivePointer activePointer) {
        determineScrollingStart(event, activePointer, 1.0F);
    }

    public void onUnhandledTouch(MotionEvent event) {}

    /**
     * Called each frame while the scroller runs. It applies the scroller's x through scrollTo and
     * keeps invalidating. Once the scroller stops with a snap pending, it commits nextPage as
     * currentPage and, when cycling, folds the unbounded position back into one loop. At rest it
     * then pins the scroll exactly to the page and fires the end callbacks.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() != getScrollX()) {
                scrollTo(scroller.getCurrX(), getScrollY());
            }
            if (!reorderAnimating) {
                invalidate();
            }
        } else if (nextPage != -1) {
            previousPage = currentPage;
            Logger.d("Launcher.PagedView", "computeScroll touchState: " + touchState
                    + ", mNextPage : " + nextPage);
            currentPage = LauncherUtilities.clampInt(nextPage, 0, getChildCount() - 1);
            onCurrentPageChanged();
            setNextPage(-1);
            if (isCycling) {
                // Folds the unbounded position into one loop; with cycleX 3060, an unbounded 3080
                // becomes 20.
                setUnboundedScrollX(wrapIndex(unboundedScrollX, cycleX));
                // On the first page in visual order, the negative equivalent is used when it is
                // nearer zero. 3050 becomes 3050 - 3060 = -10, so the next drag toward earlier
                // pages continues smoothly instead of starting at the far end of the loop.
                if (LauncherUtilities.isRtl() ? currentPage == getPageCount() - 1 : currentPage == 0) {
                    int delta = unboundedScrollX - cycleX;
                    if (Math.abs(delta) <= unboundedScrollX) {
                        setUnboundedScrollX(delta);
                    }
                }
            }
            // A finger that is still down owns the scroll, so the settling and end callbacks wait
            // for the rest state.
            if (touchState == 0) {
                updateCurrentPageScroll();
                endScrollOnce();
                endPageMoving(previousPage, currentPage);
            }
            // Counts this settled snap toward a pending reorder completion.
            onPostReorderAnimationDone();
        }
    }

    /**
     * Decides whether a move has become a page drag. Movement beyond touchSlop times the scale
     * enters scrolling, cancels the long press and applies the move at once. Below that, movement
     * past two thirds of the slop, or an x velocity above preScrollVelocity, enters pre-scrolling.
     * In that state the page moves but the intercept does not claim the gesture. With a scaled
     * slop of 24, a 17 px move pre-scrolls and a 25 px move scrolls.
     */
    public void determineScrollingStart(MotionEvent event, ActivePointer activePointer, float touchSlopScale) {
        if (MorphController.getInstance().isMorphing() && !MorphController.getInstance().isTouchInMorphButton(event)) {
            MorphController.getInstance().endMorph();
        }
        int state = touchState;
        // Nothing to decide when already scrolling or reordering, or when the pointer is missing
        // or released.
        if (state != 1 && state != 5 && activePointer != null && !activePointer.isPointerReleased()) {
            final float x = activePointer.getCurrentMotionX(event);
            activePointer.getCurrentMotionY(event);
            final int xDiff = (int) Math.abs(x - activePointer.getDownMotionX());
            final int scaledTouchSlop = Math.round(touchSlop * touchSlopScale);
            int velocityX = 0;
            boolean xMoved = xDiff > scaledTouchSlop;
            Logger.d("Launcher.PagedView", "scrolltest determineScrollingStart mTouchState="
                    + touchState + ",touchSlopScale:" + touchSlopScale + ",mTouchSlop:"
                    + touchSlop + ",xDiff:" + xDiff + ",activePointer.getDownMotionX:"
                    + activePointer.getDownMotionX() + ",x:" + x);
            if (xMoved) {
                if (Logger.DEBUG) {
                    Logger.d("Launcher.PagedView", "page begin moving");
                }
                touchState = 1;
                onPageMoveBegin();
                // touchState was just set to scrolling, so this setup is skipped only if the
                // onPageMoveBegin hook switched the state to pre-scrolling.
                if (touchState != 4) {
                    activePointer.setAccumX(0.0F);
                    scrollAccumulator = getScrollX();
                    activePointer.setPageSlot(x > activePointer.getDownMotionX() ? 2 : 1);
                    beginPageMoving();
                }
                beginScrollOnce();
                handleScrollMove(event, activePointer);
                cancelLongPressOnPage();
            } else if (touchState != 4) {
                final int preTouchSlop = scaledTouchSlop * 2 / 3;
                boolean isBeyondPreSlop = xDiff > preTouchSlop;
                // Velocity is read only while the move is still inside the pre-slop. Beyond it the
                // distance alone decides.
                if (!isBeyondPreSlop) {
                    VelocityTracker tracker = velocityTracker;
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    velocityX = (int) Math.abs(tracker.getXVelocity(activePointer.getPointerId()));
                }
                int preScrollVelocityThreshold = moveFromItemOrWidget ? preScrollVelocity * 2 : preScrollVelocity;
                Logger.d("Launcher.PagedView", "xDiff = " + xDiff + ",preTouchSlop = "
                        + preTouchSlop + ",velocityX = " + velocityX
                        + ",mPreScrollVelocity = " + preScrollVelocity
                        + ",scale = " + touchSlopScale
                        + ",moveFromItemOrWidget = " + moveFromItemOrWidget);
                if (isBeyondPreSlop || velocityX > preScrollVelocityThreshold) {
                    if (Logger.DEBUG) {
                        Logger.d("Launcher.PagedView", "page pre moving");
                        Logger.d("Launcher.PagedView",
                                "page pre moving : xDiff = " + xDiff + ", velocityX=" + velocityX);
                    }
                    touchState = 4;
                    activePointer.setAccumX(0.0F);
                    scrollAccumulator = getScrollX();
                    float preScrollX = activePointer.getAnchorX();
                    float downMotionX = activePointer.getDownMotionX();
                    activePointer.setPageSlot(x > activePointer.getDownMotionX() ? 2 : 1);
                    // When the finger is now closer to the anchor than the anchor is to the down
                    // point, scrolling starts from the anchor instead of the down point.
                    if (Math.abs(x - preScrollX) < Math.abs(preScrollX - downMotionX)) {
                        activePointer.setPrevMotionX(preScrollX);
                        activePointer.setRawX(preScrollX);
                    }
                    beginPageMoving();
                    handleScrollMove(event, activePointer);
                }
            }
            int newState = touchState;
            // Until scrolling or pre-scrolling begins, the anchor follows the finger, so the later
            // direction test starts from the latest position.
            if (newState != 1 && newState != 4) {
                activePointer.setAnchorX(x);
            }
        }
    }

    public void applyOverscroll(float amount) {
        applyElasticOverscroll(amount);
    }

    /**
     * Draws only the pages in the visible range, from right to left, clipped to the visible area.
     * In cycling mode the range may run past either end. Each such index draws the wrapped page
     * shifted by whole loops: with five pages, index -1 draws page 4 moved left by cycleX, just
     * before page 0.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        int pageCount = getChildCount();
        if (pageCount > 0) {
            getVisiblePageRange(visiblePageRange);
            final int leftScreen = visiblePageRange[0];
            final int rightScreen = visiblePageRange[1];
            if (leftScreen != -1 || rightScreen != -1) {
                final long drawingTime = getDrawingTime();
                canvas.save();
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop());
                for (int i = rightScreen; i >= leftScreen; i--) {
                    final View v = getChildAt(wrapIndex(i, pageCount));
                    if (v != null) {
                        canvas.save();
                        // shift pages drawn from another cycle
                        canvas.translate((i - wrapIndex(i, pageCount)) / pageCount * cycleX, 0.0F);
                        drawChild(canvas, v, drawingTime);
                        canvas.restore();
                    }
                }
                canvas.restore();
                LevelView pageIndicator = indicator;
                // The indicator follows the live scroll only while pages move.
                if (pageIndicator != null && pageMoving) {
                    pageIndicator.setLevelText(getScrollX(), getMeasuredWidth(), "PagedView-dispatchDraw");
                }
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public void disableFreeScroll() {
        setEnableFreeScroll(false);
    }

    /**
     * Computes (t - 1)^3 + 1: 0 at 0, 0.875 at 0.5 and 1 at 1. Above 1 it keeps growing, so
     * applyElasticOverscroll clamps the result.
     */
    public final float easeOutCubic(float t) {
        float shifted = t - 1.0F;
        return shifted * shifted * shifted + 1.0F;
    }

    /**
     * Calls onPageBeginMoving on the first call of a move and onPageMoveContinue on the later
     * ones, until endPageMoving clears the flag.
     */
    public void beginPageMoving() {
        Logger.d("Launcher.PagedView", "pageBeginMoving mIsPageMoving : " + pageMoving);
        if (!pageMoving) {
            pageMoving = true;
            onPageBeginMoving();
        } else {
            onPageMoveContinue();
        }
    }

    public void enableFreeScroll() {
        setEnableFreeScroll(true);
    }

    public void beginScrollOnce() {
        if (!scrollInProgress) {
            scrollInProgress = true;
            onScrollStart();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getCycleX() {
        return cycleX;
    }

    /**
     * 200 px/s scaled by density, for example 600 at density 3.
     */
    public int getFlingThresholdVelocity() {
        flingDurationBase = 200;
        return (int) (200 * density);
    }

    /**
     * Falls back to currentPage when no snap is pending.
     */
    public int getNextPage() {
        Logger.debugDisabled("Launcher.PagedView", "getNextPage " + nextPage);
        int page = nextPage;
        return page == -1 ? currentPage : page;
    }

    public int getPageCount() {
        return getChildCount();
    }

    /**
     * Compares each page centre, taken from the offset caches, with the screen centre at the
     * unbounded scroll. When cycling it also tests the virtual pages -1 and childCount, one loop
     * away, and can return either for scrollToPage to wrap. Ties go to the candidate closer to
     * currentPage. In RTL the resulting index is mirrored.
     */
    int getPageNearestToCenterOfScreen() {
        final int childCount = getChildCount();
        boolean cycling = isCycling;
        int minPageDistance = 0;
        int startIndex = cycling ? -1 : 0;
        final int endIndex = cycling ? childCount : childCount - 1;
        int screenCenter = unboundedScrollX + getMeasuredWidth() / 2;
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int nearestPage = -1;
        for (int i = startIndex; i <= endIndex; i++) {
            int pageDistance = Math.abs(i - currentPage);
            int wrappedIndex = wrapIndex(i, childCount);
            int halfWidth = getScaledChildWidth(getCellLayout(wrappedIndex)) / 2;
            int distanceFromScreenCenter = Math.abs(getPageOffset(wrappedIndex) + halfWidth
                    + (i - wrappedIndex) / childCount * cycleX - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter
                    || distanceFromScreenCenter == minDistanceFromScreenCenter && pageDistance < minPageDistance) {
                nearestPage = i;
                minPageDistance = pageDistance;
                minDistanceFromScreenCenter = distanceFromScreenCenter;
            }
        }
        return LauncherUtilities.isRtl() && nearestPage != -1 ? getChildCount() - 1 - nearestPage : nearestPage;
    }

    public int getPageSpacing() {
        return pageSpacing;
    }

    /**
     * Uses displayScrollX, so the centre moves with overscroll even though the view is pinned at
     * the bound.
     */
    public int getScreenCenter() {
        return displayScrollX + getMeasuredWidth() / 2;
    }

    public int getTouchState() {
        return touchState;
    }

    public VelocityTracker getVelocityTracker() {
        return velocityTracker;
    }

    public int getViewportHeight() {
        return viewportRect.height();
    }

    public int getViewportOffsetX() {
        return (getMeasuredWidth() - getViewportWidth()) / 2;
    }

    public int getViewportOffsetY() {
        return (getMeasuredHeight() - getViewportHeight()) / 2;
    }

    public int getViewportWidth() {
        return viewportRect.width();
    }

    /**
     * Captures the controller now and defers the check with post, so it runs after the current
     * touch or layout pass.
     */
    public final void postAppTransitionCheck() {
        final LauncherTransitionController transitionController = LauncherTransitionController.getInstance();
        post(() -> checkAppTransitionAnim(transitionController));
    }

    /**
     * Fires onPageEndMoving only for a move that beginPageMoving actually started.
     */
    public void endPageMoving(int previousIndex, int currentIndex) {
        Logger.d("Launcher.PagedView", "pageEndMoving mIsPageMoving : " + pageMoving);
        if (pageMoving) {
            pageMoving = false;
            onPageEndMoving(previousIndex, currentIndex);
        }
    }

    /**
     * Leaves reorder mode. It cancels a pending hover move, snaps to the dragged page's new index
     * and animates the page back into place. The runnable that clears the reordering flag and
     * restores free scroll for the menu state runs only after both of these finish.
     */
    public void endReordering() {
        if (!isReorderStarted) {
            return;
        }
        Logger.d("Launcher.Reorder", "endReordering");
        isReorderStarted = false;
        removeCallbacks(pendingReorderRunnable);
        pendingHoverPage = -1;
        postReorderRunnable = new Runnable() {
            @Override
            public void run() {
                clearReorderingFlag();
                if (Launcher.getInstance().isMenuState()) {
                    enableFreeScroll();
                } else {
                    disableFreeScroll();
                }
            }
        };
        // Two completions are awaited: the snap below, whose end in computeScroll calls
        // onPostReorderAnimationDone, and the dragged page's return animation.
        postReorderAnimationCount = 2;
        reorderAnimating = true;
        // Duration 0 makes animateToPage take one millisecond per pixel of distance.
        snapToPageWithDuration(indexOfChild(dragView), 0);
        animateDragViewToOriginalPosition();
        // Cleared only after the return animation has captured the view.
        dragView = null;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            WorkspacePreview workspacePreview = launcher.getWorkspacePreview();
            if (workspacePreview != null) {
                workspacePreview.rebuildPreviews();
            }
        }
    }

    public void endScrollOnce() {
        if (scrollInProgress) {
            scrollInProgress = false;
            onScrollEnd();
        }
    }

    /**
     * Only a drag that reached the scrolling state chooses a page. The state returns to rest in
     * every case.
     */
    public void onPointerUp(float x, float y, int velocityX, int velocityY) {
        if (Logger.DEBUG) {
            Logger.d("Launcher.PagedView", "onPointerUp velocityX is " + velocityX
                    + " velocityY is " + velocityY);
        }
        if (touchState == 1) {
            determinePageSnap(fingerManager.getFirstPointer(), x, y, velocityX, velocityY);
        }
        touchState = 0;
    }

    public boolean isEdgeTouchHandled() {
        return false;
    }

    public void scrollToPageAnimated(int whichPage) {
        snapToPageWithDuration(whichPage, defaultSnapDuration);
    }

    /**
     * Stops the scroller where it stands, keeping the final x just assigned by
     * updateCurrentPageScroll.
     */
    public void notifyScrollerUpdate() {
        scroller.forceFinished(true);
    }

    /**
     * Makes the next onLayout scroll to page 0.
     */
    public void resetFirstLayout() {
        firstLayout = true;
        currentPage = 0;
    }

    public boolean isScrollInProgress() {
        return scrollInProgress;
    }

    /**
     * Stops the scroller and jumps to where it was heading, so the next touch starts from a
     * resting position.
     */
    public void abortScrollAndSettle() {
        float xDist = Math.abs(scroller.getFinalX() - scroller.getCurrX());
        touchState = 0;
        scroller.abortAnimation();
        if (!scroller.isFinished()) {
            setCurrentPage(getNextPage());
            endScrollOnce();
        }
        if (xDist > 0.0F) {
            scrollTo(scroller.getFinalX(), scroller.getFinalY());
        }
    }

    public void onCustomLayoutReset() {}

    /**
     * Offset of a page from the content start, cached per index. It is the first page's centring
     * margin plus, for each earlier page, its scaled width and the spacing. With margin 60, width
     * 960 and spacing 60, page 2 gives 60 + 2 * 1020 = 2100. An index outside the cache returns 0.
     */
    public int getPageOffset(int index) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }
        // While pages are scaled, offsets go to a separate cache, so unscaled values are not
        // overwritten.
        int[] offsetCache = Float.compare(childScale, 1.0F) == 0 ? pageOffsetCache : scaledPageOffsetCache;
        if (offsetCache != null && index >= 0 && index < offsetCache.length) {
            if (offsetCache[index] != -1) {
                return offsetCache[index];
            }
            int offset = getPageCenterOffset(0);
            for (int i = 0; i < index; i++) {
                offset += getScaledChildWidth(getChildAt(i)) + pageSpacing;
            }
            offsetCache[index] = offset;
            return offset;
        }
        return 0;
    }

    /**
     * Realigns after the custom layout is shown or hidden. At rest, with the scroll off the
     * scroller's final x and the launcher ready, it jumps to the nearest page. It then resets the
     * unbounded position to the first page's side: 0, or maxScrollX in RTL.
     */
    public void resetPageShift() {
        Logger.d("Launcher.PagedView", "resetPageShiftOnCustomLayout scrollX=" + getScrollX()
                + ", isFinished=" + scroller.isFinished() + ", finalX=" + scroller.getFinalX()
                + ", mTouchState=" + touchState);
        Launcher launcher = Launcher.getInstance();
        if (touchState == 0
                && scroller.isFinished()
                && getScrollX() != scroller.getFinalX()
                && launcher != null
                && launcher.isReady()) {
            scrollToNearestImmediately();
        }
        setUnboundedScrollX(LauncherUtilities.isRtl() ? maxScrollX : 0);
        onCustomLayoutReset();
    }

    /**
     * Returns 0 for an index outside the pages.
     */
    public int getPageRelativeLeft(int page) {
        if (page >= 0 && page <= getChildCount() - 1) {
            return getCellLayout(page).getLeft() - getViewportOffsetX();
        }
        return 0;
    }

    /**
     * Ends any reorder in progress through cancelTouch, like resetTouchState.
     */
    public void clearTouchState() {
        cancelTouch(false);
        if (velocityTracker != null) {
            velocityTracker = null;
        }
    }

    /**
     * A missing child yields width 0.
     */
    public int getChildWidth(int index) {
        View child = getChildAt(index);
        int minWidth = 0;
        int measuredWidth;
        if (child == null) {
            measuredWidth = 0;
        } else {
            measuredWidth = getChildAt(index).getMeasuredWidth();
        }
        return measuredWidth >= 0 ? measuredWidth : minWidth;
    }

    /**
     * Each structural change invalidates the offset caches, recomputes the scroll bounds and
     * re-decides cycling, which needs at least two pages.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        resetPageCaches();
        updatePageBounds();
        updateIndicator(getChildCount(), getNextPage());
        isCycling = cycleScrollEnabled && getChildCount() > 1;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        resetPageCaches();
        updatePageBounds();
        updateIndicator(getChildCount(), getNextPage());
        isCycling = cycleScrollEnabled && getChildCount() > 1;
    }

    /**
     * Turns mouse wheel or trackpad scrolling into single page steps. With shift held, the
     * vertical axis drives horizontal paging. Vertical scroll is negated, so scrolling down moves
     * to the next page.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                && event.getAction() == MotionEvent.ACTION_SCROLL) {
            float hscroll;
            float vscroll;
            if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                hscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                vscroll = 0.0F;
            } else {
                vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
            }
            if (hscroll != 0.0F || vscroll != 0.0F) {
                if (hscroll > 0.0F || vscroll > 0.0F) {
                    scrollToNextPage();
                } else {
                    scrollToPreviousPage();
                }
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Decides whether this container takes the gesture from its pages. It returns true while the
     * state is neither rest nor pre-scrolling, so a pre-scroll moves the page without cancelling
     * the child's touch. A horizontal-ish move over a scrollable widget is left to the widget
     * unless it is very fast.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event feeds the velocity tracker first, including those that return early.
        trackVelocity(ev);
        final int childCount = getChildCount();
        if (childCount <= 0) {
            if (pageMoving) {
                pageMoving = false;
            }
            Logger.error("Launcher.PagedView", "child count <=0 , return");
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        final int pointerIndex = ev.getActionIndex();
        if (action == MotionEvent.ACTION_DOWN && Launcher.getInstance() != null) {
            Logger.d("Launcher.PagedView", "onInterceptTouchEvent mTouchState:"
                    + touchState + ", isInMorphResizeState:"
                    + MorphController.getInstance().isMorphing());
        }
        // Once scrolling, every move is claimed at once.
        if (action == MotionEvent.ACTION_MOVE && touchState == 1) {
            return true;
        }
        if (Launcher.getInstance() != null && MorphController.getInstance().isMorphing()) {
            return false;
        }
        if (Launcher.getInstance() == null) {
            Logger.error("Launcher.PagedView", "onInterceptTouchEvent launcher is null");
            return super.onInterceptTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                fastFlingOverride = true;
                downScrollX = getScrollX();
                downX = ev.getX();
                downY = ev.getY();
                lastMotionX = downX;
                lastMotionY = downY;
                multiTouchDown = false;
                fingerManager.addFirstPointer(Launcher.getInstance().getDragLayer(), ev);
                ActivePointer activePointer = fingerManager.getFirstPointer();
                if (activePointer == null) {
                    return false;
                }
                float downMotionX = activePointer.getDownMotionX();
                longPressPending = true;
                float xDist = Math.abs(scroller.getFinalX() - scroller.getCurrX());
                // A scroll within half the touch slop of its end counts as finished; with a slop
                // of 24, that is under 12 px left.
                boolean finishedScrolling = scroller.isFinished() || xDist < touchSlop / 2.0F;
                Logger.d("Launcher.PagedView", "onInterceptTouchEvent finishedScrolling:"
                        + finishedScrolling + ", isFinished:" + scroller.isFinished()
                        + ", xDist:" + xDist + ", mTouchSlop:" + touchSlop);
                if (finishedScrolling) {
                    touchState = 0;
                    scroller.abortAnimation();
                    if (!scroller.isFinished()) {
                        setCurrentPage(getNextPage());
                        endScrollOnce();
                    }
                    if (xDist > 0.0F) {
                        scrollTo(scroller.getFinalX(), getScrollY());
                    }
                } else {
                    // A page still moving is caught: the state becomes scrolling, so this gesture
                    // is intercepted straight away.
                    touchState = 1;
                }
                // When a subclass handles edge touches, a down within 25 px of either side is
                // claimed at once.
                if (isEdgeTouchHandled() && (downMotionX < 25.0F || downMotionX > getWidth() - 25)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that only pre-scrolled settles on the nearest page in half the default
                // snap time.
                if (touchState == 4) {
                    if (LauncherUtilities.isRtl()) {
                        snapToPageWithDuration(getNearestPageIndexAt(unboundedScrollX), defaultSnapDuration / 2);
                    } else {
                        snapToPageWithDuration(getPageNearestToCenterOfScreen(), defaultSnapDuration / 2);
                    }
                }
                longPressPending = false;
                resetTouchState();
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = Math.abs(x - downX);
                final float dy = Math.abs(y - downY);
                if (Launcher.getInstance() != null
                        && !Launcher.getInstance().isMenuState()
                        && !Launcher.getInstance().isLayoutSwitching()) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // mostly horizontal move
                    if (dy != 0.0F && dx / dy > 0.57F || dy == 0.0F && dx > 0.0F) {
                        // A scrollable widget gets the gesture unless the move exceeds 7000 px/s
                        // while fastFlingOverride still holds. Once the widget has it, the
                        // override is cleared, so slower moves later in the gesture stay with the
                        // widget too.
                        if (WidgetEventControl.getInstance().isHorizontalScrollable()
                                && (!(Math.abs(velocityTracker.getXVelocity()) > 7000.0F) || !fastFlingOverride)) {
                            WidgetEventControl.getInstance().setWidgetIntercepted(true);
                            fastFlingOverride = false;
                            return false;
                        }
                        WidgetEventControl.getInstance().setWidgetIntercepted(false);
                    } else {
                        if (WidgetEventControl.getInstance().isVerticalScrollable()
                                && (!(Math.abs(velocityTracker.getYVelocity()) > 7000.0F) || !fastFlingOverride)) {
                            WidgetEventControl.getInstance().setWidgetIntercepted(true);
                            fastFlingOverride = false;
                            return false;
                        }
                        WidgetEventControl.getInstance().setWidgetIntercepted(false);
                    }
                }
                // Single-pointer moves first check for a drag start, then apply the move when
                // scrolling or pre-scrolling.
                if (ev.getPointerCount() == 1) {
                    if (fingerManager.getFirstPointer() != null && fingerManager.getFirstPointer().getPointerId() != -1) {
                        handleScrollStart(ev, fingerManager.getFirstPointer());
                        if (touchState == 1 || touchState == 4) {
                            handleScrollMove(ev, fingerManager.getFirstPointer());
                        }
                    }
                    break;
                }
                // Two pointers are tracked only while an item drag is in progress. Each pointer is
                // checked and applied on its own.
                if (ev.getPointerCount() == 2 && DragController.getInstance().isDragging()) {
                    if (fingerManager.getFirstPointer() != null && fingerManager.getFirstPointer().getPointerId() != -1) {
                        handleScrollStart(ev, fingerManager.getFirstPointer());
                        if (touchState == 1 || touchState == 4) {
                            handleScrollMove(ev, fingerManager.getFirstPointer());
                        }
                    }
                    if (fingerManager.getSecondPointer() != null && fingerManager.getSecondPointer().getPointerId() != -1) {
                        handleScrollStart(ev, fingerManager.getSecondPointer());
                        if (touchState == 1 || touchState == 4) {
                            handleScrollMove(ev, fingerManager.getSecondPointer());
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchDown = true;
                // Only pointer ids 0 and 1 are tracked; any further fingers are ignored.
                if (ev.getPointerId(pointerIndex) == 0) {
                    fingerManager.addFirstPointer(Launcher.getInstance().getDragLayer(), ev);
                } else if (ev.getPointerId(pointerIndex) == 1) {
                    fingerManager.addSecondPointer(Launcher.getInstance().getDragLayer(), ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (fingerManager.getFirstPointer() != null
                        && ev.getPointerId(pointerIndex) == fingerManager.getFirstPointer().getPointerId()) {
                    fingerManager.removeFirstPointer();
                } else if (fingerManager.getSecondPointer() != null
                        && ev.getPointerId(pointerIndex) == fingerManager.getSecondPointer().getPointerId()) {
                    fingerManager.removeSecondPointer();
                }
                // The tracker is released on a pointer lift; the next event obtains a new one.
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return touchState != 0 && touchState != 4;
    }

    /**
     * Places the pages side by side in visual order, each vertically centred and advanced by its
     * scaled width plus spacing. It records each page's left offset for the RTL maths. It then
     * corrects the scroll for a first layout, an orientation change, or a change in page count.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        final int childCount = getChildCount();
        final int offsetX = getViewportOffsetX();
        final int offsetY = getViewportOffsetY();
        viewportRect.offset(offsetX, offsetY);
        // RTL walks from the last child down, so the last page sits leftmost.
        final int start = LauncherUtilities.isRtl() ? childCount - 1 : 0;
        final int last = LauncherUtilities.isRtl() ? -1 : childCount;
        final int sign = LauncherUtilities.getLayoutDirectionSign();
        // Reallocated only when the page count changes, so GONE pages keep their previous offsets.
        if (pageLeftOffsets == null || childCount != pageCountOnLastLayout) {
            pageLeftOffsets = new int[childCount];
        }
        int childLeft = childCount > 0 ? getPageCenterOffset(0) : 0;
        final int verticalPadding = getPaddingBottom() + getPaddingTop();
        Runnable pendingLog = layoutLogRunnable;
        if (pendingLog != null) {
            removeCallbacks(pendingLog);
            layoutLogRunnable = null;
        }
        for (int i = start; i != last; i += sign) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int scaledChildWidth = getScaledChildWidth(child);
                final int childTop = getPaddingTop()
                        + (getMeasuredHeight() - verticalPadding - child.getMeasuredHeight()) / 2;
                // Captures the values of the last page the loop visits, to be logged after layout.
                if (layoutLogRunnable == null && i == last - sign) {
                    final long curTime = System.currentTimeMillis();
                    final int index = i;
                    final int left = childLeft;
                    final int paddingTop = child.getPaddingTop();
                    final int paddingLeft = child.getPaddingLeft();
                    final int measuredWidth = child.getMeasuredWidth();
                    final int measuredHeight = child.getMeasuredHeight();
                    layoutLogRunnable = () -> logChildLayout(index, left, childTop, paddingTop, paddingLeft,
                            measuredWidth, measuredHeight, curTime);
                }
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                pageLeftOffsets[i] = childLeft - getPaddingLeft() - offsetX;
                childLeft += pageSpacing + scaledChildWidth;
            }
        }
        Runnable layoutLog = layoutLogRunnable;
        if (layoutLog != null) {
            post(layoutLog);
        }
        Logger.debugDisabled("Launcher.PagedView", "onLayout mFirstLayout=" + firstLayout
                + ", mCurrentPage=" + currentPage + ", mPageCountOnLastLayout ="
                + pageCountOnLastLayout + ", childCount =" + childCount);
        // On the first layout the scroll jumps to currentPage, since no scroll position exists
        // yet.
        if (firstLayout && currentPage >= 0 && currentPage < childCount) {
            updateCurrentPageScroll();
            firstLayout = false;
        }
        // For the workspace, an orientation change asks for a scroll correction, except in
        // landscape outside multi-window.
        if (Launcher.getInstance() != null
                && lastLayoutOrientation != Launcher.getInstance().getOrientation()
                && this instanceof Workspace) {
            needsCurrentPageUpdate = true;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && !Launcher.getInstance().isInMultiWindow()) {
                needsCurrentPageUpdate = false;
            }
        }
        if (needsCurrentPageUpdate && currentPage >= 0 && currentPage < childCount && !isReordering) {
            Logger.debugDisabled("Launcher.PagedView", "onLayout updateCurrentPageScroll 553");
            updateCurrentPageScroll();
            // When the orientation still differs, it is recorded and the flag stays set. The next
            // layout then corrects the scroll once more and clears the flag.
            if (Launcher.getInstance() != null
                    && lastLayoutOrientation != Launcher.getInstance().getOrientation()
                    && this instanceof Workspace) {
                needsCurrentPageUpdate = true;
                lastLayoutOrientation = Launcher.getInstance().getOrientation();
            } else {
                needsCurrentPageUpdate = false;
            }
        }
        layoutCompleted = false;
        // A page count change while no scroll runs reselects a page: the requested restore page
        // once, otherwise the pending or current page.
        if (scroller.isFinished() && pageCountOnLastLayout != childCount) {
            int pageToRestore = restorePage;
            if (pageToRestore != -1001) {
                setCurrentPage(pageToRestore);
                restorePage = -1001;
            } else {
                setCurrentPage(getNextPage());
            }
            updatePageBounds();
        }
        pageCountOnLastLayout = childCount;
        pageSpacingOnLastLayout = pageSpacing;
    }

    /**
     * Measures every visible page at the full content size: exactly, unless its layout parameters
     * wrap content, in which case at most that size. With unspecified or empty specs it falls back
     * to the default measure. An AT_MOST height is reported as the tallest page plus padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Viewport is the full measured size, so the viewport offsets are normally 0.
        this.viewportRect.set(0, 0, widthSize, heightSize);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (widthSize <= 0 || heightSize <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        resetPageCaches();

        final int childCount = getChildCount();
        int maxChildHeight = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final LayoutParams lp = child.getLayoutParams();
                int childWidthMode;
                if (lp.width == LayoutParams.WRAP_CONTENT) {
                    childWidthMode = MeasureSpec.AT_MOST;
                } else {
                    childWidthMode = MeasureSpec.EXACTLY;
                }
                int childHeightMode;
                if (lp.height == LayoutParams.WRAP_CONTENT) {
                    childHeightMode = MeasureSpec.AT_MOST;
                } else {
                    childHeightMode = MeasureSpec.EXACTLY;
                }
                final int childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec(widthSize - horizontalPadding, childWidthMode);
                final int childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(heightSize - verticalPadding, childHeightMode);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }
        }

        setMeasuredDimension(widthSize,
                heightMode == MeasureSpec.AT_MOST ? maxChildHeight + verticalPadding : heightSize);

        // Derives spacing from the first page's side margins when none is set. A 1080 px width
        // with a 960 px page and no padding leaves 60 px on each side, so the spacing is 60.
        if (pageSpacing == -1) {
            int totalLeft = getPaddingLeft()
                    + (widthSize - horizontalPadding - getChildAt(0).getMeasuredWidth()) / 2;
            int totalRight = widthSize - totalLeft - getChildAt(0).getMeasuredWidth();
            setPageSpacing(pageSpacing = Math.max(totalLeft, totalRight));
        }
        updatePageBounds();
    }

    /**
     * Handles the gesture once this container owns it. Moves drive the drag, pre-scroll or reorder
     * hover, and the up event chooses the page to settle on. A fast lift of one finger out of two
     * can already decide the page. It always returns true to keep receiving the stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() <= 0) {
            return super.onTouchEvent(event);
        }
        trackVelocity(event);
        final int action = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (Logger.DEBUG) {
                    Trace.traceBegin(8L, "PagedView-onTouchDown");
                }
                downX = lastMotionX = event.getX();
                downY = lastMotionY = event.getY();
                downScrollX = getScrollX();
                // The down point is kept in parent coordinates, so scrollTo and setScaleX can
                // convert it back to local coordinates after the view scrolls or scales during
                // reorder.
                float[] parentXY = toParentPoint(this, downX, downY);
                parentDownMotionX = parentXY[0];
                parentDownMotionY = parentXY[1];
                if (!scroller.isFinished()) {
                    stopScrolling();
                }
                multiTouchDown = false;
                fingerManager.addFirstPointer(Launcher.getInstance().getDragLayer(), event);
                // The intercept already marked a moving page as caught, so the move callbacks
                // start here.
                if (touchState == 1) {
                    onPageMoveBegin();
                    beginScrollOnce();
                    beginPageMoving();
                }
                if (Logger.DEBUG) {
                    Trace.traceEnd(8L);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    handleScrollMove(event, fingerManager.getFirstPointer());
                    // Both pointers are fed; handleScrollMove ignores a missing or released one.
                    handleScrollMove(event, fingerManager.getSecondPointer());
                } else if (touchState == 4) {
                    if (fingerManager.getFirstPointer() != null && fingerManager.getFirstPointer().getPointerId() != -1) {
                        handleScrollStart(event, fingerManager.getFirstPointer());
                        handleScrollMove(event, fingerManager.getFirstPointer());
                    }
                    if (fingerManager.getSecondPointer() != null && fingerManager.getSecondPointer().getPointerId() != -1) {
                        handleScrollStart(event, fingerManager.getSecondPointer());
                        handleScrollMove(event, fingerManager.getSecondPointer());
                    }
                } else if (touchState == 5) {
                    lastMotionX = event.getX();
                    lastMotionY = event.getY();
                    float[] parentXY = toParentPoint(this, lastMotionX, lastMotionY);
                    parentDownMotionX = parentXY[0];
                    parentDownMotionY = parentXY[1];
                    updateDragViewTranslation();
                    final int dragIndex = indexOfChild(dragView);
                    // Page the dragged page would move to, or -1; its own index means no move.
                    final int pageUnderPoint = getPageUnderPoint(lastMotionX);
                    if (pageUnderPoint > -1 && pageUnderPoint != dragIndex) {
                        Logger.d("Launcher.Reorder", "mLastMotionX: " + lastMotionX);
                        Logger.d("Launcher.Reorder", "mLastMotionY: " + lastMotionY);
                        Logger.d("Launcher.Reorder", "mParentDownMotionX: " + parentDownMotionX);
                        Logger.d("Launcher.Reorder", "mParentDownMotionY: " + parentDownMotionY);
                        Logger.d("Launcher.Reorder", "pageUnderPointIndex: " + pageUnderPoint);
                        pageRange[0] = 0;
                        pageRange[1] = getPageCount() - 1;
                        getFreeScrollPageRange(pageRange);
                        // A move is queued only for a page inside the free-scroll range, different
                        // from the one already queued, and while no scroll runs.
                        if (pageRange[0] <= pageUnderPoint && pageUnderPoint <= pageRange[1]
                                && pageUnderPoint != pendingHoverPage && scroller.isFinished()) {
                            pendingHoverPage = pageUnderPoint;
                            pendingReorderRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    scrollToPageAnimated(pageUnderPoint);
                                    // Pages between the old and new index shift one slot toward
                                    // the old index. Dragging page 1 to 3 moves pages 2 and 3 back
                                    // by one.
                                    int shiftDelta = dragIndex < pageUnderPoint ? -1 : 1;
                                    int lowerIndex = dragIndex < pageUnderPoint ? dragIndex + 1 : pageUnderPoint;
                                    int upperIndex = dragIndex > pageUnderPoint ? dragIndex - 1 : pageUnderPoint;
                                    for (int i = lowerIndex; i <= upperIndex; i++) {
                                        View child = getChildAt(i);
                                        if (child == null) {
                                            Logger.d("Launcher.PagedView", "onTouchEvent v == null");
                                        } else {
                                            int oldX = getViewportOffsetX() + getPageOffset(i);
                                            int newX = getViewportOffsetX() + getPageOffset(i + shiftDelta);
                                            AnimatorSet previousAnimation = (AnimatorSet) child.getTag(100);
                                            if (previousAnimation != null) {
                                                previousAnimation.cancel();
                                            }
                                            // Each shifted page starts offset by the distance
                                            // between its old and new slot. After the re-add and
                                            // relayout it appears where it was and then slides
                                            // into place over 300 ms.
                                            child.setTranslationX(oldX - newX);
                                            AnimatorSet animatorSet = new AnimatorSet();
                                            animatorSet.setDuration(300L);
                                            animatorSet.playTogether(ObjectAnimator.ofFloat(child, "translationX", 0.0F));
                                            animatorSet.start();
                                            Logger.d("Launcher.PagedView", "animatorSet start");
                                            child.setTag(animatorSet);
                                        }
                                    }
                                    // The dragged page is moved in child order. onChildViewRemoved
                                    // and onChildViewAdded then reset the caches and bounds.
                                    View draggedView = dragView;
                                    if (draggedView != null) {
                                        removeView(draggedView);
                                        if (pageUnderPoint <= getChildCount()) {
                                            addView(dragView, pageUnderPoint);
                                        } else {
                                            addView(dragView, getChildCount());
                                        }
                                    }
                                    pendingHoverPage = -1;
                                }
                            };
                            // The 80 ms delay lets a page that is only passed over on the way to
                            // another page be ignored.
                            postDelayed(pendingReorderRunnable, 80L);
                        }
                    } else {
                        // Off any other page, a queued move is cancelled.
                        removeCallbacks(pendingReorderRunnable);
                        pendingHoverPage = -1;
                    }
                } else {
                    if (fingerManager.getFirstPointer() != null && fingerManager.getFirstPointer().getPointerId() != -1) {
                        handleScrollStart(event, fingerManager.getFirstPointer());
                    }
                    if (fingerManager.getSecondPointer() != null && fingerManager.getSecondPointer().getPointerId() != -1) {
                        handleScrollStart(event, fingerManager.getSecondPointer());
                    }
                }
                break;
            case MotionEvent.ACTION_UP: {
                int state = touchState;
                // Arrow states step one page within bounds and snap in place at an edge. Reorder
                // only updates the dragged page's final position, since cancelTouch then ends the
                // reorder. A tap at rest snaps back only if the scroll is off the page.
                if (state != 1 && state != 4) {
                    if (state == 2) {
                        int previous = Math.max(0, currentPage - 1);
                        if (previous != currentPage) {
                            scrollToPageAnimated(previous);
                        } else {
                            snapToDestination();
                        }
                    } else if (state == 3) {
                        int next = Math.min(getChildCount() - 1, currentPage + 1);
                        if (next != currentPage) {
                            scrollToPageAnimated(next);
                        } else {
                            snapToDestination();
                        }
                    } else if (state == 5) {
                        lastMotionX = event.getX();
                        lastMotionY = event.getY();
                        float[] parentXY = toParentPoint(this, lastMotionX, lastMotionY);
                        parentDownMotionX = parentXY[0];
                        parentDownMotionY = parentXY[1];
                        updateDragViewTranslation();
                    } else {
                        if (getCurrentPageScroll() != getScrollX()) {
                            snapToDestination();
                        }
                        onUnhandledTouch(event);
                    }
                } else {
                    // Scrolling and pre-scrolling gestures choose their page from distance and
                    // velocity.
                    handleTouchUp(event, fingerManager, velocityTracker, multiTouchDown);
                }
                resetTouchState();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (touchState == 1 || touchState == 4) {
                    snapToDestination();
                    onTouchEnd();
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchDown = true;
                if (event.getPointerId(pointerIndex) == 0) {
                    fingerManager.addFirstPointer(Launcher.getInstance().getDragLayer(), event);
                } else if (event.getPointerId(pointerIndex) == 1) {
                    fingerManager.addSecondPointer(Launcher.getInstance().getDragLayer(), event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Placeholder pointers are replaced when the lifted id is 0 or 1. For any other
                // id, the placeholders pass the null check and their state is cleared.
                ActivePointer upPointer = new ActivePointer(getContext(), Launcher.getInstance());
                ActivePointer otherPointer = new ActivePointer(getContext(), Launcher.getInstance());
                if (event.getPointerId(pointerIndex) == 0) {
                    upPointer = fingerManager.getFirstPointer();
                    otherPointer = fingerManager.getSecondPointer();
                } else if (event.getPointerId(pointerIndex) == 1) {
                    upPointer = fingerManager.getSecondPointer();
                    otherPointer = fingerManager.getFirstPointer();
                }
                if (upPointer != null && otherPointer != null) {
                    int pointerId = upPointer.getPointerId();
                    int upPointerIndex = event.findPointerIndex(pointerId);
                    if (upPointerIndex == -1) {
                        if (Logger.DEBUG) {
                            Logger.warn("Launcher.PagedView",
                                    "PagedView onTouchEvent ACTION_POINTER_UP pointerIndex == -1.");
                        }
                    } else {
                        VelocityTracker tracker = velocityTracker;
                        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocityX = (int) tracker.getXVelocity(pointerId);
                        int velocityY = (int) tracker.getYVelocity(pointerId);
                        // A lift faster than twice the pre-scroll velocity settles the page
                        // immediately. The remaining pointer is then re-initialised from this
                        // event, so it starts a fresh gesture.
                        if (Math.abs(velocityX) > preScrollVelocity * 2) {
                            determinePageSnap(upPointer, event.getX(upPointerIndex), event.getY(upPointerIndex),
                                    velocityX, velocityY);
                            touchState = 0;
                            otherPointer.initPointInfo(event, otherPointer.getPointerId());
                        }
                    }
                    upPointer.resetAll();
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Base range is every page, with an upper bound of at least 0 when there are no pages. Reorder
     * and free scroll both confine themselves to this range.
     */
    public void getFreeScrollPageRange(int[] range) {
        range[0] = 0;
        range[1] = Math.max(0, getChildCount() - 1);
    }

    /**
     * Returns to rest, resets the tracked pointers, optionally releases the velocity tracker, and
     * ends any reorder in progress.
     */
    public final void cancelTouch(boolean releaseTracker) {
        touchState = 0;
        TouchTracker tracker = fingerManager;
        if (tracker != null) {
            tracker.reset();
        }
        if (releaseTracker) {
            releaseVelocityTracker();
        }
        endReordering();
    }

    /**
     * Finds the page whose centre is nearest the dragged page's visual centre, which is its left
     * plus half its width plus its translation. When that is the dragged page's own slot, a finger
     * within 150 px of the left side, or of its own width, selects the neighbour on that side. The
     * neighbours swap in RTL. The result is -1 when nothing is dragged.
     */
    public final int getPageUnderPoint(float x) {
        View draggedView = dragView;
        int minIndex = -1;
        if (draggedView != null) {
            int dragViewCenter = (int) (draggedView.getLeft() + dragView.getMeasuredWidth() / 2
                    + dragView.getTranslationX());
            Logger.d("Launcher.Reorder", "motionX: " + x + ", dragX: "
                    + dragViewCenter + ", mUnboundedScrollX: " + unboundedScrollX);
            getFreeScrollPageRange(pageRange);
            int originIndex = indexOfChild(dragView);
            Logger.d("Launcher.Reorder", "getNearestHoverOverPageIndex: "
                    + pageRange[0] + ", " + pageRange[1]);
            int minDistance = Integer.MAX_VALUE;
            for (int i = pageRange[0]; i <= pageRange[1]; i++) {
                View child = getCellLayout(i);
                int distance = Math.abs(dragViewCenter - (child.getLeft() + child.getMeasuredWidth() / 2));
                if (distance < minDistance) {
                    minIndex = i;
                    minDistance = distance;
                }
            }
            Logger.d("Launcher.Reorder", "minIndex: " + minIndex + ", originIndex: "
                    + originIndex + ", minDistance: " + minDistance);
            if (LauncherUtilities.isRtl()) {
                if (minIndex == originIndex) {
                    if (originIndex < getChildCount() - 1 && Math.abs(x) < 150.0F) {
                        minIndex = originIndex + 1;
                    } else if (originIndex > 0 && Math.abs(x - dragView.getMeasuredWidth()) < 150.0F) {
                        minIndex = originIndex - 1;
                    }
                }
            } else if (minIndex == originIndex) {
                if (originIndex > 0 && Math.abs(x) < 150.0F) {
                    minIndex = originIndex - 1;
                } else if (originIndex < getChildCount() - 1 && Math.abs(x - dragView.getMeasuredWidth()) < 150.0F) {
                    minIndex = originIndex + 1;
                }
            }
            Logger.d("Launcher.Reorder", "minIndex: " + minIndex);
        }
        return minIndex;
    }

    /**
     * From the first page it opens the custom layout container instead, once the launcher is
     * ready.
     */
    public void scrollToPreviousPage() {
        if (getNextPage() > 0) {
            scrollToPageAnimated(getNextPage() - 1);
        } else if (getNextPage() == 0 && Launcher.getInstance() != null
                && Launcher.getInstance().isReady()
                && Launcher.getInstance().getCustomLayoutContainer() != null) {
            Launcher.getInstance().getCustomLayoutContainer().openMirafen();
        }
    }

    /**
     * Index-to-page mapping used by the geometry and reorder code. The base returns the child at
     * that index, which is null outside the range.
     */
    public View getCellLayout(int page) {
        return getChildAt(page);
    }

    public void scrollToNextPage() {
        if (getNextPage() < getChildCount() - 1) {
            scrollToPageAnimated(getNextPage() + 1);
        }
    }

    /**
     * Children cannot stop the intercept while pages move. A child that asks not to be intercepted
     * cancels the current page's long press.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (pageMoving) {
            return;
        }
        if (disallowIntercept) {
            final View currentPageView = getCellLayout(currentPage);
            if (currentPageView != null) {
                currentPageView.cancelLongPress();
            }
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Moves every page by the gap between the target page's resting scroll and the current scroll,
     * then scrolls by the same amount through setCurrentPage. The content therefore stays in place
     * on screen. With a resting scroll of 2040 and a current scroll of 2000, every page shifts
     * right by 40 and the scroll moves to 2040.
     */
    public void alignPagesToPosition(int whichPage) {
        final int newX = LauncherUtilities.isRtl() ? getPageLeftOffset(whichPage)
                : getPageOffset(whichPage) - getPageCenterOffset(whichPage);
        final int delta = newX - getScrollX();
        final int pageCount = getChildCount();
        for (int i = 0; i < pageCount; i++) {
            final View view = getChildAt(i);
            view.setX(view.getX() + delta);
        }
        setCurrentPage(whichPage);
    }

    /**
     * Adds to the unbounded position instead of getScrollX. When overscrolled by -300, getScrollX
     * reads 0, but scrollBy(-10) continues to -310.
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(unboundedScrollX + x, getScrollY() + y);
    }

    /**
     * Records the unbounded position, then shows it: wrapped into one loop when cycling, stretched
     * as overscroll past either bound, or applied as is. It then moves the tips, keeps a reordered
     * page under the finger, and reports progress to onPageScrolled.
     */
    @Override
    public void scrollTo(int x, int y) {
        final Launcher launcher = Launcher.getInstance();
        // In RTL, the scroll limit is taken from the rightmost child's layout left on every scroll
        // while the launcher is ready or in a user folder.
        if (LauncherUtilities.isRtl() && launcher != null
                && (launcher.isReady() || launcher.getState() == Launcher.LauncherState.USER_FOLDER)) {
            final int pageCount = getChildCount();
            int childrenLeft = 0;
            for (int i = 0; i < pageCount; i++) {
                final View child = getChildAt(i);
                if (childrenLeft < child.getLeft()) {
                    childrenLeft = child.getLeft();
                }
            }
            if (maxScrollX != childrenLeft) {
                maxScrollX = childrenLeft;
            }
        }
        setUnboundedScrollX(x);
        int cycle;
        // A non-positive cycleX falls through to the bounded paths, since wrapping modulo zero is
        // meaningless.
        if (isCycling && (cycle = cycleX) > 0) {
            super.scrollTo(displayScrollX = wrapIndex(x, cycle), y);
        } else if (LauncherUtilities.isRtl()) {
            if (x < 0) {
                applyOverscroll(x);
            } else if (x > maxScrollX) {
                if (!canScrollBeyondBounds(true)) {
                    applyOverscroll(x - maxScrollX);
                } else {
                    super.scrollTo(maxScrollX, y);
                }
            } else {
                displayScrollX = x;
                super.scrollTo(x, y);
            }
        } else if (x < 0) {
            if (!canScrollBeyondBounds(true)) {
                applyOverscroll(x);
            } else {
                super.scrollTo(0, y);
            }
        } else {
            int maxX = maxScrollX;
            if (x > maxX) {
                applyOverscroll(x - maxX);
            } else {
                displayScrollX = x;
                super.scrollTo(x, y);
            }
        }
        if (LauncherEnvironmentManager.getInstance().isTipsEnabled()) {
            VivoAnimationUtils.getInstance().updateTipsTranslation(displayScrollX);
        }
        // During a reorder drag, the stored parent-space finger point is mapped back to local
        // coordinates, so the dragged page follows the scroll.
        if (isReorderingActive(true)) {
            final float[] localXY = toLocalPoint(this, parentDownMotionX, parentDownMotionY);
            lastMotionX = localXY[0];
            lastMotionY = localXY[1];
            updateDragViewTranslation();
        }
        // With maxScrollX 2040 and displayScrollX 1020, progress is 0.5. Overscroll gives values
        // below 0 or above 1, and a single page reports 0 without dividing by zero.
        onPageScrolled(maxScrollX > 0 ? (float) displayScrollX / maxScrollX : 0f);
    }

    /**
     * Called after every scroll with the scroll position as a fraction of the whole run: 0 on the
     * first page, 1 on the last. Subclasses that animate their pages with the scroll override it.
     */
    protected void onPageScrolled(float progress) {
    }

    /**
     * Jumps to a page without animation. It stops any scroll first, clamps the index, pins the
     * scroll to the page, and notifies the indicator and listeners. Without pages it only stops
     * the scroll.
     */
    public void setCurrentPage(int page) {
        Logger.d("Launcher.PagedView", "setCurrentPage currentPage=" + page);
        if (!scroller.isFinished()) {
            stopScrolling();
        }
        if (getChildCount() == 0) {
            return;
        }
        currentPage = LauncherUtilities.clampInt(page, 0, getChildCount() - 1);
        updateCurrentPageScroll();
        updateIndicator(getChildCount(), getNextPage());
        notifyPageSwitchListeners(false);
        invalidate();
    }

    /**
     * Cycling takes effect only with more than one page.
     */
    public void setCycleScrollEnable(boolean enabled) {
        cycleScrollEnabled = enabled;
        isCycling = enabled && getChildCount() > 1;
    }

    public void setDefaultInterpolator(Interpolator interpolator) {
        defaultInterpolator = interpolator;
        scroller.setInterpolator(interpolator);
    }

    public void setEnableOverscroll(boolean enabled) {
        overscrollEnabled = enabled;
    }

    public void setIndicator(LevelView levelView) {
        indicator = levelView;
    }

    public void setNextPage(int page) {
        nextPage = page;
        Logger.d("Launcher.PagedView", "setNextPage nextPage :" + nextPage);
    }

    public void setPageMoved(boolean moving) {
        pageMoving = moving;
        Logger.d("Launcher.PagedView", "setPageMoved mIsPageMoving : " + pageMoving);
    }

    /**
     * Offsets depend on spacing, so caches and bounds are rebuilt at once.
     */
    public void setPageSpacing(int spacing) {
        pageSpacing = spacing;
        resetPageCaches();
        updatePageBounds();
    }

    /**
     * A listener is added only once, then every registered listener is told the current page.
     */
    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        if (!pageSwitchListeners.contains(pageSwitchListener)) {
            pageSwitchListeners.add(pageSwitchListener);
        }
        if (pageSwitchListeners.size() > 0) {
            for (PageSwitchListener listener : pageSwitchListeners) {
                listener.onPageSwitched(getChildAt(currentPage), currentPage, false);
            }
        }
    }

    public void setRestorePage(int restorePage) {
        this.restorePage = restorePage;
    }

    /**
     * A scale change moves the page under a stationary finger, so the dragged page is re-aligned
     * during reorder.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (isReorderingActive(true)) {
            final float[] localXY = toLocalPoint(this, parentDownMotionX, parentDownMotionY);
            lastMotionX = localXY[0];
            lastMotionY = localXY[1];
            updateDragViewTranslation();
        }
    }

    public void setVelocityTracker(VelocityTracker tracker) {
        velocityTracker = tracker;
    }

    /**
     * Left margin that centres a page in the padded width, cached per index. A 1080 px view with
     * no padding and a 960 px page gives 60. An index outside the cache returns 0.
     */
    public int getPageCenterOffset(int index) {
        int[] offsetCache = childOffsetCache;
        if (offsetCache != null && index >= 0 && index < offsetCache.length) {
            if (offsetCache[index] != -1) {
                return offsetCache[index];
            }
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int centerOffset = getPaddingLeft() + (getMeasuredWidth() - horizontalPadding - getChildWidth(index)) / 2;
            childOffsetCache[index] = centerOffset;
            return centerOffset;
        }
        return 0;
    }

    /**
     * Applies a new page scale by remeasuring and re-laying out at once. The pages' x and y are
     * saved and restored around that, so they do not jump. alignPagesToPosition then brings the
     * current page to its new resting scroll without a visible shift. Nothing happens when the
     * scale, the layout request and the spacing are all unchanged.
     */
    public void setChildrenScale(float childrenScale, boolean isNeedLayout) {
        Logger.d("Launcher.PagedView", "childrenScale:" + childrenScale + " isNeedLayout :"
                + isNeedLayout + " pageSpacing No change\uff1a"
                + (pageSpacingOnLastLayout == pageSpacing));
        if (childrenScale == childScale && !isNeedLayout && pageSpacingOnLastLayout == pageSpacing) {
            return;
        }
        childScale = childrenScale;

        final int childCount = getChildCount();
        float[] xList = new float[childCount];
        float[] yList = new float[childCount];

        for (int i = 0; i < childCount; i++) {
            final View v = getChildAt(i);
            xList[i] = v.getX();
            yList[i] = v.getY();
        }
        int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        requestLayout();
        measure(childWidthMeasureSpec, childHeightMeasureSpec);
        layout(getLeft(), getTop(), getRight(), getBottom());

        for (int i = 0; i < childCount; i++) {
            final View v = getChildAt(i);
            v.setX(xList[i]);
            v.setY(yList[i]);
        }
        if (getChildCount() > 0) {
            alignPagesToPosition(currentPage);
        }
    }

    /**
     * In portrait, a page wider than the configured maximum page width counts as that maximum,
     * then childScale is applied. Without a child the width is 0.
     */
    public int getScaledChildWidth(View child) {
        if (child == null) {
            return 0;
        }
        final int measuredWidth = child.getMeasuredWidth();
        if (Launcher.getInstance() != null && Launcher.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT
                && LauncherEnvironmentManager.getInstance() != null
                && measuredWidth > LauncherEnvironmentManager.getInstance().getMaxPageWidth()) {
            return (int) (LauncherEnvironmentManager.getInstance().getMaxPageWidth() * childScale);
        }
        return (int) (measuredWidth * childScale);
    }

    /**
     * RTL picks the page by laid-out positions and LTR by the offset caches, then snaps with the
     * default duration.
     */
    public void snapToDestination() {
        if (LauncherUtilities.isRtl()) {
            snapToPageWithDuration(getNearestPageIndexAt(unboundedScrollX), defaultSnapDuration);
        } else {
            snapToPageWithDuration(getPageNearestToCenterOfScreen(), defaultSnapDuration);
        }
    }

    /**
     * Returns 0 outside the recorded range.
     */
    public int getPageLeftOffset(int index) {
        if (pageLeftOffsets != null && index >= 0 && index < pageLeftOffsets.length) {
            return pageLeftOffsets[index];
        }
        return 0;
    }

    /**
     * Chooses the page after a scrolling or pre-scrolling gesture ends. The rules match
     * determinePageSnap, except that the distance comes from the pointer's own delta and the
     * velocity from the tracker. It reports the direction to onSnapPageChanged: 0 for the previous
     * page, 1 for the next. A missing pointer manager or velocity tracker falls back to a plain
     * snap.
     */
    public void handleTouchUp(MotionEvent ev, TouchTracker activePointerManager,
                              VelocityTracker trackerVelocity, boolean multiTouchDown) {
        if (activePointerManager == null) {
            Logger.d("Launcher.PagedView", "snapToDestinationOnActionUp: fingerManager is null");
            snapToDestination();
            return;
        }
        if (trackerVelocity == null) {
            Logger.d("Launcher.PagedView", "snapToDestinationOnActionUp: velocityTracker is null");
            snapToDestination();
            return;
        }
        final int pointerIndex = ev.getActionIndex();
        if (Logger.DEBUG) {
            Trace.traceBegin(8L, "PagedView-onTouchUp");
        }
        ActivePointer activePointer = new ActivePointer(getContext(), Launcher.getInstance());
        // After a multi-touch, lifting pointer 1 reads the second pointer. Another non-zero id
        // keeps an empty placeholder. Otherwise the first pointer is used.
        if (ev.getPointerId(pointerIndex) != 0 && multiTouchDown) {
            if (ev.getPointerId(pointerIndex) == 1) {
                activePointer = activePointerManager.getSecondPointer();
            }
        } else {
            activePointer = activePointerManager.getFirstPointer();
        }
        if (activePointer == null) {
            return;
        }
        final int activePointerId = activePointer.getPointerId();
        final float deltaX = activePointer.getDeltaX(ev);
        // Adds the last unapplied travel to the pointer's total before the fling test.
        float accumY = activePointer.getAccumY() + Math.abs(activePointer.getFirstDownX()
                + activePointer.getAccumX() - activePointer.getCurrentMotionX(ev));
        activePointer.setAccumY(accumY);

        trackerVelocity.computeCurrentVelocity(1000, maxFlingVelocity);
        final int velocityX = (int) trackerVelocity.getXVelocity(activePointerId);

        float width = getScaledChildWidth(getCellLayout(currentPage));
        final boolean isSignificantMove = Math.abs(deltaX) > 0.4F * width;
        boolean isFling = accumY > 15.0F && Math.abs(velocityX) > getFlingThresholdVelocity();
        boolean returnToOriginalPage = Math.abs(deltaX) > width * 0.33F
                && Math.signum(velocityX) != Math.signum(deltaX)
                && isFling;

        boolean isDeltaXLeft = LauncherUtilities.isRtl() ? deltaX > 0.0F : deltaX < 0.0F;
        boolean isVelocityXLeft = LauncherUtilities.isRtl() ? velocityX > 0 : velocityX < 0;

        Logger.d("Launcher.PagedView", "onTouchEvent isSignificantMove="
                + isSignificantMove + ", isFling=" + isFling
                + ", returnToOriginalPage=" + returnToOriginalPage
                + ", deltaX=" + deltaX + ", velocityX=" + velocityX);
        if ((isSignificantMove && !isDeltaXLeft && !isFling || isFling && !isVelocityXLeft)
                && (isCycling || currentPage > 0)) {
            Logger.d("Launcher.PagedView", "onTouchEvent, slide left!");
            flingToPage(returnToOriginalPage ? currentPage : currentPage - 1, velocityX);
            onSnapPageChanged(0);
        } else if ((isSignificantMove && isDeltaXLeft && !isFling || isFling && isVelocityXLeft)
                && (isCycling || currentPage < getChildCount() - 1)) {
            Logger.d("Launcher.PagedView", "onTouchEvent, slide right!");
            flingToPage(returnToOriginalPage ? currentPage : currentPage + 1, velocityX);
            onSnapPageChanged(1);
        } else {
            Logger.d("Launcher.PagedView", "onTouchEvent, snap to destination!");
            snapToDestination();
        }
        onTouchEnd();
        if (Logger.DEBUG) {
            Trace.traceEnd(8L);
        }
    }

    /**
     * Signed distance of a page from the screen centre in page widths, clamped to [-1, 1]. With
     * page width plus spacing of 1020 and a half width of 540, page 1 is centred at 1560. A screen
     * centre of 2070 then gives 510 / 1020 = 0.5. Cycling adds whole loops for indices outside the
     * range, and RTL without cycling measures against the laid-out offsets.
     */
    public float getPageScrollProgress(int screenCenter, View view, int pageIndex) {
        if (LauncherUtilities.isRtl() && !isCycling) {
            int halfViewportWidth = getViewportWidth() / 2;
            int childCount = getChildCount();
            int offsetToViewCenter = screenCenter - (getPageLeftOffset(pageIndex) + halfViewportWidth);
            int adjacentPage = pageIndex + 1;
            // isRtl holds in this branch, so a positive offset measures against the previous page
            // and a negative one against the next.
            if (offsetToViewCenter < 0 && !LauncherUtilities.isRtl() || offsetToViewCenter > 0 && LauncherUtilities.isRtl()) {
                adjacentPage = pageIndex - 1;
            }
            int pageDistance;
            if (adjacentPage >= 0 && adjacentPage <= childCount - 1) {
                pageDistance = Math.abs(getPageLeftOffset(adjacentPage) - getPageLeftOffset(pageIndex));
            } else {
                // At the ends, the spacing plus the page's measured width stands in for the
                // distance to a missing neighbour.
                pageDistance = pageSpacing + view.getMeasuredWidth();
            }
            return Math.max(Math.min(offsetToViewCenter / (pageDistance * 1.0F), 1.0F), -1.0F);
        }
        int halfWidth = getMeasuredWidth() / 2;
        int childCount = getChildCount();
        if (isCycling) {
            int wrappedIndex = wrapIndex(pageIndex, childCount);
            if (LauncherUtilities.isRtl()) {
                wrappedIndex = childCount - 1 - wrappedIndex;
            }
            // Whole loops between the given index and its wrapped page, in layout direction, each
            // shifting the page by cycleX.
            int cycles = (pageIndex - wrapIndex(pageIndex, childCount)) * LauncherUtilities.getLayoutDirectionSign() / childCount;
            int pageDistance = getScaledChildWidth(view) + pageSpacing;
            return Math.max(Math.min((screenCenter - (getPageOffset(wrappedIndex) - getPageCenterOffset(wrappedIndex)
                    + halfWidth + cycles * cycleX)) / (pageDistance * 1.0F), 1.0F), -1.0F);
        }
        int pageDistance = getScaledChildWidth(view) + pageSpacing;
        if (LauncherUtilities.isRtl()) {
            pageIndex = childCount - 1 - pageIndex;
        }
        return Math.max(Math.min((screenCenter - (getPageOffset(pageIndex) - getPageCenterOffset(pageIndex)
                + halfWidth)) / (pageDistance * 1.0F), 1.0F), -1.0F);
    }

    /**
     * Same page choice as snapToDestination, but without animation.
     */
    public void scrollToNearestImmediately() {
        if (LauncherUtilities.isRtl()) {
            scrollToPageImmediately(getNearestPageIndexAt(unboundedScrollX));
        } else {
            scrollToPageImmediately(getPageNearestToCenterOfScreen());
        }
    }

    public float getPageScrollProgressAtCenter(View view, int pageIndex) {
        return getPageScrollProgress(getScreenCenter(), view, pageIndex);
    }

    public void snapToPageWithDuration(int whichPage, int duration) {
        snapToPageWithInterpolator(whichPage, duration, null);
    }

    public void getVisiblePageRange(int[] range) {
        computeVisiblePageRange(range, false);
    }

    public void animateScrollByDelta(int whichPage, int delta, int duration) {
        animateToPage(whichPage, duration, delta, false, null, 0.0F, false);
    }

    /**
     * Finds the first and last page that overlap the visible area. useLayoutPosition measures by
     * layout lefts, which ignore translation, instead of current x. When cycling, the scroll is
     * first folded into one loop, and the right end may run past the last page for dispatchDraw to
     * wrap. Without pages both ends are -1.
     */
    public void computeVisiblePageRange(int[] range, boolean useLayoutPosition) {
        int childCount = getChildCount();
        if (childCount > 0) {
            int measuredWidth = getMeasuredWidth();
            int leftPage;
            int rightPage;
            if (isCycling) {
                int scrollX;
                // Folds the scroll into [0, cycleX] by whole loops.
                for (scrollX = getScrollX(); scrollX < 0; scrollX += cycleX) {
                }
                while (scrollX > cycleX) {
                    scrollX -= cycleX;
                }
                View child = getChildAt(wrapIndex(-1, childCount));
                int cycles = (-1 - wrapIndex(-1, childCount)) / childCount;
                int index = 0;
                float visibleLeft;
                // visibleLeft ends as the folded scroll. The loop only steps back through wrapped
                // earlier pages while their right edge still lies beyond it.
                while (true) {
                    float childRight = child.getX() + child.getWidth() + cycles * cycleX;
                    visibleLeft = scrollX;
                    if (!(childRight > visibleLeft)) {
                        break;
                    }
                    index--;
                    int previous = index - 1;
                    cycles = (previous - wrapIndex(previous, childCount)) / childCount;
                    child = getChildAt(wrapIndex(previous, childCount));
                }
                if (LauncherUtilities.isRtl()) {
                    leftPage = childCount - 1;
                } else {
                    leftPage = 0;
                }
                View leftChild = getChildAt(wrapIndex(leftPage, childCount));
                // Advances from the first page in layout order while a page ends at or before the
                // visible left.
                for (; (LauncherUtilities.isRtl() ? leftPage > 0 && leftPage <= childCount - 1
                        : leftPage >= 0 && leftPage < childCount - 1)
                        && (useLayoutPosition ? leftChild.getLeft() : leftChild.getX()) + leftChild.getWidth() <= visibleLeft;
                     leftPage += LauncherUtilities.getLayoutDirectionSign(), leftChild = getChildAt(leftPage)) {
                }
                rightPage = Math.max(0, leftPage);
                int nextIndex = LauncherUtilities.getLayoutDirectionSign() + rightPage;
                if (nextIndex < 0) {
                    nextIndex = wrapIndex(nextIndex, childCount);
                }
                View rightChild = getChildAt(nextIndex % childCount);
                // Extends the right end while the next page, shifted by its loop, starts before
                // the visible right edge.
                for (int nextCycles = (LauncherUtilities.getLayoutDirectionSign() + rightPage - wrapIndex(nextIndex, childCount))
                        * LauncherUtilities.getLayoutDirectionSign() / childCount;
                     (useLayoutPosition ? rightChild.getLeft() : rightChild.getX()) + nextCycles * cycleX < scrollX + measuredWidth;
                     nextCycles = (LauncherUtilities.getLayoutDirectionSign() + rightPage - wrapIndex(nextIndex, childCount))
                             * LauncherUtilities.getLayoutDirectionSign() / childCount,
                             rightChild = getChildAt(nextIndex % childCount)) {
                    rightPage += LauncherUtilities.getLayoutDirectionSign();
                    nextIndex = LauncherUtilities.getLayoutDirectionSign() + rightPage;
                    if (nextIndex < 0) {
                        nextIndex = wrapIndex(nextIndex, childCount);
                    }
                }
            } else {
                if (LauncherUtilities.isRtl()) {
                    leftPage = childCount - 1;
                } else {
                    leftPage = 0;
                }
                View child = getChildAt(leftPage);
                // Without cycling, the walk stops at the last page, so the range never leaves the
                // child list.
                for (; (LauncherUtilities.isRtl() ? leftPage > 0 : leftPage < childCount - 1)
                        && (useLayoutPosition ? child.getLeft() : child.getX()) + child.getWidth() <= getScrollX();
                     leftPage += LauncherUtilities.getLayoutDirectionSign(), child = getChildAt(leftPage)) {
                }
                View nextChild = getChildAt(LauncherUtilities.getLayoutDirectionSign() + leftPage);
                for (rightPage = leftPage; (LauncherUtilities.isRtl() ? rightPage > 0 : rightPage < childCount - 1)
                        && (useLayoutPosition ? nextChild.getLeft() : nextChild.getX()) < getScrollX() + measuredWidth;
                     rightPage += LauncherUtilities.getLayoutDirectionSign(),
                             nextChild = getChildAt(LauncherUtilities.getLayoutDirectionSign() + rightPage)) {
                }
            }
            // RTL walks downward, so the ends are swapped to keep range[0] <= range[1].
            if (LauncherUtilities.isRtl()) {
                range[0] = rightPage;
                range[1] = leftPage;
            } else {
                range[0] = leftPage;
                range[1] = rightPage;
            }
        } else {
            range[0] = -1;
            range[1] = -1;
        }
    }

    public void animateToPageWithDelta(int whichPage, int delta, int duration, Interpolator interpolator) {
        animateToPage(whichPage, duration, delta, false, interpolator, 0.0F, false);
    }

    /**
     * Turns haptic feedback off for the container and creates the pointer tracker before
     * initPagedView.
     */
    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(false);
        fingerManager = new TouchTracker(getContext());
        initPagedView();
    }

    /**
     * Receives the current page view and index when a snap starts, with updateRightNow true. It
     * also receives them when the page is set directly or a listener is registered, with
     * updateRightNow false.
     */
    public interface PageSwitchListener {
        void onPageSwitched(View newPage, int newPageIndex, boolean updateRightNow);
    }
}
