package com.android.quickstep.gesture.otheractivity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Trace;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.RecentsAnimationListenerSet;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import java.util.Set;

import reporting.ExceptionReporter;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {

    public static String TAG = "VivoOtherActivityGestureProcessor";
    private boolean mBlockWaitDrawing;
    private Context mContext;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected Handler mMainThreadHandler;
    private GestureState mCurrentState;
    private int mHandledTaskId;
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;
    private boolean mHasReloadTask;
    private boolean mIsGesture;
    private boolean mIsFromRecentsSlice;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    private RecentsAnimationTracker mRecentsAnimationTracker;
    private final Runnable mScheduleTimeOutRecordTask;
    private final Runnable mFrameworkCallbackTimeOutRecordTask;
    private float mAlphaGestureBar;
    private VivoGestureAnimationController  mAnimationController;
    private IconController mIconController;
    private Set<Integer> mPreviouslyAppearedTaskIds;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private TransitionBlurType mTransitionBlurType;

    @Nullable
    private RecentsAnimationWrapper mRecentsAnimationWrapper;

    private volatile boolean mHasRecentsAnimationCallback;

    /**
     * Each app-to-home end callback records its flag and then asks finishAppToHomeIfNeeded to
     * finish. The blur callback only hides the blur view and does not trigger the finish.
     */
    private void onWallpaperAnimEnd() {
        mAppToHomeWallpaperAnimEnd = true;
        hideTransitionBlurView();
        finishAppToHomeIfNeeded(false);
    }

    private void onBlurAnimEnd() {
        mAppToHomeBlurAnimEnd = true;
        hideTransitionBlurView();
    }

    private void onStatusBarAlphaAnimEnd() {
        mAppToHomeStatusBarAlphaAnimEnd = true;
        finishAppToHomeIfNeeded(false);
    }

    private void onGestureBarAlphaAnimEnd() {
        mAppToHomeGestureBarAlphaAnimEnd = true;
        finishAppToHomeIfNeeded(false);
    }

    private void onGestureEndToSmallWindowAction(RectF rectF, float f, float f2, float f3, float f4, float f5, float f6, String str) {
        onGestureEndToSmallWindowReal(rectF, f, f2, f3, f4, f5, f6, str);
    }

    private void onGestureEndedAction(boolean isFling, GestureEndTarget endTarget, float x, float y, float targetMode, float flingVelocity) {
        handleNormalGestureEnd(isFling, endTarget, x, y, targetMode, flingVelocity);
    }

    private void showMirafenOverlay() {
        VivoLauncherHelper.INSTANCE.get(mContext).realShowMirafenOverlay();
    }

    private void onToAppAnimationEndAction() {
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        recoverLauncherUI();
    }

    private void clearBlockWaitDrawing() {
        mBlockWaitDrawing = false;
    }

    private static void ignoreResult(Boolean bool) {
    }

    private static void resetGoingToLauncher() {
        SwipeSharedState.getInstance().goingToLauncher = false;
    }

    private void deliverTaskThumbnail(ActivityManager.RunningTaskInfo runningTaskInfo, ThumbnailData thumbnailData) {
        if (mOverviewInterface != null) {
            mOverviewInterface.onTaskThumbnailCaptured(runningTaskInfo.taskId, thumbnailData);
        }
    }

    private void deliverTaskThumbnailIfPresent(ThumbnailData thumbnailData, ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (mOverviewInterface != null && thumbnailData != null) {
            mOverviewInterface.onTaskThumbnailCaptured(runningTaskInfo.taskId, thumbnailData);
        }
    }

    /**
     * When z is true, every non-null task in the array is captured. Otherwise only the single
     * running task is captured. Screenshots are taken on the calling thread, and delivery is
     * posted to the main executor.
     */
    private void screenshotTaskAction(boolean z, ActivityManager.RunningTaskInfo[] runningTaskInfoArr, SwipeAnimationTargetSet targetSet, ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (z) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo2 : runningTaskInfoArr) {
                if (runningTaskInfo2 != null) {
                    ThumbnailData screenshotTask = targetSet.screenshotTask(runningTaskInfo2.taskId);
                    LogUtils.d(TAG, "screenshotTask thumbnail, taskId: " + runningTaskInfo2.taskId);
                    if (screenshotTask == null || screenshotTask.thumbnail == null) {
                        LogUtils.e(TAG, "screenshotTask thumbnail is null, taskId: " + runningTaskInfo2.taskId);
                    }
                    // Unlike the single-task path, a null thumbnail is still delivered here, after
                    // being logged.
                    Executors.MAIN_EXECUTOR.execute(() -> deliverTaskThumbnail(runningTaskInfo2, screenshotTask));
                }
            }
        } else if (runningTaskInfo != null) {
            ThumbnailData screenshotTask2 = targetSet.screenshotTask(runningTaskInfo.taskId);
            if (screenshotTask2 == null || screenshotTask2.thumbnail == null) {
                LogUtils.e(TAG, "screenshotTask thumbnail is null, taskId: " + runningTaskInfo.taskId);
            }
            // The null check is inside deliverTaskThumbnailIfPresent, so an absent screenshot is
            // logged but never forwarded.
            Executors.MAIN_EXECUTOR.execute(() -> deliverTaskThumbnailIfPresent(screenshotTask2, runningTaskInfo));
        } else {
            LogUtils.e(TAG, "mRunningTaskInfo is null");
        }
    }

    private void sendGestureEndIntent(String str) {
        // Other components listen for this broadcast. end_target carries the gesture end target as
        // a string.
        Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_END");
        intent.putExtra("end_target", str);
        mContext.sendBroadcast(intent);
    }

    private void sendGestureStartIntent(boolean z) {
        Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_START");
        // vertical_swipe tells the receiver whether the gesture started as a vertical swipe.
        intent.putExtra("vertical_swipe", z);
        mContext.sendBroadcast(intent);
    }

    private static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Only the runnable is used. The animation, direction and alpha arguments are ignored, and the
     * runnable is posted to the main looper.
     */
    private static void runOnMainLooperAfterAnim(Runnable runnable, VivoDynamicAnimation vivoDynamicAnimation,
            boolean isReverse, float startAlpha, float endAlpha) {
        VivoAsyncAnimBoostUtils.runningInMainLooper(() -> runIfNotNull(runnable));
    }

    /**
     * The latest alpha is cached even when there is no launcher interface, so it can be read
     * later.
     */
    private void onGestureBarAlphaUpdated(ValueAnimator valueAnimator) {
        mAlphaGestureBar = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        if (mLauncherInterface != null) {
            mLauncherInterface.alphaGestureBar(mAlphaGestureBar);
        }
    }

    /**
     * Skipped under dynamic blur, and also when the to-home animation is already running, to avoid
     * starting the launcher animation twice.
     */
    private void runDeferredLauncherAnimation() {
        if (!Constants.SUPPORT_DYNAMIC_BLUR && mCurrentState != GestureState.STATE_TO_HOME_ANIMATING) {
            performLauncherAnimation(false);
        }
    }

    private void startRecentsActivityAction(OverviewComponentObserver overviewComponentObserver, RecentsAnimationListenerSet recentsAnimationListenerSet) {
        // A new start supersedes any pending schedule timeout, so it is removed before either
        // branch runs.
        mMainThreadHandler.removeCallbacks(mScheduleTimeOutRecordTask);
        // A controller still held from the previous gesture means that animation never finished.
        // It is ended, the error is reported, and this start is dropped. The caller has to swipe
        // again.
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.getController() != null) {
            LogUtils.w(TAG, "last recents animation has not finished");
            if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
                finishRecentsAnimationToApp(null, 0);
            } else {
                cancelRecentsAnimation();
            }
            ExceptionReporter.report();
            return;
        }
        // Trace tag 8L must match the value passed to traceEnd on both exit paths below, or the
        // section stays open.
        Trace.traceBegin(8L, "startRecentsActivity_" + mHasRecentsAnimationCallback);
        // Starting is allowed only once the previous recents animation has called back, or always
        // under shell transitions. Otherwise the flag is cleared here and set again by the
        // callback path.
        if (FeatureUtils.ENABLE_SHELL_TRANSITIONS || mHasRecentsAnimationCallback) {
            startRecentsNoDisplayActivityIfNeeded();
            // The flag is cleared before the framework call, so a second start arriving before the
            // callback takes the cancel branch instead of stacking animations.
            mHasRecentsAnimationCallback = false;
            mRecentsAnimationTracker.startRecentsAnimation();
            ActivityManagerWrapper.getInstance().startRecentsActivity(overviewComponentObserver.getOverviewIntent(), null, recentsAnimationListenerSet, null, null);
            // Task ids and the last appeared target belong to one recents animation. They are
            // reset right after the start so stale ids from the prior run are not matched.
            mPreviouslyAppearedTaskIds.clear();
            mLastAppearedTaskTarget = null;
            // Arms a 360 ms watchdog for the framework callback. It is removed by whoever receives
            // the callback, not here.
            mMainThreadHandler.postDelayed(mFrameworkCallbackTimeOutRecordTask, 360L);
            Trace.traceEnd(8L);
            return;
        }
        // No callback from the previous recents animation yet: cancel it instead of starting a new one.
        LogUtils.w(TAG, "maybe recents animation not finish, first we cancel it!");
        // Cancelling and then setting the flag true lets the next gesture start normally even if
        // the cancelled animation never calls back.
        ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
        mHasRecentsAnimationCallback = true;
        Trace.traceEnd(8L);
    }

    /**
     * Reload, blur and hiding the current task happen only once per gesture, guarded by
     * mHasReloadTask. Attaching and the state change run on every call.
     */
    private void makeRecentsVisible(boolean z, boolean fromGesture) {
        if (mOverviewInterface == null) {
            return;
        }
        LogUtils.i(TAG, "makeRecentsVisible: mHasReloadTask=" + mHasReloadTask);
        if (!mHasReloadTask) {
            mHasReloadTask = true;
            mOverviewInterface.reloadTasks(mHandledTaskId, mHandledTaskPackageName);
            if (mTransitionBlurType.isOnlyRecentsStaticBlur()) {
                // Both the static and dynamic recents-only blur types show the static blur. The
                // argument is true for a gesture-driven z or when fromGesture is set.
                showStaticBlur(z && mIsGesture || fromGesture);
            } else if (mTransitionBlurType.isOnlyRecentsDynamicBlur()) {
                showStaticBlur(z && mIsGesture || fromGesture);
            }
            if (mTransitionBlurType.isAllScreenDynamicBlur() && mLauncherInterface != null) {
                mLauncherInterface.setUiThreadModeEnable();
            }
            // In split screen, the task is screenshotted instead of hidden in overview.
            if (fromSplitScreen()) {
                screenshotTask();
            } else {
                mOverviewInterface.showOrHideTask(false, mHandledTaskId);
            }
        }
        mOverviewInterface.attachToCurrentTask(mHandledTaskId, z,
                VivoOtherActivityGestureProcessor.this::onCurrentTaskAttached,
                DoubleGestureManager.getInstance().getTouchRotation());
        updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
        // Haptics fire only in gesture navigation mode. Swipes from the recents slice also respect
        // the navigation-vibrate-off setting, while other swipes always vibrate.
        if (z && SysUINavigationMode.INSTANCE.get(mContext).isGestureMode()) {
            if (mIsFromRecentsSlice) {
              if (!SysUINavigationMode.INSTANCE.get(mContext).isNavigationVibrateOff()) {
                Utilities.performHapticFeedback(mContext);
              }
            } else {
              Utilities.performHapticFeedback(mContext);
            }
        }
    }

    private void notifyLauncherAppCloseAnimInfo() {
        // Nothing is sent unless there is a launcher, a wrapper and live targets. The launcher
        // then gets no close-animation info for this gesture.
        if (mLauncherInterface != null && mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            SwipeAnimationTargetSet targetSet = mRecentsAnimationWrapper.targetSet;
            AppTransitionAnimInfo appTransitionAnimInfo = new AppTransitionAnimInfo();
            appTransitionAnimInfo.packageName = mHandledTaskPackageName;
            appTransitionAnimInfo.activityName = mHandledTaskActivityName;
            appTransitionAnimInfo.userId = mHandledTaskUserId;
            // Empty defaults make the equality check below fail when the base intent has no
            // component, instead of throwing.
            String packageName = "";
            String className = "";
            ComponentName componentName = mRunningTaskInfo.baseIntent.getComponent();
            if (componentName != null) {
                packageName = componentName.getPackageName();
                className = componentName.getClassName();
            }
            int taskUserId = mRunningTaskInfo.userId;
            // Window animation, controller and targets are handed over only when the running task
            // still matches the handled task's package, activity and user. The launcher and bar
            // animations are always passed.
            if (packageName.equals(mHandledTaskPackageName) &&
                    className.equals(mHandledTaskActivityName) &&
                    taskUserId == mHandledTaskUserId) {
                appTransitionAnimInfo.appWindowAnim = mAnimationController.getAppToHomeAnim();
                appTransitionAnimInfo.controller = targetSet.controller.getRecentsAnimationController();
                appTransitionAnimInfo.apps = RemoteAnimationTargetCompat.flat(targetSet.apps);
                appTransitionAnimInfo.wallpapers = RemoteAnimationTargetCompat.flat(targetSet.wallpapers);
                appTransitionAnimInfo.homeContentInsets = targetSet.homeContentInsets;
                appTransitionAnimInfo.minimizedHomeBounds = targetSet.minimizedHomeBounds;
            }
            appTransitionAnimInfo.launcherScaleXAnim = mAnimationController.getAppToHomeLauncherScaleAnimX();
            appTransitionAnimInfo.launcherScaleYAnim = mAnimationController.getAppToHomeLauncherScaleAnimY();
            appTransitionAnimInfo.launcherAlphaAnim = mAnimationController.getAppToHomeLauncherAlphaAnim();
            appTransitionAnimInfo.wallpaperScaleAnim = mAnimationController.getAppToHomeWallpaperScaleAnim();
            appTransitionAnimInfo.dynamicBlurClarityAnim = mAnimationController.getAppToHomeBlurClarityAnim();
            appTransitionAnimInfo.realStatusBarAlphaAnim = mAnimationController.getRealStatusBarAlphaAnim();
            appTransitionAnimInfo.fakeStatusBarAlphaAnim = mAnimationController.getFakeStatusBarAlphaAnim();
            appTransitionAnimInfo.realGestureBarAlphaAnim = mAnimationController.getRealGestureBarAlphaAnim();
            appTransitionAnimInfo.fakeGestureBarAlphaAnim = mAnimationController.getFakeGestureBarAlphaAnim();
            appTransitionAnimInfo.itemInfo = mIconController.getItemInfo();
            // The launcher calls this back when it takes over the recents animation.
            appTransitionAnimInfo.onRecentsAnimTakeOverAction = this::onRecentsAnimTakeOver;
            mLauncherInterface.setAppCloseAnimInfo(appTransitionAnimInfo);
        }
    }

    private void notifyRecentsAnimationFinished(boolean z) {
        if (mLauncherInterface != null) {
            mLauncherInterface.notifyRecentsAnimationFinished(z);
        }
    }
}
