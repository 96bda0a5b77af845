package com.android.quickstep.gesture.otheractivity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceControl;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.doubleswipe.DoubleSwipeHelper;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ISfAnimaInterface;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.FrozenNotifier;
import com.android.quickstep.utils.QuickstepFrameDetector;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import java.util.Set;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {
    public static String TAG = "VivoOtherActivityGestureProcessor";
    private boolean mRotationAndCurrentBoundsError;
    private boolean mWaitingRecentsAnimationFinish;
    protected boolean mIsSwipeForStagedSplit;

    protected Handler mMainThreadHandler;

    private Set<Integer> mPreviouslyAppearedTaskIds;
    protected Task mTaskToLaunch;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;
    protected AppWindowSimulator mAppWindowSimulator;

    protected @Nullable
    IOverviewInterface mOverviewInterface;
    protected @Nullable
    ILauncherInterface mLauncherInterface;

    private RectF mHomeStackBounds;
    private @Nullable
    RecentsAnimationWrapper mRecentsAnimationWrapper;
    private SurfaceControl appWindowSurfaceControl;

    private IconController mIconController;
    private HomeStackBoundsListener mHomeStackBoundsListener;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private IOtherActivityGestureProcessor.RecentsAnimationCallback mRecentsAnimationCallback;
    private @Nullable
    InputConsumerController mInputConsumerController;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;

    private Runnable mResetForAppLaunchedTask;
    private RecentsAnimationTracker mRecentsAnimationTracker;

    private GestureState mCurrentState;
    private volatile boolean mHasRecentsAnimationCallback;
    private boolean mAppToAppAnimationNeedBounce;
    private boolean mIsGesture;
    private float mAlphaGestureBar;
    private ValueAnimator mAlphaGestureBarAnim;
    protected @Nullable
    ISfAnimaInterface mISfAnimaInterface;
    private GestureEndTarget mEndTargetTarget;
    private Context mContext;
    private int mPendingLaunchTaskId;
    private VivoGestureAnimationController mAnimationController;

    private boolean mAppToHomeRectAnimEnd;
    private boolean mForceReturnToCenter;


    public void onSfAppToHomeAnimEnd() {
        LogUtils.i(TAG, "onSfAppToHomeAnimEnd");
        onAnimationEnd();
        QuickstepFrameDetector.reportDetect(getHandledTaskPackageName(), QuickstepFrameDetector.AnimType.APP_TO_HOME);
    }

    public void onSfAppToHomeAnimStart() {
        LogUtils.i(TAG, "onSfAppToHomeAnimStart");
        if (mLauncherInterface != null) {
            mLauncherInterface.onStartAppToHomeAnim();
        }
    }

    public void onSfAppToHomeAnimSuccess() {
        screenshotTask(true);
    }

    private final Runnable mFrameworkCallbackTimeOutRecordTask;

    @Override
    public void onRecentsAnimationStart(SwipeAnimationTargetSet targetSet) {
        LogUtils.i(TAG, "onRecentsAnimationStart: mRecentsAnimationWrapper=" + mRecentsAnimationWrapper + " targetSet=" + targetSet + ", waitingFinish: "
                + mWaitingRecentsAnimationFinish + ", mRunningTaskInfo: " + mRunningTaskInfo.toString());
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.RECENTS_ANIM_START);
        }
        AppTransitionAnimInfo.setLeashIsValid(true);
        mHasRecentsAnimationCallback = true;

        RemoteAnimationTargetCompat runningTaskTarget;
        if (mIsSwipeForStagedSplit) {
            runningTaskTarget = targetSet.findSplitScreenTask(mRunningTaskInfo.taskId);
        } else {
            runningTaskTarget = targetSet.findTask(mRunningTaskInfo.taskId);
        }

        // When the handled task is not in the target set, fall back to the first standard target
        // of the last app launch; the result may still be null, and later steps accept a null
        // target.
        if (runningTaskTarget == null) {
            AppTransitionAnimInfo animInfo = mLauncherInterface.getAppLaunchInfo();
            if (animInfo != null) {
                runningTaskTarget = targetSet.findFirstStandardTarget(RemoteAnimationTargetCompat.wrap(animInfo.apps));
            }
            LogUtils.i(TAG, "onRecentsAnimationStart: launch runningTaskTarget=" + runningTaskTarget);
        } else {
            LogUtils.i(TAG, "onRecentsAnimationStart: runningTaskTarget=" + runningTaskTarget);
        }
        // Remember the target so onTaskAppeared can tell a new task from the current one and
        // remove the old target when replaced.
        mLastAppearedTaskTarget = runningTaskTarget;

        mRecentsAnimationTracker.onRecentsAnimationStart();
        if (mRecentsAnimationWrapper != null) {
            mRecentsAnimationWrapper.setController(targetSet);
        }
        calculateHomeStackBounds(targetSet);

        if (runningTaskTarget != null) {
            if (runningTaskTarget.leash != null) {
                appWindowSurfaceControl = runningTaskTarget.leash.getSurfaceControl();
            }
        }

        // Updated after calculateHomeStackBounds, so the clip helper and listeners below receive
        // the bounds computed from this target set.
        mClipAnimationHelper.updateSource(mHomeStackBounds, runningTaskTarget);
        setSyncTransactionApplier();
        if (mOverviewInterface != null) {
            mOverviewInterface.notifyHomeStackBounds(mHomeStackBounds, VivoDisplayHelper.get(this.mContext).getDisplayRotaion());
        }
        if (mHomeStackBoundsListener != null) {
            mHomeStackBoundsListener.onHomeStackBounds(mHomeStackBounds);
        }
        if (mRecentsAnimationCallback != null) {
            mRecentsAnimationCallback.onRecentsAnimationStarted();
        }
        // Cancels the timeout posted to catch a missing framework callback; the callback has now
        // arrived, so the timeout record must not fire.
        mMainThreadHandler.removeCallbacks(mFrameworkCallbackTimeOutRecordTask);

        long launchCookieItemId = IconControllerUtils.getLaunchCookieItemId(runningTaskTarget);
        mIconController.updateInfo(mHandledTaskPackageName, mHandledTaskActivityName, mHandledTaskUserId, false, launchCookieItemId);
        // The original launcher icon is hidden only for a real gesture that is not being forced
        // back to center; otherwise the icon stays visible.
        if (mIsGesture && !mForceReturnToCenter) {
            mIconController.hideOriginalIcon();
        }
    }

    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat[] appearedTaskTargets) {
        // Only the first appeared target is used; an empty array throws here.
        RemoteAnimationTargetCompat appearedTaskTarget = appearedTaskTargets[0];
        LogUtils.i(TAG, "onTaskAppeared: appearedTaskTarget=" + appearedTaskTarget + "\n" + " mPendingLaunchTaskId=" + mPendingLaunchTaskId + " mLastAppearedTaskTarget=" + mLastAppearedTaskTarget + " mCurrentState=" + mCurrentState);
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.getController() != null) {
            // 新出现的任务替换上一个任务目标
            if (mLastAppearedTaskTarget == null || appearedTaskTarget.taskId != mLastAppearedTaskTarget.taskId) {
                if (mLastAppearedTaskTarget != null) {
                    mRecentsAnimationWrapper.getController().removeTaskTarget(mLastAppearedTaskTarget);
                }
                mLastAppearedTaskTarget = appearedTaskTarget;
                mPreviouslyAppearedTaskIds.add(appearedTaskTarget.taskId);
            }
        }

        // A pending launch whose task has now appeared finishes the to-app state at once, unless
        // the finger is still down.
        if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING && appearedTaskTarget.taskId == mPendingLaunchTaskId && !isInGestureProgress()) {
            resetForAppLaunched();
        }
        // The task arrived, so the delayed reset posted by reallyLaunchTask is no longer needed.
        if (appearedTaskTarget.taskId == mPendingLaunchTaskId) {
            mMainThreadHandler.removeCallbacks(mResetForAppLaunchedTask);
        }
    }

    /**
     * switch to app success, reset state and UI
     */
    public void onToAppAnimationEnd() {
        LogUtils.i(TAG, "onToAppAnimationEnd: mPendingLaunchTaskId=" + mPendingLaunchTaskId);
        if (mTaskToLaunch == null) {
            LogUtils.i(TAG, "onToAppAnimationEnd: mTaskToLaunch=" + mTaskToLaunch);
            return;
        }

        // -1 marks a task without a key and falls through to finishing the recents animation back
        // to the running app.
        final int taskId = mTaskToLaunch.key != null ? mTaskToLaunch.key.id : -1;
        // A different task is launched only when it is neither the running task nor, with split
        // screen enabled, a pair containing it; otherwise the running app is returned to.
        if (taskId != -1 && taskId != mRunningTaskInfo.taskId && (!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T || !TaskUtils.isBelongToTask(mTaskToLaunch, mRunningTaskInfo.taskId))) {
            if (mLauncherInterface != null) {
                // Keep the field in step with the bar so showGestureBarSmoothly knows the bar was
                // hidden.
                mAlphaGestureBar = 0;
                mLauncherInterface.alphaGestureBar(0);
            }
            screenshotTask();
            // 虚拟系统的任务单独处理
            String topPakName = null;
            if (mTaskToLaunch.key.getComponent() != null) {
                topPakName = mTaskToLaunch.key.getComponent().getClassName();
            }
            if (FenvaTecHelper.getInstance(mContext).isFenvaTec(topPakName)) {
                reallyLaunchTaskToFenvaTec(taskId);
            } else {
                int id = taskId;
                // For a pair task the first component's id is what onTaskAppeared will report, so
                // that id is stored as pending while the pair's own id is launched.
                if (FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isPairTask(mTaskToLaunch)) {
                    //取第一个组件的task
                    id = mTaskToLaunch.task1().key.id;
                }
                mPendingLaunchTaskId = id;
                reallyLaunchTask(taskId);
            }
        } else {
            finishRecentsAnimationToApp(this::resetForAppLaunched, 0);
        }

        //clear
        mTaskToLaunch = null;
        // Runs off the main thread; mRunningTaskInfo is read when the task runs, not when it is
        // posted.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FrozenNotifier.notifySF(mRunningTaskInfo, false);
            }
        });
    }

    public void reallyLaunchTask(int taskId) {
        LogUtils.i(TAG, "reallyLaunchTask: taskId=" + taskId);
        if (mOverviewInterface != null) {
            mOverviewInterface.launchTask(taskId, false, true, result -> {
                LogUtils.i(TAG, "launchTask onAnimationStart");
            });
            // If the task already appeared during this gesture no further onTaskAppeared is
            // expected, so reset now; else reset after a timeout, 1000 ms with shell transitions
            // and 400 ms without, unless the task appears first.
            if (mPreviouslyAppearedTaskIds.contains(taskId)) {
                resetForAppLaunched();
            } else {
                mMainThreadHandler.postDelayed(mResetForAppLaunchedTask, FeatureUtils.ENABLE_SHELL_TRANSITIONS ? 1000 : 400);
            }
        }
    }

    public void recoverLauncherUI() {
        if (mLauncherInterface != null) {
            // -1 and 1 are passed to return launcher alpha and scale to their resting state.
            mLauncherInterface.alphaLauncher(-1, 1);
            mLauncherInterface.scaleLauncher(-1, 1);
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.hideTransitionBlur();
        }
        mIconController.showOriginalIcon();

        if (mLauncherInterface != null) {
            mLauncherInterface.clearClickIconCache(mHandledTaskPackageName);
        }
    }

    public void releaseOverviewInterface() {
        mOverviewInterface = null;
        mAppWindowSimulator = null;
        cancelSyncTransactionApplier();
    }

    public void resetRotationAndCurrentBoundsError() {
        // Only on U and later is the original icon shown again after the error; the flag is
        // cleared in every case.
        if (mRotationAndCurrentBoundsError && FeatureUtils.SDK_AT_LEAST_U) {
            if (mIconController != null) mIconController.showOriginalIcon();
        }
        mRotationAndCurrentBoundsError = false;
    }

    public void screenshotTask() {
        screenshotTask(false);
    }

    public void setBounce(boolean needBounce) {
        mAppToAppAnimationNeedBounce = needBounce;
    }

    public void setInputConsumerController(InputConsumerController inputConsumerController) {
        this.mInputConsumerController = inputConsumerController;
    }

    public void setOriginalIconOffsetListener() {
        if (mLauncherInterface != null) {
            mLauncherInterface.setOnOriginalIconOffsetListener(new ILauncherInterface.OnOriginalIconOffsetListener() {
                // Per listener instance: ensures the SF animation is cancelled, or
                // endAppToHomeAnim posted, at most once.
                private boolean mHasCallEndAppToHomeAnim;

                @Override
                public void onOriginalIconOffset(float x, float y) {
                    RectFSpringAnim appToHomeAnim = mAnimationController.getAppToHomeAnim();
                    if (appToHomeAnim == null) return;
                    if (mIconController.isOperationHotseatIcon()) return;
                    // While the SF animation runs, moving the mirafen cancels it once; otherwise
                    // only the x offset is forwarded.
                    if (mISfAnimaInterface != null && mISfAnimaInterface.isSfAppToHomeAnimRunning()) {
                        if (!mHasCallEndAppToHomeAnim && VivoLauncherHelper.INSTANCE.get(mContext).isMirafenMoving()) {
                            mHasCallEndAppToHomeAnim = true;
                            mISfAnimaInterface.cancelSfAnima(appToHomeAnim);
                        } else {
                            mISfAnimaInterface.sendOffset(appToHomeAnim, x);
                        }
                    } else if (appToHomeAnim.isRunning()) {
                        // The offset applies unless the custom layout container is showing and
                        // offset is not allowed there.
                        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null || !Launcher.getInstance().getCustomLayoutContainer().isShowing() || LauncherEnvironmentManager.getInstance().isIconOffsetAllowed()) {
                            appToHomeAnim.offset(x, y);
                        }
                    } else if (!mHasCallEndAppToHomeAnim && mAppToHomeRectAnimEnd) {
                        mMainThreadHandler.post(() -> endAppToHomeAnim(true));
                        mHasCallEndAppToHomeAnim = true;
                    }
                }
            });
        }
    }

    public void setWidgetTextAlphaRefresh(boolean isMoving) {
        // Widget text alpha is refreshed only when the gesture ends at home.
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            VivoLauncherHelper.INSTANCE.get(mContext).setWidgetTextAlphaRefresh(isMoving);
        }
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        // Only with shell transitions and the power saver auto night mode is the flag passed on;
        // otherwise it is ignored.
        if (!FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
            return;
        }

        if (!DoubleSwipeHelper.getInstance(mContext).isPowerSaverAutoNight()) {
            return;
        }
        if (mRecentsAnimationWrapper != null) {
            mRecentsAnimationWrapper.setWillFinishToHome(willFinishToHome);
        } else {
            LogUtils.d(TAG, "setWillFinishToHome mRecentsAnimationWrapper null");
        }
    }

    public void showGestureBarSmoothly() {
        // The repeated 0 keeps the bar hidden for the first part of the 250 ms before fading in.
        mAlphaGestureBarAnim = ValueAnimator.ofFloat(0.0f, 0.0f, 1.0f);
        mAlphaGestureBarAnim.setDuration(250);
        mAlphaGestureBarAnim.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
        mAlphaGestureBarAnim.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            // If the bar was hidden by this processor, only the final value 1 is applied, so it
            // snaps visible at the end instead of fading.
            if (mLauncherInterface != null && (mAlphaGestureBar != 0 || alpha == 1)) {
                mLauncherInterface.alphaGestureBar(alpha);
            }
        });
        mAlphaGestureBarAnim.start();
    }
}
