/*
 * Runs the window, launcher, wallpaper, blur and system-bar animations for a swipe that starts
 * inside an app, using one shared instance for the whole process. onMotionDown resets the
 * per-gesture state and starts a recents animation, or takes over a running launch animation;
 * onRecentsAnimationStart records the target surfaces. Each updateCurrentAppBounds call then moves
 * the task window and advances the state machine held in mCurrentState. onGestureEnded picks an
 * end target (home, recents, a neighbouring app, the current app, small window or split screen)
 * and starts the matching end animation. Flags set by the separate end animations decide when
 * finishRecentsAnimation may run, and delayed main-thread runnables cover framework callbacks that
 * come late or never arrive.
 */
package com.android.quickstep.gesture.otheractivity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherOrWallpaperScaleHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ISfAnimaInterface;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.icontransition.IconTransitionHelper;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionHelper;
import com.android.quickstep.transition.windowtransition.MultiWindowWinTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionHelper;
import com.android.quickstep.transition.windowtransition.WinTransitionInfo;
import com.android.quickstep.utils.PackageHelper;
import com.android.quickstep.utils.RecentsAnimationListenerSet;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.LauncherApplication;

import java.util.HashSet;
import java.util.Set;

import com.evmerel.launcher2.util.DeviceUtils;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Surface;
import com.android.quickstep.Constants;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.launcher.LauncherInputConsumer;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.TaskInfoCompat;
import app.util3.LauncherUtilities;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.gesture.util.RmsManager;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FlipTemperatureHelper;
import com.android.quickstep.utils.FrozenNotifier;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Trace;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.systemui.shared.recents.model.ThumbnailData;
import ffpm.ExceptionReporter;
import android.util.Pair;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.utils.EarlyPauseAppUtils;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import android.graphics.Canvas;
import android.view.View;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.utils.DeferFrameUtils;
import com.android.quickstep.utils.QuickstepFrameDetector;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.systemui.shared.system.WindowCallbacksCompat;
import org.json.JSONException;
import org.json.JSONObject;
import app.locate.NewAppTracker;
import com.android.launcher3.anim.Interpolators;
import com.android.quickstep.gesture.GestureConfig;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import app.clone.CloneAppManager;
import android.os.AsyncTask;
import android.os.Debug;
import com.android.quickstep.SystemUiProxy;
import launcher.upslide.UpSlideServiceManager;
import android.os.SystemClock;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.selrilio.BlurParamProvider;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.recents.utils.SplitScreenUtils;
import com.android.quickstep.utils.LauncherSplitScreenListener;
import com.android.quickstep.util.RefreshRateUtils;
import android.view.animation.PathInterpolator;
import com.android.quickstep.doubleswipe.DoubleSwipeHelper;
import com.android.quickstep.recents.FenvaTecHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.android.quickstep.QuickstepConfiguration;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;

/**
 * Also registers itself as a swipe-animation listener, so onRecentsAnimationStart, onTaskAppeared
 * and onRecentsAnimationCanceled arrive here directly. Most fields are per-gesture state that
 * onMotionDown refreshes only when mCurrentState is STATE_IN_APP, so state from a gesture that is
 * still animating carries into the next touch.
 */
public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {

    /**
     * Listener that cancelRecentsAnimtionForMotionTap swaps in, in place of the processor, when a
     * tap arrives under shell transitions before the recents controller exists. When the animation
     * later starts, it finishes the animation straight away and cleans up, so the tap does not
     * leave the app under a recents transition.
     */
    public static class FinishImmediatelyHandler implements SwipeAnimationTargetSet.SwipeAnimationListener {
        private FinishImmediatelyHandler() {
        }

        @Override
        public void onRecentsAnimationStart(SwipeAnimationTargetSet targetSet) {
            // The finish and the cleanup are posted to the main executor's handler, so they run on
            // the main thread like the rest of the processor's state changes.
            Utilities.postAsyncCallbackNormal(Executors.MAIN_EXECUTOR.getHandler(), () -> {
                targetSet.controller.finish(false, false);
                // Looks the processor up through the shared instance because this nested class
                // holds no reference to it.
                VivoOtherActivityGestureProcessor processor = get(LauncherApplication.getInstance());
                processor.cleanupStateForMotionTap();
            });
        }

        @Override
        public void onRecentsAnimationCanceled() {

        }

    }

    private static final boolean DEBUG = false;
    /**
     * Not final: onMotionDown overwrites it with the blur provider's clarity on every touch, and
     * the value is shared by all instances.
     */
    private static float DYNAMIC_BLUR_PREPARE_CLARITY = 0.0f;
    /**
     * Velocity caps in dp per second. The constructor converts them to pixels with the display
     * density, and onGestureEnded clamps the fling velocities to them.
     */
    private static final float MAX_X_VELOCITY_DP_PER_SEC = 4000.0f;
    private static final float MAX_Y_VELOCITY_DP_PER_SEC = 10000.0f;
    public static String TAG = "VivoOtherActivityGestureProcessor";
    private static VivoOtherActivityGestureProcessor sInstance;
    /**
     * All-zero rect passed as both insets arguments when a transform has no insets to apply.
     */
    private static final RectF NON_INSETS = new RectF(0.0F, 0.0f, 0.0f, 0.0f);
    /**
     * Launcher scale applied by prepareLauncherUI. onMotionDown sets it from the blur provider
     * when the launcher supports scaling and back to 1 otherwise.
     */
    private static float LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 1.0f;
    /**
     * Start scale for the wallpaper. It is updated only when the launcher supports scaling, so in
     * other cases it keeps the value from an earlier gesture (1 before any update).
     */
    private static float WALLPAPER_PREPARE_SCALE = 1.0f;
    /**
     * Smallest fraction of the launch rect that updateFloatingIconView lets the floating icon
     * shrink to. onMotionDown refreshes it from the provider.
     */
    private static float RECT_SCALE_MINIMUM = 0.1F;
    private SurfaceControl appWindowSurfaceControl;
    private ValueAnimator mAlphaGestureBarAnim;
    // 手势动画控制器
    private VivoGestureAnimationController mAnimationController;
    /**
     * These seven flags are cleared together when an app-to-home style animation starts and set as
     * each part ends; finishAppToHomeIfNeeded completes only once every part it needs has ended.
     */
    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    protected AppWindowSimulator mAppWindowSimulator;
    private SyncRtSurfaceTransactionApplierCompat mApplierCompat;
    /**
     * While true, updateCurrentAppBounds returns before moving the window. It is set in
     * prepareLauncherUI and cleared after two drawn frames or a 50 ms fallback.
     */
    private boolean mBlockWaitDrawing;
    private boolean mCanBreakAppLaunchAnim;
    private float mCurrentRadiusPx;
    /**
     * Written from the background executor in the constructor and read on the main thread, hence
     * volatile.
     */
    private volatile boolean mDeviceHasDynamicBlurApk;
    private boolean mDisableQuickSwitch;
    private boolean mDisableSwipe;
    /**
     * End target picked for the current gesture; it is null from onMotionDown until
     * handleNormalGestureEnd sets it.
     */
    private GestureEndTarget mEndTargetTarget;
    /**
     * Deferred end action that runs once, from onOverviewPrepared or from the 200 ms forced
     * timeout, whichever comes first; both clear it afterwards.
     */
    private Runnable mEnterRecentsAction;
    /**
     * True until the first updateCurrentAppBounds of a gesture, which does the one-time UI
     * preparation; handleNormalGestureEnd also uses it to tell whether any bounds were applied.
     */
    private boolean mFirstUpdateTaskBounds;
    private boolean mForceReturnToCenter;
    private String mHandledTaskActivityName;
    private String mHandledTaskPackageName;
    private int mHandledTaskUserId;
    private boolean mHasBreakAppLaunchAnim;
    private boolean mHasRecoverLauncherUIToHome;
    private boolean mHasReloadTask;
    /**
     * Non-null for exactly as long as the finger is down: set in onMotionDown, cleared in
     * onGestureEnded and onMotionTap. isInGestureProgress depends on it.
     */
    private IOtherActivityGestureProcessor.HomeStackBoundsListener mHomeStackBoundsListener;
    @Nullable
    protected ISfAnimaInterface mISfAnimaInterface;
    @Nullable
    private InputConsumerController mInputConsumerController;
    private boolean mIsAppToAppBreakAnimRunning;
    private boolean mIsFromRecentsSlice;
    private boolean mIsGesture;
    private boolean mIsInDynamicBlurBlackList = false;
    private boolean mIsNeedLog;
    protected boolean mIsSwipeForStagedSplit;
    /**
     * Task target that is currently shown. onTaskAppeared replaces it and removes the previous one
     * from the controller.
     */
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    /**
     * Time of the last accepted down event. onMotionDown compares against it with a 500 ms gap,
     * and the finish callbacks reset it to 0 so the next touch is never refused as too close.
     */
    private long mLastDownTime;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    private boolean mMotionPaused;
    private IMultiWindowGestureHandler mMultiWindowGestureHandler;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    private boolean mOverviewPrepared;
    /**
     * Task id whose appearance confirms that a launch finished; it is compared against incoming
     * targets in onTaskAppeared.
     */
    private int mPendingLaunchTaskId;
    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;
    private IOtherActivityGestureProcessor.RecentsAnimationCallback mRecentsAnimationCallback;
    private RecentsAnimationListenerSet mRecentsAnimationCallbacks;
    private boolean mRecentsAnimationHasBeenTakenOver;
    @Nullable
    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    private float mRecentsTaskScale;
    private boolean mRotationAndCurrentBoundsError;
    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;
    private boolean mShouldTransformRectForLandscape;
    private float mSpaceSizeBetweenTasks;
    protected Task mTaskToLaunch;
    private boolean mToHomeAnimCanceled;
    /**
     * Set in onMotionDown when an earlier recents animation still has to settle; every later
     * gesture callback returns early while it is true.
     */
    private boolean mWaitingRecentsAnimationFinish;
    private SurfaceControl.Transaction transaction;
    /**
     * Kept as one instance so cancelRecentsAnimation can remove a pending copy before posting, and
     * onMotionDown can detect a pending cancel with hasCallbacks.
     */
    private Runnable mCancelRecentsAnimationRunnable = () -> runCancelRecentsAnimation();
    private RectF mTmpRect = new RectF();
    private RectF mHomeStackBounds = new RectF();
    private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
    /**
     * Task the gesture is animating. It starts as the running task and changes when
     * switchTaskToHandle retargets a neighbouring task; -1 before any gesture.
     */
    private int mHandledTaskId = -1;
    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    private RectF mCurrentTaskBounds = new RectF();
    private GestureArea mCurrentGestureArea = GestureArea.APP;
    /**
     * Fallback posted with a 200 ms delay so a deferred mEnterRecentsAction still runs if the
     * overview never reports it is prepared.
     */
    private Runnable mForceEnterRecentsTask = () -> forceEnterRecentsIfPending();
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    /**
     * True for 80 ms after a cancel is issued, or until the cancel callback arrives; onMotionDown
     * refuses touches while it is set.
     */
    private boolean mWaitingCancelCallback = false;
    /**
     * True from finishRecentsAnimationToApp until its callback runs or a 100 ms timeout passes;
     * onMotionDown refuses touches while it is set, even during STATE_TO_APP_ANIMATING.
     */
    private boolean mWaitingRecentsFinishedToApp = false;
    /**
     * False from startRecentsActivity until a start or cancel callback arrives. Without shell
     * transitions, a new start while it is false cancels the old animation instead. Volatile
     * because the boost executor writes it.
     */
    private volatile boolean mHasRecentsAnimationCallback = true;
    private RecentsAnimationTracker mRecentsAnimationTracker = new RecentsAnimationTracker();
    /**
     * Posted 50 ms ahead of the async start; startRecentsActivityAction removes it, so it records
     * a timeout only when the executor was slower than that.
     */
    private final Runnable mScheduleTimeOutRecordTask = DeviceUtils::recordScheduleTimeOut;
    /**
     * Posted 360 ms after startRecentsActivity; onRecentsAnimationStart and
     * onRecentsAnimationCanceled remove it, so it records only when the framework callback was
     * late.
     */
    private final Runnable mFrameworkCallbackTimeOutRecordTask = DeviceUtils::recordFrameworkCallbackTimeOut;
    /**
     * Ids seen in onTaskAppeared since the last recents start; reallyLaunchTask checks it to see
     * whether the launched task has already appeared.
     */
    private Set<Integer> mPreviouslyAppearedTaskIds = new HashSet<>();
    /**
     * Single instance so reallyLaunchTask can post it as a launch timeout and onTaskAppeared or
     * onMotionDown can remove it.
     */
    private Runnable mResetForAppLaunchedTask = new Runnable() {
        @Override
        public void run() {
            resetForAppLaunched();
        }
    };
    /**
     * Bounce flag for the next app-to-app animation; callers change it through setBounce.
     */
    private boolean mAppToAppAnimationNeedBounce = true;
    /**
     * Last gesture-bar alpha pushed to the launcher. A value of 0 is what verifyGestureAlpha and
     * showGestureBarSmoothly check before restoring the bar.
     */
    private float mAlphaGestureBar = 0.0f;
    private final FinishImmediatelyHandler mCleanupHandler = new FinishImmediatelyHandler();
    private Context mContext;
    protected Handler mMainThreadHandler;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private VivoClipAnimationHelper.TransformParams mTransformParams;
    private float mWindowCornerRadius;
    /**
     * Read from the same source as mWindowCornerRadius, but never overwritten per gesture, so
     * applyCurrentTaskBounds always blends from the full-screen radius.
     */
    private float mWindowCornerRadiusPx;
    private float mTaskCornerRadiusPx;
    /**
     * Pixel limits derived from the dp caps. Example: density 3 gives 12000 px/s for x and 30000
     * px/s for y.
     */
    private float mMaxXVelocity;
    private float mMaxYVelocity;
    private IconController mIconController;
    private WinTransitionHelper mWinTransitionHelper;
    private MultiWindowWinTransitionHelper mMultiWindowWinTransitionHelper;
    private IconTransitionHelper mIconTransitionHelper;
    private NotificationBadgeTransitionHelper mBadgeTransitionHelper;

    /**
     * Builds the helpers once for the lifetime of the shared instance. Per-gesture controllers are
     * created later, in onMotionDown.
     */
    public VivoOtherActivityGestureProcessor(Context context) {
        mContext = context;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mClipAnimationHelper = new VivoClipAnimationHelper(context, false);
        mTransformParams = new VivoClipAnimationHelper.TransformParams();
        // mWindowCornerRadius starts equal to the pixel radius, but onMotionDown replaces it with
        // getCornerRadius, while mWindowCornerRadiusPx stays at this value.
        mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(
                context.getResources());
        mWindowCornerRadiusPx = QuickStepContract.getWindowCornerRadius(
                context.getResources());
        mTaskCornerRadiusPx = TaskCornerRadius.get(mContext, 1);

        float density = context.getResources().getDisplayMetrics().density;
        mMaxXVelocity = MAX_X_VELOCITY_DP_PER_SEC * density;
        mMaxYVelocity = MAX_Y_VELOCITY_DP_PER_SEC * density;
        mIconController = IconController.getInstance(context);
        mWinTransitionHelper = WinTransitionHelper.getInstance(context);
        mMultiWindowWinTransitionHelper = MultiWindowWinTransitionHelper.getInstance();
        mIconTransitionHelper = IconTransitionHelper.getInstance(context);
        mBadgeTransitionHelper = NotificationBadgeTransitionHelper.getInstance(
                context);

        // The dynamic-blur package check runs off the main thread; its result is read only later,
        // when the recents end animation picks its defer-frame count.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mDeviceHasDynamicBlurApk = PackageHelper.isSupportDynamicBlur(context);
            }
        });
    }

    /**
     * Short form for plain window moves: the floating-icon rect is the bounds passed through the
     * double-gesture transform, with no insets and the apply-child-rect flag set, so the corner
     * radius is recomputed from scale where that feature is on.
     */
    private void applyCurrentTaskBounds(RectF bounds, float radius, float alphaFactor, float scaleFactor) {
        RectF restoreBounds = DoubleGestureManager.getInstance().transformCurrentAppBounds(bounds);
        applyCurrentTaskBounds(bounds, restoreBounds, NON_INSETS, NON_INSETS, radius, alphaFactor, scaleFactor, true, mTmpRect);
    }

    /**
     * Each of the four bar-alpha helpers writes alpha to one system-bar target of the current
     * target set, and only logs when no targets exist yet, so early animation frames are dropped
     * without error.
     */
    private void applyFakeGestureBarAlpha(float alpha) {
        RemoteAnimationTargetSet targetSet = getCurrentWrapperedTargetSet();
        if (targetSet != null) {
            mClipAnimationHelper.applyAlpha(targetSet.getFakeGestureBarTarget(), alpha);
        } else {
            LogUtils.e(TAG, "applyFakeGestureBarAlpha . targetSet is null");
        }
    }

    private void applyFakeStatusBarAlpha(float alpha) {
        RemoteAnimationTargetSet targetSet = getCurrentWrapperedTargetSet();
        if (targetSet != null) {
            mClipAnimationHelper.applyAlpha(targetSet.getFakeStatusBarTarget(), alpha);
        } else {
            LogUtils.e(TAG, "applyFakeStatusBarAlpha . targetSet is null");
        }
    }

    private void applyRealGestureBarAlpha(float alpha) {
        RemoteAnimationTargetSet targetSet = getCurrentWrapperedTargetSet();
        if (targetSet != null) {
            mClipAnimationHelper.applyAlpha(targetSet.getRealGestureBarTarget(), alpha);
        } else {
            LogUtils.e(TAG, "applyRealGestureBarAlpha . targetSet is null");
        }
    }

    private void applyRealStatusBarAlpha(float alpha) {
        RemoteAnimationTargetSet targetSet = getCurrentWrapperedTargetSet();
        if (targetSet != null) {
            mClipAnimationHelper.applyAlpha(targetSet.getRealStatusBarTarget(), alpha);
        } else {
            LogUtils.e(TAG, "applyRealStatusBarAlpha . targetSet is null");
        }
    }

    /**
     * The scale is always stored in the shared scale helper first. The surface or launcher is
     * updated only while the launcher reports state 0; otherwise the method stops after storing.
     */
    private void applyWallpaperScale(float scale) {
        VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext).setWallpaperScale(scale);

        // 0 is the launcher's normal state
        if (mLauncherInterface != null && mLauncherInterface.getLauncherState() != 0) {
            LogUtils.i(TAG, "applyWallpaperScale: Launcher is not in normal state.");
            return;
        }

        // useWallpaperTarget decides whether the wallpaper surface in the recents targets is
        // scaled directly or the launcher scales its own wallpaper.
        if (useWallpaperTarget()) {
            RemoteAnimationTargetSet targetSet = getCurrentWrapperedTargetSet();
            if (targetSet != null) {
                mClipAnimationHelper.applyScale(targetSet.getWallpaperTarget(), scale);
            } else {
                LogUtils.e(TAG, "applyWallpaperScale . targetSet is null");
            }
        } else {
            if (mLauncherInterface != null) {
                mLauncherInterface.setWallpaperScale(scale);
            }
        }
    }

    /**
     * Runs on the first bounds update when the gesture begins while a launch animation from the
     * launcher can still be broken into. Launch info is read through the launcher interface, and
     * each missing part ends the method with a log only.
     */
    private void breakAppLaunchAnim() {
        // 这里实际上是从Launcher页拉起了新app
        LogUtils.i(TAG, "breakAppLaunchAnim: mLauncherInterface=" + mLauncherInterface + ", mIsGesture=" + mIsGesture);

        if (mLauncherInterface == null) {
            LogUtils.e(TAG, "mLauncherInterface == null");
            return;
        }

        AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
        if (appLaunchInfo == null) {
            LogUtils.e(TAG, "appLaunchInfo == null");
            return;
        }

        RectFSpringAnim appOpenAnim = appLaunchInfo.appWindowAnim;
        if (appOpenAnim == null) {
            LogUtils.e(TAG, "appOpenAnim == null");
            return;
        }
        // For a non-gesture trigger, cancelling the launch spring leaves the app opened; running
        // the take-over action hands the animation to this processor after the not-finishable
        // controllers are cleared.
        if (!mIsGesture) {
            // 非手势拉起的话，这里break掉动画就等于这个app直接被打开
            appOpenAnim.cancel();
            if (appLaunchInfo.onRecentsAnimTakeOverAction != null) {
                VivoRecentsManager.INSTANCE.get(mContext).clearNotAbleFinishControllers();
                appLaunchInfo.onRecentsAnimTakeOverAction.run();
            }
            return;
        }

        // Entering the single break state makes later updateCurrentAppBounds calls retarget the
        // break animation instead of moving the window directly.
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_SINGLE);
        // The launch animation's start rect is the size the window transition is sized against
        // when the break begins.
        final RectF finalTargetRectF = appOpenAnim.getStartRect();

        VivoGestureAnimationController.GestureAnimationListener listener = new VivoGestureAnimationController.GestureAnimationListener() {
            @Override
            public void onSuccess() {
                breakingStateToNormalState();
            }

            // onStart cancels the launch spring and runs its take-over action only at the moment
            // the break animation actually starts, so the launch keeps drawing until then.
            @Override
            public void onStart() {
                appOpenAnim.cancel();
                AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
                if (appLaunchInfo.onRecentsAnimTakeOverAction != null) {
                    VivoRecentsManager.INSTANCE.get(mContext).clearNotAbleFinishControllers();
                    appLaunchInfo.onRecentsAnimTakeOverAction.run();
                }

                VivoDisplayHelper.get(mContext).getDisplayRotaion();
                RectF rectF = mClipAnimationHelper.getSourceStackBounds();
                float tmpW = rectF.width();
                float tmpH = rectF.height();
                // Feeds the source stack size and the launch start size to the window transition
                // helper. With two-handed mode transforming, the same sizes are fed again through
                // updateWindowFatter with the source width and height swapped.
                mWinTransitionHelper.updateSizeInfo(tmpW, tmpH, finalTargetRectF.width(),
                        finalTargetRectF.height());

                // 如果是开启了双手操作，这里需要进一步处理信息
                if (DoubleGestureFeatureOption.ENABLED &&
                        DoubleGestureManager.getInstance().shouldTransform()) {
                    mWinTransitionHelper.updateWindowFatter(tmpH, tmpW, finalTargetRectF.width(),
                            finalTargetRectF.height());
                }

                mWinTransitionHelper.updateIconType(mIconController.getOriginalIconType());
            }

            // Each frame goes through the window transition helper, which returns bounds, insets
            // and alpha; progress is passed as 0 and the child-rect flag as true.
            @Override
            public void onUpdate(float progress, RectF rectF, float radius, float velocity) {
                // app launch的break动画。
                mTmpRect.set(rectF);
                WinTransitionInfo info = mWinTransitionHelper.transit(false, mTmpRect, radius, velocity);
                applyCurrentTaskBounds(info.bounds, DoubleGestureManager.getInstance().transformCurrentAppBounds(info.bounds),
                        info.insets, info.realInsets, radius, info.alpha, 0, true, mTmpRect);
            }

            @Override
            public void onEnd() {

            }
        };

        // When the launch animation is mapped to the surface-flinger path and that switch is on,
        // the SF interface runs the break and receives startBreakAnimWithListener as its fallback;
        // otherwise the controller's own break animation runs.
        if (appOpenAnim.isSFAnimMapping() && mISfAnimaInterface != null) {
            if (mISfAnimaInterface.isSfSwitchOpen()) {
                mISfAnimaInterface.startBreakAnimForSFAnim(appOpenAnim, mAnimationController, mCurrentTaskBounds,
                        mWindowCornerRadius, listener, () -> startBreakAnimWithListener(listener));
                return;
            }
        }

        mAnimationController.startBreakAnim(appOpenAnim, null, mCurrentTaskBounds,
                mWindowCornerRadius, 1.0F, listener);
    }

    /**
     * Runs when the user touches again during a running app-to-app animation. It breaks out of
     * that animation and lets the window follow the finger again from where it was.
     */
    private void breakAppToAppAnim() {
        LogUtils.i(TAG, "breakAppToAppAnim: break app to app anim. mEndTargetTarget=" + mEndTargetTarget);
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_MULTI);

        RectFSpringAnim appToAppAnim = mAnimationController.getAppToAppAnim();
        RectF currRectF = appToAppAnim.getCurrentRect();

        // Shift the rect by one task width plus spacing toward the target task
        if (mEndTargetTarget != GestureEndTarget.CURRENT_APP) {
            final boolean isRtl = Utilities.isRtl(mContext.getResources());
            // Spacing is scaled by the current size. Example: spacing 60, current width 540, home
            // width 1080 gives offset 30; NEXT_APP in left-to-right layout shifts left by 570.
            float offset = mSpaceSizeBetweenTasks * currRectF.width() / mHomeStackBounds.width();

            if (mEndTargetTarget == GestureEndTarget.NEXT_APP) {
                if (isRtl) {
                    currRectF.offset(currRectF.width() + offset, 0);
                } else {
                    currRectF.offset(-currRectF.width() - offset, 0);
                }
            } else if (mEndTargetTarget == GestureEndTarget.PREV_APP) {
                if (isRtl) {
                    currRectF.offset(-currRectF.width() - offset, 0);
                } else {
                    currRectF.offset(currRectF.width() + offset, 0);
                }
            }
        }

        // On success the break state maps back to a moving state and the fake status bar animation
        // is finished; onStart marks mIsAppToAppBreakAnimRunning so a gesture end cancels the
        // legacy break animation.
        mAnimationController.startBreakAnim(appToAppAnim, currRectF,
                mCurrentTaskBounds, mWindowCornerRadius, 1.0F,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onSuccess() {
                        mIsAppToAppBreakAnimRunning = false;
                        breakingStateToNormalState();
                        mQuickSwitchSystemBarController.finishFakeStatusBarAnim(mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
                    }

                    @Override
                    public void onStart() {
                        mIsAppToAppBreakAnimRunning = true;
                        mAnimationController.cancelAppToAppAnim();
                        mQuickSwitchSystemBarController.changeFakeStatusBarAnimation();
                    }

                    @Override
                    public void onUpdate(float progress, RectF rectF, float radius, float velocity) {
                        applyCurrentTaskBounds(rectF, mWindowCornerRadius, 1.0F, 0.0F);
                    }

                    @Override
                    public void onEnd() {

                    }
                });
    }


    /**
     * Lazily creates the shared instance with double-checked locking on the class. A feature flag
     * chooses between this class and an alternative subclass, and the application context is
     * stored so no activity is held.
     */
    public static VivoOtherActivityGestureProcessor get(Context context) {
        if (sInstance == null) {
            synchronized (VivoOtherActivityGestureProcessor.class) {
                if (sInstance == null) {
                    if (LauncherUtilities.isFeatureFlagJ()) {
                        sInstance = new VivoOtherActivityGestureProcessor(context.getApplicationContext());
                    } else {
                        sInstance = new VivoOtherActivityGestureProcessorForQ(context.getApplicationContext());
                    }

                }
            }
        }
        return sInstance;
    }

    /**
     * Home stack bounds are the reference frame for all window rects. Minimized home bounds from
     * the targets are used only before Android 14; otherwise the full real display size is used.
     * Null targets leave the previous bounds unchanged.
     */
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
        // The bounds are then rotated for the two-handed touch rotation, so later calculations
        // share the rotation that touches arrive in.
        mHomeStackBounds.set(DoubleGestureManager.getInstance().transformBoundsForTouchRotation(mHomeStackBounds));
        LogUtils.i(TAG, "calculateHomeStackBounds: mHomeStackBounds=" + mHomeStackBounds
                + ", minimizedHomeBounds=" + minimizedHomeBounds);
    }

    /**
     * True only when launch info exists and reports it can be broken; onMotionDown captures this
     * once per gesture.
     */
    private boolean canBreakAppLaunchAnim() {
        return mLauncherInterface != null && mLauncherInterface.getAppLaunchInfo() != null
                && mLauncherInterface.getAppLaunchInfo().canBreak();
    }

    /**
     * Task corner radius divided by the recents scale for the current orientation. Example:
     * portrait, not split, task radius 20 gives about 32.8, so the radius after shrinking to 0.61
     * matches the task radius.
     */
    private float getCornerRadius() {
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPortrait = displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPortrait + ", splitScreen=" + fromSplitScreen);
        float surfaceScale = isPortrait ? (fromSplitScreen ? 0.55f : 0.61f) : 0.58f;
        return TaskCornerRadius.get(mContext, 1) / surfaceScale;
    }

    /**
     * Returns the same scale factors that getCornerRadius divides by: 0.61 portrait, 0.55 portrait
     * from split screen, 0.58 landscape.
     */
    private float getRecentsTaskScale() {
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPortrait = displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPortrait + ", splitScreen=" + fromSplitScreen);
        return isPortrait ? (fromSplitScreen ? 0.55f : 0.61f) : 0.58f;
    }

    /**
     * Treats the gesture as coming from split screen when the running task's windowing mode is 6,
     * unless the split check is disabled for this version, in which case it is always false.
     */
    private boolean fromSplitScreen() {
        if (LauncherUtilities.Version.isSplitScreenCheckDisabled()) {
            return false;
        }
        return TaskInfoCompat.getWindowingMode(mRunningTaskInfo) == 6;
    }

    /**
     * Returns null both when no wrapper exists and when it has no targets yet, so callers need
     * only one null check.
     */
    @Nullable
    private SwipeAnimationTargetSet getCurrentWrapperedTargetSet() {
        if (mRecentsAnimationWrapper == null || !mRecentsAnimationWrapper.hasTargets()) {
            LogUtils.e(TAG, "getCurrentWrapperedTargetSet . recentsAnimationWrapper is null");
            return null;
        }
        return mRecentsAnimationWrapper.targetSet;
    }

    /**
     * Drops the surface applier so later transforms stop going through the recents view, which
     * releaseOverviewInterface has just released.
     */
    private void cancelSyncTransactionApplier() {
        LogUtils.i(TAG, "cancelSyncTransactionApplier");
        mTransformParams.setSyncTransactionApplier(null);
        mApplierCompat = null;
    }

    /**
     * Debounced: a pending cancel is removed and a new one is posted 100 ms later, so repeated
     * calls lead to one framework cancel. onMotionDown treats a pending cancel as a reason to
     * wait.
     */
    private void cancelRecentsAnimation() {
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
        mMainThreadHandler.postDelayed(mCancelRecentsAnimationRunnable, 100);
    }

    /**
     * Undoes a gesture that ended as a tap. Under shell transitions a started controller is
     * finished to the app; if it has not started, the cleanup handler replaces this listener so
     * the start callback finishes it at once. Otherwise a debounced cancel is issued.
     */
    private void cancelRecentsAnimtionForMotionTap() {
        if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
            if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.getController() != null) {
                finishRecentsAnimationToApp(this::resetAfterMotionTap, 0);
            } else if (mRecentsAnimationCallbacks != null) {
                mRecentsAnimationCallbacks.removeListener(this);
                mRecentsAnimationCallbacks.addListener(mCleanupHandler);
            }
        } else {
            cancelRecentsAnimation();
        }
        // When the gesture had taken over a launch animation, the wrapper is cleaned up and
        // dropped here, and the launch info's animations are ended below.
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
     * Clears the up-slide status and finishes the no-display recents activity; without the newer
     * boost path, the launcher's CPU limit is released here as well.
     */
    private void finishRecentsNoDisplayActivityIfNeeded() {
        LogUtils.i(TAG, "finishRecentsNoDisplayActivityIfNeeded");
        if (!FeatureUtils.BOOST_V2 && mLauncherInterface != null) {
            mLauncherInterface.releaseCPULimitPerformance();
        }
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
    }

    /**
     * Adds the other recents tasks once the finger pauses over the recents area: a single moving
     * or single breaking state moves to its multi-task form after the recents view is shown.
     */
    private void checkOtherTaskShouldAttach() {
        LogUtils.i(TAG, "checkOtherTaskShouldAttach: mMotionPaused=" + mMotionPaused
                + ", mCurrentState=" + mCurrentState + ", mCurrentGestureArea=" + mCurrentGestureArea);
        if (mOverviewInterface == null) {
            return;
        }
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

    /**
     * Maps a break state to its moving state when the break animation ends. A multi break in the
     * home area detaches the task from recents and becomes single; in other areas it stays multi.
     */
    private void breakingStateToNormalState() {
        LogUtils.i(TAG, "breakingStateToNormalState: mCurrentState=" + mCurrentState + ", mCurrentGestureArea=" + mCurrentGestureArea);
        if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE) {
            updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI) {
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

    /**
     * Factory for the wrapper's input proxy. A touch during the to-home animation marks it
     * cancelled, which shouldSendHomeKeyBroadcast reads, and a running app-to-recents animation is
     * ended before the launcher consumer takes over input.
     */
    private InputConsumer createNewInputProxyHandler() {
        LogUtils.i(TAG, "createNewInputProxyHandler");
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            mToHomeAnimCanceled = true;
        }
        endAppToRecentsAnim();
        return new LauncherInputConsumer(mContext, true, true, true, null);
    }

    private boolean disableHorizontalSwipe() {
        return mDisableQuickSwitch;
    }

    /**
     * The icon must return to screen centre when the launcher is in multi-window mode or the
     * handled package is the up-slide package; onMotionDown stores the result.
     */
    private boolean forceReturnToCenter() {
        boolean launcherInMultiWindow = mLauncherInterface != null && mLauncherInterface.isLauncherInMultiWindowMode();
        boolean isUpSlidePkg = "com.vivo.upslide".equals(mHandledTaskPackageName);
        LogUtils.i(TAG, "forceReturnToCenter: launcherInMultiWindow=" + launcherInMultiWindow
                + " isUpSlidePkg=" + isUpSlidePkg);
        return launcherInMultiWindow || isUpSlidePkg;
    }

    /**
     * Completion point for every to-home style animation. It is a no-op once the UI has been
     * restored, and otherwise runs only when called with immediately=true or when all end flags
     * the current mode needs are set.
     */
    private void finishAppToHomeIfNeeded(boolean immediately) {
        LogUtils.i(TAG, "finishAppToHomeIfNeeded: mAppToHomeRectAnimEnd=" + mAppToHomeRectAnimEnd + ", mAppToHomeWallpaperAnimEnd=" + mAppToHomeWallpaperAnimEnd
                + ", mAppToHomeLauncherScaleAnimEnd=" + mAppToHomeLauncherScaleAnimEnd + ", mAppToHomeLauncherAlphaAnimEnd=" + mAppToHomeLauncherAlphaAnimEnd
                + ", mAppToHomeStatusBarAlphaAnimEnd=" + mAppToHomeStatusBarAlphaAnimEnd + ", mAppToHomeGestureBarAlphaAnimEnd=" + mAppToHomeGestureBarAlphaAnimEnd);
        if (mHasRecoverLauncherUIToHome) {
            LogUtils.i(TAG, "finishAppToHomeIfNeeded: has recover launcher ui to home.");
            return;
        }
        // The wallpaper flag counts only when the wallpaper surface is animated; when
        // useWallpaperTarget is false, five of the flags are enough.
        if (immediately || (mAppToHomeRectAnimEnd && (mAppToHomeWallpaperAnimEnd || !useWallpaperTarget())
                && mAppToHomeLauncherScaleAnimEnd && mAppToHomeLauncherAlphaAnimEnd && mAppToHomeStatusBarAlphaAnimEnd && mAppToHomeGestureBarAlphaAnimEnd)) {
            LogUtils.i(TAG, "finishAppToHomeIfNeeded SUCCESS");
            if (mLauncherInterface != null) {
                mLauncherInterface.setOnOriginalIconOffsetListener(null);
            }
            // With the surface-flinger animation on, onAnimationEnd already restores the original
            // icon, so it is restored here only when that path is off.
            if (mISfAnimaInterface == null || !mISfAnimaInterface.isSfSwitchOpen()) {
                VivoLauncherHelper.INSTANCE.get(mContext).setDynamicClockNeedRefresh(true);
                setWidgetTextAlphaRefresh(false);
                mIconController.showOriginalIcon();
                setWidgetTextAlphaRefresh(true);
            }
            mIconController.hideFloatingIcon(1);
            if (mLauncherInterface != null) {
                mLauncherInterface.clearClickIconCache(mHandledTaskPackageName);
            }
            // Small window finishes with exit type 3, every other target with 0;
            // finishRecentsAnimation also sends swipe-to-home-finished for 0. Split screen passes
            // false as the to-recents flag.
            int exitType = mEndTargetTarget == GestureEndTarget.SMALL_WINDOW ? 3 : 0;
            finishRecentsAnimation(mEndTargetTarget != GestureEndTarget.SPLIT_SCREEN, null, true, exitType);
            if (mAppWindowSimulator != null) {
                mAppWindowSimulator.hide();
            }
            if (mLauncherInterface != null) {
                mLauncherInterface.onBackToHomeFinished();
            }
            // The home-key broadcast is checked now and again 100 ms later, so a notification or
            // quick-settings panel opened in between stops it.
            if (shouldSendHomeKeyBroadcast()) {
                mMainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldSendHomeKeyBroadcast()) {
                            ActivityManagerWrapper.getInstance().closeSystemWindows("homekey");
                        }
                    }
                }, 100);
            }
            // Resetting last sets mHasRecoverLauncherUIToHome, so any later flag callbacks return
            // at the top.
            resetForToHomeFinished();
        }
    }

    /**
     * Target task for the current end target, measured from the handled task.
     */
    private Task getPredictedTask() {
        return getPredictedTask(mHandledTaskId);
    }

    /**
     * Without dynamic blur support only the static recents blur is used. With support, full-scene
     * dynamic blur is used unless the package is blacklisted or the launcher is in multi-window
     * mode, in which case only recents gets dynamic blur.
     */
    private TransitionBlurType getTransitionBlurType() {
        if (!Constants.SUPPORT_DYNAMIC_BLUR) {
            return TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
        }
        if (!mIsInDynamicBlurBlackList
                && (mLauncherInterface == null || !mLauncherInterface.isLauncherInMultiWindowMode())) {
            return TransitionBlurType.ALL_SCENE_DYNAMIC_BLUR;
        }
        return TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR;
    }

    /**
     * Chooses and starts the end animation on the main thread after the wrapper is initialised.
     * isCancel carries whether any bounds were applied during the gesture, and the four velocities
     * arrive already clamped.
     */
    private void handleNormalGestureEnd(boolean isCancel, GestureEndTarget endTarget, float xVelPerSec, float yVelPerSec, float wVelPerSec, float hVelPerSec) {
        GestureEndTarget endTarget2 = endTarget;
        LogUtils.i(TAG, "handleNormalGestureEnd: endTarget=" + endTarget + ", xVelPerSec=" + xVelPerSec + ", yVelPerSec=" + yVelPerSec + ", wVelPerSec=" + wVelPerSec + ", hVelPerSec=" + hVelPerSec + ", mCurrentState=" + mCurrentState);
        // Without an overview interface, recents cannot be shown, so the gesture goes home.
        if ((mOverviewInterface == null) && endTarget == GestureEndTarget.RECENTS) {
            LogUtils.i(TAG, "handleNormalGestureEnd: No overview interface, so go home.");
            endTarget2 = GestureEndTarget.HOME;
        }
        // A horizontal swipe with quick switch disabled never moves the window, so the gesture
        // simply returns to the app.
        if (mDisableSwipe) {
            LogUtils.i(TAG, "handleNormalGestureEnd: Disable swipe, so return to app.");
            performLauncherAnimation(true);
            cancelRecentsAnimtionForMotionTap();
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            return;
        }
        // When no bounds were applied during the gesture, home stack bounds and the clip source
        // are computed now, and the window is seeded at full home bounds in the app area, so the
        // end animation has a valid start rect.
        if (!isCancel && mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            RemoteAnimationTargetCompat targetCompat = mRecentsAnimationWrapper.targetSet.findTask(mRunningTaskInfo.taskId);
            // A staged split gesture uses the split-screen task as the target.
            if (mIsSwipeForStagedSplit) {
                targetCompat = mRecentsAnimationWrapper.targetSet.findSplitScreenTask(mRunningTaskInfo.taskId);
            } else {
                mRecentsAnimationWrapper.targetSet.findTask(mRunningTaskInfo.taskId);
            }
            calculateHomeStackBounds(mRecentsAnimationWrapper.targetSet);
            mClipAnimationHelper.updateSource(mHomeStackBounds, targetCompat);
            updateCurrentAppBounds(mHomeStackBounds, GestureArea.APP);
        }
        // Default start values; a running break animation below replaces them with its next-frame
        // radius and alpha, so the end animation continues from the frame about to be drawn.
        float cornerRadius = mWindowCornerRadius;
        float alpha = 1.0f;
        RectF startRectF;
        if (mCurrentState == GestureState.STATE_IN_APP) {
            startRectF = mCurrentTaskBounds;
        } else if (mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
            startRectF = mCurrentTaskBounds;
        } else if (mCurrentState == GestureState.STATE_MULTIPLE_TASK_MOVING) {
            startRectF = mCurrentTaskBounds;
            // A multi-task gesture ending at home first detaches the handled task from the recents
            // list.
            if (endTarget2 == GestureEndTarget.HOME) {
                if (mOverviewInterface != null) {
                    mOverviewInterface.detachFromCurrentTask(mHandledTaskId);
                }
            }
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE || mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI) {
            startRectF = mCurrentTaskBounds;
            // The running break animation is cancelled through the matching call for its kind,
            // then the state maps back to a moving state, so later code sees a normal state.
            if (mAnimationController.isBreakAnimRunning()) {
                final long frameTimeInterval = VivoDisplayHelper.get(mContext).getFrameInterval();
                RectFSpringAnim breakAnim = mAnimationController.getBreakAnim();
                startRectF = breakAnim.getCurrentRect();
                cornerRadius = breakAnim.getNextFrameCornerRadius(frameTimeInterval);
                alpha = breakAnim.getNextFrameAlpha(frameTimeInterval);
                if (mIsAppToAppBreakAnimRunning) {
                    mAnimationController.cancelBreakLegacyAnim();
                } else {
                    mAnimationController.cancelBreakAnim();
                }
                mQuickSwitchSystemBarController.finishFakeStatusBarAnimForBreakAnim(mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
                breakingStateToNormalState();
            }
        } else {
            startRectF = null;
        }
        // Cleared here so a later onMotionDown starts without a stale break flag.
        mIsAppToAppBreakAnimRunning = false;
        LogUtils.i(TAG, "handleNormalGestureEnd: startRectF=" + startRectF);
        // Recents and the neighbouring targets need the task list that makeRecentsVisible loads;
        // if it never ran during this gesture, those targets become HOME.
        if (!mHasReloadTask && (endTarget2 == GestureEndTarget.RECENTS || endTarget2 == GestureEndTarget.NEXT_APP || endTarget2 == GestureEndTarget.PREV_APP)) {
            LogUtils.i(TAG, "handleNormalGestureEnd: Has not reload task, so go home.");
            endTarget2 = GestureEndTarget.HOME;
        }
        // startRectF is null only for states other than the ones listed above, such as an
        // animation already heading home; the gesture is then treated as a return to the app and
        // reported as CURRENT_APP.
        if (startRectF == null) {
            LogUtils.w(TAG, "handleNormalGestureEnd: In an invalid state.");
            performLauncherAnimation(true);
            cancelRecentsAnimation();
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            sendGestureEndBroadcast(GestureEndTarget.CURRENT_APP.name);
            return;
        }
        // Decides once per gesture whether rects must be mapped from landscape. A landscape-shaped
        // rect on a landscape display uses the display rotation; a landscape rect on a portrait
        // display uses the opening landscape app's rotation, or 90 by default.
        if (!mShouldTransformRectForLandscape) {
            boolean isRectLandscape = startRectF.width() > startRectF.height();
            int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
            boolean isTargetRotLandscape = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
            LogUtils.w(TAG, "DG.handleNormalGestureEnd - startRectF: " + startRectF + ", displayRotation: " + displayRotation + ", shouldTransformRectForLandscape: " + mShouldTransformRectForLandscape);
            if (isRectLandscape && isTargetRotLandscape) {
                mShouldTransformRectForLandscape = shouldTransformRectForLandscape();
            } else if (isRectLandscape && !isTargetRotLandscape) {
                int appRotation = DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().isOpeningLandscapeApp()
                        ? DoubleGestureManager.getInstance().getOpeningLandscapeAppRotation()
                        : Surface.ROTATION_90;
                LogUtils.d(TAG, "DG.handleNormalGestureEnd - appRotation: " + appRotation);
                mShouldTransformRectForLandscape = shouldTransformRectForLandscape(appRotation);
            }
            LogUtils.d(TAG, "DG.handleNormalGestureEnd - shouldTransformRectForLandscape: " + mShouldTransformRectForLandscape);
        }
        // Stored before any end animation starts, because the animation callbacks and
        // finishAppToHomeIfNeeded read the field.
        mEndTargetTarget = endTarget2;
        final RectF startRectFFinal = new RectF(startRectF);
        // Every target except recents and the neighbouring apps shows the launcher again before
        // the end animation starts.
        if (mEndTargetTarget != GestureEndTarget.RECENTS && mEndTargetTarget != GestureEndTarget.NEXT_APP && mEndTargetTarget != GestureEndTarget.PREV_APP) {
            performLauncherAnimation(true);
        }
        // Home, small window and split screen each enable the wrapper's input proxy after
        // starting, so a touch during the animation goes through createNewInputProxyHandler.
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
            // Recents can animate only once the overview has attached; until then the action is
            // stored and run by onOverviewPrepared, or forced after 200 ms with the force flag
            // passed to the overview.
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
                // The same 200 ms force task covers both the recents and the app-launch deferrals.
                mMainThreadHandler.postDelayed(mForceEnterRecentsTask, 200L);
            }
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputProxy();
            }
        } else {
            LogUtils.i(TAG, "handleNormalGestureEnd: APP. mOverviewPrepared=" + mOverviewPrepared);
            LogUtils.i(TAG, "handleNormalGestureEnd: APP. mEndTargetTarget=" + mEndTargetTarget);
            // A neighbour target with no task falls back to CURRENT_APP. Under high-temperature
            // protection, a paired task also falls back to CURRENT_APP after a tip is shown.
            Runnable launchApp = () -> {
                Task task;
                if ((task = getPredictedTask()) == null) {
                    LogUtils.i(TAG, "handleNormalGestureEnd: not find task to launch,so launch current app.");
                    mEndTargetTarget = GestureEndTarget.CURRENT_APP;
                }
                if (VivoUpdateMonitor.getInstance(mContext).isHeightTempProtect() && TaskUtils.isPairTask(task)) {
                    FlipTemperatureHelper.getInstance(mContext).showTemperatureTip(1);
                    mEndTargetTarget = GestureEndTarget.CURRENT_APP;
                }
                // The clamped x and y velocities fill the startLauncherScale and
                // startLauncherAlpha slots of onGestureEndToApp, which passes them to the
                // app-to-app animation in those positions.
                onGestureEndToApp(startRectFFinal, mEndTargetTarget, xVelPerSec, yVelPerSec, wVelPerSec, hVelPerSec);
            };
            // Only a neighbour switch waits for the overview to be prepared; returning to the
            // current app runs at once.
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
        // The end target is broadcast for every path that reaches this point, using the possibly
        // replaced target.
        sendGestureEndBroadcast(mEndTargetTarget.name);
        // For home, the running task is reported as exited off the main thread.
        if (mEndTargetTarget == GestureEndTarget.HOME) {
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
     * Hides the launcher's transition blur only for home, small window and split screen. It waits
     * until both the wallpaper and blur animations have ended, unless only the static recents blur
     * is in use.
     */
    private void hideTransitionBlurView() {
        if (!(mEndTargetTarget == GestureEndTarget.HOME || mEndTargetTarget == GestureEndTarget.SMALL_WINDOW || mEndTargetTarget == GestureEndTarget.SPLIT_SCREEN)) {
            LogUtils.i(TAG, String.format("hideTransitionBlurView: the end target is  %s. skip.", mEndTargetTarget));
            return;
        }
        LogUtils.i(TAG, "hideTransitionBlurView: mAppToHomeBlurAnimEnd=" + mAppToHomeBlurAnimEnd + ", mAppToHomeWallpaperAnimEnd=" + mAppToHomeWallpaperAnimEnd);
        if ((mAppToHomeWallpaperAnimEnd && mAppToHomeBlurAnimEnd) || mTransitionBlurType.isOnlyRecentsStaticBlur()) {
            if (mLauncherInterface != null) {
                mLauncherInterface.hideTransitionBlur();
            }
        }
    }

    /**
     * In staged split, any of the split tasks counts as handled; otherwise only the running task's
     * id.
     */
    private boolean isHandledTaskId() {
        if (mIsSwipeForStagedSplit && TaskUtils.contains(mRunningTaskInfos, mHandledTaskId)) {
            return true;
        }
        return mHandledTaskId == mRunningTaskInfo.taskId;
    }

    /**
     * True when either side is unknown; false only when the last appeared target is a different
     * task from the running one.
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

    /**
     * Fallback used when the surface-flinger break path cannot run: a break animation that starts
     * and ends at the current bounds with the window radius and full alpha.
     */
    private void startBreakAnimWithListener(VivoGestureAnimationController.GestureAnimationListener listener) {
        mAnimationController.startBreakAnimForSFAnim(null, mCurrentTaskBounds, mWindowCornerRadius, 1.0f, new RectF(mCurrentTaskBounds), mWindowCornerRadius, 1.0f, false, listener);
    }

    /**
     * Passed as the finish callback when a tap ends the gesture under shell transitions.
     */
    private void resetAfterMotionTap() {
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        recoverLauncherUI();
    }

    /**
     * Finish callback for finishes toward home: runs the caller's action, notifies the gesture
     * callback once and drops it, restores the gesture bar if needed, and resets the down-time
     * gap.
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
     * Finish callback for finishes toward the app: also hides the window simulator and removes the
     * 100 ms timeout, so mWaitingRecentsFinishedToApp clears as soon as the framework answers.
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
     * Callback given to attachToCurrentTask; the Integer parameter is only logged. Running the
     * deferred action here removes the 200 ms force task so the action cannot run twice.
     */
    private void onOverviewPrepared(Integer runningTaskId) {
        mOverviewPrepared = true;
        LogUtils.i(TAG, "attachToCurrentTask: Recents prepared. mEnterRecentsAction=" + mEnterRecentsAction + ", taskCount=" + runningTaskId);
        if (mEnterRecentsAction != null) {
            mMainThreadHandler.removeCallbacks(mForceEnterRecentsTask);
            mEnterRecentsAction.run();
            mEnterRecentsAction = null;
        }
    }

    /**
     * Body of the debounced cancel. It restores the icon after a rotation error, blocks new
     * touches for 80 ms, tells the launcher on the main thread, and issues the framework cancel on
     * the boost executor.
     */
    private void runCancelRecentsAnimation() {
        LogUtils.i(TAG, "cancelRecentsAnimation");
        resetRotationAndCurrentBoundsError();
        mWaitingCancelCallback = true;
        // The 80 ms window lets onMotionDown refuse a touch that arrives before the cancel
        // callback; onRecentsAnimationCanceled clears the flag earlier if it comes first.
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
        Executors.UI_BOOST_EXECUTOR.execute(() -> {
            ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
        });
    }

    /**
     * Body of mForceEnterRecentsTask: runs the deferred action only if onOverviewPrepared has not
     * already run and cleared it.
     */
    private void forceEnterRecentsIfPending() {
        if (mEnterRecentsAction != null) {
            LogUtils.i(TAG, "Force enter recents.");
            mEnterRecentsAction.run();
            mEnterRecentsAction = null;
        }
    }

    /**
     * Take-over action handed to the launcher in the close info. When the launcher takes the
     * animation over, this processor ends its own rect animation and resets, as if the home
     * animation had finished.
     */
    private void notifyLauncherAppCloseAnimInfoOnMainLooper() {
        VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
            LogUtils.i(TAG, "Recents animation has been taken over.");
            mRecentsAnimationHasBeenTakenOver = true;
            setWillFinishToHome(false);
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.disableInputConsumer();
            }
            mAnimationController.endAppToHomeAnim();
            mAppToHomeRectAnimEnd = true;
            mIconController.hideFloatingIcon(1);
            if (mLauncherInterface != null) {
                mLauncherInterface.setOnOriginalIconOffsetListener(null);
            }
            resetForToHomeFinished();
        });
    }

    /**
     * The wallpaper end both allows hiding the blur view and completes the home finish, while the
     * blur end only affects the blur view.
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

    /**
     * Forwards the small-window target JSON to the real handler unchanged.
     */
    private void onGestureEndToSmallWindowAction(RectF rectF, float f, float f2, float f3, float f4, float f5, float f6, String str) {
        onGestureEndToSmallWindowReal(rectF, f, f2, f3, f4, f5, f6, str);
    }

    /**
     * The first flag reaches handleNormalGestureEnd as isCancel.
     */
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

    /**
     * Thumbnail delivery runs on the main thread; this variant forwards the thumbnail even when
     * the capture returned null.
     */
    private void deliverTaskThumbnail(ActivityManager.RunningTaskInfo runningTaskInfo, ThumbnailData thumbnailData) {
        if (mOverviewInterface != null) {
            mOverviewInterface.onTaskThumbnailCaptured(runningTaskInfo.taskId, thumbnailData);
        }
    }

    /**
     * Variant that forwards the thumbnail only when it is non-null.
     */
    private void deliverTaskThumbnailIfPresent(ThumbnailData thumbnailData, ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (mOverviewInterface != null && thumbnailData != null) {
            mOverviewInterface.onTaskThumbnailCaptured(runningTaskInfo.taskId, thumbnailData);
        }
    }

    /**
     * Takes screenshots through the target set and posts each thumbnail to the main executor. In
     * split mode every non-null task in the array is captured; otherwise only the single running
     * task.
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
                    Executors.MAIN_EXECUTOR.execute(() -> deliverTaskThumbnail(runningTaskInfo2, screenshotTask));
                }
            }
        } else if (runningTaskInfo != null) {
            ThumbnailData screenshotTask2 = targetSet.screenshotTask(runningTaskInfo.taskId);
            if (screenshotTask2 == null || screenshotTask2.thumbnail == null) {
                LogUtils.e(TAG, "screenshotTask thumbnail is null, taskId: " + runningTaskInfo.taskId);
            }
            Executors.MAIN_EXECUTOR.execute(() -> deliverTaskThumbnailIfPresent(screenshotTask2, runningTaskInfo));
        } else {
            LogUtils.e(TAG, "mRunningTaskInfo is null");
        }
    }

    /**
     * The two intent helpers broadcast the gesture start flag and the end target to the up-slide
     * action names.
     */
    private void sendGestureEndIntent(String str) {
        Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_END");
        intent.putExtra("end_target", str);
        mContext.sendBroadcast(intent);
    }

    private void sendGestureStartIntent(boolean z) {
        Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_START");
        intent.putExtra("vertical_swipe", z);
        mContext.sendBroadcast(intent);
    }

    private static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Only the runnable is used; it runs on the main looper when non-null.
     */
    private static void runOnMainLooperAfterAnim(Runnable runnable, VivoDynamicAnimation vivoDynamicAnimation,
            boolean isReverse, float startAlpha, float endAlpha) {
        VivoAsyncAnimBoostUtils.runningInMainLooper(() -> runIfNotNull(runnable));
    }

    /**
     * Keeps mAlphaGestureBar in step with the animator, so verifyGestureAlpha sees the latest
     * value.
     */
    private void onGestureBarAlphaUpdated(ValueAnimator valueAnimator) {
        mAlphaGestureBar = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        if (mLauncherInterface != null) {
            mLauncherInterface.alphaGestureBar(mAlphaGestureBar);
        }
    }

    /**
     * Hides the launcher only without dynamic blur support and when the gesture is not already
     * heading home.
     */
    private void runDeferredLauncherAnimation() {
        if (!Constants.SUPPORT_DYNAMIC_BLUR && mCurrentState != GestureState.STATE_TO_HOME_ANIMATING) {
            performLauncherAnimation(false);
        }
    }

    /**
     * Runs on the boost executor. A wrapper that still holds a controller means the previous
     * animation has not finished; it is finished or cancelled and reported, and no new animation
     * starts for this touch.
     */
    private void startRecentsActivityAction(OverviewComponentObserver overviewComponentObserver, RecentsAnimationListenerSet recentsAnimationListenerSet) {
        // Removing the schedule-timeout task here means it records only when this executor started
        // more than 50 ms after posting.
        mMainThreadHandler.removeCallbacks(mScheduleTimeOutRecordTask);
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.getController() != null) {
            LogUtils.w(TAG, "last recents animation has not finished");
            if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
                finishRecentsAnimationToApp(null, 0);
            } else {
                cancelRecentsAnimation();
            }
            ExceptionReporter.reportRecentsAnimationNotFinished();
            return;
        }
        Trace.traceBegin(8L, "startRecentsActivity_" + mHasRecentsAnimationCallback);
        // Under shell transitions, or once the previous start or cancel callback has arrived, a
        // new recents activity is started and the per-animation task tracking is reset.
        if (FeatureUtils.ENABLE_SHELL_TRANSITIONS || mHasRecentsAnimationCallback) {
            startRecentsNoDisplayActivityIfNeeded();
            mHasRecentsAnimationCallback = false;
            mRecentsAnimationTracker.startRecentsAnimation();
            ActivityManagerWrapper.getInstance().startRecentsActivity(overviewComponentObserver.getOverviewIntent(), null, recentsAnimationListenerSet, null, null);
            mPreviouslyAppearedTaskIds.clear();
            mLastAppearedTaskTarget = null;
            // A framework callback timeout is recorded if neither start nor cancel arrives within
            // 360 ms.
            mMainThreadHandler.postDelayed(mFrameworkCallbackTimeOutRecordTask, 360L);
            Trace.traceEnd(8L);
            return;
        }
        // No callback from the previous recents animation yet: cancel it instead of starting a new one.
        LogUtils.w(TAG, "maybe recents animation not finish, first we cancel it!");
        // The last start is still unanswered, so it is cancelled and the flag set again, letting
        // the next touch start normally.
        ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true);
        mHasRecentsAnimationCallback = true;
        Trace.traceEnd(8L);
    }

    /**
     * Shows the recents task list behind the dragged window. The first call of a gesture reloads
     * tasks, shows the blur, and hides the handled task's card (or screenshots it from split
     * screen); every call attaches the handled task and moves to multi-task state.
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
                // The blur animates when attaching with z during a real gesture, or when called
                // from a gesture update; the || binds last, so fromGesture alone is enough.
                showStaticBlur(z && mIsGesture || fromGesture);
            } else if (mTransitionBlurType.isOnlyRecentsDynamicBlur()) {
                showStaticBlur(z && mIsGesture || fromGesture);
            }
            if (mTransitionBlurType.isAllScreenDynamicBlur() && mLauncherInterface != null) {
                mLauncherInterface.setUiThreadModeEnable();
            }
            // From split screen the handled task is captured as a screenshot instead of having its
            // card hidden.
            if (fromSplitScreen()) {
                screenshotTask();
            } else {
                mOverviewInterface.showOrHideTask(false, mHandledTaskId);
            }
        }
        mOverviewInterface.attachToCurrentTask(mHandledTaskId, z,
                VivoOtherActivityGestureProcessor.this::onOverviewPrepared,
                DoubleGestureManager.getInstance().getTouchRotation());
        updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
        // Haptic feedback only for z in gesture navigation; when the gesture came from the recents
        // slice, it also respects the navigation-vibrate setting.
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

    /**
     * Hands the running to-home animations to the launcher so a launch started from home can take
     * them over. Window animation, controller and targets are included only when the running
     * task's component and user still match the handled task, which is not the case after
     * switchTaskToHandle.
     */
    private void notifyLauncherAppCloseAnimInfo() {
        if (mLauncherInterface != null && mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            SwipeAnimationTargetSet targetSet = mRecentsAnimationWrapper.targetSet;
            AppTransitionAnimInfo appTransitionAnimInfo = new AppTransitionAnimInfo();
            appTransitionAnimInfo.packageName = mHandledTaskPackageName;
            appTransitionAnimInfo.activityName = mHandledTaskActivityName;
            appTransitionAnimInfo.userId = mHandledTaskUserId;
            String packageName = "";
            String className = "";
            ComponentName componentName = mRunningTaskInfo.baseIntent.getComponent();
            if (componentName != null) {
                packageName = componentName.getPackageName();
                className = componentName.getClassName();
            }
            int taskUserId = mRunningTaskInfo.userId;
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
            // The launcher, wallpaper, blur and bar animations are always included, whichever task
            // is handled.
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
            // When the launcher takes over, this action runs on the main looper and resets this
            // processor's home animation state.
            appTransitionAnimInfo.onRecentsAnimTakeOverAction = this::notifyLauncherAppCloseAnimInfoOnMainLooper;
            mLauncherInterface.setAppCloseAnimInfo(appTransitionAnimInfo);
        }
    }

    private void notifyRecentsAnimationFinished(boolean z) {
        if (mLauncherInterface != null) {
            mLauncherInterface.notifyRecentsAnimationFinished(z);
        }
    }
    /**
     * Shared start for the home, small-window and split-screen end animations. It clears the
     * completion flags, checks for a rotation mismatch, lets the strategy compute the target rect
     * and radius, then starts the window, launcher scale, wallpaper, blur and bar animations, each
     * of which sets its flag when done.
     */
    private void onGestureEndStartAnimation(
            RectF startRectF,
            final RectF targetRectF,
            final float startRadius,
            float targetRadius,
            float startLauncherScale,
            float startLauncherAlpha,
            float startDynamicBlurClarity,
            float startBoostRatio,
            float startOtherActivityScrollRatio,
            GestureAnimationStrategy strategy,
            boolean needsFakeStatusBar,
            boolean pauseAdvance) {
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        updateCurrentGestureState(GestureState.STATE_TO_HOME_ANIMATING);
        SwipeSharedState.getInstance().goingToLauncher = true;
        // All completion flags are cleared here because finishAppToHomeIfNeeded checks them
        // together, and values from a previous gesture would finish this one early.
        mToHomeAnimCanceled = false;
        mHasRecoverLauncherUIToHome = false;
        mAppToHomeRectAnimEnd = false;
        mAppToHomeWallpaperAnimEnd = false;
        mAppToHomeLauncherScaleAnimEnd = false;
        mAppToHomeLauncherAlphaAnimEnd = false;
        mAppToHomeStatusBarAlphaAnimEnd = false;
        mAppToHomeGestureBarAlphaAnimEnd = false;
        mAppToHomeBlurAnimEnd = false;
        mIsNeedLog = true;
        // Rotation comes from the two-handed manager when it is transforming, otherwise from the
        // display.
        int touchRotation;
        if (DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().shouldTransform()) {
            touchRotation = DoubleGestureManager.getInstance().getTouchRotation();
        } else {
            touchRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        }
        RectF stackBounds = mClipAnimationHelper.getSourceStackBounds();
        // A landscape rotation with a portrait-shaped start rect outside split screen means the
        // configuration is still changing. Example: rotation 90 with a 400x800 rect takes this
        // branch, which cancels and injects a home event instead of animating.
        boolean isConfigError = (touchRotation == Surface.ROTATION_90 || touchRotation == Surface.ROTATION_270)
                && (startRectF.width() < startRectF.height())
                && !fromSplitScreen();
        if (isConfigError) {
            LogUtils.i(TAG, "onGestureEndToHome: config updating, so return to app.");
            cancelRecentsAnimation();
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            // On U and later, the error flag lets resetRotationAndCurrentBoundsError restore the
            // icon on the next cancel, and the launcher UI is restored immediately.
            if (FeatureUtils.SDK_AT_LEAST_U) {
                mRotationAndCurrentBoundsError = true;
                hideTransitionBlurView();
                recoverLauncherUI();
            }

            NavigationEventInjectHelper.getInstance(mContext).goHome();
        } else {
            // The home animation counts as transformed when two-handed mode is transforming for an
            // app that is not an opening landscape app.
            boolean appToHomeAnimationTransformed = false;
            // APP TO HOME
            if (DoubleGestureFeatureOption.ENABLED
                    && DoubleGestureManager.getInstance().shouldTransform()
                    && !DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
                appToHomeAnimationTransformed = true;
            }
            // An opening landscape app under a 90 or 270 touch rotation always needs the landscape
            // mapping, even when transformed.
            boolean isOpenLandscape = false;
            if (DoubleGestureFeatureOption.ENABLED) {
                if (DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
                    if (DoubleGestureManager.getInstance().getTouchRotation() == Surface.ROTATION_90 ||
                            DoubleGestureManager.getInstance().getTouchRotation() == Surface.ROTATION_270) {
                        isOpenLandscape = true;
                    }
                }
            }
            boolean shouldTransformRectForLandscape = false;
            if ((mShouldTransformRectForLandscape && !appToHomeAnimationTransformed) || isOpenLandscape) {
                shouldTransformRectForLandscape = true;
            }
            VivoLauncherHelper.INSTANCE.get(mContext).setAppToHomeAnimationTransformed(appToHomeAnimationTransformed);
            if (mOverviewInterface != null) {
                mOverviewInterface.onEnterHome();
            }
            if (mLauncherInterface != null) {
                mLauncherInterface.setPropagateBackPressureClientComposition(true, "gesture-exit");
                mLauncherInterface.manualHandleDynamicClock();
            }
            // The strategy returns whether the icon returns to centre and the target rect; for
            // home the passed target is null and the strategy computes it.
            Pair<Boolean, RectF> calculateResult = strategy.calculateTargetRectF(
                    targetRectF,
                    stackBounds,
                    touchRotation,
                    shouldTransformRectForLandscape);
            boolean returnToCenter = calculateResult.first;
            RectF targetRectF2 = calculateResult.second;
            if (mLauncherInterface != null) {
                if (mEndTargetTarget == GestureEndTarget.HOME) {
                    VivoLauncherHelper.INSTANCE.get(mContext).setDynamicClockNeedRefresh(false);
                }
            }
            // currentStackBound is the same object as startRectF, so the mapping rewrites the
            // caller's rect in place; handleNormalGestureEnd passes its own copy.
            if (shouldTransformRectForLandscape) {
                RectF currentStackBound = startRectF;
                currentStackBound.set(
                        OrientationHandler.transformBoundsFromL2P(touchRotation, currentStackBound, mHomeStackBounds.height(), mHomeStackBounds.width()));
            }
            // The return-to-centre and shape-icon values are set on the provider class before the
            // strategy picks its provider instance, which the animation controller then uses.
            SelriLioProvider.setReturnToCenter(returnToCenter);
            SelriLioProvider.setIsShapeIcon(IconController.getInstance(mContext).isIrregularIconType());
            final SelriLioProvider selriLioProvider = strategy.updateSelriLioProvider(SelriLioProvider.get(mContext, mIconController.isLongStripOrWidgetIcon()));
            mAnimationController.updateSelriLioProvider(selriLioProvider);
            // The home strategy continues from the last applied radius; other strategies scale the
            // start radius by width. Example: start width 540 in a 1080-wide stack with radius 40
            // gives 20.
            float currentCornerRadius = (strategy instanceof HomeAnimationStrategy)
                    ? mCurrentRadiusPx
                    : (startRectF.width() / stackBounds.width() * startRadius);
            float endCornerRadius = strategy.calculateTargetRadius(targetRadius, shouldTransformRectForLandscape, returnToCenter, startRectF, targetRectF2, currentCornerRadius);
            final RectF finalHomeStackBounds = new RectF(mHomeStackBounds);
            // Only home and small window ask for the running task to be paused early; split screen
            // passes false.
            if (pauseAdvance) {
                EarlyPauseAppUtils.INSTANCE.get(mContext).setPauseAdvance(mRunningTaskInfo);
            }
            transaction = new SurfaceControl.Transaction();
            // Asynchronous animation is used only while the handled task is still the running
            // task, and never for small window or split screen.
            boolean isSmallWindowOrSplitScreenStrategy = (strategy instanceof SmallWindowAnimationStrategy)
                    || (strategy instanceof SplitScreenAnimationStrategy);
            boolean shouldUseAsyncAnim = isHandledCurrentTask() && !isSmallWindowOrSplitScreenStrategy;
            LogUtils.i(TAG, "onGestureEndToHome: startAnimation=" + startRectF + ", targetRectF=" + targetRectF2 + ", mShouldTransformRectForLandscape=" + mShouldTransformRectForLandscape + ", mForceReturnToCenter=" + mForceReturnToCenter + ", useAsyncAnim=" + shouldUseAsyncAnim);
            strategy.startAnimation(
                    startRectF,
                    targetRectF2,
                    currentCornerRadius,
                    endCornerRadius,
                    startLauncherScale,
                    startLauncherAlpha,
                    startDynamicBlurClarity,
                    startBoostRatio,
                    startOtherActivityScrollRatio,
                    touchRotation,
                    shouldTransformRectForLandscape,
                    returnToCenter,
                    finalHomeStackBounds);
            // The colour lock taken in prepareLauncherUI for full dynamic blur is released once
            // the end animation has started.
            if (mTransitionBlurType.isAllScreenDynamicBlur()) {
                DynamicBlurHelper.get(mContext).releaseColorLock();
            }
            // A launch scale animation that can still skip is cancelled, and the shared helper's
            // scale animation is cancelled, so only the animation below drives launcher scale.
            if (mLauncherInterface != null) {
                AppTransitionAnimInfo appTransitionAnimInfo = mLauncherInterface.getAppLaunchInfo();
                if (appTransitionAnimInfo != null
                        && appTransitionAnimInfo.launcherScaleXAnim != null
                        && appTransitionAnimInfo.launcherScaleXAnim.canSkipToEnd()) {
                    appTransitionAnimInfo.launcherScaleXAnim.skipToCancel();
                }

            }

            VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).cancelLauncherScaleAnim("onGestureEndStartAnimation");

            // The launcher scales about the home stack centre, with x and y swapped when landscape
            // mapping is active.
            if (mLauncherInterface != null) {
                float clipPathScalePivotX = mHomeStackBounds.centerX();
                float clipPathScalePivotY = mHomeStackBounds.centerY();
                if (mShouldTransformRectForLandscape) {
                    float temp = clipPathScalePivotY;
                    clipPathScalePivotY = clipPathScalePivotX;
                    clipPathScalePivotX = temp;
                }
                mLauncherInterface.pivotLauncher(-1,
                        clipPathScalePivotX,
                        clipPathScalePivotY);
            }
            final boolean useAsyncAnim = shouldUseAsyncAnim;
            // The launcher scales from its current stored scale to 1; each frame also cancels the
            // shared helper's scale animation, since anything that starts it again would fight
            // this one.
            mAnimationController.startAppToHomeLauncherScaleAnim(
                    VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext).getLauncherScale(),
                    1f,
                    useAsyncAnim,
                    new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                        @Override
                        public void onUpdate(float scale) {
                            if (mLauncherInterface != null) {
                                mLauncherInterface.scaleLauncher(-1, scale);
                                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).cancelLauncherScaleAnim("onGestureEndStartAnimation onUpdate");
                            } else {
                                if (mIsNeedLog) {
                                    LogUtils.d(TAG, "startAppToHomeLauncherScaleAnim mLauncherInterface null");
                                    mIsNeedLog = false;
                                }
                            }
                        }

                        @Override
                        public void onEnd() {
                            mAppToHomeLauncherScaleAnimEnd = true;
                            finishAppToHomeIfNeeded(false);
                        }
                    });
            // No launcher alpha animation is started in this method, so its flag is set at once.
            mAppToHomeLauncherAlphaAnimEnd = true;
            performWallpaperToNormalScaleAnim(() -> onWallpaperAnimEnd(), true, useAsyncAnim);
            // Full dynamic blur first tries to drive clarity through the running launch animation
            // and otherwise starts its own clarity animation to 1; recents-only dynamic blur
            // always starts its own, and static blur completes at once.
            if (mTransitionBlurType.isAllScreenDynamicBlur()) {
                if (mAnimationController.setDynamicBlurClarityViaLaunchAnim(mLauncherInterface, 1f, () -> onBlurAnimEnd())) {
                    LogUtils.i(TAG, "onGestureEndToHome: set dynamic blur clarity via launch anim.");
                } else {
                    mAnimationController.startAppToHomeBlurClarityAnim(
                            mLauncherInterface == null ? DYNAMIC_BLUR_PREPARE_CLARITY : mLauncherInterface.getTransitionBlurClarity(),
                            1f,
                            new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                                @Override
                                public void onUpdate(float restoredBlurRatio) {
                                    if (mLauncherInterface != null) {
                                        mLauncherInterface.setTransitionBlurClarity(restoredBlurRatio);
                                    }
                                }

                                @Override
                                public void onEnd() {
                                    mAppToHomeBlurAnimEnd = true;
                                    hideTransitionBlurView();
                                }
                            },
                            useAsyncAnim);
                }
            } else if (mTransitionBlurType.isOnlyRecentsDynamicBlur()) {
                mAnimationController.startAppToHomeBlurClarityAnim(
                        mLauncherInterface == null ? DYNAMIC_BLUR_PREPARE_CLARITY : mLauncherInterface.getTransitionBlurClarity(),
                        1f,
                        new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                            @Override
                            public void onUpdate(float restoredBlurRatio) {
                                if (mLauncherInterface != null) {
                                    mLauncherInterface.setTransitionBlurClarity(restoredBlurRatio);
                                }
                            }

                            @Override
                            public void onEnd() {
                                mAppToHomeBlurAnimEnd = true;
                                hideTransitionBlurView();
                            }
                        },
                        useAsyncAnim);
            } else {
                // Static blur has nothing to animate, so its flag is set at once and any running
                // clarity animation is ended.
                mAppToHomeBlurAnimEnd = true;
                mAnimationController.endShowingBlurClarityAnim();
                hideTransitionBlurView();
            }
            // The fake status bar fades in only for strategies that ask for it (home and small
            // window); split screen marks its flag done at once.
            if (needsFakeStatusBar) {
                if (mAnimationController.setFakeStatusBarAlphaViaLaunchAnim(mLauncherInterface, 1f, () -> onStatusBarAlphaAnimEnd())) {
                    LogUtils.i(TAG, "onGestureEndToHome: set fake status bar alpha via launch anim.");
                } else {
                    mAnimationController.startFakeStatusBarAlphaAnim(0f, 1f, useAsyncAnim, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                        @Override
                        public void onUpdate(float fakeStatusBarAlpha) {
                            applyFakeStatusBarAlpha(fakeStatusBarAlpha);
                        }

                        @Override
                        public void onEnd() {
                            mAppToHomeStatusBarAlphaAnimEnd = true;
                            finishAppToHomeIfNeeded(false);
                        }
                    });
                }
            } else {
                mAppToHomeStatusBarAlphaAnimEnd = true;
            }
            // The fake gesture bar always fades from 0 to 1, through the launch animation when one
            // can take it.
            if (mAnimationController.setFakeGestureBarAlphaViaLaunchAnim(mLauncherInterface, 1f, () -> onGestureBarAlphaAnimEnd())) {
                LogUtils.i(TAG, "onGestureEndToHome: set fake gesture bar alpha via launch anim.");
            } else {
                mAnimationController.startFakeGestureBarAlphaAnim(0f, 1f, useAsyncAnim, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float fakeGestureBarAlpha) {
                        applyFakeGestureBarAlpha(fakeGestureBarAlpha);
                    }

                    @Override
                    public void onEnd() {
                        mAppToHomeGestureBarAlphaAnimEnd = true;
                        finishAppToHomeIfNeeded(false);
                    }
                });
            }
            // Last step: the launcher gets the started animations so a launch from home can take
            // them over.
            notifyLauncherAppCloseAnimInfo();
        }
    }

    /**
     * Animates the window into the current app or a neighbour, then onToAppAnimationEnd launches
     * the task or finishes the recents animation. If no task is predicted for the handled id, it
     * tries the lookup with id -1 and finally uses an empty Task.
     */
    private void onGestureEndToApp(RectF startRectF, final GestureEndTarget endTarget, final float startLauncherScale, final float startLauncherAlpha, float startDynamicBlurClarity, float startBoostRatio) {
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        updateCurrentGestureState(GestureState.STATE_TO_APP_ANIMATING);
        Task taskToLaunch = getPredictedTask();
        LogUtils.i(TAG, "onGestureEndToApp: taskToLaunch=" + taskToLaunch);
        if (taskToLaunch == null) {
            taskToLaunch = getPredictedTask(-1);
            LogUtils.i(TAG, "onGestureEndToApp: try - get taskToLaunch=" + taskToLaunch);
        }
        // mTaskToLaunch is never null after this line, so onToAppAnimationEnd proceeds; an empty
        // Task has no key and leads to a finish to app.
        mTaskToLaunch = (taskToLaunch == null) ? new Task() : taskToLaunch;
        float spaceWidth = mSpaceSizeBetweenTasks;
        // The destination starts as the full source stack and moves by one stack width plus task
        // spacing for a neighbour. Example: width 1080, spacing 60, NEXT_APP in left-to-right
        // layout gives an offset of +1140.
        RectF startBounds = mClipAnimationHelper.getSourceStackBounds();
        boolean isRtl = Utilities.isRtl(mContext.getResources());
        if (endTarget == GestureEndTarget.PREV_APP) {
            if (isRtl) {
                startBounds.offset(startBounds.width() + spaceWidth, 0);
            } else {
                startBounds.offset(-startBounds.width() - spaceWidth, 0);
            }
        } else if (endTarget == GestureEndTarget.NEXT_APP) {
            if (isRtl) {
                startBounds.offset(-startBounds.width() - spaceWidth, 0);
            } else {
                startBounds.offset(startBounds.width() + spaceWidth, 0);
            }
        }
        // APP TO APP
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.APP_TO_APP_ANIMATION_START);
        }
        boolean transformForDoubleGesture = false;
        if (DoubleGestureFeatureOption.ENABLED
                && DoubleGestureManager.getInstance().shouldTransform()
                && !DoubleGestureManager.getInstance().isOpeningLandscapeApp()) {
            transformForDoubleGesture = true;
        }
        // A touch rotation of -1 means no two-handed rotation applies, so the gesture state is
        // reset before the app-to-app animation.
        if (DoubleGestureFeatureOption.ENABLED) {
            if (DoubleGestureManager.getInstance().getTouchRotation() == -1) {
                DoubleGestureManager.getInstance().resetGestureForReason("appToApp");
            }
        }
        // The second argument tells the controller whether the target is the current app; the
        // launcher scale and alpha slots receive whatever the caller passed in those positions.
        mAnimationController.startAppToAppAnim(
                transformForDoubleGesture,
                mEndTargetTarget == GestureEndTarget.CURRENT_APP,
                startRectF,
                startBounds,
                startLauncherScale,
                startLauncherAlpha,
                mAppToAppAnimationNeedBounce,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onUpdate(float progress, RectF rectF, float cornerRadius, float contentAlpha) {
                        // Frames update mCurrentTaskBounds as well as the surfaces, so a new touch
                        // during this animation breaks from the drawn position.
                        mCurrentTaskBounds.set(rectF);
                        applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0.0f);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.i(TAG, "onGestureEndToApp: anim end. isInGestureProgress=" + isInGestureProgress());
                        if (endTarget == GestureEndTarget.CURRENT_APP) {
                            finishRecentsNoDisplayActivityIfNeeded();
                        }
                        mQuickSwitchSystemBarController.finishFakeStatusBarAnimAfterWindowAnim(new Runnable() {
                            @Override
                            public void run() {
                                applyRealStatusBarAlpha(1.0F);
                                applyFakeStatusBarAlpha(1.0F);
                            }
                        });
                        // Launch or finish runs only if no new gesture has started; otherwise the
                        // new gesture's end decides.
                        if (!isInGestureProgress()) {
                            onToAppAnimationEnd();
                        }
                        if (DoubleGestureFeatureOption.ENABLED) {
                            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.APP_TO_APP_ANIMATION_END);
                        }
                    }

                    @Override
                    public void onEnd() {
                        // The boost is released on end whether or not the animation succeeded.
                        if (FeatureUtils.BOOST_V2) {
                            RecentsPerformanceManager.getInstance(mContext).releaseBoost();
                        } else {
                            if (mLauncherInterface != null) {
                                mLauncherInterface.releaseCPULimitPerformance();
                            }
                        }
                    }
                });
        // Returning to the current app fades the real bars back in; a neighbour switch instead
        // triggers the quick-switch bar animation.
        if (mEndTargetTarget == GestureEndTarget.CURRENT_APP) {
            if (mAnimationController.setRealStatusBarAlphaViaLaunchAnim(mLauncherInterface, 1f, null)) {
                LogUtils.i(TAG, "onGestureEndToApp: set real status bar alpha via launch anim.");
            } else {
                // A value of -1 means no real status bar alpha is known, so the fade starts from
                // 0.
                float currentStatusBarAlpha = mAnimationController.getCurrentRealStatusBarAlpha();
                if (currentStatusBarAlpha == -1f) {
                    currentStatusBarAlpha = 0f;
                }
                mAnimationController.endRealStatusBarAlphaAnim();
                mAnimationController.startRealStatusBarAlphaAnim(
                        currentStatusBarAlpha,
                        1f,
                        false,
                        new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                            @Override
                            public void onUpdate(float realStatusBarAlpha) {
                                applyRealStatusBarAlpha(realStatusBarAlpha);
                            }
                        }
                );
            }
            if (mAnimationController.setRealGestureBarAlphaViaLaunchAnim(mLauncherInterface, 1f, null)) {
                LogUtils.i(TAG, "onGestureEndToApp: set real gesture bar alpha via launch anim.");
            } else {
                mAnimationController.startRealGestureBarAlphaAnim(0f, 1f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float realGestureBarAlpha) {
                        applyRealGestureBarAlpha(realGestureBarAlpha);
                    }
                });
            }
        } else {
            // The quick-switch bar animation runs only when the last appeared task is the running
            // one and the screen is portrait.
            if (!isLastAppearedTaskRunning()) {
                LogUtils.i(TAG, "onGestureEndToApp: isLastAppearedTaskRunning is false");
                return;
            }
            if (!VivoDisplayHelper.get(mContext).isPortarit()) {
                LogUtils.i(TAG, "onGestureEndToApp: screen is landscape");
                return;
            }
            mQuickSwitchSystemBarController.triggerSystemBarAnimIfNeeded(endTarget);
        }
    }

    /**
     * 滑动手势控制 launcher 的显示或隐藏
     *
     * @param show true 显示 launcher / false 隐藏 launcher
     */
    private void performLauncherAnimation(boolean show) {
        LogUtils.d(TAG, "performLauncherAnimation - show: " + show);
        if (show) {
            VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
        } else {
            VivoLauncherHelper.INSTANCE.get(mContext).hideLauncher();
        }
    }

    /**
     * 手势滑动结束，返回桌面
     */
    private void onGestureEndToHome(RectF startRectF, float velocityX, float velocityY,
                                    float dp, float durationTime, float dpX, float dpY) {
        if (mMultiWindowGestureHandler != null) {
            mMultiWindowGestureHandler.onAppToHomeStart();
        }

        // Folder and widget icons, or a new-app page that the tracker asks to snap to, force the
        // icon back to centre, and the original icon is shown at once.
        mForceReturnToCenter = mIconController.isFolderAndWidgetIcon();
        if (NewAppTracker.getInstance().snapToNewAppPage() != null) {
            mForceReturnToCenter = true;
        }

        if (mForceReturnToCenter) {
            mIconController.showOriginalIcon();
        }
        // Arguments are forwarded by position: the caller's corner radius and alpha fill the
        // start-radius and start-launcher-scale slots, target radius is -1, the four velocities
        // fill the remaining float slots, and both the fake status bar and the early pause are on.
        onGestureEndStartAnimation(startRectF, null, velocityX, -1f, velocityY, dp, durationTime, dpX, dpY,
                new HomeAnimationStrategy(mContext, mLauncherInterface, appWindowSurfaceControl, transaction, mClipAnimationHelper, mAnimationController, mHomeStackBounds, mForceReturnToCenter, mIconController, mWindowCornerRadius, this), true, true);
    }

    /**
     * 手势结束后到 recents 界面
     *
     * @param startRectF 应用当前 rect
     */
    private void onGestureEndToRecents(RectF startRectF) {
        // The target rect defaults to the home bounds scaled to 60% about their centre and is
        // replaced by the handled task's slot in standard recents, moved into home-stack
        // coordinates, whenever the overview exists.
        updateCurrentGestureState(GestureState.STATE_TO_RECENTS_ANIMATING);
        SwipeSharedState.getInstance().goingToLauncher = true;

        RectF targetRectF = new RectF(mHomeStackBounds);
        Utilities.scaleRectFAboutCenter(targetRectF, 0.6f);
        if (mOverviewInterface != null) {
            RectF taskBound = mOverviewInterface.getTaskBoundsInStandardRecents(mHandledTaskId);
            targetRectF.set(taskBound);
            targetRectF.offset(mHomeStackBounds.left, mHomeStackBounds.top);
        }

        VivoLauncherHelper.INSTANCE.get(mContext).setIsAppToRecentsAnimateRunning(true);
        // On U and later with landscape mapping the app is not paused early; in every other case
        // it is paused, and unpaused in onEnd.
        boolean pauseAdvance = !(FeatureUtils.SDK_AT_LEAST_U && mShouldTransformRectForLandscape);
        if (pauseAdvance) {
            // 提前 pause
            EarlyPauseAppUtils.INSTANCE.get(mContext).setPauseAdvance(mRunningTaskInfo);
        }

        QuickstepFrameDetector frameDetector = QuickstepFrameDetector.obtain();
        final boolean shouldPauseAdvance = pauseAdvance;
        mAnimationController.startAppToRecentsAnim(mOverviewInterface != null && mOverviewInterface.isPageLayout(), startRectF, targetRectF, new VivoGestureAnimationController.GestureAnimationListener() {
            private boolean mHasFinished;
            private boolean mHideAppWindow;
            private AnimatorPlaybackController mOtherTasksAnimController;
            final boolean isGridMode = RecentsPreferences.getInstance(mContext).getLayoutMode() == 4;
            private boolean mSimpleAnim;

            {
                // The app window is hidden during the animation when no task exists at offset 0,
                // for a mini launcher without the split feature, or from split screen.
                if (mOverviewInterface != null) {
                    mHideAppWindow = (mOverviewInterface.getNearByTaskId(mRunningTaskInfo.taskId, 0) == null)
                            || ((!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T
                            && TaskUtils.isMiniLauncher(mRunningTaskInfo))
                            || fromSplitScreen());
                    // 跟随手势同时播放非当前 task 的进入过渡动画
                    mOtherTasksAnimController = mOverviewInterface.enterStandardRecents(true, false);
                }

                if (mLauncherInterface != null) {
                    mSimpleAnim = mLauncherInterface.isRecentsAnimationSimple();
                }
            }

            // Finish is idempotent through mHasFinished because it can come from the post-draw
            // callback, the 80 ms fallback, or directly.
            private void finish() {
                LogUtils.i(TAG, "onGestureEndToRecents: mHasFinished=" + mHasFinished);
                if (mHasFinished) {
                    return;
                }
                mHasFinished = true;
                finishRecentsAnimationToHome(null, true, 2);
                if (mOverviewInterface != null) {
                    mOverviewInterface.onEnterStandardRecentsCompletely(false);
                }
                ActivityManagerWrapper.getInstance().closeSystemWindows("recentapps");
                // goingToLauncher is cleared on a later main-thread turn, after the finish work
                // posted above.
                mMainThreadHandler.post(() -> SwipeSharedState.getInstance().goingToLauncher = false);
            }

            @Override
            public void onStart() {
                LogUtils.i(TAG, "startAppToRecentsAnim - onStart");
                if (FeatureUtils.FEATURE_ENTER_RECENTS_ENABLE_HARDWARELAYER) {
                    RecentsPerformanceManager.getInstance(mContext).setDragLayerHardwareLayerEnabled(true, true);
                }
                frameDetector.beginDetect(QuickstepFrameDetector.AnimType.APP_TO_RECENTS);
            }

            @Override
            public void onUpdate(float currentAlpha, float playFraction, RectF currentRect, float currentScale, float centerX) {
                mCurrentTaskBounds.set(currentRect);
                // Window alpha is 0 or 1 from mHideAppWindow, and the animation's alpha goes
                // through as the progress argument.
                float taskWindowAlpha = mHideAppWindow ? 0f : 1f;
                applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, taskWindowAlpha, currentAlpha);

                if (mOtherTasksAnimController != null) {
                    float fraction1 = 1f;
                    float fraction2 = 1f;
                    // When start and target share a centre only size shows progress, so width and
                    // height fractions are used; otherwise centre travel is used. Example: start
                    // centre x 540, target 300, current 420 gives (420-540)/(300-540) = 0.5.
                    if (targetRectF.centerX() == startRectF.centerX() && targetRectF.centerY() == startRectF.centerY()) {
                        fraction1 = (currentRect.width() - startRectF.width()) / (targetRectF.width() - startRectF.width());
                        fraction2 = (currentRect.height() - startRectF.height()) / (targetRectF.height() - startRectF.height());
                    } else {
                        fraction1 = (currentRect.centerX() - startRectF.centerX()) / (targetRectF.centerX() - startRectF.centerX());
                        fraction2 = (currentRect.centerY() - startRectF.centerY()) / (targetRectF.centerY() - startRectF.centerY());
                    }
                    // 0/0 from an axis that does not change becomes 1, so that axis does not hold
                    // the other tasks back.
                    fraction1 = Float.valueOf(fraction1).isNaN() ? 1f : fraction1;
                    fraction2 = Float.valueOf(fraction2).isNaN() ? 1f : fraction2;
                    // In simple grid mode the controller's play fraction is used; otherwise the
                    // smaller fraction, so the other tasks never run ahead of the window on either
                    // axis.
                    float playFraction1 = mSimpleAnim && isGridMode ? playFraction : Math.min(fraction1, fraction2);
                    mOtherTasksAnimController.setPlayFraction(playFraction1);
                }
            }

            @Override
            public void onSuccess() {
                // 成功后进行快照
                screenshotTask();
            }

            @Override
            public void onEnd() {
                LogUtils.i(TAG, "startAppToRecentsAnim - onEnd");
                if (FeatureUtils.FEATURE_ENTER_RECENTS_ENABLE_HARDWARELAYER) {
                    RecentsPerformanceManager.getInstance(mContext).setDragLayerHardwareLayerEnabled(false, true);
                }
                frameDetector.endDetect(mHandledTaskPackageName, QuickstepFrameDetector.AnimType.APP_TO_RECENTS);
                // Only undone when this animation set the early pause.
                if (shouldPauseAdvance) {
                    EarlyPauseAppUtils.INSTANCE.get(mContext).unSetPauseAdvance();
                }
                VivoLauncherHelper.INSTANCE.get(mContext).setIsAppToRecentsAnimateRunning(false);
                //释放cpu boost
                if (FeatureUtils.BOOST_V2) {
                    RecentsPerformanceManager.getInstance(mContext).releaseBoost();
                    if (mLauncherInterface != null) {
                        mLauncherInterface.hideTransitionBlur();
                    }
                } else {
                    if (mLauncherInterface != null) {
                        mLauncherInterface.releaseCPULimitForExitApp();
                        mLauncherInterface.hideTransitionBlur();
                    }
                }
                // The state returns to STATE_IN_APP before finish, so a touch during the deferred
                // frames starts a fresh gesture.
                updateCurrentGestureState(GestureState.STATE_IN_APP);

                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide();
                }
                if (mIsGesture && Constants.SUPPORT_DYNAMIC_BLUR) {
                    mIconController.showOriginalIconWithAlphaAnima();
                } else {
                    mIconController.showOriginalIcon();
                }
                if (mLauncherInterface != null) {
                    mLauncherInterface.clearClickIconCache(mHandledTaskPackageName);
                }
                if (mOverviewInterface != null) {
                    mOverviewInterface.showOrHideTask(true, mHandledTaskId);
                }
                if (mOverviewInterface != null && mOverviewInterface.getRecentsView() != null) {
                    LogUtils.i(TAG, "End to recents: onEnd 222, mDeviceHasDynamicBlurApk=" + mDeviceHasDynamicBlurApk);
                    final View view = mOverviewInterface.getRecentsView();
                    // attach() returns whether the callback was registered. If it was, finish runs
                    // after the deferred frames and also after 80 ms as a fallback; if not, finish
                    // runs now.
                    if(new WindowCallbacksCompat(view) {
                        // 推迟若干帧后再结束
                        private int mDeferFrameCount = DeferFrameUtils.getDeferFrameCount(
                                mHandledTaskPackageName, mDeviceHasDynamicBlurApk);
                        @Override
                        public void onPostDraw(Canvas canvas) {
                            // Each deferred frame re-attaches and invalidates so one more draw
                            // happens; the count comes from the package and whether the
                            // dynamic-blur package is present.
                            if (mDeferFrameCount > 0) {
                                mDeferFrameCount--;
                                detach();
                                attach();
                                view.invalidate();
                            } else {
                                finish();
                                detach();
                            }
                        }
                    }.attach()) {
                            mMainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 80);
                    } else {

                        LogUtils.i(TAG, "End to recents: onEnd 333");
                        finish();
                    }

                } else {
                    LogUtils.i(TAG, "End to recents: onEnd 111");
                    finish();
                }
            }
        });

        // The wallpaper goes back to its normal scale without the launch path and without
        // animation.
        performWallpaperToNormalScaleAnim(null, false, false);

        // The fake gesture bar fades in only when no landscape mapping is active.
        if (!mShouldTransformRectForLandscape) {
            mAnimationController.startFakeGestureBarAlphaAnim(0, 1, false, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                @Override
                public void onUpdate(float value) {
                    applyFakeGestureBarAlpha(value);
                }
            });
        }
    }

    /**
     * 手势结束到悬浮窗
     */
    private void onGestureEndToSmallWindow(RectF startRectF, float velocityX, float velocityY,
                                           float dp, float durationTime, float dpX, float dpY) {

        if (mRunningTaskInfo != null && mRunningTaskInfo.baseIntent != null) {
            Intent baseIntent = mRunningTaskInfo.baseIntent;
            ComponentName component = baseIntent.getComponent();
            if (component != null) {
                component.getPackageName();
            }
        }
        // The target rect arrives asynchronously as JSON, and the animation starts only in that
        // callback.
        MultiWindowGestureUtil.getTargetRectFForSmallWindow(mContext, mRunningTaskInfo,
                json -> onGestureEndToSmallWindowReal(startRectF, velocityX, velocityY, dp, durationTime, dpX, dpY, json));
    }

    private void onGestureEndToSmallWindowReal(RectF startRectF, float velocityX, float velocityY,
                                           float dp, float durationTime, float dpX, float dpY, String json) {

        mIconController.showOriginalIcon();

        // On a JSON error the target stays an all-zero rect with radius 0, and the error is only
        // logged.
        RectF endRectF = new RectF(0, 0, 0, 0);
        float windowCornerRadius = 0;
        try {
            JSONObject ret = new JSONObject(json);
            endRectF.left = ret.getInt("left");
            endRectF.top = ret.getInt("top");
            endRectF.right = ret.getInt("right");
            endRectF.bottom = ret.getInt("bottom");
            windowCornerRadius = (float) ret.getDouble("corner");
            LogUtils.d(TAG, "JSONObject :" + ret);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONObject Error:", e);
        }

        // A negative corner falls back to velocityX, which from handleNormalGestureEnd carries the
        // current corner radius.
        windowCornerRadius = (windowCornerRadius < 0) ? velocityX : windowCornerRadius;

        // The wrapper receives the destination rect before the animation starts.
        mRecentsAnimationWrapper.setDisableRectF(endRectF);
        onGestureEndStartAnimation(startRectF, endRectF, velocityX, windowCornerRadius, velocityY, dp,
                durationTime, dpX, dpY, new SmallWindowAnimationStrategy(mContext,
                        mRunningTaskInfo, mLauncherInterface, appWindowSurfaceControl, transaction, mRecentsAnimationWrapper,
                        mClipAnimationHelper, mAnimationController, mHomeStackBounds, this), true, false);
    }

    private void onGestureEndToSplitScreen(RectF startRectF, float velocityX, float velocityY,
                                           float dp, float durationTime, float dpX, float dpY) {
        mIconController.showOriginalIcon();
        // Target rect and radius come from the multi-window utility, sized against the home stack
        // bounds.
        RectF endRectF = MultiWindowGestureUtil.getTargetRectFForSplitScreen(mContext, mHomeStackBounds);
        int windowCornerRadius = MultiWindowGestureUtil.getTargetRadius(mContext);

        LogUtils.d(TAG, "start startSplitScreen " + endRectF
                + ", dimensionPixelSize " + windowCornerRadius);

        mRecentsAnimationWrapper.setDisableRectF(endRectF);
        // The split-screen strategy gets no fake status bar and no early pause, and split screen
        // is started right after the animation.
        onGestureEndStartAnimation(startRectF, endRectF, velocityX, windowCornerRadius, velocityY, dp,
                durationTime, dpX, dpY, new SplitScreenAnimationStrategy(mContext,
                        mRunningTaskInfo, mLauncherInterface, appWindowSurfaceControl, transaction, mRecentsAnimationWrapper,
                        mClipAnimationHelper, mAnimationController, mHomeStackBounds, this, endRectF), false, false);

        // 开始分屏
        MultiWindowGestureUtil.startSplitScreen(mContext, mRunningTaskInfo, mMainThreadHandler);
    }

    /**
     * At gesture start the real gesture bar fades from 1 to 0 while the fake one stays at 0. If
     * the last appeared task is not running, both are hidden at once; the launch animation takes
     * the fade when it can.
     */
    private void prepareGestureBarUI() {
        LogUtils.i(TAG, "prepareGestureBarUI: mHasBreakAppLaunchAnim=" + mHasBreakAppLaunchAnim);
        boolean setAlphaViaLaunchAnim = mAnimationController.setRealGestureBarAlphaViaLaunchAnim(mLauncherInterface, 0, null);
        if (setAlphaViaLaunchAnim) {
            LogUtils.i(TAG, "prepareGestureBarUI: set real gesture bar alpha via launch anim.");
        } else {
            if (!isLastAppearedTaskRunning()) {
                LogUtils.i(TAG, "prepareGestureBarUI: isLastAppearedTaskRunning is false");
                applyFakeGestureBarAlpha(0f);
                applyRealGestureBarAlpha(0f);
            } else {
                applyFakeGestureBarAlpha(0f);
                applyRealGestureBarAlpha(1f);
                // The animation runs from 1 to 0 but each value is applied to the real bar, not
                // the fake one.
                mAnimationController.startFakeGestureBarAlphaAnim(1f, 0f, true, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float value) {
                        applyRealGestureBarAlpha(value);
                    }
                });
            }
        }
    }

    /**
     * Returns the wallpaper to scale 1 from the prepared scale. Recents-only dynamic blur keeps
     * wallpaper invalidation on during the animation and turns it off at the end, before endAction
     * runs.
     */
    private void performWallpaperToNormalScaleAnim(Runnable endAction, boolean fromAppLaunch, boolean withAnimation) {
        if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
            mLauncherInterface.enableWallpaperInvalidateDuringBlur(true);
        }
        // 壁纸恢复尺寸动画
        float startScale = WALLPAPER_PREPARE_SCALE;
        // A running launch wallpaper animation that can skip is cancelled, and the animation
        // starts from the stored current scale, so the wallpaper continues from where it is.
        if (fromAppLaunch && mLauncherInterface != null) {
            // Without a launcher interface there is no launch info, so the default start scale is
            // kept.
            AppTransitionAnimInfo appTransitionAnimInfo = mLauncherInterface.getAppLaunchInfo();
            if (appTransitionAnimInfo != null) {
                VivoSpringAnimation wallpaperScaleAnim = appTransitionAnimInfo.wallpaperScaleAnim;
                if (wallpaperScaleAnim != null && wallpaperScaleAnim.canSkipToEnd()) {
                    LogUtils.i(TAG, "performWallpaperToNormalScaleAnim close: appLaunchInfo wallpaperScaleAnim skipToCancel");
                    appTransitionAnimInfo.wallpaperScaleAnim.skipToCancel();
                    startScale = VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext).getWallpaperScale();
                }
            }
        }
        mAnimationController.startAppToHomeWallpaperScaleAnim(startScale, 1f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float value) {
                applyWallpaperScale(value);
            }

            @Override
            public void onEnd() {
                if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
                    mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
                }

                if (endAction != null) {
                    endAction.run();
                }
            }
        }, fromAppLaunch, withAnimation);
    }

    /**
     * Finds the launcher item that matches the handled task through its launch cookie, then
     * updates the icon controller. When breaking a launch, every non-home launch target is checked
     * and the last one wins; otherwise the last appeared target is used.
     */
    private void prepareIconControllerInfo(boolean animate) {
        boolean isBusinessUser = false;
        long itemId = IconControllerUtils.getDefaultItemId();
        if (mLauncherInterface != null && mCanBreakAppLaunchAnim
                && mLauncherInterface.getAppLaunchInfo() != null) {
            for (RemoteAnimationTargetCompat target :
                    mLauncherInterface.getAppLaunchInfo().getAppsCompat()) {
                // Skip the home activity target (activity type 2).
                if (target.activityType != 2) {
                    itemId = IconControllerUtils.getLaunchCookieItemId(target);
                    LogUtils.i(TAG, "prepareIconControllerInfo  target:" + target.compentName);
                }
            }
        } else {
            if (mLastAppearedTaskTarget != null) {
                itemId = IconControllerUtils.getLaunchCookieItemId(mLastAppearedTaskTarget);
                LogUtils.i(TAG, "prepareIconControllerInfo  mLastAppearedTaskTarget  compentName:" +
                        (mLastAppearedTaskTarget == null ? "" : mLastAppearedTaskTarget.compentName));
            }
        }
        // The business-user flag is set when the handled task's user is the clone user.
        if (CloneAppManager.getInstance().hasCloneUser(mContext)) {
            if (mHandledTaskUserId == CloneAppManager.getInstance().getCloneUserId(mContext)) {
                isBusinessUser = true;
            }
        }
        mIconController.updateInfo(mHandledTaskPackageName, mHandledTaskActivityName,
                isBusinessUser, false, itemId, animate);
        // During a real gesture the original icon is hidden, unless it must return to centre.
        if (mIsGesture && !mForceReturnToCenter) {
            mIconController.hideOriginalIcon();
        }
    }

    /**
     * Puts the launcher into its gesture start look. When the launcher reports state 3 and a
     * recents view exists, bounds updates are blocked until two frames have drawn or 50 ms pass.
     */
    private void prepareLauncherUI() {
        LogUtils.i(TAG, "prepareLauncherUI");
        if (mLauncherInterface != null) {
            if (mLauncherInterface.getLauncherState() == 3
                    && mOverviewInterface != null && mOverviewInterface.getRecentsView() != null) {
                View view = mOverviewInterface.getRecentsView();
                mBlockWaitDrawing = true;
                LogUtils.i(TAG, "Wait for launcher drawing.");
                new WindowCallbacksCompat(view) {

                    private int mDeferFrameCount = 2;

                    @Override
                    public void onPostDraw(Canvas canvas) {
                        if (mDeferFrameCount > 0) {
                            --mDeferFrameCount;
                            detach();
                            attach();
                            view.invalidate();
                            return;
                        }
                        mBlockWaitDrawing = false;
                        LogUtils.i(TAG, "Launcher has drawn.");
                        detach();
                    }
                }.attach();
                // Fallback in case the post-draw callback does not fire.
                mMainThreadHandler.postDelayed(() -> {
                    if (mBlockWaitDrawing) {
                        mBlockWaitDrawing = false;
                        LogUtils.i(TAG, "Launcher has drawn2.");
                    }
                }, 50);
            } else {
                mBlockWaitDrawing = false;
            }
            // After the normal state is restored, the blur view is switched for the support mode,
            // full dynamic blur shows the blur at its prepare clarity under a colour lock, and
            // launcher alpha and scale are set to their prepared values.
            mLauncherInterface.recoverToNormalState(mIsGesture);

            TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext).
                    getTransitionBlurView();
            if (transitionBlurView != null) {
                transitionBlurView.changeBlurViewIfNeeded(!Constants.SUPPORT_DYNAMIC_BLUR);
            }
            if (mTransitionBlurType.isAllScreenDynamicBlur()
                    && !VivoLauncherHelper.INSTANCE.get(mContext).isMenuState()) {
                if (mLauncherInterface != null) {
                    mLauncherInterface.showTransitionBlur();
                }
                setDynamicBlurClarity(DYNAMIC_BLUR_PREPARE_CLARITY);
                DynamicBlurHelper.get(mContext).acquireColorLock();
            }
            setLauncherAlpha(1.0f);
            setLauncherScale(LAUNCHER_PREPARE_SCALE_NORMAL_MODE);
        }
    }

    /**
     * Resets recents without animation when the running task is the upnp search activity.
     */
    private void prepareRecentsUI() {
        LogUtils.i(TAG, "prepareRecentsUI");
        if (TaskUtils.isUpnpSearchActivity(mRunningTaskInfo)) {
            if (mOverviewInterface != null) {
                mOverviewInterface.resetRecents(false);
            }
        }
    }

    /**
     * Mirrors prepareGestureBarUI for the status bar, but skips all of it while the quick-switch
     * bar animation runs, so its values are not overwritten.
     */
    private void prepareStatusBarUI() {
        LogUtils.i(TAG, "prepareStatusBarUI: mHasBreakAppLaunchAnim=" + mHasBreakAppLaunchAnim);
        if (mAnimationController.setRealStatusBarAlphaViaLaunchAnim(
                mLauncherInterface, 0.0f, null)) {
            LogUtils.i(TAG, "prepareStatusBarUI: set real status bar alpha via launch anim.");
        } else {
            if (mQuickSwitchSystemBarController.isQuickSwitchSystemBarAnimationRunning()) {
                LogUtils.i(TAG, "prepareStatusBarUI: mStartRealStatusBarAnimation is true");
                return;
            }
            if (!isLastAppearedTaskRunning()) {
                LogUtils.i(TAG, "prepareStatusBarUI: isLastAppearedTaskRunning is false");
                applyRealStatusBarAlpha(0.0f);
                applyFakeStatusBarAlpha(0.0f);
                return;
            }
            applyFakeStatusBarAlpha(0.0f);
            applyRealStatusBarAlpha(1.0f);
            mAnimationController.startRealStatusBarAlphaAnim(1.0f, 0.0f, true,
                    new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                    @Override
                    public void onUpdate(float alpha) {
                        applyRealStatusBarAlpha(alpha);
                    }
                });
        }
    }

    /**
     * Applies the wallpaper start scale, through the launch animation when it can take it.
     */
    private void prepareWallpaperUI() {
        LogUtils.i(TAG, "prepareWallpaperUI");
        setWallpaperScale(WALLPAPER_PREPARE_SCALE);
    }

    /**
     * Surface transactions are synchronised with the recents view's drawing; without an overview
     * no applier is set.
     */
    private void setSyncTransactionApplier() {
        LogUtils.i(TAG, "setSyncTransactionApplier");
        if (mOverviewInterface != null) {
            mApplierCompat = new SyncRtSurfaceTransactionApplierCompat(
                    mOverviewInterface.getRecentsView());
            mTransformParams.setSyncTransactionApplier(mApplierCompat);
        }
    }

    /**
     * For tasks the helper flags, the recents animation is finished toward home first, and the
     * task is launched in the finish callback with the launcher UI and gesture bar restored.
     */
    private void reallyLaunchTaskToFenvaTec(int taskId) {
        LogUtils.i(TAG, "reallyLaunchTaskToFenvaTec");
        finishRecentsAnimationToHome(new Runnable() {
            @Override
            public void run() {
                if (mOverviewInterface != null) {
                    mOverviewInterface.launchTask(taskId, false, true, unused -> {});
                    recoverLauncherUI();
                    if (mLauncherInterface != null) {
                        mAlphaGestureBar = 1.0f;
                        mLauncherInterface.alphaGestureBar(mAlphaGestureBar);
                    }
                    updateCurrentGestureState(GestureState.STATE_IN_APP);
                }
            }}, true, 1);
    }

    /**
     * Final reset after a launch: the gesture bar fades back, the recents animation finishes to
     * the app with the side-app mode, and the launcher UI is restored.
     */
    private void resetForAppLaunched() {
        LogUtils.i(TAG, "resetForAppLaunched");
        showGestureBarSmoothly();
        finishRecentsAnimationToApp(new Runnable() {
            @Override
            public void run() {
                updateCurrentGestureState(GestureState.STATE_IN_APP);
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide();
                }
            }}, RecentsAnimationControllerCompat.BEHAVIOUS_MODE_SIDE_APP);
        recoverLauncherUI();
    }

    /**
     * Runs once at the end of a to-home animation. The untracked app recovery is posted 80 ms
     * later, and mHasRecoverLauncherUIToHome makes further finishAppToHomeIfNeeded calls no-ops.
     */
    private void resetForToHomeFinished() {
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FrozenNotifier.notifySF(mRunningTaskInfo, false);
            }
        });
        finishRecentsNoDisplayActivityIfNeeded();
        mMainThreadHandler.postDelayed(UntrackedStateRecovery::recoverApp, 80);
        mHasRecoverLauncherUIToHome = true;
        EarlyPauseAppUtils.INSTANCE.get(mContext).unSetPauseAdvance();
    }

    /**
     * Copies the running task's id, component and user into the handled-task fields; with no
     * component, the previous names stay.
     */
    private void resolveRunningTaskInfo() {
        mHandledTaskId = mRunningTaskInfo.taskId;
        ComponentName component = mRunningTaskInfo.baseIntent.getComponent();
        if (component != null) {
            mHandledTaskPackageName = component.getPackageName();
            mHandledTaskActivityName = component.getClassName();
        }
        mHandledTaskUserId = mRunningTaskInfo.userId;
    }

    /**
     * Start is broadcast to system UI off the main thread; a horizontal swipe with quick switch
     * disabled is not broadcast.
     */
    private void sendGestureStartBroadcast(boolean needShowInLauncherController) {
        LogUtils.i(TAG, "sendGestureStartBroadcast: verticalSwipe=" +
                needShowInLauncherController);
        if (disableHorizontalSwipe() && !needShowInLauncherController) {
            LogUtils.i(TAG, "sendGestureStartBroadcast: disable horizontal swipe.");
            return;
        }
        BackgroundExecutor.get().submit(() -> {
            mContext.sendBroadcast(new Intent(GestureConfig.ACTION_GESTURE_START)
                    .setFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                    .setPackage(GestureConfig.SYSTEM_UI_PACKAGE)
                    .putExtra(GestureConfig.EXTRA_VERTICAL_SWIPE, needShowInLauncherController));
        });
    }

    /**
     * End is broadcast to the system UI package off the main thread.
     */
    private void sendGestureEndBroadcast(String endTarget) {
        LogUtils.i(TAG, "sendGestureEndBroadcast: endTarget=" + endTarget);
        BackgroundExecutor.get().submit(() -> {
            mContext.sendBroadcast(new Intent(GestureConfig.ACTION_GESTURE_END)
                    .setPackage(GestureConfig.SYSTEM_UI_PACKAGE)
                    .setFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                    .putExtra(GestureConfig.EXTRA_END_TARGET, endTarget));
        });
    }

    /**
     * Used for a vertical swipe that is not breaking a launch: a short track animation from the
     * full source bounds to the finger's bounds, instead of a jump, in the single break state.
     */
    private void smoothlyTrack() {
        LogUtils.i(TAG, "smoothlyTrack");
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_SINGLE);
        mAnimationController.startTrackAnim(mClipAnimationHelper.getSourceStackBounds(),
                mCurrentTaskBounds, mWindowCornerRadius,
                mWindowCornerRadius, 1f, 1f,
                new VivoGestureAnimationController.GestureAnimationListener() {
                @Override
                public void onSuccess() {
                    breakingStateToNormalState();
                }

                @Override
                public void onUpdate(float alpha, RectF bounds, float radiusBottom, float scale) {
                    applyCurrentTaskBounds(bounds, mWindowCornerRadius, 1f, 0f);
                }
            });
    }

    /**
     * Registers this processor on a fresh listener set and posts the schedule-timeout marker
     * before starting recents on the boost executor.
     */
    private void startRecentsActivityAsync(OverviewComponentObserver observer,
                                           RecentsAnimationListenerSet recentsCallbacks,
                                           SwipeSharedState sharedState) {
        LogUtils.i(TAG, "startRecentsActivityAsync");
        RecentsAnimationListenerSet recentsAnimationCallbacks =
                sharedState.newRecentsAnimationListenerSet(false);
        recentsAnimationCallbacks.addListener(this);
        mRecentsAnimationCallbacks = recentsAnimationCallbacks;
        mMainThreadHandler.postDelayed(mScheduleTimeOutRecordTask, 50);
        Executors.UI_BOOST_EXECUTOR.execute(() -> startRecentsActivityAction(
                observer, recentsAnimationCallbacks));
    }

    /**
     * Refused after a cancelled to-home animation while the top activity is the global search
     * activity, and refused while the notification panel or quick settings is visible or about to
     * show.
     */
    private boolean shouldSendHomeKeyBroadcast() {
        LogUtils.i(TAG, "shouldSendHomeKeyBroadcast: mToHomeAnimCanceled=" + mToHomeAnimCanceled
                + ", notivisible=" + TouchInteractionService.sNofiVisible
                + ", sNofiPendingVisible=" + TouchInteractionService.sNofiPendingVisible);
        if (mToHomeAnimCanceled && mRunningTaskInfo != null) {
            String topActivity = mRunningTaskInfo.topActivity.getClassName();
            LogUtils.i(TAG, "shouldSendHomeKeyBroadcast: topActivity=" + topActivity);
            if ("com.vivo.globalsearch.SearchActivity".equals(topActivity)) {
                return false;
            }
        }
        return !TouchInteractionService.sNofiVisible
                && !TouchInteractionService.sQuickSettingsVisible
                && !TouchInteractionService.sNofiPendingVisible;
    }

    /**
     * Landscape mapping is used for rotation 1 or 3 outside split screen, and never without a
     * launcher interface.
     */
    private boolean shouldTransformRectForLandscape() {
        if (mLauncherInterface == null) {
            return false;
        }
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        // Rotation 1 and 3 are the landscape orientations.
        boolean deviceLandscape = displayRotation == 1 || displayRotation == 3;
        LogUtils.i(TAG, "shouldTransformRectForLandscape: deviceLandscape=" + deviceLandscape
                + ", fromSplitScreen=" + fromSplitScreen());
        return deviceLandscape && !fromSplitScreen();
    }

    /**
     * The three setters below prefer the running launch animation and set the value directly only
     * when no launch animation can take it.
     */
    private void setDynamicBlurClarity(float clarity) {
        if (mLauncherInterface != null
                && !mAnimationController.setDynamicBlurClarityViaLaunchAnim(
                        mLauncherInterface, clarity, null)) {
            mLauncherInterface.setTransitionBlurClarity(clarity);
        }
    }

    private void setLauncherAlpha(float alpha) {
        if (mLauncherInterface != null && !setLauncherAlphaViaLaunchAnim(alpha, null)) {
            mLauncherInterface.alphaLauncher(-1, alpha);
        }
    }

    /**
     * Returns true only when the launch alpha spring is running; it is retargeted to alpha, and
     * the runnable runs when it ends, cancelled or not.
     */
    private boolean setLauncherAlphaViaLaunchAnim(float alpha, Runnable runnable) {
        if (mLauncherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo launchInfo = mLauncherInterface.getAppLaunchInfo();
        VivoSpringAnimation launcherAlphaAnim =
                launchInfo != null ? launchInfo.launcherAlphaAnim : null;
        if (launcherAlphaAnim != null && launcherAlphaAnim.isRunning()) {
            // Stiffness is 1500 divided by the exit ratio, and damping ratio 1 is critical
            // damping, so the spring settles without overshoot.
            launcherAlphaAnim.getSpring().setStiffness(1500f / GestureConfig.EXIT_APP_VELOCITY_RATIO)
                    .setDampingRatio(1.0f);
            launcherAlphaAnim.animateToFinalPosition(alpha);
            launcherAlphaAnim.addEndListener((animation, canceled, value, velocity) -> {
                LogUtils.i(TAG, "onAnimationEnd: canceled=" + canceled);
                if (runnable != null) {
                    runnable.run();
                }
            });
        } else {
            return false;
        }
        return true;
    }

    private void setLauncherScale(float scale) {
        VivoGestureAnimationController animationController = mAnimationController;
        ILauncherInterface launcherInterface = mLauncherInterface;
        if (launcherInterface != null && animationController != null
                && !animationController.setLauncherScaleViaLaunchAnim(launcherInterface, scale, null)) {
            mLauncherInterface.scaleLauncher(-1, scale);
        }
    }

    /**
     * Asks the launch animation first, falling back to applyWallpaperScale.
     */
    private void setWallpaperScale(float scale) {
        if (!mAnimationController.setWallpaperScaleViaLaunchAnim(mLauncherInterface, scale, null)) {
            applyWallpaperScale(scale);
        }
    }

    /**
     * Shows the blur for recents. An already visible view gets the exit flag and its clarity; a
     * hidden one animates in over 400 ms or at once, and its end maps a break state back to
     * moving.
     */
    private void showStaticBlur(boolean isNeedAnimation) {
        TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(
                mContext).getTransitionBlurView();
        LogUtils.i(TAG, "showStaticBlur: anim=" + isNeedAnimation + ", blurView " + blurView);
        if (blurView == null) return;
        if (blurView.getVisibility() == View.VISIBLE) {
            LogUtils.i(TAG, "showStaticBlur: setFlag FLAG_APP_GESTURE_EXIT");
            blurView.show(4);
            blurView.updateClarityForShow(getBlurViewClarity());
            if (!Constants.SUPPORT_DYNAMIC_BLUR) {
                performLauncherAnimation(false);
            }
        } else {
            LogUtils.i(TAG, "showStaticBlur: animateBlurView");
            blurView.animateBlurView(4, 1f, getBlurViewClarity(),
                    isNeedAnimation ? 400L : 0L,
                    Interpolators.ENTER_BACKSTAGE,
                    () -> breakingStateToNormalState()
            ).start();
        }
    }

    /**
     * Starts the no-display recents activity for a landscape display outside split screen. With
     * two-handed mode and a known last touch rotation, a portrait display after a landscape touch
     * does nothing, and a landscape display after a portrait touch finishes that activity instead.
     */
    private void startRecentsNoDisplayActivityIfNeeded() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean landscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "startRecentsNoDisplayActivityIfNeeded: landscape=" + landscape
                + ", splitScreen=" + fromSplitScreen);
        if (DoubleGestureFeatureOption.ENABLED) {
            int lastRotation = DoubleGestureManager.getInstance().getTouchRotation();
            if (lastRotation != -1) {
                if (rotation == Surface.ROTATION_0 && (lastRotation == Surface.ROTATION_90
                    || lastRotation == Surface.ROTATION_270)) {
                    return;
                }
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

    /**
     * With a breakable launch animation, its controller and targets are replayed into a new
     * listener set, so this processor takes over that animation without starting a recents
     * activity; otherwise recents is started asynchronously.
     */
    private void startTouchTrackingForWindowAnimation() {
        LogUtils.i(TAG, "startTouchTrackingForWindowAnimation");

        SwipeSharedState state = SwipeSharedState.getInstance();
        OverviewComponentObserver observer = OverviewComponentObserver.get(mContext);
        if (mLauncherInterface != null && mCanBreakAppLaunchAnim) {
            LogUtils.i(TAG, "Directly call onAnimationStart.");

            RecentsAnimationListenerSet listenerSet = state.newRecentsAnimationListenerSet(false);
            listenerSet.addListener(this);
            mRecentsAnimationCallbacks = listenerSet;

            mRecentsAnimationTracker.startRecentsAnimation();

            AppTransitionAnimInfo curInfo = mLauncherInterface.getAppLaunchInfo();
            listenerSet.onAnimationStart(curInfo.getControllerCompat(), curInfo.getAppsCompat2(),
                    curInfo.getWallpapersCompat(), curInfo.homeContentInsets,
                    curInfo.minimizedHomeBounds);
            // The take-over action is cleared after running, so the launch info cannot run it
            // again.
            if (curInfo.onRecentsAnimTakeOverAction != null) {
                VivoRecentsManager.INSTANCE.get(mContext).clearNotAbleFinishControllers();
                curInfo.onRecentsAnimTakeOverAction.run();
                curInfo.onRecentsAnimTakeOverAction = null;
            }
            // The no-display activity check runs on an AsyncTask thread.
            if (mOverviewInterface != null) mOverviewInterface.resetRecents(true);
            AsyncTask.execute(() -> startRecentsNoDisplayActivityIfNeeded());
        } else {
            startRecentsActivityAsync(observer, null, state);
        }
    }

    /**
     * Runs when a new touch interrupts an app-to-app animation: the handled task becomes the
     * predicted target, the previous task's card and icon come back, and the new task's icon and
     * card are hidden.
     */
    private void switchTaskToHandle() {
        Task newTask = getPredictedTask();
        LogUtils.i(TAG, "switchTaskToHandle: newTask=" + newTask);
        if (newTask == null || newTask.key == null) {
            LogUtils.w(TAG, "switchTaskToHandle: newTask == null || newTask.key == null");
            return;
        }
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
        // The handled fields are taken from the new task's key, and the launch cookie provides the
        // icon item.
        mHandledTaskPackageName = newTask.key.getComponent().getPackageName();
        mHandledTaskActivityName = newTask.key.getComponent().getClassName();
        mHandledTaskUserId = newTask.key.userId;

        long itemId = IconControllerUtils.getLaunchCookieItemId(newTask);
        LogUtils.i(TAG, "switchTaskToHandle: mHandledTaskActivityName=" + mHandledTaskActivityName
                + ", launchCookieItemId=" + itemId);
        mIconController.updateInfo(mHandledTaskPackageName, mHandledTaskActivityName,
                mHandledTaskUserId, false, itemId);
        mIconController.hideOriginalIcon();
        if (mOverviewInterface != null) {
            // Hide the new handled task
            mOverviewInterface.showOrHideTask(false, mHandledTaskId);
        }
    }

    /**
     * Static blur starts at clarity 0; dynamic blur starts at the provider's clarity.
     */
    public float getBlurViewClarity() {
        return mTransitionBlurType.isOnlyRecentsStaticBlur() ? 0.0f : DYNAMIC_BLUR_PREPARE_CLARITY;
    }

    /**
     * Scale the wallpaper surface directly when there is no launcher, when static blur runs on a
     * launcher that supports wallpaper scale, or when only recents blur is dynamic.
     */
    private boolean useWallpaperTarget() {
        return mLauncherInterface == null
                || mTransitionBlurType.isOnlyRecentsStaticBlur()
                        && mLauncherInterface.supportWallpaperScale()
                || mTransitionBlurType.isOnlyRecentsDynamicBlur();
    }

    /**
     * Restores the gesture bar to 1 only when it was left at 0, no smooth fade is running, and no
     * launch reset is pending.
     */
    private void verifyGestureAlpha() {
        if (mLauncherInterface == null || mAlphaGestureBar != 0.0f
                || mAlphaGestureBarAnim != null && mAlphaGestureBarAnim.isStarted()
                || mMainThreadHandler.hasCallbacks(mResetForAppLaunchedTask)) {
            return;
        }
        LogUtils.i(TAG, "verifyGestureAlpha");
        mAlphaGestureBar = 1.0f;
        mLauncherInterface.alphaGestureBar(mAlphaGestureBar);
    }
    /**
     * Called by the cleanup handler after an early tap.
     */
    public void cleanupStateForMotionTap() {
        LogUtils.d(TAG, "cleanupStateForMotionTap");
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        recoverLauncherUI();
    }

    /**
     * Ends the to-home, small-window and split-screen rect animations and the bar fades at once;
     * with onlyEndRectAnim false, launcher, wallpaper and blur animations end too. Then the home
     * finish runs, immediately when only the rect was ended.
     */
    public void endAppToHomeAnim(boolean onlyEndRectAnim) {
        LogUtils.i(TAG, "endAppToHomeAnim: mCurrentState=" + mCurrentState
                + ", onlyEndWindowAnim=" + onlyEndRectAnim
                + ", mAppToHomeRectAnimEnd=" + mAppToHomeRectAnimEnd
                + ", mAppToHomeWallpaperAnimEnd = " + mAppToHomeWallpaperAnimEnd
                + ",\n" + Debug.getCallers(8));
        // Proceeds when the controller exists and either the state is to-home or all animations
        // are to end, or when the state is in-app with the rect animation done but some other
        // animation still running.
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

    /**
     * Ends only the wallpaper scale, during a to-home animation or after the rect animation ended
     * while the wallpaper is still running.
     */
    public void endAppToHomeWallpaperAnim() {
        if (mAnimationController != null && mCurrentState == GestureState.STATE_TO_HOME_ANIMATING
                || mCurrentState == GestureState.STATE_IN_APP && mAppToHomeRectAnimEnd
                        && !mAppToHomeWallpaperAnimEnd) {
            mAnimationController.endAppToHomeWallpaperScaleAnim();
        }
    }

    /**
     * Has an effect only during a to-recents animation, where it ends that animation and all
     * wallpaper and bar fades.
     */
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

    /**
     * Does nothing while a finger is down. The wrapper is dropped right after finish, so a second
     * call finds no wrapper and only notifies.
     */
    public void finishRecentsAnimation(boolean toRecentsAnimation, Runnable onFinishComplete,
            boolean sendUserLeaveHint, int endState) {
        LogUtils.i(TAG, "finishRecentsAnimation - toRecents " + toRecentsAnimation
                + ", sendUserLeaveHint: " + sendUserLeaveHint
                + ", mode: " + endState);
        if (isInGestureProgress()) {
            LogUtils.i(TAG, "In gesture progress.");
            return;
        }
        if (mRecentsAnimationWrapper != null) {
            mRecentsAnimationWrapper.finish(toRecentsAnimation,
                    () -> finishRecentsAnimationCallback(onFinishComplete), sendUserLeaveHint, endState);
            mRecentsAnimationWrapper = null;
        }

        // Swipe-to-home-finished is sent for end state 0, or for end state 2 with the leave hint.
        if (endState == 0
                || (sendUserLeaveHint && endState == 2)) {
            if (LauncherUtilities.isFeatureFlagK() && mContext != null) {
                SystemUiProxy.INSTANCE.get(mContext).notifySwipeToHomeFinished();
            }
        }
        notifyRecentsAnimationFinished(false);
    }

    /**
     * Also ignored while a finger is down. The wait flag lets onMotionDown refuse touches until
     * the callback arrives or 100 ms pass.
     */
    public void finishRecentsAnimationToApp(Runnable onFinishComplete,
            int endState) {
        LogUtils.i(TAG, "finishRecentsAnimationToApp");
        if (isInGestureProgress()) {
            LogUtils.i(TAG, "In gesture progress.");
            return;
        }
        if (mRecentsAnimationWrapper != null) {
            mWaitingRecentsFinishedToApp = true;
            Runnable timeoutRunnable = () -> clearWaitingRecentsFinishedToApp();
            mMainThreadHandler.postDelayed(timeoutRunnable, 100L);
            mRecentsAnimationWrapper.finish(false,
                    () -> finishRecentsAnimationToAppCallback(onFinishComplete, timeoutRunnable), false, endState);
            mRecentsAnimationWrapper = null;
            notifyRecentsAnimationFinished(true);
        }
    }

    /**
     * Same as finishRecentsAnimation with the to-recents flag set.
     */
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

    /**
     * True only while animating to a neighbouring app, not back to the current one.
     */
    public boolean isAppToAppAnimationRunning() {
        return mCurrentState == GestureState.STATE_TO_APP_ANIMATING
                && (mEndTargetTarget == GestureEndTarget.NEXT_APP
                || mEndTargetTarget == GestureEndTarget.PREV_APP);
    }

    /**
     * Compares only with the single running task, unlike isHandledTaskId, which also accepts
     * staged split tasks.
     */
    public boolean isHandledCurrentTask() {
        return mHandledTaskId == mRunningTaskInfo.taskId;
    }

    /**
     * Any state other than STATE_IN_APP counts as handling.
     */
    public boolean isHandlingRecentsAnimation() {
        return mCurrentState != GestureState.STATE_IN_APP;
    }

    public boolean isInGestureProgress() {
        return mHomeStackBoundsListener != null;
    }

    /**
     * Shared end for the to-home window animation. With the surface-flinger animation on, the
     * original icon and widget text are restored here and the floating icon is hidden, before the
     * finish check and the boost release.
     */
    public void onAnimationEnd() {
        if (mLauncherInterface != null) {
            mLauncherInterface.onEndAppToHomeAnim();
        }
        
        mAppToHomeRectAnimEnd = true;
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
            if (!FeatureUtils.BOOST_V2) {
                mLauncherInterface.releaseCPULimitForExitApp();
            }
            mLauncherInterface.setPropagateBackPressureClientComposition(false, "gesture-exit");
        }
        if (mMultiWindowGestureHandler != null) {
            mMultiWindowGestureHandler.onAnimationEnd();
        }
    }

    /**
     * The velocities are clamped, the boost for the end animation is requested, and the finger is
     * marked up; the end handling waits for the wrapper to initialise.
     */
    @Override
    public void onGestureEnded(GestureEndTarget endTarget, float xVel, float yVel,
            float wVel, float hVel) {
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onGestureEnded: waiting recents animation to finish.");
            return;
        }

        // Example: with density 3 the y cap is 30000 px/s, so -45000 becomes -30000.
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
        // Clearing the listener ends isInGestureProgress, so finish calls made from now on take
        // effect.
        mHomeStackBoundsListener = null;
        if (mRecentsAnimationWrapper != null) {
            // True when at least one bounds update happened; handleNormalGestureEnd then skips
            // seeding the bounds.
            boolean finalUpdateCurrentBounds = !mFirstUpdateTaskBounds;
            LogUtils.i(TAG, "onGestureEnd: hasUpdateCurrentBounds=" + finalUpdateCurrentBounds);
            mRecentsAnimationWrapper.runOnInit(() -> onGestureEndedAction(finalUpdateCurrentBounds,
                    endTarget, clampedXVel, clampedYVel, wVel, hVel));
        } else {
            // No wrapper means no recents animation exists, so everything returns to the app state
            // and the end is reported as the current app.
            LogUtils.i(TAG, "onGestureEnd: mRecentsAnimationWrapper is null.");
            finishRecentsNoDisplayActivityIfNeeded();
            updateCurrentGestureState(GestureState.STATE_IN_APP);
            sendGestureEndBroadcast(GestureEndTarget.CURRENT_APP.name);
            cancelRecentsAnimation();
            recoverLauncherUI();
        }
    }

    /**
     * Starts the multi-window handler and the boost, finishes the fake status bar for a vertical
     * swipe, broadcasts the direction, and sets the up-slide status; all of it is skipped while
     * waiting for an earlier animation.
     */
    @Override
    public void onGestureStarted(GestureSwipeDirection gestureSwipeDirection, IMultiWindowGestureHandler iMultiWindowGestureHandler) {
        LogUtils.i(TAG, "onGestureStarted: swipeDirection=" + gestureSwipeDirection);

        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onGestureStarted: waiting recents animation to finish.");
            return;
        }

        mSwipeDirection = gestureSwipeDirection;
        mMultiWindowGestureHandler = iMultiWindowGestureHandler;
        if (mMultiWindowGestureHandler != null) {
            mMultiWindowGestureHandler.onGestureStarted();
        }

        if (!FeatureUtils.BOOST_V2 && mIsGesture && mLauncherInterface != null) {
            mLauncherInterface.boost(1000, true);
        }

        if (gestureSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL) {
            mQuickSwitchSystemBarController.finishFakeStatusBarAnim(mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
        }

        sendGestureStartBroadcast(gestureSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_VERTICAL);

        VivoPemStrategyUtils.get(this.mContext).setUpSlideStatus(1);

        ScreenSplitHelper.get(mContext).checkDismissSplitBlur();
    }

    /**
     * Per-gesture entry point. It first decides whether to refuse the touch while an earlier
     * animation settles, then refreshes services and tunables, and only from STATE_IN_APP resets
     * per-gesture state and starts tracking.
     */
    @Override
    public void onMotionDown(boolean isGesture, boolean isFromRecentsSlice, boolean disableQuickSwitch, ActivityManager.RunningTaskInfo runningTaskInfo, HomeStackBoundsListener homeStackBoundsListener, RecentsAnimationCallback recentsAnimationCallback) {
        LogUtils.i(TAG, "------------------------------------");

        mIsSwipeForStagedSplit = LauncherSplitScreenListener.isStagedSplit(this.mContext);

        // Touches less than 500 ms apart count as too close, unless a launch animation can be
        // broken into.
        boolean enoughTimeGap = SystemClock.elapsedRealtime() - mLastDownTime > 500;
        boolean hasCancelTask = mMainThreadHandler.hasCallbacks(mCancelRecentsAnimationRunnable);

        LogUtils.i(TAG, "onMotionDown: mCurrentState=" + mCurrentState + ", isGesture=" + isGesture  + ", disableQuickSwitch=" + disableQuickSwitch + ", runningTask=" + runningTaskInfo.baseActivity
                + ", mWaitingRecentsFinishedToApp=" + mWaitingRecentsFinishedToApp + ", isSwipeForStagedSplit=" + mIsSwipeForStagedSplit
                + ", enoughTimeGap=" + enoughTimeGap + ", hasCancelTask=" + hasCancelTask);

        // Outside the to-app animation, a pending cancel, a too-close touch, the 80 ms cancel
        // window or a pending finish to app blocks the gesture. The next line adds the pending
        // finish for every state. Example: to-app animating with only a pending cancel proceeds.
        mWaitingRecentsAnimationFinish = mCurrentState != GestureState.STATE_TO_APP_ANIMATING
                && (hasCancelTask || (!enoughTimeGap && !canBreakAppLaunchAnim()) || mWaitingCancelCallback || mWaitingRecentsFinishedToApp);
        mWaitingRecentsAnimationFinish = mWaitingRecentsAnimationFinish || mWaitingRecentsFinishedToApp;
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionDown: waiting recents animation to finish.");
            return;
        }

        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(this.mContext).requireBoost(1000);
        }

        mTaskCornerRadiusPx = TaskCornerRadius.get(this.mContext, 1);

        mLastDownTime = SystemClock.elapsedRealtime();

        // Services are looked up fresh on every touch; any of them may be null.
        mOverviewInterface = ServiceHolder.provideOverviewService();
        mLauncherInterface = ServiceHolder.provideLauncherService();
        mISfAnimaInterface = ServiceHolder.provideSfAnimaService();

        mIsGesture = isGesture;
        mIsFromRecentsSlice = isFromRecentsSlice;
        mDisableQuickSwitch = disableQuickSwitch;

        SelriLioProvider selriLioProvider = SelriLioProvider.get(this.mContext);
        BlurParamProvider blurParamProvider = BlurParamProvider.INSTANCE;
        // The shared static tunables are refreshed from the providers on every touch.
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

        if (mLauncherInterface != null && mLauncherInterface.supportLauncherScale()) {
            LAUNCHER_PREPARE_SCALE_NORMAL_MODE = blurParamProvider.getLauncherScale();
            WALLPAPER_PREPARE_SCALE = selriLioProvider.getRectWallpaperStartScale();
        } else {
            LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 1.0f;
        }

        // Only a touch from the app starts new tracking; touches during to-home or to-recents
        // animations keep the running state.
        if (mCurrentState == GestureState.STATE_IN_APP) {
            mShouldTransformRectForLandscape = shouldTransformRectForLandscape();

            mHasReloadTask = false;
            mOverviewPrepared = false;
            // Launch animations that cannot be broken into are ended before the new gesture
            // starts.
            mCanBreakAppLaunchAnim = canBreakAppLaunchAnim();
            if (!mCanBreakAppLaunchAnim && mLauncherInterface != null) {
                mLauncherInterface.endAppLaunchRecentsAnimationIfNeeded();
            }

            mHasBreakAppLaunchAnim = false;
            mEndTargetTarget = null;
            if (mIsSwipeForStagedSplit) {
                mRunningTaskInfos = SplitScreenUtils.getSplitScreenTaskInfos(this.mContext);
            }

            mRunningTaskInfo = runningTaskInfo;
            resolveRunningTaskInfo();

            //end the last animation first.
            if (mAnimationController != null) {
                // The previous controller's wallpaper and app-to-app animations are ended before
                // it is replaced.
                mAnimationController.endAppToHomeWallpaperScaleAnim();
                mAnimationController.endAppToAppAnim();
            }

            mAnimationController = new VivoGestureAnimationController(mContext);
            mAnimationController.updateSelriLioProvider(selriLioProvider);
            // Corner radius and recents scale depend on orientation and split state, so they are
            // recomputed per gesture.
            mWindowCornerRadius = getCornerRadius();
            mRecentsTaskScale = getRecentsTaskScale();
            mQuickSwitchSystemBarController = new QuickSwitchSystemBarController(mContext, mAnimationController);
            // A wrapper exists only after setInputConsumerController has provided a controller.
            if (mInputConsumerController != null) {
                mRecentsAnimationWrapper = new RecentsAnimationWrapper(mInputConsumerController,
                        () -> createNewInputProxyHandler());
            }

            mIsInDynamicBlurBlackList = false;
            if (mLauncherInterface != null) {
                mIsInDynamicBlurBlackList = mLauncherInterface.isInDynamicBlurBlackList(mHandledTaskPackageName);
            }

            mTransitionBlurType = getTransitionBlurType();

            // Camera tasks may show the static blur at once and set refresh rate modes; otherwise
            // an open notification or quick-settings panel sets 60 fps mode when that feature is
            // on.
            if (TaskUtils.isCameraTask(mRunningTaskInfo)) {
                if (FeatureUtils.FEATURE_CAMERA_RATE60) {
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

            // The overlay is hidden for the gesture and shown again after the launcher resumes.
            if (FeatureUtils.FEATURE_HIDE_MIRAFEN) {
                if (VivoLauncherHelper.INSTANCE.get(this.mContext).isInMirafen()) {
                    VivoLauncherHelper.INSTANCE.get(this.mContext).hideMirafenOverlay();
                }
                VivoLauncherHelper.INSTANCE.get(this.mContext).realHideMirafenOverlay();
                VivoLauncherHelper.INSTANCE.get(this.mContext).runTaskAfterLauncherResumed(() -> showMirafenOverlay());
            } else if (FeatureUtils.FEATURE_CAMERA_RATE60) {
                if (VivoLauncherHelper.INSTANCE.get(this.mContext).isInMirafen() &&
                        TaskUtils.isEarlyHideMirafenTask(mRunningTaskInfo)) {
                    VivoLauncherHelper.INSTANCE.get(this.mContext).hideMirafenOverlay();
                }
            }

            // Starts or takes over the recents animation last, after all state is ready for its
            // callbacks.
            startTouchTrackingForWindowAnimation();
        } else if (mCurrentState == GestureState.STATE_TO_HOME_ANIMATING
                || mCurrentState == GestureState.STATE_TO_RECENTS_ANIMATING) {
            // pass, no special logic here
        } else if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            // A touch during the to-app animation sends the bounds again, stops the pending bar
            // animation, and removes the launch timeout; the next bounds update breaks the
            // animation.
            if (mHomeStackBoundsListener != null) {
                mHomeStackBoundsListener.onHomeStackBounds(mHomeStackBounds);
            }
            mQuickSwitchSystemBarController.cancelTriggerSystemBarAnim();
            if (mMainThreadHandler.hasCallbacks(mResetForAppLaunchedTask)) {
                mMainThreadHandler.removeCallbacks(mResetForAppLaunchedTask);
            }
        }

        // Computed for every accepted touch, whatever the state.
        mForceReturnToCenter = forceReturnToCenter();
    }

    /**
     * Records the pause and, when paused over recents, adds the other tasks.
     */
    @Override
    public void onMotionPauseChanged(boolean isPaused) {
        LogUtils.i(TAG, "onMotionPauseChanged: isPaused=" + isPaused + ", mHasReloadTask=" + mHasReloadTask);
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "onMotionPauseChanged: waiting recents animation to finish.");
            return;
        }

        mMotionPaused = isPaused;
        checkOtherTaskShouldAttach();
    }

    /**
     * A tap from the app undoes the started animation. During the to-app animation it either
     * completes the launch or undoes it when no task is pending.
     */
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

        // The finger is up, so finish calls take effect from here.
        mHomeStackBoundsListener = null;

        if (mCurrentState == GestureState.STATE_IN_APP) {
            cancelRecentsAnimtionForMotionTap();
        } else if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            LogUtils.i(TAG, "onMotionTap: STATE_TO_APP_ANIMATING. mTaskToLaunch=" + mTaskToLaunch);
            if (mTaskToLaunch != null) {
                onToAppAnimationEnd();
            } else {
                cancelRecentsAnimtionForMotionTap();
            }
        }

        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(this.mContext).releaseBoost();
        }
    }

    /**
     * Resets everything after the framework cancels: the wrapper is dropped, recents reset, the
     * callback told, the launcher UI and status bar restored, and the state set to STATE_IN_APP.
     */
    @Override
    public void onRecentsAnimationCanceled() {
        LogUtils.w(TAG, "onRecentsAnimationCanceled", new Exception());
        if (DoubleGestureFeatureOption.ENABLED) {
            DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.RECENTS_ANIM_CANCELED);
        }

        // The cancel counts as the answer to the last start, so the next
        // startRecentsActivityAction starts normally.
        mHasRecentsAnimationCallback = true;
        mRecentsAnimationTracker.onRecentsAnimationCanceled();
        if (mRecentsAnimationWrapper != null) {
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
        updateCurrentGestureState(GestureState.STATE_IN_APP);
        mWaitingCancelCallback = false;
        mMainThreadHandler.removeCallbacks(mFrameworkCallbackTimeOutRecordTask);
        RefreshRateUtils.release();

        if (FeatureUtils.FEATURE_HIDE_MIRAFEN) {
            VivoLauncherHelper.INSTANCE.get(this.mContext).realShowMirafenOverlay();
        }
    }


    /**
     * The surface-flinger to-home path ends the animation through the normal end and reports frame
     * data for the handled package.
     */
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

    /**
     * Screenshot taken asynchronously on the boost executor.
     */
    public void onSfAppToHomeAnimSuccess() {
        screenshotTask(true);
    }

    /**
     * Stores the controller and targets for this gesture and computes the home frame, then tells
     * the overview, the bounds listener and the gesture callback. Finally the icon controller is
     * pointed at the handled task's launcher item.
     */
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
        // The running task is looked up among split tasks in staged split and among plain tasks
        // otherwise.
        if (mIsSwipeForStagedSplit) {
            runningTaskTarget = targetSet.findSplitScreenTask(mRunningTaskInfo.taskId);
        } else {
            runningTaskTarget = targetSet.findTask(mRunningTaskInfo.taskId);
        }

        // When the running task is not among the targets, the first standard target among the
        // launch info's apps is used.
        if (runningTaskTarget == null) {
            AppTransitionAnimInfo animInfo = mLauncherInterface != null ? mLauncherInterface.getAppLaunchInfo() : null;
            if (animInfo != null) {
                runningTaskTarget = targetSet.findFirstStandardTarget(RemoteAnimationTargetCompat.wrap(animInfo.apps));
            }
            LogUtils.i(TAG, "onRecentsAnimationStart: launch runningTaskTarget=" + runningTaskTarget);
        } else {
            LogUtils.i(TAG, "onRecentsAnimationStart: runningTaskTarget=" + runningTaskTarget);
        }
        mLastAppearedTaskTarget = runningTaskTarget;

        mRecentsAnimationTracker.onRecentsAnimationStart();
        if (mRecentsAnimationWrapper != null) {
            mRecentsAnimationWrapper.setController(targetSet);
        }
        // Home bounds must be computed before the clip source is set, since the source is measured
        // against them.
        calculateHomeStackBounds(targetSet);

        // The leash surface is kept for the end strategies.
        if (runningTaskTarget != null) {
            if (runningTaskTarget.leash != null) {
                appWindowSurfaceControl = runningTaskTarget.leash.getSurfaceControl();
            }
        }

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
        mMainThreadHandler.removeCallbacks(mFrameworkCallbackTimeOutRecordTask);

        long launchCookieItemId = IconControllerUtils.getLaunchCookieItemId(runningTaskTarget);
        // With a null target the cookie lookup still runs on it; the icon is hidden only during a
        // real gesture without return to centre.
        mIconController.updateInfo(mHandledTaskPackageName, mHandledTaskActivityName, mHandledTaskUserId, false, launchCookieItemId);
        if (mIsGesture && !mForceReturnToCenter) {
            mIconController.hideOriginalIcon();
        }
    }

    /**
     * Only the first appeared target is used.
     */
    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat[] appearedTaskTargets) {
        RemoteAnimationTargetCompat appearedTaskTarget = appearedTaskTargets[0];
        LogUtils.i(TAG, "onTaskAppeared: appearedTaskTarget=" + appearedTaskTarget + "\n" + " mPendingLaunchTaskId=" + mPendingLaunchTaskId + " mLastAppearedTaskTarget=" + mLastAppearedTaskTarget + " mCurrentState=" + mCurrentState);
        // With a live controller, a newly appeared task replaces the previous target, and its id
        // is recorded for reallyLaunchTask.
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

        // The pending launch appearing while animating to an app, with no finger down, means the
        // launch is done, so state is reset now.
        if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING && appearedTaskTarget.taskId == mPendingLaunchTaskId && !isInGestureProgress()) {
            resetForAppLaunched();
        }
        // Its appearance also cancels the launch timeout, whether or not the reset ran.
        if (appearedTaskTarget.taskId == mPendingLaunchTaskId) {
            mMainThreadHandler.removeCallbacks(mResetForAppLaunchedTask);
        }
    }

    /**
     * switch to app success, reset state and UI
     */
    public void onToAppAnimationEnd() {
        LogUtils.i(TAG, "onToAppAnimationEnd: mPendingLaunchTaskId=" + mPendingLaunchTaskId);
        // A null task means nothing is left to launch; onGestureEndToApp always sets one, and this
        // method clears it.
        if (mTaskToLaunch == null) {
            LogUtils.i(TAG, "onToAppAnimationEnd: mTaskToLaunch=" + mTaskToLaunch);
            return;
        }

        // A keyless task gives -1 and goes to the finish-to-app branch.
        final int taskId = mTaskToLaunch.key != null ? mTaskToLaunch.key.id : -1;
        // A launch is needed only for a different task that, with the split feature, does not
        // contain the running task; the gesture bar is hidden and a screenshot taken first.
        if (taskId != -1 && taskId != mRunningTaskInfo.taskId && (!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T || !TaskUtils.isBelongToTask(mTaskToLaunch, mRunningTaskInfo.taskId))) {
            if (mLauncherInterface != null) {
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
                // For a pair task the pending id is its first component's task, since that is the
                // task expected to appear; the launch itself still uses the pair's id.
                if (FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isPairTask(mTaskToLaunch)) {
                    //取第一个组件的task
                    id = mTaskToLaunch.task1().key.id;
                }
                mPendingLaunchTaskId = id;
                reallyLaunchTask(taskId);
            }
        } else {
            // Same task: finish to the app and reset in the callback.
            finishRecentsAnimationToApp(this::resetForAppLaunched, 0);
        }

        //clear
        mTaskToLaunch = null;
        // The running task is reported as no longer exiting, off the main thread.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FrozenNotifier.notifySF(mRunningTaskInfo, false);
            }
        });
    }

    /**
     * After the launch, if the task already appeared, state resets at once; otherwise the reset
     * waits for onTaskAppeared or a timeout of 1000 ms with shell transitions and 400 ms without.
     */
    public void reallyLaunchTask(int taskId) {
        LogUtils.i(TAG, "reallyLaunchTask: taskId=" + taskId);
        if (mOverviewInterface != null) {
            mOverviewInterface.launchTask(taskId, false, true, result -> {
                LogUtils.i(TAG, "launchTask onAnimationStart");
            });
            if (mPreviouslyAppearedTaskIds.contains(taskId)) {
                resetForAppLaunched();
            } else {
                mMainThreadHandler.postDelayed(mResetForAppLaunchedTask, FeatureUtils.ENABLE_SHELL_TRANSITIONS ? 1000 : 400);
            }
        }
    }

    /**
     * Sets launcher alpha and scale to 1 directly, not through the launch animation, hides the
     * transition blur, and restores the icon.
     */
    public void recoverLauncherUI() {
        if (mLauncherInterface != null) {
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

    /**
     * Clears the references to the overview and its simulator, and stops syncing transactions with
     * its view.
     */
    public void releaseOverviewInterface() {
        mOverviewInterface = null;
        mAppWindowSimulator = null;
        cancelSyncTransactionApplier();
    }

    /**
     * Restores the icon after the rotation error recorded on U and later, and always clears the
     * flag.
     */
    public void resetRotationAndCurrentBoundsError() {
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

    /**
     * Lets icon movement on home update the running to-home animation: it is offset with the icon,
     * cancelled once when the overlay moves during the surface-flinger animation, or ended once
     * after the rect has finished.
     */
    public void setOriginalIconOffsetListener() {
        if (mLauncherInterface != null) {
            mLauncherInterface.setOnOriginalIconOffsetListener(new ILauncherInterface.OnOriginalIconOffsetListener() {
                // Per-listener flag so cancelling or ending happens only once per listener.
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
                        // The rect follows the icon unless the launcher's custom layout container
                        // is moving and icon offsets are not allowed.
                        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null || !Launcher.getInstance().getCustomLayoutContainer().isMoving() || LauncherEnvironmentManager.getInstance().isIconOffsetAllowed()) {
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

    /**
     * Only forwarded for a home end target.
     */
    public void setWidgetTextAlphaRefresh(boolean isMoving) {
        if (mEndTargetTarget == GestureEndTarget.HOME) {
            VivoLauncherHelper.INSTANCE.get(mContext).setWidgetTextAlphaRefresh(isMoving);
        }
    }

    /**
     * Forwarded to the wrapper only with shell transitions and when the power-saver auto night
     * check passes.
     */
    public void setWillFinishToHome(boolean willFinishToHome) {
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

    /**
     * Fades the gesture bar in over 250 ms. Keyframes 0, 0, 1 keep it at 0 until the interpolated
     * fraction passes one half.
     */
    public void showGestureBarSmoothly() {
        mAlphaGestureBarAnim = ValueAnimator.ofFloat(0.0f, 0.0f, 1.0f);
        mAlphaGestureBarAnim.setDuration(250);
        mAlphaGestureBarAnim.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
        mAlphaGestureBarAnim.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            // While mAlphaGestureBar is 0, only the final value 1 reaches the launcher; the field
            // itself is not changed by this animator.
            if (mLauncherInterface != null && (mAlphaGestureBar != 0 || alpha == 1)) {
                mLauncherInterface.alphaGestureBar(alpha);
            }
        });
        mAlphaGestureBarAnim.start();
    }

    /**
     * Called for every finger move. The first call of a gesture decides the moving state by swipe
     * direction and prepares the UI; later calls apply the bounds according to mCurrentState.
     */
    @Override
    public void updateCurrentAppBounds(RectF rectF, GestureArea area) {
        if (mWaitingRecentsAnimationFinish) {
            LogUtils.i(TAG, "updateCurrentAppBounds: waiting recents animation to finish.");
            return;
        }
        GestureArea preArea = mCurrentGestureArea;
        mCurrentGestureArea = area;
        mCurrentTaskBounds.set(rectF);
        // A horizontal first move shows recents, or disables the swipe when quick switch is
        // disabled; a vertical one moves a single task, tracked smoothly when not breaking a
        // launch.
        if (mFirstUpdateTaskBounds && mCurrentState == GestureState.STATE_IN_APP) {
            if (mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
                if (disableHorizontalSwipe()) {
                    mDisableSwipe = true;
                } else {
                    makeRecentsVisible(false, true);
                    updateCurrentGestureState(GestureState.STATE_MULTIPLE_TASK_MOVING);
                }
            } else {
                updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
                if (!mCanBreakAppLaunchAnim && mIsGesture) {
                    smoothlyTrack();
                }
            }
        }
        // A disabled swipe stores the bounds but never moves the window.
        if (mDisableSwipe) {
            LogUtils.i(TAG, "updateCurrentAppBounds: disable swipe.");
            return;
        }
        // One-time preparation runs even during a break animation, so the launcher, wallpaper,
        // bars and icon are set before the first applied frame.
        if (mFirstUpdateTaskBounds) {
            mFirstUpdateTaskBounds = false;
            if (mCanBreakAppLaunchAnim) {
                breakAppLaunchAnim();
                mCanBreakAppLaunchAnim = false;
                mHasBreakAppLaunchAnim = true;
            } else {
                // Without a break, any launch animation still running is ended so it cannot fight
                // the gesture.
                if (mLauncherInterface != null && mLauncherInterface.getAppLaunchInfo() != null) {
                    mLauncherInterface.getAppLaunchInfo().endAllAnim();
                }
            }

            prepareRecentsUI();

            prepareLauncherUI();

            prepareWallpaperUI();
            prepareStatusBarUI();
            prepareGestureBarUI();

            /// Get original icon info to show.
            prepareIconControllerInfo(false);

            // The input consumer and the window-crossed flag are enabled after preparation.
            if (mRecentsAnimationWrapper != null) {
                mRecentsAnimationWrapper.enableInputConsumer();
                mRecentsAnimationWrapper.setWindowThresholdCrossed(true);
            }
        }

        // While waiting for the launcher to draw, bounds are stored but not applied; the next
        // update applies them.
        if (mBlockWaitDrawing) {
            LogUtils.i(TAG, "updateCurrentAppBounds: wait for drawing.");
            return;
        }
        if (mCurrentState == GestureState.STATE_IN_APP) {
            updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0);
        } else if (mCurrentState == GestureState.STATE_SINGLE_TASK_MOVING) {
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0);
            // Moving from the home area into recents while single may add the other tasks if the
            // finger is paused.
            if (preArea == GestureArea.HOME && mCurrentGestureArea == GestureArea.RECENTS) {
                checkOtherTaskShouldAttach();
            }
        } else if (mCurrentState == GestureState.STATE_MULTIPLE_TASK_MOVING) {
            applyCurrentTaskBounds(mCurrentTaskBounds, mWindowCornerRadius, 1.0f, 0);
            // Leaving recents for home, or for the app area when the animation level is above 1,
            // detaches the handled task and returns to single.
            if (preArea == GestureArea.RECENTS
                && (mCurrentGestureArea == GestureArea.HOME ||
                ((QuickstepConfiguration.getAnimationLevel() > 1) && (mCurrentGestureArea == GestureArea.APP)))
                && mOverviewInterface != null) {
                mOverviewInterface.detachFromCurrentTask(mHandledTaskId);

                updateCurrentGestureState(GestureState.STATE_SINGLE_TASK_MOVING);
            }
        } else if (mCurrentState == GestureState.STATE_TO_HOME_ANIMATING
                    || mCurrentState == GestureState.STATE_TO_RECENTS_ANIMATING) {
            /// Nothing to update while animating to home or recents.
        } else if (mCurrentState == GestureState.STATE_TO_APP_ANIMATING) {
            // A touch during the app-to-app animation first retargets the handled task, then
            // breaks the animation toward the finger.
            switchTaskToHandle();
            breakAppToAppAnim();
        } else {
            // During a break, the finger's bounds become the new target of the running break
            // animation.
            if ((mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE
                    || mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI)
                    && mAnimationController.isBreakAnimRunning()) {
                mAnimationController.updateBreakAnimTargetRect(mCurrentTaskBounds);
            }
        }
    }

    /**
     * Changes are logged; setting the same state again does nothing.
     */
    public void updateCurrentGestureState(GestureState state) {
        if (mCurrentState != state) {
            LogUtils.i(TAG, "updateCurrentGestureState: " + mCurrentState + " -> " + state);
            mCurrentState = state;
        }
    }

    /**
     * The transform writes into currentBounds before it is stored, so the caller's rect changes
     * too.
     */
    public void updateCurrentTaskBounds(boolean isLandscape, int displayRotation, RectF currentBounds) {
        if (isLandscape) {
            OrientationHandler.transformBoundsFromP2L(0, displayRotation, currentBounds, mHomeStackBounds.height(), mHomeStackBounds.width());
        }
        mCurrentTaskBounds.set(currentBounds);
    }

    /**
     * Prevents the floating icon from shrinking below RECT_SCALE_MINIMUM of the launch rect.
     * Example: launch width 1080 and minimum 0.1 give 108; a narrower rect is rebuilt at that
     * size, centred on the icon rect, except for a vertical exit.
     */
    public void updateFloatingIconView(boolean isVerticalToHomeAnim, boolean verticalExit, float HomePageOffsetFactor,
                                       float nearTaskViewAlpha, float otherTaskAlpha,
                                       RectF currentRect, RectF mAddStartLaunchTaskRect, RectF mTaskIconRect) {

        if (currentRect.width() < mAddStartLaunchTaskRect.width() * RECT_SCALE_MINIMUM) {
            if (!verticalExit) {
                currentRect.top = mTaskIconRect.centerY() - mAddStartLaunchTaskRect.height() * RECT_SCALE_MINIMUM / 2;
                currentRect.bottom = mTaskIconRect.centerY() + mAddStartLaunchTaskRect.height() * RECT_SCALE_MINIMUM / 2;
                currentRect.left = mTaskIconRect.centerX() - mAddStartLaunchTaskRect.width() * RECT_SCALE_MINIMUM / 2;
                currentRect.right = mTaskIconRect.centerX() + mAddStartLaunchTaskRect.width() * RECT_SCALE_MINIMUM / 2;
            }
        }
        mTaskIconRect.set(currentRect);
        // The icon and badge transitions are applied only when this is not the vertical to-home
        // animation.
        if (!isVerticalToHomeAnim) {
            FloatingIconTransitionInfo iconTransitionInfo = mIconTransitionHelper.transit(false, HomePageOffsetFactor, nearTaskViewAlpha, mTaskIconRect, otherTaskAlpha);
            NotificationBadgeTransitionInfo transitionInfo = mBadgeTransitionHelper.transit(false, HomePageOffsetFactor, mTaskIconRect, mAddStartLaunchTaskRect);
            mIconController.updateFloatingIcon(iconTransitionInfo, transitionInfo);
        }
    }

    /**
     * Refreshes the size info of the icon transition (except for a vertical exit) and the badge
     * transition from the icon controller's current values.
     */
    public void updateIconAndNotification(boolean verticalExit, RectF layoutRect, float wallpaperTargetAlpha, float tempShapeRadius) {
        if (!verticalExit) {
            mIconTransitionHelper.updateIconType(mIconController.getOriginalIconType());
            mIconTransitionHelper.updateSizeInfo(wallpaperTargetAlpha, tempShapeRadius, layoutRect.width(), layoutRect.height(), mIconController.getOriginIconRealBound());
        }
        mBadgeTransitionHelper.updateNotificationBadgeInfo(mIconController.getBadgeWidth(),
                mIconController.getBadgeHeight(), mIconController.getBadgeRightMarginItemIconRight(),
                mIconController.getBadgeTopMarginItemIconTop(),
                true, mIconController.getOriginIconDrawableScale(),
                mIconController.isCanShowNotification(), mIconController.getIconSpace());
    }

    /**
     * Neighbour lookup: -1 for previous, +1 for next, 0 for the task itself; null without an
     * overview.
     */
    private Task getPredictedTask(int handledTaskId) {
        if (mEndTargetTarget == GestureEndTarget.PREV_APP) {
            if (mOverviewInterface != null) {
                return mOverviewInterface.getNearByTaskId(handledTaskId, -1);
            }
        } else if (mEndTargetTarget == GestureEndTarget.NEXT_APP) {
            if (mOverviewInterface != null) {
                return mOverviewInterface.getNearByTaskId(handledTaskId, 1);
            }
        } else {
            if (mOverviewInterface != null) {
                return mOverviewInterface.getNearByTaskId(handledTaskId, 0);
            }
        }
        return null;
    }

    /**
     * Central frame update: scales or clips the task surfaces, moves the recents card, and keeps
     * the status bar on the task. Surfaces are touched only when the wrapper has targets.
     */
    public void applyCurrentTaskBounds(RectF windowRect, RectF floatingIconRect, RectF homeOutRect, RectF taskInsets,
                                       float cornerRadiusPx, float targetAlpha, float progress, boolean applyChildRect, RectF currentRect) {
        boolean fromSplitScreen = fromSplitScreen();
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            if (!fromSplitScreen && FeatureUtils.FEATURE_ROUND_CORNER_NEED_CHANGE) {
                /// Calculate the scale ratio during this drag process.
                float currentTaskScale = Utilities.boundToRange(floatingIconRect.height() / mHomeStackBounds.height(), mRecentsTaskScale, 1.0f);
                // Scale is the height ratio, limited to the recents scale and 1 and rounded to two
                // decimals; progress is how far that scale has moved toward the recents scale.
                // Example: 1920 of 2400 gives 0.8 and, with recents scale 0.61, progress 0.2/0.39,
                // about 0.51.
                currentTaskScale = Math.round(currentTaskScale * 100) / 100f;
                /// Derive the progress towards recents from the current scale.
                progress = Utilities.boundToRange((1.0f - currentTaskScale) / (1.0f - mRecentsTaskScale), 0f, 1f);
                if (applyChildRect) {
                    /// Interpolate from window to task corner radius, compensating the current scale.
                    cornerRadiusPx = ((1.0f - progress) * (mWindowCornerRadiusPx - mTaskCornerRadiusPx)
                            + mTaskCornerRadiusPx) / currentTaskScale;
                }
            }
            // The last applied radius is kept for the home strategy's start radius.
            mCurrentRadiusPx = cornerRadiusPx;
            mTransformParams.setCurrentRect(floatingIconRect).setInsets(homeOutRect)
                    .setRealInsets(taskInsets).setCornerRadius(mCurrentRadiusPx)
                    .setAppToRecentsAnimProgress(progress);
            // The real window shows only while the handled task is still running; after a switch
            // it is hidden with alpha 0 and the simulator draws the handled task instead, with
            // alpha limited to 0 to 1.
            if (isHandledCurrentTask()) {
                mTransformParams.setTargetAlpha(targetAlpha);
                mClipAnimationHelper.applyTransform(mRecentsAnimationWrapper.targetSet, mTransformParams,
                        false);
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide(false);
                }
            } else {
                mTransformParams.setTargetAlpha(0f);
                mClipAnimationHelper.applyTransform(mRecentsAnimationWrapper.targetSet, mTransformParams,
                        false);
                /// Limit the targetAlpha range to 0..1.
                mTransformParams.setTargetAlpha(Math.min(1, Math.max(0, targetAlpha)));
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.show();
                    Task taskInfo = mOverviewInterface !=null ? mOverviewInterface.getNearByTaskId(mHandledTaskId, 0) : null;
                    mAppWindowSimulator.applyTransform(taskInfo, mHandledTaskId, mTransformParams,
                            mHomeStackBounds.width(), mHomeStackBounds.height(),
                            mShouldTransformRectForLandscape, mRecentsTaskScale, mOverviewInterface.getLayoutRotation());
                }
            }
        }
        // The recents card follows the window in home-stack-relative coordinates; from split
        // screen progress is forced to 1.
        if (mOverviewInterface != null) {
            currentRect.set(windowRect);
            /// Calculate the position relative to the home stack bounds.
            currentRect.offset(-mHomeStackBounds.left, -mHomeStackBounds.top);
            mOverviewInterface.updateCurrentTaskBounds(currentRect, mHandledTaskId,
                    fromSplitScreen ? 1 : progress);
        }
        /// Keep the status bar following the current task bounds.
        mQuickSwitchSystemBarController.updateStatusBarPosition(mCurrentTaskBounds,
                mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
    }

    /**
     * The target set and task infos are captured first, so an asynchronous capture uses this
     * gesture's tasks even if the fields change before it runs.
     */
    public void screenshotTask(boolean async) {
        LogUtils.i(TAG, "screenshotTask: mRecentsAnimationWrapper=" + mRecentsAnimationWrapper);
        if (mRecentsAnimationWrapper != null) {
            final SwipeAnimationTargetSet controller = mRecentsAnimationWrapper.getController();
            if (controller != null) {
                final boolean fromSplitScreen = mIsSwipeForStagedSplit;
                final ActivityManager.RunningTaskInfo[] runningTaskInfo = mRunningTaskInfos;
                final ActivityManager.RunningTaskInfo mTopRunningTaskInfo = mRunningTaskInfo;

                Runnable screenShotTask = () -> screenshotTaskAction(fromSplitScreen, runningTaskInfo,
                        controller, mTopRunningTaskInfo);
                if (async) {
                    Executors.UI_BOOST_EXECUTOR.execute(screenShotTask);
                } else {
                    screenShotTask.run();
                }
            }
        }
    }

    /**
     * Same check as the other overload, for an explicit rotation constant.
     */
    private boolean shouldTransformRectForLandscape(int displayRotation) {
        if (mLauncherInterface == null) {
            return false;
        }
        boolean isDeviceLandscape = displayRotation == Surface.ROTATION_90 ||
                displayRotation == Surface.ROTATION_270;
        LogUtils.i(TAG, "shouldTransformRectForLandscape: deviceLandscape=" + isDeviceLandscape + ", fromSplitScreen=" + fromSplitScreen());
        return isDeviceLandscape && !fromSplitScreen();
    }
}
