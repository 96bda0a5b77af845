/*
 * Turns touches on a page-indicator strip into page changes for one of three targets: a ViewPager2
 * when AnimIndicator is in its visible state, mPagedView when AnimIndicator is animating, and
 * mWorkspace otherwise. A touch that lands inside the dot area arms a long press, and the
 * long-press listener expands the strip and enters PRESS. More than 10 px of horizontal movement
 * switches to SCROLL, where each move steps one page by drag distance or fling, or, outside the
 * dot area, queues a repeating 200 ms auto-snap. While the state is still NORMAL, moves are passed
 * to the workspace or folder paged view so the page can be swiped through the strip. The other
 * methods build the show, hide, menu, layout-switch and folder animators, push level counts into
 * AnimIndicator and ScrollIndicator, and run the tip view that can stand in for the dots.
 */
package com.evmerel.launcher2.ui.indicator;

import app.launcher.contract.ZoomListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import animation2.LevelView;

import app.drag.DragController;
import app.drag.DragObject;
import app.grid.CheckLongPressHelper;
import app.grid.PanelStateHolder;
import app.grid.RegionPointUtil;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import app.launcher.config.NavBarManager;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.layout.metrics.ViewDescriptionManager;
import app.layout.metrics.WorkspaceViewDescription;
import app.theme.ThemeUtils;
import app.uninstall2.PresenterView;
import iconstyle.IconStyleChangeTask;
import app.util3.LauncherUtilities;
import launcher.message.LauncherMessage;
import launcher.touch.TouchTracker;
import mirafen.MiraFenPopupManager;
import log2.Logger;
import executor.ExecutorHolder;
import bezier.BezierUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.WidgetDetail;
import com.evmerel.launcher2.ui.allapps.WidgetDetailAdapter;
import com.evmerel.launcher2.ui.folder.Folder;

public class SliderIndicator extends FrameLayout implements LevelView, PresenterView {
    private static final String TAG = "Launcher.SliderIndicator";
    /**
     * Shapes the alpha curve in createFadeAnimator, which cross-fades the old and new dots when
     * the current level changes.
     */
    public static final PathInterpolator EASE_IN_OUT_INTERPOLATOR =
            new PathInterpolator(0.33f, 0.0f, 0.67f, 1f);

    /**
     * Cubic curve built from two control points, used as the PathInterpolator of the 150 ms folder
     * fade in showFolderIndicatorOnLevelChanged.
     */
    public static final Path ANIMATION_PATH =
            BezierUtils.createCubicPath(new PointF(0.16f, 0.17f), new PointF(0.13f, 1.0f));

    public Context mContext;
    public AnimIndicator mAnimIndicator;
    public ScrollIndicator mScrollIndicator;
    public IndicatorTipView mIndicatorTipView;
    public ValueAnimator mFolderLevelAnimator;
    public int mTipMarginEnd = 0;
    public int mTipMarginStart;
    public boolean mTipHasShown;
    /**
     * Page count last pushed through setTotalLevel; the ACTION_DOWN handler refuses the gesture
     * while it is zero or less.
     */
    public int mTotalLevel = 0;
    /**
     * Count held before the most recent change of mTotalLevel, so shouldSwitchFolderLevel can tell
     * a 0-to-1 or 1-to-0 transition from any other change.
     */
    public int mLastTotalLevel = 0;
    public int mCurrentLevel;
    /**
     * Gate read by the setVisibility override: while false, requests for VISIBLE are dropped and
     * every other visibility is still applied.
     */
    public boolean mShow = true;
    public ZoomListener mPresenter;
    /**
     * Level held before the latest setCurrentLevel call, used as the fade-out dot in
     * crossFadeViews; it stays -1 until the first call, and getChildAt(-1) then yields null.
     */
    public int mLastLevel = -1;
    public Resources mResources;
    /**
     * View whose alpha follows the expand and collapse progress in the slider animations; when
     * null it is skipped.
     */
    public View mAssociateView;
    public ValueAnimator mFadeInAnimator = null;
    public ValueAnimator mFadeOutAnimator = null;
    /**
     * Set by the long press and cleared when the gesture enters SCROLL, so the release report
     * fires only for a press that never scrolled.
     */
    public boolean mPendingReport = false;
    public CheckLongPressHelper mGestureHelper;
    public IndicatorState mState = IndicatorState.NORMAL;
    public int mScrollSlop;
    public PopupWindow mPopupWindow = null;
    public TextView mPopupText = null;
    public float mMotionDownX = 0.0f;
    public float mMotionDownY = 0.0f;
    public Rect mRect = new Rect();
    /**
     * Cache for getAnimIndicatorRectRelativeToDragLayer; it is filled only while empty, and
     * clearRelativeRect empties it to force a fresh computation.
     */
    public Rect mTmpRect = new Rect();
    /**
     * Bounds of the dots, or of the tip view while it is shown, in DragLayer coordinates; local
     * touch points get mSliderIndicatorRect.left/top added before they are compared with it.
     */
    public Rect mAnimIndicatorRect = new Rect();
    /**
     * This view's bounds in DragLayer coordinates, captured on ACTION_DOWN, used to shift local
     * touch points into the same space as mAnimIndicatorRect.
     */
    public Rect mSliderIndicatorRect = new Rect();
    public Workspace mWorkspace = null;
    /**
     * Paged view that gets the forwarded scroll moves while the state is NORMAL; it is chosen on
     * the first qualifying move and cleared on up or cancel.
     */
    public Workspace mTouchTarget;
    public PagedView mPagedView = null;
    public ViewPager2 mViewPager = null;
    public TouchTracker mDragDetector;
    public float mDensity;
    public Handler mHandler = new Handler();
    /**
     * Direction 0 moves to currentPage + 1 and 1 moves to currentPage - 1 in autoSnapToNewPage; in
     * RTL, direction 0 is chosen when the finger passes the left edge.
     */
    public int mAutoSnapDirection = 0; // 0 right, 1 left
    public int mActivePointerId = -1;
    /**
     * Minimum horizontal speed for a fling in px/s, 200 dp converted to pixels; at density 3.0 it
     * is 600.
     */
    public int mFlingThreshold;
    public int mMaxFlingVelocity;
    public boolean mTipHideTemp = false;
    public boolean mSecondPointerDown;
    public VelocityTracker mVelocityTracker;
    /**
     * Ensures the "snap page event send" log line appears once per gesture; it is reset on down,
     * up and cancel.
     */
    public boolean mSnapDispatched = false;

    /**
     * NORMAL is the collapsed strip, PRESS follows the long press that expands it, and SCROLL
     * follows more than 10 px of horizontal movement made from PRESS.
     */
    public enum IndicatorState {
        NORMAL,
        PRESS,
        SCROLL
    }

    /**
     * Reads the platform touch constants once; the fling threshold is derived from density, so at
     * density 2.75 it becomes (int) 550.0 = 550 px/s.
     */
    public SliderIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = context.getResources();
        mGestureHelper = new CheckLongPressHelper(this);
        initLongClickListener();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        mScrollSlop = viewConfiguration.getScaledPagingTouchSlop();
        mMaxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;
        mFlingThreshold = (int) (mDensity * 200);

        mDragDetector = new TouchTracker(getContext());
    }

    /**
     * Content width inside the horizontal padding; ScrollIndicator.setLayoutSizes takes it as the
     * available width.
     */
    private int getRealWidth() {
        return getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
    }

    /**
     * Looks up the children and links ScrollIndicator to this view and to AnimIndicator before any
     * level or size is pushed to them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mAnimIndicator = (AnimIndicator) findViewById(R.id.anim_indicator);
        mScrollIndicator = (ScrollIndicator) findViewById(R.id.scroll_indicator);
        mScrollIndicator.setSliderIndicator(this);
        mScrollIndicator.setAnimIndicator(mAnimIndicator);

        mIndicatorTipView = (IndicatorTipView) findViewById(R.id.indicator_tip_view);
        // The tip view is handed to ScrollIndicator only outside a folder, and it starts GONE
        // until showIndicatorTipAnim reveals it.
        if (!isInFolder() && mIndicatorTipView != null) {
            mIndicatorTipView.setVisibility(View.GONE);
            mScrollIndicator.setIndicatorTipView(mIndicatorTipView);
        }
        mTipMarginStart = mResources.getDimensionPixelSize(2131169532);
        mTipMarginEnd = mResources.getDimensionPixelSize(2131167182);
        // With TalkBack on, the tip view stays hidden even if it was wired above.
        if (TalkBackManager.getInstance().isEnabled() && mIndicatorTipView != null) {
            mIndicatorTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns true, so child views never receive touches and every event goes to
     * onTouchEvent. Its one side effect clears the custom layout container's intercept flag while
     * global search is scrolling or the workspace is not translated.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (Launcher.getInstance() != null) {
            CustomLayoutContainer customLayoutContainer =
                    Launcher.getInstance().getCustomLayoutContainer();
            if (LauncherEnvironmentManager.getInstance().isGlobalSearchScrolling()) {
                customLayoutContainer.setIntercept(false);
            } else if (!Launcher.getInstance().isWorkspaceTranslated()) {
                customLayoutContainer.setIntercept(false);
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        setLongClickable(false); //nobody wants a long click after a normal click
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();
        // A pending long press is cancelled before anything else, so a lift that comes before the
        // long-press timeout cannot expand the strip.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            cancelGesture();
        }

        // Every event, ACTION_DOWN included, reaches the velocity tracker before any early return,
        // so fling speed covers the whole gesture.
        addVelocityMovement(ev);
        // With no launcher, no drag layer or a locked screen, only up and cancel fall through to
        // the state cleanup below; every other event gets default View handling.
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP
                && (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null
                || Launcher.getInstance().getDragLayer().isScreenLocked())) {
            Logger.d(TAG, "onTouchEvent avoid touch conflict return super action:" + action);
            return super.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.d(TAG, "onTouchEvent up or cancel action:" + action + ",mState:" + mState);
                Launcher launcherInstance = Launcher.getInstance();
                mSnapDispatched = false;
                if (mTouchTarget != null) {
                    boolean consumeEventForSnap = false;
                    // Touch states 1 and 4 are the same ones under which ACTION_MOVE forwards
                    // scroll moves, so the target has been scrolling and is handed the release to
                    // settle its page.
                    if (mTouchTarget.getTouchState() == 1
                            || mTouchTarget.getTouchState() == 4) {
                        consumeEventForSnap = true;
                    }
                    if (launcherInstance != null) {
                        CustomLayoutContainer customLayoutContainer =
                                launcherInstance.getCustomLayoutContainer();
                        boolean isMovingRL = false;
                        // True when the finger moved toward the end side, right in LTR and left in
                        // RTL; for example, down at x=100 and up at x=160 gives true in LTR.
                        if (LauncherUtilities.isRtl()) {
                            isMovingRL = ev.getX() < mMotionDownX;
                        } else {
                            isMovingRL = ev.getX() > mMotionDownX;
                        }
                        DrawerContainerView mDContainerView = launcherInstance.getDrawerContainer();
                        // A swipe in that direction while the workspace is translated or the
                        // custom container is moving or intercepting, or any scroll of the drawer,
                        // means another surface owns the gesture, so the target is not handed the
                        // release.
                        if ((isMovingRL && LauncherEnvironmentManager.getInstance().isSwipeGestureEnabled() &&
                                (launcherInstance.isWorkspaceTranslated()
                                        || (customLayoutContainer != null
                                        && (customLayoutContainer.isMoving()
                                        || customLayoutContainer.getIntercept()))))
                                || (mDContainerView != null && mDContainerView.isScrolling())) {
                            consumeEventForSnap = false;
                        }
                    }
                    if (consumeEventForSnap) {
                        // The release is passed together with this view's tracker, which is
                        // released only a few steps later.
                        mTouchTarget.handleTouchUp(ev, mDragDetector, mVelocityTracker, false);
                        Logger.d(TAG, "onTouchEvent: ACTION_UP/ACTION_CANCEL "
                                + "need consume event for page snap, current event = " + action);
                    }

                    // The target is cancelled and cleared whether or not it took the release, so
                    // the next gesture picks its target again from the launcher state at that
                    // time.
                    mTouchTarget.cancelTouch(true);
                    mTouchTarget = null;
                    mDragDetector.reset();
                    mGestureHelper.cancelLongPress();
                    releaseVelocityTracker();
                    mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    // When the target consumed the release, the event ends here; otherwise the
                    // shared release path below repeats the cancel and tracker steps, and calling
                    // them twice has no further effect.
                    if (consumeEventForSnap) {
                        return true;
                    }
                }
                mGestureHelper.cancelLongPress();
                releaseVelocityTracker();
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                // A release after PRESS or SCROLL hides the popup view, collapses the strip, sends
                // the press report only when no scroll happened, and holds off the changed handler
                // for 650 ms.
                if (mState != IndicatorState.NORMAL) {
                    if (MiraFenPopupManager.getInstance().getPopupView() != null) {
                        MiraFenPopupManager.getInstance().getPopupView().hidePopView(1);
                    }
                    // The coordinates passed here are ignored by resetAfterRelease.
                    resetAfterRelease(ev.getX(actionIndex), ev.getY(actionIndex));
                    mGestureHelper.cancelLongPress();
                    if (mPendingReport) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportEventWithUser("001|001|01|097", false);
                    }
                    ChangedManager.getInstance(LauncherApplication.getInstance())
                            .enableChangedHandlerDelay(650L);
                    return true;
                } else {
                    // A plain tap dismisses the popup unless the strip is in a folder whose custom
                    // container is open; default View handling then runs the click.
                    if (!isInFolder() || Launcher.getInstance() == null
                            || Launcher.getInstance().getCustomLayoutContainer2() == null
                            || !Launcher.getInstance().getCustomLayoutContainer2().isOpen()) {
                        dismissPopup();
                    }
                    return super.onTouchEvent(ev);
                }
            case MotionEvent.ACTION_MOVE: {
                // While NORMAL, moves are passed to a paged view so the user can swipe pages
                // through the strip without expanding it.
                if (mState == IndicatorState.NORMAL) {
                    Launcher launcher = Launcher.getInstance();
                    // A target is chosen only once per gesture and only when AnimIndicator is not
                    // in its visible (ViewPager2) state: the active folder's paged view if there
                    // is one, otherwise the workspace.
                    if (!isIndicatorVisible() && launcher != null && mTouchTarget == null) {
                        if (launcher.isFolderViewActive(null)
                                && launcher.getCustomLayoutContainer2() instanceof Folder
                                && ((Folder) launcher.getCustomLayoutContainer2())
                                != null && ((Folder) launcher.getCustomLayoutContainer2())
                                .getFolderPagedView() != null) {
                            mTouchTarget =
                                    ((Folder) launcher.getCustomLayoutContainer2()).getFolderPagedView();
                        } else if (!launcher.isFolderViewActive(null)
                                && launcher.getWorkspace() != null) {
                            mTouchTarget = launcher.getWorkspace();
                        }
                    }

                    // Forwarding needs a primary controller in the drag detector holding a valid
                    // pointer id, which onPrimaryTouchDown set up on ACTION_DOWN.
                    if (mTouchTarget != null && mDragDetector.getPrimaryController() != null
                            && mDragDetector.getPrimaryController().getPointerId() != MotionEvent.INVALID_POINTER_ID) {
                        if (!mSnapDispatched) {
                            Logger.d(TAG, "onTouchEvent: ACTION_MOVE snap page event send to workspace");
                            mSnapDispatched = true;
                        }
                        // On the first forwarded move the target has no tracker, so its running
                        // scroll animation is stopped and it is seeded with this view's tracker
                        // and down point, letting it measure from the same origin.
                        if (mTouchTarget.getVelocityTracker() == null) {
                            mTouchTarget.finishScrollAnimation();
                            mTouchTarget.setVelocityTracker(mVelocityTracker);
                            mTouchTarget.setXDown(mMotionDownX);
                            mTouchTarget.setYDown(mMotionDownY);
                        }
                        mTouchTarget.handleScrollStart(ev, mDragDetector.getPrimaryController());
                        // handleScrollStart may move the target into state 1 or 4; from then on
                        // every move scrolls it and the long press is cancelled so the swipe
                        // cannot also expand the strip.
                        if (mTouchTarget.getTouchState() == 1
                                || mTouchTarget.getTouchState() == 4) {
                            mTouchTarget.handleScrollMove(ev, mDragDetector.getPrimaryController());
                            mGestureHelper.cancelLongPress();
                            setLongClickable(false);
                        }
                    }
                }

                float x = ev.getX();
                float y = ev.getY();
                // From PRESS, more than 10 px of horizontal travel starts SCROLL; down at 200 and
                // x=211 crosses it. The dot rectangle is read again because the tip may have
                // appeared since ACTION_DOWN.
                if (Math.abs(x - mMotionDownX) > 10 && mState == IndicatorState.PRESS) {
                    DragLayer dragLayer = Launcher.getInstance().getDragLayer();
                    if (dragLayer != null && mAnimIndicator != null) {
                        if (!isInFolder() && mTipHasShown && LauncherEnvironmentManager.getInstance()
                                .shouldShowIndicatorTip()) {
                            dragLayer.getViewRectRelativeToSelf(mIndicatorTipView, mAnimIndicatorRect);
                        } else {
                            dragLayer.getViewRectRelativeToSelf(mAnimIndicator, mAnimIndicatorRect);
                        }
                        Logger.d(TAG, "onTouchEvent ACTION_MOVE mSliderIndicatorRect:"
                                + mSliderIndicatorRect + ",mAnimIndicatorRect:" + mAnimIndicatorRect);
                    }
                    mState = IndicatorState.SCROLL;
                    mPendingReport = false;
                    VCodeDataReport.getInstance(LauncherApplication.getInstance())
                            .reportEventWithUser("001|001|50|097", false);
                }

                // In SCROLL, the point is moved into DragLayer space; inside the dots it steps
                // pages by distance or fling and stops any auto-snap, and outside them it starts
                // or continues the edge auto-snap.
                if (mState == IndicatorState.SCROLL) {
                    if (isInsideAnimIndicator(x + mSliderIndicatorRect.left,
                            y + mSliderIndicatorRect.top)) {
                        cancelAutoSnap();
                        snapToNewPage(x);
                    } else {
                        checkEdgeAutoSnap(x + mSliderIndicatorRect.left);
                    }
                }
                return true;
            }
            // A second finger (pointer id 1) lifting only clears its flag; after expansion, the
            // first finger (id 0) lifting collapses the strip, using the coordinates at index 0.
            case MotionEvent.ACTION_POINTER_UP:
                if (mState == IndicatorState.NORMAL) {
                    if (ev.getPointerId(actionIndex) == 1) {
                        mSecondPointerDown = false;
                    }
                    return super.onTouchEvent(ev);
                } else {
                    if (ev.getPointerId(actionIndex) == 0) {
                        resetAfterRelease(ev.getX(), ev.getY());
                    }
                    return super.onTouchEvent(ev);
                }
            // Long click is turned back on for this gesture, and the rectangles are measured again
            // so that only touches on the dots, or on the tip while it shows, are accepted.
            case MotionEvent.ACTION_DOWN: {
                setLongClickable(true);
                mSnapDispatched = false;
                float x0 = ev.getX();
                float y0 = ev.getY();
                mDragDetector.onPrimaryTouchDown(Launcher.getInstance().getDragLayer(), ev);
                if (Launcher.getInstance() != null) {
                    DragLayer dragLayer = Launcher.getInstance().getDragLayer();
                    if (dragLayer != null && mAnimIndicator != null) {
                        dragLayer.getViewRectRelativeToSelf(this, mSliderIndicatorRect);
                        if (!isInFolder() && mTipHasShown && LauncherEnvironmentManager.getInstance()
                                .shouldShowIndicatorTip()) {
                            dragLayer.getViewRectRelativeToSelf(mIndicatorTipView, mAnimIndicatorRect);
                        } else {
                            dragLayer.getViewRectRelativeToSelf(mAnimIndicator, mAnimIndicatorRect);
                        }
                        Logger.d(TAG, "onTouchEvent ACTION_DOWN mTipHasShown:" + mTipHasShown
                                + ",shouldShowIndicatorTip:" + LauncherEnvironmentManager.getInstance()
                                .shouldShowIndicatorTip() + ",mSliderIndicatorRect:" + mSliderIndicatorRect
                                + ",mAnimIndicatorRect:" + mAnimIndicatorRect);

                        // Local coordinates become DragLayer coordinates; with x0=40 and
                        // mSliderIndicatorRect.left=300 the test point x is 340.
                        float newX = x0 + mSliderIndicatorRect.left;
                        float newY = y0 + mSliderIndicatorRect.top;
                        // Returning false from ACTION_DOWN means the rest of this gesture is not
                        // delivered to the view, and long click is turned off to match.
                        if (!mAnimIndicatorRect.contains((int) newX, (int) newY)) {
                            Logger.d(TAG, "onTouchEvent ACTION_DOWN out of mAnimIndicatorRect");
                            setLongClickable(false);
                            return false;
                        }
                    }
                }
                dismissPopup();
                // With no pages there is nothing to scroll, so the gesture is refused in the same
                // way.
                if (getTotalLevel() <= 0) {
                    Logger.d(TAG, "onTouchEvent ACTION_DOWN no pages");
                    return false;
                }
                // The long press is armed only now; the down point becomes the anchor that SCROLL
                // measures from, and the first pointer becomes the active one.
                mGestureHelper.postCheckForLongPress();
                mMotionDownX = ev.getX();
                mMotionDownY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                Logger.d(TAG, "onTouchEvent ACTION_DOWN mMotionDownX:" + mMotionDownX);
                mState = IndicatorState.NORMAL;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Hit test against the dot or tip rectangle in DragLayer coordinates; the floats are truncated
     * to int before the test.
     */
    public final boolean isInsideAnimIndicator(float x, float y) {
        if (!mAnimIndicatorRect.contains((int) x, (int) y)) {
            return false;
        }
        return true;
    }

    /**
     * Registers the long-press handler that expands the strip; it runs from CheckLongPressHelper
     * after ACTION_DOWN armed it, unless a move, up or cancel cancelled it first.
     */
    public final void initLongClickListener() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logger.d(TAG, "setIndicatorLongClickListener: on long click"
                        + " mTipHasShown:" + mTipHasShown);
                // Outside the visible state, a long press is consumed without expanding when the
                // launcher is not in WORKSPACE (USER_FOLDER inside a folder) or when the workspace
                // slider is disabled.
                if (!isIndicatorVisible()) {
                    if (!isInFolder()) {
                        if ((Launcher.getInstance() != null
                                && Launcher.getInstance().getState() != Launcher.LauncherState.WORKSPACE)
                                || (mWorkspace != null
                                && mWorkspace.isSliderDisabled())) {
                            return true;
                        }
                    } else {
                        if ((Launcher.getInstance() != null
                                && Launcher.getInstance().getState() != Launcher.LauncherState.USER_FOLDER)
                                || (mWorkspace != null
                                && mWorkspace.isSliderDisabled())) {
                            return true;
                        }
                    }
                }
                // Unless animations are disabled, message 55 goes through the responsibility chain
                // to the workspace when outside a folder, and to the folder in folder or
                // paged-view mode; both can be sent. The collapse path sends 56 to the same
                // targets.
                if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    if (!isInFolder()) {
                        LauncherMessage msg = new LauncherMessage(55, LauncherMessage.Target.WORKSPACE);
                        ResponsibilityChainManager.getInstance().sendRequest(msg);
                    }
                }

                if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    if (isInFolder() || isPagedViewMode()) {
                        LauncherMessage msg = new LauncherMessage(55, LauncherMessage.Target.FOLDER);
                        ResponsibilityChainManager.getInstance().sendRequest(msg);
                    }
                }

                MiraFenPopupManager.getInstance().hideMiraFenPopView(2);
                mAnimIndicator.setVisibility(VISIBLE);
                mScrollIndicator.setVisibility(VISIBLE);
                // Sizes and width are pushed to ScrollIndicator before it becomes visible, so its
                // level views lay out against the current dot geometry.
                mScrollIndicator.setLayoutSizes(mAnimIndicator.getIndicatorContainerWidth(), mAnimIndicator.getWholeIndicatorContainerWidth(),
                        mAnimIndicator.getPerIndicatorWidth(), getRealWidth(), mAnimIndicator.getUsingAnalogIndicator());
                mScrollIndicator.refreshWidth(isInFolder());
                mScrollIndicator.updateColor();
                // When the tip is showing, the strip expands with the tip variant of the animation
                // and the tip flag is cleared; otherwise the plain expansion runs with the
                // associated view.
                if (mTipHasShown) {
                    showSliderIndicatorWithTip();
                    setShouldShowIndicatorTip(false);
                } else {
                    showSliderIndicatorAnimation(mAssociateView);
                }
                mState = IndicatorState.PRESS;

                // Parents are told not to intercept, so the drag that follows stays with this
                // view.
                SliderIndicator.this.requestDisallowInterceptTouchEvent(true);

                // Marks a press that has not scrolled yet; ACTION_MOVE clears it on entering
                // SCROLL, and a release sends the report only while it is still set.
                mPendingReport = true;
                return true;
            }
        });
    }

    /**
     * Rewrites the top margin only when it is already nonzero, choosing the dimension by fold
     * layout, tablet layout type 6, other tablet, or phone, with a phone override for one screen
     * size. Translation is always cleared afterwards.
     */
    public void adaptTopMargin() {
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
        if (marginLayoutParams.topMargin != 0) {
            if (LauncherEnvironmentManager.getInstance().isFoldLayout()) {
                marginLayoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(2131168953);
            } else if (LauncherEnvironmentManager.getInstance().isTabletLayout()) {
                if (LayoutMetrics.currentLayoutType() == 6) {
                    marginLayoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(2131168955);
                } else {
                    marginLayoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(2131168954);
                }
            } else {
                marginLayoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(2131168951);
                if (ScreenScaler.getInstance().isScreen1080x2520()) {
                    marginLayoutParams.topMargin = mContext.getResources().getDimensionPixelSize(2131168952);
                }
            }
            setLayoutParams(marginLayoutParams);
        }
        setTranslationY(0f);
    }

    public void resetAnimIndicator() {
        mAnimIndicator.hide();
    }

    /**
     * The layer type is changed only when it differs, which avoids a redundant setLayerType call.
     */
    public void setHardwareLayer(boolean hardwareLayer) {
        if (hardwareLayer) {
            if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            if (getLayerType() != View.LAYER_TYPE_NONE) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    /**
     * Fades alpha from 1 to 0 when hide is true and from 0 to 1 otherwise, refreshing the level
     * when the fade starts. Without animation it applies the end state at once and returns null,
     * so callers must handle a null Animator.
     */
    public Animator getFolderAnimator(boolean animate, final boolean hide, TimeInterpolator timeInterpolator, final boolean b) {
        ValueAnimator animator = animate ? ValueAnimator.ofFloat(0f, 1f) : null;
        final float targetAlpha = hide ? 0.0f : 1.0f;
        final float startAlpha = hide ? 1.0f : 0.0f;
        Logger.d(TAG, "getAnimatorAboutFolder animated:" + animate + ",hide:" + hide + ",shouldShow:" + b);
        if (animate) {
            animator.setInterpolator(timeInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentAlpha = (Float) animation.getAnimatedValue();
                    setAlpha(startAlpha + (targetAlpha - startAlpha) * currentAlpha);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    setVisibility(View.VISIBLE);
                    setCurrentLevel(mCurrentLevel);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setAlpha(targetAlpha);
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    // The final visibility is INVISIBLE when hiding or when b is false, even
                    // though the alpha ends at targetAlpha.
                    setVisibility(hide || !b ? View.INVISIBLE : View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        } else {
            setAlpha(targetAlpha);
            setVisibility(!hide && b ? View.VISIBLE : View.INVISIBLE);
            setCurrentLevel(mCurrentLevel);
        }
        return animator;
    }

    /**
     * Shared by getLayoutSwitchAnimator and getMenuAnimator; each of them cancels both before
     * building its own, so at most one of the two translation animators is held.
     */
    public ValueAnimator mLayoutSwitchAnimator;
    public ValueAnimator mMenuAnimator;

    /**
     * Top margin depends only on whether the drawer is fully open or closed versus any other
     * state; the layout params are set only when the value changes, which avoids a needless
     * relayout.
     */
    public void updateTopMargin() {
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
        int topMargin = 0;
        if (PanelStateHolder.getDrawerState() == PanelStateHolder.DrawerState.FullOpen || PanelStateHolder.getDrawerState() == PanelStateHolder.DrawerState.Close) {
            topMargin = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131168956);
        } else {
            topMargin = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131168957);
        }
        if (marginLayoutParams.topMargin != topMargin) {
            marginLayoutParams.topMargin = topMargin;
            this.setLayoutParams(marginLayoutParams);
        }
        setTranslationY(0);
    }

    /**
     * Slides the strip up by the workspace content height when the layout switch shows and back to
     * 0 when it hides, starting from the current translation so an interrupted slide continues
     * from where it stopped. With content height 1800 the end value is -1800.
     */
    public Animator getLayoutSwitchAnimator(boolean animate,
                                            final boolean showLayoutSwitch, TimeInterpolator timeInterpolator) {
        if (mMenuAnimator != null) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }
        if (mLayoutSwitchAnimator != null) {
            mLayoutSwitchAnimator.cancel();
            mLayoutSwitchAnimator = null;
        }
        mLayoutSwitchAnimator = animate ? ValueAnimator.ofFloat(0f, 1f) : null;
        final float startTranslationY = getTranslationY();
        WorkspaceViewDescription workspaceViewDescription = ViewDescriptionManager.getInstance().getWorkspace();
        final int contentHeight = workspaceViewDescription.getContentHeight();
        final float endTranslationY = showLayoutSwitch ? -contentHeight : 0f;
        Logger.d(TAG, "getAnimatorAboutLayoutSwitch animated:" + animate + ",showLayoutSwitch:" + showLayoutSwitch
                + ",startTransY:" + startTranslationY + ",endTransY:" + endTranslationY
                + ",mCurrentLevel:" + mCurrentLevel + ",isInFolder:" + isInFolder());
        if (animate) {
            mLayoutSwitchAnimator.setInterpolator(timeInterpolator);
            mLayoutSwitchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentAlpha = (Float) animation.getAnimatedValue();
                    // The animated value comes after the interpolator; with start 0 and end -1800,
                    // a value of 0.5 places the strip at -900.
                    setTranslationY(startTranslationY + (endTranslationY - startTranslationY) * currentAlpha);
                }
            });
            mLayoutSwitchAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setTranslationY(endTranslationY);
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    // The level is pushed to AnimIndicator once the slide finishes, or at once
                    // when not animated.
                    mAnimIndicator.setCurrentLevel(mCurrentLevel);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        } else {
            setTranslationY(endTranslationY);
            mAnimIndicator.setCurrentLevel(mCurrentLevel);
        }
        return mLayoutSwitchAnimator;
    }

    /**
     * Moves the strip by the workspace content width when the menu shows outside a folder, and
     * back to 0 otherwise. The same progress drives AnimIndicator.setProgress. Returns null when
     * not animated, after applying the end state.
     */
    public Animator getMenuAnimator(boolean animate, final boolean showMenu, TimeInterpolator timeInterpolator, Launcher.LauncherState state) {
        if (mMenuAnimator != null) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }
        if (mLayoutSwitchAnimator != null) {
            mLayoutSwitchAnimator.cancel();
            mLayoutSwitchAnimator = null;
        }
        mMenuAnimator = animate ? ValueAnimator.ofFloat(0f, 1f) : null;
        final float startTranslationY = getTranslationY();
        WorkspaceViewDescription workspaceViewDescription = ViewDescriptionManager.getInstance().getWorkspace();
        final int contentWidth = workspaceViewDescription.getContentWidth();
        final float endTranslationY = (showMenu && !isInFolder()) ? -contentWidth : 0f;
        // The strip should stay visible only in USER_FOLDER when inside a folder, or in WORKSPACE
        // otherwise; this is applied only when the menu is hiding.
        boolean visible = isInFolder() ? state == Launcher.LauncherState.USER_FOLDER : state == Launcher.LauncherState.WORKSPACE;
        Logger.d(TAG, "getAnimatorAboutMenu isInFolder:" + isInFolder() + ",animated:" + animate + ",moveDistance:" + contentWidth + ",showMenu:" + showMenu
                + ",startTransY:" + startTranslationY + ",endTransY:" + endTranslationY
                + ",state:" + state + ",scale:" + getScaleX() + "," + getScaleY());
        // Scale is reset before animating so the translation is not distorted by a leftover scale
        // outside a folder.
        resetScale();
        if (animate) {
            mMenuAnimator.setInterpolator(timeInterpolator);
            mMenuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentAlpha = (Float) animation.getAnimatedValue();
                    setTranslationY(startTranslationY + (endTranslationY - startTranslationY) * currentAlpha);
                    mAnimIndicator.setProgress(currentAlpha, showMenu, true);
                }
            });
            final boolean visibleAfterAnim = visible;
            mMenuAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!showMenu) {
                        // When the menu hides, alpha and visibility are set at the start, so the
                        // strip slides back already visible or already hidden.
                        setAlpha(visibleAfterAnim ? 1.0f : 0.0f);
                        setVisibility(visibleAfterAnim ? VISIBLE : INVISIBLE);
                    }
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.d(TAG, "getAnimatorAboutMenu onAnimationEnd progress 1.0f" + " and endTransY:" + endTranslationY + ",isInFolder:" + isInFolder());
                    setTranslationY(endTranslationY);
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    mAnimIndicator.setProgress(1.0f, showMenu, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

        } else {
            Logger.d(TAG, "getAnimatorAboutMenu endTransY:" + endTranslationY);
            if (!showMenu) {
                setAlpha(visible ? 1.0f : 0.0f);
                setVisibility(visible ? VISIBLE : INVISIBLE);
            }
            setTranslationY(endTranslationY);
        }
        return mMenuAnimator;
    }

    /**
     * Returns null for a null view, which happens when getChildAt was given an index out of range.
     * The update maps the eased fraction f to alpha 0.3 + 0.7 * f, reversing f for a fade-out; for
     * example, eased 0.5 gives 0.65. The start and end listeners pin the alpha to 0.5 or 1.0.
     */
    public final ValueAnimator createFadeAnimator(final View view, final boolean z) {
        if (view == null) {
            return null;
        }

        final ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = ofFloat.getAnimatedFraction();
                if (z) {
                    animatedFraction = EASE_IN_OUT_INTERPOLATOR.getInterpolation(animatedFraction);
                } else {
                    animatedFraction = 1.0f - EASE_IN_OUT_INTERPOLATOR.getInterpolation(animatedFraction);
                }
                view.setAlpha(0.3f + (0.7f * animatedFraction));
            }
        });
        ofFloat.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                view.setAlpha(z ? 1.0f : 0.5f);
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
                view.setAlpha(z ? 0.5f : 1.0f);
            }
        });
        return ofFloat;
    }

    /**
     * Fades alpha between 1 and 0 and, only when b is true, slides the strip toward minus the
     * content width on hide or back to 0 on show. Showing ends with AnimIndicator's scrolling flag
     * turned on. Returns null when not animated.
     */
    public Animator getSlideAboutMenuFolderAnimator(boolean animate, final boolean hide, TimeInterpolator timeInterpolator, final boolean b) {
        ValueAnimator animator = animate ? ValueAnimator.ofFloat(0f, 1f) : null;
        final float startAlpha = hide ? 1.0f : 0.0f;
        final float endAlpha = hide ? 0.0f : 1.0f;
        final float startTranslationY = getTranslationY();
        WorkspaceViewDescription workspaceViewDescription = ViewDescriptionManager.getInstance().getWorkspace();
        final int contentWidth = workspaceViewDescription.getContentWidth();
        final float endTranslationY = hide ? -contentWidth : 0f;
        Logger.d(TAG, "slideAnimationAboutMenuFolder animated:" + animate + ",hide:" + hide
                + ",startTransY:" + startTranslationY + ",endTransY:" + endTranslationY
                + ",translate:" + b + ",scale:" + getScaleX() + "," + getScaleY());
        resetScale();
        if (animate) {
            animator.setInterpolator(timeInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentAlpha = (Float) animation.getAnimatedValue();
                    setAlpha(startAlpha + (endAlpha - startAlpha) * currentAlpha);
                    if (b) {
                        setTranslationY(startTranslationY + (endTranslationY - startTranslationY) * currentAlpha);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    setVisibility(View.VISIBLE);
                    setCurrentLevel(mCurrentLevel);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setAlpha(endAlpha);
                    if (b) {
                        setTranslationY(endTranslationY);
                    }
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                    if (!hide) {
                        mAnimIndicator.setScrolling(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        } else {
            setAlpha(endAlpha);
            if (b) {
                setTranslationY(endTranslationY);
            }
            setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            if (!hide) {
                mAnimIndicator.setScrolling(true);
            }
            setCurrentLevel(mCurrentLevel);
        }
        return animator;
    }

    /**
     * Safe to call repeatedly: the popup is dismissed only while it exists and is showing.
     */
    public void dismissPopup() {
        Logger.d(TAG, "dismissPopupWin");
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds the fade used to show or hide the whole strip, and inside a folder never shows it
     * while there are no pages. Hiding fades from the current alpha, so an interrupted show
     * reverses from where it stopped; showing always starts from 0.
     */
    public Animator getSlideIndicatorAnimator(boolean visible, boolean animate, TimeInterpolator timeInterpolator) {

        Logger.d(TAG, "getSlideIndicatorAnim show:" + visible + ",animated:" + animate);
        if (isInFolder()) {
            visible = visible && mTotalLevel > 0;
        }

        ValueAnimator animator = animate ? ValueAnimator.ofFloat(0f, 1f) : null;
        final float fromAlpha = 0.0f;
        final float toAlpha = visible ? 1.0f : 0.0f;
        final boolean show = visible;

        if (animate) {
            // The hardware layer is built before the first frame; a failure is only logged and the
            // fade still runs.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            try {
                buildLayer();
            } catch (Exception e) {
                Logger.w(TAG, "getSlideIndicatorAnim buildLayer ", e);
            }
            final float startAlpha = !show ? getAlpha() : fromAlpha;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float progress = animation.getAnimatedFraction();
                    setAlpha(startAlpha + (toAlpha - startAlpha) * progress);
                    mAnimIndicator.setProgress(progress, show, false);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                boolean canceled = false;

                @Override
                public void onAnimationStart(Animator arg0) {
                    // Inside a folder the strip is made visible at the start only when showing, so
                    // a hide does not flash it in; outside a folder it is made visible in both
                    // cases and a hide ends GONE.
                    if (isInFolder()) {
                        if (show) {
                            setVisibility(View.VISIBLE);
                        }
                    } else {
                        setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // A cancelled fade skips its end step, so it does not undo the layer type or
                    // visibility set by the animation that replaced it.
                    if (canceled) {
                        return;
                    }
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    if (!show) {
                        setVisibility(View.GONE);
                    }
                }
            });
            if (null != timeInterpolator) {
                animator.setInterpolator(timeInterpolator);
            }
        } else {
            setAlpha(toAlpha);
            setVisibility(visible ? VISIBLE : GONE);
            mAnimIndicator.setProgress(1.0f, visible, false);
        }
        return animator;
    }

    /**
     * Hides the tip for good: it fades the tip out and clears the tip flags, and
     * setShouldShowIndicatorTip then updates the environment's tip setting. It acts only when the
     * tip is shown, the environment still asks for it, and the strip is not in a folder.
     */
    public void hideIndicatorTipIfNeeded(boolean animate) {
        Logger.d(TAG, "hideIndicatorTipIfNeeded mTipHasShown:" + mTipHasShown + ",anim:" + animate
                + ",shouldShowIndicatorTip:" + LauncherEnvironmentManager
                .getInstance().shouldShowIndicatorTip());
        if (mTipHasShown && LauncherEnvironmentManager
                .getInstance().shouldShowIndicatorTip() && !isInFolder()) {
            showIndicatorTipAnim(animate, false);
            setShouldShowIndicatorTip(false);
        }
    }

    /**
     * Hides the tip without touching the environment setting and marks it as hidden for now, so
     * restoreTipIfHidden can bring it back later.
     */
    public void hideIndicatorTipTemporary(boolean animate) {
        Logger.d(TAG, "hideIndicatorTipTemporary mTipHasShown:" + mTipHasShown + ",anim:" + animate
                + ",shouldShowIndicatorTip:" + LauncherEnvironmentManager
                .getInstance().shouldShowIndicatorTip());
        if (mTipHasShown && LauncherEnvironmentManager
                .getInstance().shouldShowIndicatorTip() && !isInFolder()) {
            showIndicatorTipAnim(animate, false);
            mTipHasShown = false;
            setIndicatorDescription(true);
            mTipHideTemp = true;
        }
    }

    /**
     * Replays the tip through showIndicatorTipIfNeeded with forceShowTip true, so the -1 change
     * type is ignored; the environment checks there still apply.
     */
    public void restoreTipIfHidden() {
        if (mTipHideTemp) {
            showIndicatorTipIfNeeded(-1, true);
            mTipHideTemp = false;
        }
    }

    /**
     * Reverses showSliderIndicatorAnimation over 250 ms, taking level views, the associated view's
     * alpha and the dot offset from 1 to 0, then hides ScrollIndicator and dismisses the popup. At
     * the start it sends message 56 to the same targets that the long press sent 55 to.
     */
    public void hideSliderIndicatorAnimation() {
        Logger.d(TAG, "hideSliderIndicatorAnimation");
        clearAnimation();
        mScrollIndicator.setVisibility(VISIBLE);
        mAnimIndicator.setVisibility(VISIBLE);
        mAnimIndicator.setHighlight(false);
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setInterpolator(LauncherUtilities.defaultInterpolator);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mScrollIndicator.updateLevelViews(progress, false, isInFolder(), false);
                if (mAssociateView != null) {
                    mAssociateView.setAlpha(progress);
                }
                mAnimIndicator.setOffset(progress, false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                Logger.d(TAG, "hideSliderIndicatorAnimation onAnimationEnd progress 0.0f");

                mScrollIndicator.updateLevelViews(0f, false, isInFolder(), false);
                if (mAssociateView != null) {
                    mAssociateView.setAlpha(0f);
                }
                mAnimIndicator.setOffset(0f, false);

                mAnimIndicator.setVisibility(VISIBLE);
                mScrollIndicator.setVisibility(INVISIBLE);
                dismissPopup();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (!LauncherEnvironmentManager.getInstance().isAnimDisabled() && !isInFolder()) {
                    LauncherMessage msg = new LauncherMessage(56, LauncherMessage.Target.WORKSPACE);
                    ResponsibilityChainManager.getInstance().sendRequest(msg);
                }
                if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                    if (isInFolder() || isPagedViewMode()) {
                        LauncherMessage msg = new LauncherMessage(56, LauncherMessage.Target.FOLDER);
                        ResponsibilityChainManager.getInstance().sendRequest(msg);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Every folder-versus-workspace decision in this class goes through this AnimIndicator flag.
     */
    public boolean isInFolder() {
        return mAnimIndicator.isReady();
    }

    /**
     * This AnimIndicator flag selects mPagedView as the page target in the snap methods and routes
     * messages to the folder.
     */
    public boolean isPagedViewMode() {
        return mAnimIndicator.isAnimating();
    }

    /**
     * This AnimIndicator flag selects the ViewPager2 as the page target and blocks forwarding
     * swipes to the workspace or folder.
     */
    public boolean isIndicatorVisible() {
        return mAnimIndicator.isVisibleState();
    }

    public boolean isStateNormal() {
        return mState == IndicatorState.NORMAL;
    }


    public boolean isShowEnabled() {
        return mShow;
    }

    /**
     * The slider is on screen.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * True only inside a folder when the page count went from 0 to 1 or from 1 to 0; a change from
     * 1 to 2 gives false, so only the appearance or disappearance of the strip is animated.
     */
    public final boolean shouldSwitchFolderLevel() {
        boolean needAnim = isInFolder()
                && (((mTotalLevel == 1) && (mLastTotalLevel == 0)) || ((mTotalLevel == 0) && (mLastTotalLevel == 1)));
        return needAnim;
    }

    /**
     * Recycles the tracker and drops the reference so the next event obtains a fresh one; an
     * IllegalStateException from recycle is logged and the reference is still cleared.
     */
    public final void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            try {
                mVelocityTracker.recycle();
            } catch (IllegalStateException e) {
                Logger.e(TAG, "releaseVelocityTracker: exception = ", e);
            }
            mVelocityTracker = null;
        }
    }

    /**
     * Stops any queued auto-snap first so no page jump fires after the finger lifts, then
     * collapses the strip and returns to NORMAL; x and y are not used.
     */
    public final void resetAfterRelease(float x, float y) {
        cancelAutoSnap();
        hideSliderIndicatorAnimation();
        mState = IndicatorState.NORMAL;
    }

    @Override
    public void setLevelText(int incrementedLevel, int levelCount, String tag) {
        mAnimIndicator.setLevelText(incrementedLevel, levelCount, tag);
    }

    public void setViewPager2(ViewPager2 viewPager2) {
        mViewPager = viewPager2;
    }

    /**
     * The presenter is checked with checkNotNullOrRestart before it is stored.
     */
    public void setPresenter(ZoomListener listener) {
        LauncherUtilities.checkNotNullOrRestart(listener, "presenter in SliderIndicator");
        mPresenter = listener;
    }

    /**
     * Interface entry point; an object that is not a ZoomListener fails the cast with
     * ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenter((ZoomListener) presenter);
    }

    public void setPagedView(PagedView pagedView) {
        mPagedView = pagedView;
    }

    /**
     * x is in DragLayer coordinates. Past the trailing edge of the dots (right in LTR, left in
     * RTL) it queues a forward snap unless on the last page; past the leading edge, a backward
     * snap unless on the first page. The same rules repeat for the ViewPager2, mPagedView and
     * mWorkspace. Handler.hasCallbacks needs API 29, which the lint suppression covers.
     */
    @SuppressLint("NewApi")
    public final void checkEdgeAutoSnap(float x) {
        int leftAnimLimit = mAnimIndicatorRect.left;
        int rightAnimLimit = mAnimIndicatorRect.right;
        if (mAnimIndicator.isVisibleState()) {
            int currentItem = mViewPager.getCurrentItem();
            // A ViewPager2 with no adapter counts as having zero pages.
            int pageCount = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getItemCount();
            if (LauncherUtilities.isRtl()) {
                if (x < leftAnimLimit) {
                    if (currentItem == pageCount - 1) {
                        return;
                    }
                    // A reversed direction drops the queued runnable first, so the snap that fires
                    // always uses the direction just set.
                    if (mAutoSnapDirection == 1) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 0;
                    // The runnable is queued only when none is pending, so holding the finger
                    // outside the dots over many move events does not stack snaps. For example, in
                    // LTR with dots at 300 to 700 and x=750 on page 2 of 5, page 3 follows after
                    // 200 ms.
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                } else if (x > rightAnimLimit) {
                    if (currentItem == 0) {
                        return;
                    }
                    if (mAutoSnapDirection == 0) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 1;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                }
            } else {
                if (x > rightAnimLimit) {
                    if (currentItem == pageCount - 1) {
                        return;
                    }
                    if (mAutoSnapDirection == 1) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 0;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                } else if (x < leftAnimLimit) {
                    if (currentItem == 0) {
                        return;
                    }
                    if (mAutoSnapDirection == 0) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 1;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                }
            }
        } else if (mAnimIndicator.isAnimating()) {
            if (LauncherUtilities.isRtl()) {
                if (x < leftAnimLimit) {
                    if (mPagedView.getCurrentPage() == mPagedView.getPageCount() - 1) {
                        return;
                    }
                    if (mAutoSnapDirection == 1) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 0;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                } else if (x > rightAnimLimit) {
                    if (mPagedView.getCurrentPage() == 0) {
                        return;
                    }
                    if (mAutoSnapDirection == 0) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 1;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                }
            } else {
                if (x > rightAnimLimit) {
                    if (mPagedView.getCurrentPage() == mPagedView.getPageCount() - 1) {
                        return;
                    }
                    if (mAutoSnapDirection == 1) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 0;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                } else if (x < leftAnimLimit) {
                    if (mPagedView.getCurrentPage() == 0) {
                        return;
                    }
                    if (mAutoSnapDirection == 0) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 1;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                }
            }
        } else {
            if (LauncherUtilities.isRtl()) {
                if (x < leftAnimLimit) {
                    if (mWorkspace.getCurrentPage() == mWorkspace.getPageCount() - 1) {
                        return;
                    }
                    if (mAutoSnapDirection == 1) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 0;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                } else if (x > rightAnimLimit) {
                    if (mWorkspace.getCurrentPage() == 0) {
                        return;
                    }
                    if (mAutoSnapDirection == 0) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 1;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                }
            } else {
                if (x > rightAnimLimit) {
                    if (mWorkspace.getCurrentPage() == mWorkspace.getPageCount() - 1) {
                        return;
                    }
                    if (mAutoSnapDirection == 1) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 0;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                } else if (x < leftAnimLimit) {
                    if (mWorkspace.getCurrentPage() == 0) {
                        return;
                    }
                    if (mAutoSnapDirection == 0) {
                        cancelAutoSnap();
                    }
                    mAutoSnapDirection = 1;
                    if (!mHandler.hasCallbacks(autoSnapRunnable)) {
                        mHandler.postDelayed(autoSnapRunnable, 200);
                    }
                }
            }
        }
    }

    /**
     * Removes the pending auto-snap runnable, if any; called when the finger comes back over the
     * dots, on release and from reset.
     */
    @SuppressLint("NewApi")
    public final void cancelAutoSnap() {
        if (mHandler.hasCallbacks(autoSnapRunnable)) {
            mHandler.removeCallbacks(autoSnapRunnable);
        }
    }

    /**
     * Single shared runnable, so hasCallbacks and removeCallbacks can identify the pending snap by
     * identity.
     */
    public Runnable autoSnapRunnable = new Runnable() {
        @Override
        public void run() {
            autoSnapToNewPage();
        }
    };

    /**
     * Moves one page in mAutoSnapDirection, clamped to [0, pageCount - 1], and queues itself again
     * 200 ms later unless the new page is at either end. Holding past an edge therefore walks the
     * pages: with 5 pages, page 2 moves to 3 and requeues, and 3 moves to 4 and stops.
     */
    public final void autoSnapToNewPage() {
        if (mAnimIndicator.isVisibleState()) {
            int pageCount = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getItemCount();
            int currentPage = mViewPager.getCurrentItem();
            int newPage;
            if (mAutoSnapDirection == 0) {
                newPage = Math.min(pageCount - 1, currentPage + 1);
            } else {
                newPage = Math.max(0, currentPage - 1);
            }
            Logger.d(TAG,
                    "autoSnapToNewPage pageCount:" + pageCount
                            + ",currentPage:" + currentPage
                            + ",mAutoSnapDirection:" + mAutoSnapDirection
                            + ",newPage:" + newPage);
            // Only the ViewPager2 path reports the page and scrolls smoothly; the paged-view and
            // workspace paths jump with snapToPageImmediately.
            reportWidgetScroll(newPage);
            mViewPager.setCurrentItem(newPage, true);

            if (newPage != pageCount - 1 && newPage != 0) {
                mHandler.postDelayed(autoSnapRunnable, 200);
            }
        } else if (mAnimIndicator.isAnimating()) {
            int pageCount = mPagedView.getPageCount();
            int currentPage = mPagedView.getCurrentPage();
            int newPage;
            if (mAutoSnapDirection == 0) {
                newPage = Math.min(pageCount - 1, currentPage + 1);
            } else {
                newPage = Math.max(0, currentPage - 1);
            }
            Logger.d(TAG,
                    "autoSnapToNewPage pageCount:" + pageCount
                            + ",currentPage:" + currentPage
                            + ",mAutoSnapDirection:" + mAutoSnapDirection
                            + ",newPage:" + newPage);
            mPagedView.snapToPageImmediately(newPage);

            if (newPage != pageCount - 1 && newPage != 0) {
                mHandler.postDelayed(autoSnapRunnable, 200);
            }
        } else {
            int pageCount = mWorkspace.getPageCount();
            int currentPage = mWorkspace.getCurrentPage();
            int newPage;
            if (mAutoSnapDirection == 0) {
                newPage = Math.min(pageCount - 1, currentPage + 1);
            } else {
                newPage = Math.max(0, currentPage - 1);
            }
            Logger.d(TAG,
                    "autoSnapToNewPage pageCount:" + pageCount
                            + ",currentPage:" + currentPage
                            + ",mAutoSnapDirection:" + mAutoSnapDirection
                            + ",newPage:" + newPage);
            mWorkspace.snapToPageImmediately(newPage);
            if (newPage != pageCount - 1 && newPage != 0) {
                mHandler.postDelayed(autoSnapRunnable, 200);
            }
        }
    }

    /**
     * x is local. A horizontal drag of more than one dot width from the anchor steps one page and
     * moves the anchor to x, so each further dot width steps again. Shorter moves count only as a
     * fling. RTL flips which sign means forward, and every target is clamped to [0, pageCount -
     * 1].
     */
    public final void snapToNewPage(float x) {
        int activeIndex = mActivePointerId;
        if (mAnimIndicator.isVisibleState()) {
            float deltaX = x - mMotionDownX;
            int pageCount = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getItemCount();
            int currentPage = mViewPager.getCurrentItem();
            Logger.d(TAG, "snapToNewPage fling pageCount: " + pageCount + " currentPage: " + currentPage);
            // With a dot width of 40, anchor 100 and x=145, deltaX is 45, so LTR moves to the next
            // page and the anchor becomes 145.
            if (mAnimIndicator != null && Math.abs(deltaX) > mAnimIndicator.getPerIndicatorWidth()) {
                mMotionDownX = x;
                if (LauncherUtilities.isRtl()) {
                    if (deltaX < 0) {
                        int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                        Logger.d(TAG, "snapToNewPage pageCount>>>:" + pageCount
                                + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                        reportWidgetScroll(rightScrollPage);
                        mViewPager.setCurrentItem(rightScrollPage, true);
                    } else {
                        int leftScrollPage = Math.max(0, currentPage - 1);
                        Logger.d(TAG, "snapToNewPage pageCount<<<:" + pageCount
                                + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                        reportWidgetScroll(leftScrollPage);
                        mViewPager.setCurrentItem(leftScrollPage, true);
                    }
                } else {
                    if (deltaX > 0) {
                        int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                        Logger.d(TAG, "snapToNewPage pageCount>>>:" + pageCount
                                + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                        reportWidgetScroll(rightScrollPage);
                        mViewPager.setCurrentItem(rightScrollPage, true);
                    } else {
                        int leftScrollPage = Math.max(0, currentPage - 1);
                        Logger.d(TAG, "snapToNewPage pageCount<<<:" + pageCount
                                + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                        reportWidgetScroll(leftScrollPage);
                        mViewPager.setCurrentItem(leftScrollPage, true);
                    }
                }
            } else {
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the platform's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final int velocityX = (int) velocityTracker.getXVelocity(activeIndex);

                // Both a small distance and a high speed are needed; deltaX 30 with velocity 800
                // against a threshold of 600 counts as a fling, while a slow drift of any length
                // under one dot width does not.
                boolean isFling = Math.abs(deltaX) > 25 && Math.abs(velocityX) > mFlingThreshold;

                // After a fling the anchor moves to x, so one flick steps one page and the next
                // step needs new travel from that point.
                if (isFling) {
                    mMotionDownX = x;
                    if (LauncherUtilities.isRtl()) {
                        if (velocityX < 0) {
                            int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount>>>:" + pageCount
                                    + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                            reportWidgetScroll(rightScrollPage);
                            mViewPager.setCurrentItem(rightScrollPage, true);
                        } else {
                            int leftScrollPage = Math.max(0, currentPage - 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount<<<:" + pageCount
                                    + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                            reportWidgetScroll(leftScrollPage);
                            mViewPager.setCurrentItem(leftScrollPage, true);
                        }
                    } else {
                        if (velocityX > 0) {
                            int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount>>>:" + pageCount
                                    + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                            reportWidgetScroll(rightScrollPage);
                            mViewPager.setCurrentItem(rightScrollPage, true);
                        } else {
                            int leftScrollPage = Math.max(0, currentPage - 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount<<<:" + pageCount
                                    + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                            reportWidgetScroll(leftScrollPage);
                            mViewPager.setCurrentItem(leftScrollPage, true);
                        }
                    }
                }
            }
        } else if (mAnimIndicator.isAnimating()) {
            float deltaX = x - mMotionDownX;
            int pageCount = mPagedView.getPageCount();
            int currentPage = mPagedView.getCurrentPage();
            // Same distance-or-fling rules as the ViewPager2 branch, applied to mPagedView with an
            // immediate snap and no widget report.
            if (mAnimIndicator != null && Math.abs(deltaX) > mAnimIndicator.getPerIndicatorWidth()) {
                mMotionDownX = x;
                if (LauncherUtilities.isRtl()) {
                    if (deltaX < 0) {
                        int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                        Logger.d(TAG, "snapToNewPage pageCount>>>:" + pageCount
                                + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                        mPagedView.snapToPageImmediately(rightScrollPage);
                    } else {
                        int leftScrollPage = Math.max(0, currentPage - 1);
                        Logger.d(TAG, "snapToNewPage pageCount<<<:" + pageCount
                                + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                        mPagedView.snapToPageImmediately(leftScrollPage);
                    }
                } else {
                    if (deltaX > 0) {
                        int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                        Logger.d(TAG, "snapToNewPage pageCount>>>:" + pageCount
                                + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                        mPagedView.snapToPageImmediately(rightScrollPage);
                    } else {
                        int leftScrollPage = Math.max(0, currentPage - 1);
                        Logger.d(TAG, "snapToNewPage pageCount<<<:" + pageCount
                                + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                        mPagedView.snapToPageImmediately(leftScrollPage);
                    }
                }
            } else {
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final int velocityX = (int) velocityTracker.getXVelocity(activeIndex);

                boolean isFling = Math.abs(deltaX) > 25 && Math.abs(velocityX) > mFlingThreshold;

                if (isFling) {
                    mMotionDownX = x;
                    if (LauncherUtilities.isRtl()) {
                        if (velocityX < 0) {
                            int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount>>>:" + pageCount
                                    + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                            mPagedView.snapToPageImmediately(rightScrollPage);
                        } else {
                            int leftScrollPage = Math.max(0, currentPage - 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount<<<:" + pageCount
                                    + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                            mPagedView.snapToPageImmediately(leftScrollPage);
                        }
                    } else {
                        if (velocityX > 0) {
                            int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount>>>:" + pageCount
                                    + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                            mPagedView.snapToPageImmediately(rightScrollPage);
                        } else {
                            int leftScrollPage = Math.max(0, currentPage - 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount<<<:" + pageCount
                                    + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                            mPagedView.snapToPageImmediately(leftScrollPage);
                        }
                    }
                }
            }
        } else {
            float deltaX = x - mMotionDownX;
            int pageCount = mWorkspace.getPageCount();
            int currentPage = mWorkspace.getCurrentPage();
            // Same distance-or-fling rules again, applied to the workspace with an immediate snap.
            if (mAnimIndicator != null && Math.abs(deltaX) > mAnimIndicator.getPerIndicatorWidth()) {
                mMotionDownX = x;
                if (LauncherUtilities.isRtl()) {
                    if (deltaX < 0) {
                        int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                        Logger.d(TAG, "snapToNewPage pageCount>>>:" + pageCount
                                + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                        mWorkspace.snapToPageImmediately(rightScrollPage);
                    } else {
                        int leftScrollPage = Math.max(0, currentPage - 1);
                        Logger.d(TAG, "snapToNewPage pageCount<<<:" + pageCount
                                + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                        mWorkspace.snapToPageImmediately(leftScrollPage);
                    }
                } else {
                    if (deltaX > 0) {
                        int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                        Logger.d(TAG, "snapToNewPage pageCount>>>:" + pageCount
                                + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                        mWorkspace.snapToPageImmediately(rightScrollPage);
                    } else {
                        int leftScrollPage = Math.max(0, currentPage - 1);
                        Logger.d(TAG, "snapToNewPage pageCount<<<:" + pageCount
                                + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                        mWorkspace.snapToPageImmediately(leftScrollPage);
                    }
                }
            } else {
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final int velocityX = (int) velocityTracker.getXVelocity(activeIndex);

                boolean isFling = Math.abs(deltaX) > 25 && Math.abs(velocityX) > mFlingThreshold;

                if (isFling) {
                    mMotionDownX = x;
                    if (LauncherUtilities.isRtl()) {
                        if (velocityX < 0) {
                            int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount>>>:" + pageCount
                                    + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                            mWorkspace.snapToPageImmediately(rightScrollPage);
                        } else {
                            int leftScrollPage = Math.max(0, currentPage - 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount<<<:" + pageCount
                                    + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                            mWorkspace.snapToPageImmediately(leftScrollPage);
                        }
                    } else {
                        if (velocityX > 0) {
                            int rightScrollPage = Math.min(pageCount - 1, currentPage + 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount>>>:" + pageCount
                                    + ",currentPage:" + currentPage + ",rightScrollPage:" + rightScrollPage);
                            mWorkspace.snapToPageImmediately(rightScrollPage);
                        } else {
                            int leftScrollPage = Math.max(0, currentPage - 1);
                            Logger.d(TAG, "snapToNewPage fling pageCount<<<:" + pageCount
                                    + ",currentPage:" + currentPage + ",leftScrollPage:" + leftScrollPage);
                            mWorkspace.snapToPageImmediately(leftScrollPage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when the ViewPager2's adapter is a WidgetDetailAdapter and page is a valid index
     * into its item list. It tells the drawer's widget detail which page is shown and reports the
     * slide with the item at that index, cast to AppWidgetProviderInfo.
     */
    public final void reportWidgetScroll(int page) {
        if (mViewPager != null && mViewPager.getAdapter() instanceof WidgetDetailAdapter) {
            WidgetDetailAdapter adapter = (WidgetDetailAdapter) mViewPager.getAdapter();
            if (page >= 0 && page < adapter.getItemList().size()) {
                DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                if (drawerContainerView != null) {
                    AllWidgetContainerView allWidgetContainerView = drawerContainerView.getWidgetContainerView();
                    if (allWidgetContainerView != null) {
                        WidgetDetail widgetDetail = allWidgetContainerView.getWidgetDetail();
                        if (widgetDetail != null) {
                            widgetDetail.setIndicatorScroll(page);
                        }
                    }
                }

                VCodeDataReport.getInstance(getContext()).reportWidgetSlide(
                        (AppWidgetProviderInfo) adapter.getItemList().get(page), "1");
            }
        }
    }

    /**
     * Scale is reset only outside a folder, and only the axes that are not already 1.
     */
    public final void resetScale() {
        if (!isInFolder()) {
            if (getScaleX() != 1.0f) {
                setScaleX(1.0f);
            }
            if (getScaleY() != 1.0f) {
                setScaleY(1.0f);
            }
        }
    }

    /**
     * mLastTotalLevel is updated only on a real change, so repeating the same count keeps the
     * previous count for shouldSwitchFolderLevel. Sizes and the total are pushed to both children
     * on every call, even without a change.
     */
    @Override
    public void setTotalLevel(int totalLevel) {
        Logger.d(TAG, "setTotalLevel totalLevel: " + totalLevel + ",mTotalLevel:" + mTotalLevel + ",container:" + getFolderIndicatorContainer());
        if (mTotalLevel != totalLevel) {
            mLastTotalLevel = mTotalLevel;
            mTotalLevel = totalLevel;
            showFolderIndicatorOnLevelChanged(true);
        }

        mAnimIndicator.setTotalLevel(totalLevel);
        mScrollIndicator
                .setLayoutSizes(mAnimIndicator.getIndicatorContainerWidth(),
                        mAnimIndicator.getWholeIndicatorContainerWidth(),
                        mAnimIndicator.getPerIndicatorWidth(), getRealWidth(),
                        mAnimIndicator.getUsingAnalogIndicator());
        mScrollIndicator.setTotal(totalLevel, isInFolder());
    }

    public int getTotalLevel() {
        return mTotalLevel;
    }

    /**
     * Runs only for an attached strip inside a folder, and only on the 0-to-1 or 1-to-0 page count
     * change. It fades in when pages appear and out from the current alpha when they vanish, over
     * 150 ms with ANIMATION_PATH. Without animation the end state is applied at once.
     */
    public void showFolderIndicatorOnLevelChanged(boolean animate) {
        if (isInFolder()) {
            if (isAttachedToWindow()) {
                final boolean show = mTotalLevel > 0;

                boolean needAnim = shouldSwitchFolderLevel();
                Logger.d(TAG, "showFolderIndicatorOnLevelChanged animated:" + animate
                        + ",mTotalLevel:" + mTotalLevel
                        + ",mLastTotalLevel:" + mLastTotalLevel
                        + ",needSwitch:" + needAnim);

                if (!needAnim) {
                    return;
                }

                // A running fade is cancelled so that two fades never fight over alpha.
                if (mFolderLevelAnimator != null && mFolderLevelAnimator.isRunning()) {
                    mFolderLevelAnimator.cancel();
                }
                mFolderLevelAnimator = animate ? ValueAnimator.ofFloat(0f, 1f) : null;
                final float fromAlpha = 0.0f;
                final float toAlpha = show ? 1.0f : 0.0f;
                if (animate) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    try {
                        buildLayer();
                    } catch (Exception e) {
                        Logger.w(TAG, "showFolderIndicatorOnLevelChanged buildLayer ", e);
                    }
                    final float startAlpha = !show ? getAlpha() : fromAlpha;
                    mFolderLevelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float progress = animation.getAnimatedFraction();
                            setAlpha(startAlpha + (toAlpha - startAlpha) * progress);
                            mAnimIndicator.setProgress(progress, show, false);
                        }
                    });
                    mFolderLevelAnimator.addListener(new AnimatorListenerAdapter() {
                        boolean canceled = false;
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (show) {
                                setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            canceled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A hide ends GONE even when cancelled, while the layer type is reset
                            // only when the fade finished normally.
                            if (!show) {
                                setVisibility(View.GONE);
                            }
                            if (canceled) {
                                return;
                            }
                            setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    });
                    PathInterpolator interpolator = new PathInterpolator(ANIMATION_PATH);
                    mFolderLevelAnimator.setInterpolator(interpolator);
                    mFolderLevelAnimator.setDuration(150L);
                    mFolderLevelAnimator.start();
                } else {
                    setAlpha(toAlpha);
                    setVisibility(show ? VISIBLE : GONE);
                    mAnimIndicator.setProgress(1.0f, show, false);
                }


            }
        }
    }

    public ImageView getMirafenIndicator() {
        return mAnimIndicator.getMirafenIndicator();
    }

    /**
     * The tracker is created lazily on the first event after a release, so each gesture gets its
     * own samples.
     */
    public final void addVelocityMovement(MotionEvent ev) {
        // Add a tracker for velocity computation
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    public void setShow(boolean show) {
        this.mShow = show;
    }

    /**
     * While setShow(false) is in effect, every VISIBLE request from the animators is ignored, so
     * the strip stays hidden; INVISIBLE and GONE always pass.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (isShowEnabled()) {
                super.setVisibility(visibility);
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    public void setWorkspace(Workspace workspace) {
        this.mWorkspace = workspace;
    }

    /**
     * In a folder only the top margin is adapted, and in the visible state only the
     * drawer-dependent top margin. Otherwise the bottom margin comes from the refreshed workspace
     * description, and in MENU state the strip leaves menu mode and sits at minus the content
     * width, matching getMenuAnimator's end position.
     */
    public void adaptLayout() {
        if (isInFolder()) {
            adaptTopMargin();
        } else {
            if (isIndicatorVisible()) {
                updateTopMargin();
            } else {
                ViewDescriptionManager viewManager = ViewDescriptionManager.getInstance();
                // Descriptions are refreshed before the bottom margin is read so that it reflects
                // the current screen and navigation bar.
                viewManager.refreshAll();
                WorkspaceViewDescription workspaceViewDescription = viewManager.getWorkspace();
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
                marginLayoutParams.bottomMargin = workspaceViewDescription.getBottomMargin();
                NavBarManager navBarManger = NavBarManager.getInstance();
                Logger.d(TAG, "adaptLayout bottomMargin:" + workspaceViewDescription.getBottomMargin() + " isNavKeyOn："
                        + navBarManger.isNavKeyOn() + " getNavigationBarHeight："
                        + navBarManger.getNavHeight() + " getScreenHeight："
                        + LauncherEnvironmentManager.getInstance().getScreenHeight());
                setLayoutParams(marginLayoutParams);
                if (Launcher.getInstance() != null) {
                    if (Launcher.getInstance().getState() == Launcher.LauncherState.MENU) {
                        setIndicatorMenuMode(false);
                        setTranslationY(-workspaceViewDescription.getContentWidth());
                    }
                }
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    public void clearRelativeRect() {
        mTmpRect.setEmpty();
    }

    /**
     * Passes the flag to AnimIndicator's visible state, the flag that selects the ViewPager2
     * target in the snap methods.
     */
    public void setIndicatorMenuMode(boolean menuMode) {
        mAnimIndicator.setVisibleState(menuMode);
    }

    /**
     * Changing the indicator type also hides ScrollIndicator's views, which are laid out again on
     * the next expansion.
     */
    public void setIndicatorType(int indicatorType) {
        mAnimIndicator.setIndicatorType(indicatorType);
        mScrollIndicator.hideViews();
    }

    public AnimIndicator getAnimIndicator() {
        return mAnimIndicator;
    }

    /**
     * Computed once and cached until clearRelativeRect empties it; the same Rect instance is
     * returned each time, and it stays empty while the drag layer is missing.
     */
    public Rect getAnimIndicatorRectRelativeToDragLayer() {
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer != null && mTmpRect.isEmpty()) {
            RegionPointUtil.getViewRectInParent(this, dragLayer, mTmpRect);
        }
        return mTmpRect;
    }

    /**
     * The content description joins a label with a format string filled with the 1-based current
     * page and the page count; on page 0 of 3 the format gets 1 and 3. It is rebuilt only when a
     * workspace is set, while the accessibility importance is always set.
     */
    public void setIndicatorDescription(boolean accessible) {
        if (mWorkspace != null) {
            setContentDescription(getResources().getString(2131887341)
                    + String.format(getResources().getString(2131887536),
                    mWorkspace.getCurrentPage() + 1, mWorkspace.getPageCount()));
            TalkBackManager.setClickAndLongClickDelegate(
                        this, null,
                        null, getResources().getString(2131887525), false);

        }
        setImportantForAccessibility(accessible ? IMPORTANT_FOR_ACCESSIBILITY_YES
                : IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void setNormalIndicator(Drawable indicator) {
        mAnimIndicator.setNormalIndicator(indicator);
    }

    public void setActiveIndicator(Drawable indicator) {
        mAnimIndicator.setActiveIndicator(indicator);
    }

    /**
     * Also cancels any temporary hide and, outside a folder while the environment still asks for
     * the tip, writes the new flag back to the environment.
     */
    public void setShouldShowIndicatorTip(boolean show) {
        mTipHasShown = show;
        setIndicatorDescription(true);
        mTipHideTemp = false;
        if (LauncherEnvironmentManager.getInstance()
                .shouldShowIndicatorTip() && !isInFolder()) {
            LauncherEnvironmentManager.getInstance()
                    .setFirstShowCopilotAppTips(show);
        }
    }

    /**
     * Builds a label used only in the setTotalLevel log: the folder's title and id when the
     * grandparent is a Folder with info, "folder" otherwise inside a folder, and "workspace"
     * outside.
     */
    public String getFolderIndicatorContainer() {
        String ret = "workspace";
        if (isInFolder()) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent = parent.getParent();
            }
            if (parent instanceof Folder) {
                Folder folder = (Folder) parent;
                FolderInfo folderInfo = folder.getFolderInfo();
                if (folderInfo != null) {
                    long folderId = folderInfo.getItemId();
                    ret = "folder,title:" + folderInfo.getTitle() + ",folderId:" + folderId;
                } else {
                    ret = "folder";
                }
            } else {
                ret = "folder";
            }
        }
        return ret;
    }

    /**
     * With TalkBack on, a tip left showing is hidden for good when the launcher resumes.
     */
    public void hideTipOnResume() {
        if (TalkBackManager.getInstance().isEnabled()
                && mTipHasShown && mIndicatorTipView != null) {
            hideIndicatorTipIfNeeded(false);
        }
    }

    /**
     * Expands the strip over 250 ms, taking ScrollIndicator's level views, the associated view's
     * alpha and the dot offset from 0 to 1 with the highlight on. There is no cancel handling, so
     * a later collapse simply starts its own animator.
     */
    public void showSliderIndicatorAnimation(final View associate) {
        Logger.d(TAG, "showSliderIndicatorAnimation");
        clearAnimation();
        mScrollIndicator.setVisibility(VISIBLE);
        mAnimIndicator.setVisibility(VISIBLE);
        mAnimIndicator.setHighlight(true);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(LauncherUtilities.defaultInterpolator);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mScrollIndicator.updateLevelViews(progress, true, isInFolder(), false);
                if (associate != null) {
                    associate.setAlpha(progress);
                }
                mAnimIndicator.setOffset(progress, true);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                Logger.d(TAG, "showSliderIndicatorAnimation onAnimationEnd progress 1.0f");

                mScrollIndicator.updateLevelViews(1f, true, isInFolder(), false);
                if (associate != null) {
                    associate.setAlpha(1f);
                }
                mAnimIndicator.setOffset(1f, true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimIndicator.setOffset(1.0f, true);
            }
        });
        animator.start();
    }

    /**
     * Cross-fades the dots and the tip: showing takes the dots from their current alpha to 0 and
     * the tip from its current alpha to 1; hiding takes the dots from 0 to 1 and the tip from 1 to
     * 0. The flag and accessibility description change at once, before the fade.
     */
    public void showIndicatorTipAnim(boolean anim, final boolean show) {
        Logger.d(TAG, "showIndicatorTipAnim anim:" + anim + ",showTip:" + show
                + ",visibility:" + getVisibility() + ",alpha:" + getAlpha());
        mTipHasShown = show;
        setIndicatorDescription(true);
        if (show && Launcher.getInstance() != null) {
            Launcher.getInstance().hideAllAppGuideForIndicatorTip();
        }

        if (anim) {
            clearAnimation();
            final float indicatorFromAlpha = show ? mAnimIndicator.getAlpha() : 0.0f;
            final float indicatorToAlpha = show ? 0.0f : 1.0f;
            final float tipFromAlpha = show ? mIndicatorTipView.getAlpha() : 1.0f;
            final float tipToAlpha = show ? 1.0f : 0.0f;
            // A running tip fade is cancelled; its cancel flag then stops its end step from
            // overwriting the new fade's state.
            if (mTipAnimator != null && mTipAnimator.isRunning()) {
                mTipAnimator.cancel();
            }
            mTipAnimator = ValueAnimator.ofFloat(0, 1);
            mTipAnimator.setInterpolator(LauncherUtilities.defaultInterpolator);
            mTipAnimator.setDuration(250);
            mTipAnimator.addListener(new AnimatorListenerAdapter() {

                private boolean isCanceled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    isCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    Logger.d(TAG, "showIndicatorTipAnim onAnimationEnd showTip:"
                            + show + " isCanceled:" + isCanceled);

                    if (isCanceled) {
                        return;
                    }
                    if (show) {
                        mAnimIndicator.setAlpha(0f);
                        mAnimIndicator.setVisibility(View.INVISIBLE);
                        mIndicatorTipView.setAlpha(1.0f);
                    } else {
                        mAnimIndicator.setAlpha(1.f);
                        mIndicatorTipView.setAlpha(0f);
                        mIndicatorTipView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Only the view fading in is made visible at the start; the view fading out is
                    // hidden at the end, the dots INVISIBLE and the tip GONE.
                    if (show) {
                        mIndicatorTipView.setAlpha(tipFromAlpha);
                        mIndicatorTipView.setVisibility(VISIBLE);
                        mIndicatorTipView.setIndicatorTipTextAlpha(1.0f);
                        mIndicatorTipView.setScale(1.0f, 1.0f);
                    } else {
                        mAnimIndicator.setAlpha(indicatorFromAlpha);
                        mAnimIndicator.setVisibility(View.VISIBLE);

                    }
                }
            });
            mTipAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float progress = animation
                                    .getAnimatedFraction();
                            final float curIndicatorAlpha = indicatorFromAlpha
                                    + (indicatorToAlpha - indicatorFromAlpha)
                                    * progress;
                            final float curTipAlpha = tipFromAlpha
                                    + (tipToAlpha - tipFromAlpha)
                                    * progress;
                            mAnimIndicator.setAlpha(curIndicatorAlpha);
                            mIndicatorTipView.setAlpha(curTipAlpha);
                        }
                    });
            mTipAnimator.start();
        } else {
            // Without animation the end state of the same cross-fade is applied directly.
            mAnimIndicator.setAlpha(show ? 0.0f : 1.0f);
            mAnimIndicator.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            if (show) {
                mIndicatorTipView.setIndicatorTipTextAlpha(1.0f);
                mIndicatorTipView.setScale(1.0f, 1.0f);
            }

            mIndicatorTipView.setAlpha(show ? 1.0f : 0.0f);
            mIndicatorTipView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Tip variant of the expansion: besides the level views and offset, the dot alpha and the
     * tip's own progress also go from 0 to 1 over 250 ms. At the start the tip measures its width
     * so the progress has a size to work with.
     */
    public void showSliderIndicatorWithTip() {
        Logger.d(TAG, "showSliderIndicatorAnimationWithTip");
        clearAnimation();
        mScrollIndicator.setVisibility(VISIBLE);
        mAnimIndicator.setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(LauncherUtilities.defaultInterpolator);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                mScrollIndicator.updateLevelViews(progress, true, isInFolder(), true);
                mAnimIndicator.setAlpha(progress);
                mAnimIndicator.setOffset(progress, true);
                mIndicatorTipView.setIndicatorTipAnim(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                Logger.d(TAG, "showSliderIndicatorAnimationWithTip"
                        + " onAnimationEnd progress 1.0f");

                mScrollIndicator.updateLevelViews(1f, true, isInFolder(), true);
                mAnimIndicator.setAlpha(1f);
                mAnimIndicator.setOffset(1f, true);
                mIndicatorTipView.setIndicatorTipAnim(1f);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimIndicator.setOffset(1.0f, true);
                mIndicatorTipView.measureTipWidth();
                mIndicatorTipView.setIndicatorTipAnim(0);
            }
        });
        animator.start();
    }

    public LinearLayout getIndicatorContainer() {
        return mAnimIndicator.getIndicatorContainer();
    }

    /**
     * Records the previous level, then pushes the new level and fresh sizes to both children. Old
     * and new dots are cross-faded when a workspace preview click changes the page, or during a
     * drag in MENU_DRAG. A page change during SCROLL stops all ExecutorHolder tasks.
     */
    @Override
    public void setCurrentLevel(int level) {
        Logger.d(TAG,
                "setCurrentLevel currentLevel: " + level + ",mCurrentLevel:"
                        + mCurrentLevel
                        + ",mLastLevel:" + mLastLevel + ",mState:" + mState + "," +
                        "isInFolder:" + isInFolder());
        boolean switchPage = mCurrentLevel != level;
        mLastLevel = mCurrentLevel;
        mCurrentLevel = level;
        mAnimIndicator.setCurrentLevel(level);
        mScrollIndicator.setLayoutSizes(mAnimIndicator.getIndicatorContainerWidth(),
                mAnimIndicator.getWholeIndicatorContainerWidth(),
                mAnimIndicator.getPerIndicatorWidth(), getRealWidth(),
                mAnimIndicator.getUsingAnalogIndicator());
        mScrollIndicator.setLevel(level, isInFolder());
        Launcher launcher = Launcher.getInstance();
        boolean isClick = false;
        if (launcher != null) {
            WorkspacePreview workspacePreview = launcher.getWorkspacePreview();
            if (workspacePreview != null) {
                isClick = workspacePreview.hasClickedPreview();
            }
        }
        DragObject dragObject = DragController.getInstance().getDragObject();
        // The drag condition reads launcher.getState() after checking only dragObject and
        // isDragging.
        if ((isClick && switchPage) || ((dragObject != null && DragController.getInstance().isDragging() && launcher.getState() == Launcher.LauncherState.MENU_DRAG))) {
            ViewGroup indicatorContainer = getIndicatorContainer();
            Logger.d(TAG, "setCurrentLevel isClick: " + isClick
                    + ",launcher.getState():" + launcher.getState());
            if (indicatorContainer != null) {
                // getChildAt returns null for an out-of-range index such as -1, and
                // createFadeAnimator then skips that side.
                crossFadeViews(indicatorContainer.getChildAt(mLastLevel),
                        indicatorContainer.getChildAt(mCurrentLevel));
            }
        }
        if (mState == IndicatorState.SCROLL && switchPage) {
            ExecutorHolder.getInstance().stopAll();
        }
    }

    @Override
    public ZoomListener getPresenter() {
        return mPresenter;
    }

    public int getCurrentLevel() {
        return mCurrentLevel;
    }

    public IndicatorState getState() {
        return mState;
    }

    public IndicatorTipView getIndicatorTipView() {
        return mIndicatorTipView;
    }

    /**
     * Each side is cancelled if it is still running before a new 200 ms fade replaces it, so rapid
     * page changes never leave two fades on the same field.
     */
    public final void crossFadeViews(final View fromView, final View toView) {
        if (mFadeOutAnimator != null && mFadeOutAnimator.isRunning()) {
            mFadeOutAnimator.cancel();
        }
        mFadeOutAnimator = createFadeAnimator(fromView, false);
        if (mFadeOutAnimator != null) {
            mFadeOutAnimator.setDuration(200);
            mFadeOutAnimator.start();
        }

        if (mFadeInAnimator != null && mFadeInAnimator.isRunning()) {
            mFadeInAnimator.cancel();
        }
        mFadeInAnimator = createFadeAnimator(toView, true);
        if (mFadeInAnimator != null) {
            mFadeInAnimator.setDuration(200);
            mFadeInAnimator.start();
        }
    }

    /**
     * Held so showIndicatorTipAnim can cancel a running tip fade before starting the next one.
     */
    public ValueAnimator mTipAnimator;

    /**
     * Acts only outside a folder, and only for the overflow icon-change type or when forced. It
     * shows the tip when TalkBack and reduced animation are both off and the environment wants the
     * tip and does not suppress it; with animations disabled it hides the tip instead.
     */
    public void showIndicatorTipIfNeeded(int iconChangeType, boolean forceShowTip) {
        Logger.d(TAG, "showIndicatorTipIfNeeded type:" + iconChangeType
                + ",iconSize:" + ThemeUtils.getIconRadiusSetting()
                + ",isInFolder:" + isInFolder());
        if ((iconChangeType == IconStyleChangeTask.iconChangeTypeOverflow || forceShowTip) && !isInFolder()) {
            if (!TalkBackManager.getInstance().isEnabled()
                    && !LauncherEnvironmentManager.getInstance().isAnimDisabled()
                    && LauncherEnvironmentManager.getInstance().shouldShowIndicatorTip()
                    && !LauncherEnvironmentManager.getInstance().isTipSuppressed()) {
                showIndicatorTipAnim(true, true);
            } else if (LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                hideIndicatorTipIfNeeded(true);
            }
        }
    }

    /**
     * Only cancels the pending long press; the velocity tracker and auto-snap are handled in
     * reset.
     */
    public void cancelGesture() {
        mGestureHelper.cancelLongPress();
    }

    /**
     * Brings a new indicator to its start once its presenter is set: normal state, laid out for
     * where it sits (workspace or folder) and showing its current level.
     */
    public void init() {
        mState = IndicatorState.NORMAL;
        adaptLayout();
        // Setting the same level again still pushes it and the current sizes to both children,
        // which a freshly placed strip needs.
        setCurrentLevel(mCurrentLevel);
    }

    /**
     * Drops what a previous gesture left behind (pending auto-snap, velocity tracker, long press)
     * before the indicator is shown again.
     */
    public void reset() {
        cancelAutoSnap();
        releaseVelocityTracker();
        cancelGesture();
        mSnapDispatched = false;
        mState = IndicatorState.NORMAL;
    }

}
