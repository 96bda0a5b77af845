/*
 * A horizontally paged ViewGroup that lays its children out pageItemCount to a page and moves
 * between pages on touch drags, flings, mouse-wheel events, key focus moves and accessibility
 * actions. Touch input passes through dispatchTouchEvent, which counts pointers for two-finger
 * gestures, then through onInterceptTouchEvent and onTouchEvent. Those set touchState, move the
 * content with scrollBy and scrollTo, and on release choose a target page for snapToPage or
 * snapToPageWithVelocity, both of which end in animateToPage. computeScroll runs syncScroll on
 * each frame to follow the SplineScroller, and syncScroll commits nextPage into currentPage once
 * the animation stops. scrollTo clamps the real scroll to [0, maxScrollOffset] and turns any
 * excess into overScroll, which dispatchDraw uses to fade children and pick the ones to draw.
 * onMeasure derives item widths and maxScrollOffset, and onLayout must run after it to place the
 * children.
 */
package com.evmerel.launcher2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.ArrayList;

import app.launcher.accessibility.TalkBackManager;
import animation2.LevelView;
import log2.Logger;
import app.grid.SplineScroller;
import app.util3.LauncherUtilities;

/**
 * 分页组件
 */
public class PagedItemsView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    //每页Item的数量。如果为1，则每页只有一个Item
    public int pageItemCount = 1;

    //这些都是指边距
    public int leftPadding;
    /**
     * Horizontal space reserved at the right end of each page; onMeasure subtracts it with
     * leftPadding before dividing the rest among the items.
     */
    public int rightPadding;
    /**
     * Horizontal gap between neighbouring items on one page; onMeasure removes pageGap *
     * (pageItemCount - 1) from the width, and onLayout adds it after each item.
     */
    public int pageGap;

    //翻页时判断开始滑动的最小距离
    public int pagingTouchSlop;

    //是否首次布局。如果是，就恢复当前页的滚动位置
    public boolean firstLayout = true;

    //子页面的X坐标偏移量
    public int itemOffsetX;
    //子页面的Y坐标偏移量
    public int itemOffsetY;

    /**
     * Read from resources; onMeasure passes it to LayoutParams.computeOffset in the slot named
     * leftPadding, so it is added to every custom-positioned child's offsetX.
     */
    public int pageMarginTop;
    public int pageMarginBottom;

    //标识子View是否改变过。多见于子View增多或减少，一般是Layout变更
    public boolean childrenChanged = false;

    //标识上一次绘制的子View中间位置。其实是X坐标值
    public int lastDrawCenter = -1;

    //标识滑动状态：0 静止，1 滑动中，2 按在左边缘外，3 按在右边缘外
    public int touchState = 0;

    //标识Child是否发生过变更 -- onChildViewAdded。只有被变化过的子才需要重计算其Alpha 值。
    public boolean childAdded = false;

    //是否允许长按
    public boolean allowLongPress = true;
    //当前布局到哪个页面了
    public int currentPage;
    //上一次停留的页面
    public int previousPage;
    //下一个页面，指向准备过度到哪个目标页面
    public int nextPage = -1;
    /**
     * Over-scrolled position set by setOverScrollOffset: negative past the left end, above
     * maxScrollOffset past the right end. dispatchDraw adds half the width to it to get the center
     * used for child alphas.
     */
    public int overScroll;
    /**
     * Copy of the last non-zero overScroll written by setOverScrollOffset.
     */
    public int lastOverScroll;
    /**
     * X of the last move that was applied to the scroll, in view coordinates; moves under one
     * pixel leave it unchanged.
     */
    public float lastMotionX;
    /**
     * Y at touch down or at a pointer switch; checkStartDrag compares against it so a mostly
     * vertical move does not start a page drag.
     */
    public float lastMotionY;

    //用于存储滑动速度算法
    public VelocityTracker velocityTracker;

    /**
     * Fractional part of the last applied delta that the int cast in scrollBy dropped. It is added
     * to the next delta, so with a delta of 3.6 the view scrolls 3 and carries 0.6 forward.
     */
    public float lastMotionRemainder;
    //减速带来的滚动
    public SplineScroller scroller;
    //总滑动距离；用于判断什么时候手指滑动大于逻辑值，进入真正滑动
    public float totalMotion;

    //最后一次滚动的时间（秒）
    public float lastScrollTime;


    //最小滑动距离，手指滑动小于此距离，即使松手，还会回到原位
    public int touchSlop;
    //最小Fling速度。当手指滑动速度大于此值，就认为是快速滑动
    public int minFlingVelocity;
    /**
     * Upper bound in pixels per second handed to VelocityTracker.computeCurrentVelocity when a
     * drag ends.
     */
    public int maxFlingVelocity;
    /**
     * getRelativeChildWidth never returns less than this value.
     */
    public int minChildWidth;//未被设置过，默认为0
    /**
     * Scroll X of the last page, set at the end of onMeasure; scrollTo clamps the real scroll to
     * [0, maxScrollOffset].
     */
    public int maxScrollOffset;

    /**
     * 当前滚动值。用于计算滚动的。
     */
    public int currentScrollX;

    //是否需要绘制所有的子View
    public boolean forceDrawAll;

    //标识已经完成一次Measured
    public boolean measuredOnce = false;
    //上一次测量时的子元素Count
    public int lastChildCount = 0;

    /**
     * Page indicator; updateIndicator sets its total and current level and hides it when there are
     * no pages.
     */
    public LevelView indicator;

    public int touchEdgeWidth;
    public int touchEdgeInset;

    //是否需要垂直居中
    public boolean centerVertically;

    //是否允许过度滑动
    public boolean overScrollEnabled = true;

    //保存可视范围中第一和最后一个子布局的索引值
    public int[] visibleRange = new int[2];

    //未被使用
    public float zoomScale = 1.0f;

    /**
     * Id of the pointer that drives the drag, or -1 between gestures; checkStartDrag does nothing
     * while it is -1.
     */
    public int activePointerId = -1;

    public boolean pageSnapEnabled = true;//是否打开页面对齐动画

    /**
     * When true, updateChildAlphas sets each child's alpha from its distance to the draw center.
     */
    public boolean fadeInAdjacentScreens = false;//是否应用相邻屏幕过度样式

    /**
     * true makes checkStartDrag use pagingTouchSlop as the start threshold; false makes it use the
     * scaled touchSlop.
     */
    public boolean snapHorizontal = true;//是否按翻页的滑动阈值判断开始滑动

    /**
     * Even while this is set, onTouchMove keeps adding deltas to scrollPosition.
     */
    public boolean skipScroll = false;//为true时滑动过程中不滚动，只重绘

    /**
     * Set by togglePageSwitch when a switch begins and cleared only in announcePage.
     */
    public boolean pageSwitching = false;//是否正在切换页面

    /**
     * Width minus horizontal padding, set in onMeasure; getNormalizedDistance divides by it and
     * getPageNearestToCenterOfScreen uses it as the page width.
     */
    public int viewportWidth;

    /**
     * Set in onMeasure; onLayout centers each grid item in a slot this wide and steps by it plus
     * pageGap.
     */
    public int pagedItemWidth;//每页宽度

    //是否从左边的页面开始绘制
    public boolean drawLeftPageFirst = true;

    /**
     * Allocated lazily by getChildLeft with getMaxScreenCount entries and filled in onMeasure with
     * each tagged item's offsetX, indexed by item index.
     */
    public int[] childLeftOffsets;

    /**
     * When true and there are fewer children than pageItemCount, onMeasure spreads the width over
     * the actual children instead of over pageItemCount slots.
     */
    public boolean firstPageLayoutCenter = false;

    /**
     * Pointer count kept by dispatchTouchEvent: 1 after down, +1 per extra pointer, -1 per pointer
     * up, 0 after up or cancel. Any value above 1 makes the view swallow the event.
     */
    public int multiTouchMode = 0;
    /**
     * Horizontal distance between the two pointers when the second went down; later moves compare
     * against it.
     */
    public float multiPointDistance = 0.0f;
    /**
     * Wall-clock milliseconds when the second pointer went down; the zoom velocity is measured
     * from it.
     */
    public long multiPointTime = 0l;
    /**
     * Once a zoom callback returns true, every event is swallowed until the next ACTION_DOWN
     * clears this.
     */
    public boolean multiTouchConsumed = false;

    public float extraOffsetX = 0.0f;
    public float extraOffsetY = 0.0f;

    public ArrayList<Boolean> childFlags ;
    /**
     * X where the current gesture or pointer switch began; the release delta in onTouchEvent is
     * measured from it.
     */
    public float downX;
    
    /**
     * Kept so setOnLongClickListener can hand it to the children.
     */
    public OnLongClickListener longClickListener;
    public int[] configIntArray;

    //恢复滑动状态
    public static class SavedState extends BaseSavedState {
        /**
         * Only the Parcel constructor assigns it; -1 stands until then.
         */
        public int currentPage = -1;

        /**
         * Reads the superclass state and then one int, the same order writeToParcel writes them,
         * so the two must change together.
         */
        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentPage);
        }


        /**
         * Parcelable creator the framework uses to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    public PagedItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes come from R.styleable.PagedView by position: item count with a default of 1, then
     * left padding, right padding and page gap with a default of 0. The other margins and offsets
     * are dimension resources looked up by numeric id.
     */
    public PagedItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagedView, defStyle, 0);
        pageItemCount = a.getInt(1, 1);

        leftPadding = a.getDimensionPixelSize(4, 0);
        rightPadding = a.getDimensionPixelSize(5, 0);
        pageGap = a.getDimensionPixelSize(7, 0);

        pageMarginTop = context.getResources().getDimensionPixelSize(2131167191);
        itemOffsetX = context.getResources().getDimensionPixelSize(2131167215);
        itemOffsetY = context.getResources().getDimensionPixelSize(2131167217);
        pageMarginBottom = context.getResources().getDimensionPixelSize(2131167192);
        touchEdgeWidth = context.getResources().getDimensionPixelSize(2131167206);
        touchEdgeInset = context.getResources().getDimensionPixelSize(2131167207);
        configIntArray = context.getResources().getIntArray(2130903058);

        // The TypedArray is recycled only after every read from it.
        a.recycle();
        setHapticFeedbackEnabled(false);
        // initView has to run after the fields above are set, because it builds the scroller and
        // the thresholds that every touch path uses.
        initView();
    }

    /**
     * Returns the tracker to the system pool and nulls the field, so the next trackVelocity
     * obtains a fresh one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Obtains a tracker on first use and feeds it every event; both the intercept path and the
     * touch path call this.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 当前跟踪的手指抬起时，改为跟踪另一个手指，并重新开始测速
     */
    private void updateActivePointer(MotionEvent ev) {
        // Pulls the index of the pointer that changed out of the action bits; this is only
        // meaningful on ACTION_POINTER_UP.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // When pointer 0 lifts, tracking moves to pointer 1, otherwise to pointer 0, so at
            // least two pointers must be present.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            final float x = ev.getX(newPointerIndex);
            // downX is reset as well, so the release delta is measured from where the new finger
            // took over.
            lastMotionX = downX = x;
            lastMotionY = ev.getY(newPointerIndex);
            lastMotionRemainder = 0f;
            activePointerId = ev.getPointerId(newPointerIndex);
            // Clearing the tracker keeps motion from the lifted finger out of the fling velocity.
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    //初始化Scroller 重要参数
    public void initView() {
        // Sets up the scroller, the slops and the velocity thresholds; the constructor calls it
        // last.
        childFlags = new ArrayList<Boolean>();
        childFlags.ensureCapacity(32);
        // The quintic ease-out interpolator makes snap animations fast at first and slow at the
        // end.
        scroller = new SplineScroller(getContext(), new QuinticEaseOutInterpolator());
        currentPage = 0;
        centerVertically = true;

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        final float density = getResources().getDisplayMetrics().density;
        this.density = density;
        // Thresholds are given in dp and converted to pixels. At density 3 that is 600 px/s for
        // minFlingVelocity, 510 for snapVelocity and 4500 for maxSnapVelocity.
        minFlingVelocity = (int) (200 * density);
        snapVelocity = (int) (170 * density);
        maxSnapVelocity = (int) (1500 * density);

        // Listening to its own hierarchy lets childAdded and childrenChanged be set when children
        // come and go.
        setOnHierarchyChangeListener(this);
    }

    /**
     * 滚动动画进行中时同步滚动位置；动画结束后确定当前页
     */
    public boolean syncScroll() {
        // computeScrollOffset returns true while the animation runs; each frame then copies the
        // scroller's position into the view through scrollTo, so the overscroll rules still apply.
        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX() || getScrollY() != scroller.getCurrY() || overScroll != scroller.getCurrX()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            // Invalidating triggers another draw and so another computeScroll, which keeps the
            // animation going frame by frame.
            invalidate();
            return true;
        }
        // After the animation ends, the pending target becomes the current page once, and nextPage
        // goes back to -1 so later calls return false.
        if (nextPage != -1) {
            previousPage = currentPage;
            // The target is clamped to the pages that exist now; with nextPage 5 and 3 pages,
            // currentPage becomes 2.
            currentPage = Math.max(0, Math.min(nextPage, getPageCount() - 1));
            nextPage = -1;
            onPageScrollUpdated();
            // The page announcement is skipped while a finger is dragging (touchState 1).
            if (touchState == 0) {
                announcePage(previousPage, currentPage);
            }
            return true;
        }
        return false;
    }

    /**
     * Every page is exactly the measured width apart, so with width 1080 page 2 starts at scroll X
     * 2160; with no children the result is 0.
     */
    public int getPageOffset(int pageIndex) {
        int pageCount = getPageCount();
        if (pageCount == 0) {
            return 0;
        }
        return getMeasuredWidth() * pageIndex;
    }

    /**
     * Hook between scrollTo and setOverScrollOffset; scrollTo passes the distance past the end, or
     * 0 when in range.
     */
    public void applyOverScroll(float overScroll) {
        setOverScrollOffset(overScroll);
    }

    /**
     * Applies one drag move to the scroll, falling back to the event's action index when the
     * tracked pointer is missing from this event.
     */
    public void onTouchMove(MotionEvent ev) {
        int activePointerIndex = ev.findPointerIndex(activePointerId);
        if (activePointerIndex == -1) {
            activePointerIndex = ev.getActionIndex();
        }

        float x = ev.getX(activePointerIndex);

        // The delta is positive when the finger moves left, which scrolls the content right. For
        // example, lastMotionX 500, remainder 0.4 and x 496.6 give 3.8.
        final float deltaX = lastMotionX + lastMotionRemainder - x;

        // totalMotion grows even for moves under one pixel; onTouchEvent uses it to tell a fling
        // from a tap.
        totalMotion += Math.abs(deltaX);

        // Moves under one pixel leave lastMotionX where it was, so they add up against the old
        // position until they reach a whole pixel.
        if (Math.abs(deltaX) >= 1.0f) {
            scrollPosition = scrollPosition + deltaX;
            lastScrollTime = System.nanoTime() / 1e9f;
            if (!skipScroll) {
                scrollBy((int) deltaX, 0);
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.PagedItemsView", "onTouchEvent().Scrolling: " + deltaX);
                }
            } else {
                invalidate();
            }

            lastMotionX = x;
            // Keeping the fractional part means a slow drag does not drift behind the finger.
            lastMotionRemainder = deltaX - (int) deltaX;
        } else {
            awakenScrollBars();
        }
    }

    //添加多点触摸回调。表示放大。deltax < 0  velocity < 0;缩小 deltax > 0  velocity > 0
    public boolean onMultiZoomIn(int multiPointMode, float deltaX, float velocity) {
        // Returning true from an override makes dispatchTouchEvent swallow the rest of the
        // gesture; here it always returns false.
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "onMultiZoomIn ------------------- delta is " + deltaX + " velocity is " + velocity);
        }
        return false;
    }

    /**
     * Called when the two pointers move apart (deltaX >= 0); the same rule about returning true
     * applies as for onMultiZoomIn.
     */
    public boolean onMultiZoomOut(int multiPointMode, float deltaX, float velocity) {
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "onMultiZoomOut ------------------- delta is " + deltaX + " velocity is " + velocity);
        }
        return false;
    }

    /**
     * @param childCenter 指子元素当前滚动值 + 父屏中间位置
     * @param index 子元素所在页
     * @return 与所在页中点的相对距离，范围[-1, 1]
     */
    public float getNormalizedDistance(int childCenter, View childView, int index) {
        // The page center is half the width plus the page offset. With width 1080, index 1 and
        // childCenter 1890, the center is 1620, the difference 270, and with viewportWidth 1080
        // the result is 0.25.
        int parentCenter = getMeasuredWidth() / 2;
        parentCenter += getPageOffset(index);
        int distance = childCenter - parentCenter; // 子元素与所在页中点的x坐标差值
        int distanceRange = viewportWidth;
        float distanceRatio = distance * 1.0f / distanceRange; // 差值占比
        distanceRatio = Math.min(1.0f, distanceRatio);
        distanceRatio = Math.max(-1.0f, distanceRatio);
        // 所以返回值是[-1, 1]
        return distanceRatio;
    }

    /**
     * The first call marks a switch as begun; a call made while one is already in progress only
     * calls onPageSwitchEnd. The flag itself is cleared in announcePage.
     */
    public void togglePageSwitch() {
        if (!pageSwitching) {
            pageSwitching = true;
            onPageSwitchBegin();
        } else {
            onPageSwitchEnd();
        }
    }

    /**
     * Runs the drag-start check with an unscaled touch slop.
     */
    public void checkDragStart(MotionEvent ev) {
        checkStartDrag(ev, 1.0f);
    }

    //完成PageSwtich
    public void announcePage(int oldScreen, int newScreen) {
        // Does nothing unless a switch was begun. It then clears the flag, runs onPageSettled and
        // sends TalkBack a string resource formatted with the 1-based new page and the page count.
        if (pageSwitching) {
            pageSwitching = false;
            onPageSettled(oldScreen, newScreen);
            String announcement = String.format(getResources().getString(2131887534), newScreen + 1, getPageCount());
            TalkBackManager.getInstance().sendAnnouncement(announcement);
        }
    }

    //计算滚到的子元素ID范围
    public void computeVisibleRange(int[] visibleRange) {
        // Children are found by item index through getChildForPage, and a null result ends either
        // scan early. With no children both ends are -1, which dispatchDraw treats as "draw
        // nothing".
        final int childCount = getChildCount();
        if (childCount > 0) {
            final int width = getMeasuredWidth();
            if (!LauncherUtilities.isRtl()) {
                // Moves forward while a child lies wholly left of the viewport. With width 1080,
                // scrollX 1200 and children at x 0, 1080 and 2160, child 0 ends at 1080 <= 1200,
                // so the first visible child is 1.
                int firstVisibleChild = 0;
                View child = getChildForPage(firstVisibleChild);
                while (firstVisibleChild < childCount - 1 && child != null) {
                    if (child.getX() + child.getWidth() <= getScrollX()) {
                        firstVisibleChild++;
                        child = getChildForPage(firstVisibleChild);
                    } else {
                        break;
                    }
                }

                // Grows the range while the next child starts before the viewport's right edge; in
                // the example above, child 2 starts at 2160 < 2280, so the range is [1, 2].
                int lastVisibleChild = firstVisibleChild;
                child = getChildForPage(lastVisibleChild + 1);
                while (lastVisibleChild < childCount - 1 && child != null) {
                    if (child.getX() < getScrollX() + width) {
                        lastVisibleChild++;
                        child = getChildForPage(lastVisibleChild + 1);
                    } else {
                        break;
                    }
                }
                visibleRange[0] = firstVisibleChild;
                visibleRange[1] = lastVisibleChild;
            }else{
                // In RTL the scan starts from the last index and moves left while the child begins
                // past the viewport's right edge.
                int lastVisibleChild = getChildCount() - 1;
                int firstVisibleChild = getChildCount() - 1;
                View child = getChildForPage(lastVisibleChild);
                while (lastVisibleChild > 0 && child != null) {
                    if (child.getX() > getScrollX() + width) {
                        lastVisibleChild--;
                        child = getChildForPage(lastVisibleChild);
                    } else {
                        break;
                    }
                }

                // The first visible child starts one below the last and moves down while that
                // child's right edge reaches scrollX or beyond, stopping at 0.
                firstVisibleChild = Math.max(0, lastVisibleChild - 1);
                child = getChildForPage(firstVisibleChild);
                while (firstVisibleChild > 0 && child != null) {
                    if (child.getX() + child.getWidth() >= getScrollX()) {
                        firstVisibleChild--;
                        child = getChildForPage(firstVisibleChild);
                    } else {
                        break;
                    }
                }
                // 已求出可视范围，保存
                visibleRange[0] = firstVisibleChild;
                visibleRange[1] = lastVisibleChild;
            }
        } else {
            visibleRange[0] = -1;
            visibleRange[1] = -1;
        }
    }

    /**
     * Empty hook called by togglePageSwitch when a switch begins.
     */
    public void onPageSwitchBegin() {
    }

    /**
     * Turns a pending touch into a drag once the finger is past the slop, more horizontally than
     * vertically. Nothing happens if the tracked pointer is not in the event.
     */
    public void checkStartDrag(MotionEvent ev, float touchSlopScale) {
        final int activePointerIndex = ev.findPointerIndex(activePointerId);
        if (activePointerIndex == -1) {
            return;
        }
        final float x = ev.getX(activePointerIndex);
        final float y = ev.getY(activePointerIndex);
        final int dx = (int) Math.abs(x - lastMotionX);
        final int dy = (int) Math.abs(y - lastMotionY);

        // slop is the scaled touchSlop; the local touchSlop below is pagingTouchSlop and shadows
        // the field of the same name.
        int slop = Math.round(touchSlopScale * touchSlop);
        int touchSlop = pagingTouchSlop;

        boolean pagedViewOverSlop = (dx > touchSlop);
        boolean moveOverSlop = (dx > slop);
        boolean yOverSlop = (dy > slop);
        boolean debug = Logger.isEngBuild;

        if (moveOverSlop || pagedViewOverSlop || yOverSlop) {
            // With pagingTouchSlop 32, dx 40 and dy 10 while snapHorizontal is set, the paging
            // slop is passed and dx > dy, so the drag starts; if dy were 50 it would not.
            if (snapHorizontal ? pagedViewOverSlop : moveOverSlop) {
                if (dx > dy) {
                    touchState = 1;
                    lastMotionRemainder = 0f;
                    // The float scroll position restarts from the real scroll when a drag begins.
                    scrollPosition = getScrollX();
                    togglePageSwitch();
                    // Without snapHorizontal, a move well past the slop (over 1.5 times) is
                    // applied at once; otherwise the current x becomes the baseline so the slop
                    // distance does not jump the page.
                    if (!snapHorizontal && dx > slop * 1.5f) {
                        onTouchMove(ev);
                    } else {
                        totalMotion += Math.abs(lastMotionX - x);
                        lastMotionX = x;
                        lastScrollTime = System.nanoTime() / 1e9f;
                    }
                    // Once the gesture has become a drag, long presses pending on the current
                    // page's children are cancelled.
                    cancelPendingLongPress();
                }
            }
        }
    }

    /**
     * Refreshes the indicator when a switch finishes; the indicator follows getNextPage.
     */
    public void onPageSettled(int oldScreenIndex, int newScreenIndex) {
        updateIndicatorForCurrent();
    }

    /**
     * Empty hook called by togglePageSwitch while a switch is already in progress.
     */
    public void onPageSwitchEnd() {
    }

    /**
     * 修改某个子元素的Alpha。在draw方法中调用
     * @param childCenter 子元素当前滚动值 + 父屏中间位置
     */
    public void updateChildAlphas(int childCenter) {
        // Fading is skipped while overscrolled past either end. The loop casts each child's tag,
        // so every child here must carry a WorkspacePreviewInfo tag.
        boolean childAlphaFaded = overScroll < 0 || overScroll > maxScrollOffset;
        // Each child's alpha is 1 minus the absolute distance ratio from its page center, so a
        // ratio of 0.25 gives alpha 0.75 and children one viewport away reach 0 and are skipped in
        // dispatchDraw.
        if (fadeInAdjacentScreens && !childAlphaFaded) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child != null) {
                    int pageIndex = getPageIndexOfChild(((WorkspacePreviewInfo) child.getTag()).getIndex());
                    float distanceRatio = getNormalizedDistance(childCenter, child, pageIndex);
                    child.setAlpha(1 - Math.abs(distanceRatio));// 带滑动效果的alpha值 = 1 - |distanceRatio|
                }
            }
            // Invalidates so the new alphas are drawn.
            invalidate();
        }
    }

    /**
     * While idle it steps back from currentPage; during an animation it steps back from nextPage,
     * so repeated wheel events chain one page at a time.
     */
    public void scrollToPreviousPage() {
        if (scroller.isFinished()) {
            if (currentPage > 0) {
                scrollToPage(currentPage - 1);
            }
        } else {
            if (nextPage > 0) {
                scrollToPage(nextPage - 1);
            }
        }
    }

    /**
     * The framework calls this during drawing, which is what advances snap animations.
     */
    @Override
    public void computeScroll() {
        syncScroll();
    }

    /**
     * Cancels at most once per gesture; the intercept path sets allowLongPress back to true on
     * ACTION_DOWN.
     */
    public void cancelPendingLongPress() {
        if (allowLongPress) {
            allowLongPress = false;
            cancelLongPressForPage(currentPage);
        }
    }

    /**
     * 取消某页面内所有View对象的长按动作
     */
    public final void cancelLongPressForPage(int pageIndex) {
        // A page's children are the contiguous block from pageIndex * pageItemCount, limited by
        // the child count; with 3 per page, page 2 covers indices 6 to 8.
        int childCount = getChildCount();
        int begin = pageIndex * pageItemCount;
        for (int i = begin; i < begin + pageItemCount && i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.cancelLongPress();
            }
        }
    }

    /**
     * Mirror of scrollToPreviousPage: it steps forward from currentPage while idle, or from
     * nextPage during an animation, and stops at the last page.
     */
    public void scrollToNextPage() {
        if (scroller.isFinished()) {
            if (currentPage < getPageCount() - 1) {
                scrollToPage(currentPage + 1);
            }
        } else {
            if (nextPage < getPageCount() - 1) {
                scrollToPage(nextPage + 1);
            }
        }
    }

    /**
     * 只绘制可视范围内的子View
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Draws only the visible children, clipped to the viewport, with the draw order set by
        // drawLeftPageFirst.
        int i;
        View child = null;
        int childCount = getChildCount();
        if (childCount > 0) {
            // Alphas are recomputed only when the draw center (overScroll plus half the width) has
            // moved or a child was added since the last draw.
            int offset = getMeasuredWidth() / 2;
            int relativeOffset = overScroll + offset;
            if ((relativeOffset != lastDrawCenter) || childAdded) {
                lastDrawCenter = relativeOffset;
                childAdded = false;
                updateChildAlphas(relativeOffset);//重新计算每个Item的Alpha值
            }
            // 获取当前可视范围的第一个和最后一个子布局Index
            computeVisibleRange(visibleRange);
            int firstVisibleChild = visibleRange[0];
            int lastVisibleChild = visibleRange[1];
            if (firstVisibleChild != -1 && lastVisibleChild != -1) {
                long drawingTime = getDrawingTime();
                // The clip is in scrolled coordinates, so it covers exactly the on-screen part of
                // the content.
                canvas.save();
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(), getScrollY() + getBottom() - getTop());
                // Children drawn later end up on top, so the direction decides which page shows
                // above its neighbour where they overlap.
                if (drawLeftPageFirst) {
                    for (i = 0; i < childCount; i++) {
                        child = getChildAt(i);
                        // forceDrawAll skips both the range test and the alpha test for a single
                        // frame.
                        if (child.getVisibility() == View.VISIBLE && (forceDrawAll || firstVisibleChild <= i && i <= lastVisibleChild && isChildVisible(child))) {
                            drawChild(canvas, child, drawingTime);
                        }
                    }
                } else {
                    for (i = childCount - 1; i >= 0; i--) {
                        child = getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE && (forceDrawAll || firstVisibleChild <= i && i <= lastVisibleChild && isChildVisible(child))) {
                            drawChild(canvas, child, drawingTime);
                        }
                    }
                }
                // forceDrawAll is reset after one draw.
                forceDrawAll = false;
                canvas.restore();
            }
        } else {
            // With no children the default ViewGroup drawing runs.
            super.dispatchDraw(canvas);
        }
    }

    /**
     * A child faded to alpha 0 by updateChildAlphas is not drawn.
     */
    public boolean isChildVisible(View child) {
        return child.getAlpha() > 0.0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "dispatchTouchEvent ev : " + ev.toString());
            Logger.debug("Launcher.PagedItemsView", " mMultiTouchMode is " + multiTouchMode);
        }
        // Handles the two-finger gesture here, before the normal intercept and touch paths see the
        // event.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // A new gesture always starts unswallowed.
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouchConsumed = false;
        }

        if (multiTouchConsumed) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                multiTouchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
                multiTouchMode = 0;
                break;
            // When a second finger lands at least 25 px from both edges, the baseline is recorded
            // and the event is rewritten as ACTION_CANCEL before it is dispatched, so the child's
            // and this view's single-finger gesture is cancelled.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchMode++;
                if (multiTouchMode == 2) {
                    if (ev.getPointerCount() == 2) {
                        if (ev.getX(1) >= 25 && ev.getX(1) <= getWidth() - 25) {
                            multiPointDistance = Math.abs(ev.getX(0) - ev.getX(1));
                            multiPointTime = System.currentTimeMillis();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        // With two pointers the event is dispatched and the method returns here;
                        // with any other count it falls through and is swallowed below.
                        return super.dispatchTouchEvent(ev);
                    }
                }
                break;
            // Tracking moves to the remaining finger so the drag can go on with it.
            case MotionEvent.ACTION_POINTER_UP:
                multiTouchMode--;
                updateActivePointer(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouchMode == 2) {
                    if (ev.getPointerCount() == 2) {
                        // Velocity is pixels per millisecond since the second finger landed. A
                        // baseline of 300 and a distance of 200 give deltaX -100, which goes to
                        // onMultiZoomIn.
                        final float currentMultiPointDistance = Math.abs(ev.getX(0) - ev.getX(1));
                        float deltaX = currentMultiPointDistance - multiPointDistance;
                        float velocity = deltaX / (System.currentTimeMillis() - multiPointTime);
                        if (Logger.isLoggable) {
                            Logger.debug("Launcher.PagedItemsView", " currentMultiPointDistance is " + currentMultiPointDistance + " mMultiPointDistance is " + multiPointDistance);
                        }
                        // When either finger is within 25 px of an edge, the move goes straight to
                        // this view's onTouchEvent instead of a zoom callback.
                        if (ev.getX(1) < 25 || ev.getX(1) > getWidth() - 25 || ev.getX(0) < 25 || ev.getX(0) > getWidth() - 25) {
                            if (Logger.isLoggable) {
                                Logger.info2("Launcher.PagedItemsView", "the pointer is too close to the edge, don't call onMultiZoomIn or onMultiZoomOut");
                            }
                            onTouchEvent(ev);
                        } else {
                            if (deltaX < 0) {
                                if (onMultiZoomIn(multiTouchMode, deltaX, velocity)) {
                                    multiTouchConsumed = true;
                                }
                            } else {
                                if (onMultiZoomOut(multiTouchMode, deltaX, velocity)) {
                                    multiTouchConsumed = true;
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                multiTouchMode = 0;
                break;
            default:
                break;
        }
        // 触碰点大于1时，不执行原有操作，仅仅消费事件
        if (multiTouchMode > 1) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * In RTL left and right swap, so a left focus move there goes to the next page. The move is
     * consumed only when a page exists in that direction; otherwise default focus search runs.
     */
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (LauncherUtilities.isRtl()) {
            if (direction == View.FOCUS_LEFT) {
                direction = View.FOCUS_RIGHT;
            } else if (direction == View.FOCUS_RIGHT) {
                direction = View.FOCUS_LEFT;
            }
        }
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentPage() > 0) {
                scrollToPage(getCurrentPage() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentPage() < getPageCount() - 1) {
                scrollToPage(getCurrentPage() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Ceiling division: 7 children with 3 per page give 1 + 6 / 3 = 3 pages, and 0 children give
     * 0.
     */
    public int getPageCount() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return 0;
        }
        int pageCount = 1 + ((childCount - 1) / pageItemCount);
        return pageCount;
    }

    //根据子元素的索引取得其所在页的索引
    public int getPageIndexOfChild(int countIndex) {
        // Integer division, so with 3 per page index 7 is on page 2; negative indices give -1.
        if (countIndex < 0) {
            return -1;
        }
        return countIndex / pageItemCount;
    }

    /**
     * @param child 子元素，其Tag为WorkspacePreviewInfo
     * @return 子元素所在页的索引；child为null时返回-1
     */
    public int getPageIndexOfView(View child) {
        // A non-null child must carry a WorkspacePreviewInfo tag, or the cast throws.
        if (child != null) {
            return getPageIndexOfChild(((WorkspacePreviewInfo) child.getTag()).getIndex());
        }
        return -1;
    }

    /**
     * Looks for the child whose WorkspacePreviewInfo index equals the argument, skipping children
     * with no tag or another tag. If none matches it falls back to the child at that position,
     * which is null when out of range.
     */
    public View getChildForPage(int indexInWorkspace) {
        int n = getChildCount();
        View targetV;
        for (int i = 0; i < n; i++) {
            targetV = getChildAt(i);
            if(targetV.getTag() == null){
                continue;
            }
            if(targetV.getTag() instanceof WorkspacePreviewInfo) {
                if (((WorkspacePreviewInfo) targetV.getTag()).getIndex() == indexInWorkspace) {
                    return targetV;
                }
            }
        }
        return getChildAt(indexInWorkspace);
    }

    /**
     * Gives the measured width of the child at an index, 0 for a missing index, and never less
     * than minChildWidth.
     */
    public int getRelativeChildWidth(int index) {
        View child = getChildAt(index);
        int childWidth;
        if (child != null) {
            childWidth = child.getMeasuredWidth();
        }else{
            Logger.debug("Launcher.PagedItemsView","getChildWidth, child is not exist. index = " + index);
            childWidth = 0;
        }
        return (minChildWidth > childWidth)? minChildWidth : childWidth;
    }

    /**
     * 判断是否忽略边缘触摸。默认返回False
     * @return
     */
    public boolean isEdgeTouchIgnored() {
        // An override that returns true makes onInterceptTouchEvent take any down within 25 px of
        // either edge.
        return false;
    }

    /**
     * Empty hook called when the animation target is set, when syncScroll commits it, and by
     * setCurrentPage.
     */
    public void onPageScrollUpdated() {
    }

    /**
     * Sets nextPage before starting, so getNextPage and the indicator show the target while the
     * animation runs.
     */
    public void animateToPage(int whichPage, int offset, int duration) {
        nextPage = whichPage;
        View focusedChild = getFocusedChild();
        // Focus is dropped when it sits on the page being left.
        if (focusedChild != null && whichPage != currentPage && getPageIndexOfView(focusedChild) == currentPage) {
            focusedChild.clearFocus();
        }
        // A drag already began the switch in checkStartDrag, so the toggle runs here only when no
        // drag is in progress.
        if (touchState != 1) {
            togglePageSwitch();
        }
        awakenScrollBars(duration);
        // A duration of 0 turns the distance into milliseconds, so an offset of 1080 animates for
        // 1080 ms.
        int PAGE_SNAP_ANIMATION_DURATION = (duration == 0 ? Math.abs(offset) : duration);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // The animation starts from currentScrollX, the requested position, which can lie past
        // either end while overscrolled.
        scroller.startScroll(currentScrollX, 0, offset, 0, PAGE_SNAP_ANIMATION_DURATION);
        onPageScrollUpdated();
        invalidate();
        updateIndicatorForPage(nextPage);
    }

    /**
     * Empty hook that onTouchEvent calls when a gesture ends without a drag or an edge touch.
     */
    public void onTapEvent(MotionEvent ev) {
    }

    /**
     * Velocities below this in pixels per second snap with a fixed 550 ms animation instead of a
     * speed-based one.
     */
    public int snapVelocity;
    /**
     * Used as a floor on the velocity in the duration formula, so fast flings are not shortened
     * below what this speed gives.
     */
    public int maxSnapVelocity;//Velocity 弹跳速度值
    public float density;

    /**
     * Clamps the target, then picks a duration that shrinks as the fling gets faster.
     */
    public void snapToPageWithVelocity(int whichPage, int velocity) {
        int duration;
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        int halfScreenSize = getMeasuredWidth() / 2;
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "snapToPage.getChildOffset(): " + getPageOffset(whichPage));
            int value1 = getMeasuredWidth(), value2 = getRelativeChildWidth(whichPage);
            Logger.debug("Launcher.PagedItemsView", "snapToPageWithVelocity.getRelativeChildOffset(): " + value1 + ", " + value2);
        }
        int delta = getPageOffset(whichPage) - currentScrollX;
        if (Math.abs(velocity) < snapVelocity) {
            snapToPage(whichPage, 550);
            return;
        }
        // Worked case: width 1080, delta 1080 gives ratio 1, interpolation about 0.233 and
        // distance about 666. With maxSnapVelocity 4500 and velocity 3000, 900 * 666 / 4500 rounds
        // to 133, times 4 gives 532 ms.
        float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(delta) / (2 * halfScreenSize));
        float distance = halfScreenSize + halfScreenSize * getSnapInterpolation(distanceRatio);

        velocity = Math.abs(velocity);
        duration = 4 * Math.round(900 * Math.abs(distance / Math.max(maxSnapVelocity, velocity)));
        animateToPage(whichPage, delta, duration);
    }

    /**
     * Shifts the input to [-0.5, 0.5] and takes the sine of that times 0.15 pi, giving about
     * -0.233 to 0.233; the snap distance is then roughly 0.38 to 0.62 of the width.
     */
    float getSnapInterpolation(float input) {
        input -= 0.5f;
        return (float) Math.sin((float) (input * (0.15f * Math.PI)));
    }

    /**
     * Snaps over 550 ms to whichever page's center is closest to the screen center.
     */
    public void snapToNearestPage() {
        snapToPage(getPageNearestToCenterOfScreen(), 550);
    }

    /**
     * Returns -1 when there are no pages; snapToPage clamps that to 0. With width 1080 and scrollX
     * 700 the screen center is 1240: page 0 is 700 away and page 1 is 380, so 1 wins.
     */
    int getPageNearestToCenterOfScreen() {
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        int screenCenter = getScrollX() + getMeasuredWidth() / 2;
        final int childCount = getPageCount();
        for (int i = 0; i < childCount; ++i) {
            int childWidth = viewportWidth;
            int halfChildWidth = (childWidth / 2);
            int childCenter = getPageOffset(i) + halfChildWidth;
            int distanceFromScreenCenter = Math.abs(childCenter - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    //处理MoveEvent
    public float scrollPosition;

    /**
     * Jumps to currentPage without animation, or to 0 when currentPage is out of range.
     */
    public void restorePageScroll() {
        int newX = 0;
        if ((currentPage >= 0) && (currentPage < getPageCount())) {
            newX = getPageOffset(currentPage);
        }
        scrollTo(newX, 0);
        // The scroller's final X is set and the animation force-finished, so a later touch down
        // sees nothing left to finish.
        scroller.setFinalX(newX);
        scroller.forceFinished(true);
    }

    /**
     * Animated over a fixed 550 ms; the page is clamped in snapToPage.
     */
    public void scrollToPage(int whichPage) {
        snapToPage(whichPage, 550);
    }

    /**
     * Uses getNextPage, so during an animation the indicator already shows the target page.
     */
    public void updateIndicatorForCurrent() {
        updateIndicator(getPageCount(), getNextPage());
    }

    public void updateIndicatorForPage(int pageIndex) {
        updateIndicator(getPageCount(), pageIndex);
    }

    /**
     * The indicator is hidden with zero pages, and its levels change only when pageIndex is within
     * [0, pageCount).
     */
    public void updateIndicator(int pageCount, int pageIndex) {
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "updateIndicator:total=" + pageCount + ", current=" + pageIndex);
        }
        if (this.indicator != null) {
            indicator.setVisibility(pageCount > 0 ? View.VISIBLE : View.GONE);
            if (pageCount > 0 && pageIndex >= 0 && pageIndex < pageCount) {
                indicator.setTotalLevel(pageCount);
                indicator.setCurrentLevel(pageIndex);
            }
        }
    }

    /**
     * The offset is halved relative to the width and capped at half a page. With width 1080, an
     * offset of -400 gives -200, -3000 gives -540, and +400 gives maxScrollOffset + 200. A zero
     * offset returns at once, so overScroll keeps its last value.
     */
    public void setOverScrollOffset(float offset) {
        float overScroll = 0.5f * offset / getMeasuredWidth();
        if (overScroll == 0.0f) {
            return;
        }
        float maxOver = 0.5f;
        float absOver = Math.abs(overScroll);
        if (absOver >= maxOver) {
            overScroll = (overScroll / absOver) * maxOver;
        }
        int newOverValue = Math.round(overScroll * getMeasuredWidth());
        if (offset < 0) {
            this.overScroll = newOverValue;
        } else {
            this.overScroll = maxScrollOffset + newOverValue;
        }
        lastOverScroll = this.overScroll;

        invalidate();
    }

    /**
     * With the default, a down counts as an edge touch only when it lies outside the view on that
     * side.
     */
    public boolean isOverLeftEdge(float x, float y) {
        return x < 0;
    }

    public boolean isOverRightEdge(float x, float y) {
        return x > getMeasuredWidth();
    }

    /**
     * Makes the next dispatchDraw recompute child alphas even if the draw center has not moved.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        childAdded = true;
    }

    /**
     * Makes the next onLayout re-run setCurrentPage, which clamps the page to the new count and
     * jumps to it.
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        childrenChanged = true;
    }

    /**
     * Each pointer-device scroll event moves exactly one page whatever its size. With shift held,
     * the vertical wheel is used as horizontal, and the vertical value is negated so wheel-down
     * goes to the next page.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // Handle mouse (or ext. device) by shifting the page depending on
                // the scroll
                float hscroll;
                float vscroll;
                if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                    hscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    vscroll = 0;
                } else {
                    hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                }
                if (hscroll != 0 || vscroll != 0) {
                    if (hscroll > 0 || vscroll > 0) {
                        scrollToNextPage();
                    } else {
                        scrollToPreviousPage();
                    }
                    return true;
                }
            }
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * Every hover event is consumed here.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return true;
    }

    /**
     * 初始化辅助功能事件，滚动事件中带上当前页
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // Scroll events report the current page as both from and to index and the child count as
        // the item count.
        super.onInitializeAccessibilityEvent(event);
        // 标记屏幕可以滚动
        event.setScrollable(true);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            event.setFromIndex(currentPage);
            event.setToIndex(currentPage);
            event.setItemCount(getChildCount());
        }
    }

    /**
     * The node is scrollable only with more than one page, and forward or backward actions appear
     * only where a page exists in that direction.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setScrollable(getPageCount() > 1);
        if (getCurrentPage() < getPageCount() - 1) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        }
        if (getCurrentPage() > 0) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
        }
    }

    /**
     * Tracks velocity from the first event on, and intercepts whenever touchState is non-zero,
     * that is while dragging or after a down outside either edge.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "onInterceptTouchEvent ev : " + ev.toString());
            Logger.debug("Launcher.PagedItemsView", " mMultiTouchMode is " + multiTouchMode);
        }
        trackVelocity(ev);
        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Once dragging, every move is taken from the children without further checks.
        if (action == MotionEvent.ACTION_MOVE && touchState == 1) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != -1) {
                    checkDragStart(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The tracker is recycled on pointer up, so the next fling velocity starts from
                // fresh samples.
                updateActivePointer(ev);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                lastMotionX = x;
                downX = x;
                lastMotionY = y;
                lastMotionRemainder = 0f;
                totalMotion = 0f;
                activePointerId = ev.getPointerId(0);
                allowLongPress = true;

                // If a snap animation has less than half a touch slop to go (under 12 px with slop
                // 24), it is finished at its end and the touch starts fresh; otherwise the touch
                // catches the moving page as a drag.
                final int xDist = Math.abs(scroller.getFinalX() - scroller.getCurrX());
                final boolean finishedScrolling = (scroller.isFinished() || xDist < touchSlop / 2);
                if (finishedScrolling) {
                    touchState = 0;
                    scroller.abortAnimation();
                    if (xDist != 0) {
                        scrollTo(scroller.getFinalX(), scroller.getFinalY());
                    }
                } else {
                    touchState = 1;
                }
                // A down outside the left or right bound sets edge state 2 or 3, which makes the
                // up in onTouchEvent step one page that way.
                if (touchState != 2 && touchState != 3 && getChildCount() > 0) {
                    if (isOverLeftEdge(x, y)) {
                        touchState = 2;
                    } else if (isOverRightEdge(x, y)) {
                        touchState = 3;
                    }
                }
                // 忽略边缘触摸时，边缘按下的事件直接拦截
                if (isEdgeTouchIgnored() && (x < 25 || x > getWidth() - 25)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // The gesture ends: long press is disabled and the pointer and tracker are released.
            case MotionEvent.ACTION_UP:
                touchState = 0;
                allowLongPress = false;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
        }
        return touchState != 0;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "PagedView.onLayout()");
        }
        // Children with this class's LayoutParams go to their precomputed offsets; the rest are
        // laid out as a grid of pages, which is the only branch that positions GONE children.
        int childLeft = 0;
        int paddingVertical = getPaddingTop() + getPaddingBottom();
        int columns = pageItemCount;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams) {
                if (child.getVisibility() == GONE) {
                    continue;
                }
                final LayoutParams pagedItemsViewLayoutParams = ((LayoutParams) lp);
                childLeft = pagedItemsViewLayoutParams.offsetX;
                int childTop = pagedItemsViewLayoutParams.offsetY;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            } else {
                // The first item of each page restarts at that page's left edge. With width 1080,
                // 3 per page and leftPadding 30, index 3 starts at 1110, and index 4 at 1110 +
                // pagedItemWidth + pageGap.
                if ((i % columns) == 0) {
                    childLeft = (i / columns) * getMeasuredWidth() + getPaddingLeft() + leftPadding;
                }
                int childTop;
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                childTop = getPaddingTop();
                // Each item is centered horizontally in its slot, and vertically too when
                // centerVertically is set.
                int childOffsetInGroup = (pagedItemWidth - childWidth) / 2;
                int childX = childLeft + childOffsetInGroup;
                if (centerVertically) {
                    childTop += (getMeasuredHeight() - paddingVertical - childHeight) / 2;
                }
                child.layout(childX, childTop, childX + childWidth, childTop + childHeight);
                childLeft += (pagedItemWidth + pageGap);
            }
        }
        // The first layout with a valid page jumps there without animation. The flag is cleared
        // only when the check passes, so a layout with no children leaves it for the next one.
        if (firstLayout && (currentPage >= 0) && (currentPage < getPageCount())) {
            setHorizontalScrollBarEnabled(false);
            restorePageScroll();
            setHorizontalScrollBarEnabled(true);
            firstLayout = false;
        }
        // After a child removal the current page is clamped again and re-scrolled, and the flag is
        // cleared.
        if (childrenChanged) {
            setCurrentPage(currentPage);
            childrenChanged = false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width must be EXACTLY or this throws; when width or height is 0 the default measurement
        // is used instead.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }
        if (widthSize > 0 && heightSize > 0) {
            final int padding = getPaddingTop() + getPaddingBottom();
            // Worked case: width 1080, no padding, leftPadding and rightPadding 30, pageGap 20 and
            // 3 per page give (1080 - 60 - 40) / 3 = 326.
            int cellWidth = ((widthSize - (getPaddingLeft() + getPaddingRight())));
            cellWidth -= leftPadding + rightPadding + pageGap * (pageItemCount - 1);
            cellWidth /= pageItemCount;
            if (Logger.isLoggable) {
                Logger.debug("Launcher.PagedItemsView", "PagedItemsView.onMeasure(): " + widthSize + ", " + heightSize + ", this=" + this);
            }
            int childSizeMaxHeight = 0;
            final int childCount = getChildCount();
            viewportWidth = (widthSize - (getPaddingLeft() + getPaddingRight()));
            int pageItemLayoutWidth = 0;
            // With firstPageLayoutCenter and, say, 2 children, the width is shared by 2: (1080 -
            // 60 - 20) / 2 = 500. This only changes pagedItemWidth; children are still measured
            // against cellWidth.
            if (firstPageLayoutCenter && childCount > 0 && childCount < pageItemCount) {
                pageItemLayoutWidth = ((widthSize - (getPaddingLeft() + getPaddingRight()))) - leftPadding - rightPadding - pageGap * (childCount - 1);
                pageItemLayoutWidth /= childCount;
            }
            pagedItemWidth = (firstPageLayoutCenter && childCount > 0 && childCount < pageItemCount) ? pageItemLayoutWidth : cellWidth;

            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final ViewGroup.LayoutParams lp;
                if (child.getLayoutParams() instanceof LayoutParams) {
                    lp = (LayoutParams) (child.getLayoutParams());
                } else {
                    lp = (ViewGroup.LayoutParams) (child.getLayoutParams());
                }
                int childWidth = cellWidth;
                int childWidthMode;
                // WRAP_CONTENT gives an AT_MOST spec of cellWidth, MATCH_PARENT an exact
                // cellWidth, and a fixed width an exact min(cellWidth, width); height follows the
                // same rules against the height minus vertical padding.
                if (lp.width == LayoutParams.WRAP_CONTENT) {
                    childWidthMode = MeasureSpec.AT_MOST;
                } else if (lp.width == LayoutParams.MATCH_PARENT) {
                    childWidthMode = MeasureSpec.EXACTLY;
                } else {
                    childWidthMode = MeasureSpec.EXACTLY;
                    if (lp.width > 0) {
                        childWidth = Math.min(childWidth, lp.width);
                    }
                }
                int childHeightMode;
                int childHeight = heightSize - padding;
                if (lp.height == LayoutParams.WRAP_CONTENT) {
                    childHeightMode = MeasureSpec.AT_MOST;
                } else if (lp.height == LayoutParams.MATCH_PARENT) {
                    childHeightMode = MeasureSpec.EXACTLY;
                } else {
                    childHeightMode = MeasureSpec.EXACTLY;
                    if (lp.height > 0) {
                        childHeight = Math.min(childHeight, lp.height);
                    }
                }
                if (lp instanceof LayoutParams) {
                    LayoutParams pagedItemsViewLayoutParams = ((LayoutParams) lp);
                    if (child.getTag() instanceof WorkspacePreviewInfo) {
                        WorkspacePreviewInfo itemInfo = (WorkspacePreviewInfo) child.getTag();
                        if (itemInfo != null) {
                            //从右往左布局时，当前页编号所需的坐标调整
                            if (LauncherUtilities.isRtl()) {
                                if (childCount % pageItemCount == 0) {
                                    pagedItemsViewLayoutParams.position = childCount - 1 - itemInfo.getIndex();
                                } else if(childCount <= pageItemCount) {
                                    pagedItemsViewLayoutParams.position = (childCount - 1) - itemInfo.getIndex();
                                } else {
                                    pagedItemsViewLayoutParams.position = (childCount - 1) + (pageItemCount - (childCount % pageItemCount)) - itemInfo.getIndex();
                                }
                            } else {
                                pagedItemsViewLayoutParams.position = itemInfo.getIndex();
                            }
                        }
                        // computeOffset does nothing once useCustomPosition is true, so each
                        // LayoutParams gets its offsets on its first measure only.
                        pagedItemsViewLayoutParams.computeOffset(widthSize, getPaddingTop(), pageMarginTop, pageItemCount, itemOffsetX, itemOffsetY, getPageCount());
                        pagedItemsViewLayoutParams.useCustomPosition = true;
                        // The left-offset table is refilled on the first measure and whenever the
                        // child count changes, only for indices within getMaxScreenCount.
                        if (!measuredOnce || childCount != lastChildCount) {
                            if (itemInfo != null && itemInfo.getIndex() < getMaxScreenCount() && itemInfo.getIndex() >= 0) {
                                getChildLeft()[itemInfo.getIndex()] = pagedItemsViewLayoutParams.offsetX;
                            }
                        }
                    }
                }
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode), MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));
                childSizeMaxHeight = Math.max(childSizeMaxHeight, child.getMeasuredHeight());
            }
            measuredOnce = true;
            lastChildCount = childCount;
            // Under AT_MOST the height shrinks to the tallest child plus vertical padding.
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = childSizeMaxHeight + padding;
            }
            setMeasuredDimension(widthSize, heightSize);
            // 每次测量，如桌面屏幕数量有变化时，及时更新indicator
            updateIndicatorForCurrent();
            // maxScrollOffset is the last page's offset; 7 children with 3 per page at width 1080
            // give page 2, so 2160.
            if(childCount > 0) {
                maxScrollOffset = getPageOffset(getPageIndexOfChild(childCount - 1));
            }else {
                maxScrollOffset = 0;
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns true for every event so the whole gesture keeps coming here; with no children the
     * default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev){
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "onTouchEvent ev : " + ev.toString());
        }
        if (getChildCount() <= 0) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops any running snap where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                final float x = ev.getX();
                lastMotionX = x;
                downX = x;
                lastMotionRemainder = 0f;
                totalMotion = 0f;
                activePointerId = ev.getPointerId(0);
                // If the intercept path caught the page in motion (touchState 1), the switch hook
                // is toggled again.
                if (touchState == 1) {
                    togglePageSwitch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    onTouchMove(ev);
                } else {
                    checkDragStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    final int pointerId = activePointerId;
                    final int pointerIndex = ev.findPointerIndex(pointerId);
                    float x1 = ev.getX(pointerIndex == -1 ? ev.getActionIndex() : pointerIndex);
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second, capped at maxFlingVelocity; a positive
                    // deltaX or velocity means the finger moved right, toward the previous page.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(pointerId);
                    final int deltaX = (int) (x1 - downX);
                    final int pageWidth = getMeasuredWidth();
                    // A release counts as a significant move past 40% of the width and as a fling
                    // when more than 25 px moved in total and the speed is above minFlingVelocity.
                    boolean isSignificantMove = Math.abs(deltaX) > pageWidth * 0.4f;
                    totalMotion += Math.abs(lastMotionX + lastMotionRemainder - x1);
                    boolean isFling = totalMotion > 25 && Math.abs(velocityX) > minFlingVelocity;

                    // In the case that the page is moved far to one direction and then is flung
                    // in the opposite direction, we use a threshold to determine whether the user
                    // wants to go back to the initial page.
                    final boolean isDeltaLeftOfFirstVisibleScreen = Math.abs(deltaX) > pageWidth * 0.33f;
                    // Worked case: width 1080, the finger moved right 500 (more than 356) and was
                    // flung left at -800 with minFlingVelocity 400. That is a back fling, so the
                    // snap target stays at currentPage.
                    final boolean isVelocityOppositelyAlignedToFirstVisibleScreen = Math.signum(velocityX) != Math.signum(deltaX);
                    boolean isBackFling = isFling && isDeltaLeftOfFirstVisibleScreen && isVelocityOppositelyAlignedToFirstVisibleScreen;
                    if ((isSignificantMove && deltaX > 0 && !isFling || isFling && velocityX > 0) && currentPage > 0) {
                        snapToPageWithVelocity(isBackFling ? currentPage : currentPage - 1, velocityX);
                    } else if ((isSignificantMove && deltaX < 0 && !isFling || isFling && velocityX < 0) && currentPage < getChildCount() - 1) {
                        snapToPageWithVelocity(isBackFling ? currentPage : currentPage + 1, velocityX);
                    } else {
                        snapToNearestPage();
                    }
                } else if (touchState == 2) {
                    // A touch that started outside the left edge moves one page back, or just
                    // re-snaps on the first page.
                    int next = Math.max(0, currentPage - 1);
                    if (next != currentPage) {
                        scrollToPage(next);
                    } else {
                        snapToNearestPage();
                    }
                } else if (touchState == 3) {
                    // A touch that started outside the right edge moves one page forward, or just
                    // re-snaps when it is already at the upper bound.
                    int next = Math.min(getChildCount() - 1, currentPage + 1);
                    if (next != currentPage) {
                        scrollToPage(next);
                    } else {
                        snapToNearestPage();
                    }
                } else {
                    // A gesture that never became a drag re-snaps and is then reported as a tap.
                    snapToNearestPage();
                    onTapEvent(ev);
                }
                touchState = 0;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL: {
                // Cancel re-snaps only when a drag was in progress.
                if (touchState == 1) {
                    snapToNearestPage();
                }
                touchState = 0;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
            }
        }

        return true;
    }

    //可访问性
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Superclass handling comes first; a scroll action with no page in that direction falls
        // through and returns false.
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
                if (getCurrentPage() < getPageCount() - 1) {
                    scrollToNextPage();
                    return true;
                }
            }
            break;
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
                if (getCurrentPage() > 0) {
                    scrollToPreviousPage();
                    return true;
                }
            }
            break;
        }
        return false;
    }

    /**
     * Only outside touch mode, for example when moving with keys, does focusing a child on another
     * page scroll to that page.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        Object childTag = child.getTag();
        if (childTag instanceof WorkspacePreviewInfo) {
            int page = getPageIndexOfChild(((WorkspacePreviewInfo) childTag).getIndex());
            if (page >= 0 && page != getCurrentPage() && !isInTouchMode()) {
                scrollToPage(page);
            }
        }
    }

    /**
     * The immediate flag is not consulted; the scroll to the child's page is always animated.
     */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        Object childTag = child.getTag();
        // The child's tag must be a WorkspacePreviewInfo. The method returns false only when the page is
        // already shown and idle.
        int page = getPageIndexOfChild(((WorkspacePreviewInfo) childTag).getIndex());
        if (page == currentPage && scroller.isFinished()) {
            return false;
        }
        scrollToPage(page);
        return true;
    }

    /**
     * When a child takes over the touch stream, long presses pending on the current page are
     * cancelled first.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            cancelLongPressForPage(currentPage);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Builds on currentScrollX rather than the clamped real scroll, so dragging past an end keeps
     * growing the overscroll: at maxScrollOffset 2160 and currentScrollX 2200, scrollBy(50) asks
     * for 2250.
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(currentScrollX + x, getScrollY() + y);
    }

    /**
     * currentScrollX always keeps the requested value while the real scroll is clamped; in RTL the
     * two ends swap. In LTR with width 1080, x = -300 sets the real scroll to 0 and overScroll to
     * -150.
     */
    @Override
    public void scrollTo(int x, int y) {
        currentScrollX = x;
        final boolean isXBeforeFirstPage = LauncherUtilities.isRtl() ? (x > maxScrollOffset) : (x < 0);
        final boolean isXAfterLastPage = LauncherUtilities.isRtl() ? (x < 0) : (x > maxScrollOffset);
        if (isXBeforeFirstPage) {
            super.scrollTo(LauncherUtilities.isRtl() ? maxScrollOffset : 0, y);
            if (overScrollEnabled) {
                if (LauncherUtilities.isRtl()) {
                    applyOverScroll(x - maxScrollOffset);
                } else {
                    applyOverScroll(x);
                }
            }
        } else if (isXAfterLastPage) {
            super.scrollTo(LauncherUtilities.isRtl() ? 0 : maxScrollOffset, y);
            if (overScrollEnabled) {
                if (LauncherUtilities.isRtl()) {
                    applyOverScroll(x);
                } else {
                    applyOverScroll(x - maxScrollOffset);
                }
            }
        } else {
            applyOverScroll(0f);
            super.scrollTo(x, y);
        }
        // scrollPosition and lastScrollTime record the requested, unclamped position.
        scrollPosition = x;
        lastScrollTime = System.nanoTime() / 1e9f;
    }

    /**
     * Sets whether or not we allow long press events bubbling up
     */
    public void setAllowLongPress(boolean allowLongPress) {
        this.allowLongPress = allowLongPress;
    }

    /**
     * Aborts any animation, clamps the page, then jumps, updates the indicator and redraws; with
     * no children it just sets page 0.
     */
    public void setCurrentPage(int currentPage) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            this.currentPage = 0;
            return;
        }
        this.currentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        restorePageScroll();
        updateIndicatorForCurrent();
        onPageScrollUpdated();
        invalidate();
    }

    public void setDrawLeftPageFirst(boolean drawLeftPageFirst) {
        this.drawLeftPageFirst = drawLeftPageFirst;
    }

    public void setFadeInAdjacentScreens(boolean fadeInAdjacentScreens) {
        this.fadeInAdjacentScreens = fadeInAdjacentScreens;
    }

    public void setFirstPageLayoutCenter(boolean pageLayoutCenter) {
        firstPageLayoutCenter = pageLayoutCenter;
    }

    public void setIndicator(LevelView indicator) {
        this.indicator = indicator;
        updateIndicatorForCurrent();
    }

    /**
     * Registers the specified listener on each page contained in this workspace.
     *
     * @param l The listener used to respond to long clicks.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener is set on the children present at the call.
        longClickListener = l;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    /**
     * Values below 1 are ignored, which keeps the divisions by pageItemCount in getPageCount and
     * onMeasure away from zero; a change triggers a new layout.
     */
    public void setPageItemCount(int c) {
        if (c < 1) {
            return;
        }
        if (pageItemCount != c) {
            pageItemCount = c;
            requestLayout();
        }
    }

    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
    }

    /**
     * Per-child placement for custom-positioned items: offsetX and offsetY are absolute content
     * coordinates used by onLayout, position is the slot index (mirrored in RTL by onMeasure), and
     * totalPages overrides the count when positive.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int offsetY;
        public int offsetX;
        public int position;
        public boolean useCustomPosition = false;
        public int totalPages;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public int getOffsetX() {
            return offsetX;
        }

        /**
         * Computes the offsets once per instance. The count is totalPages when positive, otherwise
         * the workspace page count from the Launcher instance, otherwise 0. Each row of rc slots,
         * each as wide as the offsetX argument, is centered in the page width, then shifted by
         * column, by half the difference between the two offset arguments, by page and by
         * leftPadding.
         */
        public void computeOffset(int viewportWidth, int paddingTop, int leftPadding, int pageItemCount, int offsetX, int offsetY, int actualCount) {
            if (!useCustomPosition) {
                int count = (totalPages > 0)
                        ? totalPages : ((Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) ? Launcher.getInstance().getWorkspace().getPageCount() : 0);
                int px = position;
                int shift = 0;
                if (LauncherUtilities.isRtl()) {
                    shift = (count > pageItemCount) ? ((count % pageItemCount) != 0 ? pageItemCount - (count % pageItemCount) : 0) : 0;
                    // In RTL the slot is mirrored within the count padded up to whole pages, so
                    // slots on a partly filled last page line up on the other side.
                    px = count - (px - shift) - 1;
                }
                int page = px / pageItemCount;
                // rc is the number of slots on this page: the full pageItemCount, or count %
                // pageItemCount on a last page that is only partly filled.
                int rc = (count >= (page + 1) * pageItemCount) ? pageItemCount : count % pageItemCount;
                // LTR example: width 1080, count 5, 3 per page, position 4, offsetX argument 300,
                // offsetY argument 340, leftPadding 20. That gives (1080 - 600) / 2 + 300 - 20 +
                // 1080 + 20 = 1620. offsetY itself is just paddingTop.
                this.offsetX = (int) (((viewportWidth - (rc * offsetX)) / 2.0f) + (((LauncherUtilities.isRtl() && count % pageItemCount != 0 && page == (actualCount - 1)) ? (position - shift) % pageItemCount : position % pageItemCount) * offsetX) - ((offsetY - offsetX) / 2.0f) + position / pageItemCount * viewportWidth + leftPadding);
                this.offsetY = paddingTop;
            }
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        /**
         * Writes the same totalPages field as setTotalPages.
         */
        public void setItemCount(int count) {
            this.totalPages = count;
        }

        /**
         * Returns offsetX unchanged.
         */
        public int getCellX() {
            return offsetX;
        }

        /**
         * Writes offsetY directly.
         */
        public void setCellY(int y) {
            this.offsetY = y;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }
    }

    /**
     * Computes 1 + (t - 1)^5, which maps 0 to 0 and 1 to 1 and already reaches about 0.97 at t =
     * 0.5, so most of a snap happens early.
     */
    public static class QuinticEaseOutInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float t) {
            float t2 = t - 1.0f;
            return 1.0f + t2 * t2 * t2 * t2 * t2;
        }
    }

    /**
     * Upper bound on item indices stored in the left-offset table, taken from the environment
     * manager.
     */
    public int getMaxScreenCount(){
        return LauncherEnvironmentManager.getInstance().getMaxScreenCount(false);
    }

    /**
     * The array is sized on first use only, so later changes to the maximum screen count do not
     * resize it.
     */
    public int[] getChildLeft() {
        if(childLeftOffsets == null){
            childLeftOffsets = new int[getMaxScreenCount()];
        }
        return childLeftOffsets;
    }

    public LevelView getIndicator() {
        return indicator;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Return the next page if we are still in the middle of a snap
     */
    public int getNextPage() {
        // nextPage is -1 when no snap target is pending.
        return (nextPage == -1) ? currentPage : nextPage;
    }

    public int getPageItemCount(){
        return pageItemCount;
    }

    /**
     * 以动画滚动到指定页面
     * @param page
     */
    public void snapToPage(int page, int duration) {
        // Clamps the page into range (0 when there are no pages) and animates from the requested
        // scroll position; currentScrollX 1300 toward page 1 at width 1080 gives a delta of -220.
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        if (Logger.isLoggable) {
            Logger.debug("Launcher.PagedItemsView", "snapToPage.getChildOffset(): " + getPageOffset(page));
            Logger.debug("Launcher.PagedItemsView", "snapToPage.getRelativeChildOffset(): " + getMeasuredWidth() + ", " + getRelativeChildWidth(page));
        }
        int delta = getPageOffset(page) - currentScrollX;
        animateToPage(page, delta, duration);
    }

    public int getPagedItemWidth() {
        return pagedItemWidth;
    }

    public interface PageSwitchListener {
    }
}
