/*
 * Singleton that links the gesture and recents code to the home-screen activity. onLauncherCreate
 * stores the activity and onLauncherDestroy clears it; most methods read that reference and do
 * nothing, or return a default, when it is null or not a Launcher. An anonymous
 * ILauncherInterface, handed to ServiceHolder at create time, exposes state codes, drag-layer
 * scale and alpha, transition blur, and a floating icon that the app window shrinks back into,
 * while a workspace scroll listener reports that icon's offset to the gesture code. The other
 * methods build drag-layer animators, hide and restore the tapped app icon through
 * WindowAlphaController, keep the latest launch and close animation info, and defer tasks until
 * the activity resumes. A rotation check made by checkForceReturnCenterOnStart is finished by the
 * next onLauncherStart and the first drag-layer draw after it.
 */
package com.android.quickstep.vivo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.views.FloatingIconView;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.vivo.anim.AnimationHandler;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.util.DoubleGestureUtils;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.vivo.gesture.otheractivity.VivoGestureAnimationController;
import com.android.quickstep.vivo.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.vivo.recents.FenvaTecHelper;
import com.android.quickstep.vivo.recents.WhiteListHelper;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.ReflectionsForCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.changed.state.ChangedState;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ContainerItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.iconProcess.ClickIconManager;
import overlay.LauncherOverlayManager;
import com.evmerel.launcher2.launcheroverlay.OverlayStateUtils;
import com.evmerel.launcher2.mode.LauncherModeManager;
import app.perf.PerformanceManager;
import com.evmerel.launcher2.performance.PerformanceTracker;
import com.evmerel.launcher2.scheduler.TaskScheduler;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.deformer.DeformerManager;
import com.evmerel.launcher2.ui.effect.PageEffectManager;
import app.launcher.layout.LayoutSwitchManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.launcher2.util.config.DeviceConfig;
import log2.Logger;
import com.evmerel.launcher2.window.WindowAlphaController;

import java.util.ArrayList;

/**
 * Instances come only from INSTANCE through the private constructor, so each process shares one
 * helper bound to the application context.
 */
public class VivoLauncherHelper {
    /**
     * End scale for every "back to normal" path: createLauncherAnimatorToHome animates to it, and
     * recoverLauncher applies the same value 1 directly.
     */
    public static final float LAUNCHER_NORMAL_SCALE = 1f;
    /**
     * Scale used while recents is shown: prepareLauncherFromOtherActivity sets it at once, and
     * createLauncherAnimatorToRecents animates from 1 down to it.
     */
    public static final float LAUNCHER_RECENTS_SCALE = 0.9f;
    private static final String TAG = "VivoLauncherHelper";

    public static final int SEND_CONFIG_DELAY_TIME = 300;

    /**
     * Queue limit for ShortcutIconTask entries in runTaskAfterLauncherResumed. When three are
     * already waiting, the next task of any kind clears the queue and runs at once.
     */
    private static final int MAX_CLICK_SHORTCUT_ICON_COUNT = 3;

    /**
     * Built lazily on the main thread; the context passed in is reduced to its application
     * context, so the singleton never holds an activity through mContext.
     */
    public static final MainThreadInitializedObject<VivoLauncherHelper> INSTANCE =
            new MainThreadInitializedObject<>(VivoLauncherHelper::new);

    /**
     * Application context, so it stays valid after the activity is destroyed; the display, mode
     * and scheduler helpers are looked up with it.
     */
    private Context mContext;
    /**
     * Current home activity, or null before onLauncherCreate and after onLauncherDestroy. Most
     * calls also require it to be a Launcher and otherwise fall back to defaults.
     */
    private BaseDraggingActivity mLauncher;
    /**
     * Reused by getWallpaperBitmapCache until setWallpaperChanged(true) marks it stale.
     */
    private Bitmap mCachedWallpaperBitmap;
    private boolean mWallpaperChanged;
    private WhiteListHelper mWhiteListHelper;
    private CustomManager mCustomManager;
    /**
     * Set to true by the interface's hideAppIcon before the hide request is made, so it is true
     * even if that request throws. Set back to false by the interface's showAppIcon.
     */
    public boolean mHidingAppIcon;
    /**
     * Records the last icon hidden so that recoverAppIcon can show it again. These four fields are
     * written only after the remote hide call returns without throwing.
     */
    private boolean mHasIconHidden;
    private String mHiddenPackageName;
    private String mHiddenActivityName;
    private boolean mHiddenIsCloneApp;
    /**
     * Only stored and returned here; callers decide what a pending dismiss cancel means.
     */
    private boolean mNeedCancelDismissTask;
    private boolean mInRecents;
    /**
     * Latest app-close animation info. setAppCloseAnimInfo fills in its itemInfo, the
     * isGestureExit* checks read it, and it is cleared on destroy.
     */
    private AppTransitionAnimInfo mAppCloseInfo;
    /**
     * Latest app-launch animation info. onAppLaunchInfoChanged swaps in its window animation, and
     * the end-launch paths read it.
     */
    private AppTransitionAnimInfo mAppLaunchInfo;
    /**
     * Cleared automatically 300 ms after being set to true, through
     * mResetOpenAppWaitingRecentsAnimAction.
     */
    private boolean mOpenAppWaitingRecentsAnim;
    /**
     * Copy of the scroll listener last installed on the workspace, so onScrollChanged can trigger
     * an offset report without a real scroll.
     */
    private View.OnScrollChangeListener mWorkspaceScrollChangedListener;
    /**
     * While true, onLauncherStop skips startHome, so an app-to-recents animation keeps the
     * overview state.
     */
    private boolean mIsAppToRecentsAnimaRunning;

    /**
     * Posted with a 300 ms delay by setOpenAppWaitingRecentsAnim(true) and removed by
     * setOpenAppWaitingRecentsAnim(false).
     */
    private Runnable mResetOpenAppWaitingRecentsAnimAction = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(TAG, "mResetOpenAppWaitingRecentsAnimAction: waitingRecentsAnim=false");
            mOpenAppWaitingRecentsAnim = false;
        }
    };

    /**
     * When the double gesture is enabled and this is true, the scroll listener reports landscape
     * offsets on the X axis instead of turning them into Y offsets.
     */
    private boolean mAppToHomeAnimationTransformed;

    /**
     * Written by checkForceReturnCenterOnStart. Together with mIsDragLayerHasOnDraw it decides
     * getForceReturnHomeCenter.
     */
    private boolean mRotationIsSame;
    /**
     * One-shot action armed when the rotations differ. onLauncherStart runs it and clears it, and
     * the first draw or a new check also clears it.
     */
    private Runnable mRunOnStartRunnable;

    /**
     * Tasks deferred until the next onLauncherResume. runTaskAfterLauncherResumed adds to it and
     * also clears it when it is full.
     */
    private ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<Runnable>();
    private boolean mAppToOverviewAnimating;

    /**
     * True only while getLauncherSnapshot is drawing the drag layer into its bitmap, so code
     * running inside that draw can tell a snapshot from a normal frame.
     */
    private boolean isLauncherDragLayerScreenShot = false;
    /**
     * Refreshed each time an offset listener is set: true only when PageEffectManager reports
     * effect type 0. When false, any scroll ends the app-to-home animation instead of reporting
     * offsets.
     */
    private boolean mIsTranslationEffect = true;
    /**
     * Becomes true on the first drag-layer draw after the listener is armed. Once true,
     * getForceReturnHomeCenter returns false.
     */
    private boolean mIsDragLayerHasOnDraw;

    /**
     * Marks the first draw after a mismatched-rotation start. The removal is posted because
     * ViewTreeObserver does not allow an OnDrawListener to be removed while draw listeners are
     * being dispatched.
     */
    private ViewTreeObserver.OnDrawListener mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            mRunOnStartRunnable = null;
            mIsDragLayerHasOnDraw = true;
            if (getDragLayer() != null) {
                getDragLayer().post(() -> getDragLayer().getViewTreeObserver().removeOnDrawListener(mOnDrawListener));
            }
        }
    };

    /**
     * Main-looper handler, so the scroll listener can end the app-to-home animation on the main
     * thread.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Interface handed to ServiceHolder on create and withdrawn on destroy. Gesture code reaches
     * the home screen through these callbacks, which all go through the outer mLauncher.
     */
    private ILauncherInterface mLauncherInterface = new ILauncherInterface() {

        // Set by setOnOriginalIconOffsetListener; the scroll listener reports icon offsets to it.
        private OnOriginalIconOffsetListener mOnOriginalIconOffsetListener;
        // Icon view currently standing in for the app window. showFloatingIconView sets it,
        // hideFloatingIconView clears it, and most of the icon queries return defaults while it is
        // null.
        private FloatingIconView mFloatingIconView;

        // Called on every workspace scroll and by onScrollChanged. The scroll arguments are
        // ignored; the offset is always read from the floating icon.
        private View.OnScrollChangeListener mWorkspaceScrollChangedListener = new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mFloatingIconView == null) {
                    return;
                }
                // With a non-translation page effect, the icon cannot follow the page, so the
                // animation is ended on the main thread. Dropping the listener makes later scrolls
                // report nothing.
                if (!mIsTranslationEffect && mOnOriginalIconOffsetListener != null) {
                    mMainThreadHandler.post(() -> {
                        VivoOtherActivityGestureProcessor.get(mContext).endAppToHomeAnim(true);
                    });
                    mOnOriginalIconOffsetListener = null;
                    return;
                }
                // Offset axis by rotation. With an offset X of 40: rotation 90 reports (0, -40),
                // another landscape rotation reports (0, 40), and portrait, or a transformed
                // double-gesture animation, reports (40, 0).
                if (mOnOriginalIconOffsetListener != null) {
                    if (!isPortrait()) {
                        if (isRotate90()) {
                            if (!DoubleGestureFeatureOption.ENABLED || !mAppToHomeAnimationTransformed) {
                                mOnOriginalIconOffsetListener.onOriginalIconOffset(0, -mFloatingIconView.getOriginalIconOffsetX());
                                return;
                            }
                        } else {
                            if (!DoubleGestureFeatureOption.ENABLED || !mAppToHomeAnimationTransformed) {
                                mOnOriginalIconOffsetListener.onOriginalIconOffset(0, mFloatingIconView.getOriginalIconOffsetX());
                                return;
                            }
                        }
                    }
                    mOnOriginalIconOffsetListener.onOriginalIconOffset(mFloatingIconView.getOriginalIconOffsetX(), 0);
                }
            }
        };

        @Override
        public int getLauncherState() {
            if (mLauncher != null && mLauncher instanceof Launcher) {
                Launcher launcher = (Launcher) mLauncher;
                DrawerContainerView allApps = launcher.getDrawerContainerView();
                // An all-apps opening animation counts as code 3 even before the state itself
                // changes.
                if (allApps != null && allApps.isOpenAnimRunning()) {
                    LogUtils.i(TAG, "getLauncherState: all apps is running open animation.");
                    return 3;
                }
                Launcher.LauncherState state = launcher.getState();
                if (state == Launcher.LauncherState.WORKSPACE) {
                    return 0;
                } else if (state == Launcher.LauncherState.USER_FOLDER
                        || state == Launcher.LauncherState.USER_FOLDER_DRAG
                        || state == Launcher.LauncherState.MENU_FOLDER) {
                    return 1;
                } else if (state == Launcher.LauncherState.MENU) {
                    return 2;
                } else if (state == Launcher.LauncherState.ALL_APPS) {
                    return 3;
                }
            } else {
                LogUtils.w(TAG, "getLauncherState: launcher is null.");
            }
            return -1;
        }

        @Override
        public boolean isInDynamicBlurBlackList(String pkgName) {
            return ClickIconManager.getInstance().isInDynamicBlurBlackList(pkgName);
        }

        @Override
        public void alphaLauncher(int launcherState, float alpha) {
            LogUtils.i(TAG, "alphaLauncher: alpha=" + alpha);
            if (mLauncher != null && mLauncher instanceof Launcher) {
                launcherState = launcherState == -1 ? getLauncherState() : launcherState;
                Launcher launcher = (Launcher) mLauncher;
                View dragLayer = null;
                if (launcherState == 0) {
                    dragLayer = launcher.getDragLayer();
                }
                if (dragLayer != null) {
                    dragLayer.setAlpha(alpha);
                }
            }
        }

        @Override
        public void scaleLauncher(int launcherState, float scale) {
            if (mLauncher != null && mLauncher instanceof Launcher) {
                TaskScheduler.getInstance().onLauncherScaled();
                launcherState = launcherState == -1 ? getLauncherState() : launcherState;
                Launcher launcher = (Launcher) mLauncher;
                View dragLayer = null;
                if (launcherState == 0) {
                    dragLayer = launcher.getDragLayer();
                }
                if (dragLayer != null) {
                    dragLayer.setScaleX(scale);
                    dragLayer.setScaleY(scale);
                    // Only the 1.0 and 0.85 endpoints are logged, so per-frame spring values leave
                    // no log line.
                    if (scale == 1.0f || scale == 0.85f) {
                        LogUtils.d(TAG, "scaleLauncher: scale=" + scale);
                    }
                }
            }
        }

        @Override
        public void setWallpaperScale(float scale) {
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().setWallpaperScale(scale);
            }
        }

        @Override
        public void pivotLauncher(int launcherState, float pivotX, float pivotY) {
            if (mLauncher != null && mLauncher instanceof Launcher) {
                launcherState = launcherState == -1 ? getLauncherState() : launcherState;
                Launcher launcher = (Launcher) mLauncher;
                View dragLayer = null;
                if (launcherState == 0) {
                    dragLayer = launcher.getDragLayer();
                }
                if (dragLayer != null) {
                    dragLayer.setPivotX(pivotX);
                    dragLayer.setPivotY(pivotY);
                }
            }
        }

        @Override
        public void recoverToNormalState(boolean skipAppIconRecover) {
            if (mLauncher != null && mLauncher instanceof Launcher) {
                LogUtils.i(TAG, "recoverToNormalState");
                Launcher launcher = (Launcher) mLauncher;
                if (launcher.isAllAppsVisible()) {
                    DrawerContainerView allApps = launcher.getDrawerContainerView();
                    if (allApps != null) {
                        // The drawer's shown flag is recorded before hiding, so later
                        // drawer-closing checks know whether it was open.
                        launcher.setDrawerShown(allApps.isShown());
                        allApps.hide(false, true, false);
                    }
                }
                if (launcher.isFolderOrMenuState()) {
                    if (launcher.getLastOpenedFolder() != null && launcher.getLastOpenedFolder().isOpen()) {
                        launcher.getLastOpenedFolder().close(false);
                    }
                    launcher.changeState(Launcher.LauncherState.WORKSPACE, null);
                }
                // Exceptions from the QuadeTix dismiss are logged and swallowed, so the Mirafen
                // and icon recovery below still run.
                try {
                    if (Launcher.getLauncher()!= null && Launcher.getLauncher().getQuadeTix() != null) {
                        Launcher.getLauncher().getQuadeTix().dismiss(false);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "dismissQuadeTix", e);
                }
                if(launcher != null && launcher.isInMirafen()) {
                    makeLauncherAndMirafenStackingInMirafen();
                    scaleMirafen(1.0f);
                    mirafenToLauncher(false);
                }
                if (!skipAppIconRecover) {
                    TaskScheduler.getInstance().recoverNormalState();
                }
            }
        }

        @Override
        public void hideInputMethod() {
            LogUtils.i(TAG, "hideInputMethod");
            if (mLauncher != null && mLauncher instanceof Launcher) {
                ((Launcher)mLauncher).hideInputMethod();
            }
        }

        @Override
        public void dismissShowingDialog() {
            LogUtils.i(TAG, "dismissShowingDialog");
            if (Launcher.getLauncher() != null) {
                Launcher.getLauncher().dismissShowingDialog();
            }
        }

        @Override
        public void onRecentsToHomeFinished() {
            if (Launcher.getLauncher() == null) {
                return;
            }
            Launcher launcher = Launcher.getLauncher();
            if (!launcher.shouldCloseDrawer()) {
                return;
            }
            if (launcher.getDrawerContainerView() == null) {
                return;
            }
            launcher.getDrawerContainerView().closeImmediately();
            launcher.setDrawerShown(false);
        }

        @Override
        public void onBackToHomeFinished() {
            LogUtils.i(TAG, "onBackToHomeFinished");
            if (Launcher.getLauncher() != null) {
                Launcher.getLauncher().notifyExitAnimation(300);
                Workspace workspace = Launcher.getLauncher().getWorkspace();
                if (workspace != null) {
                    if (workspace.getPresenter() != null) {
                        workspace.getPresenter().handleCommand(41, null);
                    }
                }
            }
            if (Launcher.getLauncher() == null) {
                return;
            }
            Launcher launcher = Launcher.getLauncher();
            if (!launcher.shouldCloseDrawer()) {
                return;
            }
            if (launcher.getDrawerContainerView() == null) {
                return;
            }
            launcher.getDrawerContainerView().closeImmediately();
            launcher.setDrawerShown(false);
        }

        @Override
        public void endAppLaunchRecentsAnimationIfNeeded() {
            TaskScheduler.getInstance().endAppLaunchAnim(getAppLaunchInfo());
            if (!LauncherEnvironmentManager.getInstance().getAnimationConfig().supportAppTransitionCallback()){
                if (mAppLaunchInfo != null) {
                    if (mAppLaunchInfo.appWindowAnim != null && mAppLaunchInfo.appWindowAnim.isRunning()) {
                        mAppLaunchInfo.appWindowAnim.cancel();
                    }
                }
            }
            TaskScheduler.getInstance().hideSnapshot("upSlide");
            endAppLaunchRecentsAnimationFromRecentsIfNeeded(getAppLaunchInfo());
        }

        @Override
        public AppTransitionAnimInfo getAppLaunchInfo() {
            return mAppLaunchInfo;
        }

        @Override
        public void setAppCloseAnimInfo(AppTransitionAnimInfo info) {
            LogUtils.i(TAG, "setAppCloseAnimInf: info=" + info);
            if (info != null) {
                if (mFloatingIconView != null) {
                    info.itemInfo = mFloatingIconView.getOriginalItemInfo();
                }
            }
            setAppCloseInfo(info);
        }

        @Override
        public void endAppExitAnim() {
            LogUtils.i(TAG, "endAppExitAnim");
            TaskScheduler.getInstance().endAppExitAnim();
        }

        @Override
        public void boost(int duration) {
            LogUtils.i(TAG, "boost: duration=" + duration);
            PerformanceManager.getInstance().boost(duration);
        }

        @Override
        public void releaseCPULimitPerformance() {
            LogUtils.i(TAG, "releasePerformance");
            PerformanceManager.getInstance().releaseCpuLimit();
        }

        @Override
        public boolean isLauncherInMultiWindowMode() {
            if (mLauncher == null) {
                return false;
            }
            return mLauncher.isInMultiWindowMode();
        }

        @Override
        public void alphaGestureBar(float alpha) {
            WindowAlphaController.getInstance().setGestureBarAlpha(alpha);
        }

        @Override
        public void enableWallpaperInvalidateDuringBlur(boolean enable) {
            LogUtils.d(TAG, "enableWallpaperInvalidateDuringBlur: enable=" + enable);
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().enableWallpaperInvalidateDuringBlur(enable);
            }
        }

        @Override
        public float getTransitionBlurClarity() {
            LogUtils.d(TAG, "getTransitionBlurClarity");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                return mLauncher.getTransitionBlurView().getClarity();
            }
            return 1.0f;
        }

        @Override
        public void setTransitionBlurClarity(float clarity) {
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().setClarity(clarity);
            }
        }

        @Override
        public boolean supportWallpaperScale() {
            return LauncherEnvironmentManager.getInstance().getAnimationConfig().supportWallpaperScale();
        }

        @Override
        public RectF showFloatingIconView(String pkgName, String activityName, int userId) {
            LogUtils.i(TAG, "showFloatingIconView: packageName=" + pkgName + ", activityName=" + activityName);
            if (getLauncherState() != 0) {
                return null;
            }
            if (Launcher.getLauncher() != null) {
                Workspace workspace = Launcher.getLauncher().getWorkspace();
                if (workspace != null) {
                    if (workspace.getPresenter() != null) {
                        workspace.getPresenter().handleCommand(40, null);
                        workspace.snapToPage(workspace.getCurrentPage());
                    }
                }
            }
            // hideOriginal is false here; hideAppIcon hides the real icon separately.
            mFloatingIconView = VivoLauncherHelper.this.getFloatingIconView(pkgName, activityName, userId, false);
            if (mFloatingIconView != null) {
                mFloatingIconView.onAnimationStart(null);
                SelriLioProvider.setIsShapeIcon(mFloatingIconView.isShapeIcon());
            }
            FloatingIconView iconView = mFloatingIconView;
            RectF positionInfo = new RectF();
            if (iconView != null && iconView.getPositionOut() != null) {
                // The floating view is enlarged by a factor of 1.18. The rectangle returned below
                // is still built from the unscaled position.
                iconView.setExtraScale(1.18f);
                RectF positionOut = iconView.getPositionOut();
                positionInfo.set(positionOut);
                if (iconView.isShapeIcon()) {
                    float exratW = 1.0f;
                    // Half-size plus one pixel. For a 100 by 100 icon: 100 × 1.0 × 0.5 + 1 = 51,
                    // so a centre of (300, 500) with no Y offset gives (249, 449, 351, 551).
                    float shapeWidth = iconView.getHorizontalIconSize() * SHAPE_ICON_WINDOW_END_SCALE * 0.5f + exratW;
                    float shapeHeight = iconView.getVerticalIconSize() * SHAPE_ICON_WINDOW_END_SCALE * 0.5f + exratW;

                    int yOffset = 0;
                    // A Y offset is computed unless the icon is both a hotseat icon and an explore
                    // hotseat folder icon. All apps, folder icons and active-state hotseat icons
                    // still end with 0.
                    if (!iconView.isHotseatIcon() || !iconView.isExploreHotseatFolderIcon()) {
                        if (Launcher.getLauncher() != null && Launcher.getLauncher().isAllAppsVisible()) {
                            yOffset = 0;
                        } else {
                            if (iconView.isHotseatIcon() && ChangedState.getInstance().isActive() && !DeviceConfig.isSpecialHotseat()) {
                                yOffset = 0;
                            } else if (iconView.isHotseatFolderIcon() || iconView.isOriginFolderClickIcon()) {
                                yOffset = 0;
                            } else {
                                // Icons inside a folder pass 5 in place of the current layout; the
                                // deformer's offset is added to both edges, which moves the
                                // rectangle without resizing it.
                                int mode = DeformerManager.getInstance().getIconOffsetY(
                                        iconView.isWorkspaceIconInFolder() ? 5 :
                                                LayoutSwitchManager.getCurrentLayout(),
                                        DeviceConfig.getLayoutMode(),
                                        Launcher.getLauncher() != null ? Launcher.getLauncher().isInState((Launcher.LauncherState) null) : false);
                                yOffset = mode;
                            }
                        }
                    }

                    positionInfo.set(new RectF(positionOut.centerX() - shapeWidth, positionOut.centerY() - shapeHeight + yOffset,
                            positionOut.centerX() + shapeWidth, positionOut.centerY() + shapeHeight + yOffset));

                } else {
                    // Non-shape icons are inset by the drawable's transparent margins. The left
                    // margin is used on both sides, and the rectangle is raised by 0.5. For (200,
                    // 400, 320, 520) with left 10, top 8 and bottom 12 this gives (210, 407.5,
                    // 310, 507.5).
                    float left = iconView.getIconDrawableLeftTransparentSize();
                    float top = iconView.getIconDrawableTopTransparentSize();
                    float bottom = iconView.getIconDrawableBottomTransparentSize();
                    positionInfo.set(positionOut.left + left,
                            positionOut.top + top - 0.5f,
                            positionOut.right - left,
                            positionOut.bottom - bottom - 0.5f);
                }
                return positionInfo;
            }

            return null;
        }

        @Override
        public void hideFloatingIconView(boolean showAppIcon) {
            LogUtils.i(TAG, "hideFloatingIconView showAppIcon=" + showAppIcon);
            if (mFloatingIconView == null) {
                return;
            }
            mFloatingIconView.onAnimationEndForGesture(showAppIcon);
            mFloatingIconView = null;
        }

        @Override
        public void manualHandleDynamicClock() {
            DynamicIconUpdateManager.getInstance().updateDynamicIcons(false, true);
        }

        @Override
        public void hideAppIcon(String packageName, String activityName, int userId) {
            LogUtils.i(TAG, "hideAppIcon");
            if (getLauncherState() != 0) {
                return;
            }
            mHidingAppIcon = true;
            // userId 999 marks a clone app
            VivoLauncherHelper.this.hideAppIcon(packageName, activityName, userId == 999);
        }

        @Override
        public void showAppIcon(String packageName, String activityName, int userId) {
            LogUtils.i(TAG, "showAppIcon");
            mHidingAppIcon = false;
            VivoLauncherHelper.this.showAppIcon(packageName, activityName, userId == 999, () -> {
                        LogUtils.i(TAG, "force showAppIcon, ItemInfo or ItemIcon is null");
                        if (mFloatingIconView != null) {
                            mFloatingIconView.recoverOriginalIcon();
                        }
                    });
        }

        @Override
        public boolean isRecentsAnimationSimple() {
            return LauncherEnvironmentManager.getInstance().getAnimationConfig().isRecentsAnimationSimple();
        }

        @Override
        public void setOnOriginalIconOffsetListener(OnOriginalIconOffsetListener listener) {
            if (mLauncher != null && mLauncher instanceof Launcher) {
                Workspace workspace = ((Launcher)mLauncher).getWorkspace();
                if (workspace == null) {
                    Logger.error(TAG, "workspace is null!");
                    return;
                }
                this.mOnOriginalIconOffsetListener = listener;
                if (listener != null) {
                    workspace.setOnScrollChangeListener(mWorkspaceScrollChangedListener);
                    VivoLauncherHelper.this.mWorkspaceScrollChangedListener = mWorkspaceScrollChangedListener;
                    mIsTranslationEffect = PageEffectManager.getInstance().getEffectType() == 0;
                } else {
                    workspace.setOnScrollChangeListener(null);
                }
            } else {
                LogUtils.i(TAG, "setOnOriginalIconOffsetListener: launcher is null!");
            }
        }

        @Override
        public boolean isLauncherVisible() {
            LogUtils.i(TAG, "isLauncherVisible");
            return (mLauncher != null && mLauncher.hasBeenResumed()) || TaskScheduler.getInstance().isLauncherShowing();
        }

        @Override
        public void showTransitionBlur() {
            LogUtils.i(TAG, "showTransitionBlur");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().show(4);
            }
        }

        @Override
        public void hideTransitionBlur() {
            LogUtils.i(TAG, "hideTransitionBlur");
            if (mLauncher != null && mLauncher.getTransitionBlurView() != null) {
                mLauncher.getTransitionBlurView().hide(4);
            }
        }

        @Override
        public boolean isWidthRatioIcon() {
            int iconMorphState = getFloatingIconViewMorphState();
            if (mFloatingIconView != null) {
                View workspaceIcon = ClickIconManager.getInstance().getClickWidgetView();
                if (workspaceIcon instanceof LauncherActivityViewContainer)
                    return true;
                else if (workspaceIcon instanceof LauncherAppWidgetHostView)
                    return true;
                if (iconMorphState == 4)
                    return true;
                if (iconMorphState == 5)
                    return true;
            }
            return false;
        }

        @Override
        public float getIconRadius(float radiusOffset) {
            if (mFloatingIconView.isHotseatIcon() && !DeviceConfig.isSpecialHotseat()
                    && mFloatingIconView.isExploreHotseatFolderIcon()) {
                return DeviceUtils.getExploreFolderIconRadius();
            }

            float iconRadius = 0f;
            View originalIcon = mFloatingIconView.getOriginalIcon();
            // Sets the scheduler's current item before the scheduler's radius lookup, which takes
            // the floating view.
            TaskScheduler.getInstance().setCurrentItemInfo(mFloatingIconView.getOriginalItemInfo());
            if (originalIcon != null) {
                iconRadius = TaskScheduler.getInstance().getIconRadius(mFloatingIconView);
            } else {
                iconRadius = ClickIconManager.getInstance().getIconRadius();
            }
            return iconRadius  * radiusOffset;
        }

        @Override
        public int getFloatingIconViewMorphState() {
            if (mFloatingIconView == null) {
                return 3;
            }
            if (mFloatingIconView.isWidget()) {
                return 0;
            }
            return mFloatingIconView.getMorphState();
        }

        @Override
        public float updateCurrentTaskBounds(float rCurrentScale, RectF rParams, float currentCornerRadius, float fWindowScale, float fDeviceRadius, boolean isWidget, boolean needReset, boolean direction) {
            if (getLauncherState() != 0) {
                return 0f;
            }
            if (mFloatingIconView == null) {
                return 0f;
            }

            // The icon receives a copy, so anything update does to the rectangle never reaches the
            // caller's rect.
            rParams = new RectF(rParams);
            int morphState = mFloatingIconView.getMorphState();
            mFloatingIconView.update(rParams, currentCornerRadius, rCurrentScale, 0f,
                    fWindowScale, fDeviceRadius, 0, false,
                    isWidget || morphState == 5
                            || morphState == 4
                            || mFloatingIconView.isWidget(),
                    needReset, direction, true);

            if (mFloatingIconView.isWidget()) {
                return mFloatingIconView.getRealHeight();
            } else {
                return mFloatingIconView.getIconClipSize();
            }
        }

        @Override
        public void setShouldForceReturnHomeCenter() {
            checkForceReturnCenterOnStart();
        }

        @Override
        public boolean getForceReturnHomeCenter() {
            boolean needForceReturnHomeCenter = !mRotationIsSame && !mIsDragLayerHasOnDraw;
            LogUtils.i(TAG, "isNeedForceReturnHomeCenter:" + needForceReturnHomeCenter);
            return needForceReturnHomeCenter;
        }

        @Override
        public Pair<String[], Boolean> getRealAppInfo(SwipeAnimationTargetSet opeingTargetSet) {
            return TaskScheduler.getInstance().getRealAppInfo(opeingTargetSet.apps, false);
        }

        @Override
        public void reflectSetMotionBlur(SurfaceControl.Transaction transaction, SurfaceControl sf, boolean shouldMotionBlur) {
            TaskScheduler.setMotionBlur(transaction, sf, shouldMotionBlur);
        }

        @Override
        public void setShapeIconStartRatio(float shapeIconStartRatio) {
            if (mFloatingIconView != null) {
                mFloatingIconView.setShapeIconStartRatio(shapeIconStartRatio);
            }
        }

        @Override
        public boolean isUseIconShapeParams() {
            return VivoLauncherHelper.this.isUseIconShapeParams();
        }

        @Override
        public void setPropagateBackPressureClientComposition(boolean isComposition, String packageName) {
            ClickIconManager.setPropagateBackPressureClientComposition(isComposition,packageName);
        }

        @Override
        public int getLauncherPageIndex() {
            if (mLauncher != null && mLauncher instanceof Launcher) {
                if(((Launcher) mLauncher).getWorkspace() != null) {
                    return ((Launcher) mLauncher).getWorkspace().getCurrentPage();
                }
            }
            return 0;
        }

        @Override
        public void clearClickWidgetView() {
            ClickIconManager.getInstance().setClickWidgetView((View) null);
        }
    };

    /**
     * Resets the draw state and removes any armed draw listener. If the display and launcher
     * orientations disagree, it arms a runnable that onLauncherStart uses to add the listener. The
     * first draw then makes getForceReturnHomeCenter false.
     */
    private void checkForceReturnCenterOnStart(){
        mRunOnStartRunnable = null;
        mIsDragLayerHasOnDraw = false;
        if(getDragLayer() != null){
            // The removal is posted like the one in mOnDrawListener, so it also waits until the
            // current draw pass is over.
            getDragLayer().post(()->getDragLayer().getViewTreeObserver().removeOnDrawListener(mOnDrawListener));
        }
        mRotationIsSame = checkRotationIsSame();
        if(!mRotationIsSame) {
            mRunOnStartRunnable = () -> {
                if(getDragLayer() != null) {
                    getDragLayer().getViewTreeObserver().addOnDrawListener(mOnDrawListener);
                }
            };
        }
    }
    /**
     * Compares display landscape (rotation 90 or 270) with the launcher's orientation. With no
     * Launcher, the launcher counts as portrait, so rotation 90 returns false and rotation 0
     * returns true.
     */
    private boolean checkRotationIsSame(){
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean mMotionLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean launcherLandscape = Launcher.getLauncher() != null
                && getLauncherOrientation(mLauncher) == Configuration.ORIENTATION_LANDSCAPE;
        return mMotionLandscape == launcherLandscape;
    }

    /**
     * Each mode change resets the double-gesture flag: mode 2 turns it off, and any other mode
     * follows framework support.
     */
    private VivoLauncherHelper(Context context) {
        mContext = context.getApplicationContext();
        LauncherModeManager.getInstance().addModeListener(mode ->
                DoubleGestureFeatureOption.ENABLED = (mode == 2) ? false :
                        DoubleGestureUtils.isFrameworkSupportDoubleGesture());
    }
    /**
     * Springs a view's X and Y scale back to 1 from wherever the gesture left them. end() stops
     * the springs and then forces the home screen back to full scale, alpha and visibility through
     * recoverLauncher.
     */
    public static class RecentsRecoverLauncherAnimator {
        private View mContentView;
        private androidx.dynamicanimation.animation.SpringAnimation mScaleXAnim;
        private androidx.dynamicanimation.animation.SpringAnimation mScaleYAnim;
        private float CLOSE_DRAGLAYER_START_SCALE_X = 0.85f;
        private float CLOSE_DRAGLAYER_END_SCALE_X = 1.0f;
        private float CLOSE_DRAGLAYER_START_SCALE_Y = 0.85f;
        private float CLOSE_DRAGLAYER_END_SCALE_Y = 1.0f;
        private float CLOSE_DRAGLAYER_START_ALPHA = 1.0f;
        private float CLOSE_DRAGLAYER_END_ALPHA = 1.0f;
        private float CLOSE_DRAGLAYER_SCALE_X_DAMPINGRATIO = 0.88f;
        private float CLOSE_DRAGLAYER_SCALE_X_STIFFNESS = 150.0f;
        private float CLOSE_DRAGLAYER_SCALE_Y_DAMPINGRATIO = 0.88f;
        private float CLOSE_DRAGLAYER_SCALE_Y_STIFFNESS = 150.0f;
        private float CLOSE_DRAGLAYER_ALPHA_DAMPINGRATIO = 0.88f;
        private float CLOSE_DRAGLAYER_ALPHA_STIFFNESS = 150.0f;

        public RecentsRecoverLauncherAnimator(View view) {
            mContentView = view;
            // Both axes use the same 1.0 target and the same 0.88 and 150 constants, passed
            // through the spring's single-letter setters, so X and Y move together.
            androidx.dynamicanimation.animation.SpringForce scaleXSpring = new androidx.dynamicanimation.animation.SpringForce(CLOSE_DRAGLAYER_END_SCALE_X);
            scaleXSpring.b(CLOSE_DRAGLAYER_SCALE_X_DAMPINGRATIO);
            scaleXSpring.a(CLOSE_DRAGLAYER_SCALE_X_STIFFNESS);

            androidx.dynamicanimation.animation.SpringForce scaleYSpring = new androidx.dynamicanimation.animation.SpringForce(CLOSE_DRAGLAYER_END_SCALE_Y);
            scaleYSpring.b(CLOSE_DRAGLAYER_SCALE_Y_DAMPINGRATIO);
            scaleYSpring.a(CLOSE_DRAGLAYER_SCALE_Y_STIFFNESS);

            mScaleXAnim = new androidx.dynamicanimation.animation.SpringAnimation(view, androidx.dynamicanimation.animation.DynamicAnimation.d);
            // The view's current scale is read when the animator is built, not at start(), so
            // build it right before starting.
            mScaleXAnim.a(view.getScaleX());
            mScaleXAnim.a(scaleXSpring);
            mScaleXAnim.e(0.002f);

            mScaleYAnim = new androidx.dynamicanimation.animation.SpringAnimation(view, androidx.dynamicanimation.animation.DynamicAnimation.e);
            mScaleYAnim.a(view.getScaleY());
            mScaleYAnim.a(scaleYSpring);
            mScaleYAnim.e(0.002f);
        }

        public void start() {
            if (mScaleXAnim != null) {
                mScaleXAnim.a();
            }
            if (mScaleYAnim != null) {
                mScaleYAnim.a();
            }
        }

        public void end() {
            // Only springs whose g() check passes are sent f(). recoverLauncher then runs in every
            // case.
            if (mScaleXAnim != null && mScaleXAnim.g()) {
                mScaleXAnim.f();
            }
            if (mScaleYAnim != null && mScaleYAnim.g()) {
                mScaleYAnim.f();
            }
            // The helper is looked up from the view's context, so it reaches the same singleton
            // that owns the drag layer.
            VivoLauncherHelper.INSTANCE.get(mContentView.getContext()).recoverLauncher();
        }
    }

    /**
     * Draws the drag layer into a new ARGB_8888 bitmap of its size, at 4 bytes per pixel (1080 ×
     * 2400 comes to 10,368,000 bytes). Returns null without a Launcher, without a drag layer, or
     * before layout.
     */
    public Bitmap getLauncherSnapshot() {
        String tag = "getLauncherSnapshot";
        if (mLauncher == null || !(mLauncher instanceof Launcher)) {
            return null;
        }

        DragLayer dragLayer = ((Launcher) mLauncher).getDragLayer();
        if (dragLayer == null) {
            return null;
        }

        int width = dragLayer.getWidth();
        int height = dragLayer.getHeight();
        if (width <= 0 || height <= 0) {
            LogUtils.w(TAG, tag + ": dragLayer has not initialized");
            return null;
        }

        // The flag stays set only around draw(), so views drawing into this canvas can tell it
        // apart from the screen.
        isLauncherDragLayerScreenShot = true;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        try {
            dragLayer.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isLauncherDragLayerScreenShot = false;
        return bitmap;
    }

    public boolean isLauncherDragLayerScreenShot() {
        return isLauncherDragLayerScreenShot;
    }

    /**
     * With a Launcher, any rotation other than 0, including 180, counts as landscape. Without one,
     * the context's configuration orientation is used.
     */
    public int getLauncherOrientation(Context context) {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            return getLauncherRotation() == Surface.ROTATION_0
                    ? Configuration.ORIENTATION_PORTRAIT
                    : Configuration.ORIENTATION_LANDSCAPE;
        }
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Only the X scale is read, since the scale paths always set both axes together.
     */
    public float getLauncherScale() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            View launcherContent = ((Launcher) mLauncher).getDragLayer();
            if (launcherContent == null) {
                return 1.0f;
            }
            return launcherContent.getScaleX();
        }
        return 1.0f;
    }

    public float getVivoIconRadius() {
        return ClickIconManager.getInstance().getIconRadius();
    }

    public TransitionBlurView getTransitionBlurView() {
        if (mLauncher == null) {
            return null;
        }
        return mLauncher.getTransitionBlurView();
    }

    public Bitmap getWallpaperBitmap() {
        return LauncherWallpaperManager.getInstance().getWallpaperBitmap(false,"VivoLauncherHelper_getWallpaperBitmap");
    }

    /**
     * Fetches again when nothing is cached or after setWallpaperChanged(true). The stale flag is
     * cleared before the fetch, so a failed fetch still counts as refreshed.
     */
    public Bitmap getWallpaperBitmapCache() {
        if (mCachedWallpaperBitmap == null || mWallpaperChanged) {
            if (mWallpaperChanged) {
                mWallpaperChanged = false;
            }
            mCachedWallpaperBitmap = LauncherWallpaperManager.getInstance().getWallpaperBitmap(true,"VivoLauncherHelper_getWallpaperBitmapCache");
        }
        return mCachedWallpaperBitmap;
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

    public DragLayer getDragLayer() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            return ((Launcher) mLauncher).getDragLayer();
        }
        return null;
    }

    public VivoLauncherFloatingIconView getIconView() {
        return null;
    }

    /**
     * Finds the view the app was launched from and wraps it in a FloatingIconView. A clicked
     * widget host or activity container takes priority, then container items (the explore view on
     * explore desktops), folder click views, and finally the item's own view. Null unless that
     * view is attached.
     */
    public FloatingIconView getFloatingIconView(String packageName, String activityName, int userId, boolean hideOriginal) {
        Launcher launcher = Launcher.getLauncher();
        FloatingIconView floatingIconView = null;
        if (launcher == null) {
            return null;
        }
        // The user id becomes a clone flag through DoubleAppUtils, so clone and main copies of an
        // app find different items.
        ItemInfo itemInfo = getItemInfo(packageName, activityName, DoubleAppUtils.getInstance(mContext).isCloneApp(userId));
        View clickWidgetView = ClickIconManager.getInstance().getClickWidgetView();
        View clickedView = ClickIconManager.getInstance().getClickedView();
        LauncherAppWidgetHostView widgetView = null;
        View activityViewContainer = null;
        // The clicked widget view is used only when ClickIconManager matches this item's component
        // as the clicked widget.
        if (ClickIconManager.getInstance().isClickWidgetComponent(itemInfo != null ? itemInfo.getComponentName() : null)) {
            if (clickWidgetView instanceof LauncherAppWidgetHostView) {
                widgetView = (LauncherAppWidgetHostView) clickWidgetView;
            } else if (clickWidgetView instanceof LauncherActivityViewContainer) {
                activityViewContainer = clickWidgetView;
            }
        }
        View workspaceView;
        if (widgetView != null) {
            workspaceView = widgetView;
        } else if (activityViewContainer != null) {
            workspaceView = activityViewContainer;
        } else if (itemInfo instanceof ContainerItemInfo) {
            if (LauncherEnvironmentManager.getInstance().isExploreDesktop()) {
                workspaceView = ((ContainerItemInfo) itemInfo).getExploreView();
            } else {
                workspaceView = itemInfo.getItemView();
            }
        } else if (itemInfo == null) {
            workspaceView = null;
        } else if (clickedView instanceof OriginFolderClickIcon) {
            workspaceView = itemInfo.getFolderClickView();
        } else {
            workspaceView = itemInfo.getItemView();
        }
        Logger.debug(TAG, "workspaceView: " + workspaceView + ", itemInfo: " + itemInfo);
        RectF positionOut = new RectF();
        if (workspaceView != null && workspaceView.isAttachedToWindow()) {
            // Widget host views are wrapped by their content view with no ItemInfo, and the same
            // holds for activity containers in the else branch.
            if (workspaceView instanceof LauncherAppWidgetHostView) {
                floatingIconView = FloatingIconView.getFloatingIconView(launcher, (ItemInfo) null,
                        widgetView.getContentView(), true, true, positionOut, hideOriginal);
            } else if (!(workspaceView instanceof LauncherActivityViewContainer)) {
                if (itemInfo != null) {
                    floatingIconView = FloatingIconView.getFloatingIconView(launcher, itemInfo,
                            workspaceView, false, true, positionOut, hideOriginal);
                }
            } else {
                floatingIconView = FloatingIconView.getFloatingIconView(launcher, (ItemInfo) null,
                        activityViewContainer, true, true, positionOut, hideOriginal);
            }
            if (floatingIconView != null) {
                // The scheduler's current item and the shape flag are updated only when a floating
                // view was actually made.
                TaskScheduler.getInstance().setCurrentItemInfo(floatingIconView.getOriginalItemInfo());
                floatingIconView.setShapeIcon(isUseIconShapeParams());
            }
        }
        return floatingIconView;
    }

    public RecentsView<Launcher> getRecentsView() {
        if (mLauncher == null) {
            return null;
        }
        return (RecentsView<Launcher>) mLauncher.getOverviewPanel();
    }

    /**
     * Does nothing when the decor view already has SYSTEM_UI_FLAG_FULLSCREEN, so repeated calls do
     * not repeat the request.
     */
    public void hideStatusBar() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            Launcher launcher = (Launcher) mLauncher;
            if ((launcher.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN)
                    == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                return;
            }
            LogUtils.i(TAG, "hideStatusBar");
            (launcher).setStatusBarVisible(mLauncher.getWindow(), false);
        }
    }

    /**
     * Unlike hideStatusBar, this always makes the request, whatever the current flags.
     */
    public void showStatusBar() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            Launcher launcher = (Launcher) mLauncher;
            launcher.getWindow().getDecorView();
            LogUtils.i(TAG, "showStatusBar");
            launcher.setStatusBarVisible(mLauncher.getWindow(), true);
        }
    }

    public void reloadTask() {
        if (mLauncher == null) {
            return;
        }
        RecentsView recentsView = (RecentsView) mLauncher.getOverviewPanel();
        if (recentsView != null) {
            recentsView.reloadIfNeeded();
        }
    }

    /**
     * Acts only without dynamic blur and only at rotation 90. Hiding is instant; showing fades
     * alpha to 1 over 150 ms on a linear curve.
     */
    public void hideLauncherWhenSwipeHorizontal(boolean isHide) {
        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null && !Constants.SUPPORT_DYNAMIC_BLUR) {
            if (getLauncherRotation() == Surface.ROTATION_90) {
                if (isHide) {
                    dragLayer.setAlpha(0);
                } else {
                    dragLayer.animate().alpha(1)
                            .setDuration(150)
                            .setInterpolator(Interpolators.LINEAR)
                            .start();
                }
            }
        }
    }

    /**
     * Defaults to 0, which getLauncherOrientation reads as portrait.
     */
    public int getLauncherRotation() {
        if (mLauncher != null) {
            return mLauncher.getWindowManager().getDefaultDisplay().getRotation();
        }
        return 0;
    }

    public void setRecentsViewShow(boolean show) {
    }

    public boolean isVivoLauncherInMultiWindow() {
        return mLauncher != null && mLauncher.isInMultiWindowMode();
    }

    /**
     * In portrait without the quick strategy, the exit is prepared and the launcher shrunk to 0.9.
     * With blur support it stays visible behind the blur; in every other case it is hidden.
     */
    public void prepareLauncherFromOtherActivity() {
        if (mLauncher == null) {
            return;
        }
        if (getLauncherOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
            LogUtils.i(TAG, "prepareLauncherFromOtherActivity: PORTRAIT");
            if (!BackHomeAnimationHelper.getInstance(mContext).isQuickStrategy()) {
                TaskScheduler.getInstance().prepareForAppExit();
                scaleLauncher(LAUNCHER_RECENTS_SCALE);
                if (Constants.SUPPORT_BLUR) {
                    return;
                }
            }
        } else {
            LogUtils.i(TAG, "prepareLauncherFromOtherActivity: LANDSCAPE");
        }
        hideLauncher();
    }

    /**
     * Undoes hideLauncher and the recents scale. The scale goes through
     * pickLauncherContentToScale, so it applies only in workspace state, while alpha, visibility
     * and the blur reset apply always.
     */
    public void recoverLauncher() {
        if (mLauncher == null) {
            return;
        }

        DragLayer dragLayer = getDragLayer();
        if (dragLayer == null) {
            return;
        }

        scaleLauncher(1);

        dragLayer.setAlpha(1f);
        dragLayer.setVisibility(View.VISIBLE);
        if (mLauncher.getTransitionBlurView() != null) {
            mLauncher.getTransitionBlurView().reset();
        }
        Logger.info(TAG,"recoverLauncher: exit RECENTS notify setRecentsViewShow");
        setRecentsViewShow(false);
    }

    public void hideLauncher() {
        if (mLauncher == null) {
            return;
        }
        LogUtils.i(TAG, "hideLauncher22");
        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null) {
            // Any running view Animation is cleared first, so it cannot reapply its values over
            // the zero alpha.
            dragLayer.clearAnimation();
            dragLayer.setAlpha(0f);
            dragLayer.setVisibility(View.INVISIBLE);
        }
    }

    public void showLauncher() {
        if (mLauncher == null) {
            return;
        }

        LogUtils.i(TAG, "showLauncher");

        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null) {
            dragLayer.setAlpha(1f);
            dragLayer.setVisibility(View.VISIBLE);
        }
    }

    public void setAppToOverviewAnimating(boolean animating) {
        LogUtils.i(TAG, "setAppToOverviewAnimating " + animating);
        mAppToOverviewAnimating = animating;
    }

    public boolean isAppToOverviewAnimating() {
        return mAppToOverviewAnimating;
    }

    public void setNeedCancelDismissTask(boolean needCancel) {
        LogUtils.i(TAG, "setNeedCancelDismissTask " + needCancel);
        mNeedCancelDismissTask = needCancel;
    }

    public boolean getNeedCancelDismissTask() {
        return mNeedCancelDismissTask;
    }

    public boolean isLauncherReady() {
        return mLauncher != null && mLauncher instanceof Launcher
                && ((Launcher) mLauncher).isReady();
    }

    /**
     * Reads the device profile's multi-window flag and requires a ready Launcher;
     * isVivoLauncherInMultiWindow asks the activity directly.
     */
    public boolean isMultiWindowMode() {
        return isLauncherReady() && mLauncher.getDeviceProfile().isMultiWindowMode;
    }

    /**
     * Rotations 0 and 180 count as portrait here, unlike getLauncherOrientation, which treats 180
     * as landscape.
     */
    private boolean isPortrait() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        return isPortrait;
    }

    private boolean isRotate90() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isRotate90 = (rotation == Surface.ROTATION_90);
        return isRotate90;
    }

    private ItemInfo getItemInfo(String packageName, String activityName, boolean isCloneApp) {
        ItemInfo itemInfo;
        itemInfo = ClickIconManager.getInstance().findItemInfo(packageName, activityName, isCloneApp);

        Logger.debug(TAG, "getItemInfo:" + itemInfo);
        return itemInfo;
    }

    /**
     * Incompatible launchers search every item; the others search only workspace items. Returns
     * true only when the found item's container is -101, and false when no item is found.
     */
    public boolean isHotseatIcon(String packageName, String activityName, boolean isCloneApp) {
        ItemInfo itemInfo;
        if (LauncherEnvironmentManager.getInstance().isIncompatibleLauncher()) {
            itemInfo = ClickIconManager.getInstance().findItemInfo(packageName, activityName, isCloneApp);
        } else {
            itemInfo = ClickIconManager.getInstance().findWorkspaceItemInfo(packageName, activityName, isCloneApp);
        }
        if (itemInfo == null) {
            return false;
        }
        return itemInfo.getContainer() == -101L;
    }

    /**
     * Non-final static multiplier for shape-icon half-sizes in showFloatingIconView; at 1.0 the
     * shape rect matches the icon size plus one pixel per side.
     */
    private static float SHAPE_ICON_WINDOW_END_SCALE = 1.0f;

    public boolean isUseIconShapeParams() {
        return TaskScheduler.getInstance().isUseIconShapeParams();
    }

    /**
     * With interaction navigation on, the gesture bar update runs only on page 0, which
     * getLauncherPageIndex also returns when there is no workspace.
     */
    public void onLauncherGestureEndToHome() {
        if (SysUINavigationMode.INSTANCE.get(mContext).isInteractionOn()) {
            ILauncherInterface launcherService = mLauncherInterface;
            if (launcherService != null && launcherService.getLauncherPageIndex() == 0) {
                WindowAlphaController.getInstance().updateGestureBarState(1, null);
            }
        }
    }

    /**
     * Skipped entirely when Mirafen is disabled, so the overlay controller is never touched then.
     */
    public void alphaMirafen(float alpha) {
        if (!OverlayStateUtils.isMirafenDisabled()) {
            LauncherOverlayManager.getInstance().getOverlayController().setAlpha(alpha);
        }
    }

    public void alphaLauncherBlurView(float alpha) {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            View blurView = ((Launcher) mLauncher).getBlurView();
            if (blurView != null) {
                blurView.setAlpha(alpha);
            }
        }
    }

    public void scaleMirafen(float scale) {
        if (!OverlayStateUtils.isMirafenDisabled()) {
            LauncherOverlayManager.getInstance().getOverlayController().setScale(scale);
        }
    }

    /**
     * Scales around the centre of the view. Nothing happens on the Mirafen, in folders or in any
     * non-workspace state, because no content is picked there.
     */
    public void scaleLauncher(float scale) {
        View launcherContent = pickLauncherContentToScale();
        if (launcherContent != null) {
            LogUtils.d(TAG, "real scaleLauncher " + scale);
            // Integer division puts the pivot on a whole pixel: a width of 1081 gives a pivot of
            // 540.
            launcherContent.setPivotX(launcherContent.getWidth() / 2);
            launcherContent.setPivotY(launcherContent.getHeight() / 2);
            launcherContent.setScaleX(scale);
            launcherContent.setScaleY(scale);
        }
    }

    /**
     * Hides the blur view and lines up the Mirafen scroll before the overlay moves back to the
     * launcher, so the move starts from a known position.
     */
    public void mirafenToLauncher(boolean animation) {
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getBlurView() != null) {
            Launcher.getLauncher().getBlurView().setVisibility(View.GONE);
        }
        makeLauncherAndMirafenStackingInMirafen();
        LauncherOverlayManager.getInstance().getOverlayController().moveToLauncher(animation);
    }

    /**
     * Returns false when there is no Launcher or no Mirafen container.
     */
    public boolean isMirafenMoving() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            if (((Launcher) mLauncher).getMirafenContainer() == null) {
                return false;
            }
            return Launcher.getLauncher().getMirafenContainer().isMoving();
        }
        return false;
    }

    /**
     * Assumes the launcher and its Mirafen container exist. It scrolls to the launcher position
     * with progress 0 to 1.
     */
    public void makeLauncherAndMirafenStackingInMirafen() {
        int launcherPosition = LauncherEnvironmentManager.getInstance().getLauncherPosition();
        Launcher.getLauncher().getMirafenContainer().scrollTo(launcherPosition, 0);
        Launcher.getLauncher().getMirafenContainer().setScrollProgress(0f, 1f);
    }

    /**
     * Scales from the current value to 1 and fades alpha from 0 to 1 unless blur is supported.
     * When no content can be scaled, it returns an empty 0 to 1 animator, so callers can always
     * add the result to their own sets.
     */
    public Animator createLauncherAnimatorToHome(long duration) {
        View launcherContent = pickLauncherContentToScale();
        if (launcherContent != null) {
            LogUtils.d(TAG, "createLauncherAnimatorToHome, duration = " + duration);
            launcherContent.setPivotX(launcherContent.getWidth() / 2);
            launcherContent.setPivotY(launcherContent.getHeight() / 2);

            ObjectAnimator launcherOpenScaleAnimator =
                    ObjectAnimator.ofFloat(launcherContent, LauncherAnimUtils.SCALE_PROPERTY, LAUNCHER_NORMAL_SCALE);
            launcherOpenScaleAnimator.setDuration(duration);
            launcherOpenScaleAnimator.setInterpolator(Interpolators.LINEAR);

            ObjectAnimator launcherOpenAlphaAnimator =
                    ObjectAnimator.ofFloat(launcherContent, View.ALPHA, 0f, 1f);
            launcherOpenAlphaAnimator.setDuration(duration);
            launcherOpenAlphaAnimator.setInterpolator(Interpolators.LINEAR);

            AnimatorSet openAnimatorSet = new AnimatorSet();
            if (Constants.SUPPORT_BLUR) {
                openAnimatorSet.playTogether(launcherOpenScaleAnimator);
            } else {
                openAnimatorSet.playTogether(launcherOpenScaleAnimator, launcherOpenAlphaAnimator);
            }
            return openAnimatorSet;
        }
        return ValueAnimator.ofFloat(0f, 1f);
    }

    /**
     * Before shrinking, builds a hardware layer for the current screen under a trace section. It
     * then animates scale from 1 to 0.9 and alpha from 1 to 0, with alpha left out under blur.
     * Without content it returns the same empty animator as createLauncherAnimatorToHome.
     */
    public Animator createLauncherAnimatorToRecents(long duration) {
        View launcherContent = pickLauncherContentToScale();
        if (launcherContent != null) {
            LogUtils.d(TAG, "createLauncherAnimatorToRecents, duration = " + duration);
            launcherContent.setPivotX(launcherContent.getWidth() / 2);
            launcherContent.setPivotY(launcherContent.getHeight() / 2);

            if (mLauncher != null && mLauncher instanceof Launcher) {
                CellLayout currentScreen = ((Launcher) mLauncher).getWorkspace().getCurrentScreen();
                if (currentScreen != null) {
                    StringBuilder traceName = new StringBuilder();
                    // The trace name carries orientation and rank: a landscape screen with rank 2
                    // gives "!P_HWOn_vLH_rank_2", and portrait drops the "!P".
                    if (Launcher.getLauncher() != null && !Launcher.getLauncher().isPortraitMode()) {
                        traceName.append("!P");
                    }
                    Trace.traceBegin(8L, traceName.append("_HWOn").append("_vLH").append("_rank_")
                            .append(currentScreen.getScreenRank()).toString());
                    currentScreen.buildHardwareLayer(false, false);
                    Trace.traceEnd(8L);
                }
            }

            ObjectAnimator launcherCloseScaleAnimator =
                    ObjectAnimator.ofFloat(launcherContent, LauncherAnimUtils.SCALE_PROPERTY,
                            LAUNCHER_NORMAL_SCALE, LAUNCHER_RECENTS_SCALE);
            launcherCloseScaleAnimator.setDuration(duration);
            launcherCloseScaleAnimator.setInterpolator(Interpolators.LINEAR);

            ObjectAnimator launcherCloseAlphaAnimator =
                    ObjectAnimator.ofFloat(launcherContent, View.ALPHA, 1f, 0f);
            launcherCloseAlphaAnimator.setDuration(duration);
            launcherCloseAlphaAnimator.setInterpolator(Interpolators.LINEAR);

            AnimatorSet closeAnimatorSet = new AnimatorSet();
            if (Constants.SUPPORT_BLUR) {
                closeAnimatorSet.playTogether(launcherCloseScaleAnimator);
            } else {
                closeAnimatorSet.playTogether(launcherCloseScaleAnimator, launcherCloseAlphaAnimator);
            }
            return closeAnimatorSet;
        }
        return ValueAnimator.ofFloat(0f, 1f);
    }

    /**
     * Springs from the current X scale to 1 through the gesture controller. Each frame goes
     * through the interface's scaleLauncher with the live state code, so it scales only in
     * workspace. When the spring ends, the drawer is closed if needed. Returns null without
     * content.
     */
    public androidx.dynamicanimation.animation.SpringAnimation createLauncherSpringAnimatorToHome() {
        View launcherContent = pickLauncherContentToScale();
        if (launcherContent != null) {
            VivoGestureAnimationController controller = new VivoGestureAnimationController(mContext);
            SelriLioProvider provider = SelriLioProvider.get(mContext);
            controller.updateSelriLioProvider(provider);
            return controller.startAppToHomeLauncherScaleAnim(launcherContent.getScaleX(), 1f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                @Override
                public void onUpdate(float value) {
                    if (mLauncherInterface != null) {
                        mLauncherInterface.scaleLauncher(mLauncherInterface.getLauncherState(), value);
                    }
                }

                @Override
                public void onEnd() {
                    if (mLauncherInterface != null) {
                        mLauncherInterface.onRecentsToHomeFinished();
                    }
                }
            });
        }
        return null;
    }

    /**
     * Sets alpha to 0 now and makes the view visible on the next posted frame, so it comes back
     * invisible until something raises alpha. A failed gesture-bar call is printed and ignored.
     */
    public void onRecentsToHomeQuickStrategy() {
        if (mLauncher == null) {
            return;
        }
        LogUtils.i(TAG, "onRecentsToHomeQuickStrategy");
        DragLayer dragLayer = getDragLayer();
        if (dragLayer != null) {
            dragLayer.setAlpha(0f);
            dragLayer.post(() -> {
                if (dragLayer != null) {
                    dragLayer.setVisibility(View.VISIBLE);
                }
            });
        }
        WindowAlphaController clearAlphaController = WindowAlphaController.getInstance();
        try {
            clearAlphaController.iconService.animateGestureBar(1, 0f, 1.2f, 250L);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only workspace state yields content (the drag layer). Mirafen, open folders and all other
     * states return null, so every scale and animator path above becomes a no-op there.
     */
    private View pickLauncherContentToScale() {
        View launcherContent = null;
        if (mLauncher == null || !(mLauncher instanceof Launcher)) {
            LogUtils.d(TAG, "pickLauncherContentToScale: Launcher is null");
            return null;
        }
        if (((Launcher) mLauncher).isInMirafen()) {
            LogUtils.d(TAG, "pickLauncherContentToScale: on Mirafen.");
            return null;
        }
        Launcher launcher = (Launcher) mLauncher;
        Launcher.LauncherState state = ((Launcher) mLauncher).getState();
        LogUtils.i(TAG, "pickLauncherContentToScale: state=" + state);
        if (launcher.getDragLayer() != null && state == Launcher.LauncherState.WORKSPACE) {
            LogUtils.d(TAG, "pickLauncherContentToScale: getDragLayer");
            launcherContent = launcher.getDragLayer();
        } else if (launcher.getLastOpenedFolder() != null &&
                (state == Launcher.LauncherState.USER_FOLDER || state == Launcher.LauncherState.USER_FOLDER_DRAG)) {
            LogUtils.d(TAG, "pickLauncherContentToScale: getLastOpenedFolder");
            launcherContent = null;
        }
        return launcherContent;
    }

    /**
     * Goes home with animation only while the overview panel is shown; otherwise the back press is
     * ignored here.
     */
    public void onBackPress() {
        LogUtils.i(TAG, "onBackPress");
        if (mLauncher == null) {
            return;
        }
        com.android.quickstep.recents.views.RecentsView overviewPanel =
                (com.android.quickstep.recents.views.RecentsView) mLauncher.getOverviewPanel();
        if (mLauncher != null && overviewPanel != null && overviewPanel.isShown()) {
            overviewPanel.startHome(true);
        }
    }

    /**
     * mLauncher is set first so the interface's callbacks see the new activity as soon as
     * ServiceHolder holds it. Overview targets are refreshed last.
     */
    public void onLauncherCreate(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherCreate");
        mLauncher = launcher;
        mWhiteListHelper = WhiteListHelper.getInstance(launcher);
        FenvaTecHelper.getInstance(launcher);
        mCustomManager = CustomManager.getInstance(mContext);
        ScreenSplitHelper.get(mContext).create();
        ServiceHolder.holdLauncherService(mLauncherInterface);
        OverviewComponentObserver.get(launcher).updateOverviewTargets();
    }

    public void onLauncherNewIntent(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherNewIntent");
    }

    /**
     * Runs the action armed by checkForceReturnCenterOnStart once, which attaches the draw
     * listener for the first frame after this start.
     */
    public void onLauncherStart(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherStart");
        if (mRunOnStartRunnable != null) {
            mRunOnStartRunnable.run();
            mRunOnStartRunnable = null;
        }
    }

    /**
     * Asks the icon service for bounds; any exception is logged and gives null.
     */
    public Rect getAppIconBounds(String packageName, String activityName, boolean isCloneApp) {
        WindowAlphaController clearAlphaController = WindowAlphaController.getInstance();

        try {

            return clearAlphaController.iconService.getAppIconBounds(
                    packageName, activityName, isCloneApp);
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to getAppIconBounds", e);
            return null;
        }
    }

    public Bitmap getAppIcon(String packageName, String activityName, boolean isCloneApp) {
        WindowAlphaController clearAlphaController = WindowAlphaController.getInstance();
        try {
            return clearAlphaController.iconService.getAppIcon(
                    packageName, activityName, isCloneApp);
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to getAppIcon", e);
            return null;
        }
    }

    public void onLauncherPause(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherPause");
    }

    /**
     * The same start-up calls run on every resume, after the queued tasks.
     */
    public void onLauncherResume(BaseDraggingActivity launcher) {
        LogUtils.i(TAG, "onLauncherResume size=" + mOnResumeCallbacks.size());
        // Queued tasks run in the order they were added. The loop walks a copy and the list is
        // cleared after it, so a task queued while iterating is dropped rather than run.
        for (Runnable runnable : new ArrayList<>(mOnResumeCallbacks)) {
            runnable.run();
        }
        mOnResumeCallbacks.clear();
        TouchInteractionService.setWaitLauncherReinit(false);
        VivoUpdateMonitor.getInstance(mContext).checkAndUpdateDeviceProvision();
        FenvaTecHelper.getInstance(mContext).closeRecentsActivity();
    }

    /**
     * Clears overview animators, then returns to home without animation unless an app-to-recents
     * animation is running. Full scale and alpha are restored unless recents is showing.
     * isNeedSetVisable then sets drag-layer alpha to 0, which overrides that restore.
     */
    public void onLauncherStop(BaseDraggingActivity launcher, boolean isNeedSetVisable) {
        LogUtils.i(TAG, "onLauncherStop");

        if (mLauncher == null) {
            return;
        }

        AnimationHandler.clearAllAnimators(launcher.getOverviewPanel());

        if (!mIsAppToRecentsAnimaRunning) {
            mLauncher.startHome(false);
        }

        showStatusBar();
        if(mLauncher instanceof Launcher && !((Launcher) mLauncher).isRecentsShowing()) {
            recoverLauncher();
        }
        VivoLauncherHelper.INSTANCE.get(launcher).setAppToOverviewAnimating(false);

        DragLayer dragLayer = getDragLayer();
        if (isNeedSetVisable && dragLayer != null) {
            dragLayer.setAlpha(0f);
        }

        if (PerformanceTracker.sEnabled && mLauncher.getWindow() != null) {
            PerformanceTracker.track(mLauncher.getWindow().getDecorView());
        }
    }

    /**
     * Clears state only when the activity being destroyed is the current one. A late destroy of an
     * old activity after a new create keeps the new reference, although the split helper and the
     * ServiceHolder registration are still cleared.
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
        }
        ScreenSplitHelper.get(mContext).destroy();
        ServiceHolder.holdLauncherService(null);
    }

    public void overviewToHome(boolean anim) {
        LogUtils.i(TAG, "overviewToHome: anim=" + anim);
        if (mLauncher == null) {
            return;
        }
        mLauncher.startHome(anim);
    }

    public void setLauncherRequestedOrientation(int requestedOrientation) {
        LogUtils.i(TAG, "setLauncherRequestedOrientation: requestedOrientation=" + requestedOrientation);
        if (mLauncher != null) {
            mLauncher.setRequestedOrientation(requestedOrientation);
        }
    }

    public boolean hasIconHidden() {
        return mHasIconHidden;
    }

    /**
     * The hide is recorded only after the icon service call returns, so recoverAppIcon never tries
     * to show an icon that failed to hide.
     */
    public void hideAppIcon(String pkgName, String activityName, boolean isCloneApp) {
        LogUtils.i(TAG, "hideAppIcon: activityName=" + activityName + " isCloneApp=" + isCloneApp);
        WindowAlphaController clearAlphaController = WindowAlphaController.getInstance();
        try {
            clearAlphaController.iconService.hideAppIcon(pkgName, activityName,
                    isCloneApp);
            mHasIconHidden = true;
            mHiddenPackageName = pkgName;
            mHiddenActivityName = activityName;
            mHiddenIsCloneApp = isCloneApp;
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to hideAppIcon", e);
        }
    }

    /**
     * The flag is cleared before showing, so a second call does nothing until another hide
     * succeeds.
     */
    public void recoverAppIcon() {
        LogUtils.i(TAG, "recoverAppIcon: activityName=" + mHiddenActivityName
                + " isCloneApp=" + mHiddenIsCloneApp + ", mHasIconHidden=" + mHasIconHidden);
        if (mHasIconHidden) {
            mHasIconHidden = false;
            showAppIcon(mHiddenPackageName, mHiddenActivityName, mHiddenIsCloneApp, null);
        }
    }

    /**
     * Two separate try blocks: a failure to show the icon still lets the click state be reset. The
     * second block clears the clicked widget and item, then clears the clicked view too when no
     * click is pending, a launch animation runs and the item's class matches activityName.
     */
    public void showAppIcon(String pkgName, String activityName, boolean isCloneApp, Runnable callback) {
        LogUtils.i(TAG, "showAppIcon: activityName=" + activityName + " isCloneApp=" + isCloneApp);
        WindowAlphaController clearAlphaController = WindowAlphaController.getInstance();
        try {
            clearAlphaController.showAppIcon(
                    pkgName, activityName, isCloneApp,callback);
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to showAppIcon", e);
        }

        try {
            ClickIconManager.getInstance().setClickWidgetView((View) null);
            ClickIconManager.getInstance().setClickItemInfo((ItemInfo) null);
            if (!ClickIconManager.getInstance().isClickPending() && TaskScheduler.getInstance().isLaunchAnimRunning()) {
                ItemInfo itemInfo = ClickIconManager.getInstance().getClickItemInfo();
                if (itemInfo != null && itemInfo.getComponentName() != null
                        && itemInfo.getComponentName().getClassName() != null
                        && itemInfo.getComponentName().getClassName().equals(activityName)) {
                    Logger.debug(TAG, "click item info : " + itemInfo.getComponentName().getClassName());
                    ClickIconManager.getInstance().setClickedView((View) null);
                    ClickIconManager.getInstance().setClickItemInfo((ItemInfo) null);
                    ClickIconManager.getInstance().setClickWidgetView((View) null);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to showAppIcon2", e);
        }
    }


    public boolean isAppToHomeAnimationTransformed() {
        return mAppToHomeAnimationTransformed;
    }

    public void setAppToHomeAnimationTransformed(boolean transformed) {
        LogUtils.d(TAG, "setAppToHomeAnimationTransformed: " + transformed);
        mAppToHomeAnimationTransformed = transformed;
    }

    /**
     * True posts a reset for 300 ms later, and false removes it. Setting true twice does not
     * remove the first post: true at 0 and again at 200 ms gives false at 300 ms.
     */
    public void setOpenAppWaitingRecentsAnim(boolean waitingRecentsAnim) {
        LogUtils.i(TAG, "setOpenAppWaitingRecentsAnim: waitingRecentsAnim=" + waitingRecentsAnim);
        mOpenAppWaitingRecentsAnim = waitingRecentsAnim;
        if (waitingRecentsAnim) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(
                    mResetOpenAppWaitingRecentsAnimAction, 300);
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(
                    mResetOpenAppWaitingRecentsAnimAction);
        }
    }

    public boolean isOpenAppWaitingRecentsAnim() {
        return mOpenAppWaitingRecentsAnim;
    }

    /**
     * Ignored when there is no launch info, so the new window animation is dropped.
     */
    public void onAppLaunchInfoChanged(RectFSpringAnim appWindowAnim) {
        if (mAppLaunchInfo != null) {
            LogUtils.i(TAG, "onAppLaunchInfoChanged");
            mAppLaunchInfo.appWindowAnim = appWindowAnim;
        }
    }

    public boolean isInMirafen() {
        if (mLauncher != null && mLauncher instanceof Launcher) {
            return ((Launcher) mLauncher).isInMirafen();
        }
        return false;
    }

    /**
     * Exceptions are logged and swallowed here, while registerRemoteAnimation lets them reach the
     * caller.
     */
    public void unregisterRemoteAnimation(String defaultHome) {
        LogUtils.i(TAG, "unregisterRemoteAnimation");
        try{
            TaskScheduler.getInstance().unregisterRemoteAnimation(defaultHome);
        }catch (Exception e){
            LogUtils.e(TAG, "unregisterRemoteAnimation exception: "+e);
        }
    }

    public void registerRemoteAnimation(String defaultHome) {
        LogUtils.i(TAG, "registerRemoteAnimation");
        TaskScheduler.getInstance().registerRemoteAnimation(defaultHome);
    }

    /**
     * A resumed activity runs the task at once. Otherwise the task waits in mOnResumeCallbacks. If
     * three ShortcutIconTask entries are already queued, the whole queue, including non-shortcut
     * tasks, is discarded and the new task runs immediately.
     */
    public void runTaskAfterLauncherResumed(Runnable runnable) {
        //Launcher已关闭,则直接执行任务
        if (mLauncher == null) {
            runnable.run();
            return;
        }
        if (!mLauncher.hasBeenResumed()) {
            int count = (int)mOnResumeCallbacks.stream().filter(r -> r instanceof ShortcutIconTask).count();
            Logger.debug(TAG, "runTaskAfterLauncherResumed add task : size -->" + mOnResumeCallbacks.size() + ", shortcutIconCount: " + count);
            if (count >= MAX_CLICK_SHORTCUT_ICON_COUNT) {
                Logger.warn(TAG, "runTaskAfterLauncherResumed force run task");
                mOnResumeCallbacks.clear();
                runnable.run();
            } else {
                mOnResumeCallbacks.add(runnable);
            }
        } else {
            runnable.run();
        }
    }

    /**
     * When the activity exists but is not resumed, the task is dropped, not queued.
     */
    public void runTaskIfLauncherResumed(Runnable runnable) {
        //Launcher已关闭,则不执行
        if (mLauncher == null) {
            return;
        }
        if (mLauncher.hasBeenResumed()) {
            runnable.run();
        }
    }

    /**
     * With transition-callback support, the scheduler holds the task until the close animation
     * ends; without it, the task runs immediately.
     */
    public void runTaskAfterLauncherCloseAnimation(Runnable runnable) {
        if (LauncherEnvironmentManager.getInstance().getAnimationConfig().supportAppTransitionCallback()) {
            TaskScheduler.getInstance().runAfterCloseAnimation(runnable);
        } else {
            runnable.run();
        }
    }

    public void setAppCloseInfo(AppTransitionAnimInfo info) {
        LogUtils.i(TAG, "setAppCloseInfo: info=" + info);
        mAppCloseInfo = info;
    }

    public AppTransitionAnimInfo getAppCloseInfo() {
        return mAppCloseInfo;
    }

    public void setAppLaunchInfo(AppTransitionAnimInfo info) {
        LogUtils.i(TAG, "setAppLaunchInfo: info=" + info);
        mAppLaunchInfo = info;
    }

    /**
     * True while the close info can break, or while its wallpaper scale animation exists and its
     * c() check passes; false without close info.
     */
    public boolean isGestureExitAppRunning() {
        return mAppCloseInfo != null && (mAppCloseInfo.canBreak() || mAppCloseInfo.wallpaperScaleAnim != null && mAppCloseInfo.wallpaperScaleAnim.c());
    }

    public boolean isGestureExitWallpaperAnimRunning() {
        return mAppCloseInfo != null && mAppCloseInfo.isWallpaperAnimRunning();
    }

    /**
     * Finishes the recents animation with both flags false, but only while the launch info's
     * window animation is still running.
     */
    public void endAppLaunchRecentsAnimationFromRecentsIfNeeded(AppTransitionAnimInfo callbackInfo) {
        if (callbackInfo != null && (callbackInfo.appWindowAnim != null && callbackInfo.appWindowAnim.isRunning())) {
            LogUtils.i(TAG, "endAppLaunchRecentsAnimationFromRecentsIfNeeded");
            RecentsAnimationControllerCompat controller = new RecentsAnimationControllerCompat(callbackInfo.controller);
            controller.finish(false, false);
        }
    }

    public void setIsAppToRecentsAnimateRunning(boolean running) {
        LogUtils.d(TAG, "isAppToRecentsAnimateRunning: " + running);
        mIsAppToRecentsAnimaRunning = running;
    }

    public void setInRecents(boolean inRecents) {
        mInRecents = inRecents;
    }

    public boolean isInRecents(){
        return mInRecents;
    }

    /**
     * Marker type: runTaskAfterLauncherResumed counts queued tasks of this type against
     * MAX_CLICK_SHORTCUT_ICON_COUNT.
     */
    public interface ShortcutIconTask extends Runnable {
    }

    public void updateStatusBarColor(int color) {
        LogUtils.i(TAG, "updateStatusBarColor");
        changeRealStatusBarColor(color);
    }

    public void setWallpaperChanged(boolean changed) {
        mWallpaperChanged = changed;
    }

    /**
     * Replays the last installed scroll listener with a null view and zero offsets. That listener
     * reads the offset from the floating icon and ignores these arguments.
     */
    public void onScrollChanged() {
        if(mWorkspaceScrollChangedListener != null){
           mWorkspaceScrollChangedListener.onScrollChange(null,0,0,0,0);
        }
    }

    /**
     * Treats color as appearance bits. A light status bar is chosen when the bit from
     * ReflectionsForCompat is set: color F | other gives light, and a color without F gives dark.
     * Returns early without a usable Launcher window or when the reflected flag is -1.
     */
    public void changeRealStatusBarColor(int color){
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.isFinishing()) {
            return;
        }

        Window window = launcher.getWindow();
        if (window == null) {
            return;
        }

        View decor = window.getDecorView();
        if (decor == null) {
            return;
        }

        int APPEARANCE_LIGHT_STATUS_BARS = ReflectionsForCompat.getAppearanceLightStatusBars();

        if (APPEARANCE_LIGHT_STATUS_BARS == -1) {
            LogUtils.i(TAG, "APPEARANCE_LIGHT_STATUS_BARS is invalid");
            return;
        }
        boolean useLightStatusBar = (color & APPEARANCE_LIGHT_STATUS_BARS) != 0;

        if (useLightStatusBar) {
            LogUtils.d(TAG, "set light status bar ");
        } else {
            LogUtils.d(TAG, "set not light status bar ");
        }
        LauncherWallpaperManager.setLightStatusBar(launcher, useLightStatusBar, "changeRealStatusBarColor");
    }


    /**
     * Blur applies to the wallpaper only when app-transition callbacks are unsupported or the
     * back-home strategy uses no animation.
     */
    public boolean useWallpaperOnlyBlur() {
        if(!LauncherEnvironmentManager.getInstance().getAnimationConfig().supportAppTransitionCallback()){
           return true;
        }else if(BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
            return true;
        } else {
            return false;
        }
    }
}
