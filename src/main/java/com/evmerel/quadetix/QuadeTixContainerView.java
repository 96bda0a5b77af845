/*
 * Hosts a global app drawer and the drag of one app icon out of it toward a launch in a floating
 * small window. Touches pass through onInterceptTouchEvent, which records the down point and
 * claims the gesture while a drag runs. onTouchEvent then sends moves to handleDragMove, and
 * dispatchTouchEvent settles each ACTION_UP according to the drawer status kept in
 * QuadeTixManager. While the finger moves, the icon follows it, a preview frame is placed around
 * the icon centre, and hovering titleView arms a cancel target through OpenDropTargetAnimator. On
 * release, startDragView hides the cancel view, then animateDragRelease either launches the app in
 * a small window or cancels, fades everything out and closes the manager.
 */
package com.evmerel.quadetix;

import app.quadetix.GlobalShowOrHideHelper;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.UiThreadHelper2;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.ControllerTouchInterceptor;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import anim.ViewProperties;

import app.nightmode.NightModeHelper;

import app.toast.ToastUtil;

import compat.reflection.ConfigurationReflection;

import launcher.droptarget.OpenDropTargetAnimator;
import launcher.droptarget.SmallWindowLauncher;

import log2.Logger;

import app.quadetix.GlobalDragManager;
import app.quadetix.GlobalDragView;
import app.quadetix.QuadeTixManager;
import app.quadetix.ViewPointMapper;

public class QuadeTixContainerView extends FrameLayout {

    private static final String TAG = "QuadeTixContainerView";

    /**
     * 全局抽屉各个动画共用的插值器
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    public GlobalAllAppContainer drawerContainer;
    public View bgView;
    public View actionView;
    public TextView titleView;
    public FrameLayout smallWindowPreview;

    /**
     * Scratch buffer for computeViewRect, reset to 0,0 before each mapping; its contents are
     * overwritten on every call.
     */
    public int[] location = new int[2];

    /**
     * Output rectangle shared by isTouchOnDragPreview and isTouchInView; each hit test overwrites
     * it.
     */
    public final Rect viewBounds = new Rect();

    /**
     * Drag view scale captured at release in startDragView; animateDragRelease shrinks the view
     * from this value to 0.
     */
    public float dragScale;
    // 手指按下的位置，以及拖拽图标中心的位置
    public float touchDownX;
    public float touchDownY;
    /**
     * Recomputed on each move from the drag view's left-top plus half the icon size. touchDownX
     * minus dragOffsetX is the finger's offset from the icon centre, and the hit tests and preview
     * placement subtract it from the event position.
     */
    public int dragOffsetX;
    public int dragOffsetY;

    public int dragThreshold = 0; // 触发拖拽行为的最小距离
    /**
     * Whether the corrected touch point was over titleView on the last move; updateHoverState
     * compares against it so the controller is told only on entering or leaving.
     */
    public boolean inDropZone = false;
    /**
     * Last alpha produced by the preview fade-in; the release animation fades the preview from
     * this value, so a partly faded preview does not jump to full opacity first.
     */
    public float previewAlpha;
    public OpenDropTargetAnimator dragController;
    /**
     * Last orientation seen by onConfigurationChanged; it starts as portrait, so the first
     * landscape configuration counts as a change.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Kept so showSmallWindowPreview can skip starting a second fade while one is running.
     */
    public ValueAnimator previewAnimator;

    public void setOnWindowKeyListener(WindowKeyListener listener) {

    }

    public interface WindowKeyListener {

    }

    public QuadeTixContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuadeTixContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passed to GlobalDragManager.isDragBeyondThreshold in handleDragMove as the distance a
        // move must cover before status 1 becomes 2.
        dragThreshold = getResources().getDimensionPixelSize(
                R.dimen.deep_shortcuts_start_drag_threshold);
        NightModeHelper.applyViewNightMode(this, 0);
        // Turns on custom child drawing order; with no getChildDrawingOrder override here,
        // children still draw in index order.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Logger.info2(TAG, "keyCode = " + keyCode);
        // Back, Menu and Home all close the drawer with animation, acted on only at key up so one
        // press closes it once; the event still goes on to super and is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_HOME) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (drawerContainer != null) {
                    drawerContainer.closeDrawer(true);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Settles the gesture on finger lift before children see it. Status 1, which
        // handleDragMove promotes to 2 once the threshold is passed, drops the drag item, restores
        // the icon and hides a visible preview. Status 2 starts the release, and any other status
        // resets to 0.
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int type = QuadeTixManager.getInstance().getDrawerStatus();
            switch (type) {
                case 1:
                    GlobalDragView dragView = GlobalDragManager.getInstance().getDragItem();
                    GlobalDragManager.getInstance().setDragItem(null);
                    QuadeTixManager.getInstance().setDrawerStatus(0);
                    if (dragView != null) {
                        dragView.detach();
                        dragView.resetItemIcon();
                    }
                    // Only a VISIBLE preview is turned GONE here; an INVISIBLE one is handled by
                    // ACTION_CANCEL in onTouchEvent.
                    if (smallWindowPreview.getVisibility() == View.VISIBLE) {
                        smallWindowPreview.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    startDragView(ev);
                    break;
                default:
                    QuadeTixManager.getInstance().setDrawerStatus(0);
                    break;
            }
        }
        // Dispatch continues after the status handling, so children and onTouchEvent still receive
        // the ACTION_UP.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Forwards the bundle, the launcher and this class's simple name to the data report and
     * returns its result unchanged.
     */
    public boolean dispatchTransparentWindowException(Bundle bundle) {
        boolean ret = false;
        ret = VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTransparentWindowException(
                bundle, Launcher.getInstance(), this.getClass().getSimpleName());
        return ret;
    }

    public void fadeInBgView() {
        // Fades the dim background in over 150 ms when a drag first passes the threshold;
        // animateDragRelease later fades it back out from 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgView, "alpha", new float[]{0, 1});
        animator.setDuration(150L);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    /**
     * Hides the cancel view and runs the given runnable afterwards.
     *
     * @param r the runnable that will be run afterwards
     */
    public void runWithDragController(Runnable r) {
        // dragController is created in onFinishInflate, so this must not run before inflation has
        // finished.
        dragController.showCancelViewThen(false, r);
    }

    /**
     * @return The scale from the {@param view} coordinates to this coordinates.
     */
    public float computeViewRect(View view, Rect outRect) {
        location[0] = 0;
        location[1] = 0;
        // Maps the origin of view into this view's coordinates in place. The rectangle keeps the
        // view's unscaled width and height, so the scale is only returned, not applied. Example: a
        // 100x40 view whose origin maps to (20,300) yields (20,300,120,340).
        float scale = ViewPointMapper.convertPointBetweenViews(this, view, location);

        outRect.set(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        return scale;
    }

    public View getBgView() {
        return bgView;
    }

    public GlobalAllAppContainer getDrawerContainerView() {
        return drawerContainer;
    }

    public FrameLayout getSmallWindowPreview() {
        return smallWindowPreview;
    }

    /**
     * Called from dispatchTouchEvent on ACTION_UP in status 2. Saves the drag view's current scale
     * for the shrink-out, shows the underlying icon again and moves to status 3. The drop decision
     * waits until the cancel view has hidden.
     */
    public final void startDragView(final MotionEvent ev) {
        final GlobalDragView dragView = GlobalDragManager.getInstance().getDragItem();
        dragScale = dragView.getCurrentScale();

        dragView.getItemIcon().setVisibility(View.VISIBLE);

        // Status 3 is neither 1 nor 2, so a further ACTION_UP in dispatchTouchEvent only resets
        // the status to 0 and does not start this release again.
        QuadeTixManager.getInstance().setDrawerStatus(3);

        runWithDragController(new Runnable() {

            @Override
            public void run() {
                // The captured ACTION_UP event is read only once the cancel view has hidden, so
                // the hit tests use the release position.
                animateDragRelease(ev, dragView);
            }
        });
    }

    public final void handleDragMove(final MotionEvent ev) {
        Logger.debug(TAG, "handleMove...");
        // Moves are ignored unless QuadeTixManager reports a drag in progress.
        if (!QuadeTixManager.getInstance().isInDrag()) {
            Logger.debug(TAG, "handleMove : abort following process"
                    + "...,current status is " + QuadeTixManager.getInstance().getDrawerStatusName());
            return;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        final GlobalDragView dragView = GlobalDragManager.getInstance().getDragItem();
        if (null == dragView) {
            Logger.debug(TAG, "dragView = null");
            return;
        }
        final int[] location = dragView.getLeftTopCoordinate();
        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        // Finds the icon centre in this view's coordinates: the icon image is centred horizontally
        // in the item width and sits below the top padding. Example: item width 120, icon size 80,
        // left-top (200,400) and top padding 10 give dX 20, dragOffsetX 200+20+40 = 260 and
        // dragOffsetY 400+10+40 = 450.
        final int dX = (dragView.getItemIcon().getWidth() - lem.getIconSize()) / 2;
        dragOffsetX = location[0] + dX + lem.getIconSize() / 2;
        final int dY = dragView.getItemIcon().getPaddingTop();
        dragOffsetY = location[1] + dY + lem.getIconSize() / 2;

        Logger.debug(TAG, "handleMove, state = " + QuadeTixManager.getInstance().getDrawerStatusName());

        final int status = QuadeTixManager.getInstance().getDrawerStatus();
        // The first move past dragThreshold in status 1 switches to status 2. The solid background
        // is dropped, the container updated, any open floating view closed without animation, and
        // the dim background faded in. Later moves in status 2 skip this branch.
        if (status == 1
                && GlobalDragManager.getInstance().isDragBeyondThreshold(dragThreshold, x, y)) {
            setBackgroundColor(Color.TRANSPARENT);
            QuadeTixManager.getInstance().setDrawerStatus(2);
            QuadeTixManager.getInstance().updateContainer();
            AbstractFloatingView openView = AbstractFloatingView.getTopOpenView();
            if (openView != null && openView.isOpen()) {
                openView.close(false);
            }
            fadeInBgView();
            final String pkg = dragView.getItemIcon().getComponentName().getPackageName();
            Context context = LauncherApplication.getInstance().getApplicationContext();
            //check if freeform enable
            if (!QuadeTixManager.getInstance().isFreeformApp(pkg)) {
                // An app that is not free-form capable gets a toast instead of the preview, but
                // the drag itself goes on.
                Logger.info2(TAG, "handleMove: not support -->toast");
                ToastUtil.showToast(context, 2131887051);
            } else {
                showSmallWindowPreview();
            }
        }

        Logger.debug(TAG, "pos: x = " + x + ", y = " + y);
        // The drag view follows the raw touch point on every move, even while the status is still
        // 1.
        dragView.moveTo(x, y);

        // Centres the preview on the icon centre rather than on the finger, using the down-time
        // offset. Example in LTR: x 500, preview width 300, touchDownX 270 and dragOffsetX 260
        // give leftMargin 500-150-10 = 340. In RTL the right margin is measured from the screen
        // width instead.
        MarginLayoutParams lp = (MarginLayoutParams) smallWindowPreview.getLayoutParams();
        Resources resources = getResources();
        if (resources != null) {
            if (Utilities.isRtl(resources)) {
                lp.rightMargin = (int) (lem.getScreenWidth() - x - smallWindowPreview.getWidth() * 0.5 + (touchDownX - dragOffsetX));
            } else {
                lp.leftMargin = (int) (x - smallWindowPreview.getWidth() * 0.5 - (touchDownX - dragOffsetX));
            }
            lp.topMargin = (int) (y - smallWindowPreview.getHeight() * 0.5 - (touchDownY - dragOffsetY));
            smallWindowPreview.requestLayout();
        }
        // Hover is checked on every move, including before the threshold is passed.
        updateHoverState(ev);
    }

    /**
     * Reports to the drag controller only on transitions, so approachCancelButton(true) and
     * approachCancelButton(false) alternate however many moves arrive.
     */
    public final void updateHoverState(final MotionEvent ev) {
        boolean touchOnDragPreview = isTouchOnDragPreview(titleView, ev);
        if (touchOnDragPreview) {
            // Hover over dismiss target
            if (!inDropZone) {
                dragController.approachCancelButton(true);
            }
            inDropZone = true;
        } else {
            // Leave dismiss target
            if (inDropZone) {
                dragController.approachCancelButton(false);
            }
            inDropZone = false;
        }
    }

    /**
     * Tests the icon centre rather than the finger: the event point is shifted by the down-time
     * finger-to-icon offset before the check against targetView's bounds in this view's
     * coordinates. Example: touch (300,120), touchDown (270,460) and dragOffset (260,450) give
     * (290,110).
     */
    public boolean isTouchOnDragPreview(final View targetView, final MotionEvent ev) {
        computeViewRect(targetView, viewBounds);
        final int actualX = (int) (ev.getX() - (touchDownX - dragOffsetX));
        final int actualY = (int) (ev.getY() - (touchDownY - dragOffsetY));
        return viewBounds.contains(actualX, actualY);
    }

    /**
     * Unlike isTouchOnDragPreview, tests the raw event point with no offset correction.
     */
    public boolean isTouchInView(final View targetView, final MotionEvent ev) {
        computeViewRect(targetView, viewBounds);
        return viewBounds.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Outside titleView, a free-form capable package is launched in a small window at the
     * corrected icon-centre point, and a report with 1 is sent only if the launch succeeded. A
     * package that is not capable is reported with 4 and nothing launches. The status resets to 0
     * in every case, including a null dragView.
     */
    public void onDragDrop(final MotionEvent ev, final GlobalDragView dragView) {
        Logger.info2(TAG, "dragView == null ? " + (dragView == null));
        if (!isTouchOnDragPreview(titleView, ev) && dragView != null) {
            ItemIcon icon = dragView.getItemIcon();
            final ComponentName component = icon.getComponentName();
            final String pkg = component.getPackageName();

            if (QuadeTixManager.getInstance().isFreeformApp(pkg)) {
                Context context = LauncherApplication.getInstance().getApplicationContext();
                final int x = (int) (ev.getX() - (touchDownX - dragOffsetX));
                final int y = (int) (ev.getY() - (touchDownY - dragOffsetY));
                int type = 0;
                if (icon.getItemType() == 31) {
                    type = 1;
                }
                boolean success = SmallWindowLauncher.startSmartMultiWindow(context, component, x, y, type);
                Logger.info2(TAG, "open small window success = " + success + ", mirrorType: " + type);
                if (success) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDragEvent(
                            "027|002|302|097", dragView.getItemIcon().getTitle(), pkg, 1);
                }
            } else {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDragEvent(
                        "027|002|302|097", dragView.getItemIcon().getTitle(), pkg, 4);
            }
        }

        QuadeTixManager.getInstance().setDrawerStatus(0);
    }

    /**
     * Runs after the cancel view has hidden. A release outside titleView goes to onDragDrop; a
     * release inside it is a cancel and is only reported, with 3. The drag view then shrinks and
     * fades around the icon centre while the background fades out, and the preview fades too when
     * visible.
     */
    private void animateDragRelease(final MotionEvent ev, final  GlobalDragView dragView) {
        dragController.fadeCancelButton(false);

        if (!isTouchOnDragPreview(titleView, ev)) {
            onDragDrop(ev, dragView);
        } else {
            if (null != dragView && null != dragView.getItemIcon()
                    && null != dragView.getItemIcon().getComponentName()) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDragEvent(
                        "027|002|302|097", dragView.getItemIcon().getTitle(), dragView.getItemIcon().getComponentName().getPackageName(), 3);
            }
        }

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator previewAnim = ObjectAnimator.ofFloat(smallWindowPreview, "alpha", new float[]{previewAlpha, 0});

        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        final int dX = (dragView.getItemIcon().getWidth() - lem.getIconSize()) / 2;
        final int pivotX = lem.getIconSize() / 2 + dX;
        final int dY = dragView.getItemIcon().getPaddingTop();
        final int pivotY = lem.getIconSize() / 2 + dY;
        // The pivot sits at the icon centre so the shrink collapses onto the icon and not the
        // item's top-left; this is the dragOffset arithmetic without the position.
        dragView.setPivotX(pivotX);
        dragView.setPivotY(pivotY);
        ObjectAnimator dragViewAlpha = ObjectAnimator.ofFloat(dragView, "alpha", new float[]{1, 0});
        ObjectAnimator dragViewScale = ObjectAnimator.ofFloat(dragView, ViewProperties.SCALE, new float[]{dragScale, 0});

        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bgView, "alpha", new float[]{1, 0});

        set.setInterpolator(interpolator);
        // A drop outside titleView takes 350 ms and a cancel 150 ms; with no visible preview the
        // set is forced to 150 ms either way.
        if (!isTouchOnDragPreview(titleView, ev)) {
            set.setDuration(350);
        } else {
            set.setDuration(150);
        }
        if (smallWindowPreview.getVisibility() == View.VISIBLE) {
            set.playTogether(previewAnim, dragViewAlpha, dragViewScale, bgAlpha);
        } else {
            set.setDuration(150);
            set.playTogether(dragViewAlpha, dragViewScale, bgAlpha);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the preview becomes INVISIBLE rather than GONE, the drag view is
                // detached and the manager closed.
                smallWindowPreview.setVisibility(View.INVISIBLE);
                dragView.detach();
                QuadeTixManager.getInstance().close();
            }
        });
        set.start();
    }

    @SuppressLint("NewApi")
    public void showSmallWindowPreview() {
        // Skips while a fade-in is running, so repeated calls from moves do not restart it; a
        // finished animator is replaced.
        if ((previewAnimator != null) && previewAnimator.isRunning()) {
            return;
        }
        previewAnimator = ObjectAnimator.ofFloat(smallWindowPreview, "alpha", new float[]{0, 1});
        previewAnimator.setDuration(350);
        previewAnimator.setInterpolator(interpolator);
        previewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.debug(TAG, "smallWindowPreviewAnim start");
                // Visibility is set when the animation starts, so the frame appears at alpha 0 and
                // then fades in.
                smallWindowPreview.setVisibility(View.VISIBLE);
            }
        });

        previewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records each animated value so the release fade can start from it.
                previewAlpha = (Float) (animation.getAnimatedValue());
            }
        });
        previewAnimator.start();
    }

    /**
     * Closes the top open AbstractFloatingView when the orientation changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change closes the top floating view; other configuration changes
        // do nothing here.
        if (null != newConfig && newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            AbstractFloatingView openView = AbstractFloatingView.getTopOpenView();
            if (openView != null && openView.isOpen()) {
                openView.close(false);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bgView = findViewById(R.id.global_drawer_bg);
        drawerContainer = (GlobalAllAppContainer) findViewById(R.id.all_apps_container_view);
        if (drawerContainer != null) {
            // The show/hide helper is bound to both the drawer and the background view, and only
            // when the drawer exists in the layout.
            drawerContainer.backgroundBlurHelper = new GlobalShowOrHideHelper(drawerContainer, bgView);
        }
        titleView = (TextView) findViewById(R.id.dragViewTitle);
        actionView = findViewById(R.id.dragViewAction);
        smallWindowPreview = (FrameLayout) findViewById(R.id.small_window_preview);
        // Built after titleView and actionView are found; the drag methods all use dragController,
        // so none may run before this.
        dragController = new OpenDropTargetAnimator(titleView, actionView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.debug(TAG, "onInterceptTouchEvent: " + MotionEvent.actionToString(ev.getAction()));

        // A new down clears any drag view left from an earlier gesture and records the down point
        // both here and in GlobalDragManager. touchDownX and touchDownY give the finger-to-icon
        // offset used by later hit tests and preview placement.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // clear any leftover drag view
            GlobalDragView dragView = GlobalDragManager.getInstance().getDragItem();
            if (dragView != null) {
                GlobalDragManager.getInstance().setDragItem(null);
                dragView.resetItemIcon();
                dragView.detach();
            }
            GlobalDragManager.getInstance().setDownPoint(ev.getX(), ev.getY());
            touchDownX = ev.getX();
            touchDownY = ev.getY();
        }
        // An open floating view gets the first chance to claim the gesture; after it, an active
        // drag claims it so moves reach onTouchEvent and not the drawer's children.
        ControllerTouchInterceptor controllerTouchInterceptor = AbstractFloatingView.getTopOpenView();
        if (controllerTouchInterceptor != null && controllerTouchInterceptor.onControllerInterceptTouchEvent(ev)) {
            Logger.debug(TAG, "onInterceptTouchEvent...1");
            return true;
        }

        if (QuadeTixManager.getInstance().isInDrag()) {
            Logger.debug(TAG, "onInterceptTouchEvent...2");
            return true;
        }
        Logger.debug(TAG, "onInterceptTouchEvent...3");
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        Logger.debug(TAG, "onTouchEvent " + event + ";" + QuadeTixManager.getInstance().getDrawerStatus());
        switch (event.getActionMasked()) {
            // A cancelled gesture undoes the drag as status 1 does in dispatchTouchEvent.
            // Returning true below keeps this view receiving the rest of the gesture whatever the
            // action.
            case MotionEvent.ACTION_CANCEL:
                final GlobalDragView dragView = GlobalDragManager.getInstance().getDragItem();
                GlobalDragManager.getInstance().setDragItem(null);
                QuadeTixManager.getInstance().setDrawerStatus(0);
                if (dragView != null) {
                    dragView.detach();
                    dragView.resetItemIcon();
                }
                // Here only an INVISIBLE preview, as left by the release animation, is turned
                // GONE.
                if (smallWindowPreview.getVisibility() == View.INVISIBLE) {
                    smallWindowPreview.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleDragMove(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Pushes the drawer down by a full screen height and calls showCancelView(true) and
     * fadeCancelButton(true), the counterparts of the false calls made on release. drawerContainer
     * must have been found in onFinishInflate.
     */
    public void prepareDrag() {
        Logger.debug(TAG, "startDrag " +
                "current translationY " + drawerContainer.getTranslationY() +
                ";screenHeight " + LauncherEnvironmentManager.getInstance().getScreenHeight());
        drawerContainer.setTranslationY(LauncherEnvironmentManager.getInstance().getScreenHeight());
        dragController.showCancelView(true);
        dragController.fadeCancelButton(true);
    }

    /**
     * Apply background color
     */
    public void applyBackgroundColor() {
        Resources resources = getResources();
        if (null == resources) {
            Logger.debug(TAG, "resources is null");
            return;
        }
        final int color;
        if (NightModeHelper.isNightMode()) {
            int mode = ConfigurationReflection.getNightModeLevel(resources.getConfiguration());

            // In night mode the grey level falls linearly from 22 at level 0 to 0 at level 100;
            // for example level 50 gives rgb(11,11,11). Otherwise a colour resource is used.
            int bg = (int) (22 - (mode / 100f) * 22);
            color = Color.rgb(bg, bg, bg);
        } else {
            color = resources.getColor(2131099942, null);
        }

        // The colour is applied through a zero-delay post to the UI thread, so it takes effect
        // after the current work; the drawer is checked for null before use.
        UiThreadHelper2.getInstance().postToUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != getDrawerContainerOf(QuadeTixContainerView.this)) {
                    getDrawerContainerOf(QuadeTixContainerView.this).setBackgroundColor(color);
                    getDrawerContainerOf(QuadeTixContainerView.this).refreshBackground();
                }
            }
        }, 0);
    }

    /**
     * Static accessors take the view explicitly; setPreviewAlpha returns the value it stored.
     */
    public static float setPreviewAlpha(QuadeTixContainerView view, final float alpha) {
        return view.previewAlpha = alpha;
    }

    public static FrameLayout getSmallWindowPreviewOf(QuadeTixContainerView view) {
        return view.smallWindowPreview;
    }

    public static GlobalAllAppContainer getDrawerContainerOf(QuadeTixContainerView view) {
        return view.drawerContainer;
    }
}
