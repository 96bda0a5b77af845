/*
 * Drives the window surfaces of a recents animation that begins in another app.
 * applyCurrentTaskBounds is the central step: it takes a task rectangle, either transforms the
 * real app window or shows an AppWindowSimulator in its place, then reports the rectangle to the
 * overview and moves the status bar. Smaller helpers set alpha on the real and fake gesture and
 * status bars and scale the wallpaper. The two break methods interrupt an app-launch or app-to-app
 * spring animation, move mCurrentState into a BREAK state, and breakingStateToNormalState turns
 * that into a moving state on success. Most of this work reads mHomeStackBounds, which
 * calculateHomeStackBounds fills, and the targets held by mRecentsAnimationWrapper.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsAnimationWrapper;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.utils.PackageHelper;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.TransitionBlurType;
import com.android.quickstep.gesture.util.RecentsAnimationTracker;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.sdk.ffpmcollect.record.launcher;

import java.util.HashSet;
import java.util.Set;

// Gesture processor for swipes that start in another app. It moves the current task, wallpaper,
// status bar and gesture bar during an app-to-home or app-to-app transition.
public class VivoOtherActivityGestureProcessor implements SwipeAnimationTargetSet.SwipeAnimationListener, IOtherActivityGestureProcessor {
    public static String TAG = "VivoOtherActivityGestureProcessor";

    private static final boolean DEBUG = false;
    /**
     * Velocity caps in dp per second; the constructor multiplies them by display density, so at
     * density 3 they become 12,000 and 30,000 px/s.
     */
    private static final float MAX_X_VELOCITY_DP_PER_SEC = 4_000f;
    private static final float MAX_Y_VELOCITY_DP_PER_SEC = 10_000f;
    private static float RECT_SCALE_MINIMUM = 0.1f;

    private static VivoOtherActivityGestureProcessor sInstance;
    /**
     * Handler on the main looper, used for the delayed recents-animation cancel and for clearing
     * mWaitingCancelCallback afterwards.
     */
    protected Handler mMainThreadHandler;

    private Context mContext;
    protected ILauncherInterface mLauncherInterface;
    protected IOverviewInterface mOverviewInterface;

    private VivoGestureAnimationController mAnimationController;
    private HomeStackBoundsListener mHomeStackBoundsListener;

    protected boolean mIsSwipeForStagedSplit;
    private boolean mFirstUpdateTaskBounds;
    private boolean mMotionPaused;
    private boolean mForceReturnToCenter;
    private boolean mShouldTransformRectForLandscape;
    /**
     * Temporary used for update task bounds.
     */
    private RectF mTmpRect = new RectF();
    /**
     * Full-size reference rectangle in touch-rotation coordinates: task height is divided by its
     * height, overview bounds are made relative to its top-left, and task spacing is scaled by its
     * width.
     */
    private RectF mHomeStackBounds = new RectF();
    private VivoClipAnimationHelper mClipAnimationHelper;
    private VivoClipAnimationHelper.TransformParams mTransformParams;
    /**
     * Lower bound for the task height ratio in applyCurrentTaskBounds; a ratio equal to it maps to
     * an app-to-recents progress of 1.
     */
    private float mRecentsTaskScale;
    /**
     * Both radius fields are filled from the same system window corner radius; this one is the
     * starting radius for break animations, the Px one is the progress-0 end of the corner
     * interpolation.
     */
    private float mWindowCornerRadius;
    private float mWindowCornerRadiusPx;
    private float mMaxXVelocity;
    private float mMaxYVelocity;
    /**
     * Corner radius used once app-to-recents progress reaches 1.
     */
    private float mTaskCornerRadiusPx;
    /**
     * Gap between adjacent full-size tasks; breakAppToAppAnim scales it by the current rect width
     * over the home stack width.
     */
    private float mSpaceSizeBetweenTasks;
    private boolean mRecentsAnimationHasBeenTakenOver;
    private QuickSwitchSystemBarController mQuickSwitchSystemBarController;

    /**
     * Stays -1 until a task is handled; comparing it with mRunningTaskInfo.taskId decides whether
     * the real window or the simulator is transformed.
     */
    private int mHandledTaskId = -1;
    private int mHandledTaskUserId;
    private String mHandledTaskPackageName;
    private String mHandledTaskActivityName;
    private int mTempHandledTaskUserId;
    private String mTempHandledTaskPackageName;
    private String mTempHandledTaskActivityName;

    protected ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected ActivityManager.RunningTaskInfo[] mRunningTaskInfos;
    protected Task mTaskToLaunch;
    /**
     * Starts in STATE_IN_APP; the break methods move it into a BREAK state, and
     * breakingStateToNormalState maps that onto a moving state.
     */
    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    private boolean mIsGesture;
    /**
     * Picks the direction breakAppToAppAnim shifts its target rect: NEXT_APP and PREV_APP move it
     * by one task width plus gap, CURRENT_APP leaves it in place.
     */
    private GestureEndTarget mEndTargetTarget;
    private boolean mToHomeAnimCanceled;
    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    private boolean mHasRecoverLauncherUIToHome;
    private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
    /**
     * Volatile because the constructor writes it from a background executor; it reads false until
     * that task finishes.
     */
    private volatile boolean mDeviceHasDynamicBlurApk;
    private boolean mIsInDynamicBlurBlackList;
    private RectF mCurrentTaskBounds = new RectF();
    /**
     * When HOME at the end of a multi-task break, breakingStateToNormalState detaches the handled
     * task from the overview.
     */
    private GestureArea mCurrentGestureArea = GestureArea.APP;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    private boolean mIsFolderScreenOpenState;
    private boolean mWaitingRecentsAnimationFinish;
    private boolean mIsFromRecentsSlice;
    // 滑动手势是否被禁止了
    private boolean mDisableSwipe;
    // 禁止 App 切换手势
    private boolean mDisableQuickSwitch;
    private boolean mCanBreakAppLaunchAnim;
    private boolean mBlockWaitDrawing;
    private boolean mHasReloadTask;
    private RecentsAnimationWrapper mRecentsAnimationWrapper;
    private boolean mOverviewPrepared;

    /**
     * True for 80 ms after a cancel request fires, set and cleared by
     * mCancelRecentsAnimationRunnable.
     */
    private boolean mWaitingCancelCallback = false;
    private boolean mWaitingRecentsFinishedToApp = false;
    private long mLastDownTime;


    private int mPendingLaunchTaskId;
    /**
     * Raises mWaitingCancelCallback, schedules its reset 80 ms later on the main handler, and
     * hands the actual cancel call to UI_BOOST_EXECUTOR instead of running it on the handler
     * thread.
     */
    private Runnable mCancelRecentsAnimationRunnable = () -> {
        LogUtils.i(TAG, "cancelRecentsAnimation");
        mWaitingCancelCallback = true;
        mMainThreadHandler.postDelayed(() -> mWaitingCancelCallback = false , 80);
        Executors.UI_BOOST_EXECUTOR.execute(() -> ActivityManagerWrapper.getInstance().cancelRecentsAnimation(true));
    };
    private Runnable mEnterRecentsAction;
    /**
     * Runs the pending enter-recents action at most once; clearing it afterwards makes any later
     * run of this task do nothing.
     */
    private Runnable mForceEnterRecentsTask = () -> {
        if (mEnterRecentsAction != null) {
            LogUtils.i(TAG, "Force enter recents.");
            mEnterRecentsAction.run();
            mEnterRecentsAction = null;
        }
    };
    private Runnable mPreventItemInfoIsNullTask;

    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;

    private SurfaceControl.Transaction transaction;
    private SurfaceControl appWindowSurfaceControl;

    private boolean mHasBreakAppLaunchAnim;
    protected AppWindowSimulator mAppWindowSimulator;

    private RecentsAnimationCallback mRecentsAnimationCallback;
    private InputConsumerController mInputConsumerController;
    private volatile boolean mHasRecentsAnimationCallback = true;
    private RecentsAnimationTracker mRecentsAnimationTracker = new RecentsAnimationTracker();
    private final Runnable mScheduleTimeOutRecordTask = launcher::mainHandler;
    private final Runnable mFrameworkCallbackTimeOutRecordTask = launcher::background;
    private final RectF leftBottomCheckRectF = new RectF(0, 0, 50, 30);
    private Set<Integer> mPreviouslyAppearedTaskIds = new HashSet<>();
    /**
     * Kept as one Runnable instance so the same object can be both posted to and removed from a
     * handler.
     */
    private Runnable mResetForAppLaunchedTask = new Runnable() {
        @Override
        public void run() {
            resetForAppLaunched();
        }
    };
    private long mHomeKeyBroadcastDelayTime = 100L;
    private boolean mAppToAppAnimationNeedBounce = true;

    /**
     * Shorthand for the five-argument form with isFakeAnim false, so the rounded-corner path may
     * apply.
     */
    private void applyCurrentTaskBounds(
            RectF currentTaskBounds, float cornerRadius, float alpha, float progress) {
        applyCurrentTaskBounds(currentTaskBounds, cornerRadius, alpha, progress, false);
    }

    /**
     * Positions the handled task at currentTaskBounds. The surface transform runs only while the
     * wrapper has targets, but the overview and status bar updates at the end run regardless. On
     * the rounded-corner path the caller's progress argument is replaced by one derived from the
     * rect height.
     */
    private void applyCurrentTaskBounds(
            RectF currentTaskBounds, float cornerRadius, float alpha, float progress, boolean isFakeAnim) {
        // Read once so the branch choice and the overview progress below agree.
        boolean fromSplitScreen = fromSplitScreen();
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            final VivoClipAnimationHelper.TransformParams transformParams;
            if (!fromSplitScreen && !isFakeAnim && VersionUtils.FEATURE_ROUND_CORNER_NEED_CHANGE) {
                // Height ratio to the home stack, clamped to [mRecentsTaskScale, 1] and rounded to
                // two decimals. Example: scale 0.6, height 1560 of 2400 gives 0.65, so progress =
                // 0.35 / 0.4 = 0.875.
                float transformBottomPaddingRatio = Utilities.boundToRange(
                        currentTaskBounds.height() / mHomeStackBounds.height(), mRecentsTaskScale, 1f);
                // 保留两位小数
                transformBottomPaddingRatio =
                        (float) Math.round(transformBottomPaddingRatio * 100) / 100;

                progress = Utilities.boundToRange(
                        (1 - transformBottomPaddingRatio) / (1 - mRecentsTaskScale), 0f, 1f);
                // Corner radius moves from the window radius at progress 0 to the task radius at
                // progress 1, then is divided by the ratio. With window 40 and task 20 at progress
                // 0.875: 20 + 20 * 0.125 = 22.5, and 22.5 / 0.65 ≈ 34.6.
                transformParams = mTransformParams.setCurrentRect(DoubleGestureManager.getInstance()
                        .transformCurrentAppBounds(currentTaskBounds))
                        .setCornerRadius((mTaskCornerRadiusPx + (mWindowCornerRadiusPx -
                                mTaskCornerRadiusPx) * (1 - progress)) / transformBottomPaddingRatio);
            } else {
                // Split screen, fake animations, or the feature flag off: the caller's radius and
                // progress are used unchanged.
                transformParams = mTransformParams.setCurrentRect(DoubleGestureManager.getInstance()
                        .transformCurrentAppBounds(currentTaskBounds))
                        .setCornerRadius(cornerRadius);
            }

            transformParams.setAppToRecentsAnimProgress(progress);

            // Assumes mRunningTaskInfo is set. If the handled task is the running one, its real
            // window takes the alpha and the simulator is hidden.
            final boolean isHandlingTask = mHandledTaskId == mRunningTaskInfo.taskId;
            // Morph state 5 is passed straight through to applyTransform.
            final boolean floatingIconMorph = (mLauncherInterface != null &&
                    mLauncherInterface.getFloatingIconViewMorphState() == 5);
            if (isHandlingTask) {
                mTransformParams.setTargetAlpha(alpha);
                mClipAnimationHelper.applyTransform(mRecentsAnimationWrapper.targetSet,
                        mTransformParams, false, floatingIconMorph);
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.hide();
                }
            } else {
                // Otherwise the real window is made fully transparent and the simulator draws the
                // handled task in its place.
                mTransformParams.setTargetAlpha(0);
                mClipAnimationHelper.applyTransform(mRecentsAnimationWrapper.targetSet,
                        mTransformParams, false, floatingIconMorph);

                // Clamps alpha to [0, 1] for the simulator, so 1.2 becomes 1 and -0.1 becomes 0.
                mTransformParams.setTargetAlpha(Math.min(1, Math.max(0, alpha)));
                if (mAppWindowSimulator != null) {
                    mAppWindowSimulator.show();
                    // Null when there is no overview interface; the simulator still receives the
                    // task id and home stack size.
                    final Task currentTask = mOverviewInterface != null ? mOverviewInterface.getNearByTaskId(mHandledTaskId, 0) : null;
                    mAppWindowSimulator.applyTransform(currentTask, mHandledTaskId, mTransformParams, mHomeStackBounds.width(),
                            mHomeStackBounds.height(), mShouldTransformRectForLandscape);
                }
            }
        }

        if (mOverviewInterface != null) {
            // Works on mTmpRect so the caller's rect is not moved. Example: home stack top 100 and
            // rect top 300 gives 200 in overview coordinates.
            mTmpRect.set(currentTaskBounds);
            mTmpRect.offset(-mHomeStackBounds.left, -mHomeStackBounds.top);
            mOverviewInterface.updateCurrentTaskBounds(mTmpRect, mHandledTaskId,
                    fromSplitScreen ? 1 : progress);
        }
        // Reads the mCurrentTaskBounds field, not the currentTaskBounds argument, so the status
        // bar follows whatever that field holds.
        mQuickSwitchSystemBarController.updateStatusBarPosition(mCurrentTaskBounds,
                mRecentsAnimationWrapper, mClipAnimationHelper,
                mTransformParams.getSyncTransactionApplier());
    }

    /**
     * This and the three alpha helpers below do nothing unless the recents animation has targets;
     * each changes a single bar surface.
     */
    private void applyFakeGestureBarAlpha(float alpha) {
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            mClipAnimationHelper.applyAlpha(mRecentsAnimationWrapper.targetSet.getFakeGestureBarTarget(),
                    alpha);
        }
    }

    private void applyFakeStatusBarAlpha(float alpha) {
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            mClipAnimationHelper.applyAlpha(mRecentsAnimationWrapper.targetSet.getFakeStatusBarTarget(), alpha);
        }
    }

    private void applyRealGestureBarAlpha(float alpha) {
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            mClipAnimationHelper.applyAlpha(mRecentsAnimationWrapper.targetSet.getRealGestureBarTarget(), alpha);
        }
    }

    private void applyRealStatusBarAlpha(float alpha) {
        if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
            mClipAnimationHelper.applyAlpha(mRecentsAnimationWrapper.targetSet.getRealStatusBarTarget(), alpha);
        }
    }

    /**
     * Returns early whenever the launcher state is not 0. Otherwise it scales the wallpaper
     * surface when a wallpaper target is in use, or asks the launcher to scale it.
     */
    private void applyWallpaperScale(float scale) {
        if (mLauncherInterface != null
                && mLauncherInterface.getLauncherState() != 0) {
            LogUtils.i(TAG, "applyWallpaperScale: Launcher is not in normal state.");
            return;
        }
        if (useWallpaperTarget()) {
            if (mRecentsAnimationWrapper != null && mRecentsAnimationWrapper.hasTargets()) {
                mClipAnimationHelper.applyScale(mRecentsAnimationWrapper.targetSet.getWallpaperTarget(),
                        scale);
            }
        } else {
            if (mLauncherInterface != null) {
                mLauncherInterface.setWallpaperScale(scale);
            }
        }
    }


    private static float DYNAMIC_BLUR_PREPARE_CLARITY;
    private static float WALLPAPER_PREPARE_SCALE = 1.1f;
    private static final float LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 0.95f;

    /**
     * Converts the radius and velocity constants once. The dynamic-blur package check runs on a
     * background executor and lands in a volatile field.
     */
    protected VivoOtherActivityGestureProcessor(Context context) {
        mContext = context;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mClipAnimationHelper = new VivoClipAnimationHelper(context, false);
        mTransformParams = new VivoClipAnimationHelper.TransformParams();

        mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(context.getResources());
        mWindowCornerRadiusPx = QuickStepContract.getWindowCornerRadius(context.getResources());
        mTaskCornerRadiusPx = TaskCornerRadius.get(mContext);

        float density = context.getResources().getDisplayMetrics().density;
        mMaxXVelocity = MAX_X_VELOCITY_DP_PER_SEC * density;
        mMaxYVelocity = MAX_Y_VELOCITY_DP_PER_SEC * density;

        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mDeviceHasDynamicBlurApk = PackageHelper.isSupportDynamicBlur(context);
            }
        });
    }

    /**
     * With no gesture, cancels the launch animation at once and runs the take-over action. With a
     * gesture, enters STATE_BREAK_ANIMATING_SINGLE and springs from the launch animation toward
     * mCurrentTaskBounds; the cancel and take-over then happen in onStart. Assumes
     * getAppLaunchInfo() is non-null.
     */
    private void breakAppLaunchAnim() {
        LogUtils.i(TAG, "breakAppLaunchAnim: mLauncherInterface=" + mLauncherInterface
                + ", mIsGesture=" + mIsGesture);
        if (mLauncherInterface == null) {
            return;
        }
        final RectFSpringAnim appOpenAnim = mLauncherInterface.getAppLaunchInfo().appWindowAnim;
        if (!mIsGesture) {
            appOpenAnim.cancel();
            AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
            if (appLaunchInfo.onRecentsAnimTakeOverAction != null) {
                appLaunchInfo.onRecentsAnimTakeOverAction.run();
            }
            return;
        }

        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_SINGLE);
        mAnimationController.startBreakAnim(
                appOpenAnim,
                null,
                mCurrentTaskBounds,
                mWindowCornerRadius,
                1,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onSuccess() {
                        // On completion the single break state becomes STATE_SINGLE_TASK_MOVING.
                        breakingStateToNormalState();
                    }

                    @Override
                    public void onStart() {
                        appOpenAnim.cancel();
                        AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
                        if (appLaunchInfo.onRecentsAnimTakeOverAction != null) {
                            appLaunchInfo.onRecentsAnimTakeOverAction.run();
                        }
                    }

                    @Override
                    public void onUpdate(float time, RectF currentRect, float cornerRadius, float alpha) {
                        // Progress 0 here is overwritten on the rounded-corner path, where
                        // applyCurrentTaskBounds derives it from the rect height.
                        applyCurrentTaskBounds(currentRect, cornerRadius, alpha, 0);
                    }
                }
        );
    }

    /**
     * Breaks the running app-to-app spring and enters STATE_BREAK_ANIMATING_MULTI, starting from
     * the spring's current rect.
     */
    private void breakAppToAppAnim() {
        LogUtils.i(TAG, "breakAppToAppAnim: break app to app anim. mEndTargetTarget="
                + mEndTargetTarget);
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_MULTI);
        final RectFSpringAnim appToAppAnim = mAnimationController.getAppToAppAnim();
        final RectF targetRectF = appToAppAnim.getCurrentRect();

        if (mEndTargetTarget != GestureEndTarget.CURRENT_APP) {
            boolean rtl = Utilities.isRtl(mContext.getResources());
            // Example: rect width 540 of a 1080 home stack with gap 40 gives dist 20, so NEXT_APP
            // in left-to-right layout shifts by -560 and PREV_APP by +560; right-to-left swaps the
            // signs.
            float dist = mSpaceSizeBetweenTasks * targetRectF.width() / mHomeStackBounds.width();
            if (mEndTargetTarget == GestureEndTarget.NEXT_APP) {
                targetRectF.offset(rtl ? targetRectF.width() + dist : -targetRectF.width() - dist, 0);
            } else if (mEndTargetTarget == GestureEndTarget.PREV_APP) {
                targetRectF.offset(!rtl ? targetRectF.width() + dist : -targetRectF.width() - dist, 0);
            }
        }

        mAnimationController.startBreakAnim(
                appToAppAnim,
                targetRectF,
                mCurrentTaskBounds,
                mWindowCornerRadius,
                1,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onSuccess() {
                        breakingStateToNormalState();
                        // Besides the state change, completes the fake status bar animation that
                        // onStart switched over.
                        mQuickSwitchSystemBarController.finishFakeStatusBarAnim(mRecentsAnimationWrapper,
                                mClipAnimationHelper,
                                mTransformParams.getSyncTransactionApplier());
                    }

                    @Override
                    public void onStart() {
                        mAnimationController.cancelAppToAppAnim();
                        mQuickSwitchSystemBarController.changeFakeStatusBarAnimation();
                    }

                    @Override
                    public void onUpdate(float time, RectF currentRect, float cornerRadius, float alpha) {
                        // Ignores the supplied radius and alpha and always uses the window radius
                        // at full opacity.
                        applyCurrentTaskBounds(currentRect, mWindowCornerRadius, 1.f, 0);
                    }
                }
        );
    }

    /**
     * Maps BREAK_ANIMATING_SINGLE to SINGLE_TASK_MOVING, and BREAK_ANIMATING_MULTI to
     * MULTIPLE_TASK_MOVING, or to SINGLE_TASK_MOVING when the gesture area is HOME. Any other
     * state returns without changing anything.
     */
    private void breakingStateToNormalState() {
        LogUtils.i(TAG, "breakingStateToNormalState: mCurrentState=" + mCurrentState
                + ", mCurrentGestureArea=" + mCurrentGestureArea);
        GestureState state;
        if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_SINGLE) {
            state = GestureState.STATE_SINGLE_TASK_MOVING;
        } else if (mCurrentState == GestureState.STATE_BREAK_ANIMATING_MULTI) {
            if (mCurrentGestureArea == GestureArea.HOME) {
                if (mOverviewInterface != null) {
                    mOverviewInterface.detachFromCurrentTask(mHandledTaskId);
                }
                state = GestureState.STATE_SINGLE_TASK_MOVING;
            } else {
                state = GestureState.STATE_MULTIPLE_TASK_MOVING;
            }
        } else {
            return;
        }
        updateCurrentGestureState(state);
    }

    /**
     * A null target set leaves the previous bounds in place. Otherwise uses the minimized home
     * bounds when present, else the full real display, then maps the result into touch-rotation
     * coordinates.
     */
    private void calculateHomeStackBounds(SwipeAnimationTargetSet targetSet) {
        if (targetSet == null) {
            return;
        }

        final Rect minimizedHomeBounds = targetSet.minimizedHomeBounds;
        if (minimizedHomeBounds != null) {
            mHomeStackBounds.set(minimizedHomeBounds);
        } else {
            // No minimized home bounds: use the full display size.
            Point realSize = VivoDisplayHelper.get(mContext).getRealSize();
            mHomeStackBounds.set(0.0f, 0.0f, realSize.x, realSize.y);
        }
        mHomeStackBounds.set(DoubleGestureManager.getInstance()
                .transformBoundsForTouchRotation(mHomeStackBounds));
        LogUtils.i(TAG, "calculateHomeStackBounds: mHomeStackBounds=" + mHomeStackBounds
                + ", minimizedHomeBounds=" + minimizedHomeBounds);
    }

    /**
     * True only when the launcher interface and its launch info both exist and the launch info
     * reports canBreak.
     */
    private boolean canBreakAppLaunchAnim() {
        return mLauncherInterface != null && mLauncherInterface.getAppLaunchInfo() != null
                && mLauncherInterface.getAppLaunchInfo().canBreak();
    }

    // Debounced: a new request within 100 ms replaces the pending one.
    private void cancelRecentsAnimation() {
        // Because each call removes and reposts, the cancel fires 100 ms after the last call in a
        // burst.
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
        mMainThreadHandler.postDelayed(mCancelRecentsAnimationRunnable, 100);
    }
}
