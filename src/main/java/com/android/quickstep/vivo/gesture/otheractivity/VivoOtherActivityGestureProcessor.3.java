/*
 * Finishes a swipe gesture that starts inside another app: it picks an end target (home, recents,
 * or the next, previous or current app) and the rectangle the end animation starts from, then
 * hands off to the matching animation path. mOverviewPrepared, mEnterRecentsAction and
 * mForceEnterRecentsTask form a handshake. A recents or app ending that arrives before recents is
 * ready is stored and run either by the attachToCurrentTask callback or by a 200 ms timeout,
 * whichever comes first. makeRecentsVisible reloads the task list at most once, and gesture end
 * falls back to home when that reload has not happened. notifyLauncherAppCloseAnimInfo passes the
 * app-to-home animations to the launcher together with a callback that runs when the launcher
 * takes them over.
 */
package com.android.quickstep.vivo.gesture.otheractivity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Surface;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.inputconsumers.FrozenNotifier;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.TransitionBlurType;
import com.android.quickstep.gesture.util.RmsManager;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Vivo gesture processor from other activity.
 */
public class VivoOtherActivityGestureProcessor implements SwipeAnimationTargetSet.SwipeAnimationListener, IOtherActivityGestureProcessor {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    public static String TAG = "VivoOtherActivityGestureProcessor";

    private Context mContext;

    protected ILauncherInterface mLauncherInterface;
    protected IOverviewInterface mOverviewInterface;

    private VivoGestureAnimationController mAnimationController;
    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;
    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private float mWindowCornerRadius;

    /**
     * Identity of the task the gesture is handling; the package, activity and user id are compared
     * against the running task in notifyLauncherAppCloseAnimInfo.
     */
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;
    /**
     * Starts at -1 until a task is handled; it is passed to reloadTasks, attachToCurrentTask,
     * detachFromCurrentTask and showOrHideTask, and compared in isHandledTaskId.
     */
    private int mHandledTaskId = -1;

    /**
     * Completion flags for the app-to-home animation; hideTransitionBlurView needs both the blur
     * and wallpaper flags set unless the blur type is static-only.
     */
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;

    private VivoClipAnimationHelper.TransformParams mTransformParams;

    /**
     * Set once by makeRecentsVisible; while false, gesture end turns a RECENTS, NEXT_APP or
     * PREV_APP target into HOME.
     */
    private boolean mHasReloadTask;
    protected boolean mIsSwipeForStagedSplit;

    private boolean mIsFromRecentsSlice;
    /**
     * True once the attachToCurrentTask callback reports that recents is ready; an ending that
     * arrives before that is parked in mEnterRecentsAction.
     */
    private boolean mOverviewPrepared;
    /**
     * End target chosen by handleNormalGestureEnd; the deferred app-launch lambda may later change
     * it to CURRENT_APP.
     */
    private GestureEndTarget mEndTargetTarget;
    private Runnable mEnterRecentsAction;
    private boolean mDisableSwipe;

    /**
     * Set by the launcher takeover callback built in notifyLauncherAppCloseAnimInfo.
     */
    private boolean mRecentsAnimationHasBeenTakenOver;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;

    protected Handler mMainThreadHandler;
    private boolean mIsGesture;

    /**
     * Only recomputed in handleNormalGestureEnd while it is false, so once it turns true it stays
     * true in the code here.
     */
    private boolean mShouldTransformRectForLandscape;

    /**
     * Reused holders: home stack bounds are recomputed from the target set, and the task bounds
     * provide the start rectangle for most gesture states.
     */
    private RectF mHomeStackBounds = new RectF();
    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    private RectF mCurrentTaskBounds = new RectF();

    private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;

    /**
     * Only acts when the gesture ends at home; with the static-only blur type the blur is hidden
     * straight away, otherwise only after both the blur and wallpaper animations have reported
     * their end.
     */
    private void hideTransitionBlurView() {
        if (mEndTargetTarget != GestureEndTarget.HOME) {
            LogUtils.i(TAG, "hideTransitionBlurView: the end target is not home. skip.");
            return;
        }
        LogUtils.i(TAG, "hideTransitionBlurView: "
                + "mAppToHomeBlurAnimEnd=" + mAppToHomeBlurAnimEnd
                + ", mAppToHomeWallpaperAnimEnd=" + mAppToHomeWallpaperAnimEnd);
        if ((mAppToHomeWallpaperAnimEnd && mAppToHomeBlurAnimEnd) || mTransitionBlurType.isOnlyRecentsStaticBlur()) {
            if (mLauncherInterface != null) {
                mLauncherInterface.hideTransitionBlur();
            }
        }
    }

    //=================== GestureEndTarget ====================//
    private void handleNormalGestureEnd(
            boolean isTrackpadGesture, GestureEndTarget endTarget,
            float xVelPerSec, float yVelPerSec, float wVelPerSec, float hVelPerSec) {
        // Decides the final target, derives the start rectangle, corner radius and alpha from the
        // current gesture state, then dispatches to the home, app or recents ending and broadcasts
        // the target.
        LogUtils.i(TAG, "handleNormalGestureEnd: endTarget=" + endTarget
                + ", xVelPerSec=" + xVelPerSec + ", yVelPerSec=" + yVelPerSec
                + ", wVelPerSec=" + wVelPerSec + ", hVelPerSec=" + hVelPerSec
                + ", mCurrentState=" + mCurrentState);

        // Recents cannot be shown without an overview interface, so home is used instead.
        if (mOverviewInterface == null && endTarget == GestureEndTarget.RECENTS) {
            LogUtils.i(TAG, "handleNormalGestureEnd: No overview interface, so go home.");
            endTarget = GestureEndTarget.HOME;
        }

        // A disabled swipe cancels the recents animation and returns to the app without sending a
        // gesture-end broadcast, unlike the invalid-state branch below.
        if (mDisableSwipe) {
            LogUtils.i(TAG, "handleNormalGestureEnd: Disable swipe, so return to app.");
            cancelRecentsAnimation();
            finishRecentsNoDisplayActivityIfNeeded();
            RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            return;
        }

        // Refreshes the clip source from the live animation targets, skipped for trackpad
        // gestures; mRunningTaskInfo is dereferenced here, so it must be set whenever targets
        // exist.
        if (!isTrackpadGesture && mRecentsAnimationWrapper != null
                && mRecentsAnimationWrapper.hasTargets()) {
            RemoteAnimationTargetCompat appearingTaskTarget =
                    mRecentsAnimationWrapper.targetSet.findTask(mRunningTaskInfo.taskId);

            // For a staged-split swipe the target is looked up among split-screen tasks instead of
            // the plain task lookup.
            if (mIsSwipeForStagedSplit) {
                appearingTaskTarget = mRecentsAnimationWrapper.targetSet.findSplitScreenTask(mRunningTaskInfo.taskId);
            } else {
                mRecentsAnimationWrapper.targetSet.findTask(mRunningTaskInfo.taskId);
            }

            // Home stack bounds are recomputed first because they feed both the clip source and
            // the current app bounds.
            calculateHomeStackBounds(mRecentsAnimationWrapper.targetSet);
            mClipAnimationHelper.updateSource(mHomeStackBounds, appearingTaskTarget);
            updateCurrentAppBounds(mHomeStackBounds, GestureArea.APP);
        }

        RectF startRect = null;
        float cornerRadius = mWindowCornerRadius;
        float alpha = 1f;
        // Each in-app and moving state starts from the current task bounds; any state not listed
        // leaves startRect null and is handled as invalid below.
        if (mCurrentState == GestureState.STATE_IN_APP || mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
            startRect = mCurrentTaskBounds;
        } else if (mCurrentState == GestureState.STATE_MULTIPLE_TASK_MOVING) {
            startRect = mCurrentTaskBounds;
            // When several tasks are moving and the gesture goes home, recents releases the
            // handled task so it is not left attached.
            if (endTarget == GestureEndTarget.HOME && mOverviewInterface != null) {
                mOverviewInterface.detachFromCurrentTask(mHandledTaskId);
            }
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE
                || mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI) {
            startRect = mCurrentTaskBounds;
            // If the break spring is still running, the end animation starts from its current
            // rectangle, with corner radius and alpha one frame interval ahead, so it continues
            // from where the spring is. The spring is then cancelled, the fake status bar
            // animation finished, and the state moved back to normal. If the spring is not
            // running, the task bounds are used.
            if (mAnimationController.isBreakAnimRunning()) {
                long frameInterval = VivoDisplayHelper.get(mContext).getFrameInterval();
                RectFSpringAnim breakAnim = mAnimationController.getBreakAnim();
                startRect = breakAnim.getCurrentRect();
                cornerRadius = breakAnim.getNextFrameCornerRadius(frameInterval);
                alpha = breakAnim.getNextFrameAlpha(frameInterval);

                mAnimationController.cancelBreakAnim();
                // finish fake status bar anim
                mQuickSwitchSystemBarController.finishFakeStatusBarAnimForBreakAnim(
                        mRecentsAnimationWrapper, mClipAnimationHelper,
                        mTransformParams.getSyncTransactionApplier());
                breakingStateToNormalState();
            }
        }
        LogUtils.i(TAG, "handleNormalGestureEnd: startRectF=" + startRect);
        // Recents, next-app and previous-app endings depend on the task list having been reloaded
        // by makeRecentsVisible.
        if (!mHasReloadTask && (endTarget == GestureEndTarget.RECENTS
                || endTarget == GestureEndTarget.NEXT_APP
                || endTarget == GestureEndTarget.PREV_APP)) {
            LogUtils.i(TAG, "handleNormalGestureEnd: Has not reload task, so go home.");
            endTarget = GestureEndTarget.HOME;
        }

        // A null start rectangle means an unexpected state: the animation is cancelled and
        // CURRENT_APP is broadcast so listeners still receive an end.
        if (startRect == null) {
            LogUtils.i(TAG, "handleNormalGestureEnd: In an invalid state.");
            cancelRecentsAnimation();
            finishRecentsNoDisplayActivityIfNeeded();

            RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            sendGestureEndBroadcast(GestureEndTarget.CURRENT_APP.name);
            return;
        }

        // Checks whether the start rectangle is wider than it is tall and whether the display is
        // rotated 90 or 270 degrees. Example: a 2400x1080 rectangle with the display at
        // ROTATION_90 uses the no-argument check. The same rectangle with the display at
        // ROTATION_0 uses ROTATION_90, unless the double-gesture manager is opening a landscape
        // app and supplies that app's rotation. A portrait rectangle leaves the flag false.
        if (!mShouldTransformRectForLandscape) {
            final boolean isLandscape = startRect.width() > startRect.height();
            final int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
            final boolean isDisplayLandscape = displayRotation == Surface.ROTATION_90
                    || displayRotation == Surface.ROTATION_270;
            LogUtils.d(TAG, "DG.handleNormalGestureEnd"
                    + " - startRectF: " + startRect
                    + ", displayRotation: " + displayRotation
                    + ", shouldTransformRectForLandscape: " + mShouldTransformRectForLandscape);

            int appRotation = Surface.ROTATION_90;
            if (isLandscape && isDisplayLandscape) {
                mShouldTransformRectForLandscape = shouldTransformRectForLandscape();

            } else if (isLandscape && !isDisplayLandscape) {
                if (DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
                    appRotation = DoubleGestureManager.getInstance().getOpeningLandscapeAppRotation();
                }
                LogUtils.d(TAG, "DG.handleNormalGestureEnd - appRotation: " + appRotation);
                mShouldTransformRectForLandscape = shouldTransformRectForLandscape(appRotation);

            }
            LogUtils.d(TAG, "DG.handleNormalGestureEnd - shouldTransformRectForLandscape: " + mShouldTransformRectForLandscape);
        }

        // Stored in a field because the deferred lambdas and later callbacks read it after this
        // method returns.
        mEndTargetTarget = endTarget;

        // A fresh copy, so the end animation works on its own rectangle rather than on the start
        // rectangle object.
        RectF targetRect = new RectF(startRect);
        // Going home may wait for the launcher layout; input proxying is then enabled on the
        // recents animation.
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            onDispatchGestureEndToHome(targetRect, cornerRadius, alpha, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputProxy();
            }
        } else if (mEndTargetTarget != GestureEndTarget.RECENTS) {
            LogUtils.i(TAG, "handleNormalGestureEnd: APP. mOverviewPrepared=" + mOverviewPrepared);
            // The predicted task is checked when the lambda runs, so a launch that was deferred
            // sees the task list as it is at that moment; if none exists the current app is
            // relaunched.
            Runnable runnable = () -> {
                if (getPredictedTask() == null) {
                    LogUtils.i(TAG, "handleNormalGestureEnd: not find task to launch,so launch current app.");
                    mEndTargetTarget = GestureEndTarget.CURRENT_APP;
                }
                onGestureEndToApp(targetRect, mEndTargetTarget, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
            };
            // Returning to the current app does not need recents, so it never waits for
            // preparation.
            if (mOverviewPrepared || mEndTargetTarget == GestureEndTarget.CURRENT_APP) {
                runnable.run();
            } else {
                // Whichever runs first, the attach callback (which also removes this timeout) or
                // the 200 ms timer, runs the stored action and clears it, so it runs only once.
                mEnterRecentsAction = runnable;
                mMainThreadHandler.postDelayed(mForceEnterRecentsTask, 200);
            }
        } else {
            LogUtils.i(TAG, "handleNormalGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);
            if (mOverviewPrepared) {
                onGestureEndToRecents(targetRect);
            } else {
                mEnterRecentsAction = () -> onGestureEndToRecents(targetRect);
                mMainThreadHandler.postDelayed(mForceEnterRecentsTask, 200);
            }
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputProxy();
            }
        }
        // Sent right away, so when an app launch is deferred, a later change to CURRENT_APP is not
        // part of this broadcast.
        sendGestureEndBroadcast(mEndTargetTarget.name);
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            // Notifications about the app leaving are run on the background executor instead of
            // the calling thread.
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    FrozenNotifier.notifySF(mRunningTaskInfo, true);
                    RmsManager.notifyAppExitByGesture(mRunningTaskInfo);
                }
            });
        }
    }


    /**
     * Fallback for when recents does not report ready within the posted delay; it does nothing if
     * the attach callback already consumed the action.
     */
    private Runnable mForceEnterRecentsTask = () -> {
        if (mEnterRecentsAction != null) {
            LogUtils.i(TAG, "Force enter recents.");
            mEnterRecentsAction.run();
            mEnterRecentsAction = null;
        }
    };

    /**
     * The stored landscape flag counts only when the double-gesture feature does not request its
     * own transform. Separately, touching a landscape app that the double-gesture manager is
     * opening at ROTATION_90 or ROTATION_270 always counts as landscape.
     */
    private boolean isRectForLandscape() {
        boolean shouldTransformForDoubleGesture = DoubleGestureFeatureOption.ENABLED
                && DoubleGestureManager.getInstance().shouldTransform()
                && !DoubleGestureManager.getInstance().isOpeningLandscapeApp();
        boolean isTouchingLandscapeApp = DoubleGestureFeatureOption.ENABLED
                && DoubleGestureManager.getInstance().isOpeningLandscapeApp()
                && (DoubleGestureManager.getInstance().getTouchRotation() == Surface.ROTATION_90
                || DoubleGestureManager.getInstance().getTouchRotation() == Surface.ROTATION_270);
        return (mShouldTransformRectForLandscape && !shouldTransformForDoubleGesture) || isTouchingLandscapeApp;
    }

    /**
     * Returns early without an overview interface. The first call reloads tasks, shows the blur,
     * and then either screenshots the task when coming from split screen or hides its card. Every
     * call attaches recents to the handled task and moves to the multiple-task state.
     */
    private void makeRecentsVisible(boolean byGesture, boolean forceAnimateBlur) {
        if (mOverviewInterface == null) {
            return;
        }
        LogUtils.i(TAG, "makeRecentsVisible: mHasReloadTask=" + mHasReloadTask);
        if (!mHasReloadTask) {
            mHasReloadTask = true;
            mOverviewInterface.reloadTasks(mHandledTaskId, mHandledTaskPackageName);
            // Both blur types currently show the static blur
            if (mTransitionBlurType.isOnlyRecentsStaticBlur()) {
                // Blur is animated when the call comes from a real gesture or the caller forces
                // it.
                showStaticBlur((byGesture && mIsGesture) || forceAnimateBlur);
            } else if (mTransitionBlurType.isOnlyRecentsDynamicBlur()) {
                showStaticBlur((byGesture && mIsGesture) || forceAnimateBlur);
            }
            if (fromSplitScreen()) {
                screenshotTask();
            } else {
                mOverviewInterface.showOrHideTask(false, mHandledTaskId);
            }
        }
        // The callback marks recents prepared and, if a gesture ending is waiting, cancels the
        // timeout and runs it immediately.
        mOverviewInterface.attachToCurrentTask(mHandledTaskId, byGesture, taskCount -> {
            mOverviewPrepared = true;
            LogUtils.i(TAG, "attachToCurrentTask: Recents prepared. mEnterRecentsAction=" + mEnterRecentsAction
                    + ", taskCount=" + taskCount);
            if (mEnterRecentsAction != null) {
                mMainThreadHandler.removeCallbacks(mForceEnterRecentsTask);
                mEnterRecentsAction.run();
                mEnterRecentsAction = null;
            }
        }, DoubleGestureManager.getInstance().getTouchRotation());
        updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
        // Haptic feedback only fires for gesture-triggered calls in gesture navigation mode, and
        // when coming from the recents slice, only if navigation vibration is not turned off.
        if (byGesture && SysUINavigationMode.INSTANCE.get(mContext).isGestureMode()
                && (!mIsFromRecentsSlice || !SysUINavigationMode.INSTANCE.get(mContext).isNavigationVibrateOff())) {
            Utilities.performHapticFeedback(mContext);
        }
    }

    /**
     * True while the launcher exists, has not finished layout, and its drag layer width still
     * differs from the screen width.
     */
    private boolean needWaitDragLayerLayout() {
        return Launcher.getLauncher() != null && !Launcher.getLauncher().isLayoutDone()
                && Launcher.getLauncher().getDragLayer() != null
                && (Launcher.getLauncher().getDragLayer().getWidth() !=
                        LauncherEnvironmentManager.getInstance().getScreenWidth());
    }

    /**
     * When the layout is not ready, the home ending is delayed once by 10 ms instead of being
     * checked again.
     */
    private void onDispatchGestureEndToHome(
            RectF rect, float cornerRadius, float alpha,
            float xVelPerSec, float yVelPerSec, float wVelPerSec, float hVelPerSec) {
        if (needWaitDragLayerLayout()) {
            mMainThreadHandler.postDelayed(
                    () -> onGestureEndToHome(rect, cornerRadius, alpha, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec), 10);
        } else {
            onGestureEndToHome(rect, cornerRadius, alpha, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
        }
    }

    /**
     * Treats a missing target or missing task info as running; otherwise the task ids must match.
     */
    private boolean isLastAppearedTaskRunning() {
        return mLastAppearedTaskTarget == null
                || mRunningTaskInfo == null
                || mLastAppearedTaskTarget.taskId == mRunningTaskInfo.taskId;
    }

    /**
     * In a staged split any of the running tasks can match the handled id; otherwise only the
     * primary running task is compared, so mRunningTaskInfo must not be null.
     */
    private boolean isHandledTaskId() {
        if (mIsSwipeForStagedSplit && TaskUtils.contains(mRunningTaskInfos, mHandledTaskId)) {
            return true;
        }
        return mHandledTaskId == mRunningTaskInfo.taskId;
    }

    /**
     * Builds the animation info the launcher needs to take over closing the app, and does nothing
     * without a launcher interface or animation targets.
     */
    private void notifyLauncherAppCloseAnimInfo() {
        if (mLauncherInterface != null) {
            if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
                SwipeAnimationTargetSet targetSet = mRecentsAnimationWrapper.targetSet;
                AppTransitionAnimInfo appTransitionAnimInfo = new AppTransitionAnimInfo();
                appTransitionAnimInfo.packageName = mHandledTaskPackageName;
                appTransitionAnimInfo.activityName = mHandledTaskActivityName;
                appTransitionAnimInfo.userId = mHandledTaskUserId;

                // A null component is guarded, so the name comparison below still runs.
                ComponentName componentName = mRunningTaskInfo.baseIntent.getComponent();
                String gesturePackageName = "";
                String gestureActivityName = "";
                if (componentName != null) {
                    gesturePackageName = componentName.getPackageName();
                    gestureActivityName = componentName.getClassName();
                }
                int gestureUserId = mRunningTaskInfo.userId;

                // The app window animation, recents controller and animation targets are only
                // handed over when the running task matches the handled task in package, activity
                // and user. The launcher, wallpaper, blur and system bar animations are handed
                // over in every case.
                if (gesturePackageName.equals(mHandledTaskPackageName) &&
                        gestureActivityName.equals(mHandledTaskActivityName) &&
                        gestureUserId == mHandledTaskUserId) {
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

                // When the launcher takes over, the local app-to-home animation is ended and
                // marked done, and the floating icon and icon offset listener are cleared before
                // the home-finish reset runs.
                appTransitionAnimInfo.onRecentsAnimTakeOverAction = () -> {
                    LogUtils.i(TAG, "Recents animation has been taken over.");
                    mRecentsAnimationHasBeenTakenOver = true;
                    mAnimationController.endAppToHomeAnim();
                    mAppToHomeRectAnimEnd = true;

                    if (mLauncherInterface != null) {
                        mLauncherInterface.hideFloatingIconView(false);
                        mLauncherInterface.setOnOriginalIconOffsetListener(null);
                    }
                    RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
                    resetForToHomeFinished();
                };

                mLauncherInterface.setAppCloseAnimInfo(appTransitionAnimInfo);
            }
        }
    }
}
