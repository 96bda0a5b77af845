/*
 * Lays out its children in one horizontal row that is split into pages of perPageItemCount items,
 * and lets the user swipe or fling between those pages. onMeasure and onLayout size each child to
 * fit a page and record each page's scroll position in pageOffsets. Touch input arrives either
 * through the framework's intercept and touch callbacks or through the external onPointerDown,
 * onScrollBy and onPointerUp methods, and both paths turn finger motion into scrollBy calls. On
 * release, each path chooses a target page. A page change goes through animateScroll, which stores
 * the target in nextPage and starts the SplineScroller2; computeScroll then moves scrollX each
 * frame, and when the scroller stops it commits nextPage into currentPage and announces the page.
 * While drawing, dispatchDraw derives edge alphas from scrollX and passes them to a
 * DirectionViewListener.
 */
package com.evmerel.launcher2.ui.menu;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;

import app.grid.SplineScroller2;

import app.util3.LauncherUtilities;

import app.launcher.accessibility.TalkBackManager;

import log2.Logger;

/**
 * 线性布局的分页控件，多页分页控件，可滑动切换；可设置
 * 每页Item的个数；Item之间的间距；分页之间的间距
 */
public class LinearPagedView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
    // Page scroll interpolators
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * The same curve as easeInterpolator; scrollToPage passes this one to
     * scrollToPageWithInterpolator.
     */
    public static final PathInterpolator scrollInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    //item间距
    public int pageItemsWidthGap;
    //页面间距
    public int pagesWidthGap;
    //默认每页显示数
    public int perPageItemCount;
    //左padding
    public Drawable edgeDrawableLeft;
    /**
     * The left edge gap makes every child narrower and is subtracted from every page offset, so a
     * page's scroll position can be negative.
     */
    public int leftPadding;
    //右padding
    public Drawable edgeDrawableRight;
    /**
     * The right edge gap is not read from attributes. Only setPageEdgeGaps sets it, and it only
     * narrows the children's width.
     */
    public int rightPadding;
    //下一页
    public int nextPage = -1;
    //当前页
    public int currentPage;
    //第一次布局
    public boolean isFirstLayout = true;

    //上次ChildCount
    public int lastChildCount;
    // maxScrollX;
    public int maxScrollX = 0;
    // 每页的X轴偏移量
    public int[] pageOffsets;

    //scroller
    public SplineScroller2 scroller;
    //Item点击动作
    public ItemClickListener itemClickListener;
    //页个数
    public int pageCount;
    //touch事件状态，0为正常，1为滑动
    public int touchState = 0;
    //上次x
    public float lastX;
    //touch down
    public float touchDownX;
    /**
     * The touch-down Y is used only by onPointerUp, which hit-tests it to turn a non-drag release
     * into a click.
     */
    public float touchDownY;
    //上次y
    public float lastY;

    //滑动间隔
    public float scrollRemainder;
    //滑动起始
    public float scrollStartX;
    //移动距离
    public float totalMove;
    //active id
    public int activePointerId = -1;
    //滑动间隔
    public int touchSlop;
    //maxFling
    public int maxFlingVelocity;
    //fling像素/s
    public int flingVelocity;
    //最小滑动
    public int minSnapVelocity;
    //最大滑动
    public int maxSnapVelocity;
    //测速
    public VelocityTracker velocityTracker;
    // 内容宽度
    public int pageWidth;

    //滑动测量
    public float density;
    /**
     * Created in initPaging; the same object is the scroller's easing curve.
     */
    public Interpolator interpolator;
    /**
     * Receives the left and right edge alphas from dispatchDraw. While it is null, dispatchDraw
     * does no edge work.
     */
    public DirectionViewListener directionViewListener;
    /**
     * Guards beginDrag and endDrag so that onDragStart and the page announcement each run once per
     * drag or animated scroll, however many times they are called.
     */
    public boolean isDragging;

    //是否向左
    public boolean isReversed = false;

    public LinearPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearPagedView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Attributes are read by their position in the LinearPagedView styleable. Both gaps and the
     * left padding default to 0, and the items-per-page count defaults to 3.
     */
    public LinearPagedView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinearPagedView, defStyleRes, 0);
        pagesWidthGap = ta.getDimensionPixelSize(5, 0);
        pageItemsWidthGap = ta.getDimensionPixelSize(3, 0);
        leftPadding = ta.getDimensionPixelSize(4, 0);
        perPageItemCount = ta.getInteger(0, 3);
        edgeDrawableLeft = ta.getDrawable(1);
        edgeDrawableRight = ta.getDrawable(6);
        ta.recycle();
        setHapticFeedbackEnabled(false);
        setWillNotDraw(false);
        // This must run in the constructor, because the touch, layout and scroll methods all
        // dereference scroller.
        initPaging();
    }

    /**
     * 测速器
     */
    private void recycleVelocityTracker() {
        // Hands the tracker back and nulls the field, so addVelocityTrackerEvent obtains a fresh
        // one for the next gesture.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 重置Touch状态
     */
    private void resetTouchState() {
        // Ends a gesture: the velocity samples are dropped, touchState goes back to 0 and the
        // pointer is forgotten. isDragging is left as it is, because endDrag runs only when the
        // settle scroll finishes.
        recycleVelocityTracker();
        touchState = 0;
        activePointerId = -1;
    }

    /**
     * Add movement
     *
     * @param ev ev
     */
    private void addVelocityTrackerEvent(MotionEvent ev) {
        // The tracker is created lazily. It then collects every event of the gesture until
        // resetTouchState recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * 分页初始化
     */
    private void initPaging() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
        isReversed = false;
        // These values are in pixels per second. With density 3, the release fling threshold is
        // 1500, flingToPage's plain-scroll cutoff is 750 and its minimum fling speed is 4500.
        minSnapVelocity = (int) (500f * density);
        maxSnapVelocity = (int) (250f * density);
        flingVelocity = (int) (density * 1500.0f);
        scroller = new SplineScroller2(getContext());
        interpolator = new QuinticEaseOutInterpolator();
        scroller.setInterpolator((QuinticEaseOutInterpolator) interpolator);
        // The view starts on page 0. onLayout's first pass scrolls there once the page offsets
        // exist.
        currentPage = 0;
    }

    /**
     * Only alpha decides the result; the visibility flag and position play no part.
     */
    public boolean isViewVisible(View view) {
        return view.getAlpha() > 0;
    }

    /**
     * 距离曲线
     *
     * @param f f
     * @return float
     */
    private float distanceInfluence(float f) {
        // Maps a page fraction from 0 to 1 onto a small sine value. An input of 0.5 gives 0, 1
        // gives about 0.23 and 0 gives about -0.23, so flingToPage's distance stays between
        // roughly 0.77 and 1.23 half-widths.
        return (float) Math.sin((float) ((f - 0.5f) * 0.4712389167638204));
    }

    /**
     * 停止滑动
     */
    private void stopScroller() {
        // Marks the scroller finished without changing scrollX, so the next computeScroll does not
        // keep animating.
        scroller.setFinished(true);
    }

    /**
     * When no child's tag carries the index and the index is also outside the child range,
     * getChildAt gives null. getVisiblePageRange relies on this to stop its scans.
     */
    public View getItemViewAt(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Children are matched by the index in their WorkspacePreviewInfo tag first. If no tag matches,
            // the lookup falls back to the child at that position.
            if (view.getTag() != null && view.getTag() instanceof WorkspacePreviewInfo) {
                if (((WorkspacePreviewInfo) view.getTag()).getIndex() == index) {
                    return view;
                }
            }
        }
        return getChildAt(index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        try {
            // Every event is fed to the tracker, including those before a drag starts, so the
            // release velocity covers the whole gesture.
            this.addVelocityTrackerEvent(ev);
            final int childCount = getChildCount();
            if (childCount <= 0) {
                return super.onInterceptTouchEvent(ev);
            }
            final int action = ev.getAction();
            // Once a drag has started, moves are claimed immediately and the slop check is not run
            // again.
            if (action == MotionEvent.ACTION_MOVE && touchState == 1) {
                return true;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    if (activePointerId != -1) {
                        //滑动
                        moveTouch(ev);
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // A touch during a settle animation stops it where it is. abortScroll(false)
                    // keeps nextPage pending, so that page can still be committed afterwards.
                    if (!scroller.isFinished()) {
                        abortScroll(false);
                    }
                    final float x = ev.getX();
                    final float y = ev.getY();
                    touchDownX = x;
                    touchDownY = y;
                    lastX = x;
                    lastY = y;
                    // The fractional carry and the travelled distance restart at zero for each
                    // gesture.
                    scrollRemainder = 0;
                    totalMove = 0;
                    // Later moves look up this first finger's index by its id.
                    activePointerId = ev.getPointerId(0);
                    break;
                }
                // An up or cancel that ends a gesture before any drag starts is not intercepted,
                // so the child underneath handles the tap itself.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //恢复默认状态
                    resetTouchState();
                    break;
            }
        } catch (IllegalArgumentException ie) {
            Logger.error("LinearPagedView", "onInterceptTouchEvent exception.");
        }
        // Once handleTouchMove has set touchState to 1, returning true here hands the rest of the
        // gesture to onTouchEvent.
        intercept = touchState != 0 || intercept;
        return intercept;
    }

    /**
     * Returns the page index times this view's measured width, or 0 when there are no children.
     * onLayout uses it to set maxScrollX.
     */
    public int getPageScrollX(int page) {
        final int childCount = getPageCount();
        if (childCount == 0) {
            return 0;
        }
        return (page * getMeasuredWidth());
    }

    /**
     * 滑动
     *
     * @param x x
     * @param y y
     */
    public void onScrollBy(float x, float y) {
        Logger.error("LinearPagedView", "LinearPagedView onPointerMove.");
        // This is the slop test from handleTouchMove, applied to the x passed in by the caller
        // instead of to a MotionEvent.
        final int diff = (int) Math.abs(x - touchDownX);
        final boolean xPaged = diff > touchSlop;
        if (xPaged) {
            touchState = 1;
        }
        if (touchState == 1) {
            // Sub-pixel motion is carried over between moves. With lastX 100, x 97.4 and remainder
            // 0, deltaX is 2.6: scrollBy(2) runs and the remainder becomes 0.6. A next x of 97
            // then gives 97.4 + 0.6 - 97 = 1.0, which scrolls 1 more pixel.
            final float deltaX = lastX + scrollRemainder - x;
            totalMove += Math.abs(lastX + scrollRemainder - x);
            // 滑动大于1布局刷新滑动
            if (Math.abs(deltaX) >= 1.0f) {
                scrollBy((int) deltaX, 0);
                lastX = x;
                scrollRemainder = deltaX - (int) deltaX;
            } else {
                awakenScrollBars();
            }
        }
    }

    /**
     * Returns 0 before the first layout or for an out-of-range page, so such targets scroll to x
     * 0.
     */
    public int getPageOffset(int currentPage) {
        if (pageOffsets == null || currentPage >= pageOffsets.length || currentPage < 0) {
            return 0;
        }
        return pageOffsets[currentPage];
    }

    /**
     * 抬起指定
     *
     * @param x x
     * @param y y
     * @param velocityX 速度x
     * @param velocityY 速度y
     */
    public void onPointerUp(float x, float y, int velocityX, int velocityY) {
        // This external release path uses the same page choice as onTouchEvent's ACTION_UP, but
        // the caller supplies the velocity.
        Logger.error("LinearPagedView", "LinearPagedView onPointUp.");
        /**
         * toucstate为正常，则是点击操作
         */
        if (touchState != 1) {
            Logger.debug("LinearPagedView", "performClick");
            // When no drag happened, the touch-down point is tested against each child's rectangle
            // in drag-layer coordinates, and only the first child that contains it is clicked.
            Rect frame = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                Launcher.getInstance().getDragLayer().getViewRectRelativeToSelf(getChildAt(i), frame);
                if (frame.contains((int) touchDownX, (int) touchDownY)) {
                    getChildAt(i).performClick();
                    break;
                }
            }
        } else {
            int deltaX = (int) (x - touchDownX);
            // A move is significant beyond 40% of the width. A fling needs more than 25 px of
            // travel and a speed above minSnapVelocity. isDelta is true beyond 33% of the width.
            boolean isSignificantMove = Math.abs(deltaX) > (0.4f * getMeasuredWidth());
            totalMove += Math.abs(lastX + scrollRemainder - x);
            boolean isFling = totalMove > 25.0f && Math.abs(velocityX) > minSnapVelocity;
            boolean isDelta = Math.abs(deltaX) > (0.33f * getMeasuredWidth());
            // This flag keeps the current page when the finger moved past a third of the width but
            // was then flung back. Example, width 1000: deltaX -400 with velocity +2000 gives
            // returnToOriginalPage true, so flingToPage(currentPage) runs instead of currentPage -
            // 1.
            boolean isSameDirection = isDelta && (Math.signum(velocityX) != Math.signum(deltaX)) && isFling;
            // isReversed swaps the sign tests, which mirrors which drag direction moves to which
            // neighbour.
            boolean moveToLeft = isReversed ? deltaX > 0 : deltaX < 0;
            boolean velocityTowardsLeftPage = isReversed ? velocityX > 0 : velocityX < 0;
            // Example, width 1000 and unreversed: a slow drag with deltaX +450 is significant and
            // not toward the left, so the view flings to currentPage - 1. A slow deltaX of -450
            // sets finishLeftPage and goes to currentPage + 1.
            boolean returnToOriginalPage =
                    (isSignificantMove && !moveToLeft && !isFling) ||
                            (isFling && !velocityTowardsLeftPage);
            boolean finishLeftPage = (isSignificantMove && moveToLeft && !isFling) ||
                    (isFling && velocityTowardsLeftPage);
            // On the first or last page, or after a short slow drag, neither branch applies and
            // the view settles on whichever page is nearest the centre.
            if (returnToOriginalPage && currentPage > 0) {
                flingToPage(isSameDirection ? currentPage : currentPage - 1, velocityX);
            } else if (finishLeftPage && currentPage < pageCount - 1) {
                flingToPage(isSameDirection ? currentPage : currentPage + 1, velocityX);
            } else {
                snapToNearestPage();
            }
        }
        resetTouchState();
    }

    /**
     * 按下事件
     *
     * @param ev ev
     * @param y y
     * @param x x
     * @param couldBeClick 是否可能是点击
     */
    public void onPointerDown(MotionEvent ev, final float y, final float x, float couldBeClick) {
        // This external touch-down path does the same setup as ACTION_DOWN in onTouchEvent.
        Logger.error("LinearPagedView", "LinearPagedView onPointerDown.");
        if (!scroller.isFinished()) {
            abortScroll(false);
        }
        lastX = x;
        touchDownX = x;
        lastY = y;
        touchDownY = y;
        scrollRemainder = 0;
        totalMove = 0;
        scrollStartX = getScrollX();
        activePointerId = ev.getPointerId(0);
        // A down that arrives while touchState is still 1 carries on as a drag, and beginDrag
        // opens it.
        if (touchState == 1) {
            beginDrag();
        }
    }

    /**
     * isDragging becomes false again only in endDrag, so the hook does not run twice for
     * overlapping drags and scrolls.
     */
    public void beginDrag() {
        if (!isDragging) {
            isDragging = true;
            onDragStart();
        }
    }

    /**
     * An empty hook, called once when a drag or animated scroll begins.
     */
    public void onDragStart() {

    }

    /**
     * Sends the TalkBack page announcement once, when the settle scroll ends with no finger down.
     */
    public void endDrag() {
        if (isDragging) {
            isDragging = false;
            announcePageChange();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // super.onTouchEvent sees every event first; after that, only a view with children
            // does paging.
            super.onTouchEvent(ev);
            final int childCount = getChildCount();
            if (childCount <= 0) {
                return super.onTouchEvent(ev);
            }
            this.addVelocityTrackerEvent(ev);
            // 未屏蔽的action，非0号手指的POINTER_UP不处理
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (!scroller.isFinished()) {
                        abortScroll(false);
                    }
                    final float x = ev.getX();
                    final float y = ev.getY();
                    touchDownX = x;
                    touchDownY = y;
                    lastX = x;
                    lastY = y;
                    scrollRemainder = 0;
                    totalMove = 0;
                    scrollStartX = getScrollX();
                    activePointerId = ev.getPointerId(0);
                    if (touchState == 1) {
                        beginDrag();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (touchState == 1) {
                        // The velocity is computed in pixels per second and capped at
                        // maxFlingVelocity. The tracker exists here because
                        // addVelocityTrackerEvent ran above.
                        final int activePointerId = this.activePointerId;
                        final float activePointerX = ev.getX(ev.findPointerIndex(activePointerId));
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                        int deltaX = (int) (activePointerX - touchDownX);
                        boolean isSignificantMove = Math.abs(deltaX) > (0.4f * getMeasuredWidth());
                        totalMove += Math.abs(lastX + scrollRemainder - activePointerX);
                        // Applies the same thresholds and page choice as onPointerUp; see the
                        // worked examples there.
                        boolean isFling = (totalMove > 25.0f) && Math.abs(velocityX) > minSnapVelocity;
                        boolean isDelta = Math.abs(deltaX) > (0.33f * getMeasuredWidth());
                        boolean isSameDirection = isDelta && (Math.signum(velocityX) != Math.signum(deltaX)) && isFling;
                        boolean moveToLeft = isReversed ? deltaX > 0 : deltaX < 0;
                        boolean velocityTowardsLeftPage = isReversed ? velocityX > 0 : velocityX < 0;
                        boolean returnToOriginalPage =
                                (isSignificantMove && !moveToLeft && !isFling) ||
                                        (isFling && !velocityTowardsLeftPage);
                        boolean finishLeftPage =
                                (isSignificantMove && moveToLeft && !isFling) ||
                                        (isFling && velocityTowardsLeftPage);
                        if (returnToOriginalPage && currentPage > 0) {
                            flingToPage(isSameDirection ? currentPage : currentPage - 1, velocityX);
                        } else if (finishLeftPage && currentPage < pageCount - 1) {
                            flingToPage(isSameDirection ? currentPage : currentPage + 1, velocityX);
                        } else {
                            snapToNearestPage();
                        }
                    }
                    // The state is reset whether or not a drag happened, so the next down starts
                    // clean.
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag settles on the nearest page instead of choosing a
                    // neighbour.
                    if (touchState == 1) {
                        snapToNearestPage();
                    }
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (touchState == 1) {
                        final Launcher launcher = Launcher.getInstance();
                        final int currentScreenCount = Launcher.getInstance().getWorkspace().getChildCount();
                        // In menu state with five or fewer workspace screens, moves are consumed
                        // without scrolling, although touchState stays 1.
                        if (launcher != null && launcher.isMenuState() && (currentScreenCount <= 5)) {
                            return true;
                        }
                        final int activePointerIndex = ev.findPointerIndex(activePointerId);
                        // If the tracked finger is missing from this event, the move is ignored.
                        if (activePointerIndex == -1) {
                            return true;
                        }
                        final float x = ev.getX(activePointerIndex);
                        // Uses the same fractional-pixel scheme as onScrollBy, so motion under 1
                        // px is carried into the next move.
                        final float deltaX = lastX + scrollRemainder - x;
                        totalMove += Math.abs(lastX + scrollRemainder - x);
                        if (Math.abs(deltaX) >= 1.0f) {
                            scrollBy((int) deltaX, 0);
                            lastX = x;
                            scrollRemainder = deltaX - (int) deltaX;
                        } else {
                            awakenScrollBars();
                        }
                    } else {
                        // Until slop is crossed, moves only run the drag-start check.
                        moveTouch(ev);
                    }
                    break;
                }
            }
        } catch (IllegalArgumentException ie) {
            Logger.error("LinearPagedView", "onTouchEvent exception.");
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * 滑动至离屏幕中心最近的页面
     */
    public void snapToNearestPage() {
        // The 750 reaches animateScroll as the duration argument.
        int page = getPageNearestToCenterOfScreen();
        scrollToPage(page, 750);
    }

    /**
     * The second argument becomes animateScroll's duration, not a speed, and the scroll's starting
     * velocity is 0.
     */
    public void scrollToPage(int whichPage, int velocity) {
        scrollToPageWithInterpolator(whichPage, velocity, false, scrollInterpolator, 0);
    }

    /**
     * Despite its name, this method fills child indexes, not pages. In left-to-right layout it
     * skips children whose right edge is at or before scrollX, then extends while the next child's
     * left edge is before scrollX plus the width. Example: children 320 px apart, scrollX 990,
     * width 1080 gives [3, 6]. With no children it gives [-1, -1].
     */
    public void getVisiblePageRange(int[] visibleRange) {
        final int widthScreen = getMeasuredWidth();
        int leftScreen = 0;
        int rightScreen = 0;
        final int childCount = getChildCount();
        if (childCount > 0) {
            if (!LauncherUtilities.isLayoutRtl()) {
                View ll = getItemViewAt(0);
                while (leftScreen < childCount - 1 && ll != null && (ll.getX() + ll.getWidth() <= getScrollX())) {
                    ll = getItemViewAt(++leftScreen);
                }
                View rr = getItemViewAt(leftScreen + 1);
                rightScreen = leftScreen;
                while (rightScreen < childCount - 1 && rr != null && (rr.getX() < getScrollX() + widthScreen)) {
                    rightScreen++;
                    rr = getItemViewAt(rightScreen + 1);
                }
            } else {
                // Right-to-left layout scans the same way but starts from the last child, first
                // trimming from the right and then extending to the left.
                leftScreen = getChildCount() - 1;
                rightScreen = getChildCount() - 1;
                View rr = getItemViewAt(rightScreen);
                while (rightScreen > 0 && rr != null && (rr.getX() > getScrollX() + widthScreen)) {
                    rightScreen--;
                    rr = getItemViewAt(rightScreen);
                }
                leftScreen = rightScreen;
                View ll = getItemViewAt(leftScreen - 1);
                while (leftScreen > 0 && ll != null && (ll.getX() + ll.getWidth() > getScrollX())) {
                    leftScreen--;
                    ll = getItemViewAt(leftScreen - 1);
                }
            }
            visibleRange[0] = leftScreen;
            visibleRange[1] = rightScreen;
        } else {
            visibleRange[0] = -1;
            visibleRange[1] = -1;
        }
    }

    /**
     * scroll
     *
     * @param whichPage target page
     * @param dx dx
     * @param duration duration
     * @param velocity velocity
     */
    public void startScroll(int whichPage, int dx, int duration, int velocity) {
        // No interpolator is supplied, and the velocity is handed to the scroller as its starting
        // speed.
        animateScroll(whichPage, dx, duration, false, null, velocity);
    }

    /**
     * move
     *
     * @param ev ev
     * @param originScrollX not used in here
     */
    public void handleTouchMove(MotionEvent ev, float originScrollX) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        // Slop is measured from the touch-down point, not from the last move, so slow drags also
        // start paging.
        final int xDiff = (int) Math.abs(x - touchDownX);
        final boolean xPaged = xDiff > touchSlop;
        if (xPaged) {
            touchState = 1;
            // Resetting lastX and the remainder makes scrolling begin where slop was crossed,
            // instead of jumping by the slop distance on the next move.
            totalMove += Math.abs(lastX - x);
            lastX = x;
            scrollRemainder = 0;
            beginDrag();
        }
    }

    public void gotoPreviousPage() {
        // While a scroll is running, the step is taken from the pending target, so repeated calls
        // move further pages instead of retargeting the same one.
        if (scroller.isFinished()) {
            if (currentPage > 0) {
                smoothScrollToPage(currentPage - 1);
            }
        } else {
            if (nextPage > 0) {
                smoothScrollToPage(nextPage - 1);
            }
        }
    }

    public void animateScroll(int targetPage, int dx, int duration, boolean immediate,
            TimeInterpolator interpolator, int velocity) {
        // The target is clamped and stored before anything else. beginDrag also runs for
        // programmatic scrolls, so the end of the scroll announces the page.
        nextPage = clampPage(targetPage);
        beginDrag();
        awakenScrollBars(duration);
        if (immediate) {
            duration = 0;
        } else if (duration == 0) {
            duration = Math.abs(dx);
        }
        // abortScroll(false) stops the old animation but keeps the nextPage that was just set.
        if (!scroller.isFinished()) {
            abortScroll(false);
        }
        scroller.startScroll(getScrollX(), 0, dx, 0, duration, velocity);
        // An immediate scroll runs one computeScroll step inside this call instead of waiting for
        // the next draw.
        if (immediate) {
            computeScroll();
        }
        invalidate();
    }

    /**
     * 内部调用，终止滑动
     *
     * @param jumpToFinishScroll jumpToFinish
     */
    public final void abortScroll(boolean jumpToFinishScroll) {
        // Passing true also drops the pending target, so updateScrollState will not commit it as
        // currentPage.
        scroller.abortAnimation();
        if (jumpToFinishScroll) {
            nextPage = -1;
        }
    }

    public void scrollToPageWithInterpolator(int whichPage, int velocity, boolean immediate,
            TimeInterpolator interpolator, int initialVelocity) {
        whichPage = clampPage(whichPage);
        // The delta runs from the current scrollX to the page's offset recorded by onLayout.
        int delta = getPageOffset(whichPage) - getScrollX();
        animateScroll(whichPage, delta, velocity, immediate, interpolator, initialVelocity);
    }

    @Override
    public void computeScroll() {
        // The framework calls computeScroll while drawing; each call advances the scroller by one
        // step.
        updateScrollState();
    }

    /**
     * flingFast
     *
     * @param flingTo flingTo
     * @param velocityX velocity
     */
    public void flingToPage(int flingTo, int velocityX) {
        // Clamping keeps a fling past the first or last page on that end page.
        flingTo = clampPage(flingTo);
        int halfScreenSize = getMeasuredWidth() / 2;
        int delta = getPageOffset(flingTo) - getScrollX();
        // Below maxSnapVelocity the fling becomes a plain 750-duration page scroll.
        if (Math.abs(velocityX) < maxSnapVelocity) {
            scrollToPage(flingTo, 750);
            return;
        }
        // Example, width 1000: delta 1000 gives fraction 1, an influence of about 0.233 and a
        // distance of about 617 px.
        float distance = halfScreenSize + halfScreenSize
                * distanceInfluence(Math.min(1.0f, 1.0f * Math.abs(delta) / (2 * halfScreenSize)));
        velocityX = Math.abs(velocityX);
        velocityX = Math.max(flingVelocity, velocityX);
        // Example: with distance 617 and density 3, a 3000 px/s fling is raised to 4500, so the
        // duration is 4 × round(137.1) = 548.
        int duration = 4 * Math.round(1000 * Math.abs(distance / velocityX));
        // The scroller's starting velocity is the fling speed, signed toward the target page.
        startScroll(flingTo, delta, duration, (int) (velocityX * Math.signum(getPageOffset(flingTo) - getScrollX())));
    }

    /**
     * Computes 1 + (t - 1)^5: 0 at t = 0, 1 at t = 1 and about 0.97 at t = 0.5, so nearly all
     * motion happens early.
     */
    public static class QuinticEaseOutInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            --t;
            return t * t * t * t * t + 1.0f;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children are drawn. Both edge alphas are set only when there is more than
        // one page and a listener is present.
        if (pageCount > 1 && directionViewListener != null) {
            int scrollX = getScrollX();
            int width = 0;
            if (scrollX > 0) {
                width = pageWidth;
                // The left alpha ramps from 0 to 255 over the first pageWidth pixels of scroll;
                // for example, pageWidth 1000 and scrollX 250 give 63.
                int alpha = scrollX >= width ? 255 : scrollX * 255 / width;
                directionViewListener.setLeftEdgeAlpha(alpha);
            }
            if (scrollX < maxScrollX) {
                width = pageWidth;
                // The right alpha stays 255 until the view is within pageWidth of maxScrollX, then
                // falls; for example, 500 px from the end with pageWidth 1000 gives 127.
                int alpha = (maxScrollX - scrollX) < width ? (maxScrollX - scrollX) * 255 / width : 255;
                directionViewListener.setRightEdgeAlpha(alpha);
            }
        }
    }

    /**
     * scroll
     */
    public boolean updateScrollState() {
        // While the scroller is running, scrollX follows its current x and invalidate schedules
        // the next frame.
        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX()) {
                scrollTo(scroller.getCurrX(), getScrollY());
            }
            invalidate();
            return true;
        } else if (nextPage != -1) {
            // Once the scroller stops, the pending target becomes currentPage and nextPage is
            // cleared. The method returns true if it did either step.
            currentPage = clampPage(nextPage);
            nextPage = -1;
            // The drag ends, and the announcement is sent, only when no finger is down.
            if (touchState == 0) {
                endDrag();
            }
            return true;
        }
        return false;
    }

    public void gotoNextPage() {
        // While a scroll is running, this steps from the pending target, like gotoPreviousPage.
        if (scroller.isFinished()) {
            if (currentPage < getPageCount() - 1) {
                smoothScrollToPage(currentPage + 1);
            }
        } else {
            if (nextPage < getPageCount() - 1) {
                smoothScrollToPage(nextPage + 1);
            }
        }
    }

    public void moveTouch(MotionEvent ev) {
        // The 1 passed as originScrollX has no effect on handleTouchMove.
        handleTouchMove(ev, 1);
    }

    /**
     * 滑动至左边页面
     */
    public void towardsLeftPage() {
        Logger.info2("LinearPagedView", "towardsLeftPage mTouchState=" + touchState
                + "; getPageCount=" + getPageCount() + "; mCurrentPage=" + currentPage);
        // Acts only when no touch is in progress. currentPage changes before the scroll starts,
        // rather than when it completes.
        if (touchState == 0) {
            if (currentPage > 0) {
                --currentPage;
                scrollToPage(currentPage, 750);
            }
        }
    }

    /**
     * 滑动至右边页面
     */
    public void towardsRightPage() {
        Logger.info2("LinearPagedView", "towardsRightPage mTouchState=" + touchState
                + "; getPageCount=" + getPageCount() + "; mCurrentPage=" + currentPage);
        // Acts only when no touch is in progress and a later page exists; currentPage is
        // incremented before the scroll.
        if (touchState == 0 && currentPage < getPageCount() - 1) {
            ++currentPage;
            scrollToPage(currentPage, 750);
        }
    }

    public void scrollToCurrentPage() {
        // An out-of-range currentPage jumps to x 0.
        int newX = (currentPage >= 0 && currentPage < pageCount)
                ? getPageOffset(currentPage) : 0;
        scrollTo(newX, 0);
        // Keeps the scroller's final x in step with the jump and marks it finished, so no
        // animation continues from an older target.
        scroller.setFinalX(newX);
        stopScroller();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextPage() {
        // Returns the pending target while a scroll is running, and currentPage otherwise.
        return (nextPage == -1) ? currentPage : nextPage;
    }

    /**
     * 获取页数
     *
     * @return 页数
     */
    public int getPageCount() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return 0;
        }
        // This is a ceiling division; for example, 7 children at 3 per page gives 6 / 3 + 1 = 3
        // pages.
        return ((childCount - 1) / perPageItemCount) + 1;
    }

    /**
     * Return Item's gap width
     *
     * @return width
     */
    public int getPageItemsWidthGap() {
        return pageItemsWidthGap;
    }

    /**
     * getPageNearestToCenterOfScreen
     *
     * @return current page index
     */
    int getPageNearestToCenterOfScreen() {
        // Returns 0 before the first layout. Otherwise it loops over the pageCount field that
        // onLayout set.
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        if (pageOffsets == null) {
            return 0;
        }
        int screenCenter = getScrollX() + (getMeasuredWidth() / 2);
        for (int i = 0; i < pageCount; i++) {
            // 偏移大小
            int pageLeft = pageOffsets[i] + (getMeasuredWidth() / 2);
            // Both sides include half the width, which cancels out, so this compares each page
            // offset with scrollX. With strict less-than, a tie keeps the lower page.
            int distanceFromScreenCenter = Math.abs(pageLeft - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    /**
     * 获取页面间距
     *
     * @return 页面间距
     */
    public int getPagesWidthGap() {
        return pagesWidthGap;
    }

    public int getPerPageItemCount() {
        return perPageItemCount;
    }

    public final int clampPage(int page) {
        // With no children the upper bound is -1, and the max with 0 turns that into 0.
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    /**
     * No relayout is requested; the new gaps take effect at the next measure and layout.
     */
    public void setPageEdgeGaps(int left, int right) {
        leftPadding = left;
        rightPadding = right;
    }

    public void smoothScrollToPage(int newPage) {
        // Uses a shorter duration of 350, compared with the 750 used for snaps and edge taps.
        scrollToPage(newPage, 350);
    }

    /**
     * 获取页位置
     *
     * @param childIndex childIndex
     * @return position
     */
    public int getPageForChild(int childIndex) {
        // For example, child 6 at 3 per page is on page 2; negative indexes give -1.
        if (childIndex < 0) {
            return -1;
        }
        return childIndex / perPageItemCount;
    }

    @Override
    public void onClick(View v) {
        // The listener runs first. Then an item whose visible part touches the window's left edge,
        // or this view's right width, pages in that direction.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v);
        }
        v.getGlobalVisibleRect(tempRect);
        if (tempRect.left == 0) {
            towardsLeftPage();
        } else if (tempRect.right == getMeasuredWidth()) {
            towardsRightPage();
        }
    }

    /**
     * Reused by onClick and onLongClick, so no Rect is allocated per tap.
     */
    public Rect tempRect = new Rect();
    public int[] tempPosition = new int[2];

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = this.getChildCount();
        if (childCount == 0) {
            return;
        }
        // The count is validated here, before it is used as a divisor below.
        if (perPageItemCount <= 0) {
            throw new IllegalArgumentException("mItemCountPerPage must > 0 !");
        }
        // Example: width 1080, both edge paddings 40, pagesWidthGap 20, item gap 10 and 3 items
        // per page give a child width of (1080 - 40 - 40 - 20 - 20) / 3 = 320.
        int myWidth = this.getMeasuredWidth();
        int mHeight = this.getMeasuredHeight();
        // With fewer children than the configured count, a page holds the children there are; the
        // configured count itself is kept for later layouts.
        int pageItemCount = Math.min(perPageItemCount, childCount);
        //每个Item宽度
        int childWidth = (myWidth - leftPadding - rightPadding - pagesWidthGap
                - (pageItemCount - 1) * pageItemsWidthGap) / pageItemCount;
        int childTop = this.getPaddingTop();
        int childBottom = mHeight - this.getPaddingBottom();
        // Continuing that example: layout starts at x -10 and each item first adds the 10 gap, so
        // children sit at 0, 330, 660 and 990. Page 1's offset is 990 - 40 = 950, and page 0's is
        // -40.
        int childLeft = pagesWidthGap * -1 / 2;
        // The offsets array is reallocated only when the child count changes, but its values are
        // rewritten on every layout.
        if (pageOffsets == null || childCount != lastChildCount) {
            pageCount = (childCount / pageItemCount)
                    + ((childCount % pageItemCount == 0) ? 0 : 1);
            pageOffsets = new int[pageCount];
        }
        // 循环
        for (int i = 0; i < childCount; i++) {
            View ch = getChildAt(i);
            // The first item of each page records that page's offset, shifted left by the left
            // padding.
            if (i % pageItemCount == 0) {
                childLeft += pageItemsWidthGap;
                // 第一个
                pageOffsets[i / pageItemCount] = childLeft - leftPadding;
            } else {
                childLeft += pageItemsWidthGap;
            }
            final int childRight = childLeft + childWidth;
            ch.layout(childLeft, childTop, childRight, childBottom);
            childLeft = childRight;
        }
        //布局后滑动
        if (isFirstLayout && currentPage >= 0 && currentPage < pageCount) {
            // Only the first layout jumps here; the setCurrentPage call below re-snaps on every
            // layout.
            scrollToCurrentPage();
            isFirstLayout = false;
        }
        if (childCount > 0) {
            int dstPage = getPageForChild(childCount - 1);
            // maxScrollX uses whole view widths per page, which is the scale dispatchDraw's
            // right-edge alpha measures against.
            maxScrollX = getPageScrollX(dstPage);
        } else {
            maxScrollX = 0;
        }
        // getNextPage is evaluated before setCurrentPage aborts and clears nextPage, so a pending
        // target survives a relayout as the new current page.
        setCurrentPage(getNextPage());
        // The remembered count lets the next layout tell whether pageCount and the offsets array
        // must be rebuilt.
        lastChildCount = childCount;
    }

    @Override
    public boolean onLongClick(View v) {
        // Edge items also page on long click, as in onClick.
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(v);
        }
        v.getGlobalVisibleRect(tempRect);
        if (tempRect.left == 0) {
            towardsLeftPage();
        } else if (tempRect.right == getMeasuredWidth()) {
            towardsRightPage();
        }
        // Returns true so the long click is consumed.
        return true;
    }

    /**
     * 测量子view的宽高
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children, an unspecified dimension or a non-positive size, the default ViewGroup
        // measuring is used and pageWidth is left as it was.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (modeWidth == MeasureSpec.UNSPECIFIED || modeHeight == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (sizeWidth <= 0 || sizeHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Vertical padding is removed from the child height. pageWidth is the width minus this
        // view's own horizontal padding, and dispatchDraw uses it as the alpha ramp length.
        final int paddingTopBottom = (this.getPaddingTop() + this.getPaddingBottom());
        // measure当前容器
        pageWidth = sizeWidth - (getPaddingLeft() + getPaddingRight());
        final int childCount = this.getChildCount();
        // Children are measured AT_MOST with the same width formula as onLayout, so each child
        // fits one item slot.
        int pageItemCount = Math.min(perPageItemCount, childCount);
        // 遍历子view
        final int childWidthMode = MeasureSpec.makeMeasureSpec(
                (sizeWidth - leftPadding - rightPadding - pagesWidthGap
                        - (pageItemCount - 1) * pageItemsWidthGap) / (pageItemCount),
                MeasureSpec.AT_MOST);
        final int childHeightMode = MeasureSpec.makeMeasureSpec(
                sizeHeight - paddingTopBottom, MeasureSpec.AT_MOST);
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            childView.measure(childWidthMode, childHeightMode);
        }
        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    public void setCurrentPage(int currentPage) {
        // abortScroll(true) drops any pending target before the jump, so computeScroll cannot
        // commit a stale page afterwards.
        if (!scroller.isFinished()) {
            abortScroll(true);
        }
        if (getChildCount() == 0) {
            return;
        }
        // The page is clamped into range, then the view jumps there without animation.
        this.currentPage = clampPage(currentPage);
        scrollToCurrentPage();
        invalidate();
    }

    /**
     * 设置边缘进度监听器
     *
     * @param directionViewListener 边缘进度监听器
     */
    public void setDirectionViewListener(DirectionViewListener directionViewListener) {
        this.directionViewListener = directionViewListener;
    }

    public void setItemsClickListener(ItemClickListener listener) {
        // Only the children present at call time are updated. With a listener, each child gets
        // this view as its click handler.
        itemClickListener = listener;
        int childCount = getChildCount();
        // A null listener only marks the children non-clickable; listeners they already have are
        // not removed.
        if (itemClickListener == null) {
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setClickable(false);
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setOnClickListener(this);
            }
        }
    }

    public void setMenuItemsClickListener(ItemClickListener listener) {
        // Behaves like setItemsClickListener and also routes long clicks through onLongClick.
        itemClickListener = listener;
        int childCount = getChildCount();
        if (itemClickListener == null) {
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setClickable(false);
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setOnClickListener(this);
                getChildAt(i).setOnLongClickListener(this);
            }
        }
    }

    public void announcePageChange() {
        // The position is 1-based. In right-to-left layout it counts from the other end: with 3
        // pages, page 0 is announced as 3 and page 2 as 1.
        int curPosition = LauncherUtilities.isLayoutRtl() ? getPageCount() - currentPage : currentPage + 1;
        String page = String.format(getResources().getString(R.string.msg_getview_page_announcement), curPosition,
                getPageCount());
        TalkBackManager.getInstance().sendAnnouncement(page);
    }

    /**
     * Receives both the short and the long taps on items, after which edge items also page.
     */
    public interface ItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    /**
     * 边缘图片可见性changed listener Interface
     */
    public interface DirectionViewListener {
        /**
         * Alpha values run from 0 to 255. They are delivered only when there is more than one
         * page.
         */
        void setLeftEdgeAlpha(int alpha);

        void setRightEdgeAlpha(int alpha);
    }
}
