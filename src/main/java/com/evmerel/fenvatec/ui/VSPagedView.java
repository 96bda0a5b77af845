/*
 * Implements a horizontally paged container whose children are pages laid side by side and moved
 * by touch, mouse wheel and programmatic snaps. Touch events go from onInterceptTouchEvent and
 * onTouchEvent through determineScrollingStart and handlePointerMove, which turn finger motion
 * into scrollBy calls. On release a target page is chosen from displacement and velocity and
 * animated by the PageScroller, whose progress computeScroll applies until it commits nextPage
 * into currentPage. scrollTo keeps unboundedScrollX as the requested position and either wraps it
 * by cycleX when cyclic scrolling is on, or clamps it with edge resistance, recording the shown
 * position in currentScrollX. Page positions come from onMeasure and onLayout, which fill
 * pageSpacing, pageLefts and the -1-filled offset caches that each child add or removal resets,
 * while RTL order, dual-page mode and drag reordering of pages (touch state 5) change the index
 * and offset math throughout.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.manager.ExploreDesktopManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.screen.ScreenUtils;
import com.evmerel.fenvatec.touch.TouchTracker;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.indicator.IndicatorListener;
import com.evmerel.fenvatec.ui.scroller.PageScroller;
import com.evmerel.fenvatec.util.VSDeviceUtils;
import com.evmerel.fenvatec.util.log.LogUtils;

import java.util.ArrayList;

public abstract class VSPagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Shared by every instance and rewritten by getFlingThresholdVelocity to 50 or 200, so
     * initViewState sees 500 only if no instance has asked for the threshold yet.
     */
    private static int FLING_THRESHOLD_BASE = 500;
    /**
     * Read once from the environment config when the class loads; the default snap duration that
     * most snap calls pass.
     */
    public static final Integer PAGE_SNAP_ANIMATION_DURATION = FenvaTecLauncherEnvironmentManager.getInstance().getConfig().getPageSnapDuration();
    /**
     * Upper bound for the speed-based duration computed in snapToPageWithVelocity.
     */
    protected static final Integer MAX_ANIMATION_DURATION = FenvaTecLauncherEnvironmentManager.getInstance().getConfig().getMaxPageSnapDuration();
    /**
     * Duration of the animation that returns the dragged page to its slot when a reorder ends.
     */
    private static int REORDER_ANIM_DURATION = 200;
    /**
     * Duration of the slide that moves pages displaced by a reorder step into their new slots.
     */
    private static int REORDER_ZOOM_DURATION = 300;
    /**
     * Delay before a hovered reorder target is acted on; the queued step is removed if the hover
     * target changes first.
     */
    private static int REORDER_DELAY = 80;
    /**
     * Scratch objects shared by all instances; mapPointFromChild and mapPointToChild return
     * TEMP_POINT itself, so callers read the values before the next mapping call.
     */
    private static final Matrix INVERSE_MATRIX = new Matrix();
    private static final float[] TEMP_POINT = new float[2];
    private static final int[] TEMP_OFFSET = new int[2];
    private static final Rect TEMP_RECT = new Rect();
    private static final RectF TEMP_RECTF = new RectF();
    /**
     * Display density, used to turn dp thresholds into pixels.
     */
    protected float density;
    /**
     * Time of the last scroll step in seconds, from System.nanoTime divided by 1e9.
     */
    protected float lastTouchTime;
    /**
     * Reset to the current scroll at the start of a gesture, then grown by every applied scroll
     * delta.
     */
    protected float totalMotionDelta;
    /**
     * Created lazily by addVelocityTrackerMovement and recycled in releaseVelocityTracker, so it
     * is null after each release until the next event is added.
     */
    private VelocityTracker velocityTracker;
    private Interpolator defaultInterpolator;
    /**
     * Page that was current before computeScroll committed the last animated page change; passed
     * to endPageMoving as the old page.
     */
    private int previousPage;
    private int pagingTouchSlop;
    /**
     * Upper limit passed to computeCurrentVelocity so measured speeds stay within the platform's
     * maximum fling speed.
     */
    private int maxFlingVelocity;
    private int flingThresholdVelocity;
    /**
     * Floor (1500 dp/s) applied to the release speed in snapToPageWithVelocity, so slow releases
     * still settle in bounded time.
     */
    private int minSnapVelocity;
    /**
     * Below this release speed (170 dp/s) snapToPageWithVelocity falls back to the fixed snap
     * duration.
     */
    private int snapVelocityThreshold;
    /**
     * Scroll value of the last page; scrollTo resists scrolling past it, and in RTL workspace or
     * folder state scrollTo replaces it with the largest child left.
     */
    private int maxScrollX;
    /**
     * Touch point at ACTION_DOWN in this view's coordinates; with scrollXAtDown it anchors the
     * dragged page's translation during a reorder.
     */
    private float downMotionX;
    /**
     * Target translationX for the dragged page when it is animated back to its slot.
     */
    private float dragOriginX;
    /**
     * A quarter and three quarters of screen width; a finger beyond them, toward the side it is
     * moving to, needs only half the usual slop to reverse.
     */
    private int leftSnapBoundary;
    private int rightSnapBoundary;
    /**
     * Set by handlePointerMove when the drag just reversed; lets computeFlingPosition return a
     * position behind the last one for that one step.
     */
    private boolean isDirectionFlipped;
    /**
     * Part of the damped gap not yet scrolled; reused when a move event repeats the last raw x, so
     * scrolling keeps catching up without new input.
     */
    private int pendingScrollDelta;
    /**
     * One twelfth of screen width; computeFlingPosition measures the finger's distance to the edge
     * from this inset.
     */
    private int pageEdgeGap;
    private float downMotionY;
    /**
     * Scroll value at ACTION_DOWN; the scroll change since then is added to the dragged page's
     * translation so it stays under the finger.
     */
    private float scrollXAtDown;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Per-child scroll value that brings that page to the start of the viewport, filled in
     * onLayout in visual order and read by getPageLeft, mainly for RTL.
     */
    private int[] pageLefts;
    /**
     * Child count seen by the last layout; a change reallocates pageLefts and re-applies the
     * current or restore page.
     */
    private int lastChildCount;
    /**
     * Lazy caches of page scroll and centering offset per index, -1 meaning not computed yet; the
     * scaled array serves any childrenScale other than 1 and is only valid for the scale in force
     * when it was filled, which is why measuring resets all three.
     */
    private int[] cachedPageScroll;
    private int[] cachedPageOffset;
    private int[] cachedScaledPageScroll;
    private float dragViewOriginLeft;
    /**
     * Pending reorder step posted with REORDER_DELAY; removed when the hover target changes or
     * reordering ends.
     */
    private Runnable hoverRunnable;
    /**
     * Read by isReorderingDragging and onLayout; while true, layout doesn't re-scroll to the
     * current page.
     */
    private boolean isReordering;
    /**
     * Countdown before postReorderCallback runs; endReordering sets it to postReorderTotal, and
     * both the drag-page animation end and each computeScroll commit decrement it.
     */
    private int postReorderRemaining;
    private Runnable postReorderCallback;
    /**
     * Touch point mapped through this view's matrix into parent coordinates; scrollTo and
     * setScaleX map it back to get the finger's local position when the view moves under a still
     * finger.
     */
    private float parentDownX;
    private float parentDownY;
    /**
     * Drives animated page changes; computeScroll reads its current x on every frame.
     */
    protected PageScroller scroller;
    /**
     * Committed page index; while an animation runs its target is held in nextPage instead.
     */
    protected int currentPage;
    /**
     * Platform touch slop in pixels: full slop starts scrolling, two thirds of it starts
     * pre-moving, and under half of it left in a snap makes a down count as a tap.
     */
    protected int touchSlop;
    /**
     * Speed (150 dp/s) above which a short move still starts pre-moving; doubled when the drag
     * began on an item, and a lifted second pointer faster than twice this settles the page.
     */
    protected int preScrollVelocity;
    /**
     * Scroll position as requested, before cycle wrapping or edge clamping; scrollBy and
     * animations continue from it so motion stays continuous across a wrap or an edge.
     */
    protected int unboundedScrollX;
    /**
     * Length of one full pass over all pages including spacing; cycle scrolling wraps scroll
     * values modulo this.
     */
    protected int cycleX;
    /**
     * Receives page count, target page and per-frame scroll position.
     */
    protected IndicatorListener indicator;
    /**
     * Scroll position as displayed, including the rubber-band amount during overscroll while the
     * real scroll stays pinned at the edge; getScreenCenter reads it.
     */
    protected int currentScrollX;
    /**
     * Page being dragged during a reorder, or null.
     */
    protected View draggedView;
    protected int screenWidth;
    /**
     * Target of the running page animation, -1 when none; computeScroll commits it when the
     * scroller finishes.
     */
    protected int nextPage = -1;
    /**
     * -1001 means no restore pending; otherwise onLayout jumps to this page after the child count
     * changes.
     */
    protected int restorePage = -1001;
    /**
     * 0 idle, 1 scrolling, 4 pre-moving (scrolling while children still get events), 5 reordering;
     * states 2 and 3 make a release snap to the previous or next page.
     */
    protected int touchState = 0;
    /**
     * True between handlePageBeginMove and endPageMoving; blocks
     * requestDisallowInterceptTouchEvent and makes dispatchDraw feed the indicator.
     */
    protected boolean isPageMovingFlag = false;
    private boolean isScrollAnimationStarted = false;
    /**
     * Factor applied to every page width in getScaledChildWidth and so to every page position.
     */
    protected float childrenScale = 1.0F;
    private ArrayList<PagedViewListener> pageSwitchListeners = new ArrayList<>();
    /**
     * Scratch range filled by getVisiblePageRange for drawing.
     */
    protected int[] drawRange = new int[2];
    /**
     * Caller's wish for cyclic scrolling; isCycleEnabled only follows it while there are at least
     * two pages, rechecked on every child add or removal.
     */
    private boolean cycleRequested = false;
    /**
     * Launcher orientation recorded by onLayout; a different value marks an orientation change.
     */
    private int lastLauncherMode = 0;
    /**
     * Set after an orientation change so a layout re-scrolls to the current page once positions
     * are valid.
     */
    private boolean needsScrollRestore = false;
    /**
     * While true in RTL, each layout re-scrolls to the current page; cleared by the first layout
     * that doesn't meet the conditions.
     */
    private boolean needsScrollRestoreRtl = true;
    protected boolean isCycleEnabled = true;
    /**
     * -1 means derive spacing from the first child in the next onMeasure.
     */
    private int pageSpacing = -1;
    /**
     * Spacing at the last layout; updateChildrenScale relays out when it differs.
     */
    private int lastPageSpacing = -1;
    /**
     * Cleared once the first layout has scrolled to a valid current page.
     */
    protected boolean isFirstLayout = true;
    /**
     * Guards beginScrollSession and endScrollSession so each hook runs once per session.
     */
    protected boolean isScrollStarted = false;
    protected boolean isSettling = false;
    /**
     * Scratch page range used by reordering and free scroll.
     */
    protected int[] visiblePageRange = new int[2];
    /**
     * True while a reorder settles; suppresses the invalidate calls in animateScrollTo and
     * computeScroll until the drag-page animation ends.
     */
    protected boolean isAnimatingReorder = false;
    /**
     * Index a reorder step is already queued for, -1 if none, so repeated moves over the same page
     * don't post it again.
     */
    private int pendingHoverPageIndex = -1;
    private boolean reorderingStarted = false;
    /**
     * Number of completions endReordering waits for: the page snap commit and the drag-page
     * animation.
     */
    private int postReorderTotal = 2;
    protected boolean isOverscrollEnabled = true;
    private boolean isFreeScrollEnabled = false;
    private int freeScrollMinX = -1;
    private int freeScrollMaxX = -1;
    /**
     * Viewport size from the last measure spec, shifted by the viewport offset in onLayout.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private Rect viewportRect = new Rect();
    /**
     * 2 dp rounded to pixels, the reversal slop in handlePointerMove; the half value applies near
     * the edge the finger moves toward. At density 3 they are 6 and 3 px.
     */
    private final int touchSlopPx = (int) (getResources().getDisplayMetrics().density * 2.0F + 0.5F);
    private final int halfTouchSlopPx = (int) (touchSlopPx / 2.0F + 0.5F);
    /**
     * When true, computeFlingPosition applies no damping.
     */
    private boolean useSimpleFling = false;
    /**
     * Chooses between the damped, velocity-led position from computeFlingPosition and the raw
     * finger position.
     */
    private boolean useVelocityScroll = true;
    /**
     * Milliseconds of current velocity added as lead in computeFlingPosition: 1000 px/s gives 18
     * px.
     */
    protected int velocityScale = 18;
    /**
     * Last positions used by the onPointerDown, onPointerMove and onPointerUp path.
     */
    private float lastMotionX = 0.0F;
    private float lastMotionY = 0.0F;
    /**
     * When true, finger movement only invalidates instead of calling scrollBy.
     */
    protected boolean useInvalidateScroll = false;
    /**
     * Cleared after the first long-press cancellation in a gesture and re-armed on each down in
     * onInterceptTouchEvent.
     */
    protected boolean isLongPressCheckActive = true;
    /**
     * Set when a second pointer goes down; onTouchEvent then picks the lifting pointer's tracker
     * by id on ACTION_UP.
     */
    private boolean hasSecondPointer = false;
    /**
     * Doubles the pre-move speed threshold in determineScrollingStart.
     */
    protected boolean isMovingFromItem = false;
    /**
     * Holds up to two pointer trackers; created in the constructor before initViewState runs.
     */
    private TouchTracker pointerManager;

    public VSPagedView(Context context) {
        this(context, (AttributeSet) null);
    }

    public VSPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Haptics are switched off, and the tracker is created before initViewState so later touch
     * handling finds it.
     */
    public VSPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setHapticFeedbackEnabled(false);
        this.pointerManager = new TouchTracker(this.getContext());
        this.initViewState();
    }

    /**
     * Keeps the dragged page under the finger: translationX adds finger movement, scroll change
     * since down, and the shift of the page's left edge from its original slot, so a finger 30 px
     * right of its down point after the view scrolled 100 px gives 130 plus any slot shift.
     * translationY adds finger movement to a fixed lift of ratio times the window height, using
     * the multi-window height in that mode.
     */
    private void updateDragViewTranslationDuringDrag() {
        if (this.draggedView != null) {
            float translationX = this.lastTouchX - this.downMotionX + (this.getScrollX() - this.scrollXAtDown) + (this.dragViewOriginLeft - this.draggedView.getLeft());
            float ratio;
            int height;
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMultiWindowMode()) {
                ratio = ScreenUtils.getDragTranslationRatio();
                height = FenvaTecLauncher.getInstance().getMultiWindowHeight();
            } else {
                ratio = ScreenUtils.getDragTranslationRatio();
                height = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
            }
            float offsetY = ratio * height;
            float translationY = this.lastTouchY - this.downMotionY + offsetY;
            this.draggedView.setTranslationX(translationX);
            this.draggedView.setTranslationY(translationY);
            LogUtils.debug("Launcher.Reorder", "PagedView.updateDragViewTranslationDuringDrag(): " + translationX + ", " + translationY);
        }
    }

    // Damps the finger position so that scrolling follows the fling velocity smoothly.
    private float computeFlingPosition(PointerTracker tracker, float ev) {
        // Leads the finger by the distance the current velocity covers in velocityScale ms, then
        // eases the scrolled position toward that lead: with 2000 px/s and scale 18 the lead is 36
        // px, so finger x 500 predicts 536.
        int curX = (int) ev;
        VelocityTracker velocityTracker = this.velocityTracker;
        velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        int velocityX = (int) velocityTracker.getXVelocity(tracker.getPointerId());
        int direction = tracker.getDirection();
        int lastDamping = tracker.getLastDamping();
        int flingCount = tracker.getFlingCount();
        int decayFactor = tracker.getDecayFactor();
        float scrolledX = tracker.getScrolledX();
        float lastRawX = tracker.getLastRawX();
        int flingDeltaX = velocityX * this.velocityScale / 1000;
        int screenWidth = this.screenWidth;
        int pageEdgeGap = this.pageEdgeGap;
        int usableWidth = screenWidth - pageEdgeGap;
        // edgeDelta grows as the finger nears the edge it moves toward: it is the lead scaled by
        // how much usable width lies ahead, reaching the full lead at the edge inset and zero at
        // the far side.
        int edgeDelta = Math.abs((usableWidth - (direction == 1 ? curX - pageEdgeGap : screenWidth - curX - pageEdgeGap)) * flingDeltaX / usableWidth);
        float fling = flingDeltaX + ev;
        // Gap between the last scrolled position and the prediction; with scrolledX 520 and
        // prediction 536 it is -16.
        int flingDeltaX2 = (int) (scrolledX - fling);
        // An unchanged raw x reuses the leftover gap instead of counting a new sample, so repeated
        // events keep converging.
        if (lastRawX == ev) {
            flingDeltaX2 = this.pendingScrollDelta;
        } else {
            flingCount++;
            tracker.setFlingCount(flingCount);
        }
        int absFlingDeltaX2 = Math.abs(flingDeltaX2);
        int damping;
        if (!this.useSimpleFling) {
            // Decay starts at 10, 9, 8 for the first three samples, then drops by one on odd
            // samples until it reaches 5: sample 3 gives 7, sample 5 gives 6, sample 7 gives 5.
            if (flingCount < 3) {
                decayFactor = 10 - flingCount;
            } else if (decayFactor >= 6 && flingCount % 2 != 0) {
                decayFactor--;
            }
            int linearDamping = tracker.getDamper().computeDamping(absFlingDeltaX2 - edgeDelta, absFlingDeltaX2);
            damping = tracker.getDamper().computeSteppedDamping(absFlingDeltaX2 * decayFactor / 10, absFlingDeltaX2, flingCount);
            // Damper mode picks the blend: mode 1 averages linear, stepped and previous damping;
            // other nonzero modes weight linear twice; mode 0 weights stepped twice once a
            // previous damping exists and otherwise uses stepped alone.
            if (tracker.getDamper().mode != 0) {
                if (tracker.getDamper().mode == 1) {
                    damping = (linearDamping + damping + lastDamping) / 3;
                } else {
                    damping = (damping + lastDamping + linearDamping * 2) / 4;
                }
            } else if (lastDamping != -1) {
                damping = (linearDamping + lastDamping + damping * 2) / 4;
            }
            tracker.setDecayFactor(decayFactor);
        } else {
            damping = 0;
        }
        // Damping shrinks the gap toward zero without flipping its sign: a gap of -16 with damping
        // 10 leaves -6, giving 530. A gap no larger than the damping leaves the prediction
        // unchanged.
        if (absFlingDeltaX2 > damping) {
            this.pendingScrollDelta = flingDeltaX2 > 0 ? flingDeltaX2 - damping : flingDeltaX2 + damping;
            tracker.setLastDamping(damping);
        } else {
            this.pendingScrollDelta = 0;
            tracker.setLastDamping(absFlingDeltaX2);
        }
        float result = fling + this.pendingScrollDelta;
        tracker.setLastRawX(ev);
        // Unless the drag just reversed, the position doesn't move back against the drag
        // direction: direction 2 holds at scrolledX when the result isn't ahead of it, and
        // direction 1 likewise in the other sense.
        if (!this.isDirectionFlipped && (direction == 2 && scrolledX >= result || direction == 1 && scrolledX <= result)) {
            return scrolledX;
        }
        return result;
    }

    /**
     * Chooses the release target for one pointer. A move is significant past 40% of the current
     * page's scaled width, a fling needs over 25 px of total motion and speed above
     * getFlingThresholdVelocity, and a fling against a move longer than 33% stays on the current
     * page. In LTR a finger moving toward larger x targets currentPage minus the page step and
     * toward smaller x plus it, mirrored in RTL; at an end without cycling, or with no clear
     * intent, it snaps to the nearest page. On a 1000 px page, dragging 450 px right then flinging
     * left stays put.
     */
    private void settlePageAfterFling(PointerTracker tracker, float x, float y, int xVelocity, int yVelocity) {
        if (tracker == null) {
            return;
        }
        float touchInitialPoint = tracker.getDownX();
        float totalMotion = tracker.getTotalMotion();
        int displacement = (int) (x - touchInitialPoint);
        int currentPageSize = this.getScaledChildWidth(this.getPageAt(this.currentPage));
        float absDisplacement = Math.abs(displacement);
        float pageSize = currentPageSize;
        boolean isSignificantMove = absDisplacement > 0.4F * pageSize;
        float newTotalMotion = totalMotion + Math.abs(this.lastMotionX - x);
        tracker.setTotalMotion(newTotalMotion);
        boolean isFling = newTotalMotion > 25.0F && Math.abs(xVelocity) > this.getFlingThresholdVelocity();
        boolean returnToOriginalPage = Math.abs(displacement) > pageSize * 0.33F && Math.signum(xVelocity) != Math.signum(displacement) && isFling;
        PageScroller scroller = this.scroller;
        // A still-running snap is ended at its target page first, so the step is counted from
        // where the page was heading.
        if (scroller != null && !scroller.isFinished()) {
            this.scroller.abortAnimation();
            this.currentPage = this.nextPage;
            this.setNextPage(-1);
        }
        boolean movedBackward = VSDeviceUtils.isRtl() ? displacement > 0 : displacement < 0;
        boolean flungBackward = VSDeviceUtils.isRtl() ? xVelocity > 0 : xVelocity < 0;
        int whichPage;
        if ((isSignificantMove && !movedBackward && !isFling || isFling && !flungBackward) && (this.currentPage > 0 || this.isCycleEnabled)) {
            whichPage = this.currentPage;
            if (!returnToOriginalPage) {
                whichPage -= DeviceUtils.getPageStep(this.isDualPageActive());
            }
        } else {
            if ((!isSignificantMove || !movedBackward || isFling) && (!isFling || !flungBackward)
                    || this.currentPage >= this.getChildCount() - 1 && !this.isCycleEnabled) {
                this.snapToNearestPage();
                return;
            }
            whichPage = this.currentPage;
            if (!returnToOriginalPage) {
                whichPage += DeviceUtils.getPageStep(this.isDualPageActive());
            }
        }
        this.snapToPageWithVelocity(whichPage, xVelocity);
    }

    /**
     * Applies the view's transform and then its left and top, giving parent coordinates; the
     * returned array is the shared TEMP_POINT.
     */
    private float[] mapPointFromChild(View view, float x, float y) {
        float[] point = TEMP_POINT;
        point[0] = x;
        point[1] = y;
        view.getMatrix().mapPoints(TEMP_POINT);
        TEMP_POINT[0] += (float) view.getLeft();
        TEMP_POINT[1] += (float) view.getTop();
        return TEMP_POINT;
    }

    /**
     * Sets thresholds from ViewConfiguration and density: at density 3 the snap speed threshold is
     * 510 px/s, the minimum snap speed 4500 px/s and the pre-move speed 450 px/s. Dual-page RTL
     * starts on page 1 because that mode begins screens on odd pages. The edge inset and snap
     * boundaries come from display width: 1080 px gives 90, 270 and 810.
     */
    private void initViewState() {
        this.scroller = new PageScroller(this.getContext());
        this.setDefaultInterpolator(new ScrollInterpolator());
        if (FenvaTecLauncherEnvironmentManager.getInstance().isDualPageMode() && VSDeviceUtils.isRtl()) {
            this.currentPage = 1;
        } else {
            this.currentPage = 0;
        }
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = this.getResources().getDisplayMetrics().density;
        this.density = density;
        this.flingThresholdVelocity = (int) (FLING_THRESHOLD_BASE * density);
        this.snapVelocityThreshold = (int) (170.0F * density);
        this.minSnapVelocity = (int) (1500.0F * density);
        this.preScrollVelocity = (int) (density * 150.0F);
        this.setOnHierarchyChangeListener(this);
        this.setWillNotDraw(false);
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        this.screenWidth = widthPixels;
        this.pageEdgeGap = widthPixels / 12;
        this.leftSnapBoundary = widthPixels / 4;
        this.rightSnapBoundary = widthPixels * 3 / 4;
    }

    /**
     * Obtains a tracker on first use after each release, then records the event.
     */
    private void addVelocityTrackerMovement(MotionEvent ev) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);
    }

    /**
     * Inverse of mapPointFromChild: removes the left and top offset, then applies the inverted
     * view matrix; returns the shared TEMP_POINT.
     */
    private float[] mapPointToChild(View view, float x, float y) {
        TEMP_POINT[0] = x - view.getLeft();
        TEMP_POINT[1] = y - view.getTop();
        view.getMatrix().invert(INVERSE_MATRIX);
        INVERSE_MATRIX.mapPoints(TEMP_POINT);
        return TEMP_POINT;
    }

    /**
     * Finds the page whose laid-out center lies closest to the viewport center at the given
     * scroll, using child lefts rather than computed offsets; snapToNearestPage uses it in RTL. In
     * dual-page mode the result's distance from currentPage is doubled, so current 4 with nearest
     * 5 gives 6.
     */
    private int getNearestPageIndex(int scrollX) {
        int screenCenter = this.getViewportOffsetX() + scrollX + this.getViewportWidth() / 2;
        int childCount = this.getChildCount();
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        for (int i = 0; i < childCount; i++) {
            int halfLayoutWidth = this.getPageAt(i).getMeasuredWidth() / 2;
            int childDelta = Math.abs(this.getViewportOffsetX() + this.getChildOffsetInViewport(i) + halfLayoutWidth - screenCenter);
            if (childDelta < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenterIndex = i;
                minDistanceFromScreenCenter = childDelta;
            }
        }
        return this.isDualPageActive() ? minDistanceFromScreenCenterIndex + (minDistanceFromScreenCenterIndex - this.currentPage) : minDistanceFromScreenCenterIndex;
    }

    /**
     * maxScrollX is the last page's aligned scroll; cycleX is the last page's start plus its width
     * and spacing, less the first offset. With three 1000 px pages, a 40 px centering offset and
     * 40 px spacing, page scrolls are 40, 1080 and 2120, so maxScrollX is 2080 and cycleX 3120,
     * three strides of 1040.
     */
    private void updateScrollBounds() {
        int pageCount = this.getChildCount();
        if (pageCount > 0) {
            int lastIndex = pageCount - 1;
            this.maxScrollX = this.getPageScrollX(lastIndex) - this.getPageOffsetX(lastIndex);
            this.cycleX = this.getPageScrollX(lastIndex) + this.getScaledChildWidth(this.getChildAt(lastIndex)) + this.pageSpacing - this.getPageOffsetX(0);
        } else {
            this.maxScrollX = 0;
            this.cycleX = 0;
        }
    }

    /**
     * Cubic ease-out: 0 maps to 0, 1 to 1 and 0.5 to 0.875, so small overscrolls respond strongly
     * and larger ones flatten.
     */
    private float easeOutCubic(float t) {
        float shifted = t - 1.0F;
        return shifted * shifted * shifted + 1.0F;
    }

    /**
     * Stops the scroller before a new scroll replaces it.
     */
    private void cancelScroller() {
        this.scroller.abortAnimation();
    }

    /**
     * Returns 0 at 0.5, negative below and positive above, staying within about ±0.23 for inputs
     * in [0, 1]; snapToPageWithVelocity uses it to bend the effective distance.
     */
    private float sineInterpolate(float f) {
        return (float) Math.sin((float) ((f - 0.5F) * 0.4712389167638204));
    }

    /**
     * Returns to idle: resets both pointer trackers, drops the velocity tracker and ends any
     * reorder in progress.
     */
    private void resetTouchState() {
        this.touchState = 0;
        TouchTracker pointerManager = this.pointerManager;
        if (pointerManager != null) {
            pointerManager.reset();
        }
        this.releaseVelocityTracker();
        this.endReordering();
    }

    /**
     * Returns the page whose center lies closest to the dragged page's visual center, or -1
     * without a drag. If that is the page's own slot, in LTR a finger within 150 px of the left
     * edge targets the next lower index and one within 150 px of the dragged page's width targets
     * the next higher; RTL swaps the two, and both stop at the ends.
     */
    private int getNearestHoverOverPageIndex(float x) {
        View draggedView = this.draggedView;
        int minIndex = -1;
        if (draggedView != null) {
            // Includes translationX, so the center follows the finger rather than the slot.
            int dragViewCenter = (int) (draggedView.getLeft() + this.draggedView.getMeasuredWidth() / 2 + this.draggedView.getTranslationX());
            LogUtils.debug("Launcher.Reorder", "motionX: " + x + ", dragX: " + dragViewCenter + ", mUnboundedScrollX: " + this.unboundedScrollX);
            this.getFullPageRange(this.visiblePageRange);
            int minDistance = Integer.MAX_VALUE;
            int originalIndex = this.indexOfChild(this.draggedView);
            LogUtils.debug("Launcher.Reorder", "getNearestHoverOverPageIndex: " + this.visiblePageRange[0] + ", " + this.visiblePageRange[1]);
            for (int i = this.visiblePageRange[0]; i <= this.visiblePageRange[1]; i++) {
                View layout = this.getPageAt(i);
                int distance = Math.abs(dragViewCenter - (layout.getLeft() + layout.getMeasuredWidth() / 2));
                if (distance < minDistance) {
                    minIndex = i;
                    minDistance = distance;
                }
            }
            LogUtils.debug("Launcher.Reorder", "minIndex: " + minIndex + ", originIndex: " + originalIndex + ", minDistance: " + minDistance);
            if (VSDeviceUtils.isRtl()) {
                if (minIndex == originalIndex) {
                    if (originalIndex < this.getChildCount() - 1 && Math.abs(x) < 150.0F) {
                        minIndex = originalIndex + 1;
                    } else if (originalIndex > 0 && Math.abs(x - this.draggedView.getMeasuredWidth()) < 150.0F) {
                        minIndex = originalIndex - 1;
                    }
                }
            } else if (minIndex == originalIndex) {
                if (originalIndex <= 0 || !(Math.abs(x) < 150.0F)) {
                    if (originalIndex < this.getChildCount() - 1 && Math.abs(x - this.draggedView.getMeasuredWidth()) < 150.0F) {
                        minIndex = originalIndex + 1;
                    }
                } else {
                    minIndex = originalIndex - 1;
                }
            }
            LogUtils.debug("Launcher.Reorder", "minIndex: " + minIndex);
        }
        return minIndex;
    }

    /**
     * Clears, recycles and nulls the tracker, so the next addVelocityTrackerMovement starts a
     * fresh sample set.
     */
    private void releaseVelocityTracker() {
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.clear();
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Passes count and page only when total is positive and current lies in [0, total]; zero pages
     * clear the total, and any other pair, such as current -1, is ignored.
     */
    private void updateIndicator(int total, int current) {
        if (this.indicator != null) {
            LogUtils.debug("VSLauncher.PagedView", "updateIndicator setTotal and level totalPage:" + total + ",currentPage:" + current);
            if (total > 0 && current >= 0 && current <= total) {
                this.indicator.setTotalLevel(total);
                this.indicator.setCurrentLevel(current);
            } else if (total == 0) {
                this.indicator.setTotalLevel(0);
            }
        }
    }

    /**
     * Animates the dragged page back to translationX dragOriginX, the same vertical lift used
     * during the drag, and the workspace page scale (0.8 when no presenter is reachable). Its end
     * counts as one completion for endReordering and clears isAnimatingReorder so invalidation
     * resumes.
     */
    private void animateDragViewToOriginalPosition() {
        LogUtils.debug("Launcher.Reorder", "animateDragViewToOriginalPosition: " + this.draggedView);
        if (this.draggedView != null) {
            AnimatorSet anim = new AnimatorSet();
            anim.setDuration(REORDER_ANIM_DURATION);
            float ratio;
            int height;
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMultiWindowMode()) {
                ratio = ScreenUtils.getDragTranslationRatio();
                height = FenvaTecLauncher.getInstance().getMultiWindowHeight();
            } else {
                ratio = ScreenUtils.getDragTranslationRatio();
                height = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
            }
            float translationY = ratio * height;
            float cellScale = 0.8F;
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspace() != null
                    && FenvaTecLauncher.getInstance().getWorkspace().getPresenter() != null) {
                cellScale = FenvaTecLauncher.getInstance().getWorkspace().getPresenter().getPageScale();
            }
            anim.playTogether(ObjectAnimator.ofFloat(this.draggedView, "translationX", new float[]{this.dragOriginX}),
                    ObjectAnimator.ofFloat(this.draggedView, "translationY", new float[]{translationY}),
                    ObjectAnimator.ofFloat(this.draggedView, "scaleX", new float[]{cellScale}),
                    ObjectAnimator.ofFloat(this.draggedView, "scaleY", new float[]{cellScale}));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    VSPagedView.this.onPostReorderingAnimationCompleted();
                    VSPagedView.this.invalidate();
                    VSPagedView.this.isAnimatingReorder = false;
                }
            });
            anim.start();
        }
    }

    /**
     * Scroll at which the current page is aligned: its pageLefts entry in RTL, page scroll minus
     * centering offset otherwise; a tap release compares it with getScrollX.
     */
    private int getCurrentPageScroll() {
        if (VSDeviceUtils.isRtl()) {
            return this.getPageLeft(this.currentPage);
        }
        return this.getPageScrollX(this.currentPage) - this.getPageOffsetX(this.currentPage);
    }

    /**
     * Counts down one completion; the callback runs only when the count reaches exactly zero and
     * is then dropped, so it runs once. computeScroll calls this on every commit, so outside a
     * reorder there is just no callback to run.
     */
    private void onPostReorderingAnimationCompleted() {
        LogUtils.debug("Launcher.Reorder", "onPostReorderingAnimationCompleted");
        LogUtils.debug("Launcher.Reorder", "mPostReorderingPreZoomInRemainingAnimationCount: " + this.postReorderRemaining);
        int remaining = --this.postReorderRemaining;
        Runnable callback = this.postReorderCallback;
        if (callback != null && remaining == 0) {
            callback.run();
            this.postReorderCallback = null;
        }
    }

    /**
     * Turning free scroll on recomputes its bounds and pulls the current page into the full page
     * range; overscroll is set to the opposite of free scroll.
     */
    private void setEnableFreeScroll(boolean enableFreeScroll) {
        this.isFreeScrollEnabled = enableFreeScroll;
        if (enableFreeScroll) {
            this.computeFreeScrollBounds();
            this.getFullPageRange(this.visiblePageRange);
            if (this.getCurrentPage() < this.visiblePageRange[0]) {
                this.setCurrentPage(this.visiblePageRange[0]);
            } else if (this.getCurrentPage() > this.visiblePageRange[1]) {
                this.setCurrentPage(this.visiblePageRange[1]);
            }
        }
        this.setEnableOverscroll(!enableFreeScroll);
    }

    private void setUnboundedScrollX(int x) {
        this.unboundedScrollX = x;
        LogUtils.debug("VSLauncher.PagedView", "setUnboundedScrollX mUnboundedScrollX : " + this.unboundedScrollX);
    }

    public boolean isTouchActive() {
        return this.touchState != 0;
    }

    /**
     * Allocates the three caches filled with -1 so getPageScrollX and getPageOffsetX recompute
     * lazily; with no children they become null and both getters return 0. Runs on every child add
     * or removal, on measure and on spacing change.
     */
    protected void resetPageCaches() {
        int childCount = this.getChildCount();
        if (childCount == 0) {
            this.cachedPageScroll = null;
            this.cachedPageOffset = null;
            this.cachedScaledPageScroll = null;
            return;
        }
        this.cachedPageScroll = new int[childCount];
        this.cachedPageOffset = new int[childCount];
        this.cachedScaledPageScroll = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            this.cachedPageScroll[i] = -1;
            this.cachedPageOffset[i] = -1;
            this.cachedScaledPageScroll[i] = -1;
        }
    }

    public void onContentChanged() {
    }

    public void clearPostReorderFlag() {
        this.isReordering = false;
    }

    /**
     * Runs only after a reorder started. It cancels any queued hover step and installs a callback
     * that clears the reorder flag and sets free scroll to match the menu state once both the page
     * snap and the drag-page animation have finished. The snap passes duration 0, which
     * animateScrollTo turns into a duration equal to the pixel distance.
     */
    void endReordering() {
        if (!this.reorderingStarted) {
            return;
        }
        LogUtils.debug("Launcher.Reorder", "endReordering");
        this.reorderingStarted = false;
        this.removeCallbacks(this.hoverRunnable);
        this.pendingHoverPageIndex = -1;
        this.postReorderCallback = new Runnable() {
            @Override
            public void run() {
                VSPagedView.this.clearPostReorderFlag();
                boolean isMenu = FenvaTecLauncher.getInstance().isMenuState();
                if (isMenu) {
                    VSPagedView.this.enableFreeScroll();
                } else {
                    VSPagedView.this.disableFreeScroll();
                }
            }
        };
        this.postReorderRemaining = this.postReorderTotal;
        this.isAnimatingReorder = true;
        // Snaps to the dragged page's current index, which may differ from where the drag began.
        this.snapToPage(this.indexOfChild(this.draggedView), 0);
        // Runs before draggedView is cleared, since the animation reads that view.
        this.animateDragViewToOriginalPosition();
        this.draggedView = null;
        // Workspace previews are rebuilt since the page order may have changed.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            VSWorkspacePreview preview = launcher.getBackWorkspacePreview();
            if (preview != null) {
                preview.rebuildPreviews();
            }
        }
    }

    public void enableFreeScroll() {
        this.setEnableFreeScroll(true);
    }

    public void disableFreeScroll() {
        this.setEnableFreeScroll(false);
    }

    /**
     * Bounds are the lefts of the first and last pages of the full range, swapped in RTL where the
     * last index lies leftmost.
     */
    void computeFreeScrollBounds() {
        this.getFullPageRange(this.visiblePageRange);
        int lastPage;
        if (VSDeviceUtils.isRtl()) {
            this.freeScrollMinX = this.getPageLeft(this.visiblePageRange[1]);
            lastPage = this.visiblePageRange[0];
        } else {
            this.freeScrollMinX = this.getPageLeft(this.visiblePageRange[0]);
            lastPage = this.visiblePageRange[1];
        }
        this.freeScrollMaxX = this.getPageLeft(lastPage);
    }

    /**
     * Unlike resetTouchState, leaves touch state and the velocity tracker as they are.
     */
    public void resetPointerTracking() {
        TouchTracker pointerManager = this.pointerManager;
        if (pointerManager != null) {
            pointerManager.reset();
        }
    }

    /**
     * Subclasses return false to keep single-page layout even in dual-page mode.
     */
    protected boolean supportsDualPage() {
        return true;
    }

    public boolean isDualPageActive() {
        return this.supportsDualPage() && FenvaTecLauncherEnvironmentManager.getInstance().isDualPageMode();
    }

    /**
     * Sets the -1 sentinel so the next onMeasure derives spacing from the first child again.
     */
    public void resetPageSpacing() {
        this.pageSpacing = -1;
    }

    /**
     * Returns how far a screen center is from a page's center in page strides, clamped to [-1, 1],
     * 0 meaning centered. RTL without cycling measures against pageLefts and the gap to the
     * neighbouring page; otherwise page scroll positions are used, and in cycle mode an index
     * outside [0, count) is wrapped and shifted by whole cycleX lengths. With the three-page
     * layout above on a 1080 px view, page 1's center is 1080 - 40 + 540 = 1580, so a center of
     * 2100 gives (2100 - 1580) / 1040 = 0.5.
     */
    protected float computePageProgress(int scrollX, View child, int pageIndex) {
        float progress;
        if (VSDeviceUtils.isRtl() && !this.isCycleEnabled) {
            int halfScreenWidth = this.getViewportWidth() / 2;
            int childCount = this.getChildCount();
            int delta = scrollX - (this.getPageLeft(pageIndex) + halfScreenWidth);
            int neighboringPageIndex = pageIndex + 1;
            if (delta < 0 && !VSDeviceUtils.isRtl() || delta > 0 && VSDeviceUtils.isRtl()) {
                neighboringPageIndex = pageIndex - 1;
            }
            int neighboringPageWidth;
            if (neighboringPageIndex >= 0 && neighboringPageIndex <= childCount - 1) {
                neighboringPageWidth = Math.abs(this.getPageLeft(neighboringPageIndex) - this.getPageLeft(pageIndex));
            } else {
                // Outside the page range the stride falls back to spacing plus this page's width.
                neighboringPageWidth = this.pageSpacing + child.getMeasuredWidth();
            }
            progress = Math.min(delta / (neighboringPageWidth * 1.0F), 1.0F);
        } else {
            int halfScreenWidth = this.getMeasuredWidth() / 2;
            int screenCount = this.getChildCount();
            int childWidth;
            int pageCenter;
            if (this.isCycleEnabled) {
                int currentScreen = this.positiveModulo(pageIndex, screenCount);
                if (VSDeviceUtils.isRtl()) {
                    currentScreen = screenCount - 1 - currentScreen;
                }
                // Whole cycles the index lies away from the base range, signed by direction: index
                // -1 with three pages is one cycle back.
                int currentScreenRepeatCount = (pageIndex - this.positiveModulo(pageIndex, screenCount)) * VSDeviceUtils.getDirectionStep() / screenCount;
                childWidth = this.getScaledChildWidth(child) + this.pageSpacing;
                pageCenter = this.getPageScrollX(currentScreen) - this.getPageOffsetX(currentScreen) + halfScreenWidth + currentScreenRepeatCount * this.cycleX;
            } else {
                childWidth = this.getScaledChildWidth(child) + this.pageSpacing;
                if (VSDeviceUtils.isRtl()) {
                    pageIndex = screenCount - 1 - pageIndex;
                }
                pageCenter = this.getPageScrollX(pageIndex) - this.getPageOffsetX(pageIndex) + halfScreenWidth;
            }
            progress = Math.min((scrollX - pageCenter) / (childWidth * 1.0F), 1.0F);
        }
        return Math.max(progress, -1.0F);
    }

    /**
     * getScreenCenter follows currentScrollX, so rubber-band overscroll shows in the progress.
     */
    public float getPageProgress(View child, int pageIndex) {
        return this.computePageProgress(this.getScreenCenter(), child, pageIndex);
    }

    // Modulo that always returns a value in [0, count).
    public int positiveModulo(int index, int count) {
        // A zero count returns 0 rather than dividing by zero; otherwise -1 with 3 gives (-1 % 3 +
        // 3) % 3 = 2.
        if (count == 0) {
            return 0;
        }
        return (index % count + count) % count;
    }

    /**
     * Measured width, capped to the environment's maximum page width when the launcher orientation
     * value is 1, then multiplied by childrenScale; null gives 0. A 1000 px page at scale 0.8
     * counts as 800 px in every page position.
     */
    protected int getScaledChildWidth(View child) {
        if (child == null) {
            return 0;
        }
        int originWidth = child.getMeasuredWidth();
        return (int) ((FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getOrientation() == 1
                && FenvaTecLauncherEnvironmentManager.getInstance() != null
                && originWidth > FenvaTecLauncherEnvironmentManager.getInstance().getMaxPageWidth()
                ? FenvaTecLauncherEnvironmentManager.getInstance().getMaxPageWidth() : originWidth) * this.childrenScale);
    }

    /**
     * Overscroll goes through edge resistance unless a subclass routes it elsewhere.
     */
    protected void applyOverscrollScroll(float amount) {
        this.applyEdgeResistance(amount);
    }

    /**
     * Move step of the public pointer path paired with onPointerDown and onPointerUp. Horizontal
     * distance from the first pointer's down point must exceed touch slop to enter scrolling,
     * which then lasts until onPointerUp. A move with dx 10 and dy 20 gives atan(2), about 63
     * degrees, and is ignored.
     */
    public void onPointerMove(float x, float y) {
        if (LogUtils.DEBUG) {
            LogUtils.debug("VSLauncher.PagedView", "onPointerMove motionX is " + x + " motionY is " + y);
        }
        if (this.pointerManager.getFirstPointer() == null) {
            LogUtils.debug("VSLauncher.PagedView", "onPointerMove pointer0 is null");
            return;
        }
        int dx = (int) Math.abs(x - this.pointerManager.getFirstPointer().getDownX());
        int dy = (int) Math.abs(y - this.pointerManager.getFirstPointer().getDownY());
        float absDx = dx;
        // Zero horizontal movement is dropped up front, which also keeps the angle division
        // defined.
        if (Float.compare(absDx, 0.0F) == 0) {
            return;
        }
        // Ignore mostly vertical movement (steeper than 60 degrees).
        if ((float) Math.atan(dy * 1.0F / absDx) > 1.0471976F) {
            return;
        }
        if (dx > this.touchSlop) {
            this.touchState = 1;
        }
        if (this.touchState == 1) {
            this.handlePageBeginMove();
            float scrollX = this.lastMotionX - x;
            // Moves under 1 px leave lastMotionX alone, so sub-pixel steps add up until they reach
            // a whole pixel.
            if (Math.abs(scrollX) >= 1.0F) {
                this.totalMotionDelta += scrollX;
                this.lastTouchTime = System.nanoTime() / 1E09F;
                if (!this.useInvalidateScroll) {
                    this.scrollBy((int) scrollX, 0);
                    if (LogUtils.DEBUG) {
                        LogUtils.debug("VSLauncher.PagedView", "onTouchEvent().Scrolling: " + scrollX);
                    }
                } else {
                    this.invalidate();
                }
                this.lastMotionX = x;
            } else {
                this.awakenScrollBars();
            }
            float moveDelta = this.pointerManager.getFirstPointer().getTotalMotion() + Math.abs(scrollX);
            this.pointerManager.getFirstPointer().setTotalMotion(moveDelta);
        }
    }

    /**
     * Settles only if the move had entered scrolling; the state returns to idle either way.
     */
    public void onPointerUp(float x, float y, int velocityX, int velocityY) {
        if (LogUtils.DEBUG) {
            LogUtils.debug("VSLauncher.PagedView", "onPointerUp velocityX is " + velocityX + " velocityY is " + velocityY);
        }
        if (this.touchState == 1) {
            this.settlePageAfterFling(this.pointerManager.getFirstPointer(), x, y, velocityX, velocityY);
        }
        this.touchState = 0;
    }

    /**
     * Applies a new page scale, returning early when scale, the layout flag and spacing are all
     * unchanged. Child positions are saved, a synchronous measure and layout produce the new
     * widths and offsets, and setX restores each child's visual place through its translation
     * before shiftChildrenToPage re-aligns scroll with the current page.
     */
    public void updateChildrenScale(float scale, boolean isNeedLayout) {
        LogUtils.debug("VSLauncher.PagedView", "childrenScale:" + scale + " isNeedLayout :" + isNeedLayout
                + " pageSpacing No change\uff1a" + (this.lastPageSpacing == this.pageSpacing));
        if (scale == this.childrenScale && !isNeedLayout && this.lastPageSpacing == this.pageSpacing) {
            return;
        }
        this.childrenScale = scale;
        int childCount = this.getChildCount();
        float[] childrenX = new float[childCount];
        float[] childrenY = new float[childCount];
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            childrenX[i] = child.getX();
            childrenY[i] = child.getY();
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY);
        // Measure and layout run synchronously so the new widths exist before the saved positions
        // are restored.
        this.requestLayout();
        this.measure(widthSpec, heightSpec);
        this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            child.setX(childrenX[i]);
            child.setY(childrenY[i]);
        }
        if (this.getChildCount() > 0) {
            this.shiftChildrenToPage(this.currentPage);
        }
    }

    /**
     * Animates by delta with the default interpolator and no velocity.
     */
    protected void animatePageScroll(int whichPage, int delta, int duration) {
        this.animateScrollTo(whichPage, duration, delta, false, null, 0.0F, false);
    }

    protected void animatePageScrollWithInterpolator(int whichPage, int delta, int duration, Interpolator interpolator) {
        this.animateScrollTo(whichPage, duration, delta, false, interpolator, 0.0F, false);
    }

    /**
     * Central animation entry: marks the clamped target as nextPage, starts the scroller from
     * unboundedScrollX by delta, and leaves computeScroll to apply frames and commit. Duration 0
     * becomes the pixel distance; immediate uses 0 and pulls the first step now through
     * computeScroll. With useVelocity the scroller is driven by the release speed.
     */
    protected void animateScrollTo(int whichPage, int duration, int delta, boolean immediate, TimeInterpolator interpolator, float velocity, boolean useVelocity) {
        // In dual-page mode only even pages (odd in RTL) may start a screen.
        if (this.isDualPageActive()) {
            if (VSDeviceUtils.isRtl()) {
                // The adjusted page's delta is recomputed from pageLefts against the requested
                // scroll, since the caller's delta was for the original page.
                if (whichPage % 2 == 0) {
                    whichPage++;
                    delta = this.getPageLeft(whichPage) - this.unboundedScrollX;
                }
            } else if (whichPage % 2 == 1) {
                whichPage--;
                delta = this.getPageLeft(whichPage) - this.unboundedScrollX;
            }
        }
        // Clamped so cycle indices outside the range don't reach currentPage.
        this.setNextPage(VSDeviceUtils.clamp(whichPage, 0, this.getChildCount() - 1));
        // Outside an active touch scroll the animation itself starts the page-moving phase.
        if (this.touchState != 1) {
            this.handlePageBeginMove();
        }
        this.awakenScrollBars(duration);
        int scrollDuration;
        if (immediate) {
            scrollDuration = 0;
        } else {
            scrollDuration = duration == 0 ? Math.abs(delta) : duration;
        }
        // Only a real animation opens a scroll session; an immediate jump closes it right after.
        if (scrollDuration != 0) {
            this.beginScrollSession();
        }
        // A running animation is stopped before the interpolator changes; the new one starts from
        // unboundedScrollX.
        PageScroller scroller = this.scroller;
        if (scroller != null) {
            if (!scroller.isFinished()) {
                this.cancelScroller();
            }
            if (interpolator != null) {
                this.scroller.setInterpolator(interpolator);
            } else {
                this.scroller.setInterpolator(this.defaultInterpolator);
            }
            if (useVelocity) {
                this.scroller.startScrollWithVelocity(this.unboundedScrollX, delta, scrollDuration, velocity);
            } else {
                this.scroller.startScroll(this.unboundedScrollX, 0, delta, 0, scrollDuration);
            }
        }
        if (immediate) {
            this.endScrollSession();
            this.computeScroll();
        }
        this.isScrollAnimationStarted = true;
        this.notifyPageSwitchListeners(true);
        // During a reorder the drag-page animation drives redraws, so this invalidate is skipped.
        if (!this.isAnimatingReorder) {
            this.invalidate();
        }
        // The indicator shows the target page at once rather than waiting for the commit.
        this.updateIndicator(this.getChildCount(), this.getNextPage());
    }

    protected void scrollToPageWithInterpolator(int whichPage, int duration, TimeInterpolator interpolator) {
        this.scrollToPageIndex(whichPage, duration, false, interpolator);
    }

    /**
     * Turns a page index into a scroll delta. With cycling, indices outside the range wrap and add
     * whole cycles: with three pages, -1 becomes page 2 one cycle back, so moving from page 0
     * continues leftward instead of rewinding. Without cycling the index is clamped. The target is
     * pageLefts in RTL, page scroll minus centering offset otherwise, or raw page scroll for a
     * zero-width page.
     */
    protected void scrollToPageIndex(int whichPage, int duration, boolean immediate, TimeInterpolator interpolator) {
        int pageCount = this.getChildCount();
        if (pageCount == 0) {
            return;
        }
        int cycleOffset = 0;
        int newPage;
        if (this.isCycleEnabled) {
            newPage = this.positiveModulo(whichPage, pageCount);
            int repeat = whichPage - newPage;
            cycleOffset = (VSDeviceUtils.isRtl() ? -repeat : repeat) / pageCount * this.cycleX;
        } else {
            newPage = VSDeviceUtils.clamp(whichPage, 0, this.getChildCount() - 1);
        }
        int pageX = VSDeviceUtils.isRtl() ? this.getPageLeft(newPage)
                : this.getPageWidth(newPage) <= 0 ? this.getPageScrollX(newPage) : this.getPageScrollX(newPage) - this.getPageOffsetX(newPage);
        this.animateScrollTo(newPage, duration, pageX + cycleOffset - this.unboundedScrollX, immediate, interpolator, 0.0F, false);
    }

    protected void onPageTouchHook(MotionEvent event) {
    }

    /**
     * Start of the public pointer path: stops any animation so the finger catches the page,
     * registers the first pointer and resets its motion totals and the lastMotionX baseline.
     */
    public void onPointerDown(MotionEvent event, float x, float y) {
        if (LogUtils.DEBUG) {
            LogUtils.debug("VSLauncher.PagedView", "onPointerDown motionX is " + x + " motionY is " + y);
        }
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        this.pointerManager.addFirstPointer(FenvaTecLauncher.getInstance().getDragLayer(), event);
        this.lastMotionX = x;
        this.lastMotionY = y;
        this.pointerManager.getFirstPointer().setDownX(x);
        this.pointerManager.getFirstPointer().setDownY(y);
        this.pointerManager.getFirstPointer().setTotalMotion(0.0F);
        this.totalMotionDelta = this.getScrollX();
        this.lastTouchTime = System.nanoTime() / 1E09F;
    }

    /**
     * Turns one move of one tracked pointer into scrolling. A direction state machine follows the
     * finger: direction 1 tracks the smallest x, 2 the largest, and a reversal is accepted only
     * after moving back more than flipSlop from that turning point; smaller back-steps reuse the
     * last raw x so jitter doesn't scroll. With direction 2, a turn at 600 and slop 6, a finger at
     * 597 is treated as still at the last raw x.
     */
    protected void handlePointerMove(MotionEvent ev, PointerTracker tracker) {
        if (tracker != null && !tracker.isReleased()) {
            // determineScrollingStart and its callers can pass the same event twice; the
            // event-time check handles it once.
            if (ev.getEventTime() == tracker.getLastEventTime()) {
                return;
            }
            tracker.setLastEventTime(ev.getEventTime());
            // A tracker whose pointer isn't in this event is skipped.
            if (ev.findPointerIndex(tracker.getPointerId()) == -1) {
                return;
            }
            float curX = tracker.getEventX(ev);
            float turnX = tracker.getTurnX();
            float lastX = tracker.getLastMotionX();
            int oldDragDirection = tracker.getDirection();
            this.isDirectionFlipped = false;
            int flipSlop = this.touchSlopPx;
            boolean keepLastX = true;
            if (oldDragDirection != -1) {
                if (oldDragDirection != 1) {
                    // Any other direction value resets to undecided and drops this event.
                    if (oldDragDirection != 2) {
                        tracker.setDirection(-1);
                        return;
                    }
                    // A smaller slop is used near the screen edge the finger moves towards.
                    if (curX > this.rightSnapBoundary) {
                        flipSlop = this.halfTouchSlopPx;
                    }
                    if (curX > turnX) {
                        tracker.setTurnX(curX);
                        keepLastX = false;
                    } else if (curX - turnX < -flipSlop) {
                        tracker.onDirectionChanged();
                        this.isDirectionFlipped = true;
                        tracker.setDirection(1);
                        tracker.setTurnX(curX);
                        keepLastX = false;
                    }
                } else {
                    if (curX < this.leftSnapBoundary) {
                        flipSlop = this.halfTouchSlopPx;
                    }
                    if (curX < turnX) {
                        tracker.setTurnX(curX);
                        keepLastX = false;
                    } else if (curX - turnX > flipSlop) {
                        tracker.onDirectionChanged();
                        this.isDirectionFlipped = true;
                        tracker.setDirection(2);
                        tracker.setTurnX(curX);
                        keepLastX = false;
                    }
                }
            } else {
                // An undecided direction is set from the first movement, and the turning point
                // starts here.
                tracker.setDirection(curX >= lastX ? 2 : 1);
                tracker.setTurnX(curX);
                keepLastX = false;
            }
            // keepLastX is still true only when the finger moved back within the slop, so the last
            // raw x is used and no backward scroll happens.
            if (keepLastX) {
                curX = tracker.getLastRawX();
            }
            float dragX;
            float dragDeltaX;
            // Velocity mode scrolls toward the damped lead position, otherwise by raw finger
            // movement; both add the fractional remainder left from the previous step.
            if (this.useVelocityScroll) {
                dragX = this.computeFlingPosition(tracker, curX);
                dragDeltaX = tracker.getScrolledX() + tracker.getRemainderX() - dragX;
            } else {
                dragDeltaX = tracker.getLastMotionX() + tracker.getRemainderX() - curX;
                dragX = curX;
            }
            tracker.setTotalMotion(tracker.getTotalMotion() + Math.abs(dragDeltaX));
            if (LogUtils.DEBUG) {
                LogUtils.debug("VSLauncher.PagedView", "scroll deltaX=" + dragDeltaX);
            }
            // Steps under 1 px keep scrolledX and lastMotionX, so they add up across events.
            if (Math.abs(dragDeltaX) >= 1.0F) {
                this.totalMotionDelta += dragDeltaX;
                this.lastTouchTime = System.nanoTime() / 1E09F;
                if (!this.useInvalidateScroll) {
                    // Truncated to whole pixels with the fraction kept as remainderX: 3.7 scrolls
                    // 3 now and carries 0.7.
                    int scrollX = (int) (1.0F * dragDeltaX);
                    LogUtils.debug("VSLauncher.PagedView", "initiateScroll scrollX : " + scrollX);
                    this.scrollBy(scrollX, 0);
                } else {
                    this.invalidate();
                }
                tracker.setScrolledX(dragX);
                tracker.setLastMotionX(dragX);
                tracker.setRemainderX(dragDeltaX - (int) dragDeltaX);
            } else {
                this.awakenScrollBars();
            }
            tracker.setLastRawX(curX);
        }
    }

    /**
     * Decides whether a move starts paging, after closing a shown explore-desktop panel touched
     * outside. It runs only while not already scrolling or reordering: beyond touch slop times
     * touchSlopScale the state becomes 1, the baseline resets and the move is applied at once;
     * beyond two thirds of that, or at speed above the pre-move threshold, it becomes 4, which
     * scrolls while children still get events. With a 24 px slop, 18 px pre-moves and 25 px
     * scrolls.
     */
    protected void determineScrollingStart(MotionEvent ev, PointerTracker tracker, float touchSlopScale) {
        if (ExploreDesktopManager.getInstance().isShowing()
                && !ExploreDesktopManager.getInstance().isTouchInside(ev)) {
            ExploreDesktopManager.getInstance().dismiss();
        }
        int touchState = this.touchState;
        if (touchState != 1 && touchState != 5 && tracker != null && !tracker.isReleased()) {
            float x = tracker.getEventX(ev);
            tracker.trackEvent(ev);
            int xDiff = (int) Math.abs(x - tracker.getDownX());
            int scaledTouchSlop = Math.round(this.touchSlop * touchSlopScale);
            boolean xMoved = xDiff > scaledTouchSlop;
            LogUtils.debug("VSLauncher.PagedView", "determineScrollingStart mTouchState=" + this.touchState);
            if (xMoved) {
                if (LogUtils.DEBUG) {
                    LogUtils.debug("VSLauncher.PagedView", "page begin moving");
                }
                this.touchState = 1;
                this.onPageBeginMovingHook();
                // Skipped only if onPageBeginMovingHook switched to pre-moving.
                if (this.touchState != 4) {
                    tracker.setRemainderX(0.0F);
                    this.totalMotionDelta = this.getScrollX();
                    tracker.setDirection(!(x > tracker.getDownX()) ? 1 : 2);
                    this.handlePageBeginMove();
                }
                this.beginScrollSession();
                this.handlePointerMove(ev, tracker);
                // Children lose their pending long press once paging starts.
                this.cancelLongPressCheck();
            } else if (this.touchState != 4) {
                int preTouchSlop = scaledTouchSlop * 2 / 3;
                boolean isMove = xDiff > preTouchSlop;
                int velocityX = 0;
                // Speed is only sampled when distance alone didn't qualify.
                if (!isMove) {
                    VelocityTracker touchVelocity = this.velocityTracker;
                    touchVelocity.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    velocityX = (int) Math.abs(touchVelocity.getXVelocity(tracker.getPointerId()));
                }
                int preScrollVelocity = this.preScrollVelocity;
                int velocityThreshold = this.isMovingFromItem ? preScrollVelocity * 2 : preScrollVelocity;
                LogUtils.debug("VSLauncher.PagedView",
                        "xDiff = " + xDiff + ",preTouchSlop = " + preTouchSlop + ",velocityX = " + velocityX + ",mPreScrollVelocity = "
                        + this.preScrollVelocity + ",scale = " + touchSlopScale + ",moveFromItemOrWidget = " + this.isMovingFromItem);
                if (isMove || velocityX > velocityThreshold) {
                    if (LogUtils.DEBUG) {
                        LogUtils.debug("VSLauncher.PagedView", "page pre moving");
                        LogUtils.debug("VSLauncher.PagedView",
                                "page pre moving : xDiff = " + xDiff + ", velocityX=" + velocityX);
                    }
                    this.touchState = 4;
                    tracker.setRemainderX(0.0F);
                    this.totalMotionDelta = this.getScrollX();
                    float previousX = tracker.getPreviousX();
                    float downX = tracker.getDownX();
                    tracker.setDirection(x > tracker.getDownX() ? 2 : 1);
                    // When the latest step is shorter than the distance covered before it,
                    // tracking restarts from the previous sample, so the first scroll covers only
                    // the latest step rather than the whole distance from down.
                    if (Math.abs(x - previousX) < Math.abs(previousX - downX)) {
                        tracker.setScrolledX(previousX);
                        tracker.setLastMotionX(previousX);
                    }
                    this.handlePageBeginMove();
                    this.handlePointerMove(ev, tracker);
                }
            }
            int newTouchState = this.touchState;
            // While neither scrolling nor pre-moving, the latest x is recorded as the idle
            // position.
            if (newTouchState != 1 && newTouchState != 4) {
                tracker.setIdleX(x);
            }
        }
    }

    /**
     * Each listener gets the committed page and its view, not the pending target, even when called
     * as an animation starts.
     */
    protected void notifyPageSwitchListeners(boolean isAnimating) {
        if (this.pageSwitchListeners.size() > 0) {
            for (PagedViewListener listener : this.pageSwitchListeners) {
                listener.onPageSwitch(this.getChildAt(this.currentPage), this.currentPage, isAnimating);
            }
        }
    }

    /**
     * Uses children's getX, so translation during animations counts.
     */
    protected void getVisiblePageRange(int[] range) {
        this.computeVisiblePageRange(range, false);
    }

    /**
     * Finds the lowest and highest page indices intersecting the viewport, or -1, -1 with no
     * children. Without cycling it walks from the start page while a page ends before the scroll,
     * then extends while the next page begins before the right edge, using getLeft or getX per
     * useLayoutPosition. With cycling the scroll is first folded into [0, cycleX], and the right
     * end may run past the last index, marking wrapped copies that dispatchDraw shifts by cycleX.
     */
    protected void computeVisiblePageRange(int[] range, boolean useLayoutPosition) {
        int childCount = this.getChildCount();
        if (childCount > 0) {
            int measuredWidth = this.getMeasuredWidth();
            int leftScreen;
            int rightScreen;
            if (this.isCycleEnabled) {
                int scrollX;
                // Folding the scroll into one cycle lets the loops compare it with unwrapped child
                // positions.
                for (scrollX = this.getScrollX(); scrollX < 0; scrollX += this.cycleX) {
                }
                while (true) {
                    int cycleX = this.cycleX;
                    if (scrollX <= cycleX) {
                        break;
                    }
                    scrollX -= cycleX;
                }
                View child = this.getChildAt(this.positiveModulo(-1, childCount));
                int repeatCount = (-1 - this.positiveModulo(-1, childCount)) / childCount;
                int index = 0;
                float scrollPosition;
                while (true) {
                    float childRight = child.getX() + child.getWidth() + repeatCount * this.cycleX;
                    scrollPosition = scrollX;
                    if (!(childRight > scrollPosition)) {
                        break;
                    }
                    index--;
                    int previousIndex = index - 1;
                    repeatCount = (previousIndex - this.positiveModulo(previousIndex, childCount)) / childCount;
                    child = this.getChildAt(this.positiveModulo(previousIndex, childCount));
                }
                if (VSDeviceUtils.isRtl()) {
                    leftScreen = childCount - 1;
                } else {
                    leftScreen = 0;
                }
                View leftChild = this.getChildAt(this.positiveModulo(leftScreen, childCount));
                for (; (VSDeviceUtils.isRtl() ? leftScreen > 0 && leftScreen <= childCount - 1 : leftScreen >= 0 && leftScreen < childCount - 1)
                        && (useLayoutPosition ? leftChild.getLeft() : leftChild.getX()) + leftChild.getWidth() <= scrollPosition;
                        leftScreen += VSDeviceUtils.getDirectionStep(), leftChild = this.getChildAt(leftScreen)) {
                }
                rightScreen = Math.max(0, leftScreen);
                int nextScreen = VSDeviceUtils.getDirectionStep() + rightScreen;
                if (nextScreen < 0) {
                    nextScreen = this.positiveModulo(nextScreen, childCount);
                }
                View rightChild = this.getChildAt(nextScreen % childCount);
                int followingScreen;
                for (int rightRepeatCount = (VSDeviceUtils.getDirectionStep() + rightScreen - this.positiveModulo(nextScreen, childCount))
                        * VSDeviceUtils.getDirectionStep() / childCount; (useLayoutPosition ? rightChild.getLeft()
                        : rightChild.getX()) + rightRepeatCount * this.cycleX < scrollX + measuredWidth; rightRepeatCount = (VSDeviceUtils.getDirectionStep() + rightScreen
                        - this.positiveModulo(followingScreen, childCount)) * VSDeviceUtils.getDirectionStep() / childCount, rightChild = this.getChildAt(followingScreen % childCount)) {
                    rightScreen += VSDeviceUtils.getDirectionStep();
                    followingScreen = VSDeviceUtils.getDirectionStep() + rightScreen;
                    if (followingScreen < 0) {
                        followingScreen = this.positiveModulo(followingScreen, childCount);
                    }
                }
            } else {
                if (VSDeviceUtils.isRtl()) {
                    leftScreen = childCount - 1;
                } else {
                    leftScreen = 0;
                }
                while (true) {
                    View child = this.getChildAt(leftScreen);
                    if ((VSDeviceUtils.isRtl() ? leftScreen <= 0 : leftScreen >= childCount - 1)
                            || !((useLayoutPosition ? child.getLeft() : child.getX()) + child.getWidth() <= this.getScrollX())) {
                        break;
                    }
                    leftScreen += VSDeviceUtils.getDirectionStep();
                }
                View rightChild = this.getChildAt(VSDeviceUtils.getDirectionStep() + leftScreen);
                for (rightScreen = leftScreen; (VSDeviceUtils.isRtl() ? rightScreen > 0 : rightScreen < childCount - 1)
                        && (useLayoutPosition ? rightChild.getLeft() : rightChild.getX()) < this.getScrollX() + measuredWidth;
                        rightScreen += VSDeviceUtils.getDirectionStep(), rightChild = this.getChildAt(VSDeviceUtils.getDirectionStep() + rightScreen)) {
                }
            }
            // RTL walks from the last index downward, so the ends are swapped to keep range[0] the
            // smaller.
            if (VSDeviceUtils.isRtl()) {
                range[0] = rightScreen;
                range[1] = leftScreen;
            } else {
                range[0] = leftScreen;
                range[1] = rightScreen;
            }
        } else {
            range[0] = -1;
            range[1] = -1;
        }
    }

    /**
     * Subclasses return true to claim a down within 25 px of either side edge in
     * onInterceptTouchEvent.
     */
    boolean shouldHandleEdgeTouch() {
        return false;
    }

    public View getPageAt(int index) {
        return this.getChildAt(index);
    }

    /**
     * Scrolls past the edge by half the excess, capped at half the view width: on a 1000 px view
     * an excess of -400 shows -200 and -1500 shows -500. Unlike applyEdgeResistance it moves the
     * real scroll, to that amount from 0 or from maxScrollX.
     */
    protected void applyOverscrollTranslation(float amount) {
        float width = this.getMeasuredWidth();
        float displacement = amount / width * 0.5F;
        if (displacement == 0.0F) {
            return;
        }
        int overscrollX = Math.round((Math.abs(displacement) >= 0.5F ? displacement / Math.abs(displacement) * 0.5F : displacement) * width);
        if (amount < 0.0F) {
            this.currentScrollX = overscrollX;
        } else {
            this.currentScrollX = this.maxScrollX + overscrollX;
        }
        super.scrollTo(this.currentScrollX, this.getScrollY());
        this.invalidate();
    }

    /**
     * Snaps with a duration derived from release speed; below snapVelocityThreshold the fixed snap
     * duration is used. Otherwise the effective distance is half the view width bent by
     * sineInterpolate of the distance ratio, and the duration is four times distance over speed in
     * ms, kept within 300 and MAX_ANIMATION_DURATION. On a 1080 px view a full-page move at 4500
     * px/s gives 540 + 0.233 × 540 ≈ 666 px, 148 ms, then 592 ms.
     */
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        if (Math.abs(velocity) < this.snapVelocityThreshold) {
            this.snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION.intValue());
            return;
        }
        int pageCount = this.getChildCount();
        int cycleOffset;
        int newPage;
        if (this.isCycleEnabled) {
            newPage = this.positiveModulo(whichPage, pageCount);
            int repeat = whichPage - newPage;
            cycleOffset = (VSDeviceUtils.isRtl() ? -repeat : repeat) / pageCount * this.cycleX;
        } else {
            newPage = VSDeviceUtils.clamp(whichPage, 0, this.getChildCount() - 1);
            cycleOffset = 0;
        }
        int halfScreenSize = this.getMeasuredWidth() / 2;
        int newX = (VSDeviceUtils.isRtl() ? this.getPageLeft(newPage) : this.getPageScrollX(newPage) - this.getPageOffsetX(newPage)) + cycleOffset;
        int delta = newX - this.unboundedScrollX;
        float distanceRatio = Math.min(1.0F, Math.abs(delta) * 1.0F / (halfScreenSize * 2));
        float halfScreen = halfScreenSize;
        float distance = halfScreen + this.sineInterpolate(distanceRatio) * halfScreen;
        int absVelocity = Math.abs(velocity);
        int snapVelocity = Math.max(this.minSnapVelocity, absVelocity);
        int maxDuration = MAX_ANIMATION_DURATION;
        float snapVelocityF = snapVelocity;
        int duration = Math.min(maxDuration, Math.round(Math.abs(distance / snapVelocityF) * 1000.0F) * 4);
        if (duration < 300) {
            duration = 300;
        }
        // Above 7500 px/s the release speed is handed to the scroller, and used by it only when
        // the workspace scroll effect is 0.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspace() != null && snapVelocity > 7500) {
            boolean useVelocity = FenvaTecLauncher.getInstance().getWorkspace().getCurrentScrollEffect() == 0;
            this.animateScrollTo(newPage, duration, delta, false, null, snapVelocityF * Math.signum(newX - this.unboundedScrollX), useVelocity);
        } else {
            this.animatePageScroll(newPage, delta, duration);
        }
    }

    /**
     * Uses the full touch slop.
     */
    protected void trackPointerMove(MotionEvent ev, PointerTracker tracker) {
        this.determineScrollingStart(ev, tracker, 1.0F);
    }

    /**
     * All pages count; an empty view still yields 0, 0.
     */
    protected void getFullPageRange(int[] range) {
        range[0] = 0;
        range[1] = Math.max(0, this.getChildCount() - 1);
    }

    /**
     * Subclasses return true to stop at the edge instead of rubber-banding.
     */
    protected boolean canScrollPastEdge(boolean rtl) {
        return false;
    }

    /**
     * Called after a release picks a neighbour: 0 when the target is currentPage minus the step, 1
     * when it is plus the step.
     */
    protected void onSlideComplete(int side) {
    }

    /**
     * Rubber-band at an edge: the real scroll stays pinned at 0 or maxScrollX while currentScrollX
     * records an eased overscroll capped at 14% of the width. On a 1000 px view an excess of -500
     * gives easeOutCubic(0.5) = 0.875, so currentScrollX becomes -122 while the scroll stays 0.
     */
    protected void applyEdgeResistance(float amount) {
        float width = this.getMeasuredWidth();
        float displacement = amount / width;
        if (displacement == 0.0F) {
            return;
        }
        float overscroll = displacement / Math.abs(displacement) * this.easeOutCubic(Math.abs(displacement));
        int overscrollX = Math.round((Math.abs(overscroll) >= 1.0F ? overscroll / Math.abs(overscroll) : overscroll) * 0.14F * width);
        int edgeX;
        if (amount < 0.0F) {
            this.currentScrollX = overscrollX;
            edgeX = 0;
        } else {
            edgeX = this.maxScrollX;
            this.currentScrollX = overscrollX + edgeX;
        }
        super.scrollTo(edgeX, this.getScrollY());
        this.invalidate();
    }

    public void snapToPage(int whichPage, int duration) {
        this.scrollToPageWithInterpolator(whichPage, duration, null);
    }

    /**
     * With testTouchState it also requires touch state 5, the reorder drag.
     */
    boolean isReorderingDragging(boolean testTouchState) {
        boolean reordering = this.isReordering;
        return testTouchState ? reordering & this.touchState == 5 : reordering;
    }

    /**
     * Called on each draw pass. While the scroller runs, its x goes through the overridden
     * scrollTo so wrapping and resistance apply, and invalidation requests the next frame. When it
     * has finished with a target pending, the page is committed and cycle scroll normalised, and
     * if no finger is down the scroll is set exactly to the page and the move and session end.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            if (this.scroller.getCurrX() != this.getScrollX()) {
                this.scrollTo(this.scroller.getCurrX(), this.getScrollY());
            }
            if (!this.isAnimatingReorder) {
                this.invalidate();
            }
        } else if (this.nextPage != -1) {
            this.previousPage = this.currentPage;
            LogUtils.debug("VSLauncher.PagedView",
                    "computeScroll touchState: " + this.touchState + ", mNextPage : " + this.nextPage);
            this.currentPage = VSDeviceUtils.clamp(this.nextPage, 0, this.getChildCount() - 1);
            this.onScrollHook();
            this.setNextPage(-1);
            // After a commit the requested scroll is folded into [0, cycleX); on the first page
            // (last in RTL) a value near the end of the cycle moves to its near-zero equivalent:
            // with cycleX 3120, 3100 becomes -20.
            if (this.isCycleEnabled) {
                this.setUnboundedScrollX(this.positiveModulo(this.unboundedScrollX, this.cycleX));
                if (VSDeviceUtils.isRtl() ? this.currentPage == this.getPageCount() - 1 : this.currentPage == 0) {
                    int wrappedScrollX = this.unboundedScrollX - this.cycleX;
                    if (Math.abs(wrappedScrollX) <= this.unboundedScrollX) {
                        this.setUnboundedScrollX(wrappedScrollX);
                    }
                }
            }
            if (this.touchState == 0) {
                this.updateCurrentPageScroll();
                this.endScrollSession();
                this.endPageMoving(this.previousPage, this.currentPage);
            }
            // Every commit counts toward a pending reorder completion.
            this.onPostReorderingAnimationCompleted();
        }
    }

    /**
     * Page left relative to the viewport offset; 0 outside the index range.
     */
    protected int getChildOffsetInViewport(int index) {
        if (index >= 0 && index <= this.getChildCount() - 1) {
            return this.getPageAt(index).getLeft() - this.getViewportOffsetX();
        }
        return 0;
    }

    protected void onPageEndMoving(int oldPage, int newPage) {
    }

    /**
     * Draws only the visible pages, highest index first, clipped to the visible area. Indices past
     * either end are wrapped copies: with three pages, index 3 draws page 0 shifted right by one
     * cycleX and -1 draws page 2 shifted left. While a page move is active the indicator gets the
     * scroll every frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = this.getChildCount();
        if (childCount > 0) {
            this.getVisiblePageRange(this.drawRange);
            int leftScreen = this.drawRange[0];
            int rightScreen = this.drawRange[1];
            if (leftScreen != -1 || rightScreen != -1) {
                long drawingTime = this.getDrawingTime();
                canvas.save();
                canvas.clipRect(this.getScrollX(), this.getScrollY(), this.getScrollX() + this.getRight() - this.getLeft(),
                        this.getScrollY() + this.getBottom() - this.getTop());
                for (int index = rightScreen; index >= leftScreen; index--) {
                    View screen = this.getChildAt(this.positiveModulo(index, childCount));
                    if (screen != null) {
                        canvas.save();
                        // Pages repeated by cycle scrolling are drawn shifted by whole cycles.
                        canvas.translate((index - this.positiveModulo(index, childCount)) / childCount * this.cycleX, 0.0F);
                        this.drawChild(canvas, screen, drawingTime);
                        canvas.restore();
                    }
                }
                canvas.restore();
                IndicatorListener indicator = this.indicator;
                if (indicator != null && this.isPageMovingFlag) {
                    indicator.onPageScrolled(this.getScrollX(), this.getMeasuredWidth(), "PagedView-dispatchDraw");
                }
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    protected void snapToPageIndex(int whichPage) {
        this.snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION.intValue());
    }

    /**
     * The flag makes onPageEndMoving run once per move.
     */
    public void endPageMoving(int oldPage, int newPage) {
        LogUtils.debug("VSLauncher.PagedView", "pageEndMoving mIsPageMoving : " + this.isPageMovingFlag);
        if (this.isPageMovingFlag) {
            this.isPageMovingFlag = false;
            this.onPageEndMoving(oldPage, newPage);
        }
    }

    /**
     * Jumps without animation; immediate overrides the duration argument.
     */
    public void jumpToPage(int page) {
        this.scrollToPageIndex(page, PAGE_SNAP_ANIMATION_DURATION.intValue(), true, null);
    }

    /**
     * Moves every child's x by the gap between the page's aligned scroll and the current scroll,
     * then lets setCurrentPage scroll to that page.
     */
    protected void shiftChildrenToPage(int page) {
        int delta = (VSDeviceUtils.isRtl() ? this.getPageLeft(page) : this.getPageScrollX(page) - this.getPageOffsetX(page)) - this.getScrollX();
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            child.setX(child.getX() + delta);
        }
        this.setCurrentPage(page);
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public int getCycleX() {
        return this.cycleX;
    }

    /**
     * Rewrites the shared static base on each call: 50 dp/s with sensitive fling, 200 otherwise,
     * so at density 3 the threshold is 150 or 600 px/s.
     */
    public int getFlingThresholdVelocity() {
        FLING_THRESHOLD_BASE = LauncherEnvironmentManager.getInstance().isSensitiveFlingEnabled() ? 50 : 200;
        return (int) (FLING_THRESHOLD_BASE * this.density);
    }

    /**
     * The pending target while an animation runs, otherwise the committed page.
     */
    public int getNextPage() {
        LogUtils.debug("VSLauncher.PagedView", "getNextPage " + this.nextPage);
        int nextPage = this.nextPage;
        return nextPage == -1 ? this.currentPage : nextPage;
    }

    public int getPageCount() {
        return this.getChildCount();
    }

    /**
     * Picks the page whose center lies closest to the center of the requested scroll, ties going
     * to the index nearer currentPage. With cycling the search includes the wrapped neighbours -1
     * and count, so the result may lie outside the range for scrollToPageIndex to wrap. RTL
     * mirrors the index, and dual-page mode doubles its distance from currentPage as in
     * getNearestPageIndex.
     */
    int getPageNearestToCenterOfScreen() {
        int childCount = this.getChildCount();
        int minDistanceFromCurrentPage = 0;
        int lowerBound;
        if (this.isCycleEnabled) {
            lowerBound = -1;
        } else {
            lowerBound = 0;
        }
        int upperBound = this.isCycleEnabled ? childCount : childCount - 1;
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int screenCenter = this.unboundedScrollX + this.getMeasuredWidth() / 2;
        int minDistanceFromScreenCenterIndex = -1;
        for (int i = lowerBound; i <= upperBound; i++) {
            int distanceFromCurrentPage = Math.abs(i - this.currentPage);
            int page = this.positiveModulo(i, childCount);
            int halfScreenWidth = this.getScaledChildWidth(this.getPageAt(page)) / 2;
            // Wrapped candidates are shifted by one cycleX per cycle.
            int distanceFromScreenCenter = Math.abs(this.getPageScrollX(page) + halfScreenWidth + (i - page) / childCount * this.cycleX - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter
                    || distanceFromScreenCenter == minDistanceFromScreenCenter && distanceFromCurrentPage < minDistanceFromCurrentPage) {
                minDistanceFromScreenCenterIndex = i;
                minDistanceFromCurrentPage = distanceFromCurrentPage;
                minDistanceFromScreenCenter = distanceFromScreenCenter;
            }
        }
        if (VSDeviceUtils.isRtl() && minDistanceFromScreenCenterIndex != -1) {
            minDistanceFromScreenCenterIndex = this.getChildCount() - 1 - minDistanceFromScreenCenterIndex;
        }
        return this.isDualPageActive() ? minDistanceFromScreenCenterIndex + (minDistanceFromScreenCenterIndex - this.currentPage) : minDistanceFromScreenCenterIndex;
    }

    public int getPageSpacing() {
        return this.pageSpacing;
    }

    /**
     * Uses currentScrollX, so during rubber-band overscroll the center moves while the real scroll
     * stays at the edge.
     */
    public int getScreenCenter() {
        return this.currentScrollX + this.getMeasuredWidth() / 2;
    }

    public int getViewportHeight() {
        return this.viewportRect.height();
    }

    /**
     * Centers the viewport inside the measured size.
     */
    int getViewportOffsetX() {
        return (this.getMeasuredWidth() - this.getViewportWidth()) / 2;
    }

    int getViewportOffsetY() {
        return (this.getMeasuredHeight() - this.getViewportHeight()) / 2;
    }

    int getViewportWidth() {
        return this.viewportRect.width();
    }

    /**
     * 0 for indices outside the array or before the first layout.
     */
    public int getPageLeft(int index) {
        int[] pageLefts = this.pageLefts;
        if (pageLefts != null && index >= 0 && index < pageLefts.length) {
            return pageLefts[index];
        }
        return 0;
    }

    /**
     * Sum of the first page's centering offset and the scaled width plus spacing of every earlier
     * page, cached per index: page 2 in the three-page example is 40 + 2 × 1040 = 2120. Empty
     * views and out-of-range indices give 0.
     */
    public int getPageScrollX(int pageIndex) {
        int childCount = this.getChildCount();
        if (childCount == 0) {
            return 0;
        }
        int[] cacheList;
        if (Float.compare(this.childrenScale, 1.0F) == 0) {
            cacheList = this.cachedPageScroll;
        } else {
            cacheList = this.cachedScaledPageScroll;
        }
        if (cacheList != null && pageIndex >= 0 && pageIndex < cacheList.length) {
            if (cacheList[pageIndex] != -1) {
                return cacheList[pageIndex];
            }
            int offset = this.getPageOffsetX(0);
            for (int i = 0; i < pageIndex; i++) {
                offset += this.getScaledChildWidth(this.getChildAt(i)) + this.pageSpacing;
            }
            cacheList[pageIndex] = offset;
            return offset;
        }
        return 0;
    }

    protected void onScrollHook() {
    }

    /**
     * Centering gap of a page within one screen (half the width in dual-page mode) plus left
     * padding; in dual-page RTL half the width is added so pages sit on the right half. On a 2000
     * px dual-page view without padding a 960 px page gets 20, or 1020 in RTL, and the cached
     * value includes that shift.
     */
    public int getPageOffsetX(int pageIndex) {
        int[] cachedPageOffset = this.cachedPageOffset;
        if (cachedPageOffset != null && pageIndex >= 0 && pageIndex < cachedPageOffset.length) {
            if (cachedPageOffset[pageIndex] != -1) {
                return cachedPageOffset[pageIndex];
            }
            int padding = this.getPaddingLeft() + this.getPaddingRight();
            int measuredWidth = this.getMeasuredWidth();
            int screenWidth = this.isDualPageActive() ? this.getMeasuredWidth() / 2 : measuredWidth;
            int offset = this.getPaddingLeft() + (screenWidth - padding - this.getPageWidth(pageIndex)) / 2;
            this.cachedPageOffset[pageIndex] = offset;
            if (this.isDualPageActive() && VSDeviceUtils.isRtl()) {
                this.cachedPageOffset[pageIndex] += this.getMeasuredWidth() / 2;
                offset += this.getMeasuredWidth() / 2;
            }
            return offset;
        }
        return 0;
    }

    /**
     * Cancels the current page's long press once per gesture.
     */
    protected void cancelLongPressCheck() {
        if (this.isLongPressCheckActive) {
            this.isLongPressCheckActive = false;
            View currentPage = this.getPageAt(this.currentPage);
            if (currentPage != null) {
                currentPage.cancelLongPress();
            }
        }
    }

    /**
     * Unscaled measured width; a missing child gives 0 and negatives clamp to 0.
     */
    protected int getPageWidth(int pageIndex) {
        View child = this.getChildAt(pageIndex);
        int width;
        if (child == null) {
            width = 0;
        } else {
            width = this.getChildAt(pageIndex).getMeasuredWidth();
        }
        return width >= 0 ? width : 0;
    }

    /**
     * RTL searches by laid-out child centers, otherwise by computed page positions.
     */
    public void snapToNearestPage() {
        this.snapToPage(VSDeviceUtils.isRtl() ? this.getNearestPageIndex(this.unboundedScrollX) : this.getPageNearestToCenterOfScreen(),
                PAGE_SNAP_ANIMATION_DURATION.intValue());
    }

    /**
     * Jumps to the current page's aligned scroll without animation, then sets the scroller's final
     * x there and force-finishes it so computeScroll doesn't continue an earlier animation. In
     * dual-page RTL with an odd page count the last page maps to scroll 0, and an out-of-range
     * page also gives 0.
     */
    protected void updateCurrentPageScroll() {
        int currentPage = this.currentPage;
        int pageX;
        if (currentPage >= 0 && currentPage < this.getPageCount()) {
            if (!VSDeviceUtils.isRtl()) {
                int offsetX = this.getPageScrollX(this.currentPage);
                int relOffsetX = this.getPageOffsetX(this.currentPage);
                LogUtils.debug("VSLauncher.PagedView",
                        "updateCurrentPageScroll offset=" + offsetX + " ; relOffset=" + relOffsetX);
                pageX = offsetX - relOffsetX;
            } else {
                pageX = this.getPageLeft(this.currentPage);
                if (this.isDualPageActive() && this.currentPage == this.getChildCount() - 1 && this.getChildCount() % 2 != 0) {
                    pageX = 0;
                }
            }
        } else {
            pageX = 0;
        }
        this.scrollTo(pageX, 0);
        this.scroller.setFinalX(pageX);
        this.abortScroller();
    }

    public void abortScroller() {
        this.scroller.forceFinished(true);
    }

    protected void onPageBeginMovingHook() {
    }

    protected void onPageSettledHook() {
    }

    /**
     * Any page change invalidates position caches and scroll bounds and rechecks the indicator;
     * cycling stays on only with more than one page.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        this.resetPageCaches();
        this.updateScrollBounds();
        this.updateIndicator(this.getChildCount(), this.getNextPage());
        this.isCycleEnabled = this.cycleRequested && this.getChildCount() > 1;
    }

    /**
     * Same upkeep as a child add.
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        this.resetPageCaches();
        this.updateScrollBounds();
        this.updateIndicator(this.getChildCount(), this.getNextPage());
        this.isCycleEnabled = this.cycleRequested && this.getChildCount() > 1;
    }

    /**
     * Mouse wheel: for pointer-class sources and ACTION_SCROLL, holding shift uses the vertical
     * wheel axis as horizontal; otherwise the vertical value is negated and the horizontal axis
     * read directly. Any positive value goes to the next page, any other nonzero value to the
     * previous one.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & 2) != 0 && event.getAction() == 8) {
            float hscroll;
            float vscroll;
            if ((event.getMetaState() & 1) != 0) {
                hscroll = event.getAxisValue(9);
                vscroll = 0.0F;
            } else {
                vscroll = -event.getAxisValue(9);
                hscroll = event.getAxisValue(10);
            }
            if (hscroll != 0.0F || vscroll != 0.0F) {
                if (!(hscroll > 0.0F) && !(vscroll > 0.0F)) {
                    this.scrollToPrevPage();
                } else {
                    this.scrollToNextPage();
                }
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Decides whether this view takes the gesture from its children. The velocity tracker sees
     * every event, a move while already scrolling is claimed at once, and a blocked launcher
     * declines. The result claims the gesture in every state except idle and pre-moving, so a
     * pre-moving page scrolls while children still get events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        this.addVelocityTrackerMovement(ev);
        int pageCount = this.getChildCount();
        if (pageCount <= 0) {
            if (this.isPageMovingFlag) {
                this.isPageMovingFlag = false;
            }
            LogUtils.info("VSLauncher.PagedView", "child count <=0 , return");
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        int ptrIndex = ev.getActionIndex();
        if (action == 2 && this.touchState == 1) {
            return true;
        }
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isTouchBlocked()) {
            return false;
        }
        switch (action) {
            case 0: {
                // A down during a nearly finished snap, with under half the touch slop left,
                // counts as a tap and the scroll jumps to the final x; during a real animation the
                // state becomes scrolling so the finger catches the moving page.
                this.scrollXAtDown = this.getScrollX();
                this.downMotionX = ev.getX();
                this.downMotionY = ev.getY();
                this.lastTouchX = this.downMotionX;
                this.lastTouchY = this.downMotionY;
                this.hasSecondPointer = false;
                this.pointerManager.addFirstPointer(FenvaTecLauncher.getInstance().getDragLayer(), ev);
                PointerTracker tracker = this.pointerManager.getFirstPointer();
                if (tracker == null) {
                    return false;
                }
                float downX = tracker.getDownX();
                this.isLongPressCheckActive = true;
                float remainingScroll = Math.abs(this.scroller.getFinalX() - this.scroller.getCurrX());
                boolean finishedScrolling = this.scroller.isFinished() || remainingScroll < this.touchSlop / 2.0F;
                if (finishedScrolling) {
                    this.touchState = 0;
                    this.scroller.abortAnimation();
                    if (!this.scroller.isFinished()) {
                        this.setCurrentPage(this.getNextPage());
                        this.endScrollSession();
                    }
                    if (remainingScroll > 0.0F) {
                        this.scrollTo(this.scroller.getFinalX(), this.getScrollY());
                    }
                } else {
                    this.touchState = 1;
                }
                if (this.shouldHandleEdgeTouch() && (downX < 25.0F || downX > this.getWidth() - 25)) {
                    return true;
                }
                break;
            }
            case 1:
            case 3:
                // A pre-move that never reached full slop settles to the nearest page at half the
                // usual duration.
                if (this.touchState == 4) {
                    this.snapToPage(VSDeviceUtils.isRtl() ? this.getNearestPageIndex(this.unboundedScrollX) : this.getPageNearestToCenterOfScreen(),
                            PAGE_SNAP_ANIMATION_DURATION.intValue() / 2);
                }
                this.isLongPressCheckActive = false;
                this.resetTouchState();
                break;
            case 2:
                // Two-pointer moves are only followed while a drag is in progress.
                if (ev.getPointerCount() == 1) {
                    if (this.pointerManager.getFirstPointer() == null || this.pointerManager.getFirstPointer().getPointerId() == -1) {
                        break;
                    }
                    this.trackPointerMove(ev, this.pointerManager.getFirstPointer());
                    if (this.touchState == 1 || this.touchState == 4) {
                        this.handlePointerMove(ev, this.pointerManager.getFirstPointer());
                    }
                } else if (ev.getPointerCount() == 2 && DragManager.getInstance().isDragging()) {
                    if (this.pointerManager.getFirstPointer() != null && this.pointerManager.getFirstPointer().getPointerId() != -1) {
                        this.trackPointerMove(ev, this.pointerManager.getFirstPointer());
                        if (this.touchState == 1 || this.touchState == 4) {
                            this.handlePointerMove(ev, this.pointerManager.getFirstPointer());
                        }
                    }
                    if (this.pointerManager.getSecondPointer() == null || this.pointerManager.getSecondPointer().getPointerId() == -1) {
                        break;
                    }
                    this.trackPointerMove(ev, this.pointerManager.getSecondPointer());
                    if (this.touchState == 1 || this.touchState == 4) {
                        this.handlePointerMove(ev, this.pointerManager.getSecondPointer());
                    }
                }
                break;
            // Pointer ids 0 and 1 map to the first and second trackers; other ids are ignored.
            case 5:
                this.hasSecondPointer = true;
                if (ev.getPointerId(ptrIndex) == 0) {
                    this.pointerManager.addFirstPointer(FenvaTecLauncher.getInstance().getDragLayer(), ev);
                } else if (ev.getPointerId(ptrIndex) == 1) {
                    this.pointerManager.addSecondPointer(FenvaTecLauncher.getInstance().getDragLayer(), ev);
                }
                break;
            // The lifted pointer's tracker is dropped and the velocity tracker released, so the
            // next event starts new velocity samples.
            case 6:
                if (this.pointerManager.getFirstPointer() != null && ev.getPointerId(ptrIndex) == this.pointerManager.getFirstPointer().getPointerId()) {
                    this.pointerManager.removeFirstPointer();
                } else if (this.pointerManager.getSecondPointer() != null && ev.getPointerId(ptrIndex) == this.pointerManager.getSecondPointer().getPointerId()) {
                    this.pointerManager.removeSecondPointer();
                }
                this.releaseVelocityTracker();
                break;
            default:
                break;
        }
        return this.touchState != 0 && this.touchState != 4;
    }

    /**
     * Places pages side by side in visual order, starting from the last child in RTL, each
     * vertically centered and separated by pageSpacing, and records pageLefts. It then restores
     * scroll on the first layout, after orientation changes and in RTL, and re-applies the restore
     * page or next page when the child count changed while idle.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.getChildCount() == 0) {
            return;
        }
        int childCount = this.getChildCount();
        int offsetX = this.getViewportOffsetX();
        int offsetY = this.getViewportOffsetY();
        // The rect keeps its measured size and gains the centering offset.
        this.viewportRect.offset(offsetX, offsetY);
        int startIndex;
        if (VSDeviceUtils.isRtl()) {
            startIndex = childCount - 1;
        } else {
            startIndex = 0;
        }
        int endIndex = VSDeviceUtils.isRtl() ? -1 : childCount;
        int direction = VSDeviceUtils.getDirectionStep();
        if (this.pageLefts == null || childCount != this.lastChildCount) {
            this.pageLefts = new int[childCount];
        }
        int childLeft;
        if (childCount > 0) {
            childLeft = this.getPageOffsetX(0);
        } else {
            childLeft = 0;
        }
        int verticalPadding = this.getPaddingBottom() + this.getPaddingTop();
        for (int i = startIndex; i != endIndex; i += direction) {
            View child = this.getChildAt(i);
            // 8 is View.GONE; gone pages take no space and leave their pageLefts entry untouched.
            if (child.getVisibility() != 8) {
                int childWidth = this.getScaledChildWidth(child);
                int childTop = this.getPaddingTop() + (this.getMeasuredHeight() - verticalPadding - child.getMeasuredHeight()) / 2;
                LogUtils.debug("VSLauncher.PagedView",
                        "onLayout celllayout[" + i + "] childLeft=" + childLeft + " measuredWidth="
                        + child.getMeasuredWidth());
                child.layout(childLeft, childTop, child.getMeasuredWidth() + childLeft, child.getMeasuredHeight() + childTop);
                int paddingLeft = this.getPaddingLeft();
                // Stored as a scroll value: the child's left less padding and viewport offset.
                this.pageLefts[i] = childLeft - paddingLeft - offsetX;
                childLeft += this.pageSpacing + childWidth;
            }
        }
        LogUtils.debug("VSLauncher.PagedView",
                "onLayout mFirstLayout=" + this.isFirstLayout + ", mCurrentPage=" + this.currentPage);
        if (this.isFirstLayout) {
            int currentPage = this.currentPage;
            if (currentPage >= 0 && currentPage < childCount) {
                this.updateCurrentPageScroll();
                this.isFirstLayout = false;
            }
        }
        // An orientation change on the workspace asks for a scroll restore, except in landscape
        // (configuration orientation 2) outside multi-window; dual-page mode always asks.
        if (FenvaTecLauncher.getInstance() != null && this.lastLauncherMode != FenvaTecLauncher.getInstance().getOrientation()
                && this instanceof FenvaTecWorkspace) {
            this.needsScrollRestore = true;
            if (this.getResources().getConfiguration().orientation == 2 && !FenvaTecLauncher.getInstance().isMultiWindowMode()) {
                this.needsScrollRestore = false;
            }
            if (FenvaTecLauncherEnvironmentManager.getInstance().isDualPageMode()) {
                this.needsScrollRestore = true;
            }
        }
        // The restore waits for a valid current page with no reorder running; if the orientation
        // still differs it is recorded and the restore kept for the next layout, otherwise the
        // flag clears.
        if (this.needsScrollRestore) {
            int currentPage = this.currentPage;
            if (currentPage >= 0 && currentPage < childCount && !this.isReordering) {
                LogUtils.debug("VSLauncher.PagedView", "onLayout updateCurrentPageScroll 553");
                this.updateCurrentPageScroll();
                if (FenvaTecLauncher.getInstance() != null && this.lastLauncherMode != FenvaTecLauncher.getInstance().getOrientation()
                        && this instanceof FenvaTecWorkspace) {
                    this.needsScrollRestore = true;
                    this.lastLauncherMode = FenvaTecLauncher.getInstance().getOrientation();
                } else {
                    this.needsScrollRestore = false;
                }
            }
        }
        int[] pageLefts;
        // In RTL with at least two pages each layout re-scrolls while the flag holds; the first
        // layout that fails the check clears it, and nothing sets it again.
        if (VSDeviceUtils.isRtl() && this.needsScrollRestoreRtl && (pageLefts = this.pageLefts) != null && pageLefts.length >= 2 && !this.isReordering) {
            LogUtils.debug("VSLauncher.PagedView", "onLayout updateCurrentPageScroll 567");
            this.updateCurrentPageScroll();
            this.needsScrollRestoreRtl = true;
        } else {
            this.needsScrollRestoreRtl = false;
        }
        // After a page add or removal with no animation running, the current page is re-applied so
        // scroll matches the new positions.
        if (this.scroller.isFinished() && this.lastChildCount != childCount) {
            int restorePage = this.restorePage;
            if (restorePage != -1001) {
                this.setCurrentPage(restorePage);
                this.restorePage = -1001;
            } else {
                this.setCurrentPage(this.getNextPage());
            }
            this.updateScrollBounds();
        }
        this.lastChildCount = childCount;
        this.lastPageSpacing = this.pageSpacing;
    }

    /**
     * Measures each visible page to the full width minus padding, or half the width in dual-page
     * mode, and the height minus padding; WRAP_CONTENT (-2) gets AT_MOST and anything else
     * EXACTLY. An AT_MOST height becomes the tallest page plus padding, and unspecified modes or
     * zero sizes fall back to the default measure. Caches are reset first so positions follow the
     * new widths.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.viewportRect.set(0, 0, widthSize, heightSize);
        if (widthMode != 0 && heightMode != 0) {
            if (widthSize > 0 && heightSize > 0) {
                int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
                int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
                this.resetPageCaches();
                int pageCount = this.getChildCount();
                int maxChildHeight = 0;
                for (int i = 0; i < pageCount; i++) {
                    View child = this.getChildAt(i);
                    if (child.getVisibility() != 8) {
                        ViewGroup.LayoutParams lp = child.getLayoutParams();
                        int childWidthMode = lp.width == -2 ? Integer.MIN_VALUE : MeasureSpec.EXACTLY;
                        int childHeightMode = lp.height == -2 ? Integer.MIN_VALUE : MeasureSpec.EXACTLY;
                        child.measure(MeasureSpec.makeMeasureSpec(this.isDualPageActive() ? widthSize / 2 - horizontalPadding : widthSize - horizontalPadding, childWidthMode),
                                MeasureSpec.makeMeasureSpec(heightSize - verticalPadding, childHeightMode));
                        maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
                    }
                }
                this.setMeasuredDimension(widthSize, heightMode == Integer.MIN_VALUE ? maxChildHeight + verticalPadding : heightSize);
                // Default spacing is the larger of the first page's left and right gaps within one
                // screen: a 999 px page on 1080 px gives gaps 40 and 41, so spacing 41.
                if (this.pageSpacing == -1) {
                    int screenWidth = widthSize;
                    if (this.isDualPageActive()) {
                        screenWidth /= 2;
                    }
                    int offset = this.getPaddingLeft() + (screenWidth - horizontalPadding - this.getChildAt(0).getMeasuredWidth()) / 2;
                    this.pageSpacing = Math.max(offset, screenWidth - offset - this.getChildAt(0).getMeasuredWidth());
                }
                this.updateScrollBounds();
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Handles the gesture once claimed, or when no child took it. A down returns true to keep
     * receiving the stream, moves dispatch by touch state, a release picks the target page, and a
     * pointer lift may settle early on a fast finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.getChildCount() <= 0) {
            return super.onTouchEvent(event);
        }
        this.addVelocityTrackerMovement(event);
        int action = event.getActionMasked();
        int ptrIndex = event.getActionIndex();
        LogUtils.debug("VSLauncher.PagedView",
                "onTouchEvent ev=" + event.toString() + ", mTouchState=" + this.touchState);
        switch (action) {
            case 0: {
                this.downMotionX = this.lastTouchX = event.getX();
                this.downMotionY = this.lastTouchY = event.getY();
                this.scrollXAtDown = this.getScrollX();
                float[] p = this.mapPointFromChild(this, this.downMotionX, this.downMotionY);
                this.parentDownX = p[0];
                this.parentDownY = p[1];
                if (!this.scroller.isFinished()) {
                    this.cancelScroller();
                }
                this.hasSecondPointer = false;
                this.pointerManager.addFirstPointer(FenvaTecLauncher.getInstance().getDragLayer(), event);
                // A down arriving in scrolling state, as set by onInterceptTouchEvent when it
                // caught a running animation, starts the move hooks now.
                if (this.touchState == 1) {
                    this.onPageBeginMovingHook();
                    this.beginScrollSession();
                    this.handlePageBeginMove();
                }
                return true;
            }
            case 2: {
                int touchState = this.touchState;
                if (touchState == 1) {
                    // Both trackers are fed; handlePointerMove skips a null or released one.
                    this.handlePointerMove(event, this.pointerManager.getFirstPointer());
                    this.handlePointerMove(event, this.pointerManager.getSecondPointer());
                } else if (touchState == 4) {
                    if (this.pointerManager.getFirstPointer() != null && this.pointerManager.getFirstPointer().getPointerId() != -1) {
                        this.trackPointerMove(event, this.pointerManager.getFirstPointer());
                        this.handlePointerMove(event, this.pointerManager.getFirstPointer());
                    }
                    if (this.pointerManager.getSecondPointer() == null || this.pointerManager.getSecondPointer().getPointerId() == -1) {
                        return true;
                    }
                    this.trackPointerMove(event, this.pointerManager.getSecondPointer());
                    this.handlePointerMove(event, this.pointerManager.getSecondPointer());
                } else if (touchState == 5) {
                    // Reorder: the dragged page follows the finger and the page under it becomes
                    // the hover target.
                    this.lastTouchX = event.getX();
                    this.lastTouchY = event.getY();
                    float[] pxy = this.mapPointFromChild(this, this.lastTouchX, this.lastTouchY);
                    this.parentDownX = pxy[0];
                    this.parentDownY = pxy[1];
                    this.updateDragViewTranslationDuringDrag();
                    final int dragIndex = this.indexOfChild(this.draggedView);
                    final int hoverIndex = this.getNearestHoverOverPageIndex(this.lastTouchX);
                    if (hoverIndex > -1 && hoverIndex != dragIndex) {
                        LogUtils.debug("Launcher.Reorder", "mLastMotionX: " + this.lastTouchX);
                        LogUtils.debug("Launcher.Reorder", "mLastMotionY: " + this.lastTouchY);
                        LogUtils.debug("Launcher.Reorder", "mParentDownMotionX: " + this.parentDownX);
                        LogUtils.debug("Launcher.Reorder", "mParentDownMotionY: " + this.parentDownY);
                        LogUtils.debug("Launcher.Reorder", "pageUnderPointIndex: " + hoverIndex);
                        this.visiblePageRange[0] = 0;
                        this.visiblePageRange[1] = this.getPageCount() - 1;
                        this.getFullPageRange(this.visiblePageRange);
                        // A step is queued only for an in-range target not already queued, and
                        // only while no snap is running.
                        if (this.visiblePageRange[0] <= hoverIndex && hoverIndex <= this.visiblePageRange[1]
                                && hoverIndex != this.pendingHoverPageIndex && this.scroller.isFinished()) {
                            this.pendingHoverPageIndex = hoverIndex;
                            // The queued step snaps to the target, slides each page between the
                            // old and new slot in from its previous slot over
                            // REORDER_ZOOM_DURATION, then re-inserts the dragged page at the
                            // target index. Dragging index 1 over 3 slides pages 2 and 3 one slot
                            // toward lower indices.
                            this.hoverRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    VSPagedView.this.snapToPageIndex(hoverIndex);
                                    int shift = dragIndex < hoverIndex ? -1 : 1;
                                    int start = hoverIndex;
                                    if (dragIndex < hoverIndex) {
                                        start = dragIndex + 1;
                                    }
                                    int end = hoverIndex;
                                    if (dragIndex > hoverIndex) {
                                        end = dragIndex - 1;
                                    }
                                    for (int i = start; i <= end; i++) {
                                        View v = VSPagedView.this.getChildAt(i);
                                        if (v == null) {
                                            LogUtils.debug("VSLauncher.PagedView", "onTouchEvent v == null");
                                        } else {
                                            int fromX = VSPagedView.this.getViewportOffsetX() + VSPagedView.this.getPageScrollX(i);
                                            int toX = VSPagedView.this.getViewportOffsetX() + VSPagedView.this.getPageScrollX(i + shift);
                                            AnimatorSet oldAnimation = (AnimatorSet) v.getTag(100);
                                            if (oldAnimation != null) {
                                                oldAnimation.cancel();
                                            }
                                            v.setTranslationX(fromX - toX);
                                            AnimatorSet anim = new AnimatorSet();
                                            anim.setDuration(VSPagedView.REORDER_ZOOM_DURATION);
                                            anim.playTogether(ObjectAnimator.ofFloat(v, "translationX", new float[]{0.0F}));
                                            anim.start();
                                            v.setTag(anim);
                                        }
                                    }
                                    if (VSPagedView.this.draggedView != null) {
                                        VSPagedView.this.removeView(VSPagedView.this.draggedView);
                                        // An index past the end appends instead.
                                        if (hoverIndex <= VSPagedView.this.getChildCount()) {
                                            VSPagedView.this.addView(VSPagedView.this.draggedView, hoverIndex);
                                        } else {
                                            VSPagedView.this.addView(VSPagedView.this.draggedView, VSPagedView.this.getChildCount());
                                        }
                                    }
                                    VSPagedView.this.pendingHoverPageIndex = -1;
                                }
                            };
                            this.postDelayed(this.hoverRunnable, REORDER_DELAY);
                        }
                        // Returning here keeps the queued step from being cancelled below.
                        return true;
                    }
                    // Hovering the page's own slot or nothing cancels any queued step.
                    this.removeCallbacks(this.hoverRunnable);
                    this.pendingHoverPageIndex = -1;
                } else {
                    // Other states only watch for a scroll start.
                    if (this.pointerManager.getFirstPointer() != null && this.pointerManager.getFirstPointer().getPointerId() != -1) {
                        this.trackPointerMove(event, this.pointerManager.getFirstPointer());
                    }
                    if (this.pointerManager.getSecondPointer() != null && this.pointerManager.getSecondPointer().getPointerId() != -1) {
                        this.trackPointerMove(event, this.pointerManager.getSecondPointer());
                    }
                }
                return true;
            }
            case 1: {
                int touchState = this.touchState;
                // For scrolling or pre-moving, the lifted pointer's tracker gives displacement and
                // speed, and the target follows the same rules as settlePageAfterFling: 40% of the
                // page is significant, a fling needs 25 px of motion and threshold speed, and a
                // fling against a move past 33% stays on the current page.
                if (touchState == 1 || touchState == 4) {
                    PointerTracker pointer = new PointerTracker(this.getContext(), FenvaTecLauncher.getInstance());
                    if (event.getPointerId(ptrIndex) != 0 && this.hasSecondPointer) {
                        if (event.getPointerId(ptrIndex) == 1) {
                            pointer = this.pointerManager.getSecondPointer();
                        }
                    } else {
                        pointer = this.pointerManager.getFirstPointer();
                    }
                    if (pointer == null) {
                        return true;
                    }
                    int activeId = pointer.getPointerId();
                    float deltaX = pointer.getDeltaX(event);
                    float totalMovement = pointer.getTotalMotion() + Math.abs(pointer.getLastMotionX() + pointer.getRemainderX() - pointer.getEventX(event));
                    pointer.setTotalMotion(totalMovement);
                    VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activeId);
                    int pageWidth = this.getScaledChildWidth(this.getPageAt(this.currentPage));
                    float pageSize = pageWidth;
                    boolean isSignificantMove = Math.abs(deltaX) > 0.4F * pageSize;
                    boolean isFling = totalMovement > 25.0F && Math.abs(velocityX) > this.getFlingThresholdVelocity();
                    boolean returnToOriginalPage = Math.abs(deltaX) > pageSize * 0.33F && Math.signum(velocityX) != Math.signum(deltaX) && isFling;
                    boolean movedBackward = VSDeviceUtils.isRtl() ? deltaX > 0.0F : deltaX < 0.0F;
                    boolean flungBackward = VSDeviceUtils.isRtl() ? velocityX > 0 : velocityX < 0;
                    LogUtils.debug("VSLauncher.PagedView",
                            "onTouchEvent isSignificantMove=" + isSignificantMove + ", isFling=" + isFling + ", returnToOriginalPage=" + returnToOriginalPage
                            + ", deltaX=" + deltaX + ", velocityX=" + velocityX);
                    if ((isSignificantMove && !movedBackward && !isFling || isFling && !flungBackward) && (this.isCycleEnabled || this.currentPage > 0)) {
                        LogUtils.debug("VSLauncher.PagedView", "onTouchEvent, slide left!");
                        this.snapToPageWithVelocity(returnToOriginalPage ? this.currentPage : this.currentPage - DeviceUtils.getPageStep(this.isDualPageActive()), velocityX);
                        this.onSlideComplete(0);
                    } else if ((isSignificantMove && movedBackward && !isFling || isFling && flungBackward) && (this.isCycleEnabled || this.currentPage < this.getChildCount() - 1)) {
                        LogUtils.debug("VSLauncher.PagedView", "onTouchEvent, slide right!");
                        this.snapToPageWithVelocity(returnToOriginalPage ? this.currentPage : this.currentPage + DeviceUtils.getPageStep(this.isDualPageActive()), velocityX);
                        this.onSlideComplete(1);
                    } else {
                        LogUtils.debug("VSLauncher.PagedView", "onTouchEvent, snap to destination!");
                        this.snapToNearestPage();
                    }
                    this.onPageSettledHook();
                } else if (touchState == 2) {
                    int prevPage = Math.max(0, this.currentPage - 1);
                    if (prevPage == this.currentPage) {
                        this.snapToNearestPage();
                    } else {
                        this.snapToPageIndex(prevPage);
                    }
                } else if (touchState == 3) {
                    int nextPage = Math.min(this.getChildCount() - 1, this.currentPage + 1);
                    if (nextPage == this.currentPage) {
                        this.snapToNearestPage();
                    } else {
                        this.snapToPageIndex(nextPage);
                    }
                } else if (touchState == 5) {
                    this.lastTouchX = event.getX();
                    this.lastTouchY = event.getY();
                    float[] pc = this.mapPointFromChild(this, this.lastTouchX, this.lastTouchY);
                    this.parentDownX = pc[0];
                    this.parentDownY = pc[1];
                    this.updateDragViewTranslationDuringDrag();
                } else {
                    if (this.getCurrentPageScroll() != this.getScrollX()) {
                        this.snapToNearestPage();
                    }
                    this.onPageTouchHook(event);
                }
                this.resetTouchState();
                return true;
            }
            case 3: {
                int touchState = this.touchState;
                // Cancel settles to the nearest page without a fling decision.
                if (touchState == 1 || touchState == 4) {
                    this.snapToNearestPage();
                    this.onPageSettledHook();
                }
                this.resetTouchState();
                return true;
            }
            case 5:
                this.hasSecondPointer = true;
                if (event.getPointerId(ptrIndex) == 0) {
                    this.pointerManager.addFirstPointer(FenvaTecLauncher.getInstance().getDragLayer(), event);
                    return true;
                }
                if (event.getPointerId(ptrIndex) == 1) {
                    this.pointerManager.addSecondPointer(FenvaTecLauncher.getInstance().getDragLayer(), event);
                }
                return true;
            case 6: {
                PointerTracker currentPointer = new PointerTracker(this.getContext(), FenvaTecLauncher.getInstance());
                PointerTracker otherPointer = new PointerTracker(this.getContext(), FenvaTecLauncher.getInstance());
                // Pointer ids 0 and 1 select which tracker lifted; both trackers must exist, and
                // the lifted one is reset even when its pointer is missing from the event.
                if (event.getPointerId(ptrIndex) == 0) {
                    currentPointer = this.pointerManager.getFirstPointer();
                    otherPointer = this.pointerManager.getSecondPointer();
                } else if (event.getPointerId(ptrIndex) == 1) {
                    currentPointer = this.pointerManager.getSecondPointer();
                    otherPointer = this.pointerManager.getFirstPointer();
                }
                if (currentPointer != null && otherPointer != null) {
                    int activeId = currentPointer.getPointerId();
                    int pointerIndex = event.findPointerIndex(activeId);
                    if (pointerIndex == -1) {
                        if (LogUtils.DEBUG) {
                            LogUtils.warn("VSLauncher.PagedView", "PagedView onTouchEvent ACTION_POINTER_UP pointerIndex == -1.");
                        }
                    } else {
                        VelocityTracker velocityTracker = this.velocityTracker;
                        velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                        int velocityX = (int) velocityTracker.getXVelocity(activeId);
                        int velocityY = (int) velocityTracker.getYVelocity(activeId);
                        // A fast lifted pointer settles the page; the remaining pointer starts over.
                        if (Math.abs(velocityX) > this.preScrollVelocity * 2) {
                            this.settlePageAfterFling(currentPointer, event.getX(pointerIndex), event.getY(pointerIndex), velocityX, velocityY);
                            this.touchState = 0;
                            otherPointer.resetFromEvent(event);
                        }
                    }
                    currentPointer.reset();
                }
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * At the start of each page move both trackers go through resetPointer and any shown
     * explore-desktop panel is dismissed.
     */
    protected void onPageBeginMovingInternal() {
        TouchTracker pointerManager = this.pointerManager;
        if (pointerManager != null) {
            pointerManager.resetPointer(pointerManager.getFirstPointer());
            this.pointerManager.resetPointer(this.pointerManager.getSecondPointer());
        }
        if (ExploreDesktopManager.getInstance().isShowing()) {
            ExploreDesktopManager.getInstance().dismiss();
        }
    }

    protected void onPageMoveResumed() {
    }

    /**
     * The first call in a move sets the flag and runs the start work; later calls during the same
     * move only run onPageMoveResumed.
     */
    protected void handlePageBeginMove() {
        LogUtils.debug("VSLauncher.PagedView", "pageBeginMoving mIsPageMoving : " + this.isPageMovingFlag);
        if (!this.isPageMovingFlag) {
            this.isPageMovingFlag = true;
            this.onPageBeginMovingInternal();
        } else {
            this.onPageMoveResumed();
        }
    }

    /**
     * While pages move, children can't stop interception, so paging continues; otherwise a
     * disallow request first cancels the current page's long press.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (this.isPageMovingFlag) {
            return;
        }
        if (disallowIntercept) {
            this.getPageAt(this.currentPage).cancelLongPress();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public boolean isPageMoving() {
        return this.isPageMovingFlag;
    }

    /**
     * Relative to unboundedScrollX rather than getScrollX, so movement stays continuous across
     * cycle wraps and while the real scroll is pinned at an edge.
     */
    @Override
    public void scrollBy(int x, int y) {
        this.scrollTo(this.unboundedScrollX + x, this.getScrollY() + y);
    }

    /**
     * Stores x as the requested scroll, then shows it. Without cycling, values within [0,
     * maxScrollX] scroll normally and the excess beyond either end goes to applyOverscrollScroll,
     * except where canScrollPastEdge returns true, which clamps at the edge (negative RTL values
     * always overscroll). With cycling x is wrapped into [0, cycleX): -20 with cycleX 3120 shows
     * 3100. The icon-process manager then gets the shown scroll, and a reorder drag re-maps the
     * finger.
     */
    @Override
    public void scrollTo(int x, int y) {
        // In RTL workspace or folder state the bound is re-read as the largest child left before
        // clamping.
        if (VSDeviceUtils.isRtl() && (FenvaTecLauncher.getInstance().isWorkspaceState()
                || FenvaTecLauncher.getInstance().getState() == FenvaTecLauncher.State.USER_FOLDER)) {
            int childCount = this.getChildCount();
            int leftmostPos = 0;
            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                if (leftmostPos < child.getLeft()) {
                    leftmostPos = child.getLeft();
                }
            }
            if (this.maxScrollX != leftmostPos) {
                this.maxScrollX = leftmostPos;
            }
        }
        this.setUnboundedScrollX(x);
        int cycleX;
        if (!this.isCycleEnabled || (cycleX = this.cycleX) <= 0) {
            if (VSDeviceUtils.isRtl()) {
                if (x >= 0) {
                    if (x <= this.maxScrollX) {
                        this.currentScrollX = x;
                        super.scrollTo(x, y);
                    } else if (this.canScrollPastEdge(true)) {
                        x = this.maxScrollX;
                        super.scrollTo(x, y);
                    } else {
                        x -= this.maxScrollX;
                        this.applyOverscrollScroll(x);
                    }
                } else {
                    this.applyOverscrollScroll(x);
                }
            } else if (x < 0) {
                if (this.canScrollPastEdge(true)) {
                    super.scrollTo(0, y);
                } else {
                    this.applyOverscrollScroll(x);
                }
            } else {
                int maxScrollX = this.maxScrollX;
                if (x <= maxScrollX) {
                    this.currentScrollX = x;
                    super.scrollTo(x, y);
                } else {
                    x -= maxScrollX;
                    this.applyOverscrollScroll(x);
                }
            }
        } else {
            x = this.positiveModulo(x, cycleX);
            this.currentScrollX = x;
            super.scrollTo(x, y);
        }
        if (FenvaTecLauncherEnvironmentManager.getInstance().isIconProcessEnabled()) {
            IconProcessManager.getInstance().onScrollXChanged(this.currentScrollX);
        }
        // During a reorder drag the finger's local point is recomputed from its parent position so
        // the dragged page stays under the finger as content scrolls.
        if (this.isReorderingDragging(true)) {
            float[] p = this.mapPointToChild(this, this.parentDownX, this.parentDownY);
            this.lastTouchX = p[0];
            this.lastTouchY = p[1];
            this.updateDragViewTranslationDuringDrag();
        }
    }

    /**
     * Jumps to a page without animation, cancelling any running snap; an empty view keeps the old
     * index. In dual-page RTL outside folders an even index is raised to the next odd one before
     * clamping: with five pages, 4 becomes 5 and clamps back to 4.
     */
    public void setCurrentPage(int currentPage) {
        LogUtils.debug("VSLauncher.PagedView", "setCurrentPage currentPage=" + currentPage);
        if (!this.scroller.isFinished()) {
            this.cancelScroller();
        }
        if (this.getChildCount() == 0) {
            return;
        }
        this.currentPage = VSDeviceUtils.clamp(FenvaTecLauncherEnvironmentManager.getInstance().isDualPageMode() && VSDeviceUtils.isRtl() && currentPage % 2 == 0
                && !(this instanceof VSFolderPagedView) ? currentPage + 1 : currentPage, 0, this.getChildCount() - 1);
        this.updateCurrentPageScroll();
        this.updateIndicator(this.getChildCount(), this.getNextPage());
        this.notifyPageSwitchListeners(false);
        this.invalidate();
    }

    /**
     * Cycling needs at least two pages; the request is kept so adding pages can enable it later.
     */
    protected void setCycleScrollEnable(boolean cycleEnable) {
        this.cycleRequested = cycleEnable;
        this.isCycleEnabled = cycleEnable && this.getChildCount() > 1;
    }

    /**
     * Also applied to the scroller now; animateScrollTo reapplies it whenever no interpolator is
     * given.
     */
    public void setDefaultInterpolator(Interpolator interpolator) {
        this.defaultInterpolator = interpolator;
        this.scroller.setInterpolator(interpolator);
    }

    protected void setEnableOverscroll(boolean enable) {
        this.isOverscrollEnabled = enable;
    }

    public void setIndicator(IndicatorListener indicator) {
        this.indicator = indicator;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
        LogUtils.debug("VSLauncher.PagedView", "setNextPage nextPage :" + this.nextPage);
    }

    public void setPageMoved(boolean isPageMoved) {
        this.isPageMovingFlag = isPageMoved;
        LogUtils.debug("VSLauncher.PagedView", "setPageMoved mIsPageMoving : " + this.isPageMovingFlag);
    }

    /**
     * A new spacing invalidates cached positions and bounds; no layout is requested here.
     */
    public void setPageSpacing(int pageSpacing) {
        this.pageSpacing = pageSpacing;
        this.resetPageCaches();
        this.updateScrollBounds();
    }

    /**
     * Duplicates are ignored, and every registered listener, not just the new one, is told the
     * current page at once.
     */
    public void setPageSwitchListener(PagedViewListener pageSwitchListener) {
        if (!this.pageSwitchListeners.contains(pageSwitchListener)) {
            this.pageSwitchListeners.add(pageSwitchListener);
        }
        if (this.pageSwitchListeners.size() > 0) {
            for (PagedViewListener listener : this.pageSwitchListeners) {
                listener.onPageSwitch(this.getChildAt(this.currentPage), this.currentPage, false);
            }
        }
    }

    /**
     * Consumed by onLayout the next time the child count changes with no animation running.
     */
    public void setRestorePage(int restorePage) {
        this.restorePage = restorePage;
    }

    /**
     * A scale change moves where the still finger falls in local coordinates, so the dragged page
     * is re-placed.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (this.isReorderingDragging(true)) {
            float[] p = this.mapPointToChild(this, this.parentDownX, this.parentDownY);
            this.lastTouchX = p[0];
            this.lastTouchY = p[1];
            this.updateDragViewTranslationDuringDrag();
        }
    }

    /**
     * Paired with endScrollSession; each hook runs once per session however often these are
     * called.
     */
    protected void beginScrollSession() {
        if (!this.isScrollStarted) {
            this.isScrollStarted = true;
            this.onScrollSessionStarted();
        }
    }

    public void endScrollSession() {
        if (this.isScrollStarted) {
            this.isScrollStarted = false;
            this.onScrollSessionEnded();
        }
    }

    public boolean isScrollSessionActive() {
        return this.isScrollStarted;
    }

    protected void onScrollSessionStarted() {
    }

    /**
     * A finished session is no longer settling.
     */
    protected void onScrollSessionEnded() {
        this.isSettling = false;
    }

    /**
     * Based on getNextPage, so repeated calls step on from an animation's target rather than the
     * committed page.
     */
    public void scrollToPrevPage() {
        if (this.getNextPage() > 0) {
            this.snapToPageIndex(this.getNextPage() - 1);
        }
    }

    public void scrollToNextPage() {
        if (this.getNextPage() < this.getChildCount() - 1) {
            this.snapToPageIndex(this.getNextPage() + 1);
        }
    }

    /**
     * Notified with the current page view and index when the page changes or a listener registers;
     * isAnimating tells whether an animation is starting.
     */
    public interface PagedViewListener {
        void onPageSwitch(View page, int pageIndex, boolean isAnimating);
    }
}
