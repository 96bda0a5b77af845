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

import util.DeviceUtils;

public class VivoOtherActivityGestureProcessor implements IOtherActivityGestureProcessor, SwipeAnimationTargetSet.SwipeAnimationListener {

    /**
     * Used when the recents animation should be ended as soon as it starts: it finishes the
     * controller and resets this processor's tap state.
     */
    public static class FinishImmediatelyHandler implements SwipeAnimationTargetSet.SwipeAnimationListener {
        private FinishImmediatelyHandler() {
        }

        @Override
        public void onRecentsAnimationStart(SwipeAnimationTargetSet targetSet) {
            // Posted to the main thread because the start callback may arrive on another thread
            // and cleanup touches processor state.
            Utilities.postAsyncCallbackNormal(Executors.MAIN_EXECUTOR.getHandler(), () -> {
                // Both flags are false, so the controller finishes without moving to home and
                // without a screenshot.
                targetSet.controller.finish(false, false);
                // The processor is looked up through the application instance because this static
                // handler holds no reference to it.
                VivoOtherActivityGestureProcessor processor = get(LauncherApplication.getInstance());
                processor.cleanupStateForMotionTap();
            });
        }

        @Override
        public void onRecentsAnimationCanceled() {

        }

    }

    private static final boolean DEBUG = false;
    private static float DYNAMIC_BLUR_PREPARE_CLARITY;
    private static final float MAX_X_VELOCITY_DP_PER_SEC = 4000.0f;
    private static final float MAX_Y_VELOCITY_DP_PER_SEC = 10000.0f;
    public static String TAG = "VivoOtherActivityGestureProcessor";
    private static VivoOtherActivityGestureProcessor sInstance;
    private static final RectF NON_INSETS = new RectF(0.0F, 0.0f, 0.0f, 0.0f);
    private static float LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 1.0f;
    private static float WALLPAPER_PREPARE_SCALE = 1.0f;
    private static float RECT_SCALE_MINIMUM = 0.1F;
    private SurfaceControl appWindowSurfaceControl;
    private ValueAnimator mAlphaGestureBarAnim;
    // 手势动画控制器
    private VivoGestureAnimationController mAnimationController;
    private boolean mAppToHomeBlurAnimEnd;
    private boolean mAppToHomeGestureBarAlphaAnimEnd;
    private boolean mAppToHomeLauncherAlphaAnimEnd;
    private boolean mAppToHomeLauncherScaleAnimEnd;
    private boolean mAppToHomeRectAnimEnd;
    private boolean mAppToHomeStatusBarAlphaAnimEnd;
    private boolean mAppToHomeWallpaperAnimEnd;
    protected AppWindowSimulator mAppWindowSimulator;
    private SyncRtSurfaceTransactionApplierCompat mApplierCompat;
    private boolean mBlockWaitDrawing;
    private boolean mCanBreakAppLaunchAnim;
    private float mCurrentRadiusPx;
    private volatile boolean mDeviceHasDynamicBlurApk;
    private boolean mDisableQuickSwitch;
    private boolean mDisableSwipe;
    private GestureEndTarget mEndTargetTarget;
    private Runnable mEnterRecentsAction;
    private boolean mFirstUpdateTaskBounds;
    private boolean mForceReturnToCenter;
    private String mHandledTaskActivityName;
    private String mHandledTaskPackageName;
    private int mHandledTaskUserId;
    private boolean mHasBreakAppLaunchAnim;
    private boolean mHasRecoverLauncherUIToHome;
    private boolean mHasReloadTask;
    private IOtherActivityGestureProcessor.HomeStackBoundsListener mHomeStackBoundsListener;
    @Nullable
    protected ISfAnimaInterface mISfAnimaInterface;
    @Nullable
    private InputConsumerController mInputConsumerController;
    private boolean mIsAppToAppBreakAnimRunning;
    private boolean mIsFromRecentsSlice;
    private boolean mIsGesture;
    private boolean mIsInDynamicBlurBlackList;
    private boolean mIsNeedLog;
    protected boolean mIsSwipeForStagedSplit;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    private long mLastDownTime;
    @Nullable
    protected ILauncherInterface mLauncherInterface;
    private boolean mMotionPaused;
    private IMultiWindowGestureHandler mMultiWindowGestureHandler;
    @Nullable
    protected IOverviewInterface mOverviewInterface;
    private boolean mOverviewPrepared;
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
    private boolean mWaitingRecentsAnimationFinish;
    private SurfaceControl.Transaction transaction;
    /**
     * Kept as fields so the same Runnable instance can be both posted and removed from a handler.
     */
    private Runnable mCancelRecentsAnimationRunnable = () -> cancelRecentsAnimation();
    private RectF mTmpRect = new RectF();
    private RectF mHomeStackBounds = new RectF();
    private TransitionBlurType mTransitionBlurType = TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
    private int mHandledTaskId = -1;
    private GestureState mCurrentState = GestureState.STATE_IN_APP;
    private RectF mCurrentTaskBounds = new RectF();
    private GestureArea mCurrentGestureArea = GestureArea.APP;
    private Runnable mForceEnterRecentsTask = () -> forceEnterRecents();
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;
    private boolean mWaitingCancelCallback = false;
    private boolean mWaitingRecentsFinishedToApp = false;
    private volatile boolean mHasRecentsAnimationCallback = true;
    private RecentsAnimationTracker mRecentsAnimationTracker = new RecentsAnimationTracker();
    private final Runnable mScheduleTimeOutRecordTask = DeviceUtils::recordScheduleTimeOut;
    private final Runnable mFrameworkCallbackTimeOutRecordTask = DeviceUtils::recordFrameworkCallbackTimeOut;
    private Set<Integer> mPreviouslyAppearedTaskIds = new HashSet<>();
    private Runnable mResetForAppLaunchedTask = new Runnable() {
        @Override
        public void run() {
            resetForAppLaunched();
        }
    };
    private boolean mAppToAppAnimationNeedBounce = true;
    private float mAlphaGestureBar = 0.0f;
    private final FinishImmediatelyHandler mCleanupHandler = new FinishImmediatelyHandler();
    private Context mContext;
    protected Handler mMainThreadHandler;
    private VivoClipAnimationHelper mClipAnimationHelper;
    private VivoClipAnimationHelper.TransformParams mTransformParams;
    private float mWindowCornerRadius;
    private float mWindowCornerRadiusPx;
    private float mTaskCornerRadiusPx;
    private float mMaxXVelocity;
    private float mMaxYVelocity;
    private IconController mIconController;
    private WinTransitionHelper mWinTransitionHelper;
    private MultiWindowWinTransitionHelper mMultiWindowWinTransitionHelper;
    private IconTransitionHelper mIconTransitionHelper;
    private NotificationBadgeTransitionHelper mBadgeTransitionHelper;

    public VivoOtherActivityGestureProcessor(Context context) {
        mContext = context;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mClipAnimationHelper = new VivoClipAnimationHelper(context, false);
        mTransformParams = new VivoClipAnimationHelper.TransformParams();
        // The same corner radius is read twice: mWindowCornerRadius is passed to the break
        // animations and mWindowCornerRadiusPx is kept separately.
        mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(
                context.getResources());
        mWindowCornerRadiusPx = QuickStepContract.getWindowCornerRadius(
                context.getResources());
        mTaskCornerRadiusPx = TaskCornerRadius.get(mContext, 1);

        float density = context.getResources().getDisplayMetrics().density;
        // Velocity caps are given in dp per second and converted to px here. Example: at density
        // 3.0, the x cap is 4000 * 3 = 12000 px/s and the y cap is 30000 px/s.
        mMaxXVelocity = MAX_X_VELOCITY_DP_PER_SEC * density;
        mMaxYVelocity = MAX_Y_VELOCITY_DP_PER_SEC * density;
        mIconController = IconController.getInstance(context);
        mWinTransitionHelper = WinTransitionHelper.getInstance(context);
        mMultiWindowWinTransitionHelper = MultiWindowWinTransitionHelper.getInstance();
        mIconTransitionHelper = IconTransitionHelper.getInstance(context);
        mBadgeTransitionHelper = NotificationBadgeTransitionHelper.getInstance(
                context);

        // The package check runs on a background thread, so mDeviceHasDynamicBlurApk is volatile
        // and reads false until the check completes.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mDeviceHasDynamicBlurApk = PackageHelper.isSupportDynamicBlur(context);
            }
        });
    }

    private void applyCurrentTaskBounds(RectF bounds, float radius, float alphaFactor, float scaleFactor) {
        // Bounds are transformed for double-gesture mode before being applied; there are no insets
        // and the animated target flag is true.
        RectF restoreBounds = DoubleGestureManager.getInstance().transformCurrentAppBounds(bounds);
        // NON_INSETS is shared and static, so it must never be mutated by callees.
        applyCurrentTaskBounds(bounds, restoreBounds, NON_INSETS, NON_INSETS, radius, alphaFactor, scaleFactor, true, mTmpRect);
    }

    private void applyFakeGestureBarAlpha(float alpha) {
        // Each alpha helper logs and skips the change when no wrapped target set exists, for
        // example before the recents animation has started.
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

    private void applyWallpaperScale(float scale) {
        // The helper's wallpaper scale is recorded before the launcher state check, so it is kept
        // even when the window or launcher is not scaled.
        VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext).setWallpaperScale(scale);

        // 0 is the launcher's normal state
        if (mLauncherInterface != null && mLauncherInterface.getLauncherState() != 0) {
            LogUtils.i(TAG, "applyWallpaperScale: Launcher is not in normal state.");
            return;
        }

        // Either the wallpaper surface target is scaled directly, or the launcher is asked to
        // scale its own wallpaper, never both.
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
        // Without a gesture there is nothing to hand the window to, so the launch animation is
        // cancelled outright and the take-over action runs at once; the gesture state is left
        // unchanged in that case.
        if (!mIsGesture) {
            // 非手势拉起的话，这里break掉动画就等于这个app直接被打开
            appOpenAnim.cancel();
            if (appLaunchInfo.onRecentsAnimTakeOverAction != null) {
                VivoRecentsManager.INSTANCE.get(mContext).clearNotAbleFinishControllers();
                appLaunchInfo.onRecentsAnimTakeOverAction.run();
            }
            return;
        }

        // The state is switched before the break animation starts so that later gesture events see
        // the break in progress.
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_SINGLE);
        // The launch animation's start rect is captured here, before onStart cancels the
        // animation, and is used as the target size for the window transition.
        final RectF finalTargetRectF = appOpenAnim.getStartRect();

        VivoGestureAnimationController.GestureAnimationListener listener = new VivoGestureAnimationController.GestureAnimationListener() {
            @Override
            public void onSuccess() {
                breakingStateToNormalState();
            }

            @Override
            public void onStart() {
                // The launch animation is cancelled only when the break animation actually starts,
                // not when it is requested.
                appOpenAnim.cancel();
                // The launch info is fetched again rather than reused, and is dereferenced without
                // a null check, so this relies on the launcher still holding launch info when the
                // break starts.
                AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
                if (appLaunchInfo.onRecentsAnimTakeOverAction != null) {
                    // Controllers marked as unable to finish are cleared before the take-over
                    // action runs, in both the gesture and non-gesture paths.
                    VivoRecentsManager.INSTANCE.get(mContext).clearNotAbleFinishControllers();
                    appLaunchInfo.onRecentsAnimTakeOverAction.run();
                }

                VivoDisplayHelper.get(mContext).getDisplayRotaion();
                RectF rectF = mClipAnimationHelper.getSourceStackBounds();
                float tmpW = rectF.width();
                float tmpH = rectF.height();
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

            @Override
            public void onUpdate(float progress, RectF rectF, float radius, float velocity) {
                // app launch的break动画。
                mTmpRect.set(rectF);
                // mTmpRect is both the input rect here and the scratch rect passed on, so its
                // contents after this call are not the animation's rect.
                WinTransitionInfo info = mWinTransitionHelper.transit(false, mTmpRect, radius, velocity);
                applyCurrentTaskBounds(info.bounds, DoubleGestureManager.getInstance().transformCurrentAppBounds(info.bounds),
                        info.insets, info.realInsets, radius, info.alpha, 0, true, mTmpRect);
            }

            @Override
            public void onEnd() {

            }
        };

        // The SurfaceFlinger-driven break path is used only when the launch animation is mapped to
        // SF and the switch is open; otherwise the break runs through the local animation
        // controller with full alpha.
        if (appOpenAnim.isSFAnimMapping() && mISfAnimaInterface != null) {
            if (mISfAnimaInterface.isSfSwitchOpen()) {
                mISfAnimaInterface.startBreakAnimForSFAnim(appOpenAnim, mAnimationController, mCurrentTaskBounds,
                        mWindowCornerRadius, listener, () -> finishSfBreakAnim(listener));
                return;
            }
        }

        mAnimationController.startBreakAnim(appOpenAnim, null, mCurrentTaskBounds,
                mWindowCornerRadius, 1.0F, listener);
    }

    private void breakAppToAppAnim() {
        LogUtils.i(TAG, "breakAppToAppAnim: break app to app anim. mEndTargetTarget=" + mEndTargetTarget);
        updateCurrentGestureState(GestureState.STATE_BREAK_ANIMATING_MULTI);

        RectFSpringAnim appToAppAnim = mAnimationController.getAppToAppAnim();
        RectF currRectF = appToAppAnim.getCurrentRect();

        // Shift the rect by one task width plus spacing toward the target task
        if (mEndTargetTarget != GestureEndTarget.CURRENT_APP) {
            final boolean isRtl = Utilities.isRtl(mContext.getResources());
            // The gap between tasks is measured against the home stack width, so it is scaled by
            // the current rect's share of that width. Example: spacing 40 px, rect 540 px wide in
            // a 1080 px stack gives an offset of 20 px.
            float offset = mSpaceSizeBetweenTasks * currRectF.width() / mHomeStackBounds.width();

            // NEXT_APP moves the rect left in left-to-right layouts and right in RTL; PREV_APP is
            // the mirror image. Swapping either branch makes the break animation start on the
            // wrong side of the screen.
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

        mAnimationController.startBreakAnim(appToAppAnim, currRectF,
                mCurrentTaskBounds, mWindowCornerRadius, 1.0F,
                new VivoGestureAnimationController.GestureAnimationListener() {
                    @Override
                    public void onSuccess() {
                        mIsAppToAppBreakAnimRunning = false;
                        breakingStateToNormalState();
                        // The fake status bar is finished only after the break animation succeeds,
                        // pairing with the change made in onStart.
                        mQuickSwitchSystemBarController.finishFakeStatusBarAnim(mRecentsAnimationWrapper, mClipAnimationHelper, mTransformParams.getSyncTransactionApplier());
                    }

                    @Override
                    public void onStart() {
                        // Set before the running app-to-app animation is cancelled and cleared
                        // only in onSuccess, so the flag stays true if the break animation never
                        // succeeds.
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
}
