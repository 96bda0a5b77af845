package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.Nullable;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ISfAnimaInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.launcher.LauncherInputConsumer;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.RecentsAnimationListenerSet;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TaskInfoCompat;

import app.util3.LauncherUtilities;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {
    public static String TAG = "VivoOtherActivityGestureProcessor";
    private static VivoOtherActivityGestureProcessor sInstance;
    private boolean mToHomeAnimCanceled;
    private GestureArea mCurrentGestureArea;
    private GestureState mCurrentState;
    protected AppWindowSimulator mAppWindowSimulator;
    private Context mContext;
    protected Handler mMainThreadHandler;
    private IconController mIconController;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private VivoClipAnimationHelper.TransformParams mTransformParams;
    private SyncRtSurfaceTransactionApplierCompat mApplierCompat;
    private Runnable mCancelRecentsAnimationRunnable;
    private RectF mHomeStackBounds;
    private int mHandledTaskId;
    @Nullable
    private RecentsAnimationWrapper mRecentsAnimationWrapper;

    private final FinishImmediatelyHandler mCleanupHandler;
    private GestureEndTarget mEndTargetTarget;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private String mHandledTaskPackageName;
    private RecentsAnimationListenerSet mRecentsAnimationCallbacks;
    private boolean mHasRecoverLauncherUIToHome;
    private boolean mCanBreakAppLaunchAnim;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    @Nullable
    protected ISfAnimaInterface mISfAnimaInterface;
    private boolean mDisableQuickSwitch;
    private boolean mIsInDynamicBlurBlackList;
    private boolean mMotionPaused;

    public static VivoOtherActivityGestureProcessor get(Context context) {
        // Double-checked creation: the outer check skips locking once the instance exists, the
        // inner check stops two racing threads from both constructing one.
        if (sInstance == null) {
            synchronized (VivoOtherActivityGestureProcessor.class) {
                if (sInstance == null) {
                    // The concrete subclass is fixed at first creation by the feature flag; later
                    // calls return that instance even if the flag changes.
                    if (LauncherUtilities.isFeatureFlagJ()) {
                        // Only the application context is kept, so the process-wide singleton does
                        // not hold an Activity or other short-lived context alive.
                        sInstance = new VivoOtherActivityGestureProcessor(context.getApplicationContext());
                    } else {
                        sInstance = new VivoOtherActivityGestureProcessorForQ(context.getApplicationContext());
                    }

                }
            }
        }
        return sInstance;
    }

    private void calculateHomeStackBounds(SwipeAnimationTargetSet targetSet) {
        if (targetSet == null) {
            return;
        }
        final Rect minimizedHomeBounds = targetSet.minimizedHomeBounds;
        // Use the minimized home bounds when available, otherwise the real display size
        if (minimizedHomeBounds != null && !LauncherUtilities.Version.isAndroid14OrLater()) {
            mHomeStackBounds.set(minimizedHomeBounds);
        } else {
            Point realSize = VivoDisplayHelper.get(mContext).getRealSize();
            mHomeStackBounds.set(0, 0, realSize.x, realSize.y);
        }
        // The bounds are then mapped into touch-rotation space, so either source comes out in the
        // same coordinates as the touch input.
        mHomeStackBounds.set(DoubleGestureManager.getInstance().transformBoundsForTouchRotation(mHomeStackBounds));
        LogUtils.i(TAG, "calculateHomeStackBounds: mHomeStackBounds=" + mHomeStackBounds
                + ", minimizedHomeBounds=" + minimizedHomeBounds);
    }

    private boolean canBreakAppLaunchAnim() {
        return mLauncherInterface != null && mLauncherInterface.getAppLaunchInfo() != null
                && mLauncherInterface.getAppLaunchInfo().canBreak();
    }

    private float getCornerRadius() {
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPortrait = displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPortrait + ", splitScreen=" + fromSplitScreen);
        // The corner radius is divided by the same scale that getRecentsTaskScale returns. Once
        // the surface is shrunk by that scale, the corners match the task radius. For example, in
        // portrait without split screen a radius r becomes r / 0.61, and scaling by 0.61 gives r
        // again.
        float surfaceScale = isPortrait ? (fromSplitScreen ? 0.55f : 0.61f) : 0.58f;
        return TaskCornerRadius.get(mContext, 1) / surfaceScale;
    }

    private float getRecentsTaskScale() {
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPortrait = displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
        boolean fromSplitScreen = fromSplitScreen();
        // This logs under the getCornerRadius tag because the rotation and split-screen checks are
        // the same as in that method.
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPortrait + ", splitScreen=" + fromSplitScreen);
        return isPortrait ? (fromSplitScreen ? 0.55f : 0.61f) : 0.58f;
    }

    private boolean fromSplitScreen() {
        if (LauncherUtilities.Version.isSplitScreenCheckDisabled()) {
            return false;
        }
        // Windowing mode 6 is read as split screen; the version check above can make this always
        // false.
        return TaskInfoCompat.getWindowingMode(mRunningTaskInfo) == 6;
    }

    @Nullable
    private SwipeAnimationTargetSet getCurrentWrapperedTargetSet() {
        if (mRecentsAnimationWrapper == null || !mRecentsAnimationWrapper.hasTargets()) {
            LogUtils.e(TAG, "getCurrentWrapperedTargetSet . recentsAnimationWrapper is null");
            return null;
        }
        return mRecentsAnimationWrapper.targetSet;
    }

    private void cancelSyncTransactionApplier() {
        LogUtils.i(TAG, "cancelSyncTransactionApplier");
        mTransformParams.setSyncTransactionApplier(null);
        mApplierCompat = null;
    }

    private void cancelRecentsAnimation() {
        // Any pending cancel is removed before a new one is posted, so repeated calls run the
        // cancel once, 100 ms after the last call.
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
        mMainThreadHandler.postDelayed(mCancelRecentsAnimationRunnable, 100);
    }

    private void cancelRecentsAnimtionForMotionTap() {
        if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
            // With shell transitions and a live controller, the animation is finished back to the
            // app. Without a controller yet, this object stops listening and the cleanup handler
            // takes over the callbacks, so a late animation start is finished at once.
            if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.getController() != null) {
                finishRecentsAnimationToApp(this::onMotionTapAnimationFinished, 0);
            } else if (mRecentsAnimationCallbacks != null) {
                mRecentsAnimationCallbacks.removeListener(this);
                mRecentsAnimationCallbacks.addListener(mCleanupHandler);
            }
        } else {
            cancelRecentsAnimation();
        }
        // When the app launch animation could be broken, the wrapper is cleaned up and dropped, so
        // later calls see no targets.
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

    private void finishRecentsNoDisplayActivityIfNeeded() {
        LogUtils.i(TAG, "finishRecentsNoDisplayActivityIfNeeded");
        if (!FeatureUtils.BOOST_V2 && mLauncherInterface != null) {
            mLauncherInterface.releaseCPULimitPerformance();
        }
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
    }

    private void checkOtherTaskShouldAttach() {
        LogUtils.i(TAG, "checkOtherTaskShouldAttach: mMotionPaused=" + mMotionPaused
                + ", mCurrentState=" + mCurrentState + ", mCurrentGestureArea=" + mCurrentGestureArea);
        if (mOverviewInterface == null) {
            return;
        }
        // Extra tasks are attached only while motion is paused over the recents area. A
        // single-task state moves to its multi-task form; any other state is left as it is.
        if (mMotionPaused && mCurrentGestureArea == GestureArea.RECENTS) {
            if (mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
                makeRecentsVisible(true, false);
                updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
            } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE) {
                makeRecentsVisible(true, false);
                updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_MULTI);
            }
        }
    }

    private void breakingStateToNormalState() {
        LogUtils.i(TAG, "breakingStateToNormalState: mCurrentState=" + mCurrentState + ", mCurrentGestureArea=" + mCurrentGestureArea);
        if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE) {
            updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI) {
            // Leaving a multi-task break over home detaches the recents view from the handled task
            // before returning to single-task moving.
            if (mCurrentGestureArea == GestureArea.HOME) {
                if (mOverviewInterface != null) {
                    mOverviewInterface.detachFromCurrentTask(mHandledTaskId);
                }
                updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
            } else {
                updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
            }
        }
    }

    private InputConsumer createNewInputProxyHandler() {
        LogUtils.i(TAG, "createNewInputProxyHandler");
        // The to-home cancel flag is set before endAppToRecentsAnim runs, so that call and any
        // to-home callbacks already see the cancel.
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            mToHomeAnimCanceled = true;
        }
        endAppToRecentsAnim();
        // The new consumer replaces the gesture's input handling and is given no listener.
        return new LauncherInputConsumer(mContext, true, true, true, null);
    }

    private boolean disableHorizontalSwipe() {
        return mDisableQuickSwitch;
    }

    private boolean forceReturnToCenter() {
        boolean launcherInMultiWindow = mLauncherInterface != null && mLauncherInterface.isLauncherInMultiWindowMode();
        boolean isUpSlidePkg = "com.vivo.upslide".equals(mHandledTaskPackageName);
        LogUtils.i(TAG, "forceReturnToCenter: launcherInMultiWindow=" + launcherInMultiWindow
                + " isUpSlidePkg=" + isUpSlidePkg);
        return launcherInMultiWindow || isUpSlidePkg;
    }

    private void finishAppToHomeIfNeeded(boolean immediately) {
        LogUtils.i(TAG, "finishAppToHomeIfNeeded: mAppToHomeRectAnimEnd=" + mAppToHomeRectAnimEnd + ", mAppToHomeWallpaperAnimEnd=" + mAppToHomeWallpaperAnimEnd
                + ", mAppToHomeLauncherScaleAnimEnd=" + mAppToHomeLauncherScaleAnimEnd + ", mAppToHomeLauncherAlphaAnimEnd=" + mAppToHomeLauncherAlphaAnimEnd
                + ", mAppToHomeStatusBarAlphaAnimEnd=" + mAppToHomeStatusBarAlphaAnimEnd + ", mAppToHomeGestureBarAlphaAnimEnd=" + mAppToHomeGestureBarAlphaAnimEnd);
        // Once the launcher UI has already been recovered to home, this returns early, so
        // finishing never runs twice for one gesture.
        if (mHasRecoverLauncherUIToHome) {
            LogUtils.i(TAG, "finishAppToHomeIfNeeded: has recover launcher ui to home.");
            return;
        }
        // Finishing needs every to-home animation flag to be set, except that the wallpaper flag
        // is ignored when no wallpaper target is used; passing immediately skips all of these
        // checks.
        if (immediately || (mAppToHomeRectAnimEnd && (mAppToHomeWallpaperAnimEnd || !useWallpaperTarget())
                && mAppToHomeLauncherScaleAnimEnd && mAppToHomeLauncherAlphaAnimEnd && mAppToHomeStatusBarAlphaAnimEnd && mAppToHomeGestureBarAlphaAnimEnd)) {
            LogUtils.i(TAG, "finishAppToHomeIfNeeded SUCCESS");
            if (mLauncherInterface != null) {
                mLauncherInterface.setOnOriginalIconOffsetListener(null);
            }
            // The original icon is restored here only when the surface animation switch is closed
            // or its interface is absent; the floating icon below is hidden either way.
            if (mISfAnimaInterface == null || !mISfAnimaInterface.isSfSwitchOpen()) {
                VivoLauncherHelper.INSTANCE.get(mContext).setDynamicClockNeedRefresh(true);
                // The widget text alpha refresh is turned off while the original icon is shown and
                // turned back on afterwards, so both happen as one step.
                setWidgetTextAlphaRefresh(false);
                mIconController.showOriginalIcon();
                setWidgetTextAlphaRefresh(true);
            }
            mIconController.hideFloatingIcon(1);
            if (mLauncherInterface != null) {
                mLauncherInterface.clearClickIconCache(mHandledTaskPackageName);
            }
            // Exit type 3 is passed only for the small-window target and 0 for every other target.
            // The first argument is false only for split screen.
            int exitType = mEndTargetTarget == GestureEndTarget.SMALL_WINDOW ? 3 : 0;
            finishRecentsAnimation(mEndTargetTarget != GestureEndTarget.SPLIT_SCREEN, null, true, exitType);
            if (mAppWindowSimulator != null) {
                mAppWindowSimulator.hide();
            }
            if (mLauncherInterface != null) {
                mLauncherInterface.onBackToHomeFinished();
            }
            if (shouldSendHomeKeyBroadcast()) {
                mMainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The condition is checked again after the 100 ms delay, because state may
                        // have changed while the broadcast was waiting.
                        if (shouldSendHomeKeyBroadcast()) {
                            ActivityManagerWrapper.getInstance().closeSystemWindows("homekey");
                        }
                    }
                }, 100);
            }
            // Reset comes last so the checks above still read this gesture's end target, package
            // name and task id.
            resetForToHomeFinished();
        }
    }

    private Task getPredictedTask() {
        return getPredictedTask(mHandledTaskId);
    }

    private TransitionBlurType getTransitionBlurType() {
        if (!Constants.SUPPORT_DYNAMIC_BLUR) {
            return TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
        }
        // Dynamic blur covers every scene only when the package is not blacklisted and the
        // launcher is not in multi-window; a null launcher interface counts as not in
        // multi-window.
        if (!mIsInDynamicBlurBlackList
                && (mLauncherInterface == null || !mLauncherInterface.isLauncherInMultiWindowMode())) {
            return TransitionBlurType.ALL_SCENE_DYNAMIC_BLUR;
        }
        return TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR;
    }
}
