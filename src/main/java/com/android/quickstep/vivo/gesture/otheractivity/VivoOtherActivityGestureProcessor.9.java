/*
 * Drives an app window through a swipe gesture during the recents animation and decides where the
 * gesture ends. When the recents animation starts, the app's animation target is found and the
 * home stack bounds are computed and shared with the overview and listeners. The handled task's
 * package is also compared with what the launcher reports. Each bounds update from the gesture
 * then moves the window according to mCurrentState, which changes only through
 * updateCurrentGestureState. When the return-to-app animation ends, the gesture either finishes
 * back into the running task or captures its thumbnail and launches another task. onTaskAppeared
 * and a delayed fallback then reset the launch state.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Pair;
import android.view.SurfaceControl;
import android.view.animation.PathInterpolator;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.inputconsumers.FrozenNotifier;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.quickstep.vivo.recents.FenvaTecHelper;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;

import java.util.HashSet;
import java.util.Set;

// This file is an excerpt of a larger class. It covers the recents animation start,
// task appearance, app launch handling and gesture bounds updates.
// Members used here but declared elsewhere in the class:
//   private void applyCurrentTaskBounds(RectF rect, float cornerRadius, float scaleValue, float translationValue)
//   private void applyCurrentTaskBounds(RectF rect, float cornerRadius, float scaleValue, float translationValue, boolean animate)
//   private void breakAppLaunchAnim()
//   private void breakAppToAppAnim()
//   private void calculateHomeStackBounds(SwipeAnimationTargetSet set)
//   private void cancelSyncTransactionApplier()
//   private void checkOtherTaskShouldAttach()
//   private boolean disableHorizontalSwipe()
//   private void makeRecentsVisible(boolean visible, boolean animate)
//   private void prepareGestureBarUI()
//   private void prepareLauncherUI()
//   private void prepareStatusBarUI()
//   private void prepareWallpaperUI()
//   private void reallyLaunchTaskToFenvaTec(int taskId)
//   private void resetForAppLaunched()
//   private void setSyncTransactionApplier()
//   private boolean shouldTransformRectForLandscape()
//   private boolean shouldTransformRectForLandscape(int rotation)
//   private void smoothlyTrack()
//   private void switchTaskToHandle()
//   protected void finishRecentsAnimationToApp(Runnable runnable, int i)
//   public boolean isInGestureProgress()
public class VivoOtherActivityGestureProcessor implements SwipeAnimationTargetSet.SwipeAnimationListener,
        IOtherActivityGestureProcessor {
    public static String TAG = "VivoOtherActivityGestureProcessor";
    private SurfaceControl appWindowSurfaceControl;
    protected boolean mIsSwipeForStagedSplit;
    protected IOverviewInterface mOverviewInterface;
    protected Handler mMainThreadHandler;

    private RectF mHomeStackBounds = new RectF();
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;
    protected Task mTaskToLaunch;
    /**
     * Starts at -1; passed to detachFromCurrentTask when a multi-task swipe moves back from
     * RECENTS to HOME.
     */
    private int mHandledTaskId = -1;
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;
    private RectF mCurrentTaskBounds = new RectF();
    private GestureArea mCurrentGestureArea = GestureArea.APP;
    private float mWindowCornerRadius;
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    private InputConsumerController mInputConsumerController;
    private VivoGestureAnimationController mAnimationController;
    /**
     * Volatile so a write is visible to reads on other threads; set back to true each time the
     * recents animation starts.
     */
    private volatile boolean mHasRecentsAnimationCallback = true;
    private RecentsAnimationTracker mRecentsAnimationTracker = new RecentsAnimationTracker();
    /**
     * Removed from the main thread handler as soon as onRecentsAnimationStart runs, so any pending
     * post of it is dropped at that point.
     */
    private final Runnable mFrameworkCallbackTimeOutRecordTask = Launcher::background;
    private Context mContext;

    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    private boolean mFirstUpdateTaskBounds;
    protected AppWindowSimulator mAppWindowSimulator;
    private boolean mDisableSwipe;
    protected ILauncherInterface mLauncherInterface;
    private boolean mCanBreakAppLaunchAnim;
    private boolean mHasBreakAppLaunchAnim;
    private boolean mIsGesture;
    private boolean mShouldTransformRectForLandscape;
    /**
     * Task id expected to appear after a launch. For a paired split task it is the first
     * sub-task's id, not the id passed to reallyLaunchTask. onTaskAppeared compares against it to
     * reset state and to cancel the delayed reset.
     */
    private int mPendingLaunchTaskId;
    /**
     * While true, updateCurrentAppBounds ignores every bounds update.
     */
    private boolean mWaitingRecentsAnimationFinish;
    private HomeStackBoundsListener mHomeStackBoundsListener;
    private RecentsAnimationCallback mRecentsAnimationCallback;
    /**
     * Ids recorded by onTaskAppeared when a new task target replaced the last one.
     * reallyLaunchTask uses them to reset at once for a task already seen instead of waiting 400
     * ms.
     */
    private Set<Integer> mPreviouslyAppearedTaskIds = new HashSet<>();
    /**
     * Kept as one instance so the object posted with a delay in reallyLaunchTask can be removed
     * again in onTaskAppeared.
     */
    private Runnable mResetForAppLaunchedTask = new Runnable() {
        @Override
        public void run() {
            resetForAppLaunched();
        }
    };
    /**
     * Package, activity and user captured in onRecentsAnimationStart when the launcher's report
     * differs from mHandledTaskPackageName; the mHandled* values themselves are not changed there.
     */
    private String mTempHandledTaskPackageName;
    private String mTempHandledTaskActivityName;
    private int mTempHandledTaskUserId;
    /**
     * Defaults to true; among the methods here, only setBounce changes it.
     */
    private boolean mAppToAppAnimationNeedBounce = true;

    /**
     * When true, updateCurrentAppBounds still runs its first-update preparation but stops before
     * moving the window.
     */
    private boolean mBlockWaitDrawing;
    /**
     * Starts in STATE_IN_APP. The first vertical bounds update moves it to
     * STATE_SINGLE_TASK_MOVING, and a horizontal one to STATE_MULTIPLE_TASK_MOVING unless
     * horizontal swipes are disabled.
     */
    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    /**
     * Built again at each recents animation start and captures that start's target set.
     */
    private Runnable mPreventItemInfoIsNullTask;
    /**
     * Target whose leash is currently animated; replacing it in onTaskAppeared first removes the
     * old one from the controller.
     */
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    private VivoClipAnimationHelper mClipAnimationHelper;


    /**
     * Order matters: home stack bounds are computed from the target set before the clip helper,
     * overview and listener receive them. mRunningTaskInfo must be non-null, because its task id
     * selects the app target.
     */
    @Override
    public void onRecentsAnimationStart(SwipeAnimationTargetSet targetSet) {
        LogUtils.i(TAG, "onRecentsAnimationStart: mRecentsAnimationWrapper=" + mRecentsAnimationWrapper + " targetSet=" + targetSet);
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.RECENTS_ANIM_START);
        }
        mHasRecentsAnimationCallback = true;

        mRecentsAnimationTracker.onRecentsAnimationStart();
        calculateHomeStackBounds(targetSet);

        if (mRecentsAnimationWrapper != null) {
            mRecentsAnimationWrapper.setController(targetSet);
        }

        RemoteAnimationTargetCompat appTarget;
        // A staged split swipe looks the task up among split-screen targets, otherwise a plain
        // task lookup is used. If no target is found, appWindowSurfaceControl keeps its previous
        // value.
        if (mIsSwipeForStagedSplit) {
            appTarget = targetSet.findSplitScreenTask(mRunningTaskInfo.taskId);
        } else {
            appTarget = targetSet.findTask(mRunningTaskInfo.taskId);
        }
        if (appTarget != null && appTarget.leash != null) {
            appWindowSurfaceControl = appTarget.leash.getSurfaceControl();
        }

        // appTarget may be null here when no target matched the running task.
        mClipAnimationHelper.updateSource(mHomeStackBounds, appTarget);

        setSyncTransactionApplier();

        if (mOverviewInterface != null) {
            mOverviewInterface.notifyHomeStackBounds(mHomeStackBounds, VivoDisplayHelper.get(mContext).getDisplayRotaion());
        }
        if (mHomeStackBoundsListener != null) {
            mHomeStackBoundsListener.onHomeStackBounds(mHomeStackBounds);
        }
        if (mRecentsAnimationCallback != null) {
            mRecentsAnimationCallback.onRecentsAnimationStarted();
        }

        // Recording the start target means a later onTaskAppeared for the same task id neither
        // removes it nor adds the id to mPreviouslyAppearedTaskIds.
        mLastAppearedTaskTarget = appTarget;

        // 判断当前应用的包名及icon等信息是否发生变化，如果发生变化，那么设置新的包名及icon等信息
        mMainThreadHandler.removeCallbacks(mFrameworkCallbackTimeOutRecordTask);
        // When run, compares the launcher's real app info with mHandledTaskPackageName for each
        // non-home target and shows the new app's icon if the package differs. It does nothing
        // while mHandledTaskPackageName is null.
        mPreventItemInfoIsNullTask = () -> {
            if (targetSet != null) {
                if (mLauncherInterface != null) {
                    Pair<String[], Integer> appInfo = mLauncherInterface.getRealAppInfo(targetSet);
                    if (appInfo != null) {
                        for (RemoteAnimationTargetCompat target : targetSet.apps) {
                            // 2: home activity type
                            if (target.activityType != 2 && mHandledTaskPackageName != null) {
                                // Index 0 is passed as the package and index 1 as the activity,
                                // matching the argument order of showAppIcon; results with fewer
                                // than two entries are ignored.
                                if (appInfo.first != null && appInfo.first.length > 1) {
                                    if (!mHandledTaskPackageName.equals(appInfo.first[0])) {
                                        mLauncherInterface.showAppIcon(appInfo.first[0], appInfo.first[1], target.userId);
                                        LogUtils.i(TAG, "prevent showAppIcon: old mHandledTaskPackageName=" + mHandledTaskPackageName + ", new mHandledTaskPackageName=" + appInfo.first[0]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // The same comparison runs immediately but only stores the differing package, activity and
        // user in the temp fields. The app info is queried with the whole target set, so every
        // qualifying target compares against the same package, and the last one's user id is kept.
        if (targetSet != null && mLauncherInterface != null) {
            for (RemoteAnimationTargetCompat target : targetSet.apps) {
                if (target.activityType != 2 && target.compentName != null) {
                    Pair<String[], Integer> appInfo = mLauncherInterface.getRealAppInfo(targetSet);
                    if (appInfo != null && mHandledTaskPackageName != null && appInfo.first != null && appInfo.first.length > 1) {
                        if (!mHandledTaskPackageName.equals(appInfo.first[0])) {
                            mTempHandledTaskPackageName = appInfo.first[0];
                            mTempHandledTaskActivityName = appInfo.first[1];
                            mTempHandledTaskUserId = target.userId;
                            LogUtils.i(TAG, "reSet HandledTask: old mHandledTaskPackageName=" + mHandledTaskPackageName + ", new mTempHandledTaskPackageName=" + mTempHandledTaskPackageName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects a non-empty array and reads only its first element. Example: with pending id 42 and
     * state STATE_TO_APP_ANIMATING, task 42 appearing after the gesture ends resets the launch
     * state at once and cancels the 400 ms fallback. If the gesture is still in progress, only the
     * fallback is cancelled.
     */
    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat[] appearedTaskTarget) {
        RemoteAnimationTargetCompat appearedTask = appearedTaskTarget[0];
        LogUtils.i(TAG, "onTaskAppeared: appearedTaskTarget=" + appearedTask
                + "\n mPendingLaunchTaskId=" + mPendingLaunchTaskId
                + " mLastAppearedTaskTarget=" + mLastAppearedTaskTarget
                + " mCurrentState=" + mCurrentState
        );

        // Swapping targets needs a live controller; without one the appeared task is neither
        // tracked nor recorded.
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.getController() != null) {
            // A repeat of the current task id is skipped, so the same target is not removed and
            // re-added.
            if (mLastAppearedTaskTarget == null || appearedTask.taskId != mLastAppearedTaskTarget.taskId) {
                if (mLastAppearedTaskTarget != null) {
                    mRecentsAnimationWrapper.getController().removeTaskTarget(mLastAppearedTaskTarget);
                }
                mLastAppearedTaskTarget = appearedTask;
                mPreviouslyAppearedTaskIds.add(appearedTask.taskId);
            }
        }

        if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            if (appearedTask.taskId == mPendingLaunchTaskId && !isInGestureProgress()) {
                resetForAppLaunched();
            }
        }
        if (appearedTask.taskId == mPendingLaunchTaskId) {
            mMainThreadHandler.removeCallbacks(mResetForAppLaunchedTask);
        }
    }

    /**
     * Does nothing when no task was chosen. Returning to the running task, or with split screen
     * enabled a pair containing it, finishes into that task, sets STATE_IN_APP and restores the
     * launcher. Any other task is screenshotted and launched. Either way mTaskToLaunch is cleared
     * and a background notify with false is sent; mRunningTaskInfo must be non-null.
     */
    protected void onToAppAnimationEnd() {
        LogUtils.i(TAG, "onToAppAnimationEnd: mPendingLaunchTaskId=" + mPendingLaunchTaskId);

        // 在开门动画回到应用后，启动任务。
        if (mTaskToLaunch == null) {
            LogUtils.i(TAG, "onToAppAnimationEnd: mTaskToLaunch=" + mTaskToLaunch);
            return;
        }

        // A null key gives -1, which takes the finish-to-app branch, so key.getComponent() below
        // is only reached with a non-null key.
        int finalTaskId = -1;
        if (mTaskToLaunch.key != null) {
            finalTaskId = mTaskToLaunch.key.id;
        }

        if (finalTaskId == -1 || finalTaskId == mRunningTaskInfo.taskId
                || (VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T
                && TaskUtils.isBelongToTask(mTaskToLaunch, mRunningTaskInfo.taskId))) {
            finishRecentsAnimationToApp(() -> {
                updateCurrentGestureState(GestureState.STATE_IN_APP);
                recoverLauncherUI();
            }, 0);
        } else {
            if (mLauncherInterface != null) {
                mLauncherInterface.alphaGestureBar(0.0f);
            }
            // Captures the task being left before reallyLaunchTask switches away from it.
            screenshotTask();

            String className = mTaskToLaunch.key.getComponent() != null ? mTaskToLaunch.key.getComponent().getClassName() : null;
            if (FenvaTecHelper.getInstance(mContext).isFenvaTec(className)) {
                reallyLaunchTaskToFenvaTec(finalTaskId);
            } else {
                // For a paired task the id to wait for is the first sub-task's, while the launch
                // itself still uses the pair's key id.
                if (VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isPairTask(mTaskToLaunch)) {
                    mPendingLaunchTaskId = mTaskToLaunch.task1().key.id;
                } else {
                    mPendingLaunchTaskId = finalTaskId;
                }

                reallyLaunchTask(finalTaskId);
            }
        }

        mTaskToLaunch = null;

        // mRunningTaskInfo is read when the runnable runs, not now, so whatever the field holds at
        // that moment is what gets sent.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FrozenNotifier.notifySF(mRunningTaskInfo, false);
            }
        });
    }

    /**
     * Without an overview interface nothing is launched and no reset is scheduled. The launch
     * result callback ignores its outcome.
     */
    protected void reallyLaunchTask(int taskId) {
        LogUtils.i(TAG, "reallyLaunchTask: taskId=" + taskId);
        if (mOverviewInterface != null) {
            mOverviewInterface.launchTask(taskId, false, true, success -> {});
            // Reset at once if the task has already appeared, otherwise wait a while for it
            if (mPreviouslyAppearedTaskIds.contains(taskId)) {
                resetForAppLaunched();
            } else {
                // If the task appears within 400 ms, onTaskAppeared removes this post; otherwise
                // resetForAppLaunched runs when the delay ends.
                mMainThreadHandler.postDelayed(mResetForAppLaunchedTask, 400L);
            }
        }
    }

    /**
     * Restores launcher alpha and scale to 1.0, shows the handled task's icon from the stored
     * package, activity and user, and hides the transition blur.
     */
    protected void recoverLauncherUI() {
        if (mLauncherInterface != null) {
            mLauncherInterface.alphaLauncher(-1, 1.0f);
            mLauncherInterface.scaleLauncher(-1, 1.0f);
            mLauncherInterface.showAppIcon(mHandledTaskPackageName, mHandledTaskActivityName, mHandledTaskUserId);
            mLauncherInterface.hideTransitionBlur();
        }
    }

    /**
     * Afterwards reallyLaunchTask launches nothing and thumbnails are no longer forwarded, since
     * both check mOverviewInterface for null.
     */
    public void releaseOverviewInterface() {
        mOverviewInterface = null;
        mAppWindowSimulator = null;
        cancelSyncTransactionApplier();
    }

    /**
     * Needs a live controller from the wrapper, otherwise nothing is captured. A staged split
     * swipe captures every non-null entry of mRunningTaskInfos, which must itself be non-null, and
     * forwards each result even when null. A normal swipe captures only mRunningTaskInfo and
     * forwards only a non-null result.
     */
    protected void screenshotTask() {
        LogUtils.i(TAG, "screenshotTask: mRecentsAnimationWrapper=" + mRecentsAnimationWrapper);
        if (mRecentsAnimationWrapper != null) {
            SwipeAnimationTargetSet recentsAnimationControllerCompat = mRecentsAnimationWrapper.getController();
            if (recentsAnimationControllerCompat != null) {
                if (mIsSwipeForStagedSplit) {
                    for (ActivityManager.RunningTaskInfo runningTaskInfo : mRunningTaskInfos) {
                        if (runningTaskInfo != null) {
                            ThumbnailData thumbnailData = recentsAnimationControllerCompat.screenshotTask(runningTaskInfo.taskId);
                            LogUtils.d(TAG, "screenshotTask thumbnail, taskId: " + runningTaskInfo.taskId);
                            if (thumbnailData == null || thumbnailData.thumbnail == null) {
                                LogUtils.e(TAG, "screenshotTask thumbnail is null, taskId: " + runningTaskInfo.taskId);
                            }
                            if (mOverviewInterface != null) {
                                mOverviewInterface.onTaskThumbnailCaptured(runningTaskInfo.taskId, thumbnailData);
                            }
                        }
                    }
                } else {
                    if (mRunningTaskInfo != null) {
                        ThumbnailData thumbnailData = recentsAnimationControllerCompat.screenshotTask(mRunningTaskInfo.taskId);
                        if (thumbnailData == null || thumbnailData.thumbnail == null) {
                            LogUtils.e(TAG, "screenshotTask thumbnail is null, taskId: " + mRunningTaskInfo.taskId);
                        }
                        if (mOverviewInterface != null && thumbnailData != null) {
                            mOverviewInterface.onTaskThumbnailCaptured(mRunningTaskInfo.taskId, thumbnailData);
                        }
                    } else {
                        LogUtils.e(TAG, "mRunningTaskInfo is null");
                    }
                }
            }
        }
    }

    public void setBounce(boolean needBounce) {
        mAppToAppAnimationNeedBounce = needBounce;
    }

    public void setInputConsumerController(InputConsumerController inputConsumerController) {
        mInputConsumerController = inputConsumerController;
    }

    /**
     * Keyframes 0, 0, 1 split the animated fraction in half, so alpha stays 0 until the fraction
     * reaches 0.5 and then rises to 1. The path interpolator is symmetric about its midpoint, so
     * that point falls at 125 ms: the bar stays hidden for 125 ms and then fades in over the last
     * 125 ms.
     */
    protected void showGestureBarSmoothly() {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 0f, 1f);
        alphaAnim.setDuration(250);
        alphaAnim.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        alphaAnim.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            if (mLauncherInterface != null) {
                mLauncherInterface.alphaGestureBar(alpha);
            }
        });
        alphaAnim.start();
    }

    /**
     * Called for each bounds update during the gesture. While mFirstUpdateTaskBounds is true, it
     * chooses the gesture mode and prepares the launcher, wallpaper, status bar and gesture bar.
     * Each update then moves the window according to the current state.
     */
    @Override
    public void updateCurrentAppBounds(RectF bounds, GestureArea gestureArea) {
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "updateCurrentAppBounds: waiting recents animation to finish.");
            return;
        }

        // The previous area is kept so crossings between HOME and RECENTS can be detected below.
        GestureArea lastGestureArea = mCurrentGestureArea;
        mCurrentGestureArea = gestureArea;
        mCurrentTaskBounds.set(bounds);

        if (mFirstUpdateTaskBounds) {
            mShouldTransformRectForLandscape = shouldTransformRectForLandscape();
            // Applies the full home stack bounds at scale 1 before a mode is chosen.
            applyCurrentTaskBounds(mHomeStackBounds, mWindowCornerRadius, 1, 0);
            if (mCurrentState == GestureState.STATE_IN_APP) {
                // Only a first update in STATE_IN_APP chooses the mode. Example: a vertical swipe
                // sets STATE_SINGLE_TASK_MOVING here, so the STATE_IN_APP branch further down is
                // skipped and the single-task branch applies the bounds.
                if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
                    if (disableHorizontalSwipe()) {
                        mDisableSwipe = true;
                    } else {
                        makeRecentsVisible(false, true);
                        updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
                    }
                } else {
                    updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);

                    // Smooth tracking starts only when the launch animation is not being broken
                    // and the input comes from a gesture.
                    if (!mCanBreakAppLaunchAnim) {
                        if (mIsGesture) {
                            smoothlyTrack();
                        }
                    }
                }
            }
        }

        // A disabled swipe returns before mFirstUpdateTaskBounds is cleared, so the first-update
        // block runs again on the next call.
        if (mDisableSwipe) {
            LogUtils.i(TAG, "updateCurrentAppBounds: disable swipe.");
            return;
        }

        if (mFirstUpdateTaskBounds) {
            mFirstUpdateTaskBounds = false;
            // A breakable launch animation is interrupted once and then marked as broken;
            // otherwise every running launch animation is ended before the launcher UI is
            // prepared.
            if (mCanBreakAppLaunchAnim) {
                breakAppLaunchAnim();
                mCanBreakAppLaunchAnim = false;
                mHasBreakAppLaunchAnim = true;
            } else {
                // 结束全部开门动画
                if (null != mLauncherInterface && null != mLauncherInterface.getAppLaunchInfo()) {
                    mLauncherInterface.getAppLaunchInfo().endAllAnim();
                }
            }

            prepareLauncherUI();
            prepareWallpaperUI();
            prepareStatusBarUI();
            prepareGestureBarUI();

            // Enables the input consumer and marks the window threshold as crossed, once, on the
            // first update.
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputConsumer();
                mRecentsAnimationWrapper.setWindowThresholdCrossed(true);
            }
        }

        // Returns after the one-time preparation, so that preparation still happens while drawing
        // is awaited.
        if (mBlockWaitDrawing) {
            LogUtils.i(TAG, "updateCurrentAppBounds: wait for drawing.");
            return;
        }

        if (mCurrentState == GestureState.STATE_IN_APP) {
            updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1, 0);
        } else if (mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1, 0);
            // Moving from the HOME area into RECENTS checks whether other tasks should be
            // attached.
            if (lastGestureArea == GestureArea.HOME && mCurrentGestureArea == GestureArea.RECENTS) {
                checkOtherTaskShouldAttach();
            }
        } else if (mCurrentState == GestureState.STATE_MULTIPLE_TASK_MOVING) {
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1, 0);
            // Moving back from RECENTS to HOME detaches from the handled task and returns to
            // single-task movement; with no overview interface the state stays multi-task.
            if (lastGestureArea == GestureArea.RECENTS && mCurrentGestureArea == GestureArea.HOME) {
                if (mOverviewInterface != null) {
                    mOverviewInterface.detachFromCurrentTask(mHandledTaskId);
                    updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
                }
            }
        } else if (mCurrentState == GestureState.STATE_TO_HOME_ANIMATING
                || mCurrentState == GestureState.STATE_TO_RECENTS_ANIMATING) {
            // nothing to update while animating to home or recents
        } else if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            // A new touch during the to-app animation picks the task to handle and then breaks
            // that animation.
            switchTaskToHandle();

            breakAppToAppAnim();
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE
                || mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI) {
            // Bounds are forwarded only while the break animation is running.
            if (mAnimationController.isBreakAnimRunning()) {
                mAnimationController.updateBreakAnimTargetRect(mCurrentTaskBounds);
            }
        }
    }

    /**
     * Logs and assigns only on a real change, so repeated calls with the same state do nothing.
     */
    protected void updateCurrentGestureState(GestureState gestureState) {
        if (mCurrentState != gestureState) {
            LogUtils.i(TAG, "updateCurrentGestureState: " + mCurrentState + " -> " + gestureState);
            mCurrentState = gestureState;
        }
    }

}
