/*
 * Shows a page loaded from a separate plugin package in a full-screen container beside the
 * launcher workspace, and moves it in and out as the user drags sideways. The horizontal scroll
 * position is the state: zero means the plugin page fully covers the screen, and one page width
 * (sign-adjusted for RTL) means it is off screen. Drags arrive through the view's own intercept
 * and touch handlers, or through handleTouchEvent when a caller passes events in; both follow the
 * finger with moveByDelta and end in snapToPage, which runs the scroller. computeScroll advances
 * the animation, dispatchDraw fades the background and shifts the workspace, hotseat and page
 * indicator to match, and onMovingEnd settles visibility and wallpaper and tells the plugin view
 * by reflection. The plugin view is built on a background thread through a DexClassLoader, and
 * static flags cache whether the plugin is installed and enabled in settings.
 */
package com.evmerel.launcher2.launcheroverlay;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import app.launcher.config.NavBarManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.plugin.PluginClassLoaderHelper;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import app.nightmode.NightModeHelper;
import com.evmerel.launcher2.ui.Workspace;
import app.launcher.contract.BaseListener;
import app.uninstall2.PresenterView;
import com.evmerel.launcher2.ui.EaseOutQuintInterpolator;
import app.grid.SplineScroller;
import com.evmerel.launcher2.util.LauncherSettingsUtil;
import com.evmerel.launcher2.util.DeviceUtils;
import com.android.launcher3.util.LogUtils;
import sysutil.SystemServices;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;

/**
 * Presents the plugin page and its motion; the constructor registers the instance with
 * MiraFenStateManager, so the state manager and this view refer to each other.
 */
public class CustomLayoutContainerClassLoader extends FrameLayout implements PresenterView {
    private static final String TAG = "Launcher.CustomLayoutContainer";
    /**
     * Animates snaps between scroll 0 and one page width; computeScroll reads it on every frame.
     */
    private SplineScroller scroller;
    private Workspace workspace;
    private Launcher launcher;
    private LayoutInflater layoutInflater;
    /**
     * Distance between the two rest positions, read once at construction; every modulus, clamp and
     * fraction below divides by or bounds with it.
     */
    private int pageWidth;
    /**
     * Set from outside and read by isInterceptingMoving; cleared in onMovingEnd and when a DOWN is
     * rejected during a move back to the launcher.
     */
    private boolean intercept = false;
    private BaseListener presenter;
    private OnMovingEndListener movingEndListener;
    /**
     * Lets handleTouchEvent follow the finger; each UP or CANCEL and each leftward exit clears it,
     * so a caller must set it again for every gesture.
     */
    private boolean movingOutEnabled = false;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int maxFlingVelocity;
    private int downX = 0;
    private int downY = 0;
    private int lastX;
    private int lastY;
    /**
     * 0 while no drag is recognised, 1 once determineScrollingStart or a caught animation starts a
     * drag; only resetTouchState and the DOWN branch of onInterceptTouchEvent set it back to 0.
     */
    private int touchState = 0;
    private boolean isMoving = false;
    /**
     * Target page of the current snap, 0 for the plugin page and 1 for the launcher, -1 when none;
     * onMovingEnd resets it.
     */
    private int nextPage = -1;
    /**
     * Set when a DOWN stops the scroller, so the following UP snaps to a page boundary if the
     * scroll was left between pages.
     */
    private boolean needCheckWhenUp = false;
    /**
     * True once the plugin view (or the permission page on first load) is in place; removeAllViews
     * clears it.
     */
    private boolean mirafenViewPrepared = false;
    private View loadingView;
    private boolean remoteLoadStarted = false;
    /**
     * Set to true in dispatchTouchEvent on each UP or CANCEL.
     */
    private boolean upReceived = false;
    /**
     * The plugin's root view, reached only through reflection for its onMovingIn and onMovingOut
     * methods and its news full-screen field.
     */
    private View mainView = null;
    private View permissionView = null;
    /**
     * Set by startMoving and consumed once by snapToPage(0), so the first-time dialog is
     * considered once per movement.
     */
    private boolean movingStarted = false;
    public boolean autoOpen = false;
    private Toast toast;
    /**
     * Mirrors the persisted first-load setting; while true, the first arrival on the plugin page
     * asks the user for consent.
     */
    private boolean firstTimeLoad = false;
    private AlertDialog alertDialog = null;
    /**
     * Keeps the move-in event report to one per stay on the plugin page; notifyMovingOut clears
     * it.
     */
    private boolean movingInReported = false;
    /**
     * Last fraction of the page the container is scrolled away, from 0 (fully shown) to 1 (off
     * screen); updateBackgroundAlpha only repaints when it changes.
     */
    private float alphaProgress;

    /**
     * Static, so it is shared by every instance; isMiraFenEnable reads it together with the APK
     * flag.
     */
    public static void setMirafenEnableSetting(boolean enabled) {
        CustomLayoutContainerClassLoader.mirafenEnabledSetting = enabled;
    }

    /**
     * 设置中是否开启了 Mirafen
     */
    private static boolean mirafenEnabledSetting = true;
    /**
     * Written only by checkMirafenApk and false until that runs, so isApkEnabled and
     * isMiraFenEnable report false before the first check.
     */
    private static boolean mirafenApkEnabled;

    public CustomLayoutContainerClassLoader(Context context) {
        this(context, null);
    }

    public CustomLayoutContainerClassLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLayoutContainerClassLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The context must be a Launcher, since it is cast without a check; the container starts GONE
     * and becomes visible only when startMoving runs.
     */
    public CustomLayoutContainerClassLoader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        launcher = (Launcher) context;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setVisibility(GONE);
        scroller = new SplineScroller(context, new EaseOutQuintInterpolator());
        pageWidth = LauncherEnvironmentManager.getInstance().getPageWidth();

        loadingView = LayoutInflater.from(context)
                .inflate(R.layout.common_loadingprogressdialog, this, false);
        NightModeHelper.resetNightMode(loadingView);

        NightModeHelper.resetNightMode(this);
        MiraFenStateManager.getInstance().setContainer(this);
    }

    /**
     * Moves the workspace, hotseat and page indicator together so the launcher slides as one
     * piece; the workspace reference is fetched lazily because it may not exist at construction.
     */
    private void setWorkspaceTranslationX(float translationX) {
        if (workspace == null) {
            workspace = launcher.getWorkspace();
        }
        workspace.setTranslationX(translationX);
        launcher.getHotseat().setTranslationX(translationX);
        launcher.getPageIndicator().setTranslationX(translationX);
    }

    /**
     * 初始化hiboard设置
     */
    public static void initMirafenEnable(Context context) {
        // Refreshes the cached APK state first, so the check below uses the package manager's
        // current answer rather than a stale flag.
        checkMirafenApk();
        boolean enabled = isApkEnabled();
        String message;
        // Without the APK the settings are never read and Mirafen stays disabled.
        if (!enabled) {
            message = "initMirafenEnable, mirafen not installed, return";
        } else {
            // Setting type 0 reads one system key and any other type reads a second key; a missing
            // key counts as 1 (on), and either way the feature config must also support the page.
            int mode = LauncherEnvironmentManager.getInstance().getMiraFenSettingType();
            ContentResolver resolver = context.getContentResolver();
            if (mode == 0) {
                enabled = (Settings.System.getInt(resolver, "mirafen_enabled", 1) == 1)
                        && LauncherEnvironmentManager.getInstance().getFeatureConfig().isMiraFenSupported();
            } else {
                enabled = (Settings.System.getInt(resolver, "launcher_mirafen_enabled_two", 1) == 1)
                        && LauncherEnvironmentManager.getInstance().getFeatureConfig().isMiraFenSupported();
            }
            message = "initMirafenEnable, mirafenEnable = " + enabled;
        }
        LogUtils.i(TAG, message);
        // Publishes the single result to both the environment manager and the static setting flag,
        // so the two stay in agreement.
        LauncherEnvironmentManager.getInstance().setMiraFenEnabled(enabled);
        setMirafenEnableSetting(enabled);
    }

    /**
     * mirafen apk 是否可用
     * 不需要循环调用 {@link android.content.pm.PackageManager#getApplicationInfo}
     */
    public static boolean isApkEnabled() {
        return mirafenApkEnabled;
    }

    /**
     * Returns true when it started a snap, which lets onTouchEvent skip its own snap for the same
     * UP. Example with pageWidth 1080: scroll 540 leaves 540 % 1080 = 540, so it snaps; scroll 0
     * or 1080 leaves 0 and it does nothing. The flag is cleared in both cases.
     */
    private boolean handleSpecialUp(int x) {
        LogUtils.d(TAG, "handleSpecialUp, mNeedCheckWhenUp=" + needCheckWhenUp);
        boolean snap = false;
        if (needCheckWhenUp) {
            if (getScrollX() % pageWidth != 0) {
                snap = true;
                snapToNearestPage(x);
            }
            needCheckWhenUp = false;
        }
        return snap;
    }

    private void snapToNearestPage(int x) {
        // Relies on the tracker having been created by addVelocityMovement at the start of the
        // same event handler.
        final VelocityTracker velocityTracker = this.velocityTracker;
        // Velocity is in pixels per second, capped at the system maximum fling velocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        // Measured from the DOWN position, so this is the whole drag, not the last step.
        int xDistance = x - downX;
        float xVelocity = velocityTracker.getXVelocity();
        boolean isSignificantMove = Math.abs(xDistance) > 25
                && Math.abs(xVelocity) > 1500;
        // A fling needs more than 25 px of travel, more than 1500 px/s and both pointing the same
        // way. Example: travel -200 and velocity -3000 is a fling; travel 30 and velocity +2000
        // with the finger turning back (-30) is not.
        boolean isFling = isSignificantMove && Math.signum(xDistance) == Math.signum(xVelocity);
        if (!isFling) {
            // Without a fling the nearer page wins: more than half a page of scroll (sign-adjusted
            // for RTL) returns to the launcher (1), otherwise Mirafen (0).
            if ((getScrollX() * 1.0f / (DeviceUtils.getLayoutDirectionSign() * pageWidth)) > 0.5f) {
                nextPage = 1;
            } else {
                nextPage = 0;
            }
        } else {
            // In LTR a rightward fling (positive travel) brings the plugin page in (0) and a
            // leftward one returns to the launcher (1); RTL swaps them. Example: LTR, travel -200
            // at -3000 px/s gives page 1.
            if (xDistance > 0) {
                nextPage = DeviceUtils.isLayoutRtl() ? 1 : 0;
            } else {
                nextPage = DeviceUtils.isLayoutRtl() ? 0 : 1;
            }
        }

        snapToPageDefault(nextPage);
    }

    /**
     * Each handler adds its event here first; the tracker is recycled on UP or CANCEL by
     * releaseVelocityTracker.
     */
    private void addVelocityMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 400 is the base passed as velocity; snapToPage turns it into a duration proportional to the
     * remaining distance.
     */
    private void snapToPageDefault(int page) {
        snapToPage(page, 400);
    }

    /**
     * Only ever raises touchState to 1; it never clears it. A drag starts when horizontal travel
     * from DOWN exceeds the touch slop and the angle from horizontal is at most 60 degrees.
     */
    private void determineScrollingStart(MotionEvent ev) {
        LogUtils.d(TAG, "determineScrollingStart, mTouchState = " + touchState);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Check if the user meant to scroll
        int xDiff = Math.abs(x - downX);
        int yDiff = Math.abs(y - downY);
        if (xDiff <= touchSlop) {
            return;
        }

        /**
         * 只要滑动角度小于60度，就认为是横向滑动
         */
        if ((float) Math.atan(yDiff * 1.0f / xDiff) > 60f / 180f * Math.PI) {
            return;
        }
        touchState = 1;
    }

    /**
     * 判断hiboard页在当前launcher上是否可用
     * 不需要循环调用{@link android.content.pm.PackageManager#getApplicationInfo }
     */
    public static boolean isMiraFenEnable() {
        if (!mirafenEnabledSetting || !mirafenApkEnabled) {
            LogUtils.d(TAG, "isMiraFenEnable, mIsMiraFenEnabledInSetting="
                    + mirafenEnabledSetting + ", mIsApkEnable=" + mirafenApkEnabled);
            return false;
        }
        return true;
    }

    /**
     * Caches the package's enabled state in the static flag; a missing package sets the flag to
     * false.
     */
    public static void checkMirafenApk() {
        PackageManager pm = SystemServices.getPackageManager();
        boolean installed;
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.vivo.mirafen", 0);
            if (info != null) {
                installed = info.enabled;
                if (!installed) {
                    LogUtils.w(TAG, "MiraFen apk was disabled");
                }
                mirafenApkEnabled = installed;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            LogUtils.w(TAG, "can not find mirafen apk, may be not preload");
            mirafenApkEnabled = installed;
        }
    }

    /**
     * The finger delta is amplified by 1.3 and the result is clamped between the two rest
     * positions. Example LTR, pageWidth 1080: scroll 1000 and a delta of 100 gives 1000 + 130 =
     * 1130, clamped to 1080.
     */
    private void moveByDelta(int dX) {
        dX = (int) (dX * 1.3f);
        int x = 0;
        // No movement at all while Mirafen is disabled in settings or its APK is unavailable.
        if (!isMiraFenEnable()) {
            return;
        }
        if (DeviceUtils.isLayoutRtl()) {
            // In RTL the range runs from the sign-adjusted page width up to 0, the mirror of the
            // LTR range.
            x = Math.min(Math.max(getScrollX() + dX, pageWidth * DeviceUtils.getLayoutDirectionSign()), 0);
        } else {
            x = Math.max(Math.min(getScrollX() + dX, pageWidth), 0);
        }
        scrollTo(x, 0);
    }

    public static boolean getMirafenEnableSetting() {
        return mirafenEnabledSetting;
    }

    /**
     * Runs after each draw and derives the fade and the launcher offset from the current scroll
     * alone, so both follow drags and animations alike.
     */
    private void updateBackgroundAlpha() {
        int rawX = getScrollX();
        // Example pageWidth 1080, LTR: scroll 270 gives 270 / 1080 = 0.25, so the background alpha
        // becomes (1 - 0.25) * 255 = 191.
        float progress = DeviceUtils.getLayoutDirectionSign() * (rawX % pageWidth) * 1.0f / pageWidth;

        if (Float.compare(alphaProgress, progress) != 0) {
            alphaProgress = progress;
            // A page-aligned scroll gives a modulus of 0 at both ends, so the raw scroll decides:
            // a full page off screen means 1, scroll 0 means fully shown.
            if (alphaProgress == 0) {
                if (rawX == (pageWidth * DeviceUtils.getLayoutDirectionSign())) {
                    alphaProgress = 1.0f;
                } else {
                    alphaProgress = 0.0f;
                }
            }
            // The workspace, hotseat and indicator are shifted by the uncovered distance so they
            // slide together with the Mirafen page. At scroll 0 they sit one page width away; at a
            // full page they return to 0.
            setWorkspaceTranslationX(DeviceUtils.getLayoutDirectionSign()
                    * pageWidth - rawX);
            // The fade is applied only when the container holds a child view.
            if (getChildCount() != 0) {
                Drawable background = getBackground();
                //背景透明度逐渐变换
                if (background != null) {
                    background.setAlpha((int) ((1 - alphaProgress) * 255));
                }
            }
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 开始移动hiboard页面
     */
    private void startMoving() {
        if (LogUtils.sDebug) {
            LogUtils.d(TAG, "CustomLayoutContainer start moving");
        }
        isMoving = true;
        movingStarted = true;
        // A hidden container is first placed a full page off screen, so it slides in from the edge
        // instead of appearing at a stale scroll.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            setScrollX(pageWidth * DeviceUtils.getLayoutDirectionSign());
        }
        // The hardware layer is used while moving and removed again in onMovingEnd.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Posted by snapToPage for the animation duration plus 100 ms; if the scroller is still
     * running then, it stops it and forces the end-of-move work. It does nothing when the scroller
     * has finished or no move is active.
     */
    private Runnable endMovingRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "endMovingRun-run" + ", isFinished=" + scroller.isFinished()
                    + ", mIsMoving=" + isMoving);
            if (scroller.isFinished() || !isMoving) {
                return;
            }
            LogUtils.d(TAG, "endMovingRun-run" + ", finalX=" + scroller.getFinalX()
                    + ", getScrollX=" + getScrollX());
            scroller.abortAnimation();
            onMovingEnd();
        }
    };

    /**
     * computeScroll calls this on every pass where the scroller has finished, the scroll is
     * page-aligned and no drag is active, so it can run more than once for one move;
     * movingInReported keeps the move-in report from repeating.
     */
    private void onMovingEnd() {
        LogUtils.i(TAG, "customLayoutContainer onMovingEnd. mNextPage=" + nextPage);
        // The watchdog is no longer needed once the move has ended here.
        launcher.getHandler().removeCallbacks(endMovingRunnable);
        if (workspace == null) {
            workspace = launcher.getWorkspace();
        }
        isMoving = false;
        movingStarted = false;
        setLayerType(View.LAYER_TYPE_NONE, null);
        if (workspace != null) {
            workspace.resetOverlayState(0, 0);
        }
        if (workspace != null) {
            workspace.onOverlayMovingEnd();
        }
        setIntercept(false);
        // Scroll direction decides the resting page: a positive scroll (negative in RTL) means the
        // container ended off screen, so it is hidden and the workspace returns to place. A scroll
        // of exactly zero means Mirafen is fully shown.
        if (DeviceUtils.isLayoutRtl() ? getScrollX() < 0 : getScrollX() > 0) {
            setWorkspaceTranslationX(0);
            setVisibility(View.GONE);
            if (movingOutEnabled) {
                movingOutEnabled = false;
            }
            notifyMovingOut();
        } else if (getScrollX() == 0) {
            setWorkspaceTranslationX(pageWidth);
            Drawable background = getBackground();
            if (background != null && background.getAlpha() != 255) {
                LogUtils.d(TAG, "onMovingEnd, background alpha error! " + background.getAlpha());
                background.setAlpha(255);
            }
            notifyMovingIn();
        }
        // Update wallpaper state when moving ends
        if (LauncherSettingsUtil.isMiraFenFirstLoad(true)) {
            if (nextPage == 0) {
                if (!isInNewsFullScreen()) {
                    LauncherWallpaperManager.getInstance().setWindowBackgroundColor(Color.BLACK,
                            "onMovingEnd");
                }
                LauncherWallpaperManager.setWallpaperVisible(
                        Launcher.getInstance(), false, "onMovingEnd");
                LauncherWallpaperManager.getInstance().applyHomeIndicatorState(
                        Launcher.getInstance(), 1, "onMovingEnd");
            } else if (nextPage == 1) {
                LauncherWallpaperManager.getInstance().setWindowBackgroundColor(-2,
                        "onMovingEnd");
                LauncherWallpaperManager.setWallpaperVisible(
                        com.evmerel.launcher2.Launcher.getInstance(), true, "onMovingEnd");
                LauncherWallpaperManager.getInstance().applyHomeIndicatorState(
                        com.evmerel.launcher2.Launcher.getInstance(), -2, "onMovingEnd");
            }
        } else {
            // After the first load, multi-window mode uses the wallpaper manager's background
            // color instead of black, and the wallpaper returns according to the system config.
            if (nextPage == 0) {
                LauncherWallpaperManager.setWallpaperVisible(
                        com.evmerel.launcher2.Launcher.getInstance(), false, "onMovingEnd");
                if (!isInNewsFullScreen()) {
                    if (launcher.isInMultiWindowMode()) {
                        int color = LauncherWallpaperManager.getInstance().getBgColor();
                        LauncherWallpaperManager.getInstance().setWindowBackgroundColor(color,
                                "onMovingEnd");
                    } else {
                        LauncherWallpaperManager.getInstance().setWindowBackgroundColor(Color.BLACK,
                                "onMovingEnd");
                    }
                }
                LauncherWallpaperManager.getInstance().applyHomeIndicatorState(
                        com.evmerel.launcher2.Launcher.getInstance(), -2, "onMovingEnd");
            } else if (nextPage == 1) {
                LauncherWallpaperManager.getInstance().setWindowBackgroundColor(-2,
                        "onMovingEnd");
                LauncherWallpaperManager.setWallpaperVisible(
                        com.evmerel.launcher2.Launcher.getInstance(),
                        LauncherEnvironmentManager.getInstance().getSystemConfig().isWallpaperVisible(), "onMovingEnd");
                LauncherWallpaperManager.getInstance().applyHomeIndicatorState(
                        com.evmerel.launcher2.Launcher.getInstance(), -2, "onMovingEnd");
            }
        }
        // Clearing the target lets dispatchTouchEvent accept DOWN events again.
        nextPage = -1;
        // The listener is told only when the launcher reports no overlay showing.
        if (movingEndListener != null && !launcher.isOverlayShowing()) {
            movingEndListener.onMovingEnd();
        }
    }

    /**
     * Calls the plugin view's public no-argument onMovingIn by reflection; a missing method or an
     * exception inside it is logged and ignored.
     */
    private void notifyMovingIn() {
        LogUtils.d(TAG, "onMovingIn");
        View mainView = this.mainView;
        if (mainView != null) {
            try {
                mainView.getClass().getMethod("onMovingIn").invoke(mainView);
            } catch (Exception e) {
                LogUtils.e(TAG, "load mainview fail", e);
            }
        }
        // The event is reported once per stay on the plugin page, even though onMovingEnd may run
        // repeatedly.
        if (!movingInReported) {
            movingInReported = true;
            VCodeDataReport.getInstance(getContext()).reportEvent("001|002|50|097", false);
        }
    }

    /**
     * Calls the plugin view's onMovingOut the same way as notifyMovingIn, and re-arms the move-in
     * report.
     */
    private void notifyMovingOut() {
        LogUtils.d(TAG, "onMovingOut");
        View mainView = this.mainView;
        if (mainView != null) {
            try {
                mainView.getClass().getMethod("onMovingOut").invoke(mainView);
            } catch (Exception e) {
                LogUtils.e(TAG, "load mainview fail", e);
            }
        }
        if (movingInReported) {
            movingInReported = false;
        }
    }

    private void resetTouchState() {
        LogUtils.d(TAG, "resetTouchState");
        touchState = 0;
    }

    /**
     * 移动到相应的Hiboard页或者启动器的首屏
     * @param page 0：Hiboard页，1：启动器首屏
     * @param velocity 用于计算移动时长的基准值
     */
    public void snapToPage(int page, int velocity) {
        if (LogUtils.sDebug) {
            LogUtils.d(TAG, "snapToPage， page: " + page);
        }

        int delta = 0;
        if (page == 0) {
            delta = -getScrollX();
            //首次移动到 Mirafen 时，弹出开启对话框
            if (movingStarted) {
                movingStarted = false;
                if (!LauncherEnvironmentManager.getInstance().isMiraFenPermissionExempt()
                        && firstTimeLoad) {
                    // The global setting reads 0 when missing; 0 is taken as the setup wizard
                    // being closed, and otherwise the first-load state is cleared without asking.
                    boolean isSetupWizardClosed = Settings.Global.getInt(
                            launcher.getContentResolver(), "smart_launcher", 0)
                            == 0;
                    LogUtils.d(TAG, "snapToPage isSetupWizardClosed:" + isSetupWizardClosed);
                    if (isSetupWizardClosed) {
                        showMirafenOpenDialog();
                        applyBlurBackground();
                    } else {
                        firstTimeLoad = false;
                        LauncherSettingsUtil.setMiraFenFirstLoad(false);
                    }
                }
            }
        } else if (page == 1) {
            delta = pageWidth * DeviceUtils.getLayoutDirectionSign() - getScrollX();
        }

        // Any snap away from the Mirafen page closes the open dialog so it cannot remain over the
        // launcher's first screen.
        if (page != 0) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        // Stopping a running animation makes the new snap start from the current scroll.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int duration;
        // Duration scales with the remaining distance as a fraction of a page; moving to the
        // Mirafen page is 1.5x slower than moving back. Example: velocity 400, page 0, delta equal
        // to a full page gives 400 * 1.5 = 600 ms; page 1 over half a page gives 400 * 0.8 * 0.5 =
        // 160 ms.
        duration = Math.abs((int) (velocity * ((page == 0 ? 1.5f : 0.8f) * Math.abs(delta) / pageWidth)));
        launcher.getHandler().removeCallbacks(endMovingRunnable);
        // Reschedules the watchdog for this snap, replacing any earlier one.
        launcher.getHandler().postDelayed(endMovingRunnable, duration + 100);

        scroller.startScroll(getScrollX(), 0, delta, 0, duration);

        // The invalidate starts the frames in which computeScroll advances the scroller.
        invalidate();
    }

    /**
     * Handles events passed in by a caller rather than through this view's own dispatch; it
     * follows the finger only while movingOutEnabled is set.
     */
    public void handleTouchEvent(MotionEvent ev) {
        addVelocityMovement(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        final int action = ev.getActionMasked();
        if (workspace == null) {
            workspace = launcher.getWorkspace();
        }
        LogUtils.d(TAG, "handleTouchEvent, onTouchEvent ev : " + ev.toString());
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Scroll to follow the motion event
                if (x < downX && !DeviceUtils.isLayoutRtl() && !launcher.isOverlayShowing()) {
                    if (isInterceptingMoving()) {
                        LogUtils.d(TAG, "not in customLayoutContainer screen, "
                                + "reset the intercept setting");
                        setIntercept(false);
                        if (movingOutEnabled) {
                            movingOutEnabled = false;
                            resetTouchState();
                            snapToNearestPage(lastX);
                            releaseVelocityTracker();
                        }
                        break;
                    }
                }
                // These branches only log.
                if (x < downX && workspace != null) {
                    LogUtils.d(TAG, "handleTouchEvent ACTION_MOVE, workspace translationX = " + workspace.getTranslationX());
                } else if (workspace == null) {
                    LogUtils.d(TAG, "handleTouchEvent ACTION_MOVE, mWorkspace is null");
                }

                // The first MOVE events wait until determineScrollingStart accepts the drag; after
                // that each event scrolls by the difference from the previous x.
                if (movingOutEnabled) {
                    if (touchState == 1) {
                        moveByDelta(lastX - x);
                    } else {
                        //检查当前的 action 是否满足横向移动的条件
                        determineScrollingStart(ev);
                        //满足条件，开始滚动页面
                        if (touchState == 1) {
                            startMoving();
                        }
                    }
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing movingOutEnabled here means later forwarded events are ignored until a
                // caller enables it again.
                if (movingOutEnabled) {
                    movingOutEnabled = false;
                    resetTouchState();
                    snapToNearestPage(lastX);
                    releaseVelocityTracker();
                }
                break;
            // Records the gesture origin and cancels any pending watchdog; touchState is left as
            // it is.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                launcher.getHandler().removeCallbacks(endMovingRunnable);
                break;
        }
    }

    public void setMovingEndListener(OnMovingEndListener listener) {
        movingEndListener = listener;
    }

    /**
     * 设置自动打开Hiboard页开关
     * @param isAutoeOpen 自动打开Hiboard页开关
     * @param source 调用方
     */
    public void setAutoOpenMirafen(boolean isAutoeOpen, String source) {
        LogUtils.d(TAG, "set auto open mirafen : " + isAutoeOpen + ",  caller = " + source);
        autoOpen = isAutoeOpen;
    }

    /**
     * 检查hiboard 页面是否准备就绪
     * 已就绪时，若设置可用而apk不可用，则重新检查apk
     */
    public void checkMirafenViewPrepared() {
        LogUtils.d(TAG, "checkMirafenViewPrepared hioard view prepared: "
                + mirafenViewPrepared);
        if (mirafenViewPrepared) {
            // The APK is checked again only when settings allow the page but the cached APK flag
            // is false.
            boolean apkEnable = isApkEnabled();
            LogUtils.d(TAG, "check mirafen apk is enable : " + apkEnable);
            boolean settingEnable = MiraFenStateManager.getInstance().isMiraFenSettingEnabled();
            LogUtils.d(TAG, "check mirafen settings is enable : " + settingEnable);
            if (settingEnable && !apkEnable) {
                //Mirafen 配置可用，但apk不可用，检查apk是否可用
                checkMirafenApk();
            }
        } else {
            //Mirafen 视图未准备好
            MiraFenStateManager.getInstance().prepareMiraFenView();
        }
    }

    /**
     * While the scroller runs, each frame applies its position and requests another frame. Once it
     * has finished, a page-aligned scroll with no drag ends the move: with pageWidth 1080, scroll
     * 1080 or 0 qualifies and scroll 500 does not.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                if (getScrollX() != scroller.getCurrX() || getScrollY() != scroller.getCurrY()) {
                    scrollTo(scroller.getCurrX(), scroller.getCurrY());
                }
                invalidate();
            }
        } else if (getScrollX() % pageWidth == 0 && touchState == 0) {
            onMovingEnd();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, then the fade and the launcher offset are updated for this
        // frame.
        super.dispatchDraw(canvas);
        updateBackgroundAlpha();
    }

    /**
     * 正在移回 launcher 的过程中收到 DOWN 事件时，取消拦截并放弃本次事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN && nextPage == 1) {
            LogUtils.d(TAG, "customLayoutContainer is moving to launcher and got DOWN action");
            intercept = false;
            return false;
        }
        // UP and CANCEL are recorded before normal dispatch.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            upReceived = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows a short toast while the plugin view is not ready, reusing one toast so repeated calls
     * update it rather than stack; it returns the intercept flag whether or not the view is ready.
     */
    public boolean checkMirafenReadyAndIntercept() {
        if (!mirafenViewPrepared) {
            //mirafen not prepared, remind user wait
            String text = getResources().getString(R.string.global_search_preparing);
            if (toast == null) {
                toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        }
        return intercept;
    }

    /**
     * True only while interception is on and a move is in progress.
     */
    public boolean isInterceptingMoving() {
        LogUtils.i(TAG, "isInterceptTouchEvent"
                + ", mIntercept: " + intercept
                + ", mIsMoving: " + isMoving);
        return intercept && (isMoving);
    }

    public boolean isMirafenViewPrepared() {
        return mirafenViewPrepared;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    @Override
    public BaseListener getPresenter() {
        return presenter;
    }

    public void snapToLauncher() {
        snapToPageDefault(1);
    }

    /**
     * startMoving runs first so the container is visible and a page off screen before the
     * animation, and so snapToPage(0) sees movingStarted for the first-time dialog.
     */
    public void snapToMiraFen() {
        LogUtils.d(TAG, "snapToMiraFen.....");
        startMoving();
        snapToPageDefault(0);
    }

    /**
     * 加载 mirafen 页面
     * 首次加载且开机向导已关闭时，先显示权限请求页面；否则直接加载页面
     */
    public void loadMiraFenView() {
        LogUtils.i(TAG, "start loading mirafen view");
        remoteLoadStarted = true;
        firstTimeLoad = LauncherSettingsUtil.isMiraFenFirstLoad(true);
        if (firstTimeLoad) {
            // The view counts as prepared as soon as the first-load path starts, so
            // checkMirafenViewPrepared does not request another preparation while the permission
            // page is up.
            mirafenViewPrepared = true;
            // With the exemption, the first-load state is cleared and the plugin view loads at
            // once.
            if (LauncherEnvironmentManager.getInstance().isMiraFenPermissionExempt()) {
                LauncherSettingsUtil.setMiraFenFirstLoad(false);
                LoadMiraFenTask task = new LoadMiraFenTask();
                // Each load creates its own cached thread pool to run the task.
                task.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                boolean isSetupWizardClosed = Settings.Global.getInt(launcher.getContentResolver(),
                        "smart_launcher", 0) == 0;
                LogUtils.d(TAG, "loadRemoteMiraFenView isSetupWizardClosed:" + isSetupWizardClosed);
                if (isSetupWizardClosed) {
                    layoutInflater = LayoutInflater.from(getContext());
                    permissionView = layoutInflater.inflate(R.layout.permission_request_layout, null, false);
                    if (permissionView != null) {
                        this.addView(permissionView);
                        NavBarManager navBarManager = NavBarManager.getInstance();
                        // The bottom padding equals the navigation bar height when one is shown,
                        // so the permission page is not covered by it.
                        if (navBarManager.getNavHeight() > 0) {
                            permissionView.setPadding(getResources().getDimensionPixelSize(
                                            R.dimen.mirafen_permission_left), 0,
                                    0, navBarManager.getNavHeight());
                        } else {
                            permissionView.setPadding(getResources().getDimensionPixelSize(
                                            R.dimen.mirafen_permission_left), 0,
                                    0, 0);
                        }
                    }
                } else {
                    LoadMiraFenTask task = new LoadMiraFenTask();
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        } else {
            LoadMiraFenTask task = new LoadMiraFenTask();
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated snaps to the plugin page do not
     * stack dialogs.
     */
    public void showMirafenOpenDialog() {
        if (launcher != null) {
            if (alertDialog != null && alertDialog.isShowing()) {
                return;
            }
            // The inflater is set only in loadMiraFenView's permission branch, which is the path
            // that sets firstTimeLoad and leads here.
            View diglogView = layoutInflater.inflate(R.layout.mirafen_open_dialog, null);
            alertDialog = new AlertDialog.Builder(launcher)
                    .setTitle(R.string.mirafen_text)
                    .setView(diglogView)
                    .setNegativeButton(getResources().getString(R.string.mirafen_permission_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogUtils.d(TAG, "setNegativeButton");
                                    // Declining returns to the launcher and restores the
                                    // wallpaper, window background and home indicator.
                                    snapToLauncher();
                                    LauncherWallpaperManager.getInstance().setWindowBackgroundColor(-2, "onMovingEnd");
                                    LauncherWallpaperManager.setWallpaperVisible(
                                            com.evmerel.launcher2.Launcher.getInstance(), true, "onMovingEnd");
                                    LauncherWallpaperManager.getInstance().applyHomeIndicatorState(
                                            com.evmerel.launcher2.Launcher.getInstance(),
                                            -2, "onMovingEnd");
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(getResources().getString(R.string.mirafen_permission_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LogUtils.d(TAG, "setPositiveButton");
                                    // Accepting clears the persisted first-load state and rereads
                                    // it, removes the permission page and starts loading the
                                    // plugin view.
                                    LauncherSettingsUtil.setMiraFenFirstLoad(false);
                                    firstTimeLoad = LauncherSettingsUtil.isMiraFenFirstLoad(true);
                                    CustomLayoutContainerClassLoader.this.removeView(permissionView);
                                    LauncherWallpaperManager.getInstance().setWindowBackgroundColor(Color.BLACK, "onMovingEnd");
                                    LauncherWallpaperManager.setWallpaperVisible(
                                            com.evmerel.launcher2.Launcher.getInstance(), false, "onMovingEnd");
                                    LauncherWallpaperManager.getInstance().applyHomeIndicatorState(
                                            com.evmerel.launcher2.Launcher.getInstance(), 1, "onMovingEnd");
                                    LoadMiraFenTask task = new LoadMiraFenTask();
                                    task.executeOnExecutor(Executors.newCachedThreadPool());
                                }
                            })
                    .create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtils.d(TAG, "onDismiss hiBoardfirstTimeLoad:" + firstTimeLoad);
                    // firstTimeLoad is still true only if the dialog closed without acceptance,
                    // and then the container returns to the launcher.
                    if (firstTimeLoad) {
                        snapToLauncher();
                        LauncherWallpaperManager.getInstance().setWindowBackgroundColor(-2, "onMovingEnd");
                        LauncherWallpaperManager.setWallpaperVisible(
                                com.evmerel.launcher2.Launcher.getInstance(), true, "onMovingEnd");
                        LauncherWallpaperManager.getInstance().applyHomeIndicatorState(
                                com.evmerel.launcher2.Launcher.getInstance(), -2, "onMovingEnd");
                    }
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Reads the plugin view's private boolean field mShowNewsTitle by reflection; it returns false
     * when there is no view or the field cannot be read.
     */
    public boolean isInNewsFullScreen() {
        LogUtils.d(TAG, "isInNewsFullScreen");
        boolean isFullScreen = false;
        View mainView = this.mainView;
        if (mainView != null) {
            try {
                Field field = mainView.getClass().getDeclaredField("mShowNewsTitle");
                field.setAccessible(true);
                isFullScreen = (Boolean) field.get(mainView);
            } catch (Exception e) {
                LogUtils.e(TAG, "load mainview fail", e);
            }
        }
        return isFullScreen;
    }

    public boolean isRemoteLoadStarted() {
        return remoteLoadStarted;
    }

    /**
     * Reads a boolean from the plugin package's manifest metadata, defaulting to true; any
     * exception, such as a missing package or no metadata, also leaves it true.
     */
    public void applyBlurBackground() {
        boolean showBlur = true;
        try {
            PackageManager pm = getContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo("com.vivo.mirafen", PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            showBlur = bundle.getBoolean("vivo.mirafen.show.blur.bg", true);
        } catch (Exception e) {
            LogUtils.e(TAG, "get mirafen flag error", e);
        }
        if (showBlur) {
            Drawable blur = LauncherWallpaperManager.getInstance().getDrawableIfAllowed(false);
            if (blur != null) {
                if (workspace == null) {
                    workspace = launcher.getWorkspace();
                }
                // With no launcher overlay showing, the blurred drawable starts fully transparent
                // and updateBackgroundAlpha fades it in as the page scrolls.
                if (!launcher.isOverlayShowing()) {
                    blur.setAlpha(0);
                }
                setBackground(blur);
            }
        }
    }

    public void clearMovingEndListener() {
        movingEndListener = null;
    }

    /**
     * Returns true once a drag is recognised, taking the rest of the gesture from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        addVelocityMovement(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && touchState == 1) {
            LogUtils.d(TAG, "customLayoutContainer intercept event.");
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                touchState = 0;
                int desX = Math.abs(scroller.getCurrX() - scroller.getFinalX());
                LogUtils.d(TAG, "onInterceptTouchEvent" + ", isFinished=" + scroller.isFinished()
                        + ", desX=" + desX + ", mTouchSlop = " + touchSlop);
                // A DOWN near the end of an animation stops it and waits for UP; otherwise the
                // running snap is caught and becomes a drag. Example touch slop 24: 10 px left to
                // go aborts, 300 px left starts a drag.
                if (scroller.isFinished() || desX < touchSlop) {
                    scroller.abortAnimation();
                    needCheckWhenUp = true;
                } else {
                    touchState = 1;
                }
                launcher.getHandler().removeCallbacks(endMovingRunnable);
                lastX = x;
                downX = x;
                lastY = y;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scroll to follow the motion event
                determineScrollingStart(ev);
                if (touchState == 1) {
                    startMoving();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A recognised drag would already be intercepted, so UP here only fixes a scroll
                // left between pages.
                resetTouchState();
                handleSpecialUp(x);
                releaseVelocityTracker();
                break;
        }
        return touchState == 1;
    }

    /**
     * Always returns true, so this view keeps every event of a gesture that reaches it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        addVelocityMovement(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                downX = x;
                lastY = y;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scroll to follow the motion event
                if (touchState == 1) {
                    moveByDelta(lastX - x);
                } else {
                    // In LTR a new drag is not detected while the container rests a full page off
                    // screen.
                    if (getScrollX() < pageWidth) {
                        determineScrollingStart(ev);
                        if (touchState == 1) {
                            startMoving();
                        }
                    }
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, "onTouchEvent action=" + action);
                // Only a recognised drag snaps: handleSpecialUp first, then the nearest page when
                // it did nothing.
                if (touchState != 1) {
                    // Do nothing
                } else if (!handleSpecialUp(lastX)) {
                    snapToNearestPage(lastX);
                }
                resetTouchState();
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    public boolean isAutoOpenMirafen() {
        return autoOpen;
    }

    /**
     * Removing all children also marks the Mirafen view as not prepared.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mirafenViewPrepared = false;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setMovingOutEnable(boolean enable) {
        movingOutEnabled = enable;
    }

    public void setPresenter(BaseListener presenter) {
        this.presenter = presenter;
    }

    /**
     * The argument must be a BaseListener; any other type fails the cast.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenter((BaseListener) presenter);
    }

    /**
     * Called at the end of onMovingEnd, only when the launcher reports no overlay showing.
     */
    public interface OnMovingEndListener {
        void onMovingEnd();
    }

    /**
     * Builds the plugin view on a background thread and adds it on the main thread in
     * onPostExecute.
     */
    private class LoadMiraFenTask extends AsyncTask<Void, Void, View> {
	    long startTime = 0;

	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected View doInBackground(Void... params) {
		startTime = System.currentTimeMillis();
		LogUtils.i(TAG, "------------start load mirafen remoteView, time: " + startTime);
		// The plugin class loader is given this class's loader, so plugin code can resolve the
		// launcher's classes through it.
		DexClassLoader remoteClassLoader = PluginClassLoaderHelper.getMiraFenClassLoader(getClass().getClassLoader());
		LogUtils.i(TAG, "berfore actual load, time consume: " + (System.currentTimeMillis() - startTime));
		try {
		    Class<?> applicationCls = remoteClassLoader
			    .loadClass("com.vivo.mirafen.MiraFenApplication");
		    // Needs a public no-argument constructor on the plugin application class.
		    Object instance = applicationCls.newInstance();
		    Method getViewMethod = applicationCls.getMethod("getView",
			    ClassLoader.class, Context.class);
		    // The plugin gets its own package context with its code included, so it resolves its
		    // own resources.
		    Context mirafenContext = LauncherApplication.getInstance()
			    .createPackageContext("com.vivo.mirafen",
				    Context.CONTEXT_INCLUDE_CODE
					    | Context.CONTEXT_IGNORE_SECURITY);
		    // The plugin entry point is reached only by reflection: getView(ClassLoader, Context)
		    // on a fresh MiraFenApplication instance. Any failure (class, method, package context)
		    // is logged and the field keeps its previous value, which is then returned.
		    mainView = (View) getViewMethod.invoke(instance,
			    remoteClassLoader, mirafenContext);
		} catch (Exception e) {
		    LogUtils.e(TAG, "error get view", e);
		}
		return mainView;
	    }

	    @Override
	    protected void onPostExecute(View view) {
		showLoadedView(view);
	    }

	    /**
	     * A null view changes nothing. Old children, including the permission page, are removed
	     * first; because removeAllViews clears the prepared flag, it is set again after the new
	     * view is added.
	     */
	    protected void showLoadedView(View view) {
		if (view != null) {
		    applyBlurBackground();
		    if (getChildCount() != 0) {
			removeAllViews();
		    }
		    addView(view);
		    NightModeHelper.resetNightMode(view);
		    mirafenViewPrepared = true;
		    LogUtils.i(TAG, "mirafen MainView load finish, time consume: "
			    + (System.currentTimeMillis() - startTime));
		}
	    }
    }
}
