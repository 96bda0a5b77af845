package com.android.quickstep.gesture.otheractivity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.GestureConfig;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.utils.EarlyPauseAppUtils;
import com.android.quickstep.utils.FrozenNotifier;
import com.android.quickstep.utils.RecentsAnimationListenerSet;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.WindowCallbacksCompat;

import app.clone.CloneAppManager;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor,
        SwipeAnimationTargetSet.SwipeAnimationListener {

    public static String TAG = "VivoOtherActivityGestureProcessor";

    private static float DYNAMIC_BLUR_PREPARE_CLARITY = 0.0f;

    private static float LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 1.0f;

    private static float WALLPAPER_PREPARE_SCALE = 1.0f;

    private Context mContext;

    protected Handler mMainThreadHandler;
    private TransitionBlurType mTransitionBlurType;

    private int mHandledTaskId;
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;

    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;

    private SyncRtSurfaceTransactionApplierCompat mApplierCompat;
    private IconController mIconController;

    private VivoClipAnimationHelper mClipAnimationHelper;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;

    private RecentsAnimationListenerSet mRecentsAnimationCallbacks;
    private boolean mBlockWaitDrawing;
    private boolean mIsGesture;

    private boolean mForceReturnToCenter;
    private boolean mHasBreakAppLaunchAnim;
    private boolean mToHomeAnimCanceled;
    private boolean mHasRecoverLauncherUIToHome;

    private VivoClipAnimationHelper.TransformParams mTransformParams;

    private float mAlphaGestureBar;
    private VivoGestureAnimationController mAnimationController;
    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;

    private final Runnable mScheduleTimeOutRecordTask;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    @Nullable
    protected ILauncherInterface mLauncherInterface;

    private boolean mCanBreakAppLaunchAnim;
    private RectF mCurrentTaskBounds;
    protected AppWindowSimulator mAppWindowSimulator;
    private float mWindowCornerRadius;

    private void prepareIconControllerInfo(boolean animate) {
        boolean isBusinessUser = false;
        long itemId = IconControllerUtils.getDefaultItemId();
        // When the launch animation can be broken, the icon comes from the launching targets;
        // otherwise it comes from the last task target that appeared. If neither applies, the
        // default item id is kept.
        if (mLauncherInterface != null && mCanBreakAppLaunchAnim
                && mLauncherInterface.getAppLaunchInfo() != null) {
            // When several targets qualify, the last one in the list wins.
            for (RemoteAnimationTargetCompat target :
                    mLauncherInterface.getAppLaunchInfo().getAppsCompat()) {
                // Skip the home activity target (activity type 2).
                if (target.activityType != 2) {
                    itemId = IconControllerUtils.getLaunchCookieItemId(target);
                    LogUtils.i(TAG, "prepareIconControllerInfo  target:" + target.compentName);
                }
            }
        } else {
            if (mLastAppearedTaskTarget != null) {
                itemId = IconControllerUtils.getLaunchCookieItemId(mLastAppearedTaskTarget);
                LogUtils.i(TAG, "prepareIconControllerInfo  mLastAppearedTaskTarget  compentName:" +
                        (mLastAppearedTaskTarget == null ? "" : mLastAppearedTaskTarget.compentName));
            }
        }
        // The handled task counts as a clone-user task only when a clone user exists and its id
        // matches the task's user id.
        if (CloneAppManager.getInstance().hasCloneUser(mContext)) {
            if (mHandledTaskUserId == CloneAppManager.getInstance().getCloneUserId(mContext)) {
                isBusinessUser = true;
            }
        }
        mIconController.updateInfo(mHandledTaskPackageName, mHandledTaskActivityName,
                isBusinessUser, false, itemId, animate);
        // The original icon is hidden only for a real gesture that is not being forced back to
        // center. Otherwise it stays visible.
        if (mIsGesture && !mForceReturnToCenter) {
            mIconController.hideOriginalIcon();
        }
    }

    private void prepareLauncherUI() {
        LogUtils.i(TAG, "prepareLauncherUI");
        if (mLauncherInterface != null) {
            if (mLauncherInterface.getLauncherState() == 3
                    && mOverviewInterface != null && mOverviewInterface.getRecentsView() != null) {
                View view = mOverviewInterface.getRecentsView();
                mBlockWaitDrawing = true;
                LogUtils.i(TAG, "Wait for launcher drawing.");
                // Holds the recents view's draw callback until a few more frames have been drawn,
                // so the swipe does not start before the launcher has actually repainted after
                // leaving overview.
                new WindowCallbacksCompat(view) {

                    private int mDeferFrameCount = 2;

                    @Override
                    public void onPostDraw(Canvas canvas) {
                        // With the count at 2, the first two post-draw callbacks only re-arm the
                        // listener and invalidate. The flag is cleared on the third, so at least
                        // two more full frames are drawn first.
                        if (mDeferFrameCount > 0) {
                            --mDeferFrameCount;
                            detach();
                            attach();
                            view.invalidate();
                            return;
                        }
                        mBlockWaitDrawing = false;
                        LogUtils.i(TAG, "Launcher has drawn.");
                        detach();
                    }
                }.attach();
                // If the view stops drawing, the callback never fires. After 50 ms this fallback
                // clears the flag anyway so the wait cannot block forever.
                mMainThreadHandler.postDelayed(() -> {
                    if (mBlockWaitDrawing) {
                        mBlockWaitDrawing = false;
                        LogUtils.i(TAG, "Launcher has drawn2.");
                    }
                }, 50);
            } else {
                mBlockWaitDrawing = false;
            }
            // This runs after the draw wait is set up, so recovering from overview state happens
            // while the flag still guards the transition.
            mLauncherInterface.recoverToNormalState(mIsGesture);

            TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext).
                    getTransitionBlurView();
            if (transitionBlurView != null) {
                transitionBlurView.changeBlurViewIfNeeded(!Constants.SUPPORT_DYNAMIC_BLUR);
            }
            // The screen-wide dynamic blur starts at the prepare clarity and takes the color lock.
            // This is skipped while the menu state is showing.
            if (mTransitionBlurType.isAllScreenDynamicBlur()
                    && !VivoLauncherHelper.INSTANCE.get(mContext).isMenuState()) {
                if (mLauncherInterface != null) {
                    mLauncherInterface.showTransitionBlur();
                }
                setDynamicBlurClarity(DYNAMIC_BLUR_PREPARE_CLARITY);
                DynamicBlurHelper.get(mContext).acquireColorLock();
            }
            // Alpha 1 and the normal-mode scale are the launcher's resting values before the
            // gesture animates it.
            setLauncherAlpha(1.0f);
            setLauncherScale(LAUNCHER_PREPARE_SCALE_NORMAL_MODE);
        }
    }

    private void prepareRecentsUI() {
        LogUtils.i(TAG, "prepareRecentsUI");
        if (TaskUtils.isUpnpSearchActivity(mRunningTaskInfo)) {
            if (mOverviewInterface != null) {
                mOverviewInterface.resetRecents(false);
            }
        }
    }

    private void prepareStatusBarUI() {
        LogUtils.i(TAG, "prepareStatusBarUI: mHasBreakAppLaunchAnim=" + mHasBreakAppLaunchAnim);
        // If a running launch animation takes over the real status bar alpha, nothing else is
        // touched here.
        if (mAnimationController.setRealStatusBarAlphaViaLaunchAnim(
                mLauncherInterface, 0.0f, null)) {
            LogUtils.i(TAG, "prepareStatusBarUI: set real status bar alpha via launch anim.");
        } else {
            // A running quick-switch system bar animation owns the bar. Starting another fade here
            // would fight it.
            if (mQuickSwitchSystemBarController.isQuickSwitchSystemBarAnimationRunning()) {
                LogUtils.i(TAG, "prepareStatusBarUI: mStartRealStatusBarAnimation is true");
                return;
            }
            // With no running target task, both bars are hidden at once and there is no fade.
            if (!isLastAppearedTaskRunning()) {
                LogUtils.i(TAG, "prepareStatusBarUI: isLastAppearedTaskRunning is false");
                applyRealStatusBarAlpha(0.0f);
                applyFakeStatusBarAlpha(0.0f);
                return;
            }
            // The fake bar is hidden and the real bar is set fully visible first, so the fade to 0
            // starts from a known value.
            applyFakeStatusBarAlpha(0.0f);
            applyRealStatusBarAlpha(1.0f);
            mAnimationController.startRealStatusBarAlphaAnim(1.0f, 0.0f, true,
                    new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float alpha) {
                        applyRealStatusBarAlpha(alpha);
                    }
                });
        }
    }

    private void prepareWallpaperUI() {
        LogUtils.i(TAG, "prepareWallpaperUI");
        setWallpaperScale(WALLPAPER_PREPARE_SCALE);
    }

    private void setSyncTransactionApplier() {
        LogUtils.i(TAG, "setSyncTransactionApplier");
        if (mOverviewInterface != null) {
            // The applier is bound to the recents view so surface transforms are synced with that
            // view's frames. Without an overview interface, the previous applier stays in place.
            mApplierCompat = new SyncRtSurfaceTransactionApplierCompat(
                    mOverviewInterface.getRecentsView());
            mTransformParams.setSyncTransactionApplier(mApplierCompat);
        }
    }

    private void reallyLaunchTaskToFenvaTec(int taskId) {
        LogUtils.i(TAG, "reallyLaunchTaskToFenvaTec");
        // Recents is finished to home first. The task is launched only from the completion
        // callback, after the home transition has been committed.
        finishRecentsAnimationToHome(new Runnable() {
            @Override
            public void run() {
                if (mOverviewInterface != null) {
                    mOverviewInterface.launchTask(taskId, false, true, unused -> {});
                    recoverLauncherUI();
                    if (mLauncherInterface != null) {
                        // The gesture bar is restored to fully opaque once the launch is underway.
                        mAlphaGestureBar = 1.0f;
                        mLauncherInterface.alphaGestureBar(mAlphaGestureBar);
                    }
                    updateCurrentGestureState(GestureState.STATE_IN_APP);
                }
            }}, true, 1);
    }

    private void resetForAppLaunched() {
        LogUtils.i(TAG, "resetForAppLaunched");
        showGestureBarSmoothly();
        // The simulated app window is hidden only after the recents animation has finished into
        // the app, so there is no gap in what is shown.
        finishRecentsAnimationToApp(new Runnable() {
            @Override
            public void run() {
                updateCurrentGestureState(GestureState.STATE_IN_APP);
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide();
                }
            }}, RecentsAnimationControllerCompat.BEHAVIOUS_MODE_SIDE_APP);
        // This runs right away, not in the completion callback, so the launcher is restored while
        // the finish is still pending.
        recoverLauncherUI();
    }

    private void resetForToHomeFinished() {
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        // The frozen-state notification is sent off the main thread.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FrozenNotifier.notifySF(mRunningTaskInfo, false);
            }
        });
        finishRecentsNoDisplayActivityIfNeeded();
        // App recovery is delayed by 80 ms so it runs after the home transition has settled.
        mMainThreadHandler.postDelayed(UntrackedStateRecovery::recoverApp, 80);
        mHasRecoverLauncherUIToHome = true;
        EarlyPauseAppUtils.INSTANCE.get(mContext).unSetPauseAdvance();
    }

    private void resolveRunningTaskInfo() {
        // The package and activity names are updated only when the base intent has a component.
        // Otherwise they keep their previous values.
        mHandledTaskId = mRunningTaskInfo.taskId;
        ComponentName component = mRunningTaskInfo.baseIntent.getComponent();
        if (component != null) {
            mHandledTaskPackageName = component.getPackageName();
            mHandledTaskActivityName = component.getClassName();
        }
        mHandledTaskUserId = mRunningTaskInfo.userId;
    }

    private void sendGestureStartBroadcast(boolean needShowInLauncherController) {
        LogUtils.i(TAG, "sendGestureStartBroadcast: verticalSwipe=" +
                needShowInLauncherController);
        // When horizontal swipe is disabled, only vertical swipes announce a gesture start.
        if (disableHorizontalSwipe() && !needShowInLauncherController) {
            LogUtils.i(TAG, "sendGestureStartBroadcast: disable horizontal swipe.");
            return;
        }
        // Broadcasts are sent on a background executor so the gesture path on the main thread
        // never waits on them. They are limited to the system UI package.
        BackgroundExecutor.get().submit(() -> {
            mContext.sendBroadcast(new Intent(GestureConfig.ACTION_GESTURE_START)
                    .setFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                    .setPackage(GestureConfig.SYSTEM_UI_PACKAGE)
                    .putExtra(GestureConfig.EXTRA_VERTICAL_SWIPE, needShowInLauncherController));
        });
    }

    private void sendGestureEndBroadcast(String endTarget) {
        LogUtils.i(TAG, "sendGestureEndBroadcast: endTarget=" + endTarget);
        BackgroundExecutor.get().submit(() -> {
            mContext.sendBroadcast(new Intent(GestureConfig.ACTION_GESTURE_END)
                    .setPackage(GestureConfig.SYSTEM_UI_PACKAGE)
                    .setFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                    .putExtra(GestureConfig.EXTRA_END_TARGET, endTarget));
        });
    }

    private void smoothlyTrack() {
        LogUtils.i(TAG, "smoothlyTrack");
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_SINGLE);
        // Corner radius and scale stay fixed while the bounds move from the source stack to the
        // current task bounds. Success returns the breaking state to normal.
        mAnimationController.startTrackAnim(mClipAnimationHelper.getSourceStackBounds(),
                mCurrentTaskBounds, mWindowCornerRadius,
                mWindowCornerRadius, 1f, 1f,
                new VivoGestureAnimationController.GestureAnimationListener() {
                @Override
                public void onSuccess() {
                    breakingStateToNormalState();
                }

                @Override
                public void onUpdate(float alpha, RectF bounds, float radiusBottom, float scale) {
                    applyCurrentTaskBounds(bounds, mWindowCornerRadius, 1f, 0f);
                }
            });
    }

    private void startRecentsActivityAsync(OverviewComponentObserver observer,
                                           RecentsAnimationListenerSet recentsCallbacks,
                                           SwipeSharedState sharedState) {
        LogUtils.i(TAG, "startRecentsActivityAsync");
        // A new listener set is created for each gesture, and this processor is registered on it
        // before the activity is started.
        RecentsAnimationListenerSet recentsAnimationCallbacks =
                sharedState.newRecentsAnimationListenerSet(false);
        recentsAnimationCallbacks.addListener(this);
        mRecentsAnimationCallbacks = recentsAnimationCallbacks;
        // The timeout record task is posted before the launch begins. It fires 50 ms later unless
        // it is removed.
        mMainThreadHandler.postDelayed(mScheduleTimeOutRecordTask, 50);
        Executors.UI_BOOST_EXECUTOR.execute(() -> startRecentsActivity(
                observer, recentsAnimationCallbacks));
    }

    private boolean shouldSendHomeKeyBroadcast() {
        LogUtils.i(TAG, "shouldSendHomeKeyBroadcast: mToHomeAnimCanceled=" + mToHomeAnimCanceled
                + ", notivisible=" + TouchInteractionService.sNofiVisible
                + ", sNofiPendingVisible=" + TouchInteractionService.sNofiPendingVisible);
        // When the home animation was cancelled over the global search activity, no home key
        // broadcast is sent.
        if (mToHomeAnimCanceled && mRunningTaskInfo != null) {
            // This assumes topActivity is non-null whenever the running task info is present.
            String topActivity = mRunningTaskInfo.topActivity.getClassName();
            LogUtils.i(TAG, "shouldSendHomeKeyBroadcast: topActivity=" + topActivity);
            if ("com.vivo.globalsearch.SearchActivity".equals(topActivity)) {
                return false;
            }
        }
        // The broadcast is also suppressed while notifications or quick settings are visible or
        // about to become visible.
        return !TouchInteractionService.sNofiVisible
                && !TouchInteractionService.sQuickSettingsVisible
                && !TouchInteractionService.sNofiPendingVisible;
    }

    private boolean shouldTransformRectForLandscape() {
        if (mLauncherInterface == null) {
            return false;
        }
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        // Rotation 1 and 3 are the landscape orientations.
        boolean deviceLandscape = displayRotation == 1 || displayRotation == 3;
        LogUtils.i(TAG, "shouldTransformRectForLandscape: deviceLandscape=" + deviceLandscape
                + ", fromSplitScreen=" + fromSplitScreen());
        // The rect is rotated only for a landscape display outside split screen, and only when a
        // launcher interface exists.
        return deviceLandscape && !fromSplitScreen();
    }

    private void setDynamicBlurClarity(float clarity) {
        // A running launch animation gets the new clarity first. The value is written directly
        // only when no such animation takes it.
        if (mLauncherInterface != null
                && !mAnimationController.setDynamicBlurClarityViaLaunchAnim(
                        mLauncherInterface, clarity, null)) {
            mLauncherInterface.setTransitionBlurClarity(clarity);
        }
    }

    private void setLauncherAlpha(float alpha) {
        // A launcher id of -1 is passed through as it stands when no launch animation applies the
        // alpha.
        if (mLauncherInterface != null && !setLauncherAlphaViaLaunchAnim(alpha, null)) {
            mLauncherInterface.alphaLauncher(-1, alpha);
        }
    }

    private boolean setLauncherAlphaViaLaunchAnim(float alpha, Runnable runnable) {
        if (mLauncherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo launchInfo = mLauncherInterface.getAppLaunchInfo();
        VivoSpringAnimation launcherAlphaAnim =
                launchInfo != null ? launchInfo.launcherAlphaAnim : null;
        if (launcherAlphaAnim != null && launcherAlphaAnim.isRunning()) {
            // The stiffness is scaled down by the exit velocity ratio, and damping 1.0 gives a
            // critically damped spring with no overshoot, so alpha does not bounce past the
            // target.
            launcherAlphaAnim.getSpring().setStiffness(1500f / GestureConfig.EXIT_APP_VELOCITY_RATIO)
                    .setDampingRatio(1.0f);
            launcherAlphaAnim.animateToFinalPosition(alpha);
            // The end listener runs the callback whether or not the animation was cancelled.
            launcherAlphaAnim.addEndListener((animation, canceled, value, velocity) -> {
                LogUtils.i(TAG, "onAnimationEnd: canceled=" + canceled);
                if (runnable != null) {
                    runnable.run();
                }
            });
        } else {
            return false;
        }
        return true;
    }

    private void setLauncherScale(float scale) {
        // The fields are copied to locals so the null checks and the call use the same references.
        // The fallback, however, reads the field again.
        VivoGestureAnimationController animationController = mAnimationController;
        ILauncherInterface launcherInterface = mLauncherInterface;
        if (launcherInterface != null && animationController != null
                && !animationController.setLauncherScaleViaLaunchAnim(launcherInterface, scale, null)) {
            mLauncherInterface.scaleLauncher(-1, scale);
        }
    }

    private void setWallpaperScale(float scale) {
        // Unlike the other setters, this passes the launcher interface even when it may be null.
        if (!mAnimationController.setWallpaperScaleViaLaunchAnim(mLauncherInterface, scale, null)) {
            applyWallpaperScale(scale);
        }
    }

    private void showStaticBlur(boolean isNeedAnimation) {
        TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(
                mContext).getTransitionBlurView();
        LogUtils.i(TAG, "showStaticBlur: anim=" + isNeedAnimation + ", blurView " + blurView);
        if (blurView == null) return;
        // An already visible blur view only gets the flag and clarity updated. Animating it again
        // would restart from a blurred state.
        if (blurView.getVisibility() == View.VISIBLE) {
            LogUtils.i(TAG, "showStaticBlur: setFlag FLAG_APP_GESTURE_EXIT");
            blurView.show(4);
            blurView.updateClarityForShow(getBlurViewClarity());
            if (!Constants.SUPPORT_DYNAMIC_BLUR) {
                performLauncherAnimation(false);
            }
        } else {
            LogUtils.i(TAG, "showStaticBlur: animateBlurView");
            // The 400 ms entry runs only when animation is requested; otherwise the duration is 0
            // and the view jumps straight to the end state. Either way the breaking state returns
            // to normal when it finishes.
            blurView.animateBlurView(4, 1f, getBlurViewClarity(),
                    isNeedAnimation ? 400L : 0L,
                    Interpolators.ENTER_BACKSTAGE,
                    () -> breakingStateToNormalState()
            ).start();
        }
    }
}
