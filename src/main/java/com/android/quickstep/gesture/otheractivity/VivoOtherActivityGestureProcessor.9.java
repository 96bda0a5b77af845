package com.android.quickstep.gesture.otheractivity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ISfAnimaInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.selrilio.BlurParamProvider;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.recents.utils.SplitScreenUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.LauncherSplitScreenListener;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.util.RefreshRateUtils;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.InputConsumerController;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor,
        SwipeAnimationTargetSet.SwipeAnimationListener {

    public static String TAG = VivoOtherActivityGestureProcessor.class.getSimpleName();

    private VivoGestureAnimationController mAnimationController;

    /*gesture state*/
    private boolean mIsGesture;

    private boolean mIsFromRecentsSlice;
    private boolean mDisableQuickSwitch;
    private String mHandledTaskPackageName;

    /*interface with launcher*/
    @Nullable
    protected ILauncherInterface mLauncherInterface;

    /*interface with overview*/
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    
    /*interface with sfAnima*/
    @Nullable
    protected ISfAnimaInterface mISfAnimaInterface;

    private IMultiWindowGestureHandler mMultiWindowGestureHandler;

    protected Handler mMainThreadHandler;

    private Context mContext;

    @Nullable
    private RecentsAnimationWrapper mRecentsAnimationWrapper;

    @Nullable
    private InputConsumerController mInputConsumerController;

    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;

    private GestureState mCurrentState;

    private static float WALLPAPER_PREPARE_SCALE = 1.0f;

    private static float LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 1.0f;
    private Runnable mEnterRecentsAction;

    private boolean mOverviewPrepared;

    protected AppWindowSimulator mAppWindowSimulator;

    private float mSpaceSizeBetweenTasks;

    private static float RECT_SCALE_MINIMUM = 0.1f;

    private static float DYNAMIC_BLUR_PREPARE_CLARITY = 0.0f;

    private RectF mHomeStackBounds;

    private boolean mIsInDynamicBlurBlackList = false;

    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;

    private boolean mDisableSwipe;

    private HomeStackBoundsListener mHomeStackBoundsListener;
    private RecentsAnimationCallback mRecentsAnimationCallback;

    /*stagesplit and mulitwindow related*/
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;
    protected boolean mIsSwipeForStagedSplit;

    private boolean mHasReloadTask;

    private boolean mMotionPaused;

    private boolean mFirstUpdateTaskBounds;

    private boolean mCanBreakAppLaunchAnim;

    private boolean mRotationAndCurrentBoundsError;

    private boolean mForceReturnToCenter;

    private boolean mShouldTransformRectForLandscape;

    private float mRecentsTaskScale;

    protected Task mTaskToLaunch;

    private boolean mWaitingRecentsAnimationFinish;
    private boolean mWaitingRecentsFinishedToApp;
    private boolean mWaitingCancelCallback;
    private volatile boolean mHasRecentsAnimationCallback;
    private RecentsAnimationTracker mRecentsAnimationTracker;

    private Runnable mCancelRecentsAnimationRunnable;
    private final Runnable mFrameworkCallbackTimeOutRecordTask;
    private Runnable mResetForAppLaunchedTask;

    private TransitionBlurType mTransitionBlurType;
    private boolean mHasBreakAppLaunchAnim;
    private GestureEndTarget mEndTargetTarget;

    private long mLastDownTime;

    private VivoClipAnimationHelper mClipAnimationHelper;
    private VivoClipAnimationHelper.TransformParams mTransformParams;

    private float mWindowCornerRadius;
    private float mTaskCornerRadiusPx;

    private GestureSwipeDirection mSwipeDirection;

    @Override
    public void onGestureStarted(GestureSwipeDirection gestureSwipeDirection, IMultiWindowGestureHandler iMultiWindowGestureHandler) {
        LogUtils.i(TAG, "onGestureStarted: swipeDirection=" + gestureSwipeDirection);

        // This is set in onMotionDown. A gesture whose down was ignored must not start any
        // animation work.
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onGestureStarted: waiting recents animation to finish.");
            return;
        }

        mSwipeDirection = gestureSwipeDirection;
        mMultiWindowGestureHandler = iMultiWindowGestureHandler;
        if (mMultiWindowGestureHandler != null) {
            mMultiWindowGestureHandler.onGestureStarted();
        }

        // The legacy boost applies only to real gestures, and only when the BOOST_V2 path is off.
        // With BOOST_V2 on, onMotionDown requests the boost instead.
        if (!FeatureUtils.BOOST_V2 && mIsGesture && mLauncherInterface != null) {
            mLauncherInterface.boost(1000, true);
        }

        if (gestureSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL) {
            // This assumes mQuickSwitchSystemBarController and mTransformParams were created by an
            // earlier down in STATE_IN_APP.
            mQuickSwitchSystemBarController.finishFakeStatusBarAnim(mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
        }

        sendGestureStartBroadcast(gestureSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL);

        VivoPemStrategyUtils.get(this.mContext).setUpSlideStatus(1);

        ScreenSplitHelper.get(mContext).checkDismissSplitBlur();
    }

    @Override
    public void onMotionDown(boolean isGesture, boolean isFromRecentsSlice, boolean disableQuickSwitch, ActivityManager.RunningTaskInfo runningTaskInfo, HomeStackBoundsListener homeStackBoundsListener, RecentsAnimationCallback recentsAnimationCallback) {
        LogUtils.i(TAG, "------------------------------------");

        mIsSwipeForStagedSplit = LauncherSplitScreenListener.isStagedSplit(this.mContext);

        // The 500 ms gap is measured from the last down that was accepted. Downs that return early
        // above never update mLastDownTime.
        boolean enoughTimeGap = SystemClock.elapsedRealtime() - mLastDownTime > 500;
        boolean hasCancelTask = mMainThreadHandler.hasCallbacks(mCancelRecentsAnimationRunnable);

        LogUtils.i(TAG, "onMotionDown: mCurrentState=" + mCurrentState + ", isGesture=" + isGesture  + ", disableQuickSwitch=" + disableQuickSwitch + ", runningTask=" + runningTaskInfo.baseActivity
                + ", mWaitingRecentsFinishedToApp=" + mWaitingRecentsFinishedToApp + ", isSwipeForStagedSplit=" + mIsSwipeForStagedSplit
                + ", enoughTimeGap=" + enoughTimeGap + ", hasCancelTask=" + hasCancelTask);

        // A new down is ignored while an earlier recents animation is still settling, unless the
        // current state is TO_APP_ANIMATING, because that state is handled by its own branch
        // below. The down is ignored if a cancel is still queued, if a framework cancel callback
        // is pending, if the animation is finishing back to the app, or if it comes within 500 ms
        // of the last down while the app-launch animation cannot be broken.
        mWaitingRecentsAnimationFinish = mCurrentState != GestureState.STATE_TO_APP_ANIMATING
                && (hasCancelTask || (!enoughTimeGap && !canBreakAppLaunchAnim()) || mWaitingCancelCallback || mWaitingRecentsFinishedToApp);
        // Waiting for the finish-to-app callback blocks the down even in TO_APP_ANIMATING. The
        // line above exempts that state, so this second step is needed to cover it.
        mWaitingRecentsAnimationFinish = mWaitingRecentsAnimationFinish || mWaitingRecentsFinishedToApp;
        // Once set, this flag makes onGestureStarted, onMotionPauseChanged and onMotionTap return
        // early, so the rest of the gesture is dropped.
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionDown: waiting recents animation to finish.");
            return;
        }

        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(this.mContext).requireBoost(1000);
        }

        mTaskCornerRadiusPx = TaskCornerRadius.get(this.mContext, 1);

        // This is stamped only after the wait check, so rejected downs do not extend the 500 ms
        // window.
        mLastDownTime = SystemClock.elapsedRealtime();

        mOverviewInterface = ServiceHolder.provideOverviewService();
        mLauncherInterface = ServiceHolder.provideLauncherService();
        mISfAnimaInterface = ServiceHolder.provideSfAnimaService();

        mIsGesture = isGesture;
        mIsFromRecentsSlice = isFromRecentsSlice;
        mDisableQuickSwitch = disableQuickSwitch;

        SelriLioProvider selriLioProvider = SelriLioProvider.get(this.mContext);
        BlurParamProvider blurParamProvider = BlurParamProvider.INSTANCE;
        // These are static fields that are reloaded on every accepted down. As a result, every
        // instance sees the values from the most recent down.
        DYNAMIC_BLUR_PREPARE_CLARITY = blurParamProvider.getBlurClarity();
        RECT_SCALE_MINIMUM = selriLioProvider.getRectScaleMinimum();
        mDisableSwipe = false;
        mHomeStackBoundsListener = homeStackBoundsListener;
        mRecentsAnimationCallback = recentsAnimationCallback;
        mMotionPaused = false;
        mFirstUpdateTaskBounds = true;
        mCanBreakAppLaunchAnim = false;
        mEnterRecentsAction = null;
        mRotationAndCurrentBoundsError = false;

        if (mOverviewInterface != null) {
            mSpaceSizeBetweenTasks = mOverviewInterface.getSpaceSizeBetweenTasks(DoubleGestureManager.getInstance().getTouchRotation());
            mAppWindowSimulator = mOverviewInterface.getAppWindowSimulator();
        }

        // WALLPAPER_PREPARE_SCALE is only set when the launcher supports scaling. Otherwise it
        // keeps the value from an earlier down, or its initial 1.0.
        if (mLauncherInterface != null && mLauncherInterface.supportLauncherScale()) {
            LAUNCHER_PREPARE_SCALE_NORMAL_MODE = blurParamProvider.getLauncherScale();
            WALLPAPER_PREPARE_SCALE = selriLioProvider.getRectWallpaperStartScale();
        } else {
            LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 1.0f;
        }

        // Per-gesture setup runs only when the app is idle. In the animating states the previous
        // animation and its controller are kept, so the new touch can take it over.
        if (mCurrentState == GestureState.STATE_IN_APP) {
            mShouldTransformRectForLandscape = shouldTransformRectForLandscape();

            mHasReloadTask = false;
            mOverviewPrepared = false;
            // This is computed again here, after the flag was reset to false above. If the launch
            // animation cannot be broken, the launcher is asked to end its app-launch recents
            // animation first.
            mCanBreakAppLaunchAnim = canBreakAppLaunchAnim();
            if (!mCanBreakAppLaunchAnim && mLauncherInterface != null) {
                mLauncherInterface.endAppLaunchRecentsAnimationIfNeeded();
            }

            mHasBreakAppLaunchAnim = false;
            mEndTargetTarget = null;
            if (mIsSwipeForStagedSplit) {
                mRunningTaskInfos = SplitScreenUtils.getSplitScreenTaskInfos(this.mContext);
            }

            // This must be set before resolveRunningTaskInfo and the camera checks below, because
            // they read mRunningTaskInfo.
            mRunningTaskInfo = runningTaskInfo;
            resolveRunningTaskInfo();

            //end the last animation first.
            if (mAnimationController != null) {
                mAnimationController.endAppToHomeWallpaperScaleAnim();
                mAnimationController.endAppToAppAnim();
            }

            mAnimationController = new VivoGestureAnimationController(mContext);
            mAnimationController.updateSelriLioProvider(selriLioProvider);
            mWindowCornerRadius = getCornerRadius();
            mRecentsTaskScale = getRecentsTaskScale();
            // This is rebuilt for each new controller. onGestureStarted calls it for vertical
            // swipes, so onGestureStarted relies on a prior STATE_IN_APP down.
            mQuickSwitchSystemBarController = new QuickSwitchSystemBarController(mContext, mAnimationController);
            // Without an input consumer no wrapper is created, and mRecentsAnimationWrapper keeps
            // its previous value or stays null.
            if (mInputConsumerController != null) {
                mRecentsAnimationWrapper = new RecentsAnimationWrapper(mInputConsumerController,
                        () -> createNewInputProxyHandler());
            }

            mIsInDynamicBlurBlackList = false;
            if (mLauncherInterface != null) {
                // The blacklist lookup must come before getTransitionBlurType, which is evaluated
                // just after it.
                mIsInDynamicBlurBlackList = mLauncherInterface.isInDynamicBlurBlackList(mHandledTaskPackageName);
            }

            mTransitionBlurType = getTransitionBlurType();

            // Camera tasks may force 60 or 90 fps while the gesture runs. The 90 fps switch is
            // skipped when the screen is already at 90.
            if (TaskUtils.isCameraTask(mRunningTaskInfo)) {
                if (FeatureUtils.FEATURE_CAMERA_RATE60) {
                    // For a non-gesture touch with a static-blur-only transition, the static blur
                    // is dismissed before the rate changes.
                    if (!mIsGesture && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_STATIC_BLUR) {
                        showStaticBlur(false);
                    }
                    RefreshRateUtils.setFps60Mode(true, false);
                }

                if (FeatureUtils.FEATURE_CAMERA_RATE90) {
                    VivoUpdateMonitor vivoUpdateMonitor = VivoUpdateMonitor.getInstance(this.mContext);
                    if (vivoUpdateMonitor.getScreenRefreshRate() != 90) {
                        RefreshRateUtils.setFps90Mode(true, false);
                    }
                }
            } else if (FeatureUtils.FEATURE_SYSUI_PANEL_RATE60 && (TouchInteractionService.sNofiVisible || TouchInteractionService.sQuickSettingsVisible)) {
                RefreshRateUtils.setFps60Mode(true, false);
            }

            // When hiding is enabled, the overlay is always hidden for real, and a task is queued
            // to run once the launcher resumes. The visible overlay is hidden first only if one is
            // showing.
            if (FeatureUtils.FEATURE_HIDE_MIRAFEN) {
                if (VivoLauncherHelper.INSTANCE.get(this.mContext).isInMirafen()) {
                    VivoLauncherHelper.INSTANCE.get(this.mContext).hideMirafenOverlay();
                }
                VivoLauncherHelper.INSTANCE.get(this.mContext).realHideMirafenOverlay();
                VivoLauncherHelper.INSTANCE.get(this.mContext).runTaskAfterLauncherResumed(() -> onLauncherResumedAfterMirafen());
            } else if (FeatureUtils.FEATURE_CAMERA_RATE60) {
                if (VivoLauncherHelper.INSTANCE.get(this.mContext).isInMirafen() &&
                        TaskUtils.isEarlyHideMirafenTask(mRunningTaskInfo)) {
                    VivoLauncherHelper.INSTANCE.get(this.mContext).hideMirafenOverlay();
                }
            }

            startTouchTrackingForWindowAnimation();
        } else if (mCurrentState == GestureState.STATE_TO_HOME_ANIMATING
                || mCurrentState == GestureState.STATE_TO_RECENTS_ANIMATING) {
            // pass, no special logic here
        } else if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            // A touch during the return-to-app animation gives the current home stack bounds back
            // straight away. It also cancels the pending reset so that the running animation can
            // be reused.
            if (mHomeStackBoundsListener != null) {
                mHomeStackBoundsListener.onHomeStackBounds(mHomeStackBounds);
            }
            mQuickSwitchSystemBarController.cancelTriggerSystemBarAnim();
            if (mMainThreadHandler.hasCallbacks(mResetForAppLaunchedTask)) {
                mMainThreadHandler.removeCallbacks(mResetForAppLaunchedTask);
            }
        }

        // This is evaluated for every accepted down, whatever the state.
        mForceReturnToCenter = forceReturnToCenter();
    }

    @Override
    public void onMotionPauseChanged(boolean isPaused) {
        LogUtils.i(TAG, "onMotionPauseChanged: isPaused=" + isPaused + ", mHasReloadTask=" + mHasReloadTask);
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionPauseChanged: waiting recents animation to finish.");
            return;
        }

        // The pause state feeds checkOtherTaskShouldAttach, which decides whether neighbouring
        // tasks join the animation.
        mMotionPaused = isPaused;
        checkOtherTaskShouldAttach();
    }

    @Override
    public void onMotionTap() {

        LogUtils.i(TAG, "onMotionTap: mCurrentState=" + mCurrentState + ", mCanBreakAppLaunchAnim=" + mCanBreakAppLaunchAnim);
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.GESTURE_TAP);
        }

        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionTap: waiting recents animation to finish.");
            return;
        }

        // After a tap, home stack bounds are no longer reported to the listener.
        mHomeStackBoundsListener = null;

        if (mCurrentState == GestureState.STATE_IN_APP) {
            cancelRecentsAnimtionForMotionTap();
        } else if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            LogUtils.i(TAG, "onMotionTap: STATE_TO_APP_ANIMATING. mTaskToLaunch=" + mTaskToLaunch);
            // With no target task, the to-app animation cannot complete, so the recents animation
            // is cancelled instead.
            if (mTaskToLaunch != null) {
                onToAppAnimationEnd();
            } else {
                cancelRecentsAnimtionForMotionTap();
            }
        }

        // This releases the boost taken in onMotionDown when BOOST_V2 is on.
        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(this.mContext).releaseBoost();
        }
    }

    @Override
    public void onRecentsAnimationCanceled() {
        // The exception is logged only to record the caller's stack.
        LogUtils.w(TAG, "onRecentsAnimationCanceled", new Exception());
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.RECENTS_ANIM_CANCELED);
        }

        // This is set before any cleanup, so a thread waiting on it sees that the framework
        // answered. The field is volatile for this reason.
        mHasRecentsAnimationCallback = true;
        mRecentsAnimationTracker.onRecentsAnimationCanceled();
        if (mRecentsAnimationWrapper != null) {
            // The wrapper is detached and dropped. The next down in STATE_IN_APP builds a new one.
            mRecentsAnimationWrapper.setController(null);
            mRecentsAnimationWrapper = null;
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.resetRecents(false);
        }
        if (mRecentsAnimationCallback != null) {
            mRecentsAnimationCallback.onRecentsAnimationCancelled();
        }

        VivoLauncherHelper.INSTANCE.get(this.mContext).showStatusBar();

        recoverLauncherUI();
        finishRecentsNoDisplayActivityIfNeeded();
        // The state goes back to IN_APP only after the launcher UI has been recovered. That lets
        // the next down take the full setup path.
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        mWaitingCancelCallback = false;
        // The cancel arrived, so the timeout record task is no longer needed.
        mMainThreadHandler.removeCallbacks(mFrameworkCallbackTimeOutRecordTask);
        // This releases any 60 or 90 fps mode requested in onMotionDown.
        RefreshRateUtils.release();

        if (FeatureUtils.FEATURE_HIDE_MIRAFEN) {
            VivoLauncherHelper.INSTANCE.get(this.mContext).realShowMirafenOverlay();
        }
    }

}
