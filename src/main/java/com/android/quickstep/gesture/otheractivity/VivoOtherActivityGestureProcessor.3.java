package com.android.quickstep.gesture.otheractivity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.Nullable;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.util.RmsManager;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.FlipTemperatureHelper;
import com.android.quickstep.utils.FrozenNotifier;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {
    public static String TAG = "VivoOtherActivityGestureProcessor";
    protected boolean mIsSwipeForStagedSplit;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private boolean mDisableSwipe;
    private int mHandledTaskId;
    private GestureState mCurrentState;
    private boolean mHasReloadTask;
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;
    private boolean mRecentsAnimationHasBeenTakenOver;
    private GestureEndTarget mEndTargetTarget;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private VivoClipAnimationHelper.TransformParams mTransformParams;
    private boolean mShouldTransformRectForLandscape;
    private float mWindowCornerRadius;
    private TransitionBlurType mTransitionBlurType;
    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mIsAppToAppBreakAnimRunning;
    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;
    private IconController mIconController;
    private Runnable mForceEnterRecentsTask;
    private Runnable mEnterRecentsAction;
    private IOtherActivityGestureProcessor.RecentsAnimationCallback mRecentsAnimationCallback;
    protected Handler mMainThreadHandler;
    protected AppWindowSimulator mAppWindowSimulator;
    private boolean mWaitingCancelCallback;
    private boolean mOverviewPrepared;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    private long mLastDownTime;
    private boolean mWaitingRecentsFinishedToApp;
    private boolean mAppToHomeRectAnimEnd;
    private VivoGestureAnimationController mAnimationController;
    private Context mContext;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    @Nullable
    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    private RectF mHomeStackBounds;
    private RectF mCurrentTaskBounds;

    private void handleNormalGestureEnd(boolean isCancel, GestureEndTarget endTarget, float xVelPerSec, float yVelPerSec, float wVelPerSec, float hVelPerSec) {
        GestureEndTarget endTarget2 = endTarget;
        LogUtils.i(TAG, "handleNormalGestureEnd: endTarget=" + endTarget + ", xVelPerSec=" + xVelPerSec + ", yVelPerSec=" + yVelPerSec + ", wVelPerSec=" + wVelPerSec + ", hVelPerSec=" + hVelPerSec + ", mCurrentState=" + mCurrentState);
        // Without an overview interface there is nothing to show recents in, so a RECENTS end
        // falls back to HOME.
        if ((mOverviewInterface == null) && endTarget == GestureEndTarget.RECENTS) {
            LogUtils.i(TAG, "handleNormalGestureEnd: No overview interface, so go home.");
            endTarget2 = GestureEndTarget.HOME;
        }
        // With swipe disabled the gesture always resolves back to the current app, whatever end
        // target was computed.
        if (mDisableSwipe) {
            LogUtils.i(TAG, "handleNormalGestureEnd: Disable swipe, so return to app.");
            performLauncherAnimation(true);
            cancelRecentsAnimtionForMotionTap();
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            return;
        }
        // Source bounds are refreshed from the live animation targets only for a completed gesture
        // that still has targets; otherwise the bounds tracked during the move are kept.
        if (!isCancel && mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            RemoteAnimationTargetCompat targetCompat = mRecentsAnimationWrapper.targetSet.findTask(mRunningTaskInfo.taskId);
            // The looked-up target is not used; only the lookup itself is performed.
            if (mIsSwipeForStagedSplit) {
                mRecentsAnimationWrapper.targetSet.findSplitScreenTask(mRunningTaskInfo.taskId);
            } else {
                mRecentsAnimationWrapper.targetSet.findTask(mRunningTaskInfo.taskId);
            }
            calculateHomeStackBounds(mRecentsAnimationWrapper.targetSet);
            // targetCompat comes from findTask even for staged split, so the clip helper is always
            // fed the plain task target here.
            mClipAnimationHelper.updateSource(mHomeStackBounds, targetCompat);
            updateCurrentAppBounds(mHomeStackBounds, GestureArea.APP);
        }
        float cornerRadius = mWindowCornerRadius;
        float alpha = 1.0f;
        RectF startRectF;
        if (mCurrentState == GestureState.STATE_IN_APP) {
            startRectF = mCurrentTaskBounds;
        } else if (mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
            startRectF = mCurrentTaskBounds;
        } else if (mCurrentState == GestureState.STATE_MULTIPLE_TASK_MOVING) {
            startRectF = mCurrentTaskBounds;
            if (endTarget2 == GestureEndTarget.HOME) {
                if (mOverviewInterface != null) {
                    mOverviewInterface.detachFromCurrentTask(mHandledTaskId);
                }
            }
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE || mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI) {
            startRectF = mCurrentTaskBounds;
            if (mAnimationController.isBreakAnimRunning()) {
                final long frameTimeInterval = VivoDisplayHelper.get(mContext).getFrameInterval();
                RectFSpringAnim breakAnim = mAnimationController.getBreakAnim();
                startRectF = breakAnim.getCurrentRect();
                cornerRadius = breakAnim.getNextFrameCornerRadius(frameTimeInterval);
                alpha = breakAnim.getNextFrameAlpha(frameTimeInterval);
                if (mIsAppToAppBreakAnimRunning) {
                    // Which cancel is used depends on whether the running break anim is the
                    // app-to-app variant; the flag is cleared just below either way.
                    mAnimationController.cancelBreakLegacyAnim();
                } else {
                    mAnimationController.cancelBreakAnim();
                }
                mQuickSwitchSystemBarController.finishFakeStatusBarAnimForBreakAnim(mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
                // The state is moved out of the breaking state before the end animation starts, so
                // later checks see a normal state.
                breakingStateToNormalState();
            }
        } else {
            // Any other state, such as home or recents already shown, has no start rect and is
            // treated as invalid below.
            startRectF = null;
        }
        mIsAppToAppBreakAnimRunning = false;
        LogUtils.i(TAG, "handleNormalGestureEnd: startRectF=" + startRectF);
        // Switching to recents or another app needs the task list to have been reloaded during the
        // gesture; without it HOME is used instead.
        if (!mHasReloadTask && (endTarget2 == GestureEndTarget.RECENTS || endTarget2 == GestureEndTarget.NEXT_APP || endTarget2 == GestureEndTarget.PREV_APP)) {
            LogUtils.i(TAG, "handleNormalGestureEnd: Has not reload task, so go home.");
            endTarget2 = GestureEndTarget.HOME;
        }
        // Invalid state: the gesture is undone toward the current app and reported as CURRENT_APP.
        if (startRectF == null) {
            LogUtils.w(TAG, "handleNormalGestureEnd: In an invalid state.");
            performLauncherAnimation(true);
            cancelRecentsAnimation();
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            sendGestureEndBroadcast(GestureEndTarget.CURRENT_APP.name);
            return;
        }
        // Computed once per gesture; once true it is not recalculated on later ends.
        if (!mShouldTransformRectForLandscape) {
            boolean isRectLandscape = startRectF.width() > startRectF.height();
            int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
            boolean isTargetRotLandscape = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
            LogUtils.w(TAG, "DG.handleNormalGestureEnd - startRectF: " + startRectF + ", displayRotation: " + displayRotation + ", shouldTransformRectForLandscape: " + mShouldTransformRectForLandscape);
            // A landscape rect on a landscape display is checked as is; a landscape rect on a
            // portrait display is checked against the app's own rotation.
            if (isRectLandscape && isTargetRotLandscape) {
                mShouldTransformRectForLandscape = shouldTransformRectForLandscape();
            } else if (isRectLandscape && !isTargetRotLandscape) {
                // Falls back to ROTATION_90 when no landscape app opening is tracked, so a
                // landscape rect is still checked as rotated.
                int appRotation = DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().isOpeningLandscapeApp()
                        ? DoubleGestureManager.getInstance().getOpeningLandscapeAppRotation()
                        : Surface.ROTATION_90;
                LogUtils.d(TAG, "DG.handleNormalGestureEnd - appRotation: " + appRotation);
                mShouldTransformRectForLandscape = shouldTransformRectForLandscape(appRotation);
            }
            LogUtils.d(TAG, "DG.handleNormalGestureEnd - shouldTransformRectForLandscape: " + mShouldTransformRectForLandscape);
        }
        mEndTargetTarget = endTarget2;
        // Copied so later changes to the bounds fields do not move the rect captured by the
        // deferred lambdas below.
        final RectF startRectFFinal = new RectF(startRectF);
        // Launcher animation runs for every target except recents and app switches, whose own
        // paths drive the launcher.
        if (mEndTargetTarget != GestureEndTarget.RECENTS && mEndTargetTarget != GestureEndTarget.NEXT_APP && mEndTargetTarget != GestureEndTarget.PREV_APP) {
            performLauncherAnimation(true);
        }
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            setWillFinishToHome(true);
            onGestureEndToHome(startRectFFinal, cornerRadius, alpha, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputProxy();
            }
        } else if (mEndTargetTarget == GestureEndTarget.SMALL_WINDOW) {
            onGestureEndToSmallWindow(startRectFFinal, cornerRadius, alpha, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputProxy();
            }
        } else if (mEndTargetTarget == GestureEndTarget.SPLIT_SCREEN) {
            onGestureEndToSplitScreen(startRectFFinal, cornerRadius, alpha, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputProxy();
            }
        } else if (mEndTargetTarget == GestureEndTarget.RECENTS) {
            LogUtils.i(TAG, "handleNormalGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);
            if (mLauncherInterface != null) {
                mLauncherInterface.endLauncherOpenOrCloseAnim(false);
            }
            // If overview is not ready, the action is stored and run either by onOverviewPrepared
            // or by mForceEnterRecentsTask after 200 ms, whichever comes first.
            if (mOverviewPrepared) {
                onGestureEndToRecents(startRectFFinal);
            } else {
                // Deferred until overview is prepared, or forced after a timeout.
                mEnterRecentsAction = () -> {
                    onGestureEndToRecents(startRectFFinal);
                    if (mOverviewInterface != null) {
                        mOverviewInterface.onForceEnterRecents(true);
                    }
                };
                mMainThreadHandler.postDelayed(mForceEnterRecentsTask, 200L);
            }
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputProxy();
            }
        } else {
            LogUtils.i(TAG, "handleNormalGestureEnd: APP. mOverviewPrepared=" + mOverviewPrepared);
            LogUtils.i(TAG, "handleNormalGestureEnd: APP. mEndTargetTarget=" + mEndTargetTarget);
            // mEndTargetTarget is read when the runnable runs, which may be up to 200 ms later, so
            // it can differ from the value checked at creation.
            Runnable launchApp = () -> {
                Task task;
                // With no predicted task the switch degrades to returning to the current app.
                if ((task = getPredictedTask()) == null) {
                    LogUtils.i(TAG, "handleNormalGestureEnd: not find task to launch,so launch current app.");
                    mEndTargetTarget = GestureEndTarget.CURRENT_APP;
                }
                // A pair task under temperature protection is not launched; a tip is shown and the
                // gesture returns to the current app. task may be null here, so isPairTask gets
                // null in that case.
                if (VivoUpdateMonitor.getInstance(mContext).isHeightTempProtect() && TaskUtils.isPairTask(task)) {
                    FlipTemperatureHelper.getInstance(mContext).showTemperatureTip(1);
                    mEndTargetTarget = GestureEndTarget.CURRENT_APP;
                }
                onGestureEndToApp(startRectFFinal, mEndTargetTarget, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
            };
            // Returning to the current app never waits for overview; only a switch to another task
            // does.
            if (!mOverviewPrepared && (mEndTargetTarget != GestureEndTarget.CURRENT_APP)) {
                mEnterRecentsAction = () -> {
                    launchApp.run();
                    if (mOverviewInterface != null) {
                        mOverviewInterface.onForceEnterRecents(false);
                    }
                };
                mMainThreadHandler.postDelayed(mForceEnterRecentsTask, 200L);
            } else {
                launchApp.run();
            }
        }
        // Sent before any deferred launch runs, so the broadcast reports the target chosen at this
        // point, not a later CURRENT_APP fallback.
        sendGestureEndBroadcast(mEndTargetTarget.name);
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            // Notifications for an app exit are done off the main thread; mRunningTaskInfo is read
            // when the task runs.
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
     * Only targets that leave the app for a launcher-side surface show the transition blur, so
     * only they hide it.
     */
    private void hideTransitionBlurView() {
        if (!(mEndTargetTarget == GestureEndTarget.HOME || mEndTargetTarget == GestureEndTarget.SMALL_WINDOW || mEndTargetTarget == GestureEndTarget.SPLIT_SCREEN)) {
            LogUtils.i(TAG, String.format("hideTransitionBlurView: the end target is  %s. skip.", mEndTargetTarget));
            return;
        }
        LogUtils.i(TAG, "hideTransitionBlurView: mAppToHomeBlurAnimEnd=" + mAppToHomeBlurAnimEnd + ", mAppToHomeWallpaperAnimEnd=" + mAppToHomeWallpaperAnimEnd);
        // Waits until both the blur and wallpaper animations have ended, unless only the static
        // recents blur is in use, which has nothing to wait for.
        if ((mAppToHomeWallpaperAnimEnd && mAppToHomeBlurAnimEnd) || mTransitionBlurType.isOnlyRecentsStaticBlur()) {
            if (mLauncherInterface != null) {
                mLauncherInterface.hideTransitionBlur();
            }
        }
    }

    /**
     * In staged split any task of the running set counts as handled; otherwise only the primary
     * running task does.
     */
    private boolean isHandledTaskId() {
        if (mIsSwipeForStagedSplit && TaskUtils.contains(mRunningTaskInfos, mHandledTaskId)) {
            return true;
        }
        return mHandledTaskId == mRunningTaskInfo.taskId;
    }

    /**
     * Returns true when either side is unknown, so a missing target or task info never reads as a
     * task change.
     */
    private boolean isLastAppearedTaskRunning() {
        boolean isRun = true;
        if (mLastAppearedTaskTarget != null && mRunningTaskInfo != null) {
            int lastTaskId = mLastAppearedTaskTarget.taskId;
            int currentRunTaskId = mRunningTaskInfo.taskId;
            isRun = (lastTaskId == currentRunTaskId);
        }
        return isRun;
    }

    private void startBreakAnimWithListener(VivoGestureAnimationController.GestureAnimationListener listener) {
        // Start and end rects are equal, so the break anim animates from the current bounds
        // without changing them; a copy is passed so the two do not share one object.
        mAnimationController.startBreakAnimForSFAnim(null, mCurrentTaskBounds, mWindowCornerRadius, 1.0f, new RectF(mCurrentTaskBounds), mWindowCornerRadius, 1.0f, false, listener);
    }

    private void resetAfterMotionTap() {
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        recoverLauncherUI();
    }

    /**
     * The callback is cleared after one use so the home notification is delivered once per recents
     * animation.
     */
    private void finishRecentsAnimationCallback(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
        if (mRecentsAnimationCallback != null) {
            mRecentsAnimationCallback.onRecentsAnimationToHome();
            mRecentsAnimationCallback = null;
        }
        verifyGestureAlpha();
        mLastDownTime = 0L;
    }

    private void clearWaitingRecentsFinishedToApp() {
        mWaitingRecentsFinishedToApp = false;
    }

    /**
     * Removing the pending cancel runnable stops a delayed cancel from firing after the animation
     * already finished to the app.
     */
    private void finishRecentsAnimationToAppCallback(Runnable callback, Runnable cancelRecentsAnimation) {
        if (callback != null) {
            callback.run();
        }
        if (mAppWindowSimulator != null) {
            mAppWindowSimulator.hide();
        }
        if (mRecentsAnimationCallback != null) {
            mRecentsAnimationCallback.onRecentsAnimationToApp();
            mRecentsAnimationCallback = null;
        }
        mLastDownTime = 0L;
        mMainThreadHandler.removeCallbacks(cancelRecentsAnimation);
        mWaitingRecentsFinishedToApp = false;
        verifyGestureAlpha();
    }

    /**
     * Whichever of this call and the 200 ms force task runs first consumes mEnterRecentsAction;
     * the other then finds it null.
     */
    private void onOverviewPrepared(Integer runningTaskId) {
        mOverviewPrepared = true;
        // The value logged as taskCount is the running task id passed in.
        LogUtils.i(TAG, "attachToCurrentTask: Recents prepared. mEnterRecentsAction=" + mEnterRecentsAction + ", taskCount=" + runningTaskId);
        if (mEnterRecentsAction != null) {
            mMainThreadHandler.removeCallbacks(mForceEnterRecentsTask);
            mEnterRecentsAction.run();
            mEnterRecentsAction = null;
        }
    }

    private void runCancelRecentsAnimation() {
        LogUtils.i(TAG, "cancelRecentsAnimation");
        resetRotationAndCurrentBoundsError();
        // The flag covers an 80 ms window after the cancel is requested, then clears itself
        // whether or not a callback arrived.
        mWaitingCancelCallback = true;
        mMainThreadHandler.postDelayed(() -> {
            mWaitingCancelCallback = false;
        }, 80L);
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLauncherInterface != null) {
                    mLauncherInterface.onCancelRecentsAnimationRunnableCalled();
                }
            }
        });
        // The system call is made on the boost executor so the main thread is not held by the
        // cancel.
        Executors.UI_BOOST_EXECUTOR.execute(() -> {
            ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
        });
    }

    /**
     * Runs the pending action at most once; the field is nulled so onOverviewPrepared will not run
     * it again.
     */
    private void forceEnterRecentsIfPending() {
        if (mEnterRecentsAction != null) {
            LogUtils.i(TAG, "Force enter recents.");
            mEnterRecentsAction.run();
            mEnterRecentsAction = null;
        }
    }

    private void notifyLauncherAppCloseAnimInfoOnMainLooper() {
        // Posted to the main looper because it changes fields and views also used by the gesture
        // code on that thread.
        VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
            LogUtils.i(TAG, "Recents animation has been taken over.");
            mRecentsAnimationHasBeenTakenOver = true;
            setWillFinishToHome(false);
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.disableInputConsumer();
            }
            mAnimationController.endAppToHomeAnim();
            // Marks the rect animation as ended so state waiting on it does not stay pending once
            // another component has taken the animation.
            mAppToHomeRectAnimEnd = true;
            mIconController.hideFloatingIcon(1);
            if (mLauncherInterface != null) {
                mLauncherInterface.setOnOriginalIconOffsetListener(null);
            }
            resetForToHomeFinished();
        });
    }
}
