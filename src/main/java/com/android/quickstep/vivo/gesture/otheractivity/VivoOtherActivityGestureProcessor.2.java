/*
 * Holds a single process-wide processor that drives a swipe gesture which starts inside a running
 * app, reading the running task and shared gesture state to decide how recents and the launcher
 * react. The get method builds that one instance lazily, and the helpers work from the same
 * fields: the running task, the handled task's package, activity, user and id, the chosen end
 * target and a set of completion flags. Geometry helpers pick a recents scale from display
 * rotation and split-screen mode. The app-to-home finish waits for every tracked animation flag
 * before it finishes the recents animation, notifies the launcher and resets.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.view.Surface;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.util.VivoPemStrategyUtils;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.TransitionBlurType;
import com.android.quickstep.vivo.gesture.launcher.LauncherInputConsumer;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.TaskInfoCompat;
import com.evmerel.launcher2.util.DeviceUtils;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor,
        SwipeAnimationTargetSet.SwipeAnimationListener {
    public static String TAG = "VivoOtherActivityGestureProcessor";
    private Context mContext;

    private static VivoOtherActivityGestureProcessor sInstance;

    /**
     * Read by fromSplitScreen for its windowing mode, so it has to be set before the corner radius
     * or recents scale is queried.
     */
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;
    /**
     * Starts at -1, and getPredictedTask passes it as the anchor for neighbour lookups.
     */
    private int mHandledTaskId = -1;

    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    private GestureArea mCurrentGestureArea = GestureArea.APP;
    protected ILauncherInterface mLauncherInterface;
    protected IOverviewInterface mOverviewInterface;
    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    protected AppWindowSimulator mAppWindowSimulator;
    /**
     * Chooses the lookup direction in getPredictedTask, and a HOME value makes
     * createNewInputProxyHandler mark the to-home animation as canceled.
     */
    private GestureEndTarget mEndTargetTarget;

    protected Handler mMainThreadHandler;

    private boolean mCanBreakAppLaunchAnim;
    /**
     * These six flags together gate finishAppToHomeIfNeeded, so each one must be set as its own
     * animation ends or the finish never runs unless forced.
     */
    private boolean mAppToHomeRectAnimEnd;//应用到桌面的rect动画结束
    private boolean mAppToHomeWallpaperAnimEnd;//应用到桌面的壁纸动画结束
    private boolean mAppToHomeLauncherScaleAnimEnd;//应用到桌面的桌面scale动画结束
    private boolean mAppToHomeGestureBarAlphaAnimEnd;//应用到桌面的导航条alpha动画结束
    private boolean mAppToHomeStatusBarAlphaAnimEnd;//应用到桌面的状态栏alpha动画结束
    private boolean mAppToHomeLauncherAlphaAnimEnd;//应用到桌面的桌面alpha动画结束
    /**
     * Once true, finishAppToHomeIfNeeded only restores the app icon and returns before finishing
     * the recents animation.
     */
    private boolean mHasRecoverLauncherUIToHome;//已经恢复桌面到主页的动画
    private boolean mToHomeAnimCanceled;//应用到桌面的动画被打断
    private boolean mDisableQuickSwitch;

    private VivoClipAnimationHelper.TransformParams mTransformParams;
    private Runnable mPreventItemInfoIsNullTask;
    /**
     * Milliseconds to wait before the delayed homekey closeSystemWindows call.
     */
    private long mHomeKeyBroadcastDelayTime = 100L;
    private boolean mIsInDynamicBlurBlackList;
    private boolean mMotionPaused;

    /**
     * Double-checked lazy creation keeps one instance; it keeps the application context so it is
     * not tied to the caller's lifecycle, and it builds the base class when desktopType is true
     * and the ForQ subclass otherwise.
     */
    public static VivoOtherActivityGestureProcessor get(
            Context context) {
        if (sInstance == null) {
            synchronized (VivoOtherActivityGestureProcessor.class) {
                if (sInstance == null) {
                    sInstance = DeviceUtils.desktopType() ?
                            new VivoOtherActivityGestureProcessor(context.getApplicationContext()) :
                            new VivoOtherActivityGestureProcessorForQ(
                                    context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Divides the base task corner radius by the recents scale, so once the task is scaled down by
     * that factor its visible radius equals the base again; for example, a 30 px radius in
     * portrait without split screen gives 30 / 0.61 ≈ 49.2, and 49.2 × 0.61 ≈ 30.
     */
    private float getCornerRadius() {
        int displayRotaion = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPort = displayRotaion == Surface.ROTATION_0
                || displayRotaion == Surface.ROTATION_180;
        boolean isSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPort + ", splitScreen=" + isSplitScreen);
        float scale;
        if (isPort) {
            scale = isSplitScreen ? 0.55f : 0.61f;
        } else {
            scale = 0.58f;
        }
        return TaskCornerRadius.get(mContext) / scale;
    }

    /**
     * Uses the same table as getCornerRadius: 0.61 for portrait, 0.55 for portrait split screen,
     * and 0.58 for either landscape rotation whether split or not.
     */
    private float getRecentsTaskScale() {
        int displayRotaion = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPort = displayRotaion == Surface.ROTATION_0
                || displayRotaion == Surface.ROTATION_180;
        boolean isSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPort + ", splitScreen=" + isSplitScreen);
        float scale;
        if (isPort) {
            scale = isSplitScreen ? 0.55f : 0.61f;
        } else {
            scale = 0.58f;
        }
        return scale;
    }
    /**
     * Maps PREV_APP to offset -1 and NEXT_APP to +1 around the handled task id; any other target,
     * including HOME or null, uses offset 0. Returns null whenever the overview interface is
     * absent.
     */
    private Task getPredictedTask() {
        if (mEndTargetTarget == GestureEndTarget.PREV_APP) {
            if (mOverviewInterface == null) return null;
            return mOverviewInterface.getNearByTaskId(mHandledTaskId, -1);

        } else if (mEndTargetTarget == GestureEndTarget.NEXT_APP) {
            if (mOverviewInterface == null) return null;
            return mOverviewInterface.getNearByTaskId(mHandledTaskId, 1);

        } else {
            if (mOverviewInterface == null) return null;
            return mOverviewInterface.getNearByTaskId(mHandledTaskId, 0);
        }
    }

    /**
     * Releases the launcher CPU limit if a launcher interface exists, resets the slide status to
     * 0, and then finishes the recents no-display activity.
     */
    private void finishRecentsNoDisplayActivityIfNeeded() {
        LogUtils.i(TAG, "finishRecentsNoDisplayActivityIfNeeded");
        if (mLauncherInterface != null) {
            mLauncherInterface.releaseCPULimitPerformance();
        }
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
    }
    /**
     * Any other windowing mode, fullscreen included, counts as not split.
     */
    private boolean fromSplitScreen() {
        int windowingMode = TaskInfoCompat.getWindowingMode(mRunningTaskInfo);
        // 3 and 4: split-screen primary and secondary windowing modes
        return windowingMode == 3
                || windowingMode == 4;
    }

    /**
     * Returns true when the launcher is in multi-window mode or the handled task belongs to one
     * specific up-slide package; a null package name simply fails the equals check.
     */
    private boolean forceReturnToCenter() {
        boolean isMultiWindow = mLauncherInterface != null
                && mLauncherInterface.isLauncherInMultiWindowMode();
        boolean isUpSlidePkg = "com.vivo.upslide".equals(mHandledTaskPackageName);
        LogUtils.i(TAG, "forceReturnToCenter: launcherInMultiWindow=" + isMultiWindow
                + " isUpSlidePkg=" + isUpSlidePkg);
        return isMultiWindow || isUpSlidePkg;
    }
    /**
     * Without dynamic blur support only static recents blur is used. Blacklisted tasks keep
     * dynamic blur to recents alone, and every other task gets dynamic blur in all scenes.
     */
    private TransitionBlurType getTransitionBlurType() {
        if (!Constants.SUPPORT_DYNAMIC_BLUR) {
            return TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
        }
        if (mIsInDynamicBlurBlackList) {
            return TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR;
        }
        return TransitionBlurType.ALL_SCENE_DYNAMIC_BLUR;
    }
    private boolean disableHorizontalSwipe() {
        return mDisableQuickSwitch;
    }
    /**
     * Requires mTransformParams to be non-null, since it is dereferenced with no check.
     */
    private void cancelSyncTransactionApplier() {
        LogUtils.i(TAG, "cancelSyncTransactionApplier");
        mTransformParams.setSyncTransactionApplier(null);
    }
    /**
     * Safe to call after each animation ends, because it acts only when forced or when the flags
     * are complete. Icon restoring needs all six flags, but the finish step counts the wallpaper
     * flag as met when no wallpaper target is used. So with no wallpaper target and the wallpaper
     * flag still false, the finish runs while the icon block is skipped.
     */
    private void finishAppToHomeIfNeeded(boolean forceFinishWithoutAnimEnd) {
        LogUtils.i(TAG, "finishAppToHomeIfNeeded: mAppToHomeRectAnimEnd=" + mAppToHomeRectAnimEnd
                + ", mAppToHomeWallpaperAnimEnd=" + mAppToHomeWallpaperAnimEnd
                + ", mAppToHomeLauncherScaleAnimEnd=" + mAppToHomeLauncherScaleAnimEnd
                + ", mAppToHomeLauncherAlphaAnimEnd=" + mAppToHomeLauncherAlphaAnimEnd
                + ", mAppToHomeStatusBarAlphaAnimEnd=" + mAppToHomeStatusBarAlphaAnimEnd
                + ", mAppToHomeGestureBarAlphaAnimEnd=" + mAppToHomeGestureBarAlphaAnimEnd);
        if (forceFinishWithoutAnimEnd || (mAppToHomeRectAnimEnd && mAppToHomeWallpaperAnimEnd
                && mAppToHomeLauncherScaleAnimEnd && mAppToHomeLauncherAlphaAnimEnd
                && mAppToHomeStatusBarAlphaAnimEnd && mAppToHomeGestureBarAlphaAnimEnd)) {
            if (mLauncherInterface != null) {
                mLauncherInterface.showAppIcon(mHandledTaskPackageName,
                        mHandledTaskActivityName, mHandledTaskUserId);
                mLauncherInterface.hideFloatingIconView(true);
                mLauncherInterface.setOnOriginalIconOffsetListener(null);
                if (mPreventItemInfoIsNullTask != null) {
                    mPreventItemInfoIsNullTask.run();
                }
            }
        }
        // This early return stops a finish that already ran from running again, while still
        // letting the icon restoring above run.
        if (mHasRecoverLauncherUIToHome) {
            LogUtils.i(TAG, "finishAppToHomeIfNeeded: has recover launcher ui to home.");
            return;
        }

        if (forceFinishWithoutAnimEnd || (mAppToHomeRectAnimEnd
                && (mAppToHomeWallpaperAnimEnd || !useWallpaperTarget())
                && mAppToHomeLauncherScaleAnimEnd && mAppToHomeLauncherAlphaAnimEnd
                && mAppToHomeStatusBarAlphaAnimEnd && mAppToHomeGestureBarAlphaAnimEnd)) {
            LogUtils.i(TAG, "finishAppToHomeIfNeeded SUCCESS");
            finishRecentsAnimationToHome(null, true, 0);
            if (mAppWindowSimulator != null) {
                mAppWindowSimulator.hide();
            }

            if (mLauncherInterface != null) {
                mLauncherInterface.onBackToHomeFinished();
            }
            RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
            // The check runs again inside the delayed task, because the state it depends on may
            // change during the delay.
            if (shouldSendHomeKeyBroadcast()) {
                mMainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldSendHomeKeyBroadcast()) {
                            ActivityManagerWrapper.getInstance().closeSystemWindows(
                                    "homekey");
                        }
                    }
                }, mHomeKeyBroadcastDelayTime);
            }
            // The reset runs last so the calls above still see the handled task fields and flags.
            resetForToHomeFinished();
        }
    }
    /**
     * When leaving toward HOME, it first marks the to-home animation as canceled, then ends the
     * app-to-recents animation and hands input to a fresh launcher input consumer.
     */
    private InputConsumer createNewInputProxyHandler() {
        LogUtils.i(TAG,
                "createNewInputProxyHandler"
        );
        if(mEndTargetTarget == GestureEndTarget.HOME){
            mToHomeAnimCanceled = true;
        }

        endAppToRecentsAnim();
        return new LauncherInputConsumer(mContext, true, true, true, null);
    }
    /**
     * The wrapper is cleaned up only when breaking the app launch animation is allowed, and it is
     * nulled so it is not used again. After that the no-display activity is finished and any app
     * launch animations are ended.
     */
    private void cancelRecentsAnimtionForMotionTap() {
        cancelRecentsAnimation();

        if (mCanBreakAppLaunchAnim && mRecentsAnimationWrapper != null) {
            LogUtils.i(TAG, "onMotionTap - cleanUpRecentsAnimation");
            mRecentsAnimationWrapper.cleanUpRecentsAnimation();
            mRecentsAnimationWrapper = null;
        }
        finishRecentsNoDisplayActivityIfNeeded();
        if (mLauncherInterface != null) {
            AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
            if (appLaunchInfo != null) {
                appLaunchInfo.endAllAnim();
            }
        }
    }
    /**
     * Acts only when motion is paused inside the recents area. Single-task moving becomes
     * multiple-task moving, and single break animating becomes multi break animating, both after
     * recents is made visible; every other state stays unchanged.
     */
    private void checkOtherTaskShouldAttach() {
        LogUtils.i(TAG, "checkOtherTaskShouldAttach: mMotionPaused=" + mMotionPaused
                + ", mCurrentState=" + mCurrentState + ", mCurrentGestureArea="
                + mCurrentGestureArea);
        if (mOverviewInterface == null) {
            return;
        }
        if (!mMotionPaused || mCurrentGestureArea != GestureArea.RECENTS) {
            return;
        }
        if (mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
            makeRecentsVisible(true, false);
            updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE) {
            makeRecentsVisible(true, false);
            updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_MULTI);
        }
    }


}
