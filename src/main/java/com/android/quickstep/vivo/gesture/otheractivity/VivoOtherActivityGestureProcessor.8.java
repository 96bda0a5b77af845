/*
 * Runs the window animation for a navigation gesture that begins over another app, from finger
 * down to the point where the system recents animation is finished toward the app, home or
 * recents. onMotionDown first decides whether an earlier recents animation is still settling; if
 * it is, mWaitingRecentsAnimationFinish makes every later gesture callback return early. Otherwise
 * it resets the per-gesture fields and, when idle in an app, builds a new animation controller and
 * RecentsAnimationWrapper. Gesture end, tap and cancel then act through that wrapper and
 * mCurrentState. The finish methods hand the result back through the wrapper's finish and the
 * RecentsAnimationCallback.
 */
package com.android.quickstep.vivo.gesture.otheractivity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.utils.SplitScreenUtils;
import com.android.quickstep.utils.LauncherSplitScreenListener;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.util.VivoPemStrategyUtils;
import com.android.quickstep.vivo.ScreenSplitHelper;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.quickstep.vivo.gesture.TransitionBlurType;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.InputConsumerController;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.ffpmcollect.collector.FfpmCollector;
import com.evmerel.launcher2.search.SearchFragment;
import com.evmerel.launcher2.util.DeviceUtils;

/**
 * 此类为其它任务手势动画的统一控制类,
 * 动效由VivoGestureAnimationController控制
 */
public class VivoOtherActivityGestureProcessor implements SwipeAnimationTargetSet.SwipeAnimationListener,
        IOtherActivityGestureProcessor {
    public static String TAG = "VivoOtherActivityGestureProcessor";

    /**
     * Default start scale for the wallpaper. It is static, so it is shared by all instances, and
     * each accepted onMotionDown overwrites it from SelriLioProvider.
     */
    private static float WALLPAPER_PREPARE_SCALE = 1.1f;
    /**
     * Has no explicit value, so it holds 0f until the first accepted onMotionDown loads it from
     * SelriLioProvider.
     */
    private static float DYNAMIC_BLUR_PREPARE_CLARITY;

    /**
     * Lowest rect scale, reloaded from SelriLioProvider on each accepted down just like the two
     * fields above.
     */
    private static float RECT_SCALE_MINIMUM = 0.1f;

    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    /**
     * Records a framework callback timeout; onRecentsAnimationCanceled removes it from the main
     * handler once the cancel callback has arrived.
     */
    private final Runnable mFrameworkCallbackTimeOutRecordTask = () -> FfpmCollector.recordFrameworkCallbackTimeout();

    private float mRecentsTaskScale;
    private float mWindowCornerRadius;
    private float mSpaceSizeBetweenTasks;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private VivoClipAnimationHelper.TransformParams mTransformParams;
    protected ILauncherInterface mLauncherInterface;
    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    private IOtherActivityGestureProcessor.RecentsAnimationCallback mRecentsAnimationCallback;
    protected IOverviewInterface mOverviewInterface;
    private HomeStackBoundsListener mHomeStackBoundsListener;
    protected AppWindowSimulator mAppWindowSimulator;
    protected Task mTaskToLaunch;
    protected boolean mIsSwipeForStagedSplit;
    private boolean mShouldTransformRectForLandscape;
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected Handler mMainThreadHandler;
    private Context mContext;

    /**
     * Upper bounds on absolute velocity, applied in onGestureEnded; with mMaxYVelocity 8000, a
     * yVelocity of -9500 becomes -8000, while 3000 passes through unchanged.
     */
    private float mMaxYVelocity;
    private float mMaxXVelocity;

    private RectF mHomeStackBounds = new RectF();

    private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;

    private boolean mDisableSwipe;
    private GestureEndTarget mEndTargetTarget;
    /**
     * Checked on each down; while true, a new gesture is held off until the pending cancel
     * callback arrives and clears it.
     */
    private boolean mWaitingCancelCallback = false;
    /**
     * Set by finishRecentsAnimationToApp and cleared either by its finish callback or after 100
     * ms, whichever comes first.
     */
    private boolean mWaitingRecentsFinishedToApp = false;

    private boolean mForceReturnToCenter;
    private VivoGestureAnimationController mAnimationController;
    private boolean mIsFolderScreenOpenState;
    private boolean mIsGesture;
    private boolean mIsFromRecentsSlice;
    private boolean mDisableQuickSwitch;

    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;
    private InputConsumerController mInputConsumerController;

    // 当前状态
    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    /**
     * Package looked up against the dynamic blur blacklist on each down that starts from
     * STATE_IN_APP.
     */
    private String mHandledTaskPackageName;
    // 是否在动态模糊黑名单内
    private boolean mIsInDynamicBlurBlackList;

    private boolean mHasBreakAppLaunchAnim;
    // 是否可以打断应用启动动效
    private boolean mCanBreakAppLaunchAnim;
    /**
     * Elapsed realtime of the last accepted down; the finish methods reset it to 0, so the next
     * down always passes the 500 ms timeout check.
     */
    private long mLastDownTime;
    /**
     * Marked volatile so a write made on one thread is seen on another; onRecentsAnimationCanceled
     * sets it back to true.
     */
    private volatile boolean mHasRecentsAnimationCallback = true;
    /**
     * Worked out again on every down; while true, onGestureStarted, onGestureEnded,
     * onMotionPauseChanged and onMotionTap all return without acting.
     */
    private boolean mWaitingRecentsAnimationFinish;
    /**
     * Removed from the main handler when a new down arrives during STATE_TO_APP_ANIMATING, so the
     * new gesture is not reset under it.
     */
    private Runnable mResetForAppLaunchedTask = new Runnable() {
        @Override
        public void run() {
            resetForAppLaunched();
        }
    };
    // 是否尚未更新过bounds
    private boolean mFirstUpdateTaskBounds;
    // 手势是否暂停
    private boolean mMotionPaused;
    /**
     * Both flags are cleared on each down that starts from STATE_IN_APP.
     */
    private boolean mHasReloadTask;
    private boolean mOverviewPrepared;

    /**
     * Cleared on every accepted down, so an action left over from an earlier gesture never runs
     * for the new one.
     */
    private Runnable mEnterRecentsAction;
    private RecentsAnimationTracker mRecentsAnimationTracker = new RecentsAnimationTracker();


    // 左下角命中区域
    private final RectF leftBottomCheckRectF = new RectF(0, 0, 50, 30);

    // Step1: 手指按下
    @Override
    public void onMotionDown(boolean isGesture, boolean isFromRecentsSlice, boolean disableQuickSwitch, ActivityManager.RunningTaskInfo runningTaskInfo, HomeStackBoundsListener listener, RecentsAnimationCallback recentCallback) {
        LogUtils.i(TAG, "------------------------------------");
        // 是否分屏初始化
        mIsSwipeForStagedSplit = LauncherSplitScreenListener.isStagedSplit(mContext);
        LogUtils.i(TAG, "onMotionDown: mCurrentState=" + mCurrentState +
                ", isGesture=" + isGesture + ", disableQuickSwitch=" + disableQuickSwitch +
                ", runningTask=" + runningTaskInfo.baseActivity + ", mWaitingRecentsFinishedToApp=" + mWaitingRecentsFinishedToApp +
                ", isSwipeForStagedSplit=" + mIsSwipeForStagedSplit);

        // 如果离上次触摸时间>500ms
        boolean timeoutAfterDowned = SystemClock.elapsedRealtime() - mLastDownTime > 500;
        // A cancel runnable still waiting on the main handler means the previous cancel has not
        // been processed yet.
        boolean hasCancelCallbacks = mMainThreadHandler.hasCallbacks(mCancelRecentsAnimationRunnable);
        // Outside STATE_TO_APP_ANIMATING, the new gesture waits if a cancel is pending, if this
        // down comes within 500 ms of the last one while the launch animation cannot be broken, or
        // if a cancel or finish-to-app callback is still due.
        mWaitingRecentsAnimationFinish = mCurrentState != GestureState.STATE_TO_APP_ANIMATING
                && (hasCancelCallbacks
                || (!timeoutAfterDowned && !canBreakAppLaunchAnim()) || mWaitingCancelCallback || mWaitingRecentsFinishedToApp);
        // The OR makes a pending finish-to-app block even in STATE_TO_APP_ANIMATING; for example,
        // in that state with mWaitingRecentsFinishedToApp true, the line above gives false and
        // this line turns it to true.
        mWaitingRecentsAnimationFinish |= mWaitingRecentsFinishedToApp;
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionDown: waiting recents animation to finish.");
            return;
        }
        RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(true, false);
        // The timestamp is updated only for downs that are accepted, never for the ones rejected
        // above.
        mLastDownTime = SystemClock.elapsedRealtime();
        // 获取Service以便与ls交互
        mOverviewInterface = ServiceHolder.provideOverviewService();
        mLauncherInterface = ServiceHolder.provideLauncherService();

        mIsGesture = isGesture;
        mIsFromRecentsSlice = isFromRecentsSlice;
        mDisableQuickSwitch = disableQuickSwitch;

        SelriLioProvider selriLioProvider = SelriLioProvider.get(mContext);
        // Writes the static tuning values, so the change reaches every instance and not just this
        // gesture.
        WALLPAPER_PREPARE_SCALE = selriLioProvider.getRectWallpaperStartScale();
        DYNAMIC_BLUR_PREPARE_CLARITY = selriLioProvider.getRectStartBlurClarity();
        RECT_SCALE_MINIMUM = selriLioProvider.getRectScaleMinimum();

        // Per-gesture flags are reset here on every accepted down, whatever the current state.
        mDisableSwipe = false;
        // 设置监听回调
        mHomeStackBoundsListener = listener;
        mRecentsAnimationCallback = recentCallback;
        mMotionPaused = false;
        // onGestureEnded passes the negation of this flag as hasUpdateCurrentBounds, so it stays
        // true until task bounds are updated at least once.
        mFirstUpdateTaskBounds = true;
        mCanBreakAppLaunchAnim = false;
        mEnterRecentsAction = null;

        VivoDisplayHelper displayHelper = VivoDisplayHelper.get(mContext);
        Point displayDim = displayHelper.getRealSize();
        // The hit area reaches past the screen edges to x -50..60 and y from height-30 to
        // height+20; for a height of 2400, y spans 2370..2420.
        leftBottomCheckRectF.set(-50, displayDim.y - 30, 60, displayDim.y + 20);

        mIsFolderScreenOpenState = LauncherEnvironmentManager.getInstance().isFolderScreenOpen();

        if (mOverviewInterface != null) {
            int rotation;
            // While the double gesture feature is on and transforming, the touch rotation takes
            // the place of the display rotation.
            if (DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().shouldTransform())
                rotation = DoubleGestureManager.getInstance().getTouchRotation();
            else
                rotation = displayHelper.getDisplayRotaion();
            // When mOverviewInterface is null, these two fields keep whatever values an earlier
            // gesture left in them.
            mSpaceSizeBetweenTasks = mOverviewInterface.getSpaceSizeBetweenTasks(rotation);
            mAppWindowSimulator = mOverviewInterface.getAppWindowSimulator();
        }
        // 根据状态初始化各参数
        switch (mCurrentState) {
            // Full setup happens only when no animation is running; the animating states keep
            // their current controller.
            case STATE_IN_APP:
                mShouldTransformRectForLandscape = shouldTransformRectForLandscape();
                if (mLauncherInterface != null) {
                    mLauncherInterface.setShouldForceReturnHomeCenter();
                }
                mHasReloadTask = false;
                mOverviewPrepared = false;
                // This must be computed before the next check, which ends the last launch
                // animation only when it cannot be broken.
                mCanBreakAppLaunchAnim = canBreakAppLaunchAnim();

                // 不能打断上次的启动动效时结束它
                if (!mCanBreakAppLaunchAnim && mLauncherInterface != null) {
                    mLauncherInterface.endAppLaunchRecentsAnimationIfNeeded();
                }

                mHasBreakAppLaunchAnim = false;

                mEndTargetTarget = null;
                // 检查是否分屏界面
                if (mIsSwipeForStagedSplit) {
                    // Split task infos are refreshed only for staged split; otherwise the array
                    // from earlier is kept.
                    mRunningTaskInfos = SplitScreenUtils.getSplitScreenTaskInfos(mContext);
                }
                mRunningTaskInfo = runningTaskInfo;
                resolveRunningTaskInfo();
                // A controller that still exists has animations that never finished, so they are
                // ended before a new controller replaces it.
                if (mAnimationController != null) {
                    // 如果之前不为空说明没走完任何一条动画，停止他们
                    mAnimationController.endAppToHomeWallpaperScaleAnim();
                    mAnimationController.endAppToAppAnim();
                }
                // 初始化新的动画方案
                mAnimationController = new VivoGestureAnimationController(mContext);
                // 更新参数
                mAnimationController.updateSelriLioProvider(selriLioProvider);
                // 获取圆角半径
                mWindowCornerRadius = getCornerRadius();
                // 最近任务缩放比例
                mRecentsTaskScale = getRecentsTaskScale();
                mQuickSwitchSystemBarController = new QuickSwitchSystemBarController(mContext, mAnimationController);
                // 设置包装类
                if (mInputConsumerController != null) {
                    // The wrapper is created only when an input consumer controller is set; with
                    // no wrapper, onGestureEnded takes the path that returns to the current app.
                    mRecentsAnimationWrapper = new RecentsAnimationWrapper(mInputConsumerController, () -> createNewInputProxyHandler());
                }
                mIsInDynamicBlurBlackList = false;
                if (mLauncherInterface != null) {
                    // The blacklist flag is set before getTransitionBlurType is called on the next
                    // step.
                    mIsInDynamicBlurBlackList = mLauncherInterface.isInDynamicBlurBlackList(mHandledTaskPackageName);
                }
                mTransitionBlurType = getTransitionBlurType();

                startTouchTrackingForWindowAnimation();
                break;
            case STATE_TO_APP_ANIMATING:
                // A down during the animation back to the app gives the new listener the stored
                // home stack bounds right away and cancels the pending reset.
                if (mHomeStackBoundsListener != null) {
                    mHomeStackBoundsListener.onHomeStackBounds(mHomeStackBounds);
                }
                mQuickSwitchSystemBarController.cancelTriggerSystemBarAnim();
                // 取消待执行的重置任务
                if (mMainThreadHandler.hasCallbacks(mResetForAppLaunchedTask)) {
                    mMainThreadHandler.removeCallbacks(mResetForAppLaunchedTask);
                }
                break;
            // A down in the home or recents animating states changes nothing beyond the shared
            // resets above.
            case STATE_TO_HOME_ANIMATING:
                break;
            case STATE_TO_RECENTS_ANIMATING:
                break;
        }
        // Computed for every accepted down, whatever the state was.
        mForceReturnToCenter = forceReturnToCenter();
    }

    // 手指抬起
    @Override
    public void onGestureEnded(GestureEndTarget endTarget, float xVelocity, float yVelocity, float xVelocityPxPerMs, float yVelocityPxPerMs) {
        // Ignores the lift of a gesture that onMotionDown told to wait.
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onGestureEnded: waiting recents animation to finish.");
            return;
        }

        // 限制Y方向速度不超过最大速度
        if (yVelocity > mMaxYVelocity) {
            yVelocity = mMaxYVelocity;
        } else if (yVelocity < -mMaxYVelocity) {
            yVelocity = -mMaxYVelocity;
        }
        // Only the per-second velocities are clamped; the px-per-ms values pass through unchanged.
        float xVelPerSec = xVelocity;
        // 限制X方向速度不超过最大速度
        if (xVelPerSec > mMaxXVelocity) {
            xVelPerSec = mMaxXVelocity;
        } else if (xVelPerSec < -mMaxXVelocity) {
            xVelPerSec = -mMaxXVelocity;
        }
        float yVelPerSec = yVelocity;
        float xVelocityPxPerMs1 = xVelocityPxPerMs;
        float yVelocityPxPerMs1 = yVelocityPxPerMs;
        if (mLauncherInterface != null) {
            // 执行ls的boost方法
            mLauncherInterface.boost(1000);
        }
        LogUtils.i(TAG, "onGestureEnded: endTarget=" + endTarget + ", xVelPerSec=" + xVelPerSec
                + ", yVelPerSec=" + yVelPerSec + ", wVelPerSec=" + xVelocityPxPerMs + ", hVelPerSec=" + yVelocityPxPerMs + ", mCurrentState=" + mCurrentState);
        // Clearing the listener ends isInGestureProgress, so the finish methods are no longer
        // blocked.
        mHomeStackBoundsListener = null;
        if (mRecentsAnimationWrapper != null) {
            // Values are copied into effectively final locals so the lambda below can capture
            // them.
            boolean hasUpdateCurrentBounds = !mFirstUpdateTaskBounds;
            LogUtils.i(TAG, "onGestureEnd: hasUpdateCurrentBounds=" + hasUpdateCurrentBounds);
            float finalXVelPerSec = xVelPerSec;
            float finalYVelPerSec = yVelPerSec;
            // End handling is passed to the wrapper's runOnInit rather than called directly here.
            mRecentsAnimationWrapper.runOnInit(() -> handleNormalGestureEnd(hasUpdateCurrentBounds, endTarget, finalXVelPerSec, finalYVelPerSec, xVelocityPxPerMs1, yVelocityPxPerMs1));
        } else {
                // With no wrapper, the gesture is treated as a return to the current app: state
                // goes back to STATE_IN_APP, the end broadcast names CURRENT_APP, and the launcher
                // UI is restored.
                LogUtils.i(TAG, "onGestureEnd: mRecentsAnimationWrapper is null.");
            finishRecentsNoDisplayActivityIfNeeded();
            // 刷新横向锁定状态
            RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            sendGestureEndBroadcast(GestureEndTarget.CURRENT_APP.name);
            cancelRecentsAnimation();
            recoverLauncherUI();
        }
    }

    // 滑动开始后回调到此处处理，参数表示滑动方向
    //Step2: 手动滑动
    @Override
    public void onGestureStarted(GestureSwipeDirection swipeDirection) {
        LogUtils.i(TAG, "onGestureStarted: swipeDirection=" + swipeDirection);
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onGestureStarted: waiting recents animation to finish.");
            return;
        }
        mSwipeDirection = swipeDirection;
        if (mIsGesture && mLauncherInterface != null) {
            mLauncherInterface.boost(1000);
        }
        // Only a vertical swipe finishes the fake status bar animation; a horizontal quick switch
        // leaves it running.
        if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL) {// 上滑操作
            mQuickSwitchSystemBarController.finishFakeStatusBarAnim(mRecentsAnimationWrapper,
                    mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
        }
        // The broadcast flag is true only for a vertical swipe.
        sendGestureStartBroadcast(mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL);
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(1);

        ScreenSplitHelper.get(mContext).checkDismissSplitBlur();
    }

    /**
     * Acts only in STATE_TO_RECENTS_ANIMATING, ending the recents, wallpaper and fake and real bar
     * alpha animations; it logs an 8-frame caller stack in every case.
     */
    public void endAppToRecentsAnim() {
        LogUtils.e(TAG, "endAppToRecentsAnim: mCurrentState=" + mCurrentState + ",\n" + Debug.getCallers(8));
        if (mAnimationController != null && mCurrentState == GestureState.STATE_TO_RECENTS_ANIMATING) {
            // 停止相关动画
            mAnimationController.endAppToRecentsAnim();
            mAnimationController.endAppToHomeWallpaperScaleAnim();
            mAnimationController.endFakeStatusBarAlphaAnim();
            mAnimationController.endRealStatusBarAlphaAnim();
            mAnimationController.endFakeGestureBarAlphaAnim();
            mAnimationController.endRealGestureBarAlphaAnim();
        }
    }

    /**
     * Does nothing while a gesture is in progress. It sets mWaitingRecentsFinishedToApp for at
     * most 100 ms to block new downs, and nulls the wrapper at once, so a second call finds no
     * wrapper and has no effect.
     */
    protected void finishRecentsAnimationToApp(Runnable callback, int triggerType) {
        LogUtils.i(TAG, "finishRecentsAnimationToApp");
        if (isInGestureProgress()) {
            LogUtils.i(TAG, "In gesture progress.");
            return;
        }
        if (mRecentsAnimationWrapper != null) {
            mWaitingRecentsFinishedToApp = true;
            Runnable cancelWaitingFinishToAppRunnable = () -> mWaitingRecentsFinishedToApp = false;
            // This fallback clears the wait flag if the finish callback has not run within 100 ms.
            mMainThreadHandler.postDelayed(cancelWaitingFinishToAppRunnable, 100);
            mRecentsAnimationWrapper.finish(false /* toHome */, () -> {
                if (callback != null) {
                    callback.run();
                }
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide();
                }
                if (mRecentsAnimationCallback != null) {
                    mRecentsAnimationCallback.onRecentsAnimationToApp();
                    // The callback is cleared so that it is notified only once per animation.
                    mRecentsAnimationCallback = null;
                }
                // Resetting to 0 makes the next down count as timed out in onMotionDown.
                mLastDownTime = 0;
                mMainThreadHandler.removeCallbacks(cancelWaitingFinishToAppRunnable);
                mWaitingRecentsFinishedToApp = false;
            }, false /* sendUserLeaveHint */, triggerType);
            mRecentsAnimationWrapper = null;
        }
    }

    /**
     * Like the to-app path, but the swipe-to-home notification and the search close below run even
     * when there is no wrapper; an in-progress gesture makes it return before either.
     */
    protected void finishRecentsAnimationToHome(Runnable callback, boolean sendUserLeaveHint, int triggerType) {
        LogUtils.i(TAG, "finishRecentsAnimationToHome - sendUserLeaveHint: " + sendUserLeaveHint + ", mode: " + triggerType);
        if (isInGestureProgress()) {
            LogUtils.i(TAG, "In gesture progress.");
            return;
        }
        if (mRecentsAnimationWrapper != null) {
            mRecentsAnimationWrapper.finish(true /* toHome */, () -> {
                if (callback != null) {
                    callback.run();
                }
                if (mRecentsAnimationCallback != null) {
                    mRecentsAnimationCallback.onRecentsAnimationToHome();
                    mRecentsAnimationCallback = null;
                }
                mLastDownTime = 0;
            }, sendUserLeaveHint, triggerType);
            mRecentsAnimationWrapper = null;
        }
        // System UI is notified only when the device option is on and a context exists.
        if (DeviceUtils.isSwipeToHomeNotifyEnabled() && mContext != null) {
            SystemUiProxy.INSTANCE.get(mContext).notifySwipeToHomeFinished();
        }
        // 闭合搜索dialog
        if (Launcher.getLauncher() != null) {
            SearchFragment.getInstance().closeSearch(true, Launcher.getLauncher().getRootContainer(), "finishRecentsAnimationToHome");
        }
    }

    /**
     * True for every state except STATE_IN_APP, including the to-app animation.
     */
    public boolean isHandlingRecentsAnimation() {
        return mCurrentState != GestureState.STATE_IN_APP;
    }

    @Override
    public void onMotionPauseChanged(boolean motionPaused) {
        LogUtils.i(TAG, "onMotionPauseChanged: isPaused=" + motionPaused + ", mHasReloadTask=" + mHasReloadTask);
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionPauseChanged: waiting recents animation to finish.");
            return;
        }
        mMotionPaused = motionPaused;
        // Attachment of other tasks is checked again on each pause change.
        checkOtherTaskShouldAttach();
    }

    @Override
    public void onMotionTap() {
        // 点击事件的回调
        LogUtils.i(TAG, "onMotionTap: mCurrentState=" + mCurrentState
                + ", mCanBreakAppLaunchAnim=" + mCanBreakAppLaunchAnim);

        // The tap reaches the double gesture manager before the waiting check, so it sees taps
        // even while a gesture is blocked.
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.GESTURE_TAP);
        }

        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionTap: waiting recents animation to finish.");
            return;
        }
        if (mHomeStackBoundsListener != null) {
            mHomeStackBoundsListener = null;
        }
        RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);

        // A tap while animating back to an app with a task to launch ends that animation; other
        // animating states ignore the tap, while STATE_IN_APP, or the to-app state with no task,
        // cancels the recents animation.
        if (mCurrentState != GestureState.STATE_IN_APP) {
            switch (mCurrentState) {
                case STATE_TO_APP_ANIMATING:
                    LogUtils.i(TAG, "onMotionTap: STATE_TO_APP_ANIMATING. mTaskToLaunch=" + mTaskToLaunch);
                    if (mTaskToLaunch != null) {
                        onToAppAnimationEnd();
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        cancelRecentsAnimtionForMotionTap();
    }

    @Override
    public void onRecentsAnimationCanceled() {
        // The Exception object is logged only so the stack of the caller appears in the log.
        LogUtils.w(TAG, "onRecentsAnimationCanceled", new Exception());
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.RECENTS_ANIM_CANCELED);
        }
        mHasRecentsAnimationCallback = true;
        mRecentsAnimationTracker.onRecentsAnimationCanceled();

        if (mRecentsAnimationWrapper != null) {
            // The controller is detached from the wrapper before the wrapper is dropped.
            mRecentsAnimationWrapper.setController(null);
            mRecentsAnimationWrapper = null;
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.resetRecents(false);
        }
        if (mRecentsAnimationCallback != null) {
            mRecentsAnimationCallback.onRecentsAnimationCancelled();
        }
        recoverLauncherUI();
        finishRecentsNoDisplayActivityIfNeeded();
        RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);

        // 更新手势状态为STATE_IN_APP
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        // The cancel callback has now arrived, so downs are no longer blocked on it, and the
        // timeout record task is no longer needed.
        mWaitingCancelCallback = false;
        mMainThreadHandler.removeCallbacks(mFrameworkCallbackTimeOutRecordTask);
    }

    /**
     * True from the moment onMotionDown stores a listener until onGestureEnded or onMotionTap
     * clears it; the finish methods refuse to run during that time.
     */
    public boolean isInGestureProgress() {
        return mHomeStackBoundsListener != null;
    }
}
