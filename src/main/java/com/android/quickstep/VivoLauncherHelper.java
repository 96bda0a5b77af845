/*
 * Connects the launcher activity to the gesture and recents code. The launcher attaches itself
 * through onLauncherCreate and detaches through onLauncherDestroy. On create, an
 * ILauncherInterface implementation is handed to ServiceHolder, so gesture processors can read
 * launcher state and set the DragLayer's scale, alpha and pivot and the transition blur. The
 * helper keeps the app launch and app close AppTransitionAnimInfo objects and answers whether
 * launch or exit animations are still running. Two deferred queues hold work: mOnResumeCallbacks
 * runs on the next launcher resume, and mOnDisplayChangeCallbacks runs on a display change or
 * after an 800 ms main-thread timeout. Other methods wrap the Mirafen overlay client, status bar,
 * DragLayer accessibility, hidden app icons and launcher snapshots, and many do nothing when no
 * Launcher is attached.
 */
package com.android.quickstep;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.view.SurfaceControl;
import android.view.View;
import android.view.VivoAsyncAnimBoost;
import android.view.Window;

import androidx.annotation.Nullable;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.anim.AnimationHandler;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.otheractivity.MultiWindowGestureUiHelper;
import com.android.quickstep.gesture.otheractivity.VivoGestureAnimationController;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.gesture.remote.VivoRemoteAnimationGestureProcessor;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.TraceUtils;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.utils.WindowManagerUtils;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.ReflectionsForCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.TipsManager;
import com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient;

import app.perf.BoostThreadHelper;
import app.perf.PerformanceManager;

import launcher.transition.LauncherTransitionController;
import launcher.transition.BlurAnimController;

import iconstyle.VivoAnimationUtils;

import outoftime.OutOfTimeAppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import accessibility.AccessibilityHelper;

import anim.UnLockAnimManager;

import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;

import overlay.MirafenOverlay;
import overlay.OverlayHandle;
import overlay.LauncherOverlayManager;

import effect.EffectManager;

import app.widget.SearchWidgetHelper;

import launcher.upslide.UpSlideServiceManager;

import app.util3.TraceHelper;

import log2.Logger;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.transition.floatingicon.VivoFloatingIconView;

public class VivoLauncherHelper {

    private static final String TAG = "VivoLauncherHelper";

    /**
     * Lazily creates one helper per process on the main thread. The private constructor keeps only
     * the application context, so the helper outlives any single launcher activity; that activity
     * is attached later through onLauncherCreate.
     */
    public static final MainThreadInitializedObject<VivoLauncherHelper> INSTANCE =
            new MainThreadInitializedObject<>(VivoLauncherHelper::new);

    // mLauncher pagerView 1.0 / recentsView 0.9
    public static final float LAUNCHER_NORMAL_SCALE = 1.0f;
    public static final float LAUNCHER_RECENTS_SCALE = 0.9f;
    /**
     * Sentinel for mImportantForAccessibility meaning no DragLayer value is saved. The View
     * importance constants are all non-negative, so -1 cannot clash with a real saved value.
     */
    public static final int IMPORTANT_FOR_ACCESSIBILITY_INVALID_VALUE = -1;
    /**
     * Cap on queued ShortcutIconTask entries in mOnResumeCallbacks. Once three are waiting,
     * runTaskAfterLauncherResumed drops the whole queue and runs the new task at once.
     */
    private static final int MAX_CLICK_SHORTCUT_ICON_COUNT = 3;
    public static final int SEND_CONFIG_DELAY_TIME = 300;
    public static final int SEND_CONFIG_DELAY_TIME_ANIMATION_GRADE_2 = 700;
    private static float SHAPE_ICON_WINDOW_END_SCALE = 1.0f;
    private Context mContext;
    private boolean mWallpaperChanged;
    /**
     * Scaled wallpaper kept by getWallpaperBitmapCache. It is rebuilt only when it is null or
     * after setWallpaperChanged(true), and mWallpaperChanged is reset as soon as a rebuild starts.
     */
    private Bitmap mCachedWallpaperBitmap;
    /**
     * Currently attached launcher activity. onLauncherCreate sets it; onLauncherDestroy clears it
     * only if the destroyed activity is this one. isPageMovingOrIconPress fills it from
     * Launcher.getInstance() when it is null.
     */
    private BaseDraggingActivity mLauncher;
    /**
     * True between onStartAppToHomeAnim and onEndAppToHomeAnim; setPressedItemIcon records a
     * pressed icon only while it is set.
     */
    private boolean mAppToHomeAnimRunning;
    private boolean mAppToHomeAnimationTransformed;
    private boolean mInRecents;
    /**
     * Set through setIsAppToRecentsAnimateRunning; while true, onLauncherStop skips
     * mLauncher.startHome(false).
     */
    private boolean mIsAppToRecentsAnimaRunning;
    /**
     * Set by setOpenAppWaitingRecentsAnim. mResetOpenAppWaitingRecentsAnimAction clears it 300 ms
     * later unless a call with false cleared it first.
     */
    private boolean mOpenAppWaitingRecentsAnim;
    private AppTransitionAnimInfo mAppLaunchInfo;
    private AppTransitionAnimInfo mAppCloseInfo;
    /**
     * mAppLaunchInfo is replaced on every setAppLaunchInfo, and a null there also clears
     * mAppTransitionAnimInfo. mAppCloseInfo overrides mAppTransitionAnimInfo only when it is
     * non-null, so a released close info leaves the older one in place.
     */
    private AppTransitionAnimInfo mAppTransitionAnimInfo;
    /**
     * Set through setAppToOverviewAnimating and reset to false by onLauncherStop.
     */
    private boolean mAppToOverviewAnimating;
    /**
     * One-shot callback: onEndAppToHomeAnim invokes it once and then sets it back to null, so each
     * registration fires at most once.
     */
    public AnimEndListener animEndListener;
    private WhiteListHelper mWhiteListHelper;
    private CustomManager mCustomManager;
    /**
     * Icon whose press animation makes isPageMovingOrIconPress return true. It is set only during
     * an app-to-home animation and cleared in onBackToHomeFinished when a deferred drawer reset
     * ran.
     */
    private ItemIcon mPressedItemIcon;
    private boolean mNeedCancelDismissTask;
    /**
     * Records whether hideStatusBar asked WindowManagerUtils to forbid the dynamic wallpaper, so
     * showStatusBar lifts the forbid only in that case.
     */
    private boolean mForbidDynamicWallpaper;
    /**
     * Identity of the icon last hidden through hideAppIcon. recoverAppIcon replays it to show that
     * icon again, guarded by mHasIconHidden.
     */
    private String mHiddenPackageName;
    private String mHiddenActivityName;
    private boolean mHiddenIsCloneApp;
    private boolean mHasIconHidden;
    public boolean mHidingAppIcon;
    /**
     * DragLayer accessibility importance saved by setDragLayerAccessibility(false). It is restored
     * and reset to the sentinel by the matching enable call.
     */
    private int mImportantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_INVALID_VALUE;
    /**
     * Milliseconds after which queued display-change callbacks run even if no display event
     * arrives.
     */
    private final int mStartActivityDelayTime = 800;
    /**
     * Set when an app opens before a display change has been seen. While it is true in portrait,
     * runTaskAfterLauncherDisplayChanged queues tasks instead of running them. Any display change,
     * the timeout runnable, or a direct run clears it.
     */
    private boolean mOpenAppButNotDisplayChanged = false;
    /**
     * Guards realShowMirafenOverlay against repeated showOverlay calls. It is set before the
     * client lookup, so with no client a later show is still suppressed until
     * realHideMirafenOverlay resets it.
     */
    private boolean mShowMirafen = false;
    /**
     * Posted 300 ms after setOpenAppWaitingRecentsAnim(true), so the waiting flag falls back to
     * false if no call clears it earlier.
     */
    private Runnable mResetOpenAppWaitingRecentsAnimAction = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(TAG, "mResetOpenAppWaitingRecentsAnimAction: waitingRecentsAnim=false");
            mOpenAppWaitingRecentsAnim = false;
        }
    };

    /**
     * Fallback path for queued display callbacks. sendDisplayChangeCallbackTimeout posts it with
     * mStartActivityDelayTime, and it does the same work as mDisplayListener.onDisplayChanged.
     */
    Runnable mRunOnDisplayChangeRunnable = new Runnable() {
        @Override
        public void run() {
            mOpenAppButNotDisplayChanged = false;
            runOnDisplayChangeCallbacks();
        }
    };

    /**
     * Outer copy of the inner workspace scroll listener, stored by setOnOriginalIconOffsetListener
     * so onScrollChanged can feed it synthetic positions. It stays null until a listener has been
     * registered once.
     */
    @SuppressLint("NewApi")
    private View.OnScrollChangeListener mWorkspaceScrollChangedListener;
    /**
     * Main-thread handler used for the display-change timeout, for ending the app-to-home
     * animation from scroll events, and for clearTaskWhenUnlock.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Callback surface handed to ServiceHolder in onLauncherCreate and withdrawn in
     * onLauncherDestroy. The view setters below compare Looper.myLooper() with the async animation
     * looper because they can be called on either thread.
     */
    private ILauncherInterface mLauncherInterface = new ILauncherInterface() {
        private ILauncherInterface.OnOriginalIconOffsetListener mOnOriginalIconOffsetListener;
        // Per-registration scroll tracking: scrollXStartPoint is the workspace scrollX at
        // registration, and originalIconOffsetX is how far the page has moved since then.
        private float scrollXStartPoint = 0.0f;
        private float originalIconOffsetX = 0.0f;

        // Maps launcher state to the integer codes the gesture side uses: 0 workspace, 1 any
        // folder state, 2 menu, 3 all apps, and -1 for anything else or no Launcher. The drawer
        // check runs first, so a drawer still playing its open animation reports 3 even before the
        // state switches to ALL_APPS.
        @Override
        public int getLauncherState() {
            if (mLauncher != null && mLauncher instanceof Launcher) {
                Launcher launcher = (Launcher) mLauncher;
                final DrawerContainerView drawerContainer = launcher.getDrawerContainer();
                if (drawerContainer != null && drawerContainer.isOpenAnimating()) {
                    LogUtils.i(TAG, "getLauncherState: all apps is running open animation.");
                    return 3;
                }
                final Launcher.LauncherState state = launcher.getState();
                if (state == Launcher.LauncherState.WORKSPACE) {
                    return 0;
                }

                if (state == Launcher.LauncherState.USER_FOLDER
                        || state == Launcher.LauncherState.USER_FOLDER_DRAG
                        || state == Launcher.LauncherState.MENU_FOLDER) {
                    return 1;
                }

                if (state == Launcher.LauncherState.MENU) {
                    return 2;
                }

                if (state == Launcher.LauncherState.ALL_APPS) {
                    return 3;
                }

                return -1;
            }
            LogUtils.w(TAG, "getLauncherState: launcher is null.");
            return -1;
        }

        // Returns 0 when no workspace is available, which is indistinguishable from the first
        // page; onLauncherGestureEndToHome acts on exactly the value 0.
        @Override
        public int getLauncherPageIndex() {
            if (mLauncher != null && (mLauncher instanceof Launcher)
                    && ((Launcher) mLauncher).getWorkspace() != null) {
                return ((Launcher) mLauncher).getWorkspace().getCurrentPage();
            }
            return 0;
        }


        // Called when a recents animation ends. Icon and title tips come back only when it
        // finished on home. Widget caches, multi-window button views and the OutOfTimeAppManager
        // stopped flag are reset in both cases.
        @Override
        public void notifyRecentsAnimationFinished(boolean toOverView) {
            if (mLauncher == null || ((mLauncher instanceof Launcher) == false)) {
                return;
            }
            Launcher launcher = (Launcher) mLauncher;
            if (!toOverView) {
                TipsManager.getInstance().showIconAndTitleTips(true, launcher.getState(),
                        "finishRecentsAnimationToHome");
            }

            DrawerContainerView drawerContainer = launcher.getDrawerContainer();
            if (drawerContainer != null) {
                DrawerContainerView.clearWidgetCaches();
            }
            MultiWindowGestureUiHelper.getInstance(mContext).clearMultiWindowBtnView();
            OutOfTimeAppManager.getInstance().setStopped(false);
        }

        @Override
        public void setAppCloseAnimInfo(AppTransitionAnimInfo info) {
            LogUtils.i(TAG, "setAppCloseAnimInf: info=" + info);
            setAppCloseInfo(info);
        }

        @Override
        public void setTransitionBlurClarity(float clarity) {
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().setClarity(clarity);
            }

        }

        // Falls back to full clarity 1.0 when no blur view exists, so callers always get a usable
        // value.
        @Override
        public float getTransitionBlurClarity() {
            LogUtils.d(TAG, "getTransitionBlurClarity");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                return mLauncher.getTransitionBlurView().getClarity();
            }

            return 1.0f;
        }

        // Ending a launch from recents takes four steps in order. First the transition
        // controller's own end handling runs. Then, only with animations disabled globally, a
        // still-running window animation is cancelled. Next the remote animation is finished.
        // Last, the window animation is finished through the recents controller if it is still
        // running.
        @Override
        public void endAppLaunchRecentsAnimationIfNeeded() {
            LauncherTransitionController.getInstance().endAppLaunchRecents(getAppLaunchInfo());

            if(!LauncherEnvironmentManager.getInstance().getConfig().isAnimEnabled()
                    && (mAppLaunchInfo != null && mAppLaunchInfo.appWindowAnim != null)
                    && mAppLaunchInfo.appWindowAnim.isRunning()){

                mAppLaunchInfo.appWindowAnim.cancel();
            }

            LauncherTransitionController.getInstance().finishRemoteAnimation("upSlide");
            endAppLaunchRecentsAnimationFromRecentsIfNeeded(getAppLaunchInfo());
        }

        /**
         *  parameter : isOpenAnim: is the next animtion is open anim
         */
        @Override
        public void endLauncherOpenOrCloseAnim(boolean isOpenAnim) {
            // The two checks are independent. If the next animation is a close, an unfinished
            // active open target that is not an open-window target is jumped to its end. Any
            // running close transition is ended whatever isOpenAnim says.
            BlurAnimController activeInfo = LauncherTransitionController.getInstance().getActiveTarget();
            if(!isOpenAnim && activeInfo != null && !activeInfo.isAllAnimFinished() && !activeInfo.isOpenWindow()){
                LogUtils.d(TAG,"end app open reverse animation");
                activeInfo.endAllAnimDefault();
            }

            if(LauncherTransitionController.getInstance().isClosingAnimRunning() &&
                    LauncherTransitionController.getInstance().getCurrentTarget() != null){
                LogUtils.d(TAG, "close app transition anim is running! break");
                LauncherTransitionController.getInstance().getCurrentTarget().endAllAnimDefault();
            }
        }

        @Override
        public boolean isLauncherScaleAnimRunning() {
            return VivoLauncherHelper.this.isLauncherScaleAnimRunning();
        }

        @Override
        public boolean isLauncherVisible() {
            LogUtils.i(TAG, "isLauncherVisible");
            // && binds tighter than ||, so a running reverse-open transition counts as visible
            // even when no launcher is attached.
            return mLauncher != null && mLauncher.hasBeenResumed()
                    || LauncherTransitionController.getInstance().isReverseOpenRunning();
        }

        @Override
        public void reflectSetMotionBlur(SurfaceControl.Transaction t, SurfaceControl sc,
                boolean motionBlurEnabled){
            LauncherTransitionController.setMotionBlur(t, sc, motionBlurEnabled);
        }

        // Registering a listener snapshots the current workspace scrollX as the zero point,
        // attaches the inner scroll listener, and records in mIsTranslationEffect whether the
        // current effect is 0. Passing null detaches the workspace listener and resets the start
        // point. In both cases the start point is mirrored into mScrollXStartPoint for
        // onScrollChanged.
        @Override
        @SuppressLint("NewApi")
        public void setOnOriginalIconOffsetListener(OnOriginalIconOffsetListener listener) {
            if (mLauncher == null || ((mLauncher instanceof Launcher) == false)) {
                LogUtils.i(TAG, "setOnOriginalIconOffsetListener: launcher is null!");
                return;
            }
            View workspaceView = ((Launcher) mLauncher).getWorkspace();
            if (workspaceView == null) {
                Logger.notice(TAG, "workspace is null!");
                return;
            }
            mOnOriginalIconOffsetListener = listener;
            scrollXStartPoint = workspaceView.getScrollX();
            if (listener != null) {
                workspaceView.setOnScrollChangeListener(mWorkspaceScrollChangedListener);
                // Publishes the inner listener to the outer field so onScrollChanged can reach it
                // after registration.
                VivoLauncherHelper.this.mWorkspaceScrollChangedListener = mWorkspaceScrollChangedListener;
                mIsTranslationEffect = EffectManager.getInstance().getCurrentEffect() == 0 ? true : false;
            } else {
                workspaceView.setOnScrollChangeListener(null);
                scrollXStartPoint = 0;
            }
            mScrollXStartPoint = scrollXStartPoint;
        }

        // when the page effect isn't translation, stop app to home anim in gesture
        @SuppressLint("NewApi")
        private View.OnScrollChangeListener mWorkspaceScrollChangedListener
                = new View.OnScrollChangeListener() {

            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX
                    , int oldScrollY) {
                // Offset example: start point 1080 and scrollX 1000 give originalIconOffsetX 80.
                // When mIsTranslationEffect is false, the first scroll ends the gesture animation
                // and drops the listener, so later scrolls report no offsets.
                originalIconOffsetX = scrollXStartPoint - scrollX;
                if (!mIsTranslationEffect && mOnOriginalIconOffsetListener != null) {
                    mMainThreadHandler.post(() ->
                            VivoOtherActivityGestureProcessor.get(mContext).endAppToHomeAnim(true));
                    mOnOriginalIconOffsetListener = null;
                    return;
                }
                if (mOnOriginalIconOffsetListener != null) {
                    mOnOriginalIconOffsetListener.onOriginalIconOffset(originalIconOffsetX,
                            0.0f);
                }
            }
        };

        // Turns on the DragLayer hardware layer for the app-to-home animation and sends extra code
        // 40 to the workspace presenter; onEndAppToHomeAnim pairs this with code 41.
        @Override
        public void onStartAppToHomeAnim() {
            // start DragLayer hardware layer
            RecentsPerformanceManager.getInstance(mContext)
                    .setDragLayerHardwareLayerEnabled(true, true);
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null && workspace.getPresenter() != null) {
                    workspace.getPresenter().onExtras(40, null);
                }
            }
            mAppToHomeAnimRunning = true;
        }

        // The hardware layer stays on if an open transition has started in the meantime and is
        // released otherwise. Afterwards the presenter gets code 41 and the one-shot
        // animEndListener fires.
        @Override
        public void onEndAppToHomeAnim() {
            mAppToHomeAnimRunning = false;
            boolean isOpenAnimating = false;
            LauncherTransitionController transitionController =
                LauncherTransitionController.getInstance();
            if (transitionController != null) {
                isOpenAnimating = transitionController.isOpenAnimRunning();
            }
            Logger.debug(TAG, "onEndAppToHomeAnim isOpenAnimating:" + isOpenAnimating);
            if (!isOpenAnimating) {
                // end DragLayer hardware layer
                RecentsPerformanceManager.getInstance(mContext)
                    .setDragLayerHardwareLayerEnabled(false, true);
            }
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Workspace workspace = launcher.getWorkspace();
                if (workspace != null && workspace.getPresenter() != null) {
                    workspace.getPresenter().onExtras(41, null);
                }
            }
            if (animEndListener != null) {
                animEndListener.onAimEndUpdateIcon();
                animEndListener = null;
                Logger.debug(TAG, "animEndListener onAimEndUpdateIcon ");
            } else {
                Logger.debug(TAG, "animEndListener is null");
            }
        }

        @Override
        public void setPropagateBackPressureClientComposition(boolean inSwiping, String from) {
            VivoAnimationUtils.setBackpressureComposition(inSwiping, from);
        }

        @Override
        public AppTransitionAnimInfo getAppLaunchInfo() {
            return mAppLaunchInfo;
        }

        @Override
        public float getIconRadius(float radius) {
            return 0;
        }

        // simple selects PerformanceManager's exit-app boost; otherwise the recents boost is
        // requested. Both get the same duration.
        @Override
        public void boost(int time, boolean simple) {
            LogUtils.i(TAG, "boost: duration=" + time);
            if (!simple) {
                PerformanceManager.getInstance().requireForRecents(time);
            } else {
                PerformanceManager.getInstance().requireExitApp(time);
            }
        }

        @Override
        public void boostSF(int time) {
            LogUtils.i(TAG, "boostSF: duration=" + time);
            PerformanceManager.getInstance().requireSfBoost(time);
        }

        @Override
        public void alphaLauncher(int state, float alpha) {
            LogUtils.i(TAG, "alphaLauncher: alpha=" + alpha);
            if (mLauncher == null || (mLauncher instanceof Launcher) == false) {
                return;
            }

            // state -1 means resolve it now through getLauncherState. Only the workspace code 0
            // has a target view, so a fade requested in folder, menu or all-apps state does
            // nothing.
            if (state == -1) {
                state = getLauncherState();
            }
            View alphaView = null;
            Launcher launcher = (Launcher) mLauncher;
            switch (state) {
                case 0:
                    alphaView = launcher.getDragLayer();
                    break;
                default:
                    break;
            }

            if (alphaView != null) {
                //首先判断是否跑在外层的多线程里
                if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
                    VivoAsyncAnimBoost.setViewAlpha(alphaView, alpha);
                } else {
                    alphaView.setAlpha(alpha);
                }
            }
        }

        // Uses the same state rules as alphaLauncher, so only the workspace DragLayer is scaled.
        // The value is also reported to the launcher-or-wallpaper scale helper.
        @Override
        public void scaleLauncher(int state, final float scale) {
            if (mLauncher == null || (mLauncher instanceof Launcher) == false) {
                return;
            }
            // Ends any running transition animator set before the scale is written, so that set
            // does not keep animating the same view.
            LauncherTransitionController.getInstance().endRunningAnimSet();

            if (state == -1) {
                state = getLauncherState();
            }
            View scaleView = null;
            Launcher launcher = (Launcher) mLauncher;
            launcher.getWorkspace();
            switch (state) {
                case 0:
                    scaleView = launcher.getDragLayer();
                    break;
                default:
                    break;
            }

            if (scaleView != null) {
                //首先判断是否跑在外层的多线程里
                View finalView = scaleView;
                if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
                    // On the async animation looper, the write is handed back to the main looper
                    // while the workspace is paging or an icon press is pending. Otherwise the
                    // async setters write the scale, and the blur view is told the content below
                    // it changed.
                    if (isPageMovingOrIconPress()) {
                        VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                            finalView.setScaleX(scale);
                            finalView.setScaleY(scale);
                        });
                    } else {
                        VivoAsyncAnimBoost.setViewScaleX(finalView, scale);
                        VivoAsyncAnimBoost.setViewScaleY(finalView, scale);
                        TransitionBlurView transitionBlurView = launcher.getTransitionBlurView();
                        if (transitionBlurView != null) {
                            transitionBlurView.setBelowViewInvalidated();
                        }
                    }
                } else {
                    finalView.setScaleX(scale);
                    finalView.setScaleY(scale);
                }

                // Logs only the resting scales 1.0, 0.9 and 0.85, so intermediate per-frame values
                // are not logged.
                if (scale == LAUNCHER_NORMAL_SCALE
                        || scale == LAUNCHER_RECENTS_SCALE || scale == 0.85f) {
                    LogUtils.d(TAG, "scaleLauncher: scale=" + scale);
                }
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext).setLauncherScale(scale);
            }
        }

        // Same state rule as alphaLauncher: only the workspace DragLayer gets a pivot, through the
        // async setters when called on the animation looper.
        @Override
        public void pivotLauncher(int state, float pivotX, float pivotY) {
            if (mLauncher == null || (mLauncher instanceof Launcher) == false) {
                return;
            }

            if (state == -1) {
                state = getLauncherState();
            }
            View pivotView = null;
            Launcher launcher = (Launcher) mLauncher;
            switch (state) {
                case 0:
                    pivotView = launcher.getDragLayer();
                    break;
                default:
                    break;
            }

            if (pivotView != null) {
                //首先判断是否跑在外层的多线程里
                if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
                    VivoAsyncAnimBoost.setViewPivotX(pivotView, pivotX);
                    VivoAsyncAnimBoost.setViewPivotY(pivotView, pivotY);
                } else {
                    pivotView.setPivotX(pivotX);
                    pivotView.setPivotY(pivotY);
                }
            }
        }

        @Override
        public void setUiThreadModeEnable() {
            LogUtils.i(TAG, "setUiThreadModeEnable");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                TransitionBlurView transitionBlurView = mLauncher.getTransitionBlurView();
                if (transitionBlurView != null) {
                    transitionBlurView.setUiThreadModeEnable();
                }
            }
        }

        // The no-argument hide and show both pass 4, the same kind of value the hide(int) overload
        // takes as its priority.
        @Override
        public void hideTransitionBlur() {
            LogUtils.i(TAG, "hideTransitionBlur");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().hide(4);
            }
        }

        @Override
        public void showTransitionBlur() {
            LogUtils.i(TAG, "showTransitionBlur");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                TransitionBlurView transitionBlurView = mLauncher.getTransitionBlurView();
                if (transitionBlurView != null) {
                    transitionBlurView.show(4);
                }
            }
        }

        @Override
        public void hideTransitionBlur(int priority) {
            LogUtils.i(TAG, "hideTransitionBlur");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().hide(priority);
            }
        }

        @Override
        public void hideInputMethod() {
            LogUtils.i(TAG, "hideInputMethod");
            if (mLauncher != null && (mLauncher instanceof Launcher)) {
                ((Launcher) mLauncher).hideSoftInput();
            }
        }

        @Override
        public void isForbidClipChildrenPropertyForWorkplace(boolean isForbidClipChildrenProperty) {
            if (mLauncher == null) {
                return;
            }
            Workspace workspace = ((Launcher) mLauncher).getWorkspace();
            if (workspace != null) {
                workspace.setForbidClipChildrenProperty(isForbidClipChildrenProperty);
            }
        }

        // Launcher scaling is supported only when the feature flag does not disable it and the
        // environment mode type is 1.
        @Override
        public boolean supportLauncherScale() {
            if (FeatureUtils.FEATURE_DISABLE_LAUNCHER_SCALE
                    || LauncherEnvironmentManager.getInstance().getConfig().getModeType() != 1) {
                return false;
            }
            return true;
        }

        @Override
        public boolean supportWallpaperScale() {
            return LauncherEnvironmentManager.getInstance().getConfig().isWallpaperScaleSupported();
        }

        @Override
        public void endAppExitAnim() {
            LogUtils.i(TAG, "endAppExitAnim");
            LauncherTransitionController.getInstance().endBlurAnim();
        }

        @Override
        public void dismissShowingDialog() {
            LogUtils.i(TAG, "dismissShowingDialog");
            if(Launcher.getInstance() != null){
                Launcher.getInstance().dismissShowingDialogs();
            }
        }

        @Override
        public void alphaGestureBar(float alpha) {
            UpSlideServiceManager.getInstance().alphaGestureBar(alpha);
        }

        @Override
        public boolean isInDynamicBlurBlackList(String packageName) {
            return VivoAnimationUtils.getInstance().isDynamicBlurApp(packageName);
        }

        @Override
        public boolean isLauncherInMultiWindowMode() {
            if (mLauncher == null) {
                return false;
            }
            return mLauncher.isInMultiWindowMode();
        }

        @Override
        public boolean isRecentsAnimationSimple() {
            return LauncherEnvironmentManager.getInstance().getConfig().isSimpleRecentsAnimation();
        }

        // Brings the launcher back to a plain workspace before a gesture takes over. It re-enables
        // the overlay in mode 1, closes the drawer, closes an open user folder and notifies the
        // callbacks to dismiss. It also returns from Mirafen when the workspace is translated,
        // restores the floating icon unless the gesture exits at home, dismisses bubbles, and
        // marks OutOfTimeAppManager stopped.
        @Override
        public void recoverToNormalState(boolean isGestureExitWhenHome) {
            if (mLauncher == null || (mLauncher instanceof Launcher) == false) {
                return;
            }

            LogUtils.i(TAG, "recoverToNormalState");

            if (LauncherEnvironmentManager.getInstance().getConfig().getModeType() == 1) {
                LauncherOverlayManager.getInstance().setOverlayEnabled(true);
            }

            Launcher launcher = (Launcher) mLauncher;
            // Reset All_APPs Posture
            if (launcher.isAllAppsState()) {
                DrawerContainerView drawerContainer = launcher.getDrawerContainer();
                if (drawerContainer != null) {
                    // Records whether the drawer was visible. onRecentsToHomeFinished or
                    // onBackToHomeFinished later sees the flag, calls resetDrawer and clears it.
                    launcher.setShouldDelayReset(drawerContainer.isShown());
                    drawerContainer.animateDrawer(false, true, false, true);
                }
            }

            // Reset USER_FOLDER
            if (launcher.isUserFolderOpen()) {
                if (launcher.getCustomLayoutContainer2() != null
                        && launcher.getCustomLayoutContainer2().isOpen()) {
                    launcher.getCustomLayoutContainer2().close(false);
                }
                launcher.setState(Launcher.LauncherState.WORKSPACE, null);
            }

            // dismiss QuadeTix if show
            try {
                if (Launcher.getInstance() != null && Launcher.getInstance().getSomeCallbacks() != null) {
                    Launcher.getInstance().getSomeCallbacks().notifyDismiss(false);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "dismissQuadeTix", e);
            }

            if (launcher.isWorkspaceTranslated()) {
                // Mirafen is stacked and brought back to full scale first, then hidden without
                // animation.
                makeLauncherAndMirafenStackingInMirafen();
                scaleMirafen(LAUNCHER_NORMAL_SCALE);
                mirafenToLauncher(false);
            }
            if (!isGestureExitWhenHome) {
                LauncherTransitionController.getInstance().recoverFloatingIcon();
            }
            BubbleManager.getInstance().dismiss(false);
            OutOfTimeAppManager.getInstance().setStopped(true);
        }

        @Override
        public void manualHandleDynamicClock() {
            DynamicIconUpdateManager.getInstance().onUpdateDynamicIcon(false, true);
        }

        @Override
        public void setWallpaperScale(float scale) {
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().setWallpaperScale(scale);
            }
        }

        @Override
        public void releaseCPULimitPerformance() {
            LogUtils.i(TAG, "releasePerformance");
            PerformanceManager.getInstance().releaseCpuLimit();
        }

        @Override
        public void enableWallpaperInvalidateDuringBlur(boolean isEnable) {
            LogUtils.d(TAG, "enableWallpaperInvalidateDuringBlur: enable=" + isEnable);
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().enableWallpaperInvalidateDuringBlur(isEnable);
            }
        }

        // The clicked widget view is always cleared. The cached clicked app view and item info are
        // dropped only when animations are not being skipped and the cached component's package
        // equals packageToRemove. Errors are logged and swallowed.
        @Override
        public void clearClickIconCache(String packageToRemove) {
            VivoAnimationUtils.getInstance().setClickWidgetView(null);
            try {
                if (!VivoAnimationUtils.getInstance().isSkipAnimation()) {
                    ItemInfo2 itemInfo = VivoAnimationUtils.getInstance().getClickedItemInfo();
                    if (itemInfo != null) {
                        ComponentName componentNames = itemInfo.getComponent2();
                        if (componentNames != null && componentNames.getPackageName() != null
                                && componentNames.getPackageName().equals(packageToRemove)) {
                            LogUtils.d(TAG, "click item info : " + itemInfo.getComponent2().getPackageName());
                            VivoAnimationUtils.getInstance().setClickedAppView(null);
                            VivoAnimationUtils.getInstance().setClickedItemInfo2(null);
                            VivoAnimationUtils.getInstance().setClickWidgetView(null);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Fail to clearClickIconCache", e);
            }
        }

        // A null runnable is ignored. In portrait, while an app opened without a display change,
        // the task waits in mOnDisplayChangeCallbacks for the next display change or the 800 ms
        // timeout. Otherwise the flag is cleared and the task runs immediately on the calling
        // thread.
        @Override
        public void runTaskAfterLauncherDisplayChanged(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            final int displayRotaion = VivoDisplayHelper.get(mContext).getDisplayRotaion();
            final boolean isPortarit = VivoDisplayHelper.get(mContext).isPortarit();
            LogUtils.i(TAG, " device displayRotaion:" + displayRotaion
                    + ", isPortarit:" + isPortarit
                    + ", mOpenAppButNotDisplayChanged:" + mOpenAppButNotDisplayChanged);
            if (isPortarit && mOpenAppButNotDisplayChanged) {
                addOnDisplayChangeCallbacks(runnable);
            } else {
                mOpenAppButNotDisplayChanged = false;
                runnable.run();
            }
        }

        @Override
        public void onCancelRecentsAnimationRunnableCalled() {
            OutOfTimeAppManager.getInstance().setStopped(false);
        }

        // Completes the drawer reset deferred by recoverToNormalState; it does nothing unless the
        // launcher flagged a delayed reset.
        @Override
        public void onRecentsToHomeFinished() {
            if (Launcher.getInstance() == null) {
                return;
            }
            Launcher launcher = Launcher.getInstance();
            if (!launcher.getShouldDelayReset()) {
                return;
            }
            if (launcher.getDrawerContainer() == null) {
                return;
            }
            launcher.getDrawerContainer().resetDrawer();
            launcher.setShouldDelayReset(false);
        }

        // Same deferred drawer reset as onRecentsToHomeFinished. The pressed icon is forgotten
        // only on the path where the reset actually ran.
        @Override
        public void onBackToHomeFinished() {
            LogUtils.i(TAG, "onBackToHomeFinished");
            if (Launcher.getInstance() == null) {
                return;
            }
            Launcher launcher = Launcher.getInstance();
            if (!launcher.getShouldDelayReset()) {
                return;
            }
            if (launcher.getDrawerContainer() == null) {
                return;
            }
            launcher.getDrawerContainer().resetDrawer();
            launcher.setShouldDelayReset(false);
            mPressedItemIcon = null;
        }

        @Override
        public void releaseCPULimitForExitApp() {
            LogUtils.i(TAG, "releaseCPULimitBackToHome");
            PerformanceManager.getInstance().releaseCpuLimitForHome();
        }
    };

    private VivoLauncherHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Checks only the X scale animator of the launch info. createLauncherSpringAnimatorToHome uses
     * it so a spring does not fight a running launch scale.
     */
    private boolean isLauncherScaleAnimRunning() {
        if (mAppLaunchInfo != null && mAppLaunchInfo.launcherScaleXAnim != null) {
            boolean running = mAppLaunchInfo.launcherScaleXAnim.isRunning();
            if (running) {
                LogUtils.d(TAG, "isLauncherScaleAnimRunning: launcherScaleXAnim isRunning");
                return true;
            }
        }
        return false;
    }

    private boolean isRotate90() {
        return VivoDisplayHelper.get(mContext).getDisplayRotaion() == 1;
    }

    private boolean isPortrait() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        return rotation == 0 || rotation == 2;
    }

    /**
     * Returns the DragLayer only in the workspace state and only while Mirafen is not showing;
     * every other case returns null. Callers then skip scaling or build a target-less animator.
     */
    private View pickLauncherContentToScale() {
        if (mLauncher == null || (mLauncher instanceof Launcher) == false) {
            LogUtils.d(TAG, "pickLauncherContentToScale: Launcher is null");
            return null;
        }

        // Nothing is scaled while Mirafen is showing.
        if (((Launcher) mLauncher).isWorkspaceTranslated()) {
            LogUtils.d(TAG, "pickLauncherContentToScale: on Mirafen.");
            return null;
        }

        Launcher launcher = (Launcher) mLauncher;
        Launcher.LauncherState state = launcher.getState();
        LogUtils.i(TAG, "pickLauncherContentToScale: state=" + state);
        if (launcher.getDragLayer() != null
                && state == Launcher.LauncherState.WORKSPACE) {
            LogUtils.d(TAG, "pickLauncherContentToScale: getDragLayer");
            return launcher.getDragLayer();
        } else if (launcher.getCustomLayoutContainer2() != null
                && (state == Launcher.LauncherState.USER_FOLDER
                || state == Launcher.LauncherState.USER_FOLDER_DRAG)) {
            LogUtils.d(TAG, "pickLauncherContentToScale: getLastOpenedFolder");
        }
        return null;
    }

    /**
     * Reads only the X axis, since every scale writer in this class sets both axes to the same
     * value.
     */
    public float getLauncherScale() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            DragLayer dragLayer = ((Launcher) mLauncher).getDragLayer();
            if (dragLayer == null) {
                return LAUNCHER_NORMAL_SCALE;
            } else {
                return dragLayer.getScaleX();
            }
        }

        return LAUNCHER_NORMAL_SCALE;
    }

    public DragLayer getDragLayer() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            return ((Launcher) mLauncher).getDragLayer();
        }

        return null;
    }


    public boolean isInMirafen() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            return ((Launcher) mLauncher).isWorkspaceTranslated();
        }
        return false;
    }

    public boolean isLauncherResume() {
        return mLauncher != null && mLauncher instanceof Launcher
                && ((Launcher) mLauncher).hasBeenResumed();
    }

    /**
     * Scrolls the custom layout container by one full width and resets its translation; the
     * Mirafen scroll is zeroed only when the environment asks for it. Expects
     * Launcher.getInstance() to be non-null.
     */
    public void makeLauncherAndMirafenStackingInMirafen() {
        CustomLayoutContainer customLayoutContainer = Launcher.getInstance().getCustomLayoutContainer();
        if (customLayoutContainer != null) {
            customLayoutContainer.scrollTo(customLayoutContainer.getWidth(), 0);
            customLayoutContainer.updateTranslationX(0.0f, 1.0f);
            if (LauncherEnvironmentManager.getInstance().shouldResetMirafenScroll()) {
                customLayoutContainer.setScrollXFromMirafen(0.0f);
            }
        } else {
            LogUtils.w(TAG, "makeLauncherAndMirafenStackingInMirafen(),getCustomLayoutContainer() return null");
        }
    }

    /**
     * Hides the launcher's icon view, restacks launcher and Mirafen, then asks the remote Mirafen
     * client to hide its overlay view. With no client, only the local steps happen.
     */
    public void mirafenToLauncher(boolean withAnimation) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getIconView() != null){
            Launcher.getInstance().getIconView().setVisibility(View.GONE);
        }
        makeLauncherAndMirafenStackingInMirafen();
        final MirafenOverlayClient overlayClient = MirafenOverlay.getInstance().getRemoteClient();
        if (overlayClient != null) {
            overlayClient.hideOverlayView(withAnimation);
        }
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        if (mLauncher != null) {
            DeviceProfile deviceProfile = mLauncher.getDeviceProfile();
            if (deviceProfile != null) {
                return deviceProfile.inv;
            }
        }
        return null;
    }

    public void setRecentsViewShow(boolean isShow) {
    }

    /**
     * Feeds an externally supplied scroll position to the workspace listener as if the workspace
     * had scrolled. It passes mScrollXStartPoint - scrollX, so the listener computes start -
     * (start - scrollX) = scrollX. Example: start 1080 and scrollX 40.7 give a passed value of
     * 1039 after int truncation, so the offset is 41.
     */
    public void onScrollChanged(float scrollX) {
        if (mWorkspaceScrollChangedListener != null) {
            mWorkspaceScrollChangedListener.onScrollChange(null,
                    (int) (mScrollXStartPoint - scrollX), 0, 0, 0);
        }

    }

    public AppTransitionAnimInfo getAppCloseInfo() {
        return mAppCloseInfo;
    }

    public VivoFloatingIconView getIconView() {
        return null;
    }

    /**
     * Chooses the drawer-layout lookup or the older lookup according to the environment flag. The
     * item counts as hotseat when its order index is -101, and an app with no item returns false.
     */
    public boolean isHotseatIcon(final String componentName, final String clonedProfileSuffixName,
            final boolean isCloneApp) {
        ItemInfo2 itemInfo = null;
        if (LauncherEnvironmentManager.getInstance().isNewLookupEnabled()) {
            itemInfo = VivoAnimationUtils.getInstance().getReturnAppInfoOfDrawerLayout(componentName, clonedProfileSuffixName, isCloneApp, IconControllerUtils.getDefaultItemId(), false);
        } else {
            itemInfo = VivoAnimationUtils.getInstance().getReturnAppInfo(componentName, clonedProfileSuffixName, isCloneApp);
        }
        if (itemInfo == null) {
            return false;
        }
        return itemInfo.getOrderIndex() == -101L;
    }

    /**
     * Builds, but does not start, a linear scale from 1.0 to 0.9 around the view centre. A 1-to-0
     * fade is added only when blur is unsupported, so with blur the content stays opaque. When
     * nothing is scalable, a bare 0-to-1 ValueAnimator is returned, so callers always get a
     * non-null animator.
     */
    @SuppressLint("NewApi")
    public Animator createLauncherAnimatorToRecents(long duration) {
        Animator animatorSet;
        View scaleView = pickLauncherContentToScale();
        if (scaleView != null) {
            final float fromScale = LAUNCHER_NORMAL_SCALE;
            final float toScale = LAUNCHER_RECENTS_SCALE;
            LogUtils.d(TAG, "createLauncherAnimatorToRecents, duration = " + duration);
            // Integer division sets the pivot: a width of 1081 gives pivot 540.
            scaleView.setPivotX(scaleView.getWidth() / 2);
            scaleView.setPivotY(scaleView.getHeight() / 2);
            if (mLauncher != null && (mLauncher instanceof Launcher)) {
                final Workspace workspace = ((Launcher)mLauncher).getWorkspace();

                // setHardwareLayers(false, false) is called on the current screen before scaling.
                // The trace section name carries !P when dragging is disabled, plus the screen
                // rank.
                final CellLayout currentScreen = workspace.getCurrentScreen();
                if (currentScreen != null) {
                    StringBuilder sb = new StringBuilder();
                    if (Launcher.getInstance() != null
                            && !Launcher.getInstance().isDragEnabled()) {
                        sb.append("!P");
                    }
                    sb.append("_HWOn")
                      .append("_vLH")
                      .append("_rank_")
                      .append(currentScreen.getScreenRank());

                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, sb.toString());
                    currentScreen.setHardwareLayers(false, false);
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }

            AnimatorSet anim = new AnimatorSet();

            final Animator scaleAnimator = ObjectAnimator.ofFloat(scaleView, LauncherAnimUtils.SCALE_PROPERTY, fromScale, toScale);
            scaleAnimator.setDuration(duration);
            scaleAnimator.setInterpolator(Interpolators.LINEAR);

            Animator fadeAnimator = ObjectAnimator.ofFloat(scaleView, View.ALPHA, 1, 0);
            fadeAnimator.setDuration(duration);
            fadeAnimator.setInterpolator(Interpolators.LINEAR);

            if (Constants.SUPPORT_BLUR) {
                anim.playTogether(scaleAnimator);
            } else {
                anim.playTogether(scaleAnimator, fadeAnimator);
            }

            animatorSet = anim;
        } else {
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            animatorSet = anim;
        }

        return animatorSet;
    }

    /**
     * Counterpart of the recents animator. The single-value ofFloat starts from the view's current
     * scale and ends at 1.0. The fade runs 0 to 1 only when blur is unsupported, and a target-less
     * ValueAnimator is returned when nothing is scalable.
     */
    @SuppressLint("NewApi")
    public Animator createLauncherAnimatorToHome(long duration) {
        Animator animatorSet;
        View scaleView = pickLauncherContentToScale();

        if (scaleView != null) {
            final float toScale = LAUNCHER_NORMAL_SCALE;
            LogUtils.d(TAG, "createLauncherAnimatorToHome, duration = " + duration);
            scaleView.setPivotX(scaleView.getWidth() / 2);
            scaleView.setPivotY(scaleView.getHeight() / 2);

            AnimatorSet anim = new AnimatorSet();

            final Animator scaleAnimator = ObjectAnimator.ofFloat(scaleView,
                    LauncherAnimUtils.SCALE_PROPERTY,
                    toScale);
            scaleAnimator.setDuration(duration);
            scaleAnimator.setInterpolator(Interpolators.LINEAR);

            Animator fadeAnimator = ObjectAnimator.ofFloat(scaleView, View.ALPHA, 0, 1);
            fadeAnimator.setDuration(duration);
            fadeAnimator.setInterpolator(Interpolators.LINEAR);

            if (Constants.SUPPORT_BLUR) {
                anim.playTogether(scaleAnimator);
            } else {
                anim.playTogether(scaleAnimator, fadeAnimator);
            }
            animatorSet = anim;
        } else {
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            animatorSet = anim;
        }

        return animatorSet;
    }

    /**
     * Returns null when a launch scale animation is still running and also when nothing is
     * scalable; otherwise it starts a spring from the current scale to 1.0. Each frame goes
     * through mLauncherInterface.scaleLauncher, so frames follow the same threading path as
     * gesture updates. needHardwareLayer is sampled once, the layer is toggled at start and end,
     * and the end also completes any deferred drawer reset.
     */
    public VivoSpringAnimation createLauncherSpringAnimatorToHome() {
        if (isLauncherScaleAnimRunning()) {
            return null;
        }
        View scaleView = pickLauncherContentToScale();
        if (scaleView != null) {
            boolean needHardwareLayer = isLauncherStateSupportHardwareLayer();
            VivoGestureAnimationController controller = new VivoGestureAnimationController(mContext);
            controller.updateSelriLioProvider(SelriLioProvider.get(mContext));
            return controller.startAppToHomeLauncherScaleAnim(scaleView.getScaleX(), LAUNCHER_NORMAL_SCALE,
                    false, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                        @Override
                        public void onEnd() {
                            RecentsPerformanceManager.getInstance(mContext)
                                    .setDragLayerHardwareLayerEnabled(false, needHardwareLayer);
                            if (mLauncherInterface != null) {
                                mLauncherInterface.onRecentsToHomeFinished();
                            }
                        }

                        @Override
                        public void onStart() {
                            RecentsPerformanceManager.getInstance(mContext)
                                    .setDragLayerHardwareLayerEnabled(true, needHardwareLayer);
                        }

                        @Override
                        public void onUpdate(float root) {
                            if (mLauncherInterface != null) {
                                mLauncherInterface
                                        .scaleLauncher(mLauncherInterface.getLauncherState(), root);
                            }
                        }
                    });
        }
        return null;
    }

    /**
     * Runs a snapshot, then clears the list, so a callback added while the snapshot runs is
     * cleared without running. The display listener and the timeout both call this, and whichever
     * fires second finds the list empty.
     */
    public void runOnDisplayChangeCallbacks() {
        LogUtils.i(TAG, "mOnDisplayChangeCallbacks size:" + mOnDisplayChangeCallbacks.size());
        ArrayList<Runnable> callbacks = new ArrayList<>();
        callbacks.addAll(mOnDisplayChangeCallbacks);
        for (Runnable callback : callbacks) {
            callback.run();
        }
        mOnDisplayChangeCallbacks.clear();
    }

    /**
     * Readies the launcher behind a closing app. In landscape or under the quick strategy it is
     * simply hidden. Otherwise the app-open animation is stopped, the content shrinks to 0.9, and
     * it is hidden as well unless blur is supported.
     */
    public void prepareLauncherFromOtherActivity() {
        if (mLauncher == null) {
            return;
        }
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtils.i(TAG, "prepareLauncherFromOtherActivity: PORTRAIT");
            if (BackHomeAnimationHelper.getInstance(mContext).isQuickStrategy()) {
                hideLauncher();
            } else {
                LauncherTransitionController.getInstance().stopAppOpenAnimation();
                scaleLauncher(LAUNCHER_RECENTS_SCALE);
                if (!Constants.SUPPORT_BLUR) {
                    hideLauncher();
                }
            }
        } else {
            LogUtils.i(TAG, "prepareLauncherFromOtherActivity: LANDSCAPE");
            hideLauncher();
        }
    }

    /**
     * Forwards to the Mirafen client only while the overlay flag is not set; scaleMirafen follows
     * the same rule.
     */
    public void alphaMirafen(float alpha) {
        if (!OverlayHandle.isOverlayFlagSet()) {
            MirafenOverlayClient overlayClient = MirafenOverlay.getInstance().getRemoteClient();
            if (overlayClient != null) {
                overlayClient.onWindowAlphaChange(alpha);
            }
        }
    }

    public void hideMirafenOverlay() {
        LogUtils.d(TAG, "hideMirafenOverlay");
        final MirafenOverlayClient overlayClient = MirafenOverlay.getInstance().getRemoteClient();
        if (overlayClient != null) {
            overlayClient.hideOverlayView(false);
        }
    }

    public void realHideMirafenOverlay() {
        mShowMirafen = false;
        final MirafenOverlayClient overlayClient = MirafenOverlay.getInstance().getRemoteClient();
        if (overlayClient != null) {
            overlayClient.hideOverlay();
        }
    }

    /**
     * Each addition restarts the 800 ms timeout, so callbacks added in a burst run together 800 ms
     * after the last one unless a display change comes first.
     */
    public void addOnDisplayChangeCallbacks(Runnable callback) {
        LogUtils.i(TAG, "addOnDisplayChangeCallbacks");
        mOnDisplayChangeCallbacks.add(callback);
        sendDisplayChangeCallbackTimeout(mStartActivityDelayTime);
    }

    public void realShowMirafenOverlay() {
        if (mShowMirafen) {
            return;
        }
        mShowMirafen = true;
        final MirafenOverlayClient overlayClient = MirafenOverlay.getInstance().getRemoteClient();
        if (overlayClient != null) {
            overlayClient.showOverlay();
        }
    }

    public TransitionBlurView getTransitionBlurView() {
        return mLauncher == null ? null : mLauncher.getTransitionBlurView();
    }

    /**
     * Acts only while the window animation is running. With a recents controller it finishes the
     * recents animation through the compat wrapper; without one it ends the window animation
     * directly.
     */
    public void endAppLaunchRecentsAnimationFromRecentsIfNeeded(
            AppTransitionAnimInfo appLaunchInfo) {
        if (appLaunchInfo != null && appLaunchInfo.appWindowAnim != null
                && appLaunchInfo.appWindowAnim.isRunning()) {
            LogUtils.i(TAG, "endAppLaunchRecentsAnimationFromRecentsIfNeeded - controller: "
                    + appLaunchInfo.controller);
            if (appLaunchInfo.controller != null) {
                RecentsAnimationControllerCompat controllerCompat =
                        new RecentsAnimationControllerCompat(appLaunchInfo.controller);
                controllerCompat.finish(false, false);
            } else {
                appLaunchInfo.appWindowAnim.end();
            }
        }
    }

    /**
     * Swaps a new window animation into the current launch info; ignored when no launch info is
     * set.
     */
    public void onAppLaunchInfoChanged(RectFSpringAnim appLaunchAnim) {
        if (mAppLaunchInfo != null) {
            LogUtils.i(TAG, "onAppLaunchInfoChanged");
            mAppLaunchInfo.appWindowAnim = appLaunchAnim;
        }
    }

    /**
     * Unlike setAppCloseInfo, a null launch info here also clears mAppTransitionAnimInfo.
     */
    public void setAppLaunchInfo(AppTransitionAnimInfo appLaunchInfo) {
        LogUtils.i(TAG, "setAppLaunchInfo: info=" + appLaunchInfo);
        mAppLaunchInfo = appLaunchInfo;
        mAppTransitionAnimInfo = mAppLaunchInfo;
    }

    public AppTransitionAnimInfo getAppLaunchInfo() {
        return mAppLaunchInfo;
    }

    /**
     * A null close info, such as from releaseAppCloseInfo, leaves mAppTransitionAnimInfo pointing
     * at the previous close info.
     */
    public void setAppCloseInfo(AppTransitionAnimInfo infos) {
        LogUtils.i(TAG, "setAppCloseInfo: info=" + infos);
        mAppCloseInfo = infos;
        if (mAppCloseInfo != null) {
            mAppTransitionAnimInfo = mAppCloseInfo;
        }
    }

    public void releaseAppCloseInfo() {
        setAppCloseInfo(null);
    }

    @Nullable
    public AppTransitionAnimInfo getAppTransitionAnimInfo() {
        return mAppTransitionAnimInfo;
    }

    public void setAppToHomeAnimationTransformed(boolean appToHomeAnimationTransformed) {
        LogUtils.d(TAG, "setAppToHomeAnimationTransformed: " + appToHomeAnimationTransformed);
        mAppToHomeAnimationTransformed = appToHomeAnimationTransformed;
    }

    public boolean isAppToHomeAnimationTransformed() {
        return mAppToHomeAnimationTransformed;
    }

    /**
     * Also attaches Launcher.getInstance() as mLauncher when none is set. Returns true while the
     * workspace is paging, or when a pressed icon's press animation exists and is either not
     * started or already ended.
     */
    public boolean isPageMovingOrIconPress() {
        if (mLauncher == null) {
            mLauncher = Launcher.getInstance();
        }
        if (mLauncher != null) {
            final Workspace workspace = ((Launcher)mLauncher).getWorkspace();
            final boolean isScaling = mPressedItemIcon != null && mPressedItemIcon.getIconPressAnim() != null &&
            (!mPressedItemIcon.getIconPressAnim().isStarted() || mPressedItemIcon.getIconPressAnim().isEnded());
            return  (workspace != null && workspace.isPageMoving())
                    || (isScaling);
        }
        return false;
    }

    public boolean isInRecents() {
        return mInRecents;
    }

    public boolean isFolderOpen() {
        return Launcher.getInstance() != null
                && Launcher.getInstance().getCustomLayoutContainer2() != null
                && Launcher.getInstance().getCustomLayoutContainer2().isOpen();
    }

    public boolean isMenuState() {
        return mLauncher != null && (mLauncher instanceof Launcher)
                && ((Launcher) mLauncher).getState() == Launcher.LauncherState.MENU;
    }

    public boolean isOpenAppWaitingRecentsAnim() {
        return mOpenAppWaitingRecentsAnim;
    }

    public boolean isMultiWindowMode() {
        return this.isLauncherReady() && mLauncher.getDeviceProfile().isMultiWindowMode;
    }

    public boolean isLauncherReady() {
        return mLauncher != null && mLauncher instanceof Launcher
                && ((Launcher) mLauncher).isLaunchPending();
    }

    /**
     * False whenever dynamic blur is not built in. With it, the result is true when no launcher
     * exists; otherwise it is false only when a widget detail page is showing and the environment
     * allows dynamic blur.
     */
    public boolean isLauncherStateSupportDynamicBlur() {
        if (Constants.SUPPORT_DYNAMIC_BLUR) {
            if (Launcher.getInstance() == null) {
                return true;
            }
            return !INSTANCE.get(mContext).isWidgetDetailShow()
                    || !LauncherEnvironmentManager.getInstance().getConfig().isDynamicBlurAllowed();
        }
        return false;
    }

    /**
     * Refuses the hardware layer when there is no launcher, for a user folder whose hardware layer
     * the config disables, and for all apps while blur is supported. Every other state allows it.
     */
    public boolean isLauncherStateSupportHardwareLayer() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        Launcher.LauncherState currentState = launcher.getState();
        if (currentState == Launcher.LauncherState.USER_FOLDER
                && LauncherEnvironmentManager.getInstance().getConfig().isUserFolderHardwareDisabled()) {
            return false;
        }
        return currentState != Launcher.LauncherState.ALL_APPS
                || !Constants.SUPPORT_BLUR;
    }

    public boolean isWidgetDetailShow() {
        return Launcher.getInstance() != null && Launcher.getInstance().getDrawerContainer() != null
                && Launcher.getInstance().getDrawerContainer().getWidgetContainerView() != null
                && Launcher.getInstance().getDrawerContainer().getWidgetContainerView().isDetailShow();
    }

    public boolean isMirafenMoving() {
        if (mLauncher != null && (mLauncher instanceof Launcher)) {
            return ((Launcher)mLauncher).getCustomLayoutContainer() != null
                    && Launcher.getInstance().getCustomLayoutContainer().isMoving();
        }
        return false;
    }

    public boolean isLauncherDragLayerScreenShot() {
        return isLauncherDragLayerScreenShot;
    }

    public boolean isAppToOverviewAnimating() {
        return mAppToOverviewAnimating;
    }

    public boolean isUseIconShapeParams() {
        return LauncherTransitionController.getInstance().isTransitionRunning2();
    }

    /**
     * Counts the exit as running while the close info can still be interrupted or its wallpaper
     * scale animation runs. Exceptions from the info are logged and read as not running.
     */
    public boolean isGestureExitAppRunning() {
        boolean isExitAppRunning = false;
        try {
            if (mAppCloseInfo != null) {
                if (mAppCloseInfo.canBreak()
                        || (mAppCloseInfo.wallpaperScaleAnim != null && mAppCloseInfo.wallpaperScaleAnim.isRunning())) {
                    isExitAppRunning = true;
                }

            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isGestureExitAppRunning " + e);
        }
        return isExitAppRunning;
    }

    public boolean isGestureExitWallpaperAnimRunning() {
        return mAppCloseInfo != null && mAppCloseInfo.isWallpaperAnimRunning();
    }

    /**
     * Same pattern as isGestureExitAppRunning, but it checks the window animation instead of
     * canBreak.
     */
    public boolean isHomeGestureExitAppRunning() {
        boolean isExitAppRunning = false;
        try {
            if (mAppCloseInfo != null) {
                if ((mAppCloseInfo.appWindowAnim != null && mAppCloseInfo.appWindowAnim.isRunning())
                        || (mAppCloseInfo.wallpaperScaleAnim != null && mAppCloseInfo.wallpaperScaleAnim.isRunning())) {
                    isExitAppRunning = true;
                }

            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isHomeGestureExitAppRunning " + e);
        }
        return isExitAppRunning;
    }

    public void onLauncherWindowFocus() {
        LogUtils.i(TAG, "onLauncherWindowFocus");
        SearchWidgetHelper.getInstance().notifyHotWordsShowed();
        TouchInteractionService.setWaitLauncherReinit(false);
    }

    /**
     * Decides the light status bar style from the appearance bits. The light-status-bar mask comes
     * from reflection, and -1 means it is unavailable, in which case nothing changes. Any overlap
     * between appearance and the mask selects the light style. A finishing launcher or a missing
     * window or decor view also leaves the status bar untouched.
     */
    public void changeRealStatusBarColor(int appearance) {
        Activity launcher = Launcher.getInstance();
        if (launcher == null || launcher.isFinishing()) {
            return;
        }
        Window window = launcher.getWindow();
        if (window == null) {
            return;
        }
        if (window.getDecorView() == null) {
            return;
        }
        int appearance_light_status_bars = ReflectionsForCompat.getAppearanceLightStatusBars();
        if (appearance_light_status_bars == -1) {
            LogUtils.i(TAG, "APPEARANCE_LIGHT_STATUS_BARS is invalid");
            return;
        }
        boolean isLightColor = (appearance & appearance_light_status_bars) != 0;
        if (isLightColor) {
            LogUtils.d(TAG, "set light status bar ");
        } else {
            LogUtils.d(TAG, "set not light status bar ");
        }
        LauncherWallpaperManager.getInstance().setStatusBarStyle(launcher, isLightColor, "changeRealStatusBarColor");
    }

    public void updateStatusBarColor(int appearance) {
        LogUtils.i(TAG, "updateStatusBarColor");
        changeRealStatusBarColor(appearance);
    }

    /**
     * Returns early if the decor view already has SYSTEM_UI_FLAG_FULLSCREEN. Outside all-apps and
     * edit mode it also forbids the dynamic wallpaper and keeps the result in
     * mForbidDynamicWallpaper for showStatusBar to revert.
     */
    public void hideStatusBar() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            Launcher launcher = (Launcher) mLauncher;
            if ((launcher.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN)
                    == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                LogUtils.d(TAG, "hideStatusBar: statusBar is hidden");
                return;
            }
            LogUtils.i(TAG, "hideStatusBar");
            launcher.updateStatusBar(mLauncher.getWindow(), false);
            if (!Launcher.getInstance().isAllAppsState() && !Launcher.getInstance().isInEditMode()) {
                mForbidDynamicWallpaper = WindowManagerUtils.addForbidDynamicWallpaper(true,
                        "forbidDynamicWallpaperTrue");
            }
            return;
        }
        LogUtils.e(TAG, "hideStatusBar: Launcher is null");
    }

    /**
     * Always requests the status bar to show; the wallpaper forbid is lifted only if hideStatusBar
     * set it.
     */
    public void showStatusBar() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            Launcher launcher = (Launcher) mLauncher;
            launcher.getWindow().getDecorView();
            LogUtils.i(TAG, "showStatusBar");
            launcher.updateStatusBar(mLauncher.getWindow(), true);
            if (mForbidDynamicWallpaper) {
                WindowManagerUtils.addForbidDynamicWallpaper(false, "forbidDynamicWallpaperFalse");
                mForbidDynamicWallpaper = false;
            }
            return;
        }
        LogUtils.e(TAG, "showStatusBar: Launcher is null");
    }

    /**
     * Restores the icon hidden by the last successful hideAppIcon, at most once per hide, because
     * the flag is cleared before showAppIcon runs.
     */
    public void recoverAppIcon() {
        LogUtils.i(TAG, "recoverAppIcon: activityName=" + mHiddenActivityName + " isCloneApp=" + mHiddenIsCloneApp + ", mHasIconHidden=" + mHasIconHidden);
        if (mHasIconHidden){
            mHasIconHidden = false;
            showAppIcon(mHiddenPackageName, mHiddenActivityName, mHiddenIsCloneApp);
        }
    }

    /**
     * Asks the UpSlideServiceManager callback for the task bitmap. Any failure, including an
     * absent callback, is logged and yields null; getAppIconBounds works the same way.
     */
    public Bitmap getAppIcon(String packageName, String activityName, boolean isCloneApp) {
        UpSlideServiceManager upSlideServiceManager = UpSlideServiceManager.getInstance();
        try {
            return upSlideServiceManager.mLauncherCallback.getTaskBitmap(packageName, activityName, isCloneApp);
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to getAppIcon", e);
            return null;
        }
    }

    public Rect getAppIconBounds(String packageName, String activityName, boolean isCloneApp) {
        UpSlideServiceManager upSlideServiceManager = UpSlideServiceManager.getInstance();
        try {
            return upSlideServiceManager.mLauncherCallback.getTaskRect(packageName, activityName, isCloneApp);
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to getAppIconBounds", e);
            return null;
        }
    }

    /**
     * The hidden identity is recorded only after preloadTask succeeds, so recoverAppIcon never
     * replays a hide that threw.
     */
    public void hideAppIcon(String componentName, String clonedProfileSuffixName, boolean isCloneApp) {
        LogUtils.i(TAG, "hideAppIcon: activityName=" + clonedProfileSuffixName + " isCloneApp=" + isCloneApp);
        UpSlideServiceManager upSlideServiceManager = UpSlideServiceManager.getInstance();
        try {
            upSlideServiceManager.mLauncherCallback.preloadTask(componentName, clonedProfileSuffixName, isCloneApp);
            mHasIconHidden = true;
            mHiddenPackageName = componentName;
            mHiddenActivityName = clonedProfileSuffixName;
            mHiddenIsCloneApp = isCloneApp;
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to hideAppIcon", e);
        }
    }

    /**
     * Removing before posting keeps at most one pending timeout and restarts its countdown on
     * every call.
     */
    public void sendDisplayChangeCallbackTimeout(int timeOut) {
        LogUtils.i(TAG, "sendDisplayChangeCallbackTimeout delayTime:" + timeOut);
        if (mMainThreadHandler != null) {
            mMainThreadHandler.removeCallbacks(mRunOnDisplayChangeRunnable);
            mMainThreadHandler.postDelayed(mRunOnDisplayChangeRunnable, timeOut);
        }
    }

    /**
     * Blur covers the wallpaper only when animations are disabled or the back-home strategy is the
     * no-animation one.
     */
    public boolean useWallpaperOnlyBlur() {
        if (!LauncherEnvironmentManager.getInstance().getConfig().isAnimEnabled()) {
            return true;
        }

        if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
            return true;
        }
        return false;
    }

    /**
     * mLauncher is attached first because the helper singletons below are built from it. The
     * display listener is registered next, and mLauncherInterface is published to ServiceHolder
     * only after those helpers exist. Overview targets are refreshed last, and each step sits in
     * its own trace section.
     */
    public void onLauncherCreate(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherCreate");
        mLauncher = launcher;
        TraceHelper.instance.beginTraceWithResult("WhiteListHelper.getInstance");
        mWhiteListHelper = WhiteListHelper.getInstance(mLauncher);
        TraceHelper.instance.endTraceInstance();

        TraceHelper.instance.beginTraceWithResult("FenvaTecHelper.getInstance");
        FenvaTecHelper.getInstance(mLauncher);
        TraceHelper.instance.endTraceInstance();

        TraceHelper.instance.beginTraceWithResult("CustomManager.getInstance");
        mCustomManager = CustomManager.getInstance(mContext);
        TraceHelper.instance.endTraceInstance();

        TraceHelper.instance.beginTraceWithResult("ScreenSplitHelper.get");
        ScreenSplitHelper.get(mContext).create();
        registerDisplayListener();
        TraceHelper.instance.endTraceInstance();

        ServiceHolder.holdLauncherService(mLauncherInterface);
        TraceHelper.instance.beginTraceWithResult("OverviewComponentObserver.get(launcher)");
        OverviewComponentObserver.get(launcher).updateOverviewTargets();
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * Launcher state and animation infos are cleared only if the destroyed activity is the
     * attached one, so a late destroy of an older instance leaves a newer one attached. The split
     * helper, remote gesture processor, service holder and display listener are torn down on every
     * call.
     */
    public void onLauncherDestroy(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherDestroy");
        if (mLauncher == launcher) {
            if (launcher != null) {
                AnimationHandler.clearAllAnimators(launcher.getOverviewPanel());
            }
            mLauncher = null;
            mAppCloseInfo = null;
            mAppLaunchInfo = null;
            mAppTransitionAnimInfo = null;
        }
        ScreenSplitHelper.get(mContext).destroy();
        VivoRemoteAnimationGestureProcessor.get(mContext).destroy();
        ServiceHolder.holdLauncherService(null);
        unregisterDisplayListener();
    }

    /**
     * Notifies UpSlideServiceManager with code 1 only when interaction navigation is on and the
     * launcher sits on page index 0.
     */
    public void onLauncherGestureEndToHome() {
        if (SysUINavigationMode.INSTANCE.get(mContext).isInteractionOn()) {
            if (mLauncherInterface != null && mLauncherInterface.getLauncherPageIndex() == 0) {
                UpSlideServiceManager.getInstance().callbackToUpSlide(1, null);
            }
        }
    }

    public void onBackPress() {
        LogUtils.i(TAG, "onBackPress");
    }

    public void onLauncherNewIntent(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherNewIntent");
    }

    /**
     * Turns off key event interception on the UI boost executor, off the calling thread.
     */
    public void onPostRegisterRemoteAnimations() {
        Executors.UI_BOOST_EXECUTOR.execute(() -> {
                    LauncherTransitionController.getInstance()
                            .setInterceptKeyEventEnabled2(null, false, TAG);
                }
        );
    }

    public void registerRemoteAnimation(String from) {
        LogUtils.i(TAG, "registerRemoteAnimation");
        LauncherTransitionController.getInstance().registerRemoteAnimation(from);
    }

    /**
     * Unlike registerRemoteAnimation, failures here are logged and swallowed.
     */
    public void unregisterRemoteAnimation(String from) {
        LogUtils.i(TAG, "unregisterRemoteAnimation");
        try {
            LauncherTransitionController.getInstance().unregisterRemoteAnimation(from);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterRemoteAnimation exception: " + e);
        }
    }

    public void onLauncherStart(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherStart");
    }

    /**
     * Runs queued resume tasks from a copy and then clears the queue; anything added to the queue
     * during the loop is removed by that clear without running. The launcher-reinit wait flag is
     * cleared only when the environment is not loading.
     */
    public void onLauncherResume(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherResume size=" + mOnResumeCallbacks.size());
        SearchWidgetHelper.getInstance().notifyHotWordsShowed();
        for (Runnable task : new ArrayList<>(mOnResumeCallbacks)) {
            task.run();
        }
        mOnResumeCallbacks.clear();

        if (!LauncherEnvironmentManager.getInstance().isLoading()) {
            TouchInteractionService.setWaitLauncherReinit(false);
        }
        VivoUpdateMonitor.getInstance(mContext).checkAndUpdateDeviceProvision();

        FenvaTecHelper.getInstance(mContext).closeRecentsActivity();
    }

    /**
     * Shortcut tasks are dropped even with no launcher attached; everything after the null check
     * needs mLauncher. Unless an app-to-recents animation runs, it calls startHome(false). The
     * status bar is restored, the launcher is recovered when recents is not visible, orientation
     * is set to portrait and the overview flag is cleared. The DragLayer goes transparent when
     * hideDragLayer is set, and under the no-animation strategy a still-set recents-running flag
     * is reset.
     */
    public void onLauncherStop(BaseDraggingActivity launcher, boolean hideDragLayer) {
        LogUtils.i(TAG, "onLauncherStop");
        INSTANCE.get(mContext).clearShortcutIconTasks();
        if (mLauncher == null) {
            return;
        }
        AnimationHandler.clearAllAnimators(launcher.getOverviewPanel());
        if (!mIsAppToRecentsAnimaRunning) {
            mLauncher.startHome(false);
        }

        showStatusBar();
        if (mLauncher instanceof Launcher) {
            if (!((Launcher) mLauncher).isRecentsVisible()) {
                recoverLauncher();
            }
        }

        setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        INSTANCE.get(launcher).setAppToOverviewAnimating(false);

        DragLayer dragLayer = getDragLayer();
        if (hideDragLayer && dragLayer != null) {
            dragLayer.setAlpha(0);
        }
        if(BoostThreadHelper.isQcomFlag && mLauncher.getWindow() != null){
            BoostThreadHelper.resolveRenderThreadTid(mLauncher.getWindow().getDecorView());
        }

        if(BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()&& VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).isRecentsAnimationRunning()){
            VivoRecentsManager.INSTANCE.get(mContext).setRecentsAnimationRunning(false,false,"onLauncherStop");
        }
    }

    /**
     * Sampled when an offset listener registers; false makes the first workspace scroll end the
     * app-to-home gesture animation.
     */
    private boolean mIsTranslationEffect = true;

    public interface AnimEndListener {
        void onAimEndUpdateIcon();
    }

    /**
     * Marker type: tasks that implement it count against MAX_CLICK_SHORTCUT_ICON_COUNT and are the
     * only ones clearShortcutIconTasks removes.
     */
    public interface ShortcutIconTask extends Runnable {
    }

    // 是否正在截取launcher
    private boolean isLauncherDragLayerScreenShot = false;

    /**
     * Copy-on-write, so additions during runOnDisplayChangeCallbacks do not disturb the snapshot
     * being run.
     */
    private List<Runnable> mOnDisplayChangeCallbacks = new CopyOnWriteArrayList<>();

    /**
     * 截取 launcher DragLayer
     *
     * @param scaleValue 缩小比例
     * @return
     */
    public Bitmap getLauncherSnapshot(float scaleValue) {
        // Draws the DragLayer into a new ARGB_8888 bitmap scaled by scaleValue; for example,
        // 1080x2400 at 0.25 gives 270x600, with fractions truncated. It returns null with no
        // launcher, no DragLayer, or a zero-sized layer. A drawing exception is printed and the
        // partly drawn bitmap is still returned. The trace section ends in finally on every path.
        try {
            TraceUtils.begin(TraceUtils.TraceTag.SNAPSHOT_LAUNCHER);

            if (mLauncher == null || (mLauncher instanceof Launcher) == false) {
                return null;
            }
            View dragLayer = ((Launcher) mLauncher).getDragLayer();
            if (dragLayer == null) {
                return null;
            }
            int width = dragLayer.getWidth();
            int height = dragLayer.getHeight();
            if (width <= 0 || height <= 0) {
                LogUtils.w(TAG, "getLauncherSnapshot: dragLayer has not initialized");
                return null;
            }

            isLauncherDragLayerScreenShot = true;
            Bitmap bitmap = Bitmap.createBitmap((int) (width * scaleValue), (int) (height * scaleValue), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scaleValue, scaleValue);
            try {
                dragLayer.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLauncherDragLayerScreenShot = false;

            return bitmap;
        } finally {
            TraceUtils.end(TraceUtils.TraceTag.SNAPSHOT_LAUNCHER);
        }
    }

    public void setNeedCancelDismissTask(boolean needCancel) {
        LogUtils.i(TAG, "setNeedCancelDismissTask " + needCancel);
        mNeedCancelDismissTask = needCancel;
    }

    public boolean getNeedCancelDismissTask() {
        return mNeedCancelDismissTask;
    }

    public void setWallpaperChanged(boolean changed) {
        mWallpaperChanged = changed;
    }

    public Bitmap getWallpaperBitmap() {
        return LauncherWallpaperManager.getInstance().getWallpaperBitmap();
    }

    /**
     * width, height and scaleValue matter only when the cache is rebuilt, so a call with other
     * sizes gets the earlier bitmap until setWallpaperChanged(true). If the wallpaper manager
     * returns null, the cache stays null and the next call retries.
     */
    public Bitmap getWallpaperBitmapCache(int width, int height, float scaleValue) {
        if (mCachedWallpaperBitmap == null || mWallpaperChanged) {
            if (mWallpaperChanged) {
                mWallpaperChanged = false;
            }
            mCachedWallpaperBitmap = LauncherWallpaperManager.getInstance().getWallpaperBitmap();

            if (mCachedWallpaperBitmap != null) {
                mCachedWallpaperBitmap = RecentsUtils.scaleBitmapWithDest(mCachedWallpaperBitmap, width, height, scaleValue);
            }
        }
        return mCachedWallpaperBitmap;
    }

    /**
     * With no launcher, or a resumed one, the task runs now; otherwise it waits for
     * onLauncherResume. Example: with three ShortcutIconTask entries already queued, the next call
     * clears the whole queue, non-shortcut tasks included, and runs only the new task.
     */
    public void runTaskAfterLauncherResumed(Runnable task) {
        if (mLauncher == null) {
            task.run();
            return;
        }
        if (!mLauncher.hasBeenResumed()) {
            final int shortcutIcons = (int) mOnResumeCallbacks.stream().filter(callback -> callback instanceof ShortcutIconTask).count();
            Logger.debug(TAG, "runTaskAfterLauncherResumed add task : size -->" + mOnResumeCallbacks.size() + ", shortcutIconCount: " + shortcutIcons);
            if (shortcutIcons >= MAX_CLICK_SHORTCUT_ICON_COUNT) {
                Logger.warn(TAG, "runTaskAfterLauncherResumed force run task");
                mOnResumeCallbacks.clear();
                task.run();
            } else {
                mOnResumeCallbacks.add(task);
            }

        } else {
            task.run();
        }
    }

    /**
     * Unlike runTaskAfterLauncherResumed, the task is dropped rather than queued when the launcher
     * is not resumed.
     */
    public void runTaskIfLauncherResumed(final Runnable runnable) {
        if (mLauncher != null && mLauncher.hasBeenResumed()) {
            runnable.run();
        }
    }

    /**
     * Plain ArrayList touched by runTaskAfterLauncherResumed, onLauncherResume,
     * clearShortcutIconTasks and clearTaskWhenUnlock; all of these must stay on one thread.
     * onLauncherResume iterates a copy, so a task may enqueue during its loop.
     */
    private ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<>();

    /**
     * Removes only ShortcutIconTask entries and keeps the rest in order; exceptions during
     * iteration are logged and stop the removal.
     */
    public void clearShortcutIconTasks() {
        if (mOnResumeCallbacks != null && !mOnResumeCallbacks.isEmpty()) {
            try {
                Iterator<Runnable> iterator = mOnResumeCallbacks.iterator();
                while (iterator.hasNext()) {
                    Runnable task = iterator.next();
                    if (task instanceof ShortcutIconTask) {
                        Logger.warn(TAG, "clearShortcutIconTasks - task: " + task);
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "clearShortcutIconTasks exception: " + e);
            }
        }
    }

    /**
     * With animations enabled, the transition controller defers the task until it is ready;
     * otherwise the task runs immediately on the calling thread.
     */
    public void runTaskAfterLauncherCloseAnimation(Runnable task) {
        if (LauncherEnvironmentManager.getInstance().getConfig().isAnimEnabled()) {
            LauncherTransitionController.getInstance().deferUntilReady(task);
        } else {
            task.run();
        }
    }

    public void registerDisplayListener() {
        VivoDisplayHelper.get(mContext).register(mDisplayListener);
    }

    public void unregisterDisplayListener() {
        VivoDisplayHelper.get(mContext).unregister(mDisplayListener);
    }

    private float mScrollXStartPoint = 0.0f;
    /**
     * Only changes matter: any display change clears the open-app flag and drains queued callbacks
     * ahead of the timeout. The pending timeout is left posted and later finds the list empty.
     */
    DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {

        }

        @Override
        public void onDisplayChanged(int displayId) {
            mOpenAppButNotDisplayChanged = false;
            runOnDisplayChangeCallbacks();
        }

        @Override
        public void onDisplayRemoved(int displayId) {

        }
    };

    public void setOpenAppButNotDisplayChanged(boolean isOpenAppButNotDisplayChanged) {
        LogUtils.i(TAG, "setOpenAppButNotDisplayChanged openAppButNotDisplayChanged:" + isOpenAppButNotDisplayChanged);
        mOpenAppButNotDisplayChanged = isOpenAppButNotDisplayChanged;
    }

    /**
     * Setting true posts the reset 300 ms later; setting false removes any pending reset, since
     * removeCallbacks drops every posting of the runnable.
     */
    public void setOpenAppWaitingRecentsAnim(boolean waitingRecentsAnim) {
        LogUtils.i(TAG, "setOpenAppWaitingRecentsAnim: waitingRecentsAnim=" + waitingRecentsAnim);
        mOpenAppWaitingRecentsAnim = waitingRecentsAnim;
        if (waitingRecentsAnim) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mResetOpenAppWaitingRecentsAnimAction, 300);
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mResetOpenAppWaitingRecentsAnimAction);
        }
    }

    public void setAppToOverviewAnimating(boolean appToOverviewAnimating) {
        LogUtils.i(TAG, "setAppToOverviewAnimating " + appToOverviewAnimating);
        mAppToOverviewAnimating = appToOverviewAnimating;
    }

    public void setIsAppToRecentsAnimateRunning(boolean isRunning) {
        LogUtils.d(TAG, "isAppToRecentsAnimateRunning: " + isRunning);
        mIsAppToRecentsAnimaRunning = isRunning;
    }

    public boolean hasIconHidden() {
        return mHasIconHidden;
    }

    public void setAnimEndCallBack(AnimEndListener listener) {
        this.animEndListener = listener;
    }

    public void setLauncherRequestedOrientation(int orientation) {
        LogUtils.i(TAG, "setLauncherRequestedOrientation: requestedOrientation=" + orientation);
        if(mLauncher != null) {
            mLauncher.setRequestedOrientation(orientation);
        }
    }

    public void onLauncherPause(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherPause");
    }

    /**
     * Acts only in portrait without dynamic blur. Hiding is immediate, while showing fades the
     * DragLayer back to opaque over 150 ms with a linear interpolator.
     */
    public void hideLauncherWhenSwipeHorizontal(boolean isHide) {
        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null && !Constants.SUPPORT_DYNAMIC_BLUR
                && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isHide) {
                dragLayer.setAlpha(0);
            } else {
                dragLayer.animate().alpha(1).setDuration(150).setInterpolator(Interpolators.LINEAR).start();
                LogUtils.d(TAG, "hideLauncherWhenSwipeHorizontal anima start");
            }
        }
    }

    public void scaleMirafen(float scaleValue) {
        if (!OverlayHandle.isOverlayFlagSet()) {
            MirafenOverlayClient overlayClient = MirafenOverlay.getInstance().getRemoteClient();
            if (overlayClient != null) {
                overlayClient.onWindowScaleChange(scaleValue);
            }
        }
    }

    /**
     * Makes the DragLayer transparent now and visible on the next posted frame. It then asks
     * UpSlideServiceManager to animate the task move with duration argument 250; a RemoteException
     * is only printed.
     */
    public void onRecentsToHomeQuickStrategy() {
        if (mLauncher == null) {
            return;
        }
        LogUtils.i(TAG, "onRecentsToHomeQuickStrategy");
        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null) {
            dragLayer.setAlpha(0.0f);
            dragLayer.post(() -> {
                if(dragLayer != null){
                    dragLayer.setVisibility(View.VISIBLE);
                }
            });
        }
        UpSlideServiceManager upSlideServiceManager = UpSlideServiceManager.getInstance();
        try {
            upSlideServiceManager.mLauncherCallback.animateTaskMove(1, 0.0f, 1.2f, 250L);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabling saves the current importance and hides the DragLayer subtree from accessibility;
     * enabling restores the saved value and returns to the sentinel. Repeated disables keep the
     * first saved value, and enabling without a prior disable does nothing. The early return needs
     * both accessibility off and nothing saved, so a saved value is still restored after
     * accessibility is switched off.
     */
    public void setDragLayerAccessibility(boolean enable) {
        if (!AccessibilityHelper.getInstance().isEnabled()
                && IMPORTANT_FOR_ACCESSIBILITY_INVALID_VALUE == mImportantForAccessibility) {
            return;
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            DragLayer dragLayer = Launcher.getInstance().getDragLayer();
            if (!enable && IMPORTANT_FOR_ACCESSIBILITY_INVALID_VALUE == mImportantForAccessibility) {
                mImportantForAccessibility = dragLayer.getImportantForAccessibility();
                LogUtils.d(TAG, "setDragLayerAccessibility disable, record value=" + mImportantForAccessibility);
                dragLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else if (enable && mImportantForAccessibility != IMPORTANT_FOR_ACCESSIBILITY_INVALID_VALUE) {
                LogUtils.d(TAG, "setDragLayerAccessibility enable, restore value=" + mImportantForAccessibility);
                dragLayer.setImportantForAccessibility(mImportantForAccessibility);
                mImportantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_INVALID_VALUE;
            } else {
                LogUtils.d(TAG, "setDragLayerAccessibility, do nothing, enable=" + enable
                        + ", mImportantForAccessibility=" + mImportantForAccessibility
                        + ", Caller:" + Debug.getCallers(4));
            }
            return;
        }
        LogUtils.w(TAG, "setDragLayerAccessibility, launcher or drag layer is null.");
    }

    /**
     * Records the icon only during an app-to-home animation and outside the no-animation strategy;
     * other calls leave any earlier icon in place.
     */
    public void setPressedItemIcon(ItemIcon itemIcon) {
        if (!BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy() && mAppToHomeAnimRunning) {
            mPressedItemIcon = itemIcon;
        }
    }

    public void hideLauncher() {
        if (mLauncher == null) {
            return;
        }
        LogUtils.i(TAG, "hideLauncher22");
        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null) {
            dragLayer.clearAnimation();
            dragLayer.setAlpha(0);
        }
    }

    public void showLauncher() {
        if (mLauncher == null) {
            return;
        }
        LogUtils.i(TAG, "showLauncher");
        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null) {
            dragLayer.setAlpha(1);
            dragLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped while the device is still locked or the unlock animation runs. Otherwise the content
     * scale goes back to 1.0 (workspace only, through pickLauncherContentToScale), the DragLayer
     * becomes opaque and visible, and the transition blur is reset.
     */
    public void recoverLauncher() {
        if (mLauncher == null) {
            return;
        }
        DragLayer dragLayer = getDragLayer();
        if (dragLayer == null) {
            return;
        }
        boolean isUnlockAnimRunning = UnLockAnimManager.getInstance().isUnlockAnimRunning();
        boolean hasUnlocked = UnLockAnimManager.getInstance().hasUnlocked();
        Logger.debug(TAG, "recoverLauncher, isUnlockAnimRunning=" + isUnlockAnimRunning
                + ", hasUnlock=" + hasUnlocked);
        if (!hasUnlocked || isUnlockAnimRunning) {
            Logger.warn(TAG, "recoverLauncher return, hasUnlock=" + hasUnlocked
                    + ", isUnlockAnimRunning=" + isUnlockAnimRunning);
            return;
        }
        scaleLauncher(LAUNCHER_NORMAL_SCALE);
        dragLayer.setAlpha(1);
        dragLayer.setVisibility(View.VISIBLE);

        if (mLauncher.getTransitionBlurView() != null) {
            mLauncher.getTransitionBlurView().reset();
        }

        Logger.info2(TAG, "recoverLauncher: exit RECENTS notify setRecentsViewShow");
        setRecentsViewShow(false);
    }

    public void alphaLauncherBlurView(float alpha) {
        if (mLauncher != null && (mLauncher instanceof Launcher)) {
            View blurView = ((Launcher)mLauncher).getIconView();
            if (blurView != null) {
                blurView.setAlpha(alpha);
            }
        }
    }

    /**
     * Synchronous counterpart of the interface's scaleLauncher. It re-centres the pivot and writes
     * both axes on the calling thread, only for workspace content outside Mirafen, and without
     * informing the scale helper.
     */
    public void scaleLauncher(float scaleValue) {
        View scaleView = pickLauncherContentToScale();
        if (scaleView != null) {
            LogUtils.d(TAG, "real scaleLauncher " + scaleValue);
            scaleView.setPivotX(scaleView.getWidth() / 2);
            scaleView.setPivotY(scaleView.getHeight() / 2);
            scaleView.setScaleX(scaleValue);
            scaleView.setScaleY(scaleValue);
        }
    }

    /**
     * Shows the icon through UpSlideServiceManager, then clears the cached click state when the
     * cached component's class name equals the second argument. clearClickIconCache compares
     * package names instead. The two steps fail independently, each logging its own error.
     */
    public void showAppIcon(String componentName, String clonedProfileSuffixName, boolean isCloneApp) {
        LogUtils.i(TAG, "showAppIcon: activityName=" + clonedProfileSuffixName + " isCloneApp=" + isCloneApp);
        UpSlideServiceManager upSlideServiceManager = UpSlideServiceManager.getInstance();
        try {
            upSlideServiceManager.showAppIconDirectly(componentName, clonedProfileSuffixName, isCloneApp, false);
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to showAppIcon", e);
        }
        try {
            VivoAnimationUtils.getInstance().setClickWidgetView(null);
            if (!VivoAnimationUtils.getInstance().isSkipAnimation()) {
                ItemInfo2 itemInfo = VivoAnimationUtils.getInstance().getClickedItemInfo();
                if (itemInfo != null) {
                    ComponentName componentNames = itemInfo.getComponent2();
                    if (componentNames != null && componentNames.getClassName() != null && componentNames.getClassName().equals(clonedProfileSuffixName)) {
                        Logger.debug(TAG, "click item info : " + itemInfo.getComponent2().getClassName());
                        VivoAnimationUtils.getInstance().setClickedAppView(null);
                        VivoAnimationUtils.getInstance().setClickedItemInfo2(null);
                        VivoAnimationUtils.getInstance().setClickWidgetView(null);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to showAppIcon2", e);
        }
    }

    public void setWidgetTextAlphaRefresh(boolean refresh) {
        IconController.getInstance(mContext).setWidgetTextAlphaRefresh(refresh);
    }

    /**
     * Passing true always resumes clock refresh. Passing false pauses it and hides the original
     * icon only when the icon controller is tracking a dynamic clock icon.
     */
    public void setDynamicClockNeedRefresh(boolean isNeedRefresh) {
        if (isNeedRefresh) {
            DynamicClockIcon.getInstance(DynamicIconBase.sContext).setNeedRefresh(true);
        } else {
            if (IconController.getInstance(mContext).getIsDynamicClockIcon()) {
                LogUtils.d(TAG, "setDynamicClockNeedRefresh false");
                DynamicClockIcon.getInstance(DynamicIconBase.sContext).setNeedRefresh(false);
                IconController.getInstance(mContext).hideOriginalIcon();
            }
        }
    }

    /**
     * The clear is posted to the main thread, so tasks queued before it runs are cleared as well.
     * A resume handled first runs them before the clear arrives.
     */
    public void clearTaskWhenUnlock() {
        if (mOnResumeCallbacks != null && !mOnResumeCallbacks.isEmpty()
                && mMainThreadHandler != null) {
            Logger.debug(TAG, "clearTaskWhenUnlock size:" + mOnResumeCallbacks.size());
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnResumeCallbacks.clear();
                }
            });
        }
    }
}
