/*
 * Runs the global widget drawer as a separate activity. The drawer is a sheet that rises over the
 * launcher, shows the widget list or jumps to a widget detail, and finishes the activity once it
 * has slid away. onCreate connects the drawer container to its controller and presenters. onStart,
 * onNewIntent or onDetailOpened then calls startShowOrHide, which builds an AnimatorSet from
 * createOpenCloseAnimator and createSlideAnimator. Each path settles in applyAnimationProgress,
 * which calls finish on a close. The static existingInstances map and instance field let onCreate
 * turn away a second activity, and stateFlags holds lifecycle bits that onTouchEvent reads through
 * hasBeenResumed before letting a tap outside the sheet close it.
 */
package com.evmerel.launcher2.ui.allapps;

import app.launcher.util.LightThread;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.android.launcher3.BaseDraggingActivity;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.WidgetLocationManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.globalwidgets.GlobalDragTips;
import com.evmerel.launcher2.ui.allapps.globalwidgets.GlobalWidgetDrawerContainer;
import com.evmerel.launcher2.ui.allapps.globalwidgets.GlobalWidgetsRootView;
import com.evmerel.launcher2.ui.menu.WidgetPreviewHolder;

import java.util.WeakHashMap;

import app.workspace.AllWidgetDetailPresenter;
import app.workspace.AllWidgetsPresenter;
import app.workspace.DrawerPresenter;

import anim2.AnimatorCallbackAdapter;

import allapps.controller.GlobalWidgetController;

import app.util3.LauncherUtilities;

import app.launcher.config.NavBarManager;

import log2.Logger;

import overlay.MirafenOverlay;

import launcher.ffpm.FFPMCollectManager;

/**
 * Implements WidgetContainerCallback so that, in open mode 1, the widget container can call
 * onDetailOpened once the detail is ready.
 */
public class GlobalWidgets extends BaseDraggingActivity implements AllWidgetContainerView.WidgetContainerCallback {
    /**
     * Weak keys let a destroyed activity drop out once it is collected. onCreate only tests
     * whether the map is empty, so any entry makes a new instance finish at once.
     */
    public static WeakHashMap<GlobalWidgets, Boolean> existingInstances = new WeakHashMap<>();
    /**
     * Set in onCreate after the duplicate check and cleared in onDestroy on the path that releases
     * the views. It is volatile so other threads read the latest value.
     */
    public static volatile GlobalWidgets instance = null;
    /**
     * Used by createSlideAnimator for both directions.
     */
    public static final Interpolator closeInterpolator = new PathInterpolator(0.19f, 0.0f, 0.33f, 1.0f);
    /**
     * Used by createOpenCloseAnimator for both the open and the close.
     */
    public static final Interpolator openInterpolator = new PathInterpolator(0.2f, 0.7f, 0.6f, 1.0f);
    public GlobalWidgetDrawerContainer drawerContainer = null;
    /**
     * Only one set runs at a time, because startShowOrHide cancels a running set before replacing
     * it.
     */
    public AnimatorSet currentAnimator = null;
    public AllWidgetContainerView widgetContainerView = null;
    /**
     * Set in onCreate and cleared by every onStart, so only the first start after creation
     * animates the sheet open.
     */
    public boolean needsShowOnStart = false;
    public boolean isOpened = false;
    /**
     * Wall-clock time in ms of the last accepted close. Opens never update it, so they never delay
     * a later close.
     */
    public long lastToggleTime = 0;
    public AllWidgetsPresenter widgetPresenter;
    /**
     * Covers a single pause: when true, the next onPause keeps the preview cache, the restore flag
     * and the drawer type, and then resets this field to false.
     */
    public boolean skipPauseHide = false;
    public GlobalWidgetsRootView rootView;
    public FrameLayout frameContainer;
    public GlobalDragTips dragTips;
    /**
     * Upper bound for the frame's alpha on a 0 to 255 scale. At full progress the frame gets 76 /
     * 255, about 0.30.
     */
    public int maxAlpha = 76;
    /**
     * Set by finish so that onTouchEvent stops starting further closes. onCreate resets it.
     */
    public boolean closing = false;
    /**
     * Launch intent waiting for openPendingDetail. It is cleared once openPendingDetail has posted
     * it and on every onPause, so one intent leads to at most one detail jump.
     */
    public Intent pendingIntent = null;

    /**
     * Value of the moreWidgetPop extra. Mode 1 keeps the root view invisible until onDetailOpened,
     * and it makes openPendingDetail snap to the detail instead of sliding to it.
     */
    public int openMode = 0;

    /**
     * Lifecycle bits: onStart sets bit 1, onResume sets bits 2 and 4, onPause clears bit 2,
     * onUserLeaveHint clears bit 4, and onStop clears bits 1 and 4.
     */
    public int stateFlags;

    /**
     * Null before the first onCreate sets it and after onDestroy releases this activity.
     */
    public static GlobalWidgets getInstance() {
        return instance;
    }

    /**
     * Hides the overlay through its remote client when a client exists, and only logs otherwise.
     * onDestroy posts this to LightThread.
     */
    public static void closeMirafenOverlay() {
        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().hideOverlay();
        } else {
            Logger.d("Launcher.GlobalAllWidget", "onDestroy MirafenOverlay.getInstance().getClient() is null");
        }
    }

    /**
     * Same as closeMirafenOverlay but without the log. resetValues posts it to LightThread.
     */
    public static void closeMirafenOverlayNow() {
        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().hideOverlay();
        }
    }

    /**
     * Opens or closes the sheet. With animate false, it jumps straight to the end state through
     * applyAnimationProgress. Otherwise an open plays the rise from the screen bottom to an
     * overshoot point and then the settle down to rest, while a close plays only the fall from the
     * overshoot point to the bottom.
     */
    public void startShowOrHide(final boolean isOpen, boolean animate) {
        final long now = System.currentTimeMillis();
        long elapsed = now - this.lastToggleTime;
        // Closing is ignored while the previous close is still within 715 ms
        boolean canToggle = ((float) elapsed) > 265.0f + 450.0f;
        Logger.d("Launcher.GlobalAllWidget", "GlobalWidgets startShowOrHide isOpen:" + isOpen + ",isAnim=" + animate + ",condition:" + canToggle);
        if (isOpen || canToggle) {
            LauncherEnvironmentManager.getInstance().setAnimState(2);
            // Opens pass whatever the gate says. Only closes stamp lastToggleTime, so a second
            // close within 715 ms of the first is dropped, while opens are never dropped.
            if (!isOpen) {
                this.lastToggleTime = now;
            }
            AnimatorSet animatorSet = this.currentAnimator;
            // The old set is stopped first so that its update listeners don't keep writing
            // translationY and alpha alongside the new set.
            if (animatorSet != null && animatorSet.isRunning()) {
                this.currentAnimator.cancel();
            }
            this.currentAnimator = new AnimatorSet();
            if (isOpen) {
                // Any pending detail jump is posted before the sheet moves.
                openPendingDetail();
                int startY = LauncherEnvironmentManager.getInstance().getScreenHeight();
                GlobalWidgetDrawerContainer globalWidgetDrawerContainer = this.drawerContainer;
                if (globalWidgetDrawerContainer != null) {
                    // Parks the sheet at the full screen height, just below the bottom edge, so
                    // the rise starts out of view.
                    globalWidgetDrawerContainer.setTranslationY(startY);
                }
                this.isOpened = true;
            } else {
                this.isOpened = false;
            }
            final int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
            NavBarManager.getInstance().refresh();
            final float hiddenY = screenHeight;
            // Resting position is 17.5 percent of the screen height. Example: a height of 2400
            // gives shownY 420, and overshootY below becomes 384, 36 px higher.
            final float shownY = 0.175f * hiddenY;
            final float fromProgress = isOpen ? 0.0f : 1.0f;
            final float toProgress = isOpen ? 1.0f : 0.0f;
            if (!animate) {
                // Progress jumps to toProgress. An open lands at shownY with alpha 1, while a
                // close lands at the screen height with alpha 0 and finishes the activity.
                applyAnimationProgress(isOpen, toProgress, screenHeight, shownY, 0.0f, 1.0f);
                return;
            }
            float overshootY = shownY - 36.0f;
            ValueAnimator slideAnimator = createSlideAnimator(isOpen, overshootY, shownY);
            ValueAnimator openCloseAnimator = createOpenCloseAnimator(isOpen, hiddenY, overshootY, fromProgress, toProgress, 0.0f, 1.0f);
            if (isOpen) {
                // play().before() chains the 250 ms rise and the 300 ms settle, so an open takes
                // about 550 ms. A close is only the 320 ms fall from overshootY back to the screen
                // height.
                this.currentAnimator.play(openCloseAnimator).before(slideAnimator);
            } else {
                this.currentAnimator.play(openCloseAnimator);
            }
            this.currentAnimator.start();
        }
    }

    @Override
    public void onDetailOpened() {
        // Reached in mode 1, where onCreate left the root view invisible. showWidgetDrawer makes
        // it visible and animates the sheet open.
        showWidgetDrawer();
    }

    public void showWidgetDrawer() {
        GlobalWidgetsRootView globalWidgetsRootView = this.rootView;
        // Does nothing until onCreate has found the root view.
        if (globalWidgetsRootView != null) {
            globalWidgetsRootView.setVisibility(0);
            startShowOrHide(true, true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // Key codes 3 and 4 are KEYCODE_HOME and KEYCODE_BACK. LauncherUtilities is told first,
        // and normal dispatch still runs for both keys.
        if (keyCode == 3 || keyCode == 4) {
            LauncherUtilities.handleSystemKey();
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void finish() {
        // The flag is raised before the real finish so that a tap arriving during teardown can't
        // start another close.
        this.closing = true;
        super.finish();
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View view) {
        // Neither launch options nor an overview panel are provided by this activity.
        return null;
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        return null;
    }

    @Override
    public View getRootView() {
        return this.rootView;
    }

    /**
     * Runs the launch intent's detail jump after the root view's next message-queue pass. The
     * intent is captured first and the field cleared right after posting, so later calls pass
     * null. Without a root view nothing is posted and the field is kept.
     */
    public final void openPendingDetail() {
        final Intent intent = this.pendingIntent;
        if (this.rootView == null) {
            return;
        }
        this.rootView.post(new Runnable() {
            @Override
            public void run() {
                // A null position, or one that is not allowed, ends the jump without any change.
                WidgetLocationManager.WidgetPosition position = WidgetLocationManager.getInstance().parseJumpIntent(intent, 1);
                if (position == null || !position.isAllowed) {
                    return;
                }
                Logger.d("Launcher.GlobalAllWidget", "onCreate openDetail: " + position.openDetail + ", hostPkg: " + position.hostPkg);
                Launcher launcher = Launcher.getInstance();
                if (intent != null && launcher != null && launcher.getDrawerContainer() != null) {
                    DrawerContainerView drawerContainer = launcher.getDrawerContainer();
                    // Outside mode 1 it animates to the detail with slideToGlobalWidgetDetailView.
                    // Mode 1 marks the position as a more-widget pop with no animation, switches
                    // both the launcher's drawer and this one to type 4, and snaps straight to the
                    // detail.
                    if (GlobalWidgets.this.openMode != 1) {
                        WidgetLocationManager.getInstance().slideToGlobalWidgetDetailView(position);
                        return;
                    }
                    position.moreWidgetPop = "1";
                    position.animFlag = "0";
                    drawerContainer.setDrawerType(4);
                    if (GlobalWidgets.this.drawerContainer != null) {
                        GlobalWidgets.this.drawerContainer.setDrawerType(4);
                    } else {
                        Logger.d("Launcher.GlobalAllWidget", "doWidgetLocate: mDrawerContainer is null.");
                    }
                    WidgetLocationManager.getInstance().snapToGlobalWidgetDetailView(position);
                }
            }
        });
        this.pendingIntent = null;
    }

    @Override
    public boolean hasBeenResumed() {
        // True only between onResume, which sets bit 2, and onPause, which clears it.
        return (this.stateFlags & 2) != 0;
    }

    public DrawerContainerView getDrawerContainerView() {
        // Returns the same field as getContainerView, typed as the base DrawerContainerView.
        return this.drawerContainer;
    }

    /** The drawer container this activity shows the widgets in; null once destroyed. */
    public GlobalWidgetDrawerContainer getContainerView() {
        return this.drawerContainer;
    }

    public FrameLayout getFrameLayout() {
        return this.frameContainer;
    }

    public GlobalDragTips getDragTipsView() {
        return this.dragTips;
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    public void reapplyUi() {
    }

    public float getMaxAlphaValue() {
        // Returns maxAlpha on its 0 to 255 scale, not as a 0 to 1 alpha.
        return this.maxAlpha;
    }

    @Override
    public void onBackPressed() {
        DrawerContainerView drawerContainerView = this.drawerContainer;
        if (drawerContainerView != null) {
            // Back hands the close to the drawer container instead of finishing directly. With no
            // container, Back does nothing.
            drawerContainerView.closeDrawer(true, true);
        }
    }

    /**
     * Sets up the window, the views and the presenters, and reads the open mode from the launch
     * intent. It bails out early, leaving rootView null, when another instance exists or the
     * launcher is missing.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        boolean alreadyExists = !existingInstances.isEmpty();
        Logger.d("Launcher.GlobalAllWidget", "onCreate, sGlobalWidgetExistMap size:" + existingInstances.size() + ", this.hashCode:" + hashCode());
        // The duplicate finishes before it registers itself or inflates anything. onDestroy then
        // sees a null rootView and skips the release steps.
        if (alreadyExists) {
            finish();
            return;
        }
        existingInstances.put(this, Boolean.TRUE);
        if (LauncherEnvironmentManager.getInstance().isWideColorGamutEnabled() && getWindow() != null) {
            // Color mode 1 is COLOR_MODE_WIDE_COLOR_GAMUT.
            getWindow().setColorMode(1);
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().getResources() != null && Launcher.getInstance().getResources().getDisplayMetrics() != null && getResources() != null && getResources().getDisplayMetrics() != null) {
            // Copies the launcher's display density so that dimensions in this activity resolve at
            // the same scale as in the launcher. Every link of the chain is checked for null
            // first.
            getResources().getDisplayMetrics().density = Launcher.getInstance().getResources().getDisplayMetrics().density;
        }
        setContentView(R.layout.all_widget_view);
        // 16777216 is FLAG_HARDWARE_ACCELERATED, and 512 is FLAG_LAYOUT_NO_LIMITS, which lets the
        // window extend past the screen bounds. Cutout mode 1 below is SHORT_EDGES.
        getWindow().setFlags(16777216, 16777216);
        getWindow().addFlags(512);
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = 1;
        getWindow().setAttributes(attributes);
        instance = this;
        if (Launcher.getInstance() != null) {
            // Raised here and again in onResume, and lowered in onPause and onDestroy.
            Launcher.getInstance().setPendingRestore(true);
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d("Launcher.GlobalAllWidget", "onCreate launcher is null!");
            // A missing launcher is reported unless the global always_finish_activities setting is
            // 1. Either way the activity finishes.
            if (1 != Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(), "always_finish_activities", 0)) {
                FFPMCollectManager.getInstance().reportLauncherNull();
            }
            finish();
            return;
        }
        this.rootView = (GlobalWidgetsRootView) findViewById(R.id.root_view);
        this.frameContainer = (FrameLayout) findViewById(R.id.frame);
        GlobalWidgetDrawerContainer globalWidgetDrawerContainer = (GlobalWidgetDrawerContainer) findViewById(R.id.main_drawer);
        this.drawerContainer = globalWidgetDrawerContainer;
        // Type 2 is the drawer type this activity uses. onPause and onResume set it back to 2, and
        // openPendingDetail switches it to 4 in mode 1.
        globalWidgetDrawerContainer.setDrawerType(2);
        this.drawerContainer.setViewController(new GlobalWidgetController(this.drawerContainer), true);
        this.widgetPresenter = new AllWidgetsPresenter(this, this.drawerContainer.getWidgetContainerView());
        AllWidgetDetailPresenter allWidgetDetailPresenter = new AllWidgetDetailPresenter(this, this.drawerContainer.getDetailContainerView());
        // The drawer presenter gets the widget-list and detail presenters, and null for its other
        // three slots.
        this.drawerContainer.setPresenter(new DrawerPresenter(this.drawerContainer, null, this.widgetPresenter, allWidgetDetailPresenter, null));
        this.rootView.setDrawerContainer(this.drawerContainer);
        this.rootView.addTouchTarget(this.drawerContainer);
        this.dragTips = (GlobalDragTips) findViewById(R.id.tips_view);
        this.widgetContainerView = this.drawerContainer.getWidgetContainerView();
        this.widgetContainerView.setVisibility(0);
        // Prepares the widget container for its first open before any animation runs.
        this.widgetContainerView.prepareOpen();
        this.needsShowOnStart = true;
        this.closing = false;
        this.pendingIntent = getIntent();
        // The moreWidgetPop extra defaults to 0 when absent, which selects the normal animated
        // open.
        this.openMode = this.pendingIntent.getIntExtra("moreWidgetPop", 0);
        if (this.openMode == 1) {
            this.widgetContainerView.setOpenMoreWidgetCallBack(this);
            // 4 is INVISIBLE, so in mode 1 nothing shows until onDetailOpened.
            this.rootView.setVisibility(4);
        }
        // If the workspace isn't translated, the launcher returns to WORKSPACE state, and its
        // custom layout, when present, is reset.
        if (!launcher.isWorkspaceTranslated()) {
            launcher.changeState(Launcher.LauncherState.WORKSPACE, null);
            if (LauncherUtilities.hasCustomLayout() && launcher.getCustomLayoutContainer() != null) {
                launcher.getCustomLayoutContainer().resetState();
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("Launcher.GlobalAllWidget", "onDestroy-release this.hashCode:" + hashCode() + ", mRootView:" + this.rootView);
        super.onDestroy();
        // Unregisters before the rootView check so that even an instance that bailed out in
        // onCreate stops blocking new ones.
        existingInstances.remove(this);
        if (this.rootView == null) {
            return;
        }
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().setPendingRestore(false);
        }
        // Views and presenters are released and their fields nulled, so later callbacks hit the
        // null checks and skip their work.
        AllWidgetContainerView allWidgetContainerView = this.widgetContainerView;
        if (allWidgetContainerView != null) {
            allWidgetContainerView.setContainerType(-1);
            this.widgetContainerView.release(true);
            this.widgetContainerView = null;
        }
        GlobalWidgetDrawerContainer globalWidgetDrawerContainer = this.drawerContainer;
        if (globalWidgetDrawerContainer != null) {
            globalWidgetDrawerContainer.destroy();
            this.drawerContainer = null;
        }
        instance = null;
        AllWidgetsPresenter allWidgetsPresenter = this.widgetPresenter;
        if (allWidgetsPresenter != null) {
            allWidgetsPresenter.release();
            this.widgetPresenter = null;
        }
        // The launcher's own drawer goes back to type 1 in classic drawer mode and to type 2
        // otherwise.
        int drawerType = LauncherEnvironmentManager.getInstance().isClassicDrawerMode() ? 1 : 2;
        if (Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null) {
            Launcher.getInstance().getDrawerContainer().setDrawerType(drawerType);
        }
        LightThread.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                GlobalWidgets.closeMirafenOverlay();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("Launcher.GlobalAllWidget", "onNewIntent. intent " + intent);
        // A relaunch while alive only replays the open animation. The new intent is not stored, so
        // it causes no detail jump.
        startShowOrHide(true, true);
    }

    @Override
    public void onPause() {
        Logger.d("Launcher.GlobalAllWidget", "onPause.");
        // -3 clears bit 2 alone, which ends the window in which hasBeenResumed is true.
        this.stateFlags &= -3;
        super.onPause();
        // Unless a caller asked to skip this pause, preview bitmaps are dropped, the launcher's
        // pending-restore flag is lowered and the drawer type goes back to 2.
        if (!this.skipPauseHide) {
            WidgetPreviewHolder.clearBitmapCache();
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().setPendingRestore(false);
            }
            GlobalWidgetDrawerContainer globalWidgetDrawerContainer = this.drawerContainer;
            if (globalWidgetDrawerContainer != null) {
                globalWidgetDrawerContainer.setDrawerType(2);
            }
        }
        this.skipPauseHide = false;
        // Clearing the intent here means any later openPendingDetail, for example from onStart,
        // passes null.
        this.pendingIntent = null;
    }

    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public void onResume() {
        Logger.d("Launcher.GlobalAllWidget", "onResume.");
        // 6 sets bits 2 and 4 together.
        this.stateFlags |= 6;
        super.onResume();
        if (this.drawerContainer != null) {
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().setPendingRestore(true);
            }
            this.drawerContainer.setDrawerType(2);
            // The controller is created anew on every resume, and the widget container is linked
            // to the drawer again.
            this.drawerContainer.setViewController(new GlobalWidgetController(this.drawerContainer), true);
            this.widgetContainerView.setupBrotherView(this.drawerContainer);
            this.widgetContainerView.handleEndAfterDrawerOpen("enter_widget_drawer_in_hibroad", this);
        }
        // Blurs the wallpaper behind this activity each time it resumes.
        LauncherWallpaperManager.getInstance().setWallpaperBlur(this, true, "translateAnimOnOpen");
    }

    @Override
    public void onStart() {
        Logger.d("Launcher.GlobalAllWidget", "onStart.");
        this.stateFlags |= 1;
        super.onStart();
        // The first start after creation, outside mode 1, animates open, and that path runs
        // openPendingDetail itself. Every other start, including every start in mode 1, only runs
        // the pending detail jump.
        if (this.needsShowOnStart && this.openMode != 1) {
            startShowOrHide(true, true);
        } else {
            openPendingDetail();
        }
        this.needsShowOnStart = false;
    }

    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public void onStop() {
        Logger.d("Launcher.GlobalAllWidget", "onStop.");
        // -6 clears bits 1 and 4 and leaves bit 2 to onPause.
        this.stateFlags &= -6;
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        // Only ACTION_UP (1) and ACTION_CANCEL (3) are judged. Every other action is consumed, so
        // the rest of the gesture keeps coming here.
        if (actionMasked != 1 && actionMasked != 3) {
            return true;
        }
        boolean insideDrawer = isTouchInsideDrawer(this.drawerContainer, motionEvent);
        GlobalWidgetDrawerContainer globalWidgetDrawerContainer = this.drawerContainer;
        boolean dragging = globalWidgetDrawerContainer != null && globalWidgetDrawerContainer.isDragActive();
        // A gesture closes the sheet only when it ends outside the drawer, no drag is active, the
        // activity is resumed and it is not already finishing. Example: an UP above the sheet
        // after onResume starts an animated close, while the same UP during a widget drag does
        // nothing.
        boolean enableClose = (insideDrawer || dragging || !hasBeenResumed() || this.closing) ? false : true;
        Logger.d("Launcher.GlobalAllWidget", "onTouchEvent, isEnableClose " + enableClose + "; " + this.closing + "; " + dragging);
        if (enableClose) {
            startShowOrHide(false, true);
        }
        return true;
    }

    @Override
    public void onUserLeaveHint() {
        // -5 clears bit 4 only.
        this.stateFlags &= -5;
        super.onUserLeaveHint();
    }

    /**
     * Builds a 0 to 1 animator that maps its fraction onto the range fromProgress to toProgress.
     * Each frame sets the drag tips alpha, the frame alpha scaled by maxAlpha / 255, and the sheet
     * translation between fromY and toY. The open takes 250 ms and the close 320 ms, both with
     * openInterpolator.
     */
    public final ValueAnimator createOpenCloseAnimator(final boolean isOpen, final float fromY, final float toY, final float fromProgress, final float toProgress, final float fromAlpha, final float toAlpha) {
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        AnimatorCallbackAdapter animatorCallbackAdapter = new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationStart(Animator animator) {
                super.onLauncherAnimationStart(animator);
                Logger.d("Launcher.GlobalAllWidget", "onLauncherAnimationStart");
                // Puts every view in its fromProgress state before the first update frame, then
                // resets the drawer's animation state.
                float alpha = fromAlpha + (toAlpha - fromAlpha) * fromProgress;
                if (GlobalWidgets.this.dragTips != null) {
                    GlobalWidgets.this.dragTips.setAlpha(alpha);
                }
                if (GlobalWidgets.this.frameContainer != null) {
                    GlobalWidgets.this.frameContainer.setAlpha((GlobalWidgets.this.maxAlpha * alpha) / 255.0f);
                }
                if (GlobalWidgets.this.drawerContainer != null) {
                    GlobalWidgets.this.drawerContainer.setTranslationY(fromY + ((toY - fromY) * fromProgress));
                }
                if (GlobalWidgets.this.drawerContainer != null) {
                    GlobalWidgets.this.drawerContainer.resetAnimState();
                }
                // Only a close hides the overlay at the start, and it does so on LightThread.
                if (isOpen) {
                    return;
                }
                LightThread.getInstance().post(new Runnable() {
                    @Override
                    public final void run() {
                        closeOverlayOnStart();
                    }
                });
            }

            public static void closeOverlayOnStart() {
                if (MirafenOverlay.getInstance().getRemoteClient() != null) {
                    MirafenOverlay.getInstance().getRemoteClient().hideOverlay();
                } else {
                    Logger.d("Launcher.GlobalAllWidget", "onLauncherAnimationStart MirafenOverlay.getInstance().getClient() is null");
                }
            }

            @Override
            public void onLauncherAnimationCancel(Animator animator) {
                super.onLauncherAnimationCancel(animator);
                Logger.d("Launcher.GlobalAllWidget", "onLauncherAnimationCancel");
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator valueAnimator) {
                super.onLauncherAnimationUpdate(valueAnimator);
                // Example for a close with a screen height of 2400: at fraction 0.5 the progress
                // is 0.5, so the alpha is 0.5 and the translation is 2400 + (384 - 2400) * 0.5 =
                // 1392.
                float delta = (toProgress - fromProgress) * valueAnimator.getAnimatedFraction();
                float progress = fromProgress + delta;
                float alpha = fromAlpha + ((toAlpha - fromAlpha) * progress);
                if (GlobalWidgets.this.dragTips != null) {
                    GlobalWidgets.this.dragTips.setAlpha(alpha);
                }
                if (GlobalWidgets.this.frameContainer != null) {
                    GlobalWidgets.this.frameContainer.setAlpha((GlobalWidgets.this.maxAlpha * alpha) / 255.0f);
                }
                if (GlobalWidgets.this.drawerContainer != null) {
                    GlobalWidgets.this.drawerContainer.setTranslationY(fromY + ((toY - fromY) * progress));
                }
            }

            @Override
            public void onLauncherAnimationEnd(Animator animator) {
                super.onLauncherAnimationEnd(animator);
                Logger.d("Launcher.GlobalAllWidget", "onLauncherAnimationEnd");
                // toY + 36 removes the overshoot offset, so the end state aims at shownY, and
                // fromY is cast back to the int hidden position. For a close the progress is 0, so
                // this lands at the screen height and finishes the activity.
                GlobalWidgets.this.applyAnimationProgress(isOpen, toProgress, (int) fromY, toY + 36.0f, fromAlpha, toAlpha);
            }
        };
        valueAnimatorOfFloat.addListener(animatorCallbackAdapter);
        valueAnimatorOfFloat.addUpdateListener(animatorCallbackAdapter);
        valueAnimatorOfFloat.setInterpolator(openInterpolator);
        if (isOpen) {
            valueAnimatorOfFloat.setDuration(250L);
        } else {
            valueAnimatorOfFloat.setDuration(320L);
        }
        return valueAnimatorOfFloat;
    }

    /**
     * Builds a 300 ms move between overshootY and restY using closeInterpolator. An open goes from
     * overshootY down to restY, and the other branch goes back, although startShowOrHide plays
     * this animator only for opens. The end callback pins the sheet to the target of its
     * direction.
     */
    public final ValueAnimator createSlideAnimator(final boolean isOpen, final float overshootY, final float restY) {
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        AnimatorCallbackAdapter animatorCallbackAdapter = new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animator) {
                super.onLauncherAnimationEnd(animator);
                if (GlobalWidgets.this.drawerContainer != null) {
                    if (isOpen) {
                        GlobalWidgets.this.drawerContainer.setTranslationY(restY);
                    } else {
                        GlobalWidgets.this.drawerContainer.setTranslationY(overshootY);
                    }
                }
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator valueAnimator) {
                super.onLauncherAnimationUpdate(valueAnimator);
                float animatedFraction = valueAnimator.getAnimatedFraction();
                if (GlobalWidgets.this.drawerContainer != null) {
                    if (isOpen) {
                        GlobalWidgets.this.drawerContainer.setTranslationY(overshootY + ((restY - overshootY) * animatedFraction));
                    } else {
                        GlobalWidgets.this.drawerContainer.setTranslationY(restY + ((overshootY - restY) * animatedFraction));
                    }
                }
            }
        };
        valueAnimatorOfFloat.addListener(animatorCallbackAdapter);
        valueAnimatorOfFloat.addUpdateListener(animatorCallbackAdapter);
        valueAnimatorOfFloat.setInterpolator(closeInterpolator);
        valueAnimatorOfFloat.setDuration(300L);
        return valueAnimatorOfFloat;
    }

    public boolean isOpened() {
        return this.isOpened;
    }

    /**
     * Checks the event's coordinates against the drawer's bounds from getLocationInWindow, with
     * the edges counted as inside. A null drawer counts as outside.
     */
    public boolean isTouchInsideDrawer(GlobalWidgetDrawerContainer globalWidgetDrawerContainer, MotionEvent motionEvent) {
        if (globalWidgetDrawerContainer == null) {
            Logger.d("Launcher.GlobalAllWidget", "isInGlobalWidget. drawerContainer is null!");
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int[] location = new int[2];
        int width = globalWidgetDrawerContainer.getWidth();
        int height = globalWidgetDrawerContainer.getHeight();
        globalWidgetDrawerContainer.getLocationInWindow(location);
        float left = location[0];
        float top = location[1];
        return x >= left && x <= left + ((float) width) && y >= top && y <= top + ((float) height);
    }

    /**
     * Settles the views at one progress value using the same alpha and translation formulas as the
     * animator. An open then sets the bottom padding to the resulting translation and calls
     * setFrom(9) on the launcher's drawer. A close resets the scroll positions and finishes.
     * Example: an open with progress 1, startY 2400 and endY 420 gives translation 420 and padding
     * 420.
     */
    public final void applyAnimationProgress(boolean isOpen, float progress, int startY, float endY, float fromAlpha, float toAlpha) {
        float alpha = fromAlpha + ((toAlpha - fromAlpha) * progress);
        GlobalDragTips globalDragTips = this.dragTips;
        if (globalDragTips != null) {
            globalDragTips.setAlpha(alpha);
        }
        FrameLayout frameLayout = this.frameContainer;
        if (frameLayout != null) {
            frameLayout.setAlpha((this.maxAlpha * alpha) / 255.0f);
        }
        GlobalWidgetDrawerContainer globalWidgetDrawerContainer = this.drawerContainer;
        if (globalWidgetDrawerContainer != null) {
            globalWidgetDrawerContainer.setTranslationY(startY + ((endY - startY) * progress));
        }
        if (isOpen) {
            applyBottomPadding((int) (startY + ((endY - startY) * progress)));
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                DrawerContainerView drawerContainer = launcher.getDrawerContainer();
                if (drawerContainer != null) {
                    drawerContainer.setFrom(9);
                    return;
                }
                return;
            }
            return;
        }
        // Both the widget list and its recycler view scroll back before finish, as resetValues
        // also does.
        AllWidgetContainerView allWidgetContainerView = this.widgetContainerView;
        if (allWidgetContainerView != null) {
            allWidgetContainerView.resetScroll();
            if (this.widgetContainerView.getRecyclerView() != null) {
                this.widgetContainerView.getRecyclerView().resetScroll();
            }
        }
        Logger.d("Launcher.GlobalAllWidget", "openCloseAnimEnd isOpen false");
        finish();
    }

    /**
     * Hides the sheet without animation, hides the overlay and finishes. closeMirafenOverlayNow
     * does nothing when the remote client is null.
     */
    public void resetValues() {
        // Sends the sheet straight to the screen height with no animation and no alpha change.
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        GlobalWidgetDrawerContainer globalWidgetDrawerContainer = this.drawerContainer;
        if (globalWidgetDrawerContainer != null) {
            globalWidgetDrawerContainer.setTranslationY(screenHeight);
        }
        LightThread.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                GlobalWidgets.closeMirafenOverlayNow();
            }
        });
        AllWidgetContainerView allWidgetContainerView = this.widgetContainerView;
        if (allWidgetContainerView != null) {
            allWidgetContainerView.resetScroll();
            if (this.widgetContainerView.getRecyclerView() != null) {
                this.widgetContainerView.getRecyclerView().resetScroll();
            }
        }
        Logger.d("Launcher.GlobalAllWidget", "resetGlobalWidgetValues");
        finish();
    }

    /**
     * Covers only the next onPause, which resets the flag afterwards.
     */
    public void setSkipPauseHide(boolean skip) {
        this.skipPauseHide = skip;
    }

    /**
     * Each of the three views gets the padding only when the padding is smaller than the view's
     * height. A view that is not yet laid out, with height 0, or one that is too short keeps its
     * current padding. Example: padding 420 is applied to a 2000 px content view but skipped for a
     * view of height 0.
     */
    public void applyBottomPadding(int padding) {
        if (this.drawerContainer == null) {
            return;
        }
        View contentView = this.drawerContainer.getContentView();
        if (contentView != null && padding < contentView.getHeight()) {
            contentView.setPadding(0, 0, 0, padding);
        }
        View detailContainerView = this.drawerContainer.getDetailContainerView();
        if (detailContainerView != null && padding < detailContainerView.getHeight()) {
            detailContainerView.setPadding(0, 0, 0, padding);
        }
        View moreWidgetDetailContainerView = this.drawerContainer.getMoreWidgetDetailContainerView();
        if (moreWidgetDetailContainerView != null && padding < moreWidgetDetailContainerView.getHeight()) {
            moreWidgetDetailContainerView.setPadding(0, 0, 0, padding);
        }
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View view, boolean pressMotionEventInTargetView, boolean isFromThemeProvider) {
        return null;
    }

    /**
     * 1 means the more-widget detail mode read from the launch intent's moreWidgetPop extra.
     */
    public int getOpenMode() {
        return this.openMode;
    }
}
