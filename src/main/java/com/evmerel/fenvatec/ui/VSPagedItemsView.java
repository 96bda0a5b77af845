/*
 * A horizontally paging container lays its children out in pages of pageItemCount items and moves
 * between pages by touch drag, fling, mouse wheel, focus moves and accessibility actions.
 * Measuring and layout come first: onMeasure sizes the children, computes maxScrollX and refreshes
 * the indicator, and onLayout positions the children from that state. A drag goes through
 * onInterceptTouchEvent and onTouchEvent into scrollWithTouch, then scrollBy and scrollTo, where
 * the scroll is clamped and any overscroll recorded; on release a snap method hands a target page
 * to startScroll, which arms the PageScroller. computeScroll then steps the animation each frame
 * and finally commits nextPage into currentPage. Children carrying an ItemInfo2 tag are mapped to
 * pages by their position rather than by child index.
 */
package com.evmerel.fenvatec.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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

import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.ItemInfo2;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.scroller.PageScroller;
import com.evmerel.fenvatec.ui.indicator.IndicatorListener;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;

import java.util.ArrayList;

/**
 * Registers itself as its own hierarchy-change listener in init, so adding or removing a child
 * only sets flags that the next draw or layout pass acts on.
 */
public class VSPagedItemsView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Width of one item slot, set in onMeasure; onLayout uses it only for children whose layout
     * params are not the nested LayoutParams, to center each child inside its slot.
     */
    public int pagedItemWidth;
    /**
     * Number of items per page and the divisor in getPageCount, childIndexToPage and
     * cancelLongPressForPage; setPageItemCount rejects values below 1, which keeps those divisions
     * valid.
     */
    public int pageItemCount = 1;
    public int pageMarginStart;
    public int pageMarginEnd;
    public int pageGap;
    public int indicatorGap;
    public int indicatorWidth;
    public int indicatorWidthEx;
    public int indicatorGapScale;
    public int indicatorTextTransY;
    public int indicatorTextWidth;
    public int[] indicatorPushSteps;
    /**
     * Holds the layoutX computed for each item position; onMeasure fills it and getChildLeft
     * allocates it lazily.
     */
    public int[] childLeft;

    /**
     * Set until the first layout that has a valid currentPage, which then jumps straight to that
     * page with no animation.
     */
    protected boolean needsInitialScroll = true;
    /**
     * Set when a child is removed, so the next onLayout re-clamps currentPage against the smaller
     * page count.
     */
    protected boolean childrenChanged = false;
    /**
     * Target page of the scroll now running, or -1 when none is pending; updateScrollAnimation
     * copies it into currentPage once the scroller finishes.
     */
    protected int nextPage = -1;

    protected PageScroller scroller;

    protected boolean overscrollEnabled =true;

    protected float overscrollScale = 1;
    protected boolean pagingEnabled = true;
    /**
     * When true, a drag starts only after the horizontal move exceeds the system paging slop; when
     * false, the smaller touch slop is enough.
     */
    protected boolean pagingUsesTouchSlop = true;

    /**
     * When true, drag moves update the tracked motion but only redraw the view and do not scroll
     * it.
     */
    protected boolean skipScrollBy = false;
    /**
     * True from the first startTransition until onAnimationFinished clears it; only then does
     * onPageSettled run.
     */
    public boolean transitionActive = false;

    private VelocityTracker velocityTracker;

    /**
     * Screen center used by the previous updateAdjacentAlpha pass, so dispatchDraw skips the alpha
     * work while the scroll has not moved.
     */
    private int lastDrawnOffset = -1;

    protected View.OnLongClickListener longClickListener;

    protected Drawable leftEdgeShadow;
    protected Drawable rightEdgeShadow;

    protected int minFlingVelocity;
    /**
     * Below minSnapVelocity a release snaps with a fixed 550 ms; maxSnapVelocity is the lowest
     * speed used when deriving a snap duration, so slow flings do not stretch the animation.
     */
    protected int minSnapVelocity;
    protected int maxSnapVelocity;

    /**
     * Together with lastChildCount, this limits childLeft updates to the first measure and to
     * passes where the child count changed.
     */
    protected boolean measuredOnce = false;
    protected int lastChildCount = 0;

    protected boolean centerVertically;
    protected IndicatorListener indicator;
    private boolean firstPageCentered = false;
    protected float density;
    private int previousPage;
    /**
     * Counts pointers currently down: set to 1 on ACTION_DOWN, raised on each extra pointer,
     * lowered on pointer up and reset to 0 on up or cancel.
     */
    private int multiTouchMode =0;
    /**
     * Horizontal gap between the two fingers when the second one went down; later moves are
     * measured against it, so the difference builds up over the whole gesture.
     */
    private float multiPointDistance =0.0f;
    private long multiTouchStartTime =0;
    /**
     * Once a zoom hook returns true, every event is swallowed until the next ACTION_DOWN.
     */
    private boolean multiTouchConsumed =false;

    /**
     * Width of one page in pixels (measured width minus horizontal padding), used for snap
     * distances, alpha fractions and edge-shadow fades.
     */
    protected int pageWidth;

    private int minChildWidth;
    private float touchAnchorX = 0.0f;
    private float touchAnchorY = 0.0f;

    /**
     * Last non-zero overscroll position written by setOverscrollAmount; a zero overscroll leaves
     * it unchanged.
     */
    protected int displayOffset;
    /**
     * Scroll position requested through scrollTo before clamping, so it can be negative or beyond
     * maxScrollX; drags and animations start from it.
     */
    protected int currentScrollX;
    /**
     * When true, the next dispatchDraw draws every visible child regardless of range, then resets
     * the flag.
     */
    protected boolean forceDrawAll;
    /**
     * Scroll position as seen by drawing: it equals currentScrollX while in bounds and the
     * overscroll-derived value otherwise; dispatchDraw takes the screen center from it.
     */
    protected int scrollPosition;
    protected ArrayList<Boolean> pageFlags;
    private float downX;
    private int pagingTouchSlop;
    private int maxFlingVelocity;
    private PageSwitchListener pageSwitchListener;
    protected float lastScrollTime;
    protected float lastScrollX;
    protected int currentPage;
    /**
     * Largest in-bounds scroll, equal to the offset of the last page; set at the end of onMeasure.
     */
    protected int maxScrollX;
    protected float lastMotionX;
    /**
     * Fractional pixel left over after scrollWithTouch scrolls by an integer amount; it is added
     * to the next delta so slow drags do not lose motion.
     */
    protected float scrollRemainder;
    protected float lastMotionY;
    /**
     * Summed absolute horizontal movement of the current gesture; a release counts as a fling only
     * once this exceeds 25 px.
     */
    protected float totalMotionDistance;
    protected int touchSlop;
    // 0 idle, 1 dragging, 2 touched beyond the left edge, 3 touched beyond the right edge
    protected int touchState = 0;
    /**
     * Set when a child is added, forcing the next dispatchDraw to recompute alphas even when the
     * scroll has not moved.
     */
    protected boolean childAddedPending = false;
    protected boolean allowLongPress = true;
    /**
     * Reused by dispatchDraw to receive the first and last visible positions without allocating
     * each frame.
     */
    protected int[] visiblePageRange = new int[2];
    /**
     * Id of the pointer whose movement drives the drag; -1 when no gesture is active.
     */
    protected int activePointerId = -1;
    protected boolean fadeInAdjacentScreens = false;
    /**
     * Chooses whether dispatchDraw walks the children forward or backward, which decides which
     * overlapping child ends up on top.
     */
    private boolean drawLeftPageFirst = true;

    public VSPagedItemsView(Context context) {
        this(context, null);
    }

    public VSPagedItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSPagedItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Styleable attributes are read by index; each value falls back to the default given when
        // the attribute is absent, for example one item per page.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.LinearPagedViewStyleable.PagedView, defStyle, 0);
        pageItemCount = a.getInt(2, 1);
        pageMarginStart = a.getDimensionPixelSize(5, 0);
        pageMarginEnd = a.getDimensionPixelSize(6, 0);
        pageGap = a.getDimensionPixelSize(8, 0);
        indicatorGap = context.getResources().getDimensionPixelSize(R.dimen.indicator_gap);
        indicatorWidth = context.getResources().getDimensionPixelSize(R.dimen.indicator_width);
        indicatorWidthEx = context.getResources().getDimensionPixelSize(R.dimen.indicator_width_ex);
        indicatorGapScale = context.getResources().getDimensionPixelSize(R.dimen.indicator_gap_scale);
        indicatorTextTransY = context.getResources().getDimensionPixelSize(R.dimen.indicator_text_trans_y);
        indicatorTextWidth = context.getResources().getDimensionPixelSize(R.dimen.indicator_text_width);
        indicatorPushSteps = context.getResources().getIntArray(R.array.indicator_push_step);
        leftEdgeShadow = a.getDrawable(0);
        rightEdgeShadow = a.getDrawable(10);
        a.recycle();
        // Haptic feedback is disabled before init so that paging never vibrates unless a caller
        // turns it back on.
        setHapticFeedbackEnabled(false);
        init();
    }

    /**
     * Layout params for children whose position is computed in measure rather than layout:
     * onMeasure fills pageIndex and layoutX/layoutY, and onLayout places the child at exactly that
     * point.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams{
        int layoutX;
        int layoutY;
        /**
         * Slot index of the child across all pages; onMeasure sets it from the ItemInfo2 position,
         * mirrored when the layout direction is RTL.
         */
        public int pageIndex;
        /**
         * Item count used by computeLayout; when it is zero or negative the launcher's workspace
         * page count is used instead.
         */
        int pageCount;
        /**
         * Once true, computeLayout returns without doing anything, so layoutX stays at its first
         * value; onMeasure sets it after the first computation and nothing in this class clears
         * it.
         */
        public boolean measured = false;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getLayoutX() {
            return layoutX;
        }

        public void setLayoutX(int layoutX) {
            this.layoutX = layoutX;
        }

        /**
         * Computes layoutX so that the items on one screen form a centered row of indicatorWidth
         * cells, offset by the screen's page and by indicatorGap; layoutY is just the top padding.
         */
        public void computeLayout(int screenWidth,int paddingTop,int indicatorGap,int pageItemCount,int indicatorWidth,int indicatorWidthEx, int pageCount) {
            if (!measured) {
                // The item count falls back to the workspace page count, or to 0 when the launcher
                // instance or its workspace is null.
                int itemCount = this.pageCount;
                if (itemCount <= 0) {
                    if(FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspace() != null) {
                        itemCount = FenvaTecLauncher.getInstance().getWorkspace().getPageCount();
                    }else{
                        itemCount = 0;
                    }
                }
                int index = pageIndex;
                // In RTL the slot index is mirrored; deltaPage is the number of empty slots on a
                // partial last page, for example 5 items at 3 per page gives 5 % 3 = 2 and then 3
                // - 2 = 1.
                if (DeviceUtils2.isRtl()) {
                    int deltaPage = 0;
                    if(itemCount > pageItemCount){
                        deltaPage = itemCount % pageItemCount;
                        if(deltaPage != 0){
                            deltaPage = pageItemCount - deltaPage;
                        }
                    }
                    index = itemCount - 1 - (index - deltaPage);
                }
                // Finds which screen the slot falls on and how many items that screen holds; only
                // a screen past the last full multiple gets the remainder, for example 5 items at
                // 3 per page gives 2 on screen 1.
                int screen = index / pageItemCount;
                int itemNumPerScreen = pageItemCount;
                if (itemCount < (screen + 1) * pageItemCount) {
                    itemNumPerScreen = itemCount % pageItemCount;
                }
                // In RTL, the column on the last partial screen is shifted back by deltaPage; the
                // pageCount checked here is the method parameter, not the field.
                int position = pageIndex;
                if(DeviceUtils2.isRtl()){
                    if(itemCount % pageItemCount != 0 && screen == pageCount - 1){
                        int deltaPage = 0;
                        if(itemCount > pageItemCount){
                            deltaPage = itemCount % pageItemCount;
                            if(deltaPage != 0){
                                deltaPage = pageItemCount - deltaPage;
                            }
                        }
                        position = pageIndex - deltaPage;
                    }
                }
                // Example for LTR with screenWidth 1080, 5 items, 3 per page, pageIndex 4,
                // indicatorWidth 40, indicatorWidthEx 60 and indicatorGap 10: (1080-80)/2 + 1*40 -
                // 10 + 1*1080 + 10 = 1620.
                layoutX = (int)((screenWidth - itemNumPerScreen * indicatorWidth) / 2.0f + (position % pageItemCount) * indicatorWidth - (indicatorWidthEx - indicatorWidth) / 2.0f  + (pageIndex / pageItemCount) * screenWidth + indicatorGap);
                layoutY = paddingTop;
            }
        }

        public void setPageCount(int pageCount){
            this.pageCount = pageCount;
        }
    }

    /**
     * Saved state that carries only the current page index through a Parcel, after the superclass
     * state.
     */
    public static class SavedState extends BaseSavedState {
        int currentPage = -1;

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
         * Lets the framework rebuild a SavedState from a Parcel; reads happen in the same order as
         * writeToParcel writes.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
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

    /**
     * Returns the tracker to the system pool; it is obtained again by trackVelocity on the next
     * event.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Creates the tracker on first use, so every path that ends a gesture must release it.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * When the driving pointer lifts, the drag moves to the other of the first two pointers; its
     * current point becomes the new motion origin and past velocity is cleared so the switch does
     * not read as a jump.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose new active pointer.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // downX is reset too, so the release check in onTouchEvent measures travel from where
            // the remaining finger took over.
            lastMotionX = downX = ev.getX(newPointerIndex);
            lastMotionY = ev.getY(newPointerIndex);
            scrollRemainder = 0f;
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Cancels pending long presses on the children whose indices fall in the page's range, for
     * example page 2 at 3 per page covers children 6 to 8, cut off at the child count.
     */
    private void cancelLongPressForPage(int page) {
        int childCount = getChildCount();

        int startIndex = page * pageItemCount;
        int endIndex = startIndex + pageItemCount;

        for (int i = startIndex; i < endIndex && i < childCount; i++) {
            View item = getChildAt(i);
            if (item != null) {
                item.cancelLongPress();
            }
        }
    }

    /**
     * Returns how far the given screen position is from a page's center, in page widths, clamped
     * to [-1, 1]; for example with width 1000, pageWidth 1000 and position 750 on page 0, (750 -
     * 500) / 1000 = 0.25.
     */
    protected float getPageOffsetFraction(int scrollX, View page, int index) {
        int viewportWidth = getMeasuredWidth() >> 1;
        int childOffset = getChildOffset(index) + viewportWidth;
        return Math.max(Math.min((scrollX - childOffset) / (pageWidth * 1.0f), 1f), -1f);
    }

    /**
     * Maps an item position to its page by integer division; negative positions give -1.
     */
    protected int childIndexToPage(int childIndex) {
        if (childIndex < 0) {
            return  -1;
        }
        return childIndex / pageItemCount;
    }

    /**
     * Sets up paging state and thresholds; it runs from the constructor after the attributes are
     * read.
     */
    protected void init() {
        pageFlags = new ArrayList<Boolean>();
        pageFlags.ensureCapacity(32);
        // The scroller uses the quintic ease-out below, so page animations slow sharply near the
        // end.
        scroller = new PageScroller(getContext(), new QuinticEaseOutInterpolator());
        currentPage = 0;
        centerVertically = true;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        density = getResources().getDisplayMetrics().density;

        // Velocity thresholds scale with screen density, for example density 3 gives 600, 510 and
        // 4500 px/s.
        minFlingVelocity = (int)(200 * density);
        minSnapVelocity = (int)(170 * density);
        maxSnapVelocity = (int)(1500 * density);

        // Registers this view for hierarchy changes so onChildViewAdded and onChildViewRemoved are
        // called.
        setOnHierarchyChangeListener(this);
    }

    /**
     * Turns an overscroll amount into scrollPosition: it is halved relative to the width and
     * capped at half the width; for example width 1000 and r = -300 gives -150, while r = -1200 is
     * capped to -500.
     */
    protected void setOverscrollAmount(float r) {
        float overscrollAmount = r;
        float width = getMeasuredWidth();
        float f = overscrollAmount / width * 0.5f;
        // When the offset is zero, scrollPosition follows the current scroll and displayOffset
        // keeps its last value.
        if (f == 0) {
            scrollPosition = currentScrollX;
            return;
        }
        // Keeps the sign and caps the magnitude at 0.5, so overscroll never shows more than half a
        // page.
        if (Math.abs(f) >= 0.5f) {
            f = f / Math.abs(f) * 0.5f;
        }
        int offset = Math.round(f * width);
        // A negative amount means overscroll before the start, so the offset is used as it is; a
        // positive one is added past maxScrollX.
        if (overscrollAmount < 0) {
            scrollPosition = offset;
        } else {
            scrollPosition = maxScrollX + offset;
        }
        displayOffset = scrollPosition;
        invalidate();
    }

    /**
     * Hook called by scrollTo with the raw overscroll amount; this version only passes it to
     * setOverscrollAmount.
     */
    protected void applyOverscroll(float r) {
        setOverscrollAmount(r);
    }

    /**
     * Fades each child by its distance from the screen center, so a page half a width away gets
     * alpha 0.5; nothing happens while overscrolled or when fading is off.
     */
    protected void updateAdjacentAlpha(int overScrollX) {
        boolean invalidate = false;
        // Alpha is left unchanged while scrollPosition is outside [0, maxScrollX], so
        // overscrolling does not fade the edge page.
        if (scrollPosition < 0 || scrollPosition > maxScrollX) {
            invalidate = true;
        }
        if (fadeInAdjacentScreens && !invalidate) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                // The tag must be an ItemInfo2 here; the page comes from its position, not from
                // the child index.
                float alpha = 1 - Math.abs(getPageOffsetFraction(overScrollX, child, childIndexToPage(((ItemInfo2) child.getTag()).getPosition())));
                child.setAlpha(alpha);
            }
            invalidate();
        }
    }

    /**
     * Runs only once per transition: clearing the flag first makes repeated calls do nothing until
     * startTransition sets it again.
     */
    protected void onAnimationFinished(int previousPage,int currentPage) {
        if (transitionActive) {
            transitionActive = false;
            onPageSettled(previousPage,currentPage);
        }
    }

    /**
     * Hook for when a page change finishes; this version only refreshes the indicator so it
     * matches the settled page.
     */
    protected void onPageSettled(int settledPage,int currentPage) {
        refreshIndicator();
    }

    /**
     * Starts an animated scroll of deltaX pixels from currentScrollX toward page dest, recording
     * dest as nextPage; currentPage changes only when updateScrollAnimation sees the scroller
     * finish.
     */
    protected void startScroll(int dest, int deltaX, int duration) {
        this.nextPage = dest;
        View focusedChild = getFocusedChild();
        // A focused child on the page being left loses focus, so focus does not stay on a page
        // that scrolls away.
        if (focusedChild != null && dest != currentPage
                && getPageIndex(focusedChild) == currentPage) {
            focusedChild.clearFocus();
        }
        // During a drag the transition was already started in checkStartDragWithSlop, so it is not
        // started again here.
        if (touchState != 1) {
            startTransition();
        }
        awakenScrollBars(duration);
        int d = duration;
        // A zero duration becomes one millisecond per pixel, for example a 1080 px move takes 1080
        // ms.
        if (duration == 0) {
            d = Math.abs(deltaX);
        }
        // A scroll still running is stopped so the new one starts from the current position
        // instead of fighting it.
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        scroller.startScroll(currentScrollX, 0, deltaX, 0, d);
        // The listener receives currentPage, which at this point is still the page being left; it
        // is notified again when the scroll finishes.
        notifyPageSwitchListener();
        invalidate();
        // The indicator jumps to the target page at once rather than waiting for the animation.
        updateIndicatorForPage(nextPage);
    }

    protected void checkStartDrag(MotionEvent ev) {
        checkStartDragWithSlop(ev, 1f);
    }

    /**
     * Decides whether the move so far should become a horizontal drag; slopScale scales the touch
     * slop, and a vertical or too-small move leaves touchState unchanged.
     */
    protected void checkStartDragWithSlop(MotionEvent ev, float slopScale) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        // Returns when the active pointer is missing from this event.
        if (pointerIndex == -1) return;
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int xDiff = (int) Math.abs(x - lastMotionX);
        final int yDiff = (int) Math.abs(y - lastMotionY);
        final int slop = Math.round(slopScale * touchSlop);

        // Three tests: past the paging slop horizontally, past the scaled touch slop horizontally,
        // and past it vertically.
        final boolean xPaged = xDiff > pagingTouchSlop;
        final boolean xMoved = xDiff > slop;
        final boolean yMoved = yDiff > slop;

        if (xMoved || xPaged || yMoved) {
            // The horizontal threshold is the paging slop or the touch slop depending on
            // pagingUsesTouchSlop, and the move must also be more horizontal than vertical.
            if (pagingUsesTouchSlop ? xPaged : xMoved) {
                // Scroll if the user moved far enough along the X axis
                if (xDiff > yDiff) {
                    // Enters dragging, clears leftover fractions and starts the transition before
                    // any scrolling happens.
                    touchState = 1;
                    scrollRemainder = 0.0f;
                    lastScrollX = getScrollX();
                    startTransition();

                    // Without paging slop, a move well past the slop scrolls at once; otherwise
                    // only the motion origin moves, so the first drag frame starts from here
                    // instead of jumping by the slop distance.
                    if (!pagingUsesTouchSlop && xDiff > slop * 1.5f) {
                        scrollWithTouch(ev);
                    } else {
                        totalMotionDistance += Math.abs(lastMotionX - x);
                        lastMotionX = x;

                        lastScrollTime = System.nanoTime() / 1000000000.0f;
                    }
                    cancelPendingLongPress();
                }
            }
        }
    }

    /**
     * Scrolls by the finger's horizontal movement since the last applied move, including the
     * carried fraction; for example lastMotionX 100, remainder 0.4 and x 97.3 gives delta 3.1, a
     * scroll of 3 and a new remainder of 0.1.
     */
    protected void scrollWithTouch(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        // Falls back to the action pointer when the active pointer is not in this event.
        final float x = ev.getX(pointerIndex == -1 ? ev.getActionIndex() : pointerIndex);
        final float deltaX = lastMotionX + scrollRemainder - x;
        totalMotionDistance += Math.abs(deltaX);
        // Moves under one pixel are not applied and lastMotionX stays put, so they build up until
        // they reach a whole pixel.
        if (Math.abs(deltaX) >= 1.0f) {
            lastScrollX += deltaX;
            lastScrollTime = System.nanoTime() / 1000000000.0f;
            if (!skipScrollBy) {
                scrollBy((int) deltaX, 0);
                if (LogUtils2.Logger.DEBUG) {
                    LogUtils2.Logger.debug("Launcher.PagedItemsView", "onTouchEvent().Scrolling: " + deltaX);
                }
            } else {
                invalidate();
            }
            lastMotionX = x;
            // Only the fractional part is carried forward, because scrollBy received the truncated
            // integer.
            scrollRemainder = deltaX - (int) deltaX;
        } else {
            awakenScrollBars();
        }
    }

    /**
     * Fills range with the first and last item positions whose views overlap the viewport, walking
     * views found by getChildByPosition; with no children both are -1.
     */
    protected void getVisiblePageRange(int[] range) {
        int childCount = getChildCount();
        if (childCount > 0) {
            int offset = getMeasuredWidth();
            // In RTL the walk starts from the last position and moves down while the view lies
            // fully right of the viewport, then walks left from the position before it.
            if (DeviceUtils2.isRtl()) {
                int rightScreen = childCount - 1;
                View rightView = getChildByPosition(rightScreen);
                while (rightScreen > 0 && null != rightView && rightView.getX() > getScrollX() + offset) {
                    rightScreen--;
                    rightView = getChildByPosition(rightScreen);
                }
                int leftScreen = Math.max(0, rightScreen - 1);
                View currentView = getChildByPosition(leftScreen);
                while (leftScreen > 0 && null != currentView && (currentView.getX() + currentView.getWidth() >= getScrollX())) {
                    leftScreen--;
                    currentView = getChildByPosition(leftScreen);
                }

                range[0] = leftScreen;
                range[1] = rightScreen;
            }else {
                // Example for LTR: views 1000 wide at x 0, 1000 and 2000, scrollX 1500 and width
                // 1000 give left 1 (position 0 ends at 1000, at or before 1500) and right 2 (2000
                // < 2500).
                int lastScreen = childCount - 1;
                int leftScreen = 0;
                View currentView = getChildByPosition(leftScreen);
                while (leftScreen < lastScreen && null != currentView && (currentView.getX() + currentView.getWidth() <= getScrollX())) {
                    leftScreen++;
                    currentView = getChildByPosition(leftScreen);
                }
                int rightScreen = leftScreen;
                View rightView = getChildByPosition(rightScreen + 1);
                while (rightScreen < lastScreen && null != rightView && rightView.getX() < getScrollX() + offset) {
                    rightScreen++;
                    rightView = getChildByPosition(rightScreen + 1);
                }
                range[0] = leftScreen;
                range[1] = rightScreen;
            }
        } else {
            // -1 tells dispatchDraw to skip child drawing entirely.
            range[0] = -1;
            range[1] = -1;
        }
    }

    /**
     * Edge tests in view coordinates; a down event beyond them puts touchState into the left or
     * right edge state.
     */
    protected boolean isBeyondLeftEdge(float x, float y) {
        return x < 0;
    }

    protected boolean isBeyondRightEdge(float x, float y) {
        return x > getMeasuredWidth();
    }

    /**
     * Pinch hooks called from dispatchTouchEvent with the change in finger gap and its rate in
     * pixels per ms; returning true swallows the rest of the gesture, and these versions only log
     * and return false.
     */
    protected boolean onMultiZoomOut(int mode,float distance, float velocityScale) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "onMultiZoomOut ------------------- delta is " + distance + " velocity is " + velocityScale);
        }
        return false;
    }

    protected boolean onMultiZoomIn(int mode,float distance, float velocityScale) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "onMultiZoomIn ------------------- delta is " + distance + " velocity is " + velocityScale);
        }
        return false;
    }

    /**
     * Children with zero alpha are skipped in dispatchDraw.
     */
    protected boolean isChildVisible(View child){
        return child.getAlpha() > 0.0f;
    }

    /**
     * Maps t in [0, 1] to a sine that is 0 at t = 0.5 and about ±0.233 at the ends;
     * snapToPageWithVelocity uses it to lengthen far snaps slightly.
     */
    float easeSine(float t) {
        return (float) Math.sin((float) ((t - 0.5f) * 0.4712389167638204));
    }

    /**
     * Page of a child taken from its ItemInfo2 position; null gives -1.
     */
    public int getPageIndex(View v) {
        return v != null ? childIndexToPage(((ItemInfo2) v.getTag()).getPosition()) : -1;
    }

    /**
     * Pages are exactly one measured width apart, so page 2 at width 1080 starts at 2160; with no
     * pages the offset is 0.
     */
    protected int getChildOffset(int index) {
        if (getPageCount() == 0) {
            return 0;
        }
        int offset = index * getMeasuredWidth();
        return offset;
    }

    /**
     * Snaps to the clamped page with a duration derived from distance and speed; slow releases use
     * the fixed 550 ms path instead.
     */
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        int l = getPageCount();
        whichPage = Math.max(0, Math.min(whichPage, l - 1));
        int width = getMeasuredWidth() >> 1;
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "snapToPage.getChildOffset(): " + getChildOffset(whichPage));
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "snapToPageWithVelocity.getRelativeChildOffset(): " + getMeasuredWidth() + ", " + getChildWidth(whichPage));
        }
        int offset = getChildOffset(whichPage);
        int fire = offset - currentScrollX;
        int duration;
        // Below minSnapVelocity the fixed duration is used, so a gentle release does not produce a
        // very long animation.
        if (Math.abs(velocity) < minSnapVelocity) {
            snapToPageWithDuration(whichPage, 550);
            return;
        }
        // Example: half width 540 and a 1080 px move give sineVal 1, so distance = 540 + 0.233*540
        // ≈ 666.
        float sineVal = Math.min(1, Math.abs(fire) * 1.0f / (width * 2));
        float distance = width + easeSine(sineVal) * width;
        velocity = Math.abs(velocity);
        // Continuing the example: velocity 3000 and maxSnapVelocity 4500 give 4 * round(666 / 4500
        // * 900) = 4 * 133 = 532 ms.
        duration = 4 * Math.round(Math.abs(distance / Math.max(maxSnapVelocity, velocity)) * 900.0f);
        startScroll(whichPage, fire, duration);
    }

    /**
     * Hook for a release that never became a drag; empty here.
     */
    protected void onTouchUpWithoutScroll(MotionEvent ev) {

    }

    /**
     * Settles on whichever page is closest to the screen center, using the default 550 ms.
     */
    protected void snapToDestination() {
        snapToPageWithDuration(getPageNearestToCenterOfScreen(), 550);
    }

    @Override
    public void computeScroll() {
        updateScrollAnimation();
    }

    /**
     * Finds the child whose ItemInfo2 position matches, scanning all children; when none matches
     * it falls back to the child at that index, which is null when out of range.
     */
    public View getChildByPosition(int position) {
        int childCount = getChildCount();
        View view = null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getTag() != null && child.getTag() instanceof ItemInfo2) {
                if (((ItemInfo2) child.getTag()).getPosition() == position) {
                    view = child;
                    break;
                }
            }
        }
        if(null == view){
            view = getChildAt(position);
        }
        return view;
    }

    public void snapToPage(int whichPage) {
        snapToPageWithDuration(whichPage, 550);
    }

    /**
     * Clamps the page to [0, pageCount - 1] and scrolls from currentScrollX to that page's offset;
     * with no pages the target is page 0 at offset 0.
     */
    protected void snapToPageWithDuration(int whichPage, int duration) {
        int l = getPageCount();
        whichPage = Math.max(0, Math.min(whichPage, l - 1));
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "snapToPage.getChildOffset(): " + getChildOffset(whichPage));
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "snapToPage.getRelativeChildOffset(): " + getMeasuredWidth() + ", " + getChildWidth(whichPage));
        }
        int offset = getChildOffset(whichPage);
        int fire = offset - currentScrollX;
        startScroll(whichPage, fire, duration);
    }

    /**
     * Draws only the children in the visible range, clipped to the viewport, then adds edge
     * shadows whose strength follows how far the content can still scroll.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount > 0) {
            int halfScreenSize = getMeasuredWidth() >> 1;
            int screenCenter = scrollPosition + halfScreenSize;
            // Alphas are recomputed only when the center moved or a child was added, so a still
            // frame does no alpha work.
            if (screenCenter != lastDrawnOffset || childAddedPending) {
                childAddedPending = false;
                updateAdjacentAlpha(screenCenter);
                lastDrawnOffset = screenCenter;
            }
            // The range holds item positions, and the loops below compare it with child indices.
            getVisiblePageRange(visiblePageRange);
            int leftScreen = visiblePageRange[0];
            int rightScreen = visiblePageRange[1];
            if (leftScreen != -1 && rightScreen != -1) {
                long drawingTime = getDrawingTime();
                canvas.save();
                // Clips to the visible rectangle in scrolled coordinates so children crossing the
                // edge are cut off.
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop());
                int i;
                View child;
                // Children drawn later appear on top, so this order decides how overlapping items
                // stack.
                if(drawLeftPageFirst){
                    for (i = 0; i < childCount; i++) {
                        child = getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            // forceDrawAll bypasses both the range check and the alpha check for a
                            // single frame.
                            if (forceDrawAll || (leftScreen <= i && i <= rightScreen && isChildVisible(child))) {
                                drawChild(canvas, child, drawingTime);
                            }
                        }
                    }
                }else {
                    for (i = childCount - 1; i >= 0; i--) {
                        child = getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            if (forceDrawAll || (leftScreen <= i && i <= rightScreen && isChildVisible(child))) {
                                drawChild(canvas, child, drawingTime);
                            }
                        }
                    }
                }
                // Cleared after each use, so forcing a full draw needs the flag set again before
                // every frame.
                forceDrawAll = false;
                canvas.restore();
            }
        } else {
            super.dispatchDraw(canvas);
        }

        // Shadows appear only with more than one page; each one fades in over the first pageWidth
        // of scroll away from its edge.
        int screenCount = getPageCount();
        if (screenCount > 1) {
            View child = getChildAt(0);
            int scrollX = getScrollX();
            int width = pageWidth;
            final Drawable leftEdgeShadow = this.leftEdgeShadow;
            if (leftEdgeShadow != null && scrollX > 0) {
                int alpha;
                if (scrollX >= width) {
                    alpha = 255;
                } else {
                    // Example: pageWidth 1000 and scrollX 300 gives 255 * 300 / 1000 = 76.
                    alpha = 255 * scrollX / width;
                }
                int top = child.getTop() + (child.getMeasuredHeight() / 2)
                        - leftEdgeShadow.getIntrinsicHeight() / 2;
                leftEdgeShadow.setBounds(scrollX, top, scrollX
                        + leftEdgeShadow.getIntrinsicWidth(), top
                        + leftEdgeShadow.getIntrinsicHeight());
                leftEdgeShadow.setAlpha(alpha);
                leftEdgeShadow.draw(canvas);
            }

            final Drawable rightEdgeShadow = this.rightEdgeShadow;

            // The right shadow fades the same way as maxScrollX approaches, and its bounds are
            // shifted by scrollX so it stays pinned to the right edge.
            if (rightEdgeShadow != null && scrollX < maxScrollX) {
                int alpha;
                if (maxScrollX - scrollX < width) {
                    alpha = 255 * (maxScrollX - scrollX) / width;
                } else {
                    alpha = 255;
                }

                // Both shadows are centered vertically on the first child.
                int left = getMeasuredWidth() - rightEdgeShadow.getIntrinsicWidth();
                int top = child.getTop() + child.getMeasuredHeight() / 2
                        - rightEdgeShadow.getIntrinsicHeight() / 2;
                rightEdgeShadow.setBounds(left + scrollX, top,
                        getMeasuredWidth() + scrollX, top
                        + rightEdgeShadow.getIntrinsicHeight());
                rightEdgeShadow.setAlpha(alpha);
                rightEdgeShadow.draw(canvas);
            }
        }
    }

    /**
     * Tracks the pointer count to spot two-finger pinches before normal dispatch; while two or
     * more pointers are down, events stop here and children never see them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "dispatchTouchEvent ev : " + ev.toString());
            LogUtils2.Logger.debug("Launcher.PagedItemsView", " mMultiTouchMode is " + multiTouchMode);
        }
        final int event = ev.getAction() & MotionEvent.ACTION_MASK;
        // A new gesture clears the swallow flag set by a consumed pinch.
        if (event == MotionEvent.ACTION_DOWN) {
            multiTouchConsumed =false;
        }
        // Once a pinch hook consumed the gesture, all further events are reported handled without
        // being dispatched.
        if (multiTouchConsumed) {
            return true;
        }

        switch (event) {
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchMode++;
                // A pinch is armed only when exactly two pointers are down and the second one is
                // at least 25 px from both side edges.
                if (multiTouchMode == 2 && ev.getPointerCount() == 2) {
                    if (!(ev.getX(1) < 25) && !(ev.getX(1) > getWidth() - 25)) {
                        multiPointDistance = Math.abs(ev.getX(0) - ev.getX(1));
                        multiTouchStartTime = System.currentTimeMillis();
                        // Turning this event into a cancel makes children and the drag logic drop
                        // their current gesture before the pinch takes over.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    // This one event still goes to super, so the cancel reaches the children.
                    return super.dispatchTouchEvent(ev);
                }
                break;
            // Lifting a finger also hands the drag to the remaining pointer.
            case MotionEvent.ACTION_POINTER_UP:
                multiTouchMode--;
                handlePointerUp(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                multiTouchMode = 1;
                break;
            case MotionEvent.ACTION_CANCEL:
                multiTouchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                multiTouchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pinch is evaluated only while exactly two pointers are down; the rate divides
                // the gap change by the milliseconds since the pinch was armed.
                if (multiTouchMode == 2) {
                    if (ev.getPointerCount() == 2) {
                        float currentMultiPointDistance = Math.abs(ev.getX(0) - ev.getX(1));
                        float multiPointDistanceDiff = currentMultiPointDistance - multiPointDistance;
                        float multiPointDistanceDiffSpeed = multiPointDistanceDiff / (System.currentTimeMillis() - multiTouchStartTime);

                        if (LogUtils2.Logger.DEBUG) {
                            LogUtils2.Logger.debug("Launcher.PagedItemsView", " currentMultiPointDistance is " + currentMultiPointDistance + " mMultiPointDistance is " + multiPointDistance);
                        }
                        //当两个手指中间有一指点在的区域属于特殊区域，不触发缩放，且执行移动功能
                        if (ev.getX(1) < 25 || ev.getX(1) > getWidth() - 25 || ev.getX(0) < 25 || ev.getX(0) > getWidth() - 25) {
                            if (LogUtils2.Logger.DEBUG) {
                                LogUtils2.Logger.error("Launcher.PagedItemsView", "the pointer is too close to the edge, don't call onMultiZoomIn or onMultiZoomOut");
                            }
                            // A finger within 25 px of a side edge turns the event into a normal
                            // drag, passed straight to onTouchEvent.
                            onTouchEvent(ev);
                        } else {
                            //如果两次move事件的距离差大于0，说明张开两指，确定为移动缩小动作，否则为放大动作
                            if (multiPointDistanceDiff < 0) {
                                // A negative gap change means the fingers moved closer together.
                                if (onMultiZoomIn(multiTouchMode, multiPointDistanceDiff, multiPointDistanceDiffSpeed)) {
                                    multiTouchConsumed = true;
                                }
                            } else {
                                if (onMultiZoomOut(multiTouchMode, multiPointDistanceDiff, multiPointDistanceDiffSpeed)) {
                                    multiTouchConsumed = true;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // With two or more pointers down, the event is reported handled and not dispatched
        // further.
        if(multiTouchMode > 1){
            return true;
        }else{
            return super.dispatchTouchEvent(ev);
        }

    }

    /**
     * Arrow focus that finds no target inside the view turns into a page change; in RTL left and
     * right are swapped first so the arrow follows the visual direction.
     */
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (DeviceUtils2.isRtl()) {
            if (direction == FOCUS_LEFT) {
                direction = FOCUS_RIGHT;
            } else if (direction == FOCUS_RIGHT) {
                direction = FOCUS_LEFT;
            }
        }
        if (direction == FOCUS_LEFT) {
            if (getCurrentPage() > 0) {
                snapToPage(getCurrentPage() - 1);
                return true;
            }
        } else if (direction == FOCUS_RIGHT) {
            if (getCurrentPage() < getPageCount() - 1) {
                snapToPage(getCurrentPage() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Measured width of the child at that index, never less than minChildWidth; a missing child is
     * logged and counts as width 0 before that floor.
     */
    protected int getChildWidth(int index) {
        View view = getChildAt(index);
        int childWidth = 0;
        if (view != null) {
            childWidth = view.getMeasuredWidth();
        } else {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "getChildWidth, child is not exist. index = " + index);
        }
        return minChildWidth > childWidth ? minChildWidth : childWidth;
    }

    /**
     * Hides the indicator when there are no pages and otherwise sets its total and current level,
     * but only when the index is within range.
     */
    public void updateIndicator(int nums, int index){
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "updateIndicator:total=" + nums + ", current=" + index);
        }
        if(indicator != null) {
            indicator.setVisibility(nums > 0 ? VISIBLE: GONE);
            if(nums > 0 && index >= 0 && index < nums) {
                indicator.setTotalLevel(nums);
                indicator.setCurrentLevel(index);
            }
        }
    }


    /**
     * Updates the indicator to point at a given page, for example the target of a scroll that has
     * just started.
     */
    public void updateIndicatorForPage(int whichPage){
        int l = getPageCount();
        updateIndicator(l, whichPage);
    }

    /**
     * Allocated on first use with one slot per screen allowed by the environment manager.
     */
    public int[] getChildLeft() {
        if(childLeft == null) {
            childLeft = new int[getMaxScreenCount()];
        }
        return childLeft;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public IndicatorListener getIndicator(){
        return indicator;
    }

    protected int getMaxScreenCount() {
        return FenvaTecLauncherEnvironmentManager.getInstance().getMaxScreenCount(false);
    }

    /**
     * While a scroll is running this is its target page, otherwise the current page.
     */
    public int getNextPage() {
        return (nextPage != -1) ? nextPage : currentPage;
    }

    /**
     * Rounds the child count up to whole pages, for example 7 children at 3 per page give (7 + 2)
     * / 3 = 3.
     */
    public int getPageCount() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return 0;
        }
        int mod = pageItemCount-1;
        int pageCount = ((childCount + mod) / pageItemCount);
        return pageCount;
    }

    public int getPageItemCount() {
        return pageItemCount;
    }

    /**
     * Picks the page whose center is closest to the screen center; for example width 1000 and
     * scrollX 1400 put the center at 1900, closer to page 1's center at 1500 than to page 2's at
     * 2500. With no pages it returns -1.
     */
    int getPageNearestToCenterOfScreen() {
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        int pageCount = getPageCount();
        int scrollX = getScrollX();
        int screenCenter = scrollX + (getMeasuredWidth() / 2);
        for (int i = 0; i < pageCount; ++i) {
            int pageWidth = this.pageWidth;
            int halfPageWidth = (pageWidth >> 1);
            int childOffset = getChildOffset(i) + halfPageWidth;
            int distanceFromScreenCenter = Math.abs(childOffset - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;

    }
    public int getPagedItemWidth() {
        return pagedItemWidth;
    }

    /**
     * Jumps to currentPage with no animation, or to 0 when the page is out of range, and leaves
     * the scroller finished at that spot so the next animation starts from it.
     */
    protected void scrollToCurrentPage() {
        int scrollX = (currentPage >= 0 && currentPage < getPageCount()) ? getChildOffset(currentPage) : 0;
        scrollTo(scrollX, 0);
        // The scroller's final position is set before it is forced to finish, so later checks of
        // getFinalX see the new position.
        scroller.setFinalX(scrollX);
        scroller.forceFinished(true);
    }

    /**
     * Reports the current page and total; nothing happens when no listener is set.
     */
    protected void notifyPageSwitchListener() {
        PageSwitchListener switchListener = pageSwitchListener;
        if (switchListener != null) {
            switchListener.onPageChanged(currentPage, getPageCount());
        }
    }

    /**
     * The first call in a transition marks it active and calls onTransitionStart; a call while a
     * transition is already active calls onTransitionEnd instead.
     */
    protected void startTransition() {
        if (!transitionActive) {
            transitionActive = true;
            onTransitionStart();
        } else {
            onTransitionEnd();
        }
    }

    protected void onTransitionStart() {
    }

    protected void onTransitionEnd() {
    }

    /**
     * Advances the scroll animation one frame; when it ends with a target pending, commits that
     * target as currentPage. It returns true on the frame that commits, so a caller can tell work
     * was done.
     */
    protected boolean updateScrollAnimation() {
        if (scroller.computeScrollOffset()) {
            // Scrolls also when only scrollPosition differs, so overscroll state catches up with
            // the scroller.
            if (getScrollX() != scroller.getCurrX() || getScrollY() != scroller.getCurrY() || scrollPosition != scroller.getCurrX()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            invalidate();
            return true;
        } else if (nextPage != -1) {
            previousPage = currentPage;
            // The target is clamped again because pages may have been removed while the scroll was
            // running.
            currentPage = Math.max(0, Math.min(nextPage, getPageCount() - 1));
            nextPage = -1;
            notifyPageSwitchListener();

            // While a finger is still down the settle callbacks wait; a later animation end with
            // touchState 0 runs them.
            if (touchState == 0) {
                onAnimationFinished(previousPage, currentPage);
            }
            return true;
        }
        return false;
    }

    /**
     * Hook that, when it returns true, makes onInterceptTouchEvent take down events within 25 px
     * of a side edge; false here.
     */
    boolean shouldInterceptEdgeTouch() {
        return false;
    }

    /**
     * Child changes only set flags; the real work waits for the next draw or layout.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        childAddedPending = true;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        childrenChanged = true;
    }

    /**
     * Pointer scroll events turn a page per event; Shift makes the vertical wheel act as the
     * horizontal one.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    // Handle mouse (or ext. device) by shifting the page depending on the scroll
                    final float vscroll;
                    final float hscroll;
                    // With Shift held, AXIS_VSCROLL is used unchanged as the horizontal amount;
                    // without it the vertical value is negated, so scrolling down counts as
                    // positive.
                    if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                        vscroll = 0;
                        hscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    } else {
                        vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    }
                    if (vscroll != 0 || hscroll != 0) {
                        // Any positive value moves forward one page and a negative one moves back;
                        // the size of the value is ignored.
                        if (vscroll > 0 || hscroll > 0) {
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
     * Reports every hover event as handled, so hover does not pass to the default handling.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return true;
    }

    /**
     * Scroll events report the current page as both ends of the range and the child count as the
     * item count.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setScrollable(true);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            event.setFromIndex(currentPage);
            event.setToIndex(currentPage);
            event.setItemCount(getChildCount());
        }
    }

    /**
     * Offers forward and backward scroll actions only when a page exists in that direction.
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
     * Takes over the gesture when a drag starts, when a running scroll is caught mid-way, or when
     * the down point lies beyond a side edge.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "onInterceptTouchEvent ev : " + ev.toString());
            LogUtils2.Logger.debug("Launcher.PagedItemsView", " mMultiTouchMode is " + multiTouchMode);
        }

        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onMotionEvent will be called and we do the actual
         * scrolling there.
         */

        trackVelocity(ev);

        // Skip touch handling if there are no pages to swipe
        if (getChildCount() <= 0) return super.onInterceptTouchEvent(ev);

        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger.  We want to intercept this
         * motion.
         */
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if ((action == MotionEvent.ACTION_MOVE) && (touchState == 1)) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // A move with an active pointer only checks the slop; without one it falls through
                // and is handled as a new down.
                if (activePointerId != -1) {
                    // ensure that the user moved a sufficient amount to warrant scrolling
                    checkStartDrag(ev);
                    break;
                }
                // Without an active pointer the move is handled as a down event
            }
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // Remember location of down touch
                downX = x;
                lastMotionX = x;
                lastMotionY = y;
                scrollRemainder = 0f;
                totalMotionDistance = 0;
                activePointerId = ev.getPointerId(0);

                allowLongPress = true;

                /*
                 * If being flinged and user touches the screen, or there is
                 * a fleeting flinging event, initiate a drag.
                 */
                final int xDist = Math.abs(scroller.getFinalX() - scroller.getCurrX());
                // A scroll that is nearly done, within half the touch slop, is finished at once so
                // a tap goes to the children instead of being taken as a drag.
                boolean finishedScrolling = (scroller.isFinished() || xDist < (touchSlop/2));
                if (finishedScrolling) {
                    touchState = 0;
                    scroller.abortAnimation();
                    // Jumps to the end of the aborted scroll so the page does not stop a few
                    // pixels short.
                    if (xDist != 0) scrollTo(scroller.getFinalX(), scroller.getFinalY());
                } else {
                    touchState = 1;
                }

                // A down point outside the horizontal bounds overrides the state with the left or
                // right edge state, which onTouchEvent turns into a page step on release.
                if (touchState != 2 && touchState != 3 && getChildCount() > 0) {
                    if (isBeyondLeftEdge(x,y)) {
                        touchState = 2;
                    } else if (isBeyondRightEdge(x,y)) {
                        touchState = 3;
                    }
                }


                // Edge touches are taken only when the subclass hook allows it.
                if (shouldInterceptEdgeTouch() && (x < 25 || x > getWidth() - 25)) {
                    return true;
                }

                break;
            }
            // The velocity tracker is released here, so velocity after a pointer up covers only
            // later moves.
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                // Release the drag
                touchState = 0;
                allowLongPress = false;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                allowLongPress = false;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
        }
        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return touchState != 0;
    }

    /**
     * Places children either at their precomputed LayoutParams position or in sequential slots per
     * page, then applies a pending initial scroll or page re-clamp.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "PagedView.onLayout()");
        }
        // This sum of top and bottom padding is used only when centering vertically.
        final int paddingTop = getPaddingTop() + getPaddingBottom();
        int pageCount = pageItemCount;
        int viewWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Precomputed children ignore slots and gaps; hidden ones keep their previous bounds.
            if(lp instanceof LayoutParams) {
                if (child.getVisibility() != View.GONE) {
                    viewWidth = ((LayoutParams) lp).layoutX;
                    int childTop=((LayoutParams) lp).layoutY;
                    child.layout(viewWidth, childTop, viewWidth + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
            } else {
                // Each new page starts one measured width further; for example width 1080, 3 per
                // page, marginStart 24 and slot 336 with gap 12 put child 3 at 1104 and child 4 at
                // 1452, before centering in the slot.
                if ((i % pageCount) == 0) {
                    viewWidth = i / pageCount * getMeasuredWidth() + getPaddingLeft() + pageMarginStart;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int childTop = getPaddingTop();
                // Centers the child horizontally inside its slot; a child wider than the slot gets
                // a negative offset.
                int childLeft = (pagedItemWidth - childWidth) / 2;
                if (centerVertically) {
                    final int childHeightSpace = getMeasuredHeight() - paddingTop - childHeight;
                    childTop += childHeightSpace / 2;
                }
                child.layout(viewWidth + childLeft, childTop, viewWidth + childLeft + childWidth, childTop + childHeight);
                viewWidth += pagedItemWidth + pageGap;
            }
        }

        // Scroll bars are turned off around the jump so it does not flash them.
        if (needsInitialScroll && currentPage >= 0 && currentPage < getPageCount()) {
            setHorizontalScrollBarEnabled(false);
            scrollToCurrentPage();
            setHorizontalScrollBarEnabled(true);
            needsInitialScroll = false;
        }
        // After a removal, setCurrentPage clamps the page and jumps there without animation.
        if (childrenChanged) {
            setCurrentPage(currentPage);
            childrenChanged = false;
        }
    }

    /**
     * Requires an exact width, sizes item slots from padding, margins and gaps, measures each
     * child, computes positions for LayoutParams children, then sets maxScrollX to the last page's
     * offset.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lWidthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int lWidthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int lHeightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int lHeightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any width mode other than EXACTLY throws, so this view must get a fixed or match-parent
        // width.
        if (lWidthSpecMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        // Return early if we aren't given a proper dimension
        if (lWidthSpecSize <= 0 || lHeightSpecSize <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int verticalPadding = getPaddingTop() + getPaddingBottom();

        final int allItemWidth = lWidthSpecSize - (getPaddingRight() + getPaddingLeft());
        // Example: width 1080, no padding, margins of 24 on each side, gap 12 and 3 per page give
        // (1080 - 48 - 24) / 3 = 336.
        final int dimWidth = (allItemWidth - pageMarginStart - pageMarginEnd - pageGap * (pageItemCount - 1)) / pageItemCount;
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "PagedItemsView.onMeasure(): " + lWidthSpecSize + ", " + lHeightSpecSize + ", this=" + this);
        }
        // measure the children
        int count = getChildCount();
        pageWidth = allItemWidth;

        // With first-page centering and fewer children than a page holds, the slots widen to fill
        // the row, for example 2 children give (1080 - 48 - 12) / 2 = 510; children are still
        // measured against dimWidth.
        if (firstPageCentered && count > 0 && count < pageItemCount) {
            pagedItemWidth = (allItemWidth - pageMarginStart - pageMarginEnd - pageGap * (count-1)) / count;
        } else {
            pagedItemWidth = dimWidth;
        }

        int maxChildHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final ViewGroup.LayoutParams lp;
            if(child.getLayoutParams() instanceof LayoutParams){
                lp = (LayoutParams)child.getLayoutParams();
            }else {
                lp = child.getLayoutParams();
            }
            int internalWidthSpec = 0;
            // WRAP_CONTENT measures up to the slot width, MATCH_PARENT fills it exactly, and a
            // fixed size is capped at the slot width.
            switch (lp.width) {
                case LayoutParams.WRAP_CONTENT:
                    internalWidthSpec = MeasureSpec.makeMeasureSpec(dimWidth, MeasureSpec.AT_MOST);
                    break;
                case LayoutParams.MATCH_PARENT:
                    internalWidthSpec = MeasureSpec.makeMeasureSpec(dimWidth, MeasureSpec.EXACTLY);
                    break;
                default:
                    if (lp.width > 0) {
                        internalWidthSpec = MeasureSpec.makeMeasureSpec(Math.min(dimWidth, lp.width), MeasureSpec.EXACTLY);
                    } else {
                        internalWidthSpec = MeasureSpec.makeMeasureSpec(dimWidth, MeasureSpec.EXACTLY);
                    }
            }
            int internalHeightSpec = 0;
            switch (lp.height) {
                case LayoutParams.WRAP_CONTENT:
                    internalHeightSpec = MeasureSpec.makeMeasureSpec(lHeightSpecSize - verticalPadding, MeasureSpec.AT_MOST);
                    break;
                case LayoutParams.MATCH_PARENT:
                    internalHeightSpec = MeasureSpec.makeMeasureSpec(lHeightSpecSize - verticalPadding, MeasureSpec.EXACTLY);
                    break;
                default:
                    if (lp.height > 0) {
                        internalHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lHeightSpecSize - verticalPadding, lp.height), MeasureSpec.EXACTLY);
                    } else {
                        internalHeightSpec = MeasureSpec.makeMeasureSpec(lHeightSpecSize - verticalPadding, MeasureSpec.EXACTLY);
                    }
            }
            if(lp instanceof LayoutParams){
                LayoutParams paramsVS = (LayoutParams)lp;
                if(child.getTag() instanceof ItemInfo2) {
                    ItemInfo2 itemInfo = (ItemInfo2)child.getTag();
                    if(itemInfo != null) {
                        // In RTL, slots are mirrored and shifted by the number of empty slots on
                        // the last page; for example 5 children at 3 per page give deltaPage 1, so
                        // position 0 gets pageIndex 5 and position 4 gets 1.
                        if (DeviceUtils2.isRtl()) {
                            int deltaPage = 0;
                            if(count > pageItemCount){
                                deltaPage = count % pageItemCount;
                                if(deltaPage != 0){
                                    deltaPage = pageItemCount - deltaPage;
                                }
                            }
                            paramsVS.pageIndex = (count - 1 + deltaPage) - itemInfo.getPosition();
                        }else{
                            paramsVS.pageIndex = itemInfo.getPosition();
                        }
                    }
                    // computeLayout works only on the first pass, so later passes refresh
                    // pageIndex but keep the first layoutX.
                    paramsVS.computeLayout(lWidthSpecSize, getPaddingTop(), indicatorGap,pageItemCount,indicatorWidth,indicatorWidthEx, getPageCount());
                    // Because this is set right after the first computation, childLeft can get a
                    // new entry only when onMeasure changes it directly below.
                    paramsVS.measured = true;
                    //处理记录最大屏位置的childLeft数组
                    if((!measuredOnce || count != lastChildCount) && itemInfo!= null && itemInfo.getPosition() < getMaxScreenCount() && itemInfo.getPosition() >= 0){
                        getChildLeft()[itemInfo.getPosition()] = paramsVS.layoutX;
                    }
                }

            }
            child.measure(internalWidthSpec, internalHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        measuredOnce = true;
        lastChildCount = count;
        // Under AT_MOST the height wraps to the tallest child plus vertical padding; otherwise the
        // given height is kept.
        if (lHeightSpecMode == MeasureSpec.AT_MOST) {
            lHeightSpecSize = maxChildHeight + verticalPadding;
        }
        setMeasuredDimension(lWidthSpecSize, lHeightSpecSize);
        //更新指示条
        refreshIndicator();
        //处理碟片可偏移值
        maxScrollX = count <= 0 ? 0 : getChildOffset(childIndexToPage(count-1));
    }


    /**
     * Drives the drag and on release chooses a target page from distance, fling speed and edge
     * state; it always returns true once there are children.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.PagedItemsView", "onTouchEvent ev : " + ev.toString());
        }

        // Skip touch handling if there are no pages to swipe
        if (getChildCount() <= 0) return super.onTouchEvent(ev);
        trackVelocity(ev);
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Remember where the motion event started
                downX = lastMotionX = ev.getX();
                scrollRemainder = 0F;
                totalMotionDistance = 0;
                activePointerId = ev.getPointerId(0);
                // A down caught during a running scroll continues as a drag, so the transition is
                // started for it.
                if (touchState == 1) {
                    startTransition();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves either scroll the drag or test whether a drag should start.
                if (touchState == 1) {
                    scrollWithTouch(ev);
                } else {
                    // Scroll to follow the motion event
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag settles on the nearest page instead of staying between pages.
                if (touchState == 1) {
                    snapToDestination();
                }
                touchState = 0;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    // Check the velocity to see if we should initiate a fling
                    final int pointerId = activePointerId;
                    final int pointerIndex = ev.findPointerIndex(pointerId);
                    final float x = ev.getX(pointerIndex == -1 ? ev.getActionIndex() : pointerIndex);

                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(pointerId);
                    final int deltaX = (int) (x - downX);
                    final int transX = deltaX;

                    final int pageWidth = getMeasuredWidth();

                    // A move counts as significant beyond 40% of the width, for example 433 px at
                    // width 1080.
                    final boolean isSignificantMove = Math.abs(transX) > pageWidth
                            * 0.4f;
                    totalMotionDistance += Math.abs(lastMotionX + scrollRemainder - x);

                    // A fling needs over 25 px of total motion and speed above minFlingVelocity,
                    // for example 600 px/s at density 3.
                    final boolean isFling = totalMotionDistance > 25 && Math.abs(velocityX) > minFlingVelocity;
                    // A fling against the direction of a move over a third of the width snaps back
                    // to the current page instead of turning.
                    final boolean isSnap = Math.abs(transX) > pageWidth * 0.33F
                            && Math.signum(velocityX) != Math.signum(transX) && isFling;

                    // Positive velocity or displacement means the finger moved right, which goes
                    // to the previous page; moves that are neither significant nor flings fall to
                    // the nearest-page snap.
                    if (((isSignificantMove && transX > 0 && !isFling) ||
                            (isFling && velocityX > 0)) && currentPage > 0) {
                        snapToPageWithVelocity(isSnap ? currentPage : currentPage - 1, velocityX);
                    } else if (((isSignificantMove && transX < 0 && !isFling) ||
                            (isFling && velocityX < 0)) && currentPage < getChildCount() - 1) {
                        snapToPageWithVelocity(isSnap ? currentPage : currentPage + 1, velocityX);
                    } else {
                        snapToDestination();
                    }
                } else if (touchState == 2) {
                    // at the start of the first page
                    int prevPage = Math.max(0, currentPage - 1);
                    // Edge states step one page, or settle in place when already at the first or
                    // last one.
                    if (prevPage == currentPage) {
                        snapToDestination();
                    } else {
                        snapToPage(prevPage);
                    }
                } else if (touchState == 3) {
                    // at the end of the last page
                    int nextPage = Math.min(getChildCount() - 1, currentPage + 1);
                    if (nextPage == currentPage) {
                        snapToDestination();
                    } else {
                        snapToPage(nextPage);
                    }
                } else {
                    // A release that never dragged still settles the pages, then runs the tap
                    // hook.
                    snapToDestination();
                    onTouchUpWithoutScroll(ev);
                }
                touchState = 0;
                activePointerId = -1;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * Long presses are cancelled at most once per gesture: clearing allowLongPress makes later
     * calls do nothing until a new down sets it again.
     */
    protected void cancelPendingLongPress() {
        if (allowLongPress) {
            allowLongPress = false;
            cancelLongPressForPage(currentPage);
        }
    }

    /**
     * Scroll actions move one page, after the superclass has had the first chance to handle them.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }
        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
                if (getCurrentPage() < getPageCount() - 1) {
                    scrollToNextPage();
                    return true;
                }
            } break;
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
                if (getCurrentPage() > 0) {
                    scrollToPreviousPage();
                    return true;
                }
            } break;
        }
        return false;
    }

    /**
     * During a scroll the step counts from the target page, so repeated calls move further instead
     * of repeating the same target.
     */
    public void scrollToPreviousPage() {
        int whichPage = scroller.isFinished() ?
                currentPage : nextPage;
        if (whichPage > 0) {
            snapToPage(whichPage - 1);
        }
    }

    /**
     * Focus moving to a child on another page scrolls that page into view, but only outside touch
     * mode, so taps do not start page scrolls.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int page = -1;
        Object object = child.getTag();
        if (object instanceof ItemInfo2) {
            page = childIndexToPage(((ItemInfo2) object).getPosition());
        }
        if (page >= 0 && page != getCurrentPage() && !isInTouchMode()) {
            snapToPage(page);
        }
    }

    /**
     * Asks for a scroll only when the child is on another page or a scroll is running; the child's
     * tag must be an ItemInfo2.
     */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        int page = childIndexToPage(((ItemInfo2) child.getTag()).getPosition());
        if (page == currentPage && scroller.isFinished()) {
            return false;
        }
        snapToPage(page);
        return true;
    }

    /**
     * A child taking over the touch stream cancels pending long presses on the current page.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            cancelLongPressForPage(currentPage);
        }

        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void scrollToNextPage() {
        int whichPage = scroller.isFinished() ?
                currentPage : nextPage;
        if (whichPage < getPageCount() - 1) {
            snapToPage(whichPage + 1);
        }
    }

    /**
     * Relative moves are based on the unclamped currentScrollX, so overscroll keeps building up
     * while the finger keeps pulling.
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(currentScrollX + x, getScrollY() + y);
    }

    /**
     * Records the requested x, keeps the real scroll inside [0, maxScrollX], and sends any excess
     * to applyOverscroll.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Stored first so that applyOverscroll(0) below copies the new position into
        // scrollPosition.
        currentScrollX = x;

        boolean fatalOverscroll;
        // fatalOverscroll means past the start edge, which is 0 for LTR and maxScrollX for RTL;
        // nonFatalOverscroll means not past the far edge.
        if (DeviceUtils2.isRtl()) {
            fatalOverscroll = x > maxScrollX;
        } else {
            fatalOverscroll = x < 0;
        }

        boolean nonFatalOverscroll;
        if (DeviceUtils2.isRtl()) {
            nonFatalOverscroll = x >= 0;
        } else {
            nonFatalOverscroll = x <= maxScrollX;
        }
        int scrollX = DeviceUtils2.isRtl()? maxScrollX: 0;
        float amount;
        // Past the start, the real scroll is pinned at the start and the excess is reported,
        // negative for LTR.
        if (fatalOverscroll) {
            super.scrollTo(scrollX, y);
            if (overscrollEnabled) {
                if (DeviceUtils2.isRtl()) {
                    amount = x - maxScrollX;
                } else {
                    amount = x;
                }
                applyOverscroll(amount);
            }
        } else if (nonFatalOverscroll) {
            // In bounds, overscroll is reset before the real scroll.
            applyOverscroll(0);
            super.scrollTo(x, y);
        } else {
            // Past the far edge, the real scroll is pinned there and the excess is reported,
            // positive for LTR.
            super.scrollTo((!DeviceUtils2.isRtl())? maxScrollX: 0, y);
            if (overscrollEnabled) {
                if (!DeviceUtils2.isRtl()) {
                    amount = x - maxScrollX;
                } else {
                    amount = x;
                }
                applyOverscroll(amount);
            }
        }
        // Every scroll, whether from a drag, an animation or a direct call, updates the timestamp
        // and position used by drag tracking.
        this.lastScrollX = x;
        this.lastScrollTime = System.nanoTime() / 1000000000.0f;
    }

    public void setAllowLongPress(boolean allowLongPress) {
        this.allowLongPress = allowLongPress;
    }

    /**
     * Jumps to the clamped page with no animation, stopping any scroll in progress; with no
     * children it only resets the page to 0.
     */
    public void setCurrentPage(int p) {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            currentPage = 0;
            return;
        }
        currentPage = Math.max(0, Math.min(p, getPageCount() - 1));
        scrollToCurrentPage();
        refreshIndicator();
        notifyPageSwitchListener();
        invalidate();
    }

    /**
     * Called by subclasses to pick the draw order used in dispatchDraw.
     */
    protected void setDrawLeftPageFirst(boolean isDrawLeftPageFirst){
        drawLeftPageFirst = isDrawLeftPageFirst;
    }

    /**
     * Enables distance-based fading in updateAdjacentAlpha.
     */
    public void setFadeInAdjacentScreens(boolean fadeInAdjacentScreens) {
        this.fadeInAdjacentScreens = fadeInAdjacentScreens;
    }

    /**
     * Takes effect at the next onMeasure, where a partial first page widens its slots.
     */
    public void setFirstPageLayoutCenter(boolean isFirstPageLayoutCenter){
        firstPageCentered = isFirstPageLayoutCenter;
    }

    /**
     * Syncs the new indicator right away with the current page count and target page.
     */
    public void setIndicator(IndicatorListener indicator){
        this.indicator = indicator;
        refreshIndicator();
    }

    /**
     * The listener is stored and given to the children present now; the superclass setter is not
     * called.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        longClickListener = l;
        // Every child gets the listener.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    /**
     * Values below 1 are ignored; a change triggers a new measure and layout.
     */
    public void setPageItemCount(int itemCount) {
        if (itemCount < 1) {
            return;
        }
        if (pageItemCount != itemCount) {
            pageItemCount = itemCount;
            requestLayout();
        }
    }

    /**
     * A new listener is told the current page and total right away.
     */
    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        this.pageSwitchListener = pageSwitchListener;
        if (pageSwitchListener != null) {
            pageSwitchListener.onPageChanged(currentPage, getPageCount());
        }
    }

    /**
     * Uses the target page, so the indicator can lead a running scroll.
     */
    public void refreshIndicator(){
        updateIndicator(getPageCount(), getNextPage());
    }

    /**
     * Receives the page index and total page count whenever a scroll starts, finishes or the page
     * is set directly.
     */
    public static interface PageSwitchListener {
        void onPageChanged(int whichPage, int total);
    }


    /**
     * Ease-out curve f(t) = (t - 1)^5 + 1, which moves fast at first and slows at the end; for
     * example f(0.5) = 0.96875.
     */
    protected static class QuinticEaseOutInterpolator implements Interpolator {
        public QuinticEaseOutInterpolator() {
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }
}
