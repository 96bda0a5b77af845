package com.android.quickstep.gesture.otheractivity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.Nullable;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ISfAnimaInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.RecentsAnimationListenerSet;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;

import launcher.upslide.UpSlideServiceManager;

import app.util3.LauncherUtilities;

/**
 * In other Activity state, the gesture processor for gesture navigation & gesture navigation_compact
 */
public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor,
    SwipeAnimationTargetSet.SwipeAnimationListener {

    public static String TAG = "VivoOtherActivityGestureProcessor";

    private static float DYNAMIC_BLUR_PREPARE_CLARITY;

    private Context mContext;
    private TransitionBlurType mTransitionBlurType;

    @Nullable
    protected IOverviewInterface mOverviewInterface;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    private IconController mIconController;
    @Nullable
    protected ISfAnimaInterface mISfAnimaInterface;
    private IMultiWindowGestureHandler mMultiWindowGestureHandler;

    // Main thread handler
    protected Handler mMainThreadHandler;

    private RecentsAnimationTracker mRecentsAnimationTracker;
    @Nullable private RecentsAnimationWrapper mRecentsAnimationWrapper;

    // Target the gesture ended at
    private GestureEndTarget mEndTargetTarget;

    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private GestureState mCurrentState;
    private RecentsAnimationListenerSet mRecentsAnimationCallbacks;

    // Record the handled task info.
    private int mHandledTaskId;
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mHandledTaskUserId;

    private IOtherActivityGestureProcessor.HomeStackBoundsListener mHomeStackBoundsListener;

    private float mMaxXVelocity;
    private float mMaxYVelocity;
    private float mAlphaGestureBar;
    private ValueAnimator mAlphaGestureBarAnim;
    private boolean mWaitingRecentsAnimationFinish;
    private boolean mWaitingRecentsFinishedToApp;

    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private VivoGestureAnimationController mAnimationController;
    private boolean mFirstUpdateTaskBounds;
    private SyncRtSurfaceTransactionApplierCompat mApplierCompat;
    private boolean mCanBreakAppLaunchAnim;
    private Runnable mResetForAppLaunchedTask;

    private void startRecentsNoDisplayActivityIfNeeded() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean landscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "startRecentsNoDisplayActivityIfNeeded: landscape=" + landscape
                + ", splitScreen=" + fromSplitScreen);
        if (DoubleGestureFeatureOption.ENABLED) {
            int lastRotation = DoubleGestureManager.getInstance().getTouchRotation();
            // A touch rotation of -1 means no rotation was recorded. In that case only the current
            // orientation decides what happens.
            if (lastRotation != -1) {
                // When the display is back in portrait but the touch began in landscape, this
                // method does nothing.
                if (rotation == Surface.ROTATION_0 && (lastRotation == Surface.ROTATION_90
                    || lastRotation == Surface.ROTATION_270)) {
                    return;
                }
                // The no-display activity is finished when the display is now landscape but the
                // touch started in portrait.
                if (landscape && lastRotation == Surface.ROTATION_0) {
                    RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
                } else if (landscape && !fromSplitScreen) {
                    RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
                }
            } else if (landscape && !fromSplitScreen) {
                RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
            }
        } else if (landscape && !fromSplitScreen) {
            RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
        }
    }

    private void startTouchTrackingForWindowAnimation() {
        LogUtils.i(TAG, "startTouchTrackingForWindowAnimation");

        SwipeSharedState state = SwipeSharedState.getInstance();
        OverviewComponentObserver observer = OverviewComponentObserver.get(mContext);
        // When an app launch animation can be interrupted, its existing remote animation targets
        // are reused. They are fed straight into onAnimationStart instead of starting a new
        // recents activity.
        if (mLauncherInterface != null && mCanBreakAppLaunchAnim) {
            LogUtils.i(TAG, "Directly call onAnimationStart.");

            RecentsAnimationListenerSet listenerSet = state.newRecentsAnimationListenerSet(false);
            listenerSet.addListener(this);
            mRecentsAnimationCallbacks = listenerSet;

            // The tracker is started before the synthetic onAnimationStart, so listeners see a
            // started recents animation.
            mRecentsAnimationTracker.startRecentsAnimation();

            AppTransitionAnimInfo curInfo = mLauncherInterface.getAppLaunchInfo();
            listenerSet.onAnimationStart(curInfo.getControllerCompat(), curInfo.getAppsCompat2(),
                    curInfo.getWallpapersCompat(), curInfo.homeContentInsets,
                    curInfo.minimizedHomeBounds);
            // The take-over action is run at most once, and it is nulled after running so a later
            // gesture does not repeat it. Controllers marked as not able to finish are cleared
            // before it runs.
            if (curInfo.onRecentsAnimTakeOverAction != null) {
                VivoRecentsManager.INSTANCE.get(mContext).clearNotAbleFinishControllers();
                curInfo.onRecentsAnimTakeOverAction.run();
                curInfo.onRecentsAnimTakeOverAction = null;
            }
            if (mOverviewInterface != null) mOverviewInterface.resetRecents(true);
            // The landscape helper work is done off the main thread.
            AsyncTask.execute(() -> startRecentsNoDisplayActivityIfNeeded());
        } else {
            startRecentsActivityAsync(observer, null, state);
        }
    }

    private void switchTaskToHandle() {
        Task newTask = getPredictedTask();
        LogUtils.i(TAG, "switchTaskToHandle: newTask=" + newTask);
        // A task without a key cannot give an id or component, so the handled task is left
        // unchanged.
        if (newTask == null || newTask.key == null) {
            LogUtils.w(TAG, "switchTaskToHandle: newTask == null || newTask.key == null");
            return;
        }
        // The previous task's icon and thumbnail are restored before the handled-task fields are
        // overwritten. Those calls still use the old id and package.
        mIconController.showOriginalIcon();

        // Show origin handle task.
        if (mOverviewInterface != null) {
            // Show original task
            mOverviewInterface.showOrHideTask(true, mHandledTaskId);
        }
        if (mLauncherInterface != null) {
            // Clear the click icon cache of the previously handled task package.
            mLauncherInterface.clearClickIconCache(mHandledTaskPackageName);
        }

        // Refresh current handle task info.
        mHandledTaskId = newTask.key.id;
        mHandledTaskPackageName = newTask.key.getComponent().getPackageName();
        mHandledTaskActivityName = newTask.key.getComponent().getClassName();
        mHandledTaskUserId = newTask.key.userId;

        long itemId = IconControllerUtils.getLaunchCookieItemId(newTask);
        LogUtils.i(TAG, "switchTaskToHandle: mHandledTaskActivityName=" + mHandledTaskActivityName
                + ", launchCookieItemId=" + itemId);
        // Points the icon controller at the new task, then hides that task's icon. The sequence is
        // update first, then hide, so the correct icon is the one hidden.
        mIconController.updateInfo(mHandledTaskPackageName, mHandledTaskActivityName,
                mHandledTaskUserId, false, itemId);
        mIconController.hideOriginalIcon();
        if (mOverviewInterface != null) {
            // Hide the new handled task
            mOverviewInterface.showOrHideTask(false, mHandledTaskId);
        }
    }

    public float getBlurViewClarity() {
        // Static-only recents blur starts fully clear at 0. The other blur types start from the
        // prepared clarity.
        return mTransitionBlurType.isOnlyRecentsStaticBlur() ? 0.0f : DYNAMIC_BLUR_PREPARE_CLARITY;
    }

    private boolean useWallpaperTarget() {
        // The wallpaper target is used when there is no launcher, when static blur is used and the
        // launcher can scale the wallpaper, or when the blur is dynamic only.
        return mLauncherInterface == null
                || mTransitionBlurType.isOnlyRecentsStaticBlur()
                        && mLauncherInterface.supportWallpaperScale()
                || mTransitionBlurType.isOnlyRecentsDynamicBlur();
    }

    private void verifyGestureAlpha() {
        // The gesture bar is restored to full alpha only when it is fully hidden and nothing else
        // is driving it. A running alpha animation or a pending launched-task reset owns the bar
        // in those cases, so this method stays out of the way.
        if (mLauncherInterface == null || mAlphaGestureBar != 0.0f
                || mAlphaGestureBarAnim != null && mAlphaGestureBarAnim.isStarted()
                || mMainThreadHandler.hasCallbacks(mResetForAppLaunchedTask)) {
            return;
        }
        LogUtils.i(TAG, "verifyGestureAlpha");
        mAlphaGestureBar = 1.0f;
        mLauncherInterface.alphaGestureBar(mAlphaGestureBar);
    }
    public void cleanupStateForMotionTap() {
        LogUtils.d(TAG, "cleanupStateForMotionTap");
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        recoverLauncherUI();
    }

    public void endAppToHomeAnim(boolean onlyEndRectAnim) {
        LogUtils.i(TAG, "endAppToHomeAnim: mCurrentState=" + mCurrentState
                + ", onlyEndWindowAnim=" + onlyEndRectAnim
                + ", mAppToHomeRectAnimEnd=" + mAppToHomeRectAnimEnd
                + ", mAppToHomeWallpaperAnimEnd = " + mAppToHomeWallpaperAnimEnd
                + ",\n" + Debug.getCallers(8));
        // Returns early unless there is work to do. It bails out when there is no controller, or
        // when only the rect anim is asked for outside STATE_TO_HOME_ANIMATING. The second half of
        // the test must also fail: it does when the state is not STATE_IN_APP, when the rect anim
        // is still running, or when every partial anim flag is already set.
        if ((mAnimationController == null || mCurrentState != GestureState.STATE_TO_HOME_ANIMATING
                        && onlyEndRectAnim)
                && (mCurrentState != GestureState.STATE_IN_APP || !mAppToHomeRectAnimEnd
                        || mAppToHomeWallpaperAnimEnd
                        && mAppToHomeLauncherScaleAnimEnd
                        && mAppToHomeLauncherAlphaAnimEnd
                        && mAppToHomeStatusBarAlphaAnimEnd
                        && mAppToHomeGestureBarAlphaAnimEnd
                        && mAppToHomeBlurAnimEnd)) {
            return;
        }

        if (mISfAnimaInterface != null && mISfAnimaInterface.isSfSwitchOpen()) {
            // The guard above checks only the controller's presence together with the state test.
            // If the controller is null but the second clause lets it through, this line and the
            // end calls below would dereference null.
            mISfAnimaInterface.cancelSfAnima(mAnimationController.getAppToHomeAnim());
        }

        mAnimationController.endAppToHomeAnim();
        mAnimationController.endAppToSmallWindowAnim();
        mAnimationController.endAppToSplitScreenAnim();
        mAppToHomeRectAnimEnd = true;

        // End alpha anim
        mAnimationController.endFakeStatusBarAlphaAnim();
        mAnimationController.endRealStatusBarAlphaAnim();
        mAnimationController.endFakeGestureBarAlphaAnim();
        mAnimationController.endRealGestureBarAlphaAnim();
        mAppToHomeStatusBarAlphaAnimEnd = true;
        mAppToHomeGestureBarAlphaAnimEnd = true;

        if (!onlyEndRectAnim) {
            // End scale & alpha anim
            mAnimationController.endAppToHomeLauncherAlphaAnim();
            mAnimationController.endAppToHomeLauncherScaleAnim();
            mAnimationController.endAppToHomeWallpaperScaleAnim();
            mAnimationController.endAppToHomeBlurClarityAnim();
            mAppToHomeWallpaperAnimEnd = true;
            mAppToHomeLauncherScaleAnimEnd = true;
            mAppToHomeLauncherAlphaAnimEnd = true;
            mAppToHomeBlurAnimEnd = true;
        }

        finishAppToHomeIfNeeded(onlyEndRectAnim);
    }

    public void endAppToHomeWallpaperAnim() {
        // Because && binds tighter than ||, the second branch does not check the controller for
        // null.
        if (mAnimationController != null && mCurrentState == GestureState.STATE_TO_HOME_ANIMATING
                || mCurrentState == GestureState.STATE_IN_APP && mAppToHomeRectAnimEnd
                        && !mAppToHomeWallpaperAnimEnd) {
            mAnimationController.endAppToHomeWallpaperScaleAnim();
        }
    }

    public void endAppToRecentsAnim() {
        LogUtils.e(TAG, "endAppToRecentsAnim: mCurrentState=" + mCurrentState + ",\n" + Debug.getCallers(8));
        if (mAnimationController != null
                && mCurrentState == GestureState.STATE_TO_RECENTS_ANIMATING) {
            mAnimationController.endAppToRecentsAnim();
            mAnimationController.endAppToHomeWallpaperScaleAnim();
            mAnimationController.endFakeStatusBarAlphaAnim();
            mAnimationController.endRealStatusBarAlphaAnim();
            mAnimationController.endFakeGestureBarAlphaAnim();
            mAnimationController.endRealGestureBarAlphaAnim();
        }
    }

    public void finishRecentsAnimation(boolean toRecentsAnimation, Runnable onFinishComplete,
            boolean sendUserLeaveHint, int endState) {
        LogUtils.i(TAG, "finishRecentsAnimation - toRecents " + toRecentsAnimation
                + ", sendUserLeaveHint: " + sendUserLeaveHint
                + ", mode: " + endState);
        // A finish request that arrives while a gesture is still tracking is dropped. That
        // gesture's own onGestureEnded path decides how the recents animation ends.
        if (isInGestureProgress()) {
            LogUtils.i(TAG, "In gesture progress.");
            return;
        }
        if (mRecentsAnimationWrapper != null) {
            mRecentsAnimationWrapper.finish(toRecentsAnimation,
                    () -> onFinishRecentsAnimationComplete(onFinishComplete), sendUserLeaveHint, endState);
            // The wrapper is cleared right after finish so that a second finish call cannot reach
            // the same animation again.
            mRecentsAnimationWrapper = null;
        }

        // The swipe-to-home notification is sent only for endState 0, or for endState 2 when a
        // user leave hint is sent.
        if (endState == 0
                || (sendUserLeaveHint && endState == 2)) {
            if (LauncherUtilities.isFeatureFlagK() && mContext != null) {
                SystemUiProxy.INSTANCE.get(mContext).notifySwipeToHomeFinished();
            }
        }
        notifyRecentsAnimationFinished(false);
    }

    public void finishRecentsAnimationToApp(Runnable onFinishComplete,
            int endState) {
        LogUtils.i(TAG, "finishRecentsAnimationToApp");
        if (isInGestureProgress()) {
            LogUtils.i(TAG, "In gesture progress.");
            return;
        }
        if (mRecentsAnimationWrapper != null) {
            // Marks that a finish-to-app is pending. A 100 ms timeout is posted as well, so the
            // wait still ends even if the finish callback never arrives. The completion callback
            // receives the same runnable so it can remove it.
            mWaitingRecentsFinishedToApp = true;
            Runnable timeoutRunnable = () -> onFinishRecentsToAppTimeout();
            mMainThreadHandler.postDelayed(timeoutRunnable, 100L);
            mRecentsAnimationWrapper.finish(false,
                    () -> onFinishRecentsToAppComplete(onFinishComplete, timeoutRunnable), false, endState);
            mRecentsAnimationWrapper = null;
            // Unlike finishRecentsAnimation, this notification is sent only when a wrapper
            // actually existed.
            notifyRecentsAnimationFinished(true);
        }
    }

    public void finishRecentsAnimationToHome(Runnable onFinishComplete,
            boolean sendUserLeaveHint, int endState) {
        finishRecentsAnimation(true, onFinishComplete, sendUserLeaveHint, endState);
    }

    public String getHandledTaskPackageName() {
        return mHandledTaskPackageName;
    }

    public RecentsAnimationWrapper getRecentsAnimationWrapper() {
        return mRecentsAnimationWrapper;
    }

    public boolean isAppToAppAnimationRunning() {
        return mCurrentState == GestureState.STATE_TO_APP_ANIMATING
                && (mEndTargetTarget == GestureEndTarget.NEXT_APP
                || mEndTargetTarget == GestureEndTarget.PREV_APP);
    }

    public boolean isHandledCurrentTask() {
        // Assumes mRunningTaskInfo is set before this is called.
        return mHandledTaskId == mRunningTaskInfo.taskId;
    }

    public boolean isHandlingRecentsAnimation() {
        return mCurrentState != GestureState.STATE_IN_APP;
    }

    public boolean isInGestureProgress() {
        return mHomeStackBoundsListener != null;
    }

    public void onAnimationEnd() {
        if (mLauncherInterface != null) {
            mLauncherInterface.onEndAppToHomeAnim();
        }
        
        mAppToHomeRectAnimEnd = true;
        // When the SurfaceFlinger animation is on, the home UI is restored here. The widget text
        // refresh is off while the dynamic clock, icon and bitmap state are reset, then turned
        // back on.
        if (mISfAnimaInterface != null && mISfAnimaInterface.isSfSwitchOpen()) {
            setWidgetTextAlphaRefresh(false);
            VivoLauncherHelper.INSTANCE.get(mContext).setDynamicClockNeedRefresh(true);
            mIconController.showOriginalIcon();
            UpSlideServiceManager.getInstance().setBitmapSet(false);
            setWidgetTextAlphaRefresh(true);
            if (mISfAnimaInterface != null) {
                mISfAnimaInterface.hideFloatingIconView(mApplierCompat, "onAnimationEnd");
            }
        }
        finishAppToHomeIfNeeded(false);
        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(mContext).releaseBoost();
        }
        if (mLauncherInterface != null) {
            // Only one boost path is active. With BOOST_V2 the performance manager releases the
            // boost, and otherwise the launcher releases its CPU limit.
            if (!FeatureUtils.BOOST_V2) {
                mLauncherInterface.releaseCPULimitForExitApp();
            }
            mLauncherInterface.setPropagateBackPressureClientComposition(false, "gesture-exit");
        }
        if (mMultiWindowGestureHandler != null) {
            mMultiWindowGestureHandler.onAnimationEnd();
        }
    }

    @Override
    public void onGestureEnded(GestureEndTarget endTarget, float xVel, float yVel,
            float wVel, float hVel) {
        // A gesture that ends while a previous recents animation is still finishing is ignored.
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onGestureEnded: waiting recents animation to finish.");
            return;
        }

        // Clamps each axis to its configured maximum so a fling never feeds the end animation a
        // larger speed. For example, with a max of 8000, yVel 12000 becomes 8000 and yVel -9500
        // becomes -8000, and values inside the range pass through.
        float clampedYVel = yVel > mMaxYVelocity ? mMaxYVelocity :
                (yVel < -mMaxYVelocity ? -mMaxYVelocity : yVel);
        float clampedXVel = xVel > mMaxXVelocity ? mMaxXVelocity :
                (xVel < -mMaxXVelocity ? -mMaxXVelocity : xVel);

        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(mContext).requireBoost(1000);
        } else {
            if (mLauncherInterface != null) {
                if (endTarget == GestureEndTarget.HOME || endTarget == GestureEndTarget.RECENTS) {
                    mLauncherInterface.boost(1000, true);
                } else {
                    mLauncherInterface.boost(1000, false);
                }
            }
        }
        LogUtils.i(TAG, "onGestureEnded: endTarget=" + endTarget
                + ", xVelPerSec=" + clampedXVel + ", yVelPerSec=" + clampedYVel
                + ", wVelPerSec=" + wVel + ", hVelPerSec=" + hVel
                + ", mCurrentState=" + mCurrentState);
        // Clearing the listener makes isInGestureProgress() false. That lets the finish methods
        // below proceed instead of returning early.
        mHomeStackBoundsListener = null;
        if (mRecentsAnimationWrapper != null) {
            // This value is captured now because runOnInit may run later, after
            // mFirstUpdateTaskBounds has changed. It is true when the task bounds were already
            // updated before the gesture ended.
            boolean finalUpdateCurrentBounds = !mFirstUpdateTaskBounds;
            LogUtils.i(TAG, "onGestureEnd: hasUpdateCurrentBounds=" + finalUpdateCurrentBounds);
            // The end handling is deferred until the wrapper has its targets.
            mRecentsAnimationWrapper.runOnInit(() -> onGestureEndedWhenInit(finalUpdateCurrentBounds,
                    endTarget, clampedXVel, clampedYVel, wVel, hVel));
        } else {
            LogUtils.i(TAG, "onGestureEnd: mRecentsAnimationWrapper is null.");
            // With no recents animation, the UI falls back to staying in the current app, and the
            // end is broadcast as CURRENT_APP.
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            sendGestureEndBroadcast(GestureEndTarget.CURRENT_APP.name);
            cancelRecentsAnimation();
            recoverLauncherUI();
        }
    }
}
