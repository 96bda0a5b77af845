/*
 * Shows the launcher's home screen pages as a horizontally paged view, and each child must be a
 * VSCellLayout page. Most data work goes to a WorkspaceContract.Presenter that must be set through
 * setPresenter first: binding screens and items, widgets, drag and drop, and screen id lookups.
 * Touches pass through interceptTouchForWidget and handleTouchSlop, which choose between widget
 * touches, controller overlay gestures and page scrolls by the gesture's angle. Every page move is
 * bracketed by onPageBeginMovingInternal and onPageEndMoving. These prepare and release hardware
 * layers or drawing caches near the visible pages, block and unblock app change dispatch, and
 * notify scroll listeners. drawWorkspacePages picks plain or scroll-effect drawing each frame, and
 * two reused animators fade and scale the whole workspace for folder transitions.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.multiwindow.MultiWindowManager;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.launcher2.util.log.LauncherLog;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.accessibility.SpeechAnnouncer;
import com.evmerel.fenvatec.badge.BadgeContract;
import com.evmerel.fenvatec.callbacks.WorkspaceCallbacks;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.data.collection.DataList;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.ScreenInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.overlay.OverlayController;
import com.evmerel.fenvatec.ui.allapps.controller.AddAppViewController;
import com.evmerel.fenvatec.ui.config.CellLayoutPadding;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.contract.CellLayoutContract;
import com.evmerel.fenvatec.ui.contract.WorkspaceContract;
import com.evmerel.fenvatec.ui.core.DragToFolderAnim;
import com.evmerel.fenvatec.ui.core.ItemPresenter;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DropTarget;
import com.evmerel.fenvatec.ui.dragndrop.DropTarget2;
import com.evmerel.fenvatec.ui.effect.ScrollEffectManager;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.helper.DragLayerUtils;
import com.evmerel.fenvatec.ui.helper.WallpaperOffsetHelper;
import com.evmerel.fenvatec.ui.helper.anim.AnimationCallback;
import com.evmerel.fenvatec.ui.helper.scroll.ScrollCallback;
import com.evmerel.fenvatec.ui.overflow.VSOverFlowContainerIconView;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.LogUtils;
import com.evmerel.fenvatec.util.path.BezierPathFactory;
import com.vivo.common.widget.BBKAnimWidgetBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class FenvaTecWorkspace extends VSPagedView implements View.OnTouchListener, ViewGroup.OnHierarchyChangeListener,
        BadgeContract.BadgeListener, WorkspaceCallbacks, WorkspaceContract.WorkspaceView,
        DropTarget {
    private static final String TAG = "Launcher.Workspace";
    /**
     * Curve built once from two points and shared by the fold animators in animateFolderTransition
     * and animateWorkspaceAlpha through a PathInterpolator.
     */
    private static Path scrollCurvePath = BezierPathFactory.createPath(new PointF(0.16f, 0.17f), new PointF(0.13f, 1));
    /**
     * Set only through setPresenter. Most delegating methods call getPresenter() without a null
     * check, so they must not run before a presenter is set.
     */
    private WorkspaceContract.Presenter presenter;
    /**
     * Recorded on ACTION_DOWN in interceptTouchForWidget and compared with later move positions in
     * handleTouchSlop to get the gesture angle.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Passed as the first argument of enableHardwareLayers in updateChildLayers; setScrollEffect
     * sets it back to false.
     */
    private boolean hardwareLayerEnabled;
    private WallpaperOffsetHelper wallpaperOffsetHelper;
    private long pendingScreenId = -1L;
    private boolean wallpaperUpdatePending = false;
    /**
     * Created in initWorkspace and switched to its sine curve only for demo scrolls by
     * animateScrollToPage.
     */
    FenvaTecWorkspace.ScrollInterpolator scrollInterpolator = null;
    private int scrollEffect;
    /**
     * When true, drawWorkspacePages draws pages plainly even if a scroll effect is active.
     * onPageEndMoving clears it after each move unless keepForceNoScrollEffect is set.
     */
    private boolean forceNoScrollEffect;
    private boolean keepForceNoScrollEffect;
    /**
     * Distance in pixels that a move must exceed on either axis before the current page's long
     * press is cancelled. initWorkspace loads it from the app icon size, not from the system touch
     * slop.
     */
    private int touchSlop;
    /**
     * Divisor applied to the screen density for the near-horizontal threshold of gestures that
     * start on an item. initWorkspace replaces the default of 2 with a resource value.
     */
    private int touchSlopScaleDiv = 2;
    /**
     * Created lazily by addScrollListener. The copy-on-write list lets a listener remove itself
     * while computeScroll or onPageEndMoving iterates over it.
     */
    private CopyOnWriteArrayList<ScrollListener> scrollListeners;
    /**
     * True from startDemoScroll until the next onPageEndMoving. While set, scroll effects stay on
     * in menu states and the spoken page announcement is skipped.
     */
    private boolean isDemoScrolling = false;
    private VSWorkspaceIndicatorContainer indicatorContainer;
    private boolean searchDetectable = true;
    /**
     * Set on an ACTION_DOWN over a widget of the current page, so interceptTouchForWidget skips
     * its bookkeeping for the rest of that gesture. Cleared on the next down, up or cancel.
     */
    private boolean isHorizontalGestureBlocked = false;
    /**
     * Records whether the overlay manager claimed the current gesture in interceptTouchForWidget,
     * so handleTouchForController keeps sending the gesture's later events there.
     */
    private boolean isControllerTouch = false;
    /**
     * Kept so enableLayoutTransitions can install it again after disableLayoutTransitions removes
     * it.
     */
    private LayoutTransition layoutTransition;
    /**
     * Posted by drawListener 500 ms after the first draw, to build hardware layers for the target
     * page and its neighbours.
     */
    private Runnable snapToPageRunnable = new Runnable() {
        @Override
        public void run() {
            reorderPagesDeferred();
        }
    };
    /**
     * Both animators are reused across calls. cancelFoldAnimators strips their listeners before
     * each new run, so listeners from earlier runs do not pile up.
     */
    private ValueAnimator foldInAnimator;
    private ValueAnimator foldOutAnimator;
    /**
     * Delay animator started by animatePageThen. animatingPage stays true while it runs, and
     * drawWorkspacePages then keeps drawing through the scroll-effect path.
     */
    private Animator pageAnimator;
    private boolean animatingPage;
    private VSOverFlowContainerIconView overflowIconView;
    /**
     * Read through getSnapToHiboarding and cleared by scrollListener when a scroll finishes.
     */
    private boolean snapToHiboarding = false;
    /**
     * Returned by getDetectorThresholdValue while the launcher is in the workspace state; other
     * states use 60.
     */
    private int detectorThresholdValue = 45;
    /**
     * Last runnable posted by postFolderAnimation, kept so that a newer request can remove it
     * before it runs.
     */
    private Runnable pendingOverlayRunnable = null;
    /**
     * Set by setScrollEffect for a fixed group of effect values and passed to every
     * enableHardwareLayers call.
     */
    private boolean isScrollEffectCache = false;
    /**
     * Installed by updateDrawListener while the workspace is visible and loaded. Its drawn flag is
     * never reset, so the delayed layer build runs on this listener's first draw only, even if the
     * listener is added again later.
     */
    public ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        private boolean drawn = false;

        @Override
        public void onDraw() {
            if (drawn) {
                return;
            }
            drawn = true;
            postDelayed(snapToPageRunnable, 500);
            // ViewTreeObserver does not allow an OnDrawListener to be removed from inside onDraw,
            // so the removal is posted to run after the current draw pass.
            final ViewTreeObserver.OnDrawListener listener = this;
            post(new Runnable() {
                @Override
                public void run() {
                    if (getViewTreeObserver() != null) {
                        getViewTreeObserver().removeOnDrawListener(listener);
                    }
                }
            });
        }
    };
    /**
     * Reacts only to the end of a scroll: it detaches itself and clears snapToHiboarding, so it
     * fires at most once per registration.
     */
    private ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScrollChanged(int scrollX) {
        }

        @Override
        public void onScrollFinished(FenvaTecWorkspace workspace) {
            removeScrollListener(this);
            snapToHiboarding = false;
        }
    };

    public FenvaTecWorkspace(Context context) {
        this(context, null);
    }

    public FenvaTecWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initWorkspace runs on every construction path once
     * the paged view base is set up.
     */
    public FenvaTecWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWorkspace();
    }

    /**
     * Sets demo mode on the scroller and the sine curve on the interpolator before snapping, so
     * demo and normal snaps use different curves. The flags change only when scrollInterpolator
     * exists, which initWorkspace ensures after construction.
     */
    private void animateScrollToPage(int duration, int delta, int totalDuration, Interpolator interpolator, boolean isDemo) {
        if (scrollInterpolator != null) {
            scroller.setDemoScrolling(isDemo);
            scrollInterpolator.setSineEnabled(isDemo);
        }
        super.snapToPageWithDelta(duration, delta, totalDuration, interpolator);

    }

    /**
     * Turns hardware layers on for the pages between the two indices, in either order, while a
     * drag or page move runs or when currentOnly is true; otherwise it turns them off. The range
     * is clamped to existing pages: screenA 3 and screenB 1 with 3 children cover pages 1 and 2,
     * and -1 to 1 covers 0 and 1.
     */
    private void updateChildLayers(int screenA, int screenB, boolean currentOnly) {
        boolean enable = currentOnly || isDragging() || isPageMoving();

        int fromPage;
        int toPage;
        if (screenA > screenB) {
            fromPage = screenB;
            toPage = screenA;
        } else {
            fromPage = screenA;
            toPage = screenB;
        }

        final int childCount = getChildCount();
        fromPage = Math.max(fromPage, 0);
        toPage = Math.min(toPage, childCount - 1);

        for (int i = fromPage; i <= toPage; i++) {
            final VSCellLayout cl = (VSCellLayout) getChildAt(i);
            if (cl != null) {
                if (enable) {
                    cl.enableHardwareLayers(hardwareLayerEnabled, isScrollEffectCache);
                } else {
                    cl.disableHardwareLayers();
                }
            }
        }
    }


    /**
     * Runs callback after a 100 ms animator whose value is never read, so the animator acts as a
     * cancellable delay. Any earlier page animator is cancelled first. A cancelled ValueAnimator
     * still delivers onAnimationEnd, and the cancelled flag keeps the callback from running in
     * that case.
     */
    private void animatePageThen(Runnable callback) {
        cancelPageAnimator();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(100);
        // Only effects 7 and 5 change the curve of this delay; other effects keep the animator's
        // default interpolator.
        if (scrollEffect == 7) {
            BaseInterpolator interpolator = new AccelerateInterpolator();
            animator.setInterpolator(interpolator);
        } else if (scrollEffect == 5) {
            BaseInterpolator interpolator = new DecelerateInterpolator();
            animator.setInterpolator(interpolator);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                animatingPage = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                animatingPage = false;
                callback.run();
            }
        });
        this.pageAnimator = animator;
        this.animatingPage = true;
        animator.start();
    }

    /**
     * Refreshes the drawer's controller only while the launcher is in the all-apps menu state and
     * the controller is an AddAppViewController; in every other case it does nothing.
     */
    private void refreshAllAppsController() {
        FenvaTecLauncher vslauncher = FenvaTecLauncher.getInstance();
        if (vslauncher != null && vslauncher.isMenuAllAppsState()) {
            if (vslauncher.getDrawerContainer() != null
                    && vslauncher.getDrawerContainer().getViewController() instanceof AddAppViewController) {
                AddAppViewController allAppsController = (AddAppViewController) vslauncher.getDrawerContainer().getViewController();
                allAppsController.refresh();
            }
        }
    }

    /**
     * Reverses enableChildDrawingCache on every page. Drawing children from the cache is always
     * turned off, but the children's cache itself is turned off only without hardware
     * acceleration.
     */
    private void disableChildDrawingCache() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            VSCellLayout cl = (VSCellLayout) getChildAt(i);
            cl.setChildrenDrawnWithCacheEnabled(false);
            if (!isHardwareAccelerated()) {
                cl.setChildrenDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * cancel runs the listener's cancel path, which stops the pending callback, before the
     * listeners are removed and the reference is dropped. animatingPage is reset even when no
     * animator existed.
     */
    private void cancelPageAnimator() {
        Animator animator = pageAnimator;
        if (animator != null) {
            animator.cancel();
            pageAnimator.removeAllListeners();
            pageAnimator = null;
        }
        animatingPage = false;
    }

    /**
     * Animates pages only when they disappear and when the remaining pages shift to fill the gap.
     * Adding a page, and the shifting that follows it, is not animated.
     */
    private void setupLayoutTransition() {
        layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        this.setLayoutTransition(layoutTransition);
    }

    /**
     * Walks the whole view subtree depth first and passes the new layout mode to every
     * BadgeListener descendant. refreshEnvironment runs at the start of each recursive call, so it
     * runs once per visited view.
     */
    private void notifyPageChanged(View v, int scrollState) {
        LauncherEnvironmentManager.getInstance().refreshEnvironment();
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof BadgeContract.BadgeListener) {
                    ((BadgeContract.BadgeListener) child).onLayoutModeChanged(scrollState);
                }
                notifyPageChanged(child, scrollState);
            }
        }
    }

    /**
     * Adds a resize frame on the widget's page only when the widget's provider allows resizing. A
     * missing link in the chain (info, host view, inner widget view, provider info, or the page
     * for the screen id) ends the call quietly, with a warning only in debug builds.
     */
    private void addWidgetResizeFrame(AllWidgetInfo info) {
        if (info == null) {
            if (LogUtils.DEBUG) {
                LogUtils.warn(TAG, "add widget resize frame, info null");
            }
            return;
        }
        VSLauncherAppWidgetHostView hostView = info.getHostView();
        if (hostView == null) {
            if (LogUtils.DEBUG) {
                LogUtils.warn(TAG, "add widget resize frame, host view null, info:" + info);
            }
            return;
        }
        if (hostView.getLauncherAppWidgetView() == null) {
            if (LogUtils.DEBUG) {
                LogUtils.warn(TAG, "add widget resize frame, hostView.getLauncherAppWidgetView() is null, info:" + info);
            }
            return;
        }
        AppWidgetProviderInfo appWidgetProviderInfo = hostView.getLauncherAppWidgetView().getAppWidgetInfo();
        if (appWidgetProviderInfo == null) {
            if (LogUtils.DEBUG) {
                LogUtils.warn(TAG, "add widget resize frame, provider info null, info:" + info);
            }
            return;
        }
        if (appWidgetProviderInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
            VSCellLayout cl = getScreenWithId(info.getScreenId());
            if (cl != null) {
                cl.addResizeFrame(hostView);
            } else {
                if (LogUtils.DEBUG) {
                    LogUtils.warn(TAG, "add widget resize frame, get parent layout null, info:" + info);
                }
            }
        }
    }

    // Widens the visible range by one page on each side.
    private void clampPageRange(int[] range) {
        // Example: with 6 pages and a visible range of 2 to 3, the result is 1 to 4; a range of 0
        // to 5 stays 0 to 5.
        super.getVisiblePages(range);
        range[0] = Math.max(0, range[0] - 1);
        range[1] = Math.min(getChildCount() - 1, range[1] + 1);
    }

    /**
     * Fades and scales the workspace for a folder transition. With isUnfold it fades from 1 to 0
     * and shrinks from 1 to 0.9; otherwise it fades in from 0 and grows from 0.9 to 1. With
     * animation disabled it only makes the view visible and, when not unfolding, restores full
     * alpha and scale.
     */
    private void animateFolderTransition(boolean animate, boolean isUnfold) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isAnimationDisabled()) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            if (!isUnfold) {
                if (getAlpha() != 1) {
                    setAlpha(1);
                }
                if (getScaleX() != 1) {
                    setScaleX(1);
                    setScaleY(1);
                }
            }
            return;
        }
        // foldInAnimator is reused and each call adds a fresh update listener and end listener, so
        // the previous run's listeners are removed here first.
        cancelFoldAnimators();
        LogUtils.debug(TAG, "workspaceAnimationAboutFolderFromWorkspace animate=" + animate + ", hide=" + isUnfold);
        float alpha1 = 0, alpha2 = 1;
        float scaleX1 = 0.9f, scaleX2 = 1;
        if (isUnfold) {
            alpha1 = 1;
            alpha2 = 0;
            scaleX2 = 0.9f;
            scaleX1 = 1;
        }

        PathInterpolator interpolator = new PathInterpolator(scrollCurvePath);
        if (animate) {
            if (foldInAnimator == null)
                foldInAnimator = ValueAnimator.ofFloat(0, 1.0f);
            foldInAnimator.setInterpolator(interpolator);
            final float finalAlpha = alpha2;
            final float finalAlpha1 = alpha1;
            final float finalScale = scaleX2;
            final float finalScale1 = scaleX1;
            // Read once when the animation starts. In any menu state only alpha is animated, and
            // scale is left as the menu state set it.
            final boolean isAnyMenu = FenvaTecLauncher.getInstance().isAnyMenuState();
            foldInAnimator.addUpdateListener(new AnimationCallback() {
                @Override
                public void onUpdate(ValueAnimator animation) {

                    float value = (Float) animation.getAnimatedValue();
                    // Linear blend between the start and end values: at animated value 0.5 while
                    // unfolding, alpha is (0 - 1) * 0.5 + 1 = 0.5 and scale is (0.9 - 1) * 0.5 + 1
                    // = 0.95.
                    setAlpha((finalAlpha - finalAlpha1) * value + finalAlpha1);
                    if (!isAnyMenu) {
                        setScaleX((finalScale - finalScale1) * value + finalScale1);
                        setScaleY((finalScale - finalScale1) * value + finalScale1);
                    }
                }
            });
            foldInAnimator.addListener(new AnimationCallback() {
                @Override
                public void onStart(Animator animation) {
                    // A hardware layer keeps the per-frame alpha and scale changes cheap; onEnd
                    // drops it again.
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(Animator animation) {
                    // At the end, scale returns to 1 whichever way the fade ran, and after
                    // unfolding the view is hidden, so the 0.9 scale is never left on a visible
                    // workspace.
                    setAlpha(finalAlpha);
                    if (!isAnyMenu) {
                        setScaleX(1);
                        setScaleY(1);
                    }
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    setVisibility(isUnfold ? View.INVISIBLE : View.VISIBLE);
                    LogUtils.debug(TAG, "workspaceAnimationAboutFolderFromWorkspace onAnimationEnd=" + getScaleX() + ":animated:" + animate + ":hide:" + isUnfold);
                }
            });
            foldInAnimator.setDuration(300);
            foldInAnimator.start();
        } else {
            setAlpha(alpha2);
            setVisibility(isUnfold ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void onPageTouch(final MotionEvent ev) {
    }

    private void animateWorkspaceFolder(boolean animate, boolean isIn) {
        animateFolderTransition(animate, isIn);
    }

    /**
     * Uses currentPage directly as the child index, and returns false when no page exists there.
     */
    private boolean isTouchInCurrentCell(float x, float y) {
        VSCellLayout cl = (VSCellLayout) getChildAt(currentPage);
        if (cl == null) return false;

        return cl.isPointInItemArea(x, y);
    }

    /**
     * Collects each page's item container, then adds the hotseat's container last when the
     * launcher and hotseat both exist.
     */
    private ArrayList<ShortcutAndWidgetContainer> getAllShortcutAndWidgetContainers() {
        ArrayList<ShortcutAndWidgetContainer> containers = new ArrayList<ShortcutAndWidgetContainer>();
        int screenCount = getChildCount();
        for (int i = 0; i < screenCount; i++) {
            containers.add(((VSCellLayout) getChildAt(i)).getShortcutsAndWidgets());
        }
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getHotseat() != null) {
            containers.add(FenvaTecLauncher.getInstance().getHotseat().getContent().getShortcutsAndWidgets());
        }
        return containers;
    }

    private ArrayList<ShortcutAndWidgetContainer> getWorkspaceShortcutAndWidgetContainers() {
        ArrayList<ShortcutAndWidgetContainer> containers = new ArrayList<ShortcutAndWidgetContainer>();
        int screenCount = getChildCount();
        for (int i = 0; i < screenCount; i++) {
            containers.add(((VSCellLayout) getChildAt(i)).getShortcutsAndWidgets());
        }
        return containers;
    }

    /**
     * Builds hardware layers ahead of time for the pages in the clamped range, keeping each page's
     * previous layer state: a page with no active layer has one enabled, built and then disabled
     * again. Nothing happens while the view has no window token.
     */
    private void buildPageLayers(int leftScreen, int rightScreen) {
        if (LogUtils.DEBUG) {
            LogUtils.debug(TAG, "buildPageHardwareLayers: fromPage=" + leftScreen + ", toPage=" + rightScreen);
        }

        if (getWindowToken() != null) {
            int fromPage;
            int toPage;
            if (leftScreen > rightScreen) {
                fromPage = rightScreen;
                toPage = leftScreen;
            } else {
                fromPage = leftScreen;
                toPage = rightScreen;
            }

            final int childCount = getChildCount();
            fromPage = Math.max(fromPage, 0);
            toPage = Math.min(toPage, childCount - 1);

            for (int i = fromPage; i <= toPage; i++) {
                final VSCellLayout cl = (VSCellLayout) getChildAt(i);
                final boolean layerBeforeSnapshot = cl.isHardwareLayerActive();
                cl.enableHardwareLayers(false, isScrollEffectCache);
                cl.buildHardwareLayer();
                if (!layerBeforeSnapshot) {
                    cl.disableHardwareLayers();
                }
            }
        }
    }

    /**
     * Resets each page to the presenter's state transform. The pivot sits at the top centre, so
     * the state scale shrinks pages toward the top edge. Rotation and horizontal shift are
     * cleared, the vertical offset and scale come from the presenter, and alpha is set to full.
     * Called after page moves and padding updates so scroll effects do not leave pages
     * transformed.
     */
    @Override
    public void applyStateTransforms() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            ((VSCellLayout) view).getScreenId();
            view.setPivotX(view.getMeasuredWidth() / 2.0f);
            view.setPivotY(0);
            view.setRotation(0);
            view.setRotationX(0);
            view.setRotationY(0);
            view.setTranslationX(0);
            view.setTranslationY(getStateTranslationY());
            view.setScaleX(getStateScale());
            view.setScaleY(getStateScale());
            view.setAlpha(1);
        }
    }

    /**
     * Saves the new page order: each page whose ScreenInfo order differs from its child index has
     * that index stored, so a page dragged from order 3 into the second slot is saved with order
     * 1. While the workspace is loading nothing is saved and layout transitions are not turned
     * back on.
     */
    @Override
    public void onEndReordering() {
        super.onEndReordering();
        LogUtils.debug("Launcher.Reorder", "onEndReordering ");
        if (isWorkspaceLoading()) {
            LogUtils.debug("Launcher.Reorder", "isWorkspaceLoading ");
            return;
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            VSCellLayout cl = (VSCellLayout) getChildAt(i);
            if (cl == null) continue;
            CellLayoutContract.CellLayoutPresenter presenter = cl.getPresenter();
            if (presenter != null && presenter.getScreenInfo() != null) {
                ScreenInfo screen = presenter.getScreenInfo();
                int screenScrollOrder = screen.getScreenOrder();
                LogUtils.debug("Launcher.Reorder", "i: " + i + ", " + screen);
                if (screenScrollOrder != i) {
                    presenter.getScreenInfo().updateScreenOrder(getContext().getApplicationContext(), i);
                }
            }
        }

        enableLayoutTransitions("onEndReordering");
    }

    @Override
    protected boolean isReorderAllowed() {
        return true;
    }

    /**
     * Reads cycle scrolling from the environment, creates the wallpaper offset helper and the
     * scroll interpolator, and registers this view as its own hierarchy listener. After that,
     * every page added passes through onChildViewAdded.
     */
    public void initWorkspace() {
        setCycleScrollEnable(FenvaTecLauncherEnvironmentManager.getInstance().isCycleScrollEnabled());
        wallpaperOffsetHelper = new WallpaperOffsetHelper(this);

        setOnHierarchyChangeListener(this);
        setHapticFeedbackEnabled(false);
        // Lets the pointers of one multi-touch gesture be delivered to different child views.
        setMotionEventSplittingEnabled(true);

        this.touchSlopScaleDiv = this.getResources().getInteger(R.integer.touch_slop_scale_div);
        this.touchSlop = getResources().getDimensionPixelSize(R.dimen.app_icon_size);

        scrollInterpolator = new ScrollInterpolator();

        setupLayoutTransition();
    }

    /**
     * Refreshes ConfigManager and recomputes padding and margins from it, then updates every
     * page's layout config and reapplies the state transforms. Margins are reset before the title
     * offset is added, so repeated calls do not stack offsets.
     */
    @Override
    public void updatePaddingAndMargins() {
        ConfigManager manager = ConfigManager.getInstance();
        manager.refresh();
        CellLayoutPadding padding = manager.getCellLayoutPadding();
        boolean showTitle = FenvaTecLauncherEnvironmentManager.getInstance().isShowWorkspaceTitle();
        boolean innerTitle = FenvaTecLauncherEnvironmentManager.getInstance().isWorkspaceTitleInner();
        boolean isLandscapeLableMode = FenvaTecLauncher.getInstance() != null ? FenvaTecLauncher.getInstance().isLandscapeLabelMode() : false;
        int paddingLeft = padding.getPaddingLeft();
        int paddingRight = padding.getPaddingRight();
        int paddingTop = padding.getPaddingTop();
        int paddingBottom = padding.getPaddingBottom();
        // In service mode the config padding is ignored: no side padding, 5 dp at the top and 15
        // dp at the bottom.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInServiceMode()) {
            int paddingleftservice = CellLayoutPadding.dpToPx(getContext(), 5);
            int paddingrightservice = CellLayoutPadding.dpToPx(getContext(), 15);
            setPadding(0, paddingleftservice, 0, paddingrightservice);
        } else {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Service mode adds 20 dp on the left, and 60 dp plus the current right inset on the
        // right. For example, at density 2 with a 40 px inset the right margin is 120 + 40 = 160
        // px.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInServiceMode()) {
            layoutParams.leftMargin = CellLayoutPadding.dpToPx(getContext(), 20);
            layoutParams.rightMargin = CellLayoutPadding.dpToPx(getContext(), 60) + ChangeStateManager.getInstance().getRightInset();
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }
        // The title offset is added on top of the margin set above. An inner title uses a separate
        // landscape offset when the launcher is in landscape label mode.
        if (showTitle) {
            if (!innerTitle) {
                layoutParams.topMargin += LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_show_title_outer_offset);
            } else {
                layoutParams.topMargin += isLandscapeLableMode ? LauncherApplication.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.workspace_show_title_inner_landscape_offset) : LauncherApplication
                        .getInstance().getResources().getDimensionPixelSize(R.dimen.workspace_show_title_inner_offset);
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof VSCellLayout) {
                if (v != null) {
                    ((VSCellLayout) v).updateLayoutConfig();
                }
            }
        }

        applyStateTransforms();
    }

    @Override
    public boolean isRtl() {
        return DeviceUtils2.isRtl();
    }

    @Override
    public long getCurrentScreenId() {
        return getPresenter().getCurrentScreenId();
    }

    // -201 is the id of the extra empty screen.
    @Override
    public VSCellLayout addExtraEmptyScreen() {
        return insertScreen(-201L, getChildCount());
    }

    /**
     * Removes the extra empty screen through the presenter; no scrolling happens in this method.
     */
    public void scrollToFirstPage() {
        removeScreen(-201L);
    }

    /**
     * True only when the extra empty screen exists and at least two pages remain besides it. With
     * 3 pages including the extra one, idx is 2 and the extra screen can go; with 2 pages, idx is
     * 1 and it stays.
     */
    @Override
    public boolean canRemoveExtraEmptyScreen() {
        int idx = getChildCount();
        if (hasExtraEmptyScreen()) {
            idx--;
        }
        return hasScreen(-201L) && idx > 1;
    }


    /**
     * Compares the settled page, not a page still being scrolled to, with the presenter's default
     * page.
     */
    public boolean isOnDefaultPage() {
        return currentPage == getPresenter().getDefaultPage();
    }

    /**
     * Completes a stopped scroll by snapping to the nearest page. This happens only when no touch
     * is active, no scroll is in progress, nothing is dragged and the launcher is in the workspace
     * or menu state, yet scrollX differs from the scroller's final X.
     */
    public void onResumeScrollCheck() {
        LogUtils.debug(TAG, "onResume: scrollX=" + getScrollX() + ", isFinished=" + scroller.isFinished() + ", finalX=" + scroller.getFinalX());
        if (touchState == 0 && !scrollInProgress && getScrollX() != scroller.getFinalX()
                && (FenvaTecLauncher.getInstance() != null
                && (FenvaTecLauncher.getInstance().isWorkspaceState2() || FenvaTecLauncher
                .getInstance().isMenuState()) && !isDragging())) {
            snapToDestination();
        }
    }

    /**
     * Asks the launcher's workspace presenter rather than this view's own presenter field, and
     * reports false until the launcher and its workspace exist. isNormalState and isSpringLoaded
     * follow the same pattern.
     */
    @Override
    public boolean isDragging() {
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().getWorkspace() != null) {
            return FenvaTecLauncher.getInstance().getWorkspace().getPresenter().isDragging();
        }
        return false;
    }

    @Override
    public boolean isNormalState() {
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().getWorkspace() != null) {
            return FenvaTecLauncher.getInstance().getWorkspace().getPresenter().isNormalState();
        }
        return false;
    }

    @Override
    public boolean isSpringLoaded() {
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().getWorkspace() != null) {
            return FenvaTecLauncher.getInstance().getWorkspace().getPresenter().isSpringLoaded();
        }
        return false;
    }

    public boolean isDemoScrollActive() {
        return this.isDemoScrolling;
    }

    @Override
    protected int getScaledMeasuredWidth(View child) {
        if (isScaledLayout()) {
            boolean multiWindowMode = false;
            if (Launcher.getInstance() != null && Launcher.getInstance().isMultiWindowState()) {
                multiWindowMode = true;
            }
            int screenWidth = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
            DragToFolderAnim.State state = getState();
            LauncherLog.debug(TAG, "getScaledMeasuredWidth:" + state + " screenWidth=" + screenWidth +
                    " multiMode=" + multiWindowMode + " mLayoutScale=" + layoutScale
                    + " getMultiWindowState=" + MultiWindowManager.getInstance().getMultiWindowState());
            // In the menu workspace state a page is half the screen wide, whatever the layout
            // scale. Otherwise the half width is multiplied by layoutScale, after the reserved
            // width is taken off in multi-window: a 1080 px screen with 120 px reserved and scale
            // 0.8 gives (960 / 2) * 0.8 = 384.
            if (state == DragToFolderAnim.State.MENU_WORKSPACE) {
                return (int) (screenWidth / 2);
            } else {
                return (int) (((multiWindowMode ? (screenWidth - MultiWindowManager.getInstance().getReservedWidth()) / 2f : screenWidth / 2) * layoutScale));
            }

        } else {
            return super.getScaledMeasuredWidth(child);
        }
    }

    /**
     * Fills a new Rect through DragLayerUtils.computeCellRect with the area the given cell and
     * spans would take on the page.
     */
    public Rect estimateItemPosition(VSCellLayout cl, int xPos, int yPos, int xSpan, int ySpan) {
        Rect r = new Rect();
        DragLayerUtils.computeCellRect(cl, xPos, yPos, xSpan, ySpan, r);
        return r;
    }

    @Override
    public VSCellLayout insertScreen(long screenId, int page) {
        return getPresenter().insertScreen(screenId, page);
    }

    @Override
    protected void onLayoutScaleChanged(float scale) {
        updateLayoutScale(scale);
    }

    @Override
    public void removeScreen(long screenId) {
        getPresenter().removeScreen(screenId);
    }

    @Override
    public void addAppWidget(AppWidgetManager appWidgetManager, int widgetId,
                             AllWidgetInfo dropInfo, boolean insertAtFirst) {
        getPresenter().addAppWidget(appWidgetManager, widgetId, dropInfo, insertAtFirst);
    }

    /**
     * Draws scroll orders beginPage to count inclusive and applies the current scroll effect to
     * the canvas before each page. In cycle mode a scroll order may fall outside 0..childCount-1,
     * so each order is mapped to a real page and translated. Each page is drawn between save and
     * restore, so one page's effect transform does not carry over to the next.
     */
    public void drawPagesWithScrollEffect(Canvas canvas, int beginPage, int count, long drawingTime) {
        int countScreen = getChildCount();
        if (cycleScrollEnabled) {
            // With exactly two pages in cycle mode, and only when the effect draws children, the
            // loop covers just two scroll orders: beginPage and beginPage + 1.
            if (countScreen == 2 && ScrollEffectManager.getInstance().shouldDrawChild()) {
                count = beginPage + 1;
            }
            for (int screenScrollOrder = beginPage; screenScrollOrder <= count; screenScrollOrder++) {
                int screen = getCyclePageIndex(screenScrollOrder, countScreen);
                VSCellLayout layout = (VSCellLayout) getChildAt(screen);
                if (layout != null) {
                    float progress = getScrollProgress(layout, screenScrollOrder);
                    canvas.save();
                    // The fourth argument marks the first page of the range with 0 and every later
                    // page with 1.
                    ScrollEffectManager.getInstance().applyEffect(canvas, layout, screenScrollOrder,
                            screenScrollOrder == beginPage ? 0 : 1, beginPage, count, progress, getStateScale(),
                            getStateTranslationY(), animatingPage, true, scroller.getEffectState());
                    // Pages repeated by cyclic scrolling are shifted by whole content widths.
                    float shift = ((float) (screenScrollOrder - getCyclePageIndex(screenScrollOrder, countScreen)) / countScreen) * cycleContentWidth * DeviceUtils2.getDirectionFactor();
                    canvas.translate(shift, 0);
                    if (ScrollEffectManager.getInstance().shouldDrawChild()) {
                        drawChild(canvas, layout, drawingTime);
                    }
                    canvas.restore();
                }
            }
        } else {
            // Without cycle scrolling, orders past the last page are skipped, and the zero
            // translation leaves each page at its laid-out position.
            for (int i = beginPage; i <= count; i++) {
                if (i < countScreen) {
                    VSCellLayout layout = (VSCellLayout) getChildAt(i);
                    if (layout != null) {
                        float progress = getScrollProgress(layout, i);
                        canvas.save();
                        ScrollEffectManager.getInstance().applyEffect(canvas, layout, i, i == beginPage ? 0 : 1, beginPage, count, progress, getStateScale(),
                                getStateTranslationY(), animatingPage, false, scroller.getEffectState());
                        float shift = 0;
                        canvas.translate(shift, 0);
                        if (ScrollEffectManager.getInstance().shouldDrawChild()) {
                            drawChild(canvas, layout, drawingTime);
                        }
                        canvas.restore();
                    }
                }
            }
        }
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect rect) {
        getPresenter().getHitRectRelativeToDragLayer(rect);
    }

    @Override
    public void getLocationInParent(ViewParent viewPatent, int[] touchXY) {
        getPresenter().getLocationInParent(viewPatent, touchXY);
    }

    @Override
    public void bindScreens(DataList<ScreenInfo> addScreenInfos) {
        getPresenter().bindScreens(addScreenInfos);
    }

    @Override
    public void bindItems(DataList<ItemInfo> infos, boolean isLoadComplete, boolean needWait) {
        getPresenter().bindItems(infos, isLoadComplete, needWait);
    }

    @Override
    public void onWidgetUpdated(AllWidgetInfo updateWidget) {
        addWidgetResizeFrame(updateWidget);
    }

    /**
     * Mirrors a new page into the indicator container and the back workspace preview when they
     * exist; nothing is added while the launcher instance is missing.
     */
    protected void addPageToIndicators(VSCellLayout cellLayout) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            if (indicatorContainer != null) {
                indicatorContainer.addPage(cellLayout);
            }
            VSWorkspacePreview backScreenPreview = launcher.getBackWorkspacePreview();
            if (backScreenPreview != null) {
                backScreenPreview.addPage(cellLayout);
            }
        }
    }

    @Override
    public void addScreenView(VSCellLayout child, int screenId) {
        addView(child, screenId);

    }

    @Override
    public void bindPreview(VSWorkspacePreview previewContent) {
        getPresenter().bindPreview(previewContent);
    }

    /**
     * A listener that is already registered is ignored, so each listener is called once per event.
     */
    public void addScrollListener(ScrollListener listener) {
        if (scrollListeners == null) {
            scrollListeners = new
                    CopyOnWriteArrayList<FenvaTecWorkspace.ScrollListener>();
        }
        if (scrollListeners.contains(listener)) {
            return;
        }

        scrollListeners.add(listener);
    }

    @Override
    public void addDragItem(DragItem item) {
        getPresenter().addDragItem(item);
    }

    @Override
    public void prepareDrop(DragObject dragObject, boolean ignoreCloseFolder) {
        getPresenter().prepareDrop(dragObject, ignoreCloseFolder);
    }

    /**
     * Plays a short demo scroll toward a neighbouring page, with the scroller driven by the given
     * ScrollCallback and the sine interpolation. It does nothing while a page is moving or when
     * there are fewer than two pages.
     */
    public void startDemoScroll(ScrollCallback pageScroller) {
        if (isPageMoving()) {
            return;
        }
        int screens = getPageCount();
        if (screens < 2) {
            return;
        }
        isDemoScrolling = true;

        // The neighbour is the next page in reading direction, or the previous page at the far
        // end. Left to right with 3 pages, page 0 heads toward 1 and page 2 toward 1. In RTL the
        // direction is mirrored, and page 0 still heads toward 1.
        int dest = currentPage + 1;
        if (DeviceUtils2.isRtl()) {
            dest = currentPage - 1;
            if (currentPage <= 0) {
                dest = currentPage + 1;
            }
        } else {
            if (currentPage >= screens - 1) {
                dest = currentPage - 1;
            }
        }
        int totalDruation = 700;
        scroller.setScrollCallback(pageScroller);

        // delta is the distance from the unbounded scroll position to the neighbour's scroll
        // offset.
        int delta = getScrollForPage(dest) - unboundedScrollX;

        animateScrollToPage(currentPage, delta, totalDruation, scrollInterpolator, true);
        // currentOnly is true here, so layers for the current page and both neighbours are turned
        // on even though no drag is running.
        updateChildLayers(currentPage - 1, currentPage + 1, true);

        if (LogUtils.DEBUG) {
            LogUtils.debug(TAG, "Demo scroll effect, mScrollEffect=" + scrollEffect + ", mCurrentPage=" + currentPage
                    + ", delta=" + delta);
        }
    }

    /**
     * Installs the shared LayoutTransition again; the method argument is only written to the log.
     */
    void enableLayoutTransitions(String method) {
        LogUtils.debug("Launcher.Workspace", "enableLayoutTransitions, caller: " + method);
        setLayoutTransition(layoutTransition);
    }

    @Override
    public void removeItems(ArrayList<ItemInfo> items) {
        getPresenter().removeItems(items);
    }

    /**
     * Defers the folder animation to a later pass of the message loop and drops any earlier
     * request still waiting, so quick successive calls run only the latest one.
     */
    @Override
    public void postFolderAnimation(boolean animated, boolean isIn) {
        if (pendingOverlayRunnable != null) {
            removeCallbacks(pendingOverlayRunnable);
        }
        post(pendingOverlayRunnable = () -> animateWorkspaceFolder(animated, isIn));
    }

    /**
     * With badges enabled, one extra page on each side counts as visible, so those neighbours are
     * drawn as well.
     */
    @Override
    protected void getVisiblePages(int[] range) {
        if (BadgeContract.getInstance().isEnabled()) {
            clampPageRange(range);
        } else {
            super.getVisiblePages(range);
        }
    }

    /**
     * Draws the pages itself and returns true; with no pages it returns false, and dispatchDraw
     * then falls back to default drawing. During a drag the range grows to also cover the pages
     * the drag range needs.
     */
    protected boolean drawWorkspacePages(Canvas canvas) {
        final int viewportWidth = getChildCount();
        if (viewportWidth > 0) {
            getVisiblePages(tempVisiblePagesRange);
            int beginPage = tempVisiblePagesRange[0];
            int count = tempVisiblePagesRange[1];

            if (isDragging()) {
                getVisiblePagesForDrag(tempVisiblePagesRange, true);
                beginPage = Math.min(beginPage, tempVisiblePagesRange[0]);
                count = Math.max(count, tempVisiblePagesRange[1]);
            }
            final long drawingTime = getDrawingTime();

            canvas.save();
            // The draw filter turns on bitmap filtering for every paint, which smooths pages drawn
            // scaled or rotated. The clip limits drawing to the visible area in scrolled
            // coordinates.
            canvas.setDrawFilter(new
                    PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(), getScrollY() + getBottom() - getTop());

            // At rest means no touch state and no page being scrolled to.
            boolean isSingleEffect = touchState == 0 && nextPage == -1;


            boolean isAllScrollEffect = false;
            if (!forceNoScrollEffect && isScrollEffectActive()) {
                isAllScrollEffect = true;
            }
            // Three cases follow. Without an active effect, pages are drawn plainly and the
            // indicators follow the scroll. With an effect but at rest and no delay animator
            // running, pages are drawn plainly. In every other case the effect path draws them.
            // The back preview follows the scroll only in the first case.
            if (!isAllScrollEffect) {
                drawPagesFromEnd(canvas, beginPage, count, drawingTime);
                if (pageIndicator != null && scrollInProgress && FenvaTecLauncher.getInstance() != null) {
                    // Indicator positions are spaced one page width plus page spacing apart, with
                    // the width taken from the first page.
                    int pageWidth = getPageSpacing() + getScaledMeasuredWidth(getChildAt(0));
                    FenvaTecLauncher.getInstance().getSliderIndicator().updateScroll(indicatorScrollX,
                            pageWidth, "Workspace-dispatchWorkspaceDraw");
                    if (indicatorContainer != null) {
                        indicatorContainer.updateScroll(indicatorScrollX, pageWidth);
                    }
                    VSWorkspacePreview backPreview = FenvaTecLauncher.getInstance().getBackWorkspacePreview();
                    if (backPreview != null) {
                        backPreview.updateScroll(indicatorScrollX, pageWidth);
                    }
                }
            } else if (isSingleEffect && !animatingPage) {
                drawPagesFromEnd(canvas, beginPage, count, drawingTime);
            } else {
                drawPagesWithScrollEffect(canvas, beginPage, count, drawingTime);
                if (pageIndicator != null && scrollInProgress && FenvaTecLauncher.getInstance() != null) {
                    int pageWidth = getPageSpacing() + getScaledMeasuredWidth(getChildAt(0));
                    FenvaTecLauncher.getInstance().getSliderIndicator().updateScroll(indicatorScrollX,
                            pageWidth, "Workspace-dispatchWorkspaceDraw-2");
                    if (indicatorContainer != null) {
                        indicatorContainer.updateScroll(indicatorScrollX, pageWidth);
                    }
                }
            }
            canvas.restore();
            return true;
        }

        return false;
    }

    /**
     * Places a view on the page whose screen id equals container. Existing cell layout params are
     * reused and overwritten, and other params are replaced. insert puts the child at index 0,
     * otherwise it goes at the end. Returns false only when the page or the child is missing; a
     * failed placement is logged but still returns true.
     */
    @Override
    public boolean addItemToScreen(View child, long scrollOrder, long container, int cellX, int cellY, int spanX, int spanY,
                                   boolean insert) {

        VSCellLayout workspaceScreen = getScreenWithId(container);
        if (workspaceScreen == null || child == null) {
            LogUtils.warn(TAG, "can not found screen with id: " + container
                    + ", child: " + child);
            return false;
        }

        ViewGroup.LayoutParams genericLp = child.getLayoutParams();
        VSCellLayout.LayoutParams lp = null;
        if (!(genericLp instanceof VSCellLayout.LayoutParams)) {
            lp = new VSCellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        } else {
            lp = (VSCellLayout.LayoutParams) genericLp;
            lp.setCellX(cellX);
            lp.setCellY(cellY);
            lp.setCellHSpan(spanX);
            lp.setCellVSpan(spanY);
            lp.setUseTmpCoords(false);
        }


        // During a layout switch the child's cells are not marked occupied.
        boolean markCellsAsOccupied = !(FenvaTecLauncher.getInstance().isLayoutSwitchState());
        // Negative spans on both axes free the item from the grid.
        if (spanX < 0 && spanY < 0) {
            lp.isLockedToGrid = false;
        }

        LogUtils.debug(TAG, "addItemToScreen markCellsAsOccupied:" + markCellsAsOccupied + ":lp:" + lp + ":layout:" + workspaceScreen);
        if (!workspaceScreen.addViewToCellLayout(child, insert ? 0
                : -1, lp, markCellsAsOccupied)) {
            LogUtils.warn(TAG, "Failed to add to item at " + "(" + lp.getCellX() + ","
                    + lp.getCellY() + ") to CellLayout");
        }
        // Children that are drop targets register with DragManager so that drags can land on them.
        if (child instanceof DropTarget2) {
            DragManager.getInstance().addDropTarget((DropTarget2) child);
        }
        return true;

    }

    /**
     * Uses the first page as the reference grid; with no pages both sizes are Integer.MAX_VALUE.
     * includeGap multiplies by the state scale and truncates, so 201 px at scale 0.8 becomes 160.
     */
    public int[] estimateItemSize(int spanX, int spanY,
                                  ItemInfo info, boolean includeGap) {
        int[] size = new int[2];
        if (getChildCount() > 0) {
            VSCellLayout cl = (VSCellLayout) getChildAt(0);
            Rect r = estimateItemPosition(cl, 0, 0, spanX, spanY);
            size[0] = r.width();
            size[1] = r.height();
            if (includeGap) {
                size[0] *= getStateScale();
                size[1] *= getStateScale();
            }
        } else {
            size[0] = Integer.MAX_VALUE;
            size[1] = Integer.MAX_VALUE;
        }
        return size;
    }

    /**
     * True only during a demo scroll whose scroller animation has ended.
     */
    public boolean isScrollAnimationFinished() {
        return scroller.isAnimationFinished() && isDemoScrolling;
    }

    /**
     * Prepares a page move. It stops the parent from taking the gesture, blocks app change
     * dispatch until onPageEndMoving unblocks it, tells the overlay, cancels any pending finalize
     * delay, disables item children and restores item alpha. It then picks the pages to prepare,
     * builds hardware layers for them (or drawing caches without acceleration), and marks the
     * child presenters as moving.
     */
    protected void onPageBeginMovingInternal() {
        DragObject.getInstance().onWorkspacePageMoving();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        AppChangeDispatcher.getInstance(getContext()).block(0L, "onPageBeginMoving");
        LogUtils.info(TAG, "onPageBeginMoving");
        // The begin call is followed at once by the end call, so the trace records a single
        // instant instead of a timed span.
        Trace.traceBegin(8L, "launcher page begin moving");
        Trace.traceEnd(8L);
        OverlayController.getInstance().onScrollStart(30);
        cancelPageAnimator();

        updateShortcutsAndWidgets(false);

        refreshAllAppsController();
        for (int i = 0; i < getChildCount(); i++) {
            VSCellLayout cl = (VSCellLayout) getChildAt(i);
            cl.setShortcutAndWidgetAlpha(1.0f);
        }

        int prevIdx = 0;
        int nextIdx;

        // With a target page, the range runs from the current page to the target; otherwise it
        // covers the current page's neighbours. In cycle mode on the first or last page, prevIdx
        // stays 0 and nextIdx is the last page, so both ends of the wrap are covered: with 5
        // pages, page 0 or page 4 gives 0 to 4.
        if (nextPage != -1) {
            prevIdx = currentPage;
            nextIdx = nextPage;
        } else {

            int pages = getPageCount();

            if (!cycleScrollEnabled || (currentPage != 0 && currentPage != pages - 1)) {
                prevIdx = currentPage - 1;
                nextIdx = currentPage + 1;
            } else {
                nextIdx = pages - 1;
            }

        }

        getPresenter().updatePageRange(prevIdx, nextIdx, false,
                6, -1);

        if (isHardwareAccelerated()) {
            buildHardwareLayers(prevIdx, nextIdx);
        } else {
            enableChildDrawingCache(prevIdx, nextIdx);
        }

        updateChildPresenters(true);
    }

    @Override
    public boolean isWorkspaceVisible() {
        return this.getVisibility() == View.VISIBLE;
    }


    /**
     * False during drags, with effect 0, or without a launcher. Otherwise true outside the three
     * menu states; inside them it is true only during a demo scroll.
     */
    public boolean isScrollEffectActive() {
        if (isDragging() || scrollEffect == 0) {
            return false;
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return false;
        }

        return ((launcher.getState() != FenvaTecLauncher.LauncherState2.MENU
                && launcher.getState() != FenvaTecLauncher.LauncherState2.MENU_DRAG
                && launcher.getState() != FenvaTecLauncher.LauncherState2.MENU_ALL_APPS) || isDemoScrolling);
    }

    /**
     * Puts every page back to the state transform, as applyStateTransforms does, undoing
     * rotations, shifts and alpha left by scroll effects.
     */
    public void resetChildTransforms() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            view.setPivotX(view.getMeasuredWidth() / 2.0f);
            view.setPivotY(0);
            view.setRotation(0);
            view.setRotationX(0);
            view.setRotationY(0);
            view.setTranslationX(0);
            view.setTranslationY(getStateTranslationY());
            view.setScaleX(getStateScale());
            view.setScaleY(getStateScale());
            view.setAlpha(1);
        }
    }


    /**
     * Clears leftovers of a scroll effect on each page (translation, rotations and item alpha)
     * without touching scale, pivot or translationY.
     */
    public void resetChildLayoutState() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final VSCellLayout cl = (VSCellLayout) getChildAt(i);
            cl.setTranslationX(0);
            cl.setRotation(0);
            cl.setRotationX(0);
            cl.setRotationY(0);
            cl.setShortcutAndWidgetAlpha(1.0f);
        }
    }

    /**
     * Cancels the progress animations of folder icons on all pages and the hotseat; other items
     * are left as they are.
     */
    public void refreshFolderIcons() {
        ArrayList<ShortcutAndWidgetContainer> containers = getAllShortcutAndWidgetContainers();
        for (ShortcutAndWidgetContainer container : containers) {

            int itemCount = container.getChildCount();
            for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
                View v = container.getChildAt(itemIdx);
                if (v instanceof VSFolderIcon) {
                    ((VSFolderIcon) v).cancelProgressAnim();
                }
            }
        }
    }

    public void refreshCellLayouts() {
        int screenCount = getChildCount();
        for (int i = 0; i < screenCount; i++) {
            ((VSCellLayout) getChildAt(i)).refreshItems();
        }
    }

    /**
     * Builds hardware layers for the target page and one page on each side. nextPage 3 gives 2 to
     * 4; with no target and current page 0 the range is -1 to 1, which buildPageLayers clamps to 0
     * to 1.
     */
    public void reorderPagesDeferred() {
        int fromPage;
        int rightScreen;

        if (nextPage == -1) {
            fromPage = currentPage;
        } else {
            fromPage = nextPage;
        }

        fromPage--;
        rightScreen = fromPage + 2;

        buildPageLayers(fromPage, rightScreen);
    }

    @Override
    public boolean hasExtraEmptyScreen() {
        return getPresenter() == null ? false : getPresenter()
                .hasExtraEmptyScreen();
    }

    @Override
    public boolean isWorkspaceLoading() {
        return getPresenter().isWorkspaceLoading();
    }

    @Override
    public void removeEmptyScreens() {
        getPresenter().removeEmptyScreens();
    }

    /**
     * Stops both fold animators. Cancelling a running ValueAnimator still delivers its end event
     * before the listeners are removed here, and the next run then starts with only its own
     * listeners.
     */
    public void cancelFoldAnimators() {
        if (foldInAnimator != null) {
            foldInAnimator.cancel();
            foldInAnimator.removeAllUpdateListeners();
            foldInAnimator.removeAllListeners();
        }
        if (foldOutAnimator != null) {
            foldOutAnimator.cancel();
            foldOutAnimator.removeAllUpdateListeners();
            foldOutAnimator.removeAllListeners();
        }
    }

    public boolean isFoldAnimating() {
        if (foldInAnimator != null) {
            return foldInAnimator.isRunning();
        }
        if (foldOutAnimator != null) {
            return foldOutAnimator.isRunning();
        }
        return false;
    }

    @Override
    public void refreshWorkspace() {
        getPresenter().refreshWorkspace();
    }

    /**
     * Only in a menu state, fades in the placeholders of pages that are flagged as fading them in.
     */
    public void refreshRecentLayouts() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null || !launcher.isAnyMenuState()) {
            return;
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View v = getChildAt(i);
            if (v instanceof VSCellLayout) {
                VSCellLayout cellLayout = (VSCellLayout) v;
                if (cellLayout.isPlaceholderFadingIn()) {
                    cellLayout.fadeInPlaceholder();
                }
            }
        }
    }

    /**
     * Finds the page whose item container holds child as a direct child; returns null for views
     * nested deeper or not on any page.
     */
    @Override
    public VSCellLayout getParentCellLayoutForView(View child) {
        final int pageCount = getChildCount();
        for (int i = 0; i < pageCount; i++) {
            final View page = getChildAt(i);
            if (!(page instanceof VSCellLayout)) {
                continue;
            }

            VSCellLayout cl = (VSCellLayout) page;
            if (cl.getShortcutsAndWidgets() != null
                    && cl.getShortcutsAndWidgets().indexOfChild(child) > -1) {
                return cl;
            }
        }
        return null;
    }

    @Override
    public void onLauncherStart() {
        if (getPresenter() != null) {
            getPresenter().onLauncherStart();
        }
    }

    public void animateWallpaperOffset(int startPercent, int endPercent, int totalDuration) {
        if (wallpaperOffsetHelper != null) {
            wallpaperOffsetHelper.animateOffset(startPercent, endPercent, totalDuration);
        }
    }

    @Override
    public void rebindAppWidget(AppWidgetManager appWidgetManager, int widgetId, AllWidgetInfo dropInfo, boolean insertAtFirst) {
        getPresenter().rebindAppWidget(appWidgetManager, widgetId, dropInfo, insertAtFirst);
    }

    /**
     * Draws pages from count down to beginPage, so lower-indexed pages are drawn last and end up
     * on top where pages overlap. Item alpha is set back to 1 on each drawn page, clearing any
     * fade left by a scroll effect.
     */
    public void drawPagesFromEnd(Canvas canvas, int beginPage, int count, long drawingTime) {
        final int childCount = getChildCount();
        if (cycleScrollEnabled) {
            for (int reverseStart = count; reverseStart >= beginPage; reverseStart--) {
                final int screen = getCyclePageIndex(reverseStart, childCount);
                VSCellLayout cl = (VSCellLayout) getChildAt(screen);
                if (cl != null) {
                    canvas.save();
                    cl.setShortcutAndWidgetAlpha(1.0f);

                    // Example: with 3 pages, if scroll order 4 maps to page 1, the shift is (4 -
                    // 1) / 3 = 1 content width, multiplied by the direction factor.
                    float shift = ((float) (reverseStart - getCyclePageIndex(reverseStart, childCount)) / childCount) * cycleContentWidth * DeviceUtils2.getDirectionFactor();
                    canvas.translate(shift, 0);
                    drawChild(canvas, cl, drawingTime);
                    canvas.restore();
                }
            }
        } else {
            for (int reverseStart = count; reverseStart >= beginPage; reverseStart--) {
                VSCellLayout cl = (VSCellLayout) getChildAt(reverseStart);
                if (cl != null) {
                    cl.setShortcutAndWidgetAlpha(1.0f);
                    canvas.save();
                    float shift = 0;
                    canvas.translate(shift, 0);
                    drawChild(canvas, cl, drawingTime);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * handleTouchSlop returns true on every path, so its angle-based check takes the place of the
     * base decision.
     */
    @Override
    protected void determineScrollingStart(MotionEvent event, TouchTracker tracker) {
        if (!handleTouchSlop(event, tracker)) {
            super.determineScrollingStart(event, tracker);
        }
    }

    public void bindItemsUpdated(DataList<ItemInfo> infos, boolean isLoadComplete, boolean needWait) {
        getPresenter().bindItemsUpdated(infos, isLoadComplete, needWait);
    }

    @Override
    public void removeScreenView(VSCellLayout child) {
        removeView(child);
    }

    /**
     * Does nothing before any listener has been added.
     */
    public void removeScrollListener(ScrollListener listener) {
        if (scrollListeners != null) {
            scrollListeners.remove(listener);
        }
    }

    @Override
    public void onDrop(DragObject d) {
        getPresenter().onDrop(d);
    }

    @Override
    public void onDropCompleted(DragObject d, boolean ignoreCloseFolder) {
        getPresenter().onDropCompleted(d, ignoreCloseFolder);
    }

    /**
     * Removes the LayoutTransition, so adding and removing pages happens without animation until
     * enableLayoutTransitions runs; onEndReordering and onPageEndMoving call it.
     */
    public void disableLayoutTransitions(String method) {
        LogUtils.debug("Launcher.Workspace", "disableLayoutTransitions, caller: " + method);
        this.setLayoutTransition(null);
    }

    /**
     * With isIn true the workspace fades out from alpha 1 to 0 and ends invisible; otherwise it
     * fades in. The animated path changes only alpha, while the immediate path also sets scale to
     * 0.85 when hiding and 1 when showing. With animation disabled it returns without any change.
     */
    @Override
    public void animateWorkspaceAlpha(boolean animated, boolean isIn) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().getFeatureConfig().isAnimationDisabled()) {
            return;
        }
        cancelFoldAnimators();
        float alpha1 = 0, alpha2 = 1;
        float scaleX2 = isIn ? 0.85f : 1;
        float scaleY2 = isIn ? 0.85f : 1;
        if (isIn) {
            alpha1 = 1;
            alpha2 = 0;
        }

        PathInterpolator interpolator = new PathInterpolator(scrollCurvePath);
        if (animated) {
            if (foldOutAnimator == null)
                foldOutAnimator = ValueAnimator.ofFloat(0, 1.0f);
            foldOutAnimator.setInterpolator(interpolator);
            final float finalAlpha = alpha2;
            final float finalAlpha1 = alpha1;
            foldOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setAlpha((finalAlpha - finalAlpha1) * value + finalAlpha1);
                }
            });
            // onAnimationCancel does nothing. A cancelled fade still receives onAnimationEnd from
            // ValueAnimator, so it jumps to the final alpha and visibility.
            foldOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setAlpha(finalAlpha);
                    setLayerType(View.LAYER_TYPE_NONE, null);
                    setVisibility(isIn ? View.INVISIBLE : View.VISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            foldOutAnimator.setDuration(300);
            foldOutAnimator.start();
        } else {
            setAlpha(alpha2);
            setScaleX(scaleX2);
            setScaleY(scaleY2);
            setVisibility(isIn ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * x and y are in drag layer coordinates; a shown open folder makes the answer false.
     */
    @Override
    public boolean isPointInWorkspace(float x, float y) {
        if (FenvaTecLauncher.getInstance().getOpenFolder() != null && FenvaTecLauncher.getInstance().getOpenFolder().isShown()) {
            return false;
        }
        final Rect rect = new Rect();
        FenvaTecLauncher.getInstance().getDragLayer().getDescendantRectRelativeToSelf(this, rect);
        return rect.contains((int) x, (int) y);
    }

    // -201 is the id of the extra empty screen.
    @Override
    public boolean isExtraEmptyScreenId(long screenId) {
        return (screenId == -201L);
    }

    /**
     * Swallows an ACTION_DOWN while a page move is still running but the current page's scroll
     * progress is within 0.001 of zero, so the page already looks settled. This happens only when
     * the scroll effect manager asks for touches to be blocked at rest. Returning true stops
     * dispatch to the children and to the base class.
     */
    protected boolean handleTouchWhileScrolling(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPageMoving() && ScrollEffectManager.getInstance().isTouchBlockedAtRest()) {
                int childCount = getChildCount();
                int pageIndex = getCyclePageIndex(currentPage, childCount);
                VSCellLayout currentVSCellLayout = (VSCellLayout) getChildAt(pageIndex);
                float scrollProgress = getScrollProgress(currentVSCellLayout, currentPage);

                if (Math.abs(scrollProgress) < 0.001f) {
                    LogUtils.debug(TAG, "Workspace dispatchTouchEvent return! "
                            + "scrollProgress=" + scrollProgress);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasDragItem(DragItem dragTo) {
        return getPresenter().hasDragItem(dragTo);
    }

    @Override
    protected boolean interceptScroll(boolean oppositeDirection) {
        return shouldHandleScroll(oppositeDirection);
    }

    @Override
    public void setWallpaperSelection(int selection) {
        if (wallpaperOffsetHelper != null) {
            wallpaperOffsetHelper.setSelection(selection);
        }
    }

    @Override
    public void onDragStart(DragObject d) {
        getPresenter().onDragStart(d);
    }

    @Override
    public void onLauncherResume() {
        if (getPresenter() != null) {
            getPresenter().onLauncherResume();
        }
    }

    /**
     * Recomputes dimensions and padding, snaps to the right page for the new mode, corrects the
     * scroll position and informs every badge listener in the view tree. Example in mode 2: next
     * page 3 becomes 2, while page 4 stays 4.
     */
    @Override
    public void onLayoutModeChanged(int indicatorUpdateMode) {
        updateDimensions();
        updatePaddingAndMargins();

        int newPage = getNextPage();
        // In two-page mode the target page must be the left page of a pair.
        if ((indicatorUpdateMode == 2) && (getNextPage() % 2 != 0)) {
            newPage = getNextPage() - 1;
        }

        snapToPage(newPage);
        refreshScrollPosition();
        notifyPageChanged(this, indicatorUpdateMode);
    }

    @Override
    public void updateOverflowIcon(boolean modifyArrowState, boolean isShowPreScreen) {
        if (overflowIconView != null) {
            overflowIconView.updateArrowState(modifyArrowState, isShowPreScreen, null);
        }
    }

    /**
     * Checks only the widgets of the current page.
     */
    public boolean isTouchInCell(float x, float y) {
        VSCellLayout cl = (VSCellLayout) getChildAt(currentPage);
        if (cl == null) return false;

        return cl.isPointInWidget(x, y);
    }

    @Override
    public boolean hasScreen(long screenId) {
        return getPresenter().hasScreen(screenId);
    }

    /**
     * Pre-filter for onInterceptTouchEvent. Returning true claims the gesture; returning false
     * lets PagedView's own interception decide, and only the controller overlay path returns true.
     * Along the way it records the down point, and whether that point landed on an item, for
     * handleTouchSlop.
     */
    protected boolean interceptTouchForWidget(MotionEvent ev) {
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().getDragLayer() != null) {
            boolean isLandscape = FenvaTecLauncherEnvironmentManager.getInstance().isLandscape();
            ItemPresenter presenter = (ItemPresenter) FenvaTecLauncher
                    .getInstance().getDragLayer().getPresenter();
            if (presenter != null) {
                boolean isDragLayerLock = presenter.isLocked();
                // In landscape with the drag layer locked, the method stops before any touch state
                // is recorded.
                if (isLandscape && isDragLayerLock) {
                    LogUtils.debug(TAG,
                            "onInterceptTouchEvent draglayer is locked, return false!");
                    return false;
                }
            }
        }

        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isHorizontalGestureBlocked = false;
        }
        boolean isWorkspaceTouched = isTouchInCell(ev.getX(), ev.getY());

        // A touch on a widget of the current page in the workspace state skips the rest, unless
        // touchState is 4. On ACTION_DOWN it also blocks that gesture's later moves here.
        if (isWorkspaceTouched && FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().isWorkspaceState2()
                && touchState != 4) {
            LogUtils.debug(TAG,
                    "onInterceptTouchEvent widget should handle the event, return false!");
            if (action == MotionEvent.ACTION_DOWN) {
                isHorizontalGestureBlocked = true;
            }
            return false;
        }

        if (isHorizontalGestureBlocked) {

            if (action == MotionEvent.ACTION_MOVE) {
                return false;
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                isHorizontalGestureBlocked = false;
                return false;
            }
        }

        if (action == MotionEvent.ACTION_DOWN) {
            isControllerTouch = false;
        }
        // In the workspace state with controller mode 1 or 2, the overlay manager may claim the
        // gesture; the result is kept in isControllerTouch for onTouchEvent.
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().getState() == FenvaTecLauncher.LauncherState2.WORKSPACE
                && FenvaTecLauncher.getInstance().getOverlayManager() != null
                && (FenvaTecLauncherEnvironmentManager.getInstance().getControllerMode() == 1
                || FenvaTecLauncherEnvironmentManager.getInstance().getControllerMode() == 2)) {
            if ((isControllerTouch = FenvaTecLauncher.getInstance().getOverlayManager().onControllerInterceptTouchEvent(ev))) {
                return true;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                touchDownInCell = isTouchInCurrentCell(touchDownX, touchDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (touchState == 0) {
                    VSCellLayout currentLayout = (VSCellLayout) getChildAt(currentPage);
                    if (currentLayout != null) {
                        onPageTouch(ev);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Decides whether a move should start a page scroll. First it returns early for ignored
     * trackers, drags and moves with no horizontal change. It then cancels the page long press
     * once movement on either axis passes touchSlop.
     */
    protected boolean handleTouchSlop(MotionEvent ev, TouchTracker tracker) {
        if (tracker == null || tracker.isIgnored()) {
            return true;
        }
        if (isDragging()) {
            return true;
        }
        if (tracker.hasNoHorizontalMove(ev)) {
            if (LogUtils.DEBUG) {
                LogUtils.debug(TAG, "Float.compare(deltaX, 0f) == 0 -- so return.");
            }
            return true;
        }
        float deltaX = Math.abs(ev.getX() - touchDownX);
        float deltaY = Math.abs(touchDownY - ev.getY());
        if (Float.compare(deltaX, 0.0f) == 0) {
            return true;
        }
        // Angle of the gesture from horizontal in radians, measured from the down point: 40 px
        // across and 30 px down give atan(0.75) ≈ 0.644.
        float tangAngle = (float) Math.atan(deltaY / deltaX);
        if (tracker.getMoveX(ev) > this.touchSlop ||
                tracker.getMoveY(ev) > this.touchSlop) {
            cancelCurrentPageLongPress();
        }

        // With touchState 4 the base check runs without the angle rules.
        if (touchState == 4) {
            super.determineScrollingStart(ev, tracker);
        } else {
            // Gestures steeper than 60 degrees never start a page scroll.
            if (tangAngle > 1.0471976F) {
                return true;
            }
            float threshold;
            // Between 30 and 60 degrees the scroll threshold grows with the angle.
            if (tangAngle > 0.5235988F) {
                // At 0.644 rad the threshold is (0.644 - 0.524) / 0.524 * 4 + 1 ≈ 1.92, and it
                // reaches 5 at 60 degrees.
                threshold = ((tangAngle - 0.5235988F) / 0.5235988F * 4.0f + 1.0f);
            } else {
                // Near-horizontal gestures use 0.5, or density divided by touchSlopScaleDiv when
                // the touch began on an item: density 3 with divisor 2 gives 1.5.
                threshold = 0.5f;
                if (touchDownInCell) {
                    threshold = density / touchSlopScaleDiv;
                    if (LogUtils.DEBUG) {
                        LogUtils.debug(TAG, "mDensity is " + density + ", mTouchSlopScaleDiv is " + touchSlopScaleDiv);
                    }
                }
            }
            super.determineScrollingStartWithRatio(ev, tracker, threshold);
        }
        return true;
    }


    @Override
    public boolean acceptDrop(DragObject dropTarget) {
        return getPresenter().acceptDrop(dropTarget);
    }

    /**
     * Runs on each frame of a scroll: syncs the wallpaper offset, and while a page is moving
     * reports the scroll position to every listener.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (wallpaperOffsetHelper != null) {
            wallpaperOffsetHelper.syncOffset();
        }
        if (scrollListeners != null && isPageMoving()) {
            Iterator<ScrollListener> iterator = scrollListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onScrollChanged(getScrollX());
            }
        }
    }

    /**
     * Returns the item under the point on the current page, the page itself when no item is there,
     * or null when no page exists at currentPage.
     */
    public View findTouchedChild(float x, float y) {
        VSCellLayout cl = (VSCellLayout) getChildAt(currentPage);
        if (cl == null) return null;

        View v = cl.findChildAt(x, y);
        return (v == null) ? cl : v;
    }

    @Override
    public VSCellLayout getScreenWithId(long screenId) {
        return getPresenter().getScreenWithId(screenId);
    }

    @Override
    public void onLauncherPause() {
        if (getPresenter() != null) {
            getPresenter().onLauncherPause();
        }
    }

    /**
     * Every page switch ends in onPageEndMoving with the old and new page.
     */
    @Override
    protected void notifyPageSwitch(int origPage, int newPage) {
        super.notifyPageSwitch(origPage, newPage);
        onPageEndMoving(origPage, newPage);
    }

    @Override
    public void onDragOver(DragObject d) {
        getPresenter().onDragOver(d);
    }

    @Override
    public void onModifyFinished(boolean isFinishModify) {
        getPresenter().onModifyFinished(isFinishModify);
    }

    /**
     * Sends a gesture claimed by the controller overlay to the overlay. Otherwise it blocks app
     * change dispatch on touch down when pages exist and unblocks it 650 ms after up or cancel. It
     * returns false so normal scrolling still handles the event.
     */
    protected boolean handleTouchForController(MotionEvent ev) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null &&
                isControllerTouch &&
                launcher.getState() == FenvaTecLauncher.LauncherState2.WORKSPACE &&
                launcher.getOverlayManager() != null &&
                (FenvaTecLauncherEnvironmentManager.getInstance().getControllerMode() == 1 ||
                        FenvaTecLauncherEnvironmentManager.getInstance().getControllerMode() == 2)) {
            return FenvaTecLauncher.getInstance().getOverlayManager().onControllerTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getPageCount() > 0) {
                    AppChangeDispatcher.getInstance(LauncherApplication.getInstance())
                            .block(0L, "Workspace.Action.Down");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long delayMills = 650L;
                AppChangeDispatcher.getInstance(LauncherApplication.getInstance()).unblockDelayed(
                        delayMills);
                break;
            default:
                break;
        }

        return false;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // drawWorkspacePages returns false only with no pages, which leaves drawing to the default
        // implementation.
        if (!drawWorkspacePages(canvas)) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (LogUtils.DEBUG) {
            LogUtils.debug(TAG, "Workspace dispatchTouchEvent action = "
                    + ev.getAction());
        }
        if (handleTouchWhileScrolling(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getPageIndexForScreenId(long screenId) {
        return getPresenter().getPageIndexForScreenId(screenId);
    }

    @Override
    public void onLauncherStop() {
        if (getPresenter() != null) {
            getPresenter().onLauncherStop();
        }
    }

    @Override
    public void snapToPage(int page) {
        super.snapToPage(page);
    }

    @Override
    public void onDragEnter(DragObject d) {
        LogUtils.debug("Launcher.Drag", "Workspace ----onDragEnter");
        getPresenter().onDragEnter(d);
    }

    /**
     * Moves to the default page only in normal state, animated or at once, but requests focus on
     * that page in any state. Does nothing when there are no pages.
     */
    public void moveToDefaultScreen(boolean animated) {
        if (getChildCount() <= 0) {
            return;
        }

        int dest = getDefaultPage();

        if (getPresenter().isNormalState()) {
            if (animated) {
                snapToPage(dest);
            } else {
                setCurrentPage(dest);
            }
        }

        View homeScreen = getChildAt(dest);
        homeScreen.requestFocus();
    }

    @Override
    public void onLauncherDestroy() {
        if (getPresenter() != null) {
            getPresenter().onLauncherDestroy();
        }
    }

    @Override
    public void jumpToPage(int page) {
        super.jumpToPage(page);
    }

    /**
     * A delay of zero or less does nothing; the page is not snapped immediately either.
     */
    public void scrollToPageDelayed(final int whichPage, int delayMs) {
        if (delayMs > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    snapToPage(whichPage);
                }
            }, delayMs);
        }
    }

    /**
     * Compares with the page already being scrolled to, so a repeated request for the same target
     * does not restart the snap.
     */
    public void scrollToScreenId(long screenId) {
        int page = getPageIndexForScreenId(screenId);
        if (page != getNextPage()) {
            snapToPage(page);
        }
    }

    @Override
    public void onDragEnd(DragObject d) {
        getPresenter().onDragEnd(d);
    }

    protected boolean shouldHandleScroll(boolean oppositeDirection) {
        return false;
    }

    @Override
    public VSCellLayout getCellLayoutByScreenId(long screenId) {
        if (getPresenter() != null) {
            return getPresenter().getCellLayoutByScreenId(screenId);
        }
        return null;
    }

    @Override
    public void onLauncherHomePressed() {
        if (getPresenter() != null) {
            getPresenter().onLauncherHomePressed();
        }
    }

    /**
     * Finishes a page move in steps that later steps rely on. It refreshes icons, tells the
     * presenter during drags, lets the parent intercept again, turns layout transitions back on,
     * resets preview selection and clears touchState. It then runs the finalize work, notifies
     * scroll listeners, resets transforms and presenters, announces the page, and unblocks the app
     * change dispatch blocked in onPageBeginMovingInternal.
     */
    protected void onPageEndMoving(int lastPage, int currentPage) {
        LogUtils.info(TAG, "onPageEndMoving lastPage:" + lastPage + " currentPage:"
                + currentPage + " " + getScrollX());
        LogUtils.info(TAG, "onPageEndMoving");
        Trace.traceBegin(8L, "launcher page end moving");
        Trace.traceEnd(8L);
        if (FenvaTecLauncherEnvironmentManager.getInstance().isIconProcessEnabled()) {
            IconProcessManager.getInstance().refreshIcons();
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }

        if (launcher.getState() != null && (launcher.getState() == FenvaTecLauncher.LauncherState2.DRAG ||
                launcher.getState() == FenvaTecLauncher.LauncherState2.MENU_DRAG ||
                launcher.getState() == FenvaTecLauncher.LauncherState2.MENU_ALL_APPS_DRAG)) {
            if (presenter != null) {
                presenter.onDragPageChanged();
            }
        }

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }


        enableLayoutTransitions("onWorkspacePageEndMoving");

        // The current preview gets full selection alpha, the one being left gets none, and every
        // preview's click flag is cleared.
        VSWorkspacePreview previewContent = FenvaTecLauncher.getInstance().getBackWorkspacePreview();
        if (previewContent != null) {
            int count = previewContent.getChildCount();
            for (int i = 0; i < count; i++) {
                VSCellLayoutPreview screenPreviewImage = (VSCellLayoutPreview) previewContent
                        .getChildAt(i);
                screenPreviewImage.setCellLayoutPreviewClicked(false);
                if (screenPreviewImage.isCurrently()) {
                    screenPreviewImage.setSelectAlpha(1.0f);
                }
                if (screenPreviewImage.isLeavingCurrent()) {
                    screenPreviewImage.setSelectAlpha(0.0f);
                }
                screenPreviewImage.invalidate();
            }
        }



        touchState = 0;

        // Rebuilds layers or drops drawing caches, starts the pages' animation from the side the
        // move came from, and re-enables the items disabled when the move began. The parameter
        // currentPage hides the field, so FenvaTecWorkspace.this.currentPage reads the field.
        Runnable onFinalizeComplete = new Runnable() {
            @Override
            public void run() {
                if (isHardwareAccelerated()) {
                    buildHardwareLayers(1, getPageCount() - 1);
                } else {
                    disableChildDrawingCache();
                }
                int direction = BBKAnimWidgetBase.DIRECTION_FROM_SELF;
                // Moving from page 1 to 2 gives DIRECTION_FROM_LEFT, from 2 to 1 gives
                // DIRECTION_FROM_RIGHT, and no change gives DIRECTION_FROM_SELF.
                if (lastPage < currentPage) {
                    direction = BBKAnimWidgetBase.DIRECTION_FROM_LEFT;
                } else if (lastPage > currentPage) {
                    direction = BBKAnimWidgetBase.DIRECTION_FROM_RIGHT;
                }
                getPresenter().startPagesAnimation(FenvaTecWorkspace.this.currentPage,
                        2, direction, 200L);

                updateShortcutsAndWidgets(true);
            }
        };

        // In the spring-loaded or drag state with an active effect, the finalize work waits for
        // the 100 ms animatePageThen delay; otherwise it runs at once.
        boolean isAllScrollEffect = false;
        if (!forceNoScrollEffect && (isSpringLoaded() || isDragging())) {
            if (isScrollEffectActive()) {
                isAllScrollEffect = true;
            }
        }

        if (isAllScrollEffect) {
            animatePageThen(onFinalizeComplete);
        } else {
            onFinalizeComplete.run();
        }

        // The no-effect override lasts for a single move unless keepForceNoScrollEffect made it
        // sticky.
        if (!keepForceNoScrollEffect) {
            forceNoScrollEffect = false;

        }

        // scrollListener removes itself inside this loop, which works because the copy-on-write
        // list iterates over a snapshot.
        if (scrollListeners != null) {
            Iterator<ScrollListener> iterator = scrollListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onScrollFinished(this);
            }
        }

        applyStateTransforms();

        updateChildPresenters(false);

        OverlayController.getInstance().onScrollEnd();

        // Announces the 1-based page position and the page count (page index 2 of 5 is spoken as 3
        // and 5) and reuses that text as the slider indicator's description. Demo scrolls and a
        // translated workspace stay silent.
        if (FenvaTecLauncher.getInstance() != null) {
            if (!FenvaTecLauncher.getInstance().isWorkspaceTranslated()) {
                if (!isDemoScrolling) {
                    Resources res = getResources();
                    String feedbackText = String.format(
                            res.getString(R.string.speech_workspace_scroll), getCurrentPage() + 1, getPageCount());
                    SpeechAnnouncer.getInstance().announce(feedbackText);

                    if (FenvaTecLauncher.getInstance().getSliderIndicator() != null) {
                        FenvaTecLauncher.getInstance().getSliderIndicator().setContentDescription(feedbackText);
                    }
                }
            }
        }

        // Demo state ends with every move, whatever started it.
        isDemoScrolling = false;
        scroller.resetDemoState();

        AppChangeDispatcher.getInstance(getContext()).unblock("onPageEndMoving");

        int count = getChildCount();
        int pageIndex = getCyclePageIndex(this.currentPage, count);
        VSCellLayout currentVSCellLayout = (VSCellLayout) getChildAt(pageIndex);

        if (currentVSCellLayout != null) {
            currentVSCellLayout.getCurrentScreenItemDrawableRectMaps();
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        LogUtils.debug("Launcher.Drag", "Workspace ----onDragExit");
        getPresenter().onDragExit(d);
    }

    /**
     * The flag means a page move is in progress. The workspace presenter is told the pages are
     * idle when it is false, and every page presenter receives it as its page-moving flag.
     */
    public void updateChildPresenters(boolean isDragging) {
        if (presenter != null) {
            presenter.setPagesIdle(!isDragging);
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof VSCellLayout) {
                CellLayoutContract.CellLayoutPresenter presenter = ((VSCellLayout) v).getPresenter();
                presenter.setPageMoving(isDragging);
            }
        }
    }

    @Override
    public int getCurrentPage() {
        return super.getCurrentPage();
    }


    /**
     * Returns the page being scrolled to, which is the current page when no scroll is pending.
     */
    @Override
    public VSCellLayout getCurrentScreen() {
        int nextPage = getNextPage();
        return (VSCellLayout) getChildAt(nextPage);
    }

    public int getCurrentScrollEffect() {
        return scrollEffect;
    }

    @Override
    public int getDefaultPage() {
        return getPresenter().getDefaultPage();
    }


    public int getDetectorThresholdValue() {
        return FenvaTecLauncher.getInstance().isWorkspaceState2() ?
                detectorThresholdValue :
                60;
    }

    /**
     * The target page and the page after it; the second entry is null when the target is the last
     * page.
     */
    @Override
    public VSCellLayout[] getFoldableCurrentScreen() {
        int left = getNextPage();
        int right = left + 1;
        VSCellLayout first = (VSCellLayout) getChildAt(left);
        VSCellLayout second = (VSCellLayout) getChildAt(right);
        return new VSCellLayout[]{first, second};
    }

    @Override
    public int getIdAsContainerId() {
        return getPresenter().getIdAsContainerId();
    }

    public boolean getIsAddForPreviewDrag() {
        return getPresenter().isAddForPreviewDrag();
    }

    /**
     * Null when there are no pages or the last child is not a VSCellLayout.
     */
    @Override
    public VSCellLayout getLastScreen() {
        VSCellLayout cl = null;

        int N = getChildCount();
        if (N > 0) {
            N--;
            View v = getChildAt(N);
            if (v instanceof VSCellLayout) {
                cl = (VSCellLayout) v;
            }
        }
        return cl;
    }

    /**
     * Scans from the end and skips the extra empty screen, so with pages A and B followed by the
     * empty screen it returns B; returns null if no other page exists.
     */
    public VSCellLayout getLastScreenExcludeEmpty() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v instanceof VSCellLayout) {
                VSCellLayout cl = (VSCellLayout) v;
                if (cl.getScreenId() != -201L) {
                    return cl;
                }
            }
        }
        return null;
    }

    @Override
    public int getNextPage() {
        return super.getNextPage();
    }

    /**
     * Adds the fold page offset when the target is at or after the current page; a target before
     * it is returned unchanged.
     */
    @Override
    public int getNextPageGartaRio() {
        int page = super.getNextPage();
        if (page >= currentPage) {
            return super.getNextPage() + DeviceUtils.getFoldPageOffset();
        }

        return super.getNextPage();
    }

    @Override
    public VSCellLayout getNextScreen() {
        return (VSCellLayout) getChildAt(getNextPage());
    }


    @Override
    public VSOverFlowContainerIconView getOverFlowIconView() {
        return overflowIconView;
    }

    @Override
    public int getPendingAddWidgetId() {
        return getPresenter().getPendingAddWidgetId();
    }

    @Override
    public WorkspaceContract.Presenter getPresenter() {
        return presenter;
    }

    public boolean getSnapToHiboarding() {
        return snapToHiboarding;
    }

    @Override
    public DragToFolderAnim.State getState() {
        return getPresenter().getState();
    }

    @Override
    public float getStateScale() {
        return getPresenter().getStateScale();
    }

    @Override
    public float getStateTranslationY() {
        return getPresenter().getStateTranslationY();
    }

    public float getWallpaperOffset() {
        if (wallpaperOffsetHelper != null) {
            return wallpaperOffsetHelper.getOffset();
        }
        return 0;
    }

    @Override
    public VSWorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return indicatorContainer;
    }

    @Override
    public void onLauncherBackPressed() {
        if (getPresenter() != null) {
            getPresenter().onLauncherBackPressed();
        }
    }

    /**
     * Uses the same clamped, order-independent range as updateChildLayers: arguments 4 and 2 cover
     * pages 2 to 4, and indices outside 0..childCount-1 are dropped.
     */
    void enableChildDrawingCache(int fromPage, int toPage) {
        int endPage;
        int startPage;
        if (fromPage > toPage) {
            startPage = toPage;
            endPage = fromPage;
        } else {
            endPage = toPage;
            startPage = fromPage;
        }

        final int childCount = getChildCount();
        startPage = Math.max(startPage, 0);
        endPage = Math.min(endPage, childCount - 1);

        for (int i = startPage; i <= endPage; i++) {
            final VSCellLayout cl = (VSCellLayout) getChildAt(i);
            cl.setChildrenDrawnWithCacheEnabled(true);
            cl.setChildrenDrawingCacheEnabled(true);
        }
    }

    /**
     * true makes the no-effect override sticky across moves and resets the page effect state.
     * false lifts the stickiness and clears the override only when no page is moving; during a
     * move, onPageEndMoving clears it.
     */
    public void keepForceNoScrollEffect(boolean forceNoEffect) {
        if (LogUtils.DEBUG) {
            LogUtils.debug(TAG, "keepForceNoScrollEffect-->forceNoEffect = " + forceNoEffect);
        }
        if (forceNoEffect) {
            keepForceNoScrollEffect = true;
            forceNoScrollEffect = true;

            resetChildLayoutState();
        } else {
            keepForceNoScrollEffect = false;
            if (!isPageMoving()) {
                forceNoScrollEffect = false;
            }
        }

    }

    @Override
    public boolean isDropEnabled(DragObject d) {
        return getPresenter().isDropEnabled(d);
    }

    /**
     * Marks only the page returned by getCurrentScreen, the target page, as current in its
     * presenter. The local variable currentPage hides the field.
     */
    @Override
    public void updateCurrentPageFlags() {

        int count = getChildCount();
        VSCellLayout currentPage = getCurrentScreen();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof VSCellLayout) {
                VSCellLayout cl = (VSCellLayout) v;
                boolean isCurrentPaged = cl.equals(currentPage);
                CellLayoutContract.CellLayoutPresenter presenter = cl.getPresenter();
                if (isCurrentPaged) {
                    presenter.setIsCurrentPaged(true);
                } else {
                    presenter.setIsCurrentPaged(false);
                }
            }
        }
    }

    /**
     * Delegates to updateChildLayers with currentOnly false, so layers are turned on only while a
     * drag or page move runs and are turned off otherwise.
     */
    public void buildHardwareLayers(int leftScreen, int rightScreen) {
        updateChildLayers(leftScreen, rightScreen, false);
    }

    @Override
    public void buildAllHardwareLayers(boolean isSaving) {
        buildHardwareLayers(0, getPageCount() - 1);
    }

    @Override
    public void updateLayoutMode(int mode, int width) {
        if (getPresenter() != null) {
            getPresenter().updateLayoutMode(mode, width);
        }
    }

    /**
     * Enables or disables the item children of every page. Page moves pass false when they begin
     * and true in the finalize step.
     */
    public void updateShortcutsAndWidgets(boolean layer) {
        final int childCount = getPageCount();
        for (int i = 0; i < childCount; i++) {
            final VSCellLayout layout = (VSCellLayout) getChildAt(i);
            final ShortcutAndWidgetContainer parent = layout.getShortcutsAndWidgets();
            if (parent != null)
                parent.setChildrenEnabled(layer);
        }
    }

    @Override
    public void startDynamicIconAnim(boolean mEnable) {
        LogUtils.debug(TAG, "startDynamicIconAnim: ");
        // Only the page at currentPage changes its dynamic icon animation; nothing happens without
        // such a page.
        VSCellLayout currentVSCellLayout = (VSCellLayout) getChildAt(currentPage);
        if (currentVSCellLayout == null) return;
        currentVSCellLayout.setDynamicIconAnimEnabled(mEnable);
    }

    /**
     * Removes the draw listener while loading or when not visible. Otherwise it removes the
     * listener and then adds it, so the listener is never registered twice.
     */
    protected void updateDrawListener(int visibility) {
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (getPresenter().isWorkspaceLoading() || visibility != View.VISIBLE) {
            viewTreeObserver.removeOnDrawListener(drawListener);
        } else {
            viewTreeObserver.removeOnDrawListener(drawListener);
            viewTreeObserver.addOnDrawListener(drawListener);
        }
    }

    @Override
    public long getScreenIdForPage(int index) {
        return getPresenter().getScreenIdForPage(index);
    }

    /**
     * Hands the window token to the wallpaper helper and DragManager, then computes the scroll
     * once so the wallpaper offset matches the current page straight away.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (wallpaperOffsetHelper != null) {
            IBinder baseToken = getWindowToken();
            wallpaperOffsetHelper.setWindowToken(baseToken);

            computeScroll();
            DragManager.getInstance().setWindowToken(baseToken);
        }


    }

    /**
     * Runs for every added page because initWorkspace registers this view as its own hierarchy
     * listener. Any child that is not a VSCellLayout throws. The content description uses the
     * child count after insertion, so the first page gets 1.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        if (!(child instanceof VSCellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        VSCellLayout cl = ((VSCellLayout) child);
        cl.setOnOnInterceptTouchListener(this);
        cl.setClickable(true);
        super.onChildViewAdded(parent, child);
        cl.setContentDescription(getContext().getString(R.string.workspace_description_format, getChildCount()));
        addPageToIndicators(cl);
    }

    /**
     * Cancels the presenter animation of the removed page.
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        super.onChildViewRemoved(parent, child);
        final VSCellLayout cl = (VSCellLayout) child;
        if (cl != null) {
            cl.cancelPresenterAnimation();
        }
    }

    /**
     * Recomputes dimensions and corrects the scroll position for the new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateDimensions();
        refreshScrollPosition();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (wallpaperOffsetHelper != null) {
            wallpaperOffsetHelper.setWindowToken(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a claim by the controller overlay ends interception here; everything else goes on
        // to PagedView's own interception.
        if (interceptTouchForWidget(ev)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (wallpaperUpdatePending) {
            wallpaperOffsetHelper.updateOffset(false);
            wallpaperUpdatePending = false;
        }
        super.onLayout(changed, left, top, right, bottom);


    }

    /**
     * Installed on each page by onChildViewAdded; while a drag runs it returns true and so
     * consumes the page's touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isDragging()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures claimed by the controller overlay never reach the base scrolling code.
        if (handleTouchForController(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Can run before setPresenter, which is why presenter is checked for null; after that the draw
     * listener is updated for the new visibility.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (getPresenter() == null) {
            return;
        }
        getPresenter().onVisibilityChanged();
        updateDrawListener(visibility);
    }

    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
        onPageBeginMovingInternal();
    }

    /**
     * Prepares layers or caches for the target page and one page on each side. No target with
     * current page 2 gives 1 to 3; target 0 gives -1 to 1, which is clamped to 0 to 1.
     */
    @Override
    protected void onPrepareScroll() {
        super.onPrepareScroll();

        int leftScreen;
        int rightScreen;

        if (nextPage != -1) {
            leftScreen = nextPage - 1;
            rightScreen = nextPage;

        } else {
            leftScreen = currentPage - 1;
            rightScreen = currentPage;

        }
        rightScreen++;

        if (isHardwareAccelerated()) {
            buildHardwareLayers(leftScreen, rightScreen);
        } else {
            enableChildDrawingCache(leftScreen, rightScreen);
        }
    }

    @Override
    public boolean isPageMoving() {
        return super.isPageMoving();
    }

    @Override
    public void setActivityState(boolean isStart) {
        getPresenter().setActivityState(isStart);
    }

    /**
     * Also updates each page presenter's current flag, so the flag follows direct page jumps as
     * well as scrolls.
     */
    @Override
    public void setCurrentPage(int currentPage) {
        super.setCurrentPage(currentPage);
        updateCurrentPageFlags();
    }

    @Override
    public void setCycleScrollEnable(boolean enable) {
        super.setCycleScrollEnable(enable);
    }

    @Override
    public void setDefaultPage(int defaultScreenId) {
        getPresenter().setDefaultPage(defaultScreenId);
    }

    public void setOverFlowContainerIconView(VSOverFlowContainerIconView menuItem) {
        overflowIconView = menuItem;
    }


    /**
     * Rejects null, then resets to page 0, which through setCurrentPage also updates the page
     * flags.
     */
    @Override
    public void setPresenter(WorkspaceContract.Presenter presenter) {
        DeviceUtils2.checkNotNull(presenter, "presenter in workspace");
        this.presenter = presenter;
        setCurrentPage(0);
    }

    /**
     * Setting the same value again does nothing. A new effect resets page rotations and
     * translation, lifts a sticky no-effect override, and sets the cache flag for effect values 4,
     * 5, 8 and 9.
     */
    public void setScrollEffect(int whichEffect) {
        if (LogUtils.DEBUG) {
            LogUtils.debug(TAG, "setScrollEffect mScrollEffect = " + scrollEffect + "; scrollEffect = " + whichEffect);
        }
        if (scrollEffect == whichEffect) return;
        scrollEffect = whichEffect;
        resetChildLayoutState();
        keepForceNoScrollEffect(false);
        hardwareLayerEnabled = false;

        if (whichEffect == 4 || whichEffect == 5 ||
                whichEffect == 8 || whichEffect == 9) {
            isScrollEffectCache = true;
        } else {
            hardwareLayerEnabled = false;
            isScrollEffectCache = false;
        }
    }

    public void setSearchDetectable(boolean searchDetectable) {
        this.searchDetectable = searchDetectable;
    }

    @Override
    public void setTranslationX(float translationX) {
        LogUtils.debug(TAG, "setTranslationX " + translationX);
        super.setTranslationX(translationX);
    }

    public void setWorkspaceIndicatorContainer(VSWorkspaceIndicatorContainer workspaceIndicatorContainer) {
        this.indicatorContainer = workspaceIndicatorContainer;
    }

    @Override
    public boolean isScrollable() {
        return super.isScrollable();
    }

    /**
     * Ignored unless the workspace is in normal state; scrollRight follows the same rule.
     */
    @Override
    public void scrollLeft() {
        if (isNormalState()) {
            super.scrollLeft();
        }
    }

    @Override
    public void scrollRight() {
        if (isNormalState()) {
            super.scrollRight();
        }
    }

    /**
     * onScrollChanged comes from computeScroll on every frame while a page moves; onScrollFinished
     * comes once per move from onPageEndMoving.
     */
    public interface ScrollListener {
        public void onScrollChanged(int scrollX);

        public void onScrollFinished(FenvaTecWorkspace workspace);
    }

    /**
     * In sine mode the curve is sin(πt): 0 at t=0, 1 at t=0.5, and back to 0 at t=1, so the
     * interpolated progress goes out and comes back. Otherwise the PagedViewInterpolator curve
     * applies.
     */
    public static class ScrollInterpolator extends PagedViewInterpolator {

        private boolean sineEnabled = false;

        void setSineEnabled(boolean sineEnabled) {
            this.sineEnabled = sineEnabled;
        }

        @Override
        public float getInterpolation(float t) {
            return sineEnabled
                    ? (float) Math.sin(t * Math.PI)
                    : super.getInterpolation(t);
        }
    }

}
