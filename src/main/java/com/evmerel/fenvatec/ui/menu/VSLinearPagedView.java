/*
 * Lays out its children in one horizontal row, itemsPerPage to a page, and moves between pages by
 * scrolling itself with a PageScroller. onMeasure gives each child an equal share of the width and
 * records viewportWidth. onLayout places the children, fills pageScrollOffsets and then re-applies
 * the current or pending page, so scroll targets only mean something after a layout pass. Touch
 * handling waits for a drag past the paging slop, scrolls with the finger, and on release animates
 * to the previous, next or nearest page; computeScroll steps that animation and, when it ends,
 * commits nextPage into currentPage and can announce the page through SpeechAnnouncer. Item taps
 * and long presses go to the ItemClickListener, and dispatchDraw reports edge fade alphas to the
 * DirectionViewListener.
 */
package com.evmerel.fenvatec.ui.menu;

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

import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.ItemInfo2;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.ui.scroll.PageScroller;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.LogUtils2;

/**
 * Horizontally paged container that shows a fixed number of items per page.
 */
public class VSLinearPagedView extends ViewGroup implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Marks activePointerId when no pointer is tracked; it equals the -1 that findPointerIndex
     * returns for an unknown id, so onTouchEvent compares pointer indexes against it as well.
     */
    protected static final int INVALID_POINTER = -1;
    /**
     * Curve used by scrollToPage for snaps and button-driven moves; the velocity-timed path in
     * snapToPageWithVelocity passes no interpolator to animateScroll and gets scrollInterpolator
     * instead.
     */
    private static final PathInterpolator SCROLL_INTERPOLATOR =
            new PathInterpolator(0.25F, 0.1F, 0.25F, 1F); // 页面滚动插值器

    private final PathInterpolator pageInterpolator =
            new PathInterpolator(0.25F, 0.1F, 0.25F, 1F); // 页面切换插值器

    /**
     * Horizontal distance in pixels moved since the last down; a release needs more than 25 here
     * before it can count as a fling.
     */
    protected float totalDeltaX;
    /**
     * X of the last position turned into a scroll; each move scrolls by the difference from this
     * value.
     */
    protected float lastMotionX;
    protected float scrollXAtDown;
    /**
     * Down position; both the slop test and the release offset are measured from here, not from
     * lastMotionX.
     */
    private float downX;
    protected float lastMotionY;
    private float downY;
    /**
     * TOUCH_STATE_REST until a move passes touchSlop, then TOUCH_STATE_SCROLLING until resetTouch;
     * while scrolling, onInterceptTouchEvent takes every move and towardsLeftPage/towardsRightPage
     * do nothing.
     */
    protected int touchState = TOUCH_STATE_REST;
    /**
     * Obtained lazily on the first event of a gesture and recycled by resetTouch, so it is null
     * between gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * Fraction of a pixel left over from the last scrollBy, added to the next delta so sub-pixel
     * moves are not lost; a delta of 1.7 scrolls 1 and keeps 0.7.
     */
    protected float residualDeltaX;
    protected int activePointerId = INVALID_POINTER;
    /**
     * Paging slop from ViewConfiguration; the finger must move further than this horizontally from
     * downX before scrolling starts.
     */
    protected int touchSlop; // 滑动响应距离
    /**
     * Width minus left and right padding, set in onMeasure; dispatchDraw ramps the edge alphas
     * from 0 to 255 over this distance.
     */
    protected int viewportWidth; // 控件的宽度
    /**
     * Cap passed to computeCurrentVelocity, so release velocities never exceed it.
     */
    private int maxFlingVelocity;
    /**
     * Keeps onStartScrollState and onEndScrollState to one call each per scroll session.
     */
    private boolean scrollStarted;
    /**
     * Page shown at rest; during an animation it stays on the old page until updateScrollState
     * commits nextPage, except that towardsLeftPage and towardsRightPage change it before
     * animating.
     */
    protected int currentPage;
    /**
     * Cleared in onLayout after the first jump to a valid currentPage.
     */
    protected boolean pendingInitialScroll = true; // 进入时开始滚动到设置当前页
    /**
     * Target page of the running animation, or INVALID_PAGE (-1) when none is pending; getNextPage
     * then falls back to currentPage.
     */
    protected int nextPage = INVALID_PAGE; // 下一页
    protected int lastChildCount;
    /**
     * Width times the last page index, recomputed on each layout; dispatchDraw measures the
     * right-hand fade from it.
     */
    protected int maxScrollX = 0;
    /**
     * Scroll X of each page, one entry per page, filled in onLayout; null until the first layout
     * with children.
     */
    protected int[] pageScrollOffsets; // 页面的坐标
    protected PageScroller scroller; // 页面滚动的类
    private Interpolator scrollInterpolator; // 滚动插值器

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    protected static final int INVALID_PAGE = -1;
    protected int paddingEnd; // 结尾的界面空白

    protected boolean isRtl; // 是否布局时从右到左
    protected int minFlingVelocity; // 最小的滑动速度
    protected int flingDistanceThreshold;
    protected int maxScrollVelocity;
    protected float density; // 屏幕的密度
    /**
     * Page count cached by onLayout and read by the release logic, dispatchDraw and
     * getPageNearestToCenterOfScreen; getPageCount recounts the children instead.
     */
    protected int pageCount; // 总页数

    /**
     * Reused by onClick and onLongClick to hold the item's on-screen rectangle.
     */
    protected Rect tmpRect = new Rect(); // 临时的块

    private ItemClickListener itemClickListener; // 点击事件监听

    // 以下参数需要在xml中取值
    protected int paddingStart; // 开始的间隙
    protected int pagesWidthGap; // 界面间的间隙
    protected int pageItemsWidthGap; // 界面内图标的间隙
    /**
     * Must be positive: onLayout throws otherwise, and getPageForChild and getPageCount divide by
     * it.
     */
    protected int itemsPerPage; // 每页的图标数

    /**
     * Filled by computeVisibleRange with the first and last visible index, or -1 and -1 with no
     * children.
     */
    protected int[] visibleRange = new int[2];

    // 方向指示图标
    protected Drawable leftShadowDrawable;
    protected Drawable rightShadowDrawable;

    /**
     * With no listener set, dispatchDraw computes no fade values.
     */
    private DirectionViewListener directionListener; // 方向指示listener

    /**
     * Quintic ease-out, (t-1)^5 + 1: 0 at t=0, 1 at t=1, rising fast and then flattening; at t=0.5
     * it already gives 0.96875.
     */
    private static class QuintEaseOutInterpolator implements Interpolator { // 页面切换起停的插值器
        @Override
        public float getInterpolation(float t) {
            t -= 1.0F;
            return t * t * t * t * t + 1.0F;
        }
    }

    public VSLinearPagedView(Context context) {
        this(context, null);
    }

    public VSLinearPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSLinearPagedView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSLinearPagedView(Context context, AttributeSet attrs, int defStyle, int flags) {
        super(context, attrs, defStyle, flags);
        // Reads the gaps, start padding, item count per page (default 3) and two edge drawables
        // from the view's attributes, then init sets up the scroll state.
        TypedArray array = context.obtainStyledAttributes(attrs,
                AttrResources.LinearPagedViewStyleable.LinearPagedView, flags, 0);
        pagesWidthGap = array.getDimensionPixelSize(5, 0); // 界面之间的间隙
        pageItemsWidthGap = array.getDimensionPixelSize(3, 0); // 每个界面item之间的间隙
        paddingStart = array.getDimensionPixelSize(4, 0); // 起始padding
        itemsPerPage = array.getInteger(0, 3); // 每页item个数
        leftShadowDrawable = array.getDrawable(1); // 左方向指示图标
        rightShadowDrawable = array.getDrawable(6); // 右方向指示图标
        array.recycle();
        setHapticFeedbackEnabled(false);
        // ViewGroups skip their own drawing by default; clearing the flag keeps the draw callbacks
        // running for this view.
        setWillNotDraw(false);
        init();
    }

    /**
     * Maps a ratio in 0..1 onto a small symmetric range: f=0.5 gives 0, f=1 gives sin(0.2356) ≈
     * 0.233 and f=0 gives about -0.233.
     */
    private float easing(float f) { // 计算偏移比例
        return (float) Math.sin((float) ((f - 0.5F) * 0.4712389167638204));
    }

    private void init() {
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledPagingTouchSlop();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        density = getResources().getDisplayMetrics().density;

        isRtl = false;
        // These thresholds scale with screen density; at density 2 they are 1000, 500 and 3000
        // pixels per second.
        minFlingVelocity = (int) (500.0F * density);
        flingDistanceThreshold =
                (int) (250.0F * density);
        maxScrollVelocity =
                (int) (density * 1500.0F);
        PageScroller pageScroller = new PageScroller(getContext());
        this.scroller = pageScroller;
        // Default curve for animateScroll calls that pass no interpolator.
        scrollInterpolator = new QuintEaseOutInterpolator(); // 页面切换插值器
        pageScroller.setInterpolator(scrollInterpolator);
        currentPage = 0;
    }

    /**
     * Stops the animation where it is. Passing true also clears nextPage; false leaves it, so a
     * later layout can still land on it through getNextPage.
     */
    private void abortScroll(boolean flag) { // 停止滚动并记录下一页
        scroller.abortAnimation();
        if (flag) {
            nextPage = -1;
        }
    }

    /**
     * Marks the scroller finished without moving the view, used after scrollTo has already placed
     * it.
     */
    private void settleScroller() { // 停止滚动
        scroller.forceFinished(true);
    }

    private void addVelocityMovement(MotionEvent motionEvent) { // 添加速度追踪
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionEvent);
    }

    /**
     * Ends a gesture: drops velocity data and returns to rest with no tracked pointer;
     * scrollStarted is left alone, so endScrollState can still fire when the animation finishes.
     */
    private void resetTouch() { // 重置界面触（触摸监听）
        recycleVelocityTracker();
        touchState = TOUCH_STATE_REST;
        activePointerId = INVALID_POINTER;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Page index times measured width, or 0 with no children; page 2 at width 1080 gives 2160.
     * Only maxScrollX comes from this, while scroll targets come from pageScrollOffsets.
     */
    protected int getScrollXForPage(int i) { // 根据页号获取x坐标
        if (getPageCount() == 0) {
            return 0;
        } else {
            return getMeasuredWidth() * i;
        }
    }

    /**
     * Clamps to 0..pageCount-1 using the live child count; with no children the upper bound is -1
     * and the result is 0.
     */
    private int clampPage(int i) {
        return Math.max(0, Math.min(i, getPageCount() - 1));
    }

    /**
     * Takes an already-resolved position; once the finger is more than touchSlop from downX the
     * gesture becomes a scroll, and each call then scrolls by the distance since lastMotionX.
     */
    protected void onPointerMove(float x, float y) {
        LogUtils2.i("LinearPagedView", "LinearPagedView onPointerMove.");
        int finalX = (int) Math.abs(x - downX);
        boolean overSlop = finalX > touchSlop;
        if (overSlop) {
            touchState = TOUCH_STATE_SCROLLING;
        }
        if (touchState == TOUCH_STATE_SCROLLING) {
            // Adds the fraction left from the previous step: lastMotionX 100, residual 0.4 and x
            // 98.7 give 1.7, so scrollBy(1) runs and 0.7 is kept.
            float scrollWidth = lastMotionX + residualDeltaX - x;
            totalDeltaX += Math.abs(scrollWidth);
            if (Math.abs(scrollWidth) >= 1.0F) {
                scrollBy((int) scrollWidth, 0);
                lastMotionX = x;
                residualDeltaX = scrollWidth - (int) scrollWidth;
            } else {
                // Below one pixel nothing scrolls and lastMotionX stays put, so small moves add up
                // until they reach a whole pixel.
                awakenScrollBars();
            }
        }
    }

    protected void animateScroll(int finalX, int dx, int duration) {
        animateScroll(finalX, dx, duration, false, null);
    }

    /**
     * The first argument is clamped as a page index and stored in nextPage, which
     * updateScrollState commits when the animation ends; dx is the pixel distance from the current
     * scroll position.
     */
    protected void animateScroll(int finalX, int dx, int duration, boolean immediate, TimeInterpolator timeInterpolator) {
        nextPage = clampPage(finalX);
        startScrollState();
        awakenScrollBars(duration);
        // immediate forces a zero-length animation; otherwise a duration of 0 becomes one
        // millisecond per pixel, so a dx of -540 takes 540 ms.
        if (immediate) {
            duration = 0;
        } else if (duration == 0) {
            duration = Math.abs(dx);
        }

        // A running animation is stopped without clearing nextPage, which was just set for this
        // scroll.
        if (!scroller.isFinished()) {
            abortScroll(false);
        }

        // Set on every call because an earlier call may have left a different curve on the shared
        // scroller.
        if (timeInterpolator != null) {
            scroller.setInterpolator(timeInterpolator);
        } else {
            scroller.setInterpolator(scrollInterpolator);
        }

        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        // Runs one scroll step now so an immediate jump lands within this call rather than on the
        // next frame.
        if (immediate) {
            computeScroll();
        }
        invalidate();
    }

    /**
     * Scrolls to the clamped page's entry in pageScrollOffsets; before the first layout that
     * offset is 0.
     */
    protected void scrollToPageAnimated(int page, int duration, boolean immediate, TimeInterpolator interpolator) {
        page = clampPage(page);
        animateScroll(page, getPageScrollOffset(page) - getScrollX(), duration, immediate, interpolator);
    }

    protected void handleMove(MotionEvent motionEvent) {
        handleMove(motionEvent, 1);
    }

    /**
     * Only detects the start of a drag and does not scroll; the second argument is not read. Past
     * touchSlop it switches to scrolling, moves lastMotionX to the current x so the first scroll
     * step starts from here, and opens a scroll session.
     */
    protected void handleMove(MotionEvent motionEvent, float unused) {
        int leftActivePointerId = motionEvent.findPointerIndex(activePointerId);
        // The tracked pointer is not in this event.
        if (leftActivePointerId == -1) {
            return;
        }
        float x = motionEvent.getX(leftActivePointerId);
        motionEvent.getY(leftActivePointerId);
        boolean overSlop = (int) Math.abs(x - downX) > touchSlop;
        if (overSlop) {
            touchState = TOUCH_STATE_SCROLLING;
            totalDeltaX += Math.abs(lastMotionX - x);
            lastMotionX = x;
            residualDeltaX = 0;
            startScrollState();
        }
    }

    /**
     * Note the argument order: the second is y and the third is x. The first pointer's id becomes
     * the active one.
     */
    protected void onPointerDown(MotionEvent motionEvent, float y, float x, float unused) {
        LogUtils2.i("LinearPagedView", "LinearPagedView onPointerDown.");
        // A running animation is stopped where it is, keeping nextPage, so the finger catches the
        // page mid-flight.
        if (!scroller.isFinished()) {
            abortScroll(false);
        }
        lastMotionX = x;
        downX = x;
        lastMotionY = y;
        downY = y;
        residualDeltaX = 0;
        totalDeltaX = 0;
        scrollXAtDown = getScrollX();
        activePointerId = motionEvent.getPointerId(0);
        // Only a drag caught while still scrolling reopens the scroll session.
        if (touchState == TOUCH_STATE_SCROLLING) {
            startScrollState();
        }
    }

    /**
     * Writes the first and last index, as taken by getChildByIndex, whose span overlaps the
     * viewport from scrollX to scrollX plus width; the RTL branch follows DeviceUtils2.isRtl(),
     * not the isRtl field.
     */
    protected void computeVisibleRange(int range[]) {
        final int childCount = getChildCount();
        if (childCount > 0) {
            final int scrollStartX = getScrollX();
            final int scrollEndX = scrollStartX + getMeasuredWidth();
            int leftIndex;
            int rightIndex;
            View leftView;
            if (DeviceUtils2.isRtl()) {
                // From the last child, steps down while the child starts past the viewport end.
                rightIndex = getChildCount() - 1;
                leftView = getChildByIndex(rightIndex);
                while (rightIndex > 0 && leftView != null &&
                        leftView.getX() > scrollEndX) {
                    rightIndex--;
                    leftView = getChildByIndex(rightIndex);
                }
                // The left bound starts at the right bound. It keeps stepping down while the next
                // lower child still overlaps the viewport start.
                leftIndex = rightIndex;
                leftView = getChildByIndex(leftIndex - 1);
                while (leftIndex > 0 && leftView != null &&
                        leftView.getX() + leftView.getWidth() > scrollStartX) {
                    leftIndex--;
                    leftView = getChildByIndex(leftIndex - 1);
                }
                range[0] = leftIndex;
                range[1] = rightIndex;
            } else {
                // From the first child, skips children whose right edge is at or before the
                // viewport start, stopping at the last child. With scrollX 1080, width 1080 and
                // 360-wide children at 0, 360, 720 and so on, leftIndex becomes 3.
                leftIndex = 0;
                leftView = getChildByIndex(leftIndex);
                while (leftIndex < childCount - 1 && leftView != null &&
                        leftView.getX() + leftView.getWidth() <= scrollStartX) {
                    leftIndex++;
                    leftView = getChildByIndex(leftIndex);
                }
                // The right bound then advances while the next child starts before the viewport
                // end; in the same example children at 1440 and 1800 qualify and 2160 does not,
                // giving 3..5.
                rightIndex = leftIndex;
                leftView = getChildByIndex(rightIndex + 1);
                while (rightIndex < childCount - 1 && leftView != null &&
                        leftView.getX() < scrollEndX) {
                    rightIndex++;
                    leftView = getChildByIndex(rightIndex + 1);
                }
                range[0] = leftIndex;
                range[1] = rightIndex;
            }
        } else {
            // With no children both ends are -1, and getChildByIndex then falls back to
            // getChildAt(-1), which gives null.
            range[0] = -1;
            range[1] = -1;
        }
    }

    /**
     * Counts a child as visible when its alpha is above 0, whatever its position.
     */
    protected boolean isVisible(View view) {
        return view.getAlpha() > 0;
    }

    /**
     * Position divided by itemsPerPage: child 7 with 3 per page is on page 2; negative positions
     * give -1.
     */
    protected int getPageForChild(int index) {
        if (index < 0) {
            return -1;
        }
        return index / itemsPerPage;
    }

    /**
     * Same release rules as the ACTION_UP branch of onTouchEvent, taking a resolved position and x
     * velocity. A release without a drag is handled as a tap.
     */
    protected void onPointerUp(float x, float y, int xVelocity, int unused) {
        LogUtils2.i("LinearPagedView", "LinearPagedView onPointUp.");
        int leftPage;
        if (touchState == TOUCH_STATE_SCROLLING) {
            int offsetX = (int) (x - downX);
            // A drag is deliberate when it covers more than 40% of the width, over 432 px at width
            // 1080.
            boolean exceededDesiredMovement =
                    Math.abs(offsetX) > (getMeasuredWidth() * 0.4F);
            totalDeltaX += Math.abs(lastMotionX + residualDeltaX - x);
            // A fling needs more than 25 px of total travel and a speed above minFlingVelocity.
            boolean isFling = totalDeltaX > 25 && Math.abs(xVelocity) > minFlingVelocity;
            boolean isDeltaLeft;
            // isDeltaLeft is true when the finger went more than a third of the width one way but
            // flung back the other way; the step taken then keeps currentPage instead of moving.
            if (Math.abs(offsetX) > getMeasuredWidth() * 0.33F
                    && Math.signum(xVelocity) != Math.signum(offsetX) && isFling) {
                isDeltaLeft = true;
            } else {
                isDeltaLeft = false;
            }

            boolean isLeft;
            // isLeft and isVelocityLeft mean movement toward later pages: leftward in LTR,
            // rightward when isRtl is set.
            if (isRtl) {
                isLeft = offsetX > 0;
            } else {
                isLeft = offsetX < 0;
            }

            boolean isVelocityLeft;
            if (isRtl) {
                isVelocityLeft = xVelocity > 0;
            } else {
                isVelocityLeft = xVelocity < 0;
            }

            // Back toward earlier pages: in LTR at width 1000 a slow drag of +450 passes 400 and
            // is not leftward, so page-1 is chosen. At page 0 nothing is snapped here and the code
            // falls through to snapToNearestPage.
            if ((exceededDesiredMovement && !isLeft && !isFling) || (isFling && !isVelocityLeft)) {
                leftPage = currentPage;
                if (leftPage > 0) {
                    if (!isDeltaLeft) {
                        leftPage--;
                    }
                    snapToPageWithVelocity(leftPage, xVelocity);
                    resetTouch();
                    return;
                }
            } else if ((exceededDesiredMovement && isLeft && !isFling) || (isFling && isVelocityLeft)) {
                // Forward toward later pages, bounded by the cached pageCount; a slow drag of -450
                // at width 1000 chooses page+1.
                int page = currentPage;
                if (page < pageCount - 1) {
                    int targetPage = page;
                    if (!isDeltaLeft) {
                        targetPage = page + 1;
                    }
                    snapToPageWithVelocity(targetPage, xVelocity);
                    resetTouch();
                    return;
                }
            }

            // Neither direction applied or an edge page was reached, so the page nearest the
            // center wins.
            snapToNearestPage();
            resetTouch();
        } else {
            LogUtils2.d("LinearPagedView", "performClick");
            // Without a drag the release is a tap; only the first matching child is clicked.
            Rect childRect = new Rect();

            for (leftPage = 0; leftPage < this.getChildCount(); ++leftPage) {
                // 按DragLayer坐标系判断按下位置落在哪个子View上
                FenvaTecLauncher.getInstance().getDragLayer().getDescendantRect(getChildAt(leftPage), childRect);
                if (childRect.contains((int) downX, (int) downY)) {
                    this.getChildAt(leftPage).performClick();
                    break;
                }
            }
            resetTouch();
        }
    }

    /**
     * Only stored; onMeasure and onLayout read these values, so they apply at the next layout
     * pass.
     */
    public void setEdgePadding(int start, int end) {
        paddingStart = start;
        paddingEnd = end;
    }

    /**
     * Returns 0 for an index outside the array or before the first layout has filled it.
     */
    public int getPageScrollOffset(int i) {
        if (pageScrollOffsets != null && i < pageScrollOffsets.length && i >= 0) {
            return pageScrollOffsets[i];
        }
        return 0;
    }

    /**
     * whichPage holds half the measured width. Below flingDistanceThreshold in speed the snap
     * takes a fixed 750 ms; otherwise the duration comes from distance and speed. At width 1000,
     * delta 1000, density 2 and speed 2000: ratio 1, easing ≈ 0.233, distance ≈ 617, divided by
     * max(3000, 2000) gives ≈ 0.206 s, and round(205.6) * 4 = 824 ms.
     */
    protected void snapToPageWithVelocity(int page, int velocityX) {
        page = clampPage(page);
        int whichPage = getMeasuredWidth() / 2;
        int delta = getPageScrollOffset(page) - getScrollX();

        if (Math.abs(velocityX) < this.flingDistanceThreshold) {
            this.scrollToPage(page, 750);
        } else {
            float influence = this.easing(Math.min(1.0F,
                    (float) Math.abs(delta) * 1.0F / (float) (2 * whichPage)));
            float distance = influence * (float) whichPage + (float) whichPage;
            int velocity = Math.abs(velocityX);
            float seconds = (float) Math.abs(distance / (float) Math.max(this.maxScrollVelocity, velocity));
            this.animateScroll(page, delta,
                    Math.round(1000.0F * seconds) * 4);
        }
    }

    /**
     * Called by the framework while drawing; each call advances the scroller one step through
     * updateScrollState, which invalidates again until the animation ends.
     */
    @Override
    public void computeScroll() {
        updateScrollState();
    }


    /**
     * Default 350 ms move with SCROLL_INTERPOLATOR; the page is clamped first.
     */
    public void scrollToPage(int whichPage) {
        this.scrollToPage(whichPage, 350);
    }

    protected void scrollToPage(int whichPage, int duration) {
        this.scrollToPageAnimated(whichPage, duration, false, SCROLL_INTERPOLATOR);
    }

    /**
     * After the children are drawn, reports how far the view can still scroll each way as an alpha
     * from 0 to 255 that ramps over viewportWidth. With viewportWidth 1000 and scrollX 400 the
     * left alpha is 102; with maxScrollX 2000 the right side is 1600 away, at least viewportWidth,
     * so it gets 255.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.pageCount > 1 && this.directionListener != null) {
            int value = this.getScrollX();
            int fadeWidth = this.viewportWidth;
            int maxAlpha = 255;
            // At scrollX 0 or less no left value is sent this frame.
            if (value > 0) {
                if (value >= fadeWidth) {
                    value = maxAlpha;
                } else {
                    value = value * 255 / fadeWidth;
                }
                this.directionListener.setLeftAlpha(value);
            }

            // fadeWidth is reused to hold the right alpha.
            value = this.maxScrollX;
            if (this.getScrollX() < value) {
                if (value - this.getScrollX() >= fadeWidth) {
                    fadeWidth = maxAlpha;
                } else {
                    fadeWidth = (value - this.getScrollX()) * 255 / fadeWidth;
                }
                this.directionListener.setRightAlpha(fadeWidth);
            }
        }

    }

    /**
     * Scans all children for one whose ItemInfo2 tag has this position; with no match it falls
     * back to the child at that index, which is null when out of range.
     */
    public View getChildByIndex(int index) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getTag() != null && child.getTag() instanceof ItemInfo2
                    && ((ItemInfo2) child.getTag()).getPosition() == index) {
                return child;
            }
        }
        return getChildAt(index); // 没有匹配的tag时按位置取
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Child at the left end of the visible range, cast to VSMenuItemView; null when there are no
     * children.
     */
    public VSMenuItemView getLeftVisbleItem() {
        computeVisibleRange(visibleRange);
        return (VSMenuItemView) getChildByIndex(visibleRange[0]);
    }

    /**
     * onLayout uses this so a relayout lands on the animation's target rather than the page still
     * shown.
     */
    public int getNextPage() {
        return nextPage == INVALID_PAGE ? currentPage : nextPage;
    }

    /**
     * Ceiling of children over itemsPerPage from the live child count: 7 children at 3 per page
     * give (6/3)+1 = 3; 0 with no children.
     */
    public int getPageCount() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return 0;
        }
        return ((childCount - 1) / itemsPerPage) + 1;
    }

    public int getPageItemsWidthGap() {
        return pageItemsWidthGap;
    }

    /**
     * Adding half the width on both sides cancels, so this picks the page offset nearest scrollX;
     * ties keep the lower page. Without offsets it returns 0.
     */
    int getPageNearestToCenterOfScreen() {
        if (pageScrollOffsets == null) {
            return 0;
        }
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        int screenCenter = getScrollX() + (getMeasuredWidth() / 2);
        for (int i = 0; i < pageCount; ++i) {
            int layoutCenter = pageScrollOffsets[i] + (getMeasuredWidth() / 2);
            int distanceFromScreenCenter = Math.abs(layoutCenter - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    public int getPagesWidthGap() {
        return pagesWidthGap;
    }

    public int getPerPageItemCount() {
        return itemsPerPage;
    }

    public VSMenuItemView getRightVisbleItem() {
        computeVisibleRange(visibleRange);
        return (VSMenuItemView) getChildByIndex(visibleRange[1]);
    }

    /**
     * Forwards the tap, then pages toward the item when its on-screen rectangle starts at x 0
     * (page left) or ends at this view's measured width (page right).
     */
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view);
        }
        // 检测点击后是否到最后一个
        view.getGlobalVisibleRect(tmpRect);
        if (tmpRect.left == 0) {
            towardsLeftPage();
        } else if (tmpRect.right == getMeasuredWidth()) {
            towardsRightPage();
        }
    }

    /**
     * Decides whether to take the gesture from the children: it returns true once touchState
     * leaves rest, which happens when handleMove sees a move past touchSlop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Every event, including the down that starts a gesture, feeds the velocity tracker.
            addVelocityMovement(ev);
            final int childCount = getChildCount();
            if (childCount <= 0) {
                return super.onInterceptTouchEvent(ev);
            }
            final int action = ev.getAction();
            // A move after scrolling has started is taken at once without further checks.
            if (action == MotionEvent.ACTION_MOVE
                    && touchState == TOUCH_STATE_SCROLLING) {
                return true;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    if (activePointerId != INVALID_POINTER) {
                        handleMove(ev);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    resetTouch();
                    break;
                }
                // A down stops a running animation in place and records the start of a new
                // gesture.
                case MotionEvent.ACTION_DOWN: {
                    if (!scroller.isFinished()) {
                        abortScroll(false); // 停止页面的滑动
                    }
                    final float x = ev.getX();
                    final float y = ev.getY();
                    lastMotionX = downX = x;
                    lastMotionY = downY = y;
                    residualDeltaX = 0;
                    totalDeltaX = 0;
                    activePointerId = ev.getPointerId(0);
                    break;
                }
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException raised while handling is logged; the result then
            // reflects touchState as it stands.
            LogUtils2.i("LinearPagedView", "onInterceptTouchEvent exception.");
        }
        return (touchState != TOUCH_STATE_REST);
    }

    /**
     * Places children left to right in getChildAt order, all the same width, and records where
     * each page starts. Width 1080, no edge padding, pagesWidthGap 40, pageItemsWidthGap 20, 3 per
     * page: itemWidth (1080-40-40)/3 = 333, childLeft starts at -20, children land at 0, 353, 706,
     * then 1059, so the offsets are 0 and 1059.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        // Checked before anything divides by the per-page count.
        if (itemsPerPage <= 0) {
            throw new IllegalArgumentException("mItemCountPerPage must > 0 !");
        }
        final int availableWidth = getMeasuredWidth();
        final int availableHeight = getMeasuredHeight();
        // With fewer children than itemsPerPage, a page holds the children there are; itemsPerPage
        // itself is kept for later layouts.
        final int pageItemCount = Math.min(itemsPerPage, childCount); // 每页实际显示个数
        final int itemWidth = (availableWidth - paddingStart - paddingEnd -
                pagesWidthGap - (pageItemCount - 1) * pageItemsWidthGap) / pageItemCount;

        final int childTop = getPaddingTop();
        final int childBottom = availableHeight - getPaddingBottom();
        final int offsetForFirstPage = -1 * pagesWidthGap / 2;
        int childLeft = offsetForFirstPage; // 第一页前移这个距离
        // Offsets are reallocated only when the page count changes. Otherwise they are
        // overwritten in place.
        pageCount = childCount / pageItemCount + (childCount % pageItemCount == 0 ? 0 : 1);
        if (pageScrollOffsets == null || pageScrollOffsets.length != pageCount) {
            pageScrollOffsets = new int[pageCount];
        }

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // The first child of each page records its left edge minus paddingStart as that page's
            // offset; the same gap is added before every child.
            if (i % pageItemCount == 0) {
                childLeft += pageItemsWidthGap;
                pageScrollOffsets[i / pageItemCount] = childLeft - paddingStart;
            } else {
                childLeft += pageItemsWidthGap;
            }

            child.layout(childLeft, childTop, childLeft + itemWidth, childBottom);
            childLeft += itemWidth;
        }

        // The first layout with a valid currentPage jumps to it without animation.
        if (pendingInitialScroll &&
                currentPage >= 0 && currentPage < pageCount) {
            applyScrollToCurrentPage();
            pendingInitialScroll = false;
        }

        // 重新计算最大滚动位置
        if (childCount > 0) {
            // Width times the last page index: 7 children at 3 per page and width 1080 give 2 *
            // 1080 = 2160.
            maxScrollX = getScrollXForPage(getPageForChild(childCount - 1));
        } else {
            maxScrollX = 0;
        }
        // 滚动到当前页
        int nextPage = getNextPage();
        // Every layout jumps without animation to the pending target, or else the current page; a
        // running scroll is aborted and nextPage cleared.
        setCurrentPage(nextPage);
        lastChildCount = childCount;
    }

    @Override
    public boolean onLongClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(view);
        }
        // 检测点击后是否到最后一个
        view.getGlobalVisibleRect(tmpRect);
        if (tmpRect.left == 0) {
            towardsLeftPage();
        } else if (tmpRect.right == getMeasuredWidth()) {
            towardsRightPage();
        }
        return true;
    }

    /**
     * Gives each child at most an equal share of the width after edge padding and gaps, and the
     * height minus vertical padding, and takes the full given size for itself. With no children,
     * an UNSPECIFIED dimension or a size of 0 or less it uses the default measure, and
     * viewportWidth keeps its old value.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (availableWidth <= 0 || availableHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        viewportWidth = availableWidth -
                (getPaddingLeft() + getPaddingRight());
        final int pageItemCount = Math.min(itemsPerPage, childCount); // 每页实际显示个数
        final int childWidthSpec = MeasureSpec.makeMeasureSpec((availableWidth -
                paddingStart - paddingEnd - pagesWidthGap -
                (pageItemCount - 1) * pageItemsWidthGap) / pageItemCount,
                MeasureSpec.AT_MOST);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight
                - verticalPadding, MeasureSpec.AT_MOST);
        for (int i = 0; i < childCount; ++i) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(availableWidth, availableHeight);
    }

    /**
     * Drives the drag once this view has the gesture; it always returns true so the rest of the
     * gesture keeps coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            int index;
            super.onTouchEvent(ev);
            if (getChildCount() <= 0) {
                return super.onTouchEvent(ev);
            }
            addVelocityMovement(ev);
            final int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (!scroller.isFinished()) {
                        abortScroll(false); // 停止页面的滑动
                    }
                    downX = lastMotionX = ev.getX();
                    downY = lastMotionY = ev.getY();
                    residualDeltaX = 0;
                    totalDeltaX = 0;
                    scrollXAtDown = getScrollX();
                    activePointerId = ev.getPointerId(0);
                    if (touchState == TOUCH_STATE_SCROLLING) {
                        startScrollState();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchState == TOUCH_STATE_SCROLLING) {
                        index = ev.findPointerIndex(activePointerId);
                        if (index == INVALID_POINTER) {
                            break;
                        }
                        float x = ev.getX(index);
                        // Same sub-pixel accumulation as onPointerMove.
                        float deltaX = lastMotionX + residualDeltaX - x;
                        totalDeltaX += Math.abs(deltaX);
                        if (Math.abs(deltaX) >= 1.0F) {
                            scrollBy((int) deltaX, 0);
                            lastMotionX = x;
                            residualDeltaX = deltaX - (int) deltaX;
                        } else {
                            awakenScrollBars();
                        }
                    } else {
                        // Not yet scrolling: only checks whether this move passes touchSlop.
                        handleMove(ev);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    if (touchState == TOUCH_STATE_SCROLLING) {
                        final int activePointerIndex = ev.findPointerIndex(activePointerId);
                        final float x = ev.getX(activePointerIndex);
                        final VelocityTracker velocityTracker = this.velocityTracker;
                        // Velocity in pixels per second, capped at maxFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                        int deltaX = (int) (x - downX);
                        final boolean isExceededDesiredMovement =
                                Math.abs(deltaX) > (getMeasuredWidth() * 0.4F);
                        totalDeltaX += Math.abs(lastMotionX + residualDeltaX - x);
                        final boolean isFling = totalDeltaX > 25 && Math.abs(velocityX) > minFlingVelocity;
                        // invertForRtl is true for a long drag flung back the other way, and the
                        // chosen branch then keeps currentPage. Width 1000, drag -400, velocity
                        // +1500, minFlingVelocity 1000: the drag passes 330, the signs differ and
                        // the fling counts, so the backward branch keeps the page.
                        boolean invertForRtl = (Math.abs(deltaX) > (getMeasuredWidth() * 0.33F))
                                && Math.signum(velocityX) != Math.signum(deltaX) && isFling;
                        boolean isDeltaLeft = isRtl ? deltaX > 0 : deltaX < 0;
                        boolean isVelocityLeft = isRtl ? velocityX > 0 : velocityX < 0;
                        // Page bounds are part of the conditions, so a step past the first or last
                        // page falls through to snapToNearestPage.
                        if (((isExceededDesiredMovement && !isDeltaLeft && !isFling) || (isFling && !isVelocityLeft))
                                && currentPage > 0) {
                            index = (invertForRtl ? currentPage : (currentPage - 1));
                            snapToPageWithVelocity(index, velocityX);
                        } else if (((isExceededDesiredMovement && isDeltaLeft && !isFling)
                                || (isFling && isVelocityLeft)) && currentPage < (pageCount - 1)) {
                            index = (invertForRtl ? currentPage : (currentPage + 1));
                            snapToPageWithVelocity(index, velocityX);
                        } else {
                            snapToNearestPage();
                        }
                    }
                    // Runs on every up or pointer up, ending the gesture even when no drag
                    // happened.
                    resetTouch();
                    break;
                }
                // A cancelled drag snaps to the page nearest the center instead of applying the
                // fling rules.
                case MotionEvent.ACTION_CANCEL: {
                    if (touchState == TOUCH_STATE_SCROLLING) {
                        snapToNearestPage();
                    }
                    resetTouch();
                    break;
                }
            }
        } catch (IllegalArgumentException ex) {
            LogUtils2.i("LinearPagedView", "onTouchEvent exception.");
        }
        return true;
    }

    /**
     * Jumps to currentPage's offset, or 0 when it is out of range, sets the scroller's final x
     * there and marks it finished.
     */
    protected void applyScrollToCurrentPage() {
        int x = 0;
        if (currentPage >= 0 && currentPage < pageCount) {
            x = getPageScrollOffset(currentPage);
        }
        scrollTo(x, 0);
        scroller.setFinalX(x);
        settleScroller();
    }

    /**
     * Jumps without animation. With no children it returns after aborting any animation and leaves
     * currentPage unchanged; otherwise the page is clamped to the live page count.
     */
    public void setCurrentPage(int whichPage) {
        if (!scroller.isFinished()) {
            abortScroll(true);
        }

        if (getChildCount() == 0) {
            return;
        }

        currentPage = clampPage(whichPage);
        applyScrollToCurrentPage();
        invalidate();
    }

    public void setDirectionViewListener(DirectionViewListener listener) {
        directionListener = listener;
    }

    /**
     * Applies only to children present now. A null listener makes them non-clickable; a non-null
     * one routes their taps and long presses to this view's onClick and onLongClick.
     */
    public void setItemsClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        final int childCount = this.getChildCount();
        if (itemClickListener == null) {
            for (int selectedIndex = 0; selectedIndex < childCount; ++selectedIndex) {
                this.getChildAt(selectedIndex).setClickable(false); // 不响应点击
            }
        } else {
            for (int selectedIndex = 0; selectedIndex < childCount; ++selectedIndex) {
                this.getChildAt(selectedIndex).setOnClickListener(this);
                this.getChildAt(selectedIndex).setOnLongClickListener(this);
            }
        }
    }

    /**
     * Requests no layout; getPageCount and getPageForChild use the new value at once, page offsets
     * only after the next layout.
     */
    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    /**
     * Animates over 750 ms to the page whose offset is nearest scrollX.
     */
    protected void snapToNearestPage() {
        scrollToPage(getPageNearestToCenterOfScreen(), 750);
    }

    /**
     * Ignored during a drag. currentPage is decremented before the animation starts, and
     * animateScroll also stores that page in nextPage.
     */
    public void towardsLeftPage() {
        LogUtils2.e("LinearPagedView",
                "towardsLeftPage mTouchState=" + touchState + "; getPageCount="
                        + getPageCount() + "; mCurrentPage=" + currentPage);
        if (touchState != TOUCH_STATE_REST) {
            return;
        }
        if (currentPage > 0) {
            --currentPage;
            scrollToPage(currentPage, 750);
        }
    }

    /**
     * Mirror of towardsLeftPage, bounded by the live page count.
     */
    public void towardsRightPage() {
        LogUtils2.e("LinearPagedView",
                "towardsRightPage mTouchState=" + touchState + "; getPageCount="
                        + getPageCount() + "; mCurrentPage=" + currentPage);
        if (touchState != TOUCH_STATE_REST) {
            return;
        }
        if (currentPage < (getPageCount() - 1)) {
            ++currentPage;
            scrollToPage(currentPage, 750);
        }
    }

    /**
     * One animation step: while the scroller reports progress it scrolls to the current position
     * and invalidates for another frame, returning true. Once stopped with a target pending, the
     * target becomes currentPage and, when touchState is at rest, the session ends; it returns
     * true in that commit case too.
     */
    protected boolean updateScrollState() {
        boolean finishedPage = false;
        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX()
                    || getScrollY() != scroller.getCurrY()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            invalidate();
            return true;
        } else if (nextPage != INVALID_PAGE) {
            currentPage = clampPage(nextPage);
            nextPage = -1;
            finishedPage = true;
        }

        if (finishedPage && touchState == TOUCH_STATE_REST) {
            endScrollState();
        }
        return finishedPage;
    }

    /**
     * Hook called once when a scroll session opens; empty here.
     */
    @SuppressWarnings("EmptyMethod")
    protected void onStartScrollState() {
        // override this
    }

    protected void startScrollState() {
        if (!scrollStarted) {
            scrollStarted = true;
            onStartScrollState();
        }
    }

    /**
     * Announces the page as position and total: LTR uses currentPage+1, RTL counts from the other
     * end. With 3 pages at page 0 this gives 1 and 3 in LTR, 3 and 3 in RTL.
     */
    protected void onEndScrollState() { // 播报当前页
        String label = String.format(getResources().getString(R.string.speech_widget_scroll),
                DeviceUtils2.isRtl() ? getPageCount() - currentPage : currentPage + 1,
                getPageCount());
        SpeechAnnouncer.getInstance().speak(label);
    }

    protected void endScrollState() {
        if (scrollStarted) {
            scrollStarted = false;
            onEndScrollState();
        }
    }

    /**
     * While an animation runs it steps from nextPage, so repeated calls chain from the target
     * rather than the page on screen; at page 0, or with no pending target, it does nothing.
     */
    public void scrollPrevious() {
        int page;
        if (scroller.isFinished()) {
            if (currentPage <= 0) {
                return; // 已经是第一页
            }
            page = currentPage;
        } else {
            if (nextPage <= 0) {
                return; // 已经是第一页
            }
            page = nextPage;
        }
        scrollToPage(page - 1);
    }

    /**
     * Mirror of scrollPrevious toward the last page.
     */
    public void scrollNext() {
        int page;
        if (scroller.isFinished()) {
            if (currentPage >= getPageCount() - 1) {
                return; // 已经是最后一页
            }
            page = currentPage;
        } else {
            if (nextPage >= getPageCount() - 1) {
                return; // 已经是最后一页
            }
            page = nextPage;
        }
        scrollToPage(page + 1);
    }

    /**
     * Receives item taps and long presses once set through setItemsClickListener.
     */
    public interface ItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }

    /**
     * Gets edge alphas from dispatchDraw, each from 0 to 255.
     */
    public interface DirectionViewListener {
        void setLeftAlpha(int paramInt);

        void setRightAlpha(int paramInt);
    }
}
