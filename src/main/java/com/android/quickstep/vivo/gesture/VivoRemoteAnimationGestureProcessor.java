/*
 * Drives the window transition into the recents overview, either from another app or from the home
 * screen, through one app-wide instance obtained from get. showRecentsView records the gesture's
 * task, picks the overview and launcher interfaces, and then branches. From home it animates the
 * overview in directly. From an app it usually launches the home intent with a remote-animation
 * adapter, and the window manager then hands back targets through getRemoteRunner or onAppClose,
 * both of which lead to onRemoteAnimStarted. That method builds the target set and prepares the
 * launcher, wallpaper and status bar. It then defers the shrink-into-recents animation until the
 * overview reports readiness through mRecentsPreparedAction. The per-gesture fields (task id,
 * interfaces, bounds, target set, transform applier) are shared across these steps and torn down
 * in finish or at the end of alphaOpenOrCloseRecentsActivity, so each new gesture must begin with
 * showRecentsView.
 */
package com.android.quickstep.vivo.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.ActivityControlHelper;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.vivo.gesture.otheractivity.VivoClipAnimationHelper;
import com.android.quickstep.vivo.gesture.otheractivity.VivoGestureAnimationController;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TaskInfoCompat;
import com.android.systemui.shared.system.WindowCallbacksCompat;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.scheduler.TaskScheduler;
import com.evmerel.launcher2.util.DeviceUtils;

import java.util.function.Consumer;

/**
 * Implements the scheduler's app-close callback so that, where the feature config allows it, a
 * closing app's targets can start the same transition that the remote runner starts.
 */
public class VivoRemoteAnimationGestureProcessor implements TaskScheduler.AppCloseListener {

    private static final String TAG = "VivoRemoteAnimationGestureProcessor";

    public static final boolean REMOTE_ENABLE = false;

    /**
     * Created lazily in get and then kept; it holds only an application context, never an
     * activity.
     */
    private static VivoRemoteAnimationGestureProcessor sInstance;

    /**
     * Fade length in milliseconds for the status bar target in startFakeStatusBarAlphaAnim.
     */
    private static final int FAKE_STATUS_BAR_ANIMATION_DURATION = 100;
    /**
     * Used for the home-to-recents blur and overview entry under the animated strategy;
     * NO_ANIMATION_DURATION replaces it under the no-animation strategy and also times the
     * dismissMiraFen fade and the fade path of onRemoteAnimStarted.
     */
    private static final int ANIMATION_DURATION = 400;
    private static final int NO_ANIMATION_DURATION = 250;
    /**
     * Launcher scale applied by prepareLauncherUI before the app window starts shrinking toward
     * recents.
     */
    private static final float LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 0.85f;
    /**
     * Not final because showRecentsView overwrites it from SelriLioProvider on every gesture, so
     * 1.1 holds only until the first call; it is both the wallpaper's prepare scale and the start
     * of its return-to-1 animation.
     */
    private static float WALLPAPER_PREPARE_SCALE = 1.1f;

    private Context mContext;
    private VivoClipAnimationHelper mClipAnimationHelper;
    /**
     * One instance is reused for every frame; its sync transaction applier is bound when an
     * animation starts and unbound in finish and at the end of alphaOpenOrCloseRecentsActivity.
     */
    private final VivoClipAnimationHelper.TransformParams mTransformParams;
    /**
     * Targets of the current remote animation; released and set to null when the transition ends,
     * so helpers that run outside the building methods check it for null.
     */
    private RemoteAnimationTargetSet mRemoteTargetSet;
    /**
     * mScreenCornerRadius keeps the system window radius read at construction, while
     * mWindowCornerRadius is the radius applied to the animating window and may be replaced per
     * gesture by getCornerRadius.
     */
    private float mWindowCornerRadius;
    private float mScreenCornerRadius;
    private boolean mSupportDynamicBlur;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private Handler mMainThreadHandler;
    private VivoGestureAnimationController mAnimationController;
    /**
     * Fixed at gesture start from BackHomeAnimationHelper; when true the app window fades in place
     * at home bounds instead of shrinking into its recents slot, and shorter durations are used.
     */
    private boolean mIsNoAnimStrategy;
    private TransitionBlurType mTransitionBlurType;
    /**
     * mOverviewPrepared and mEnterRecentsAction form a handshake: the entry runnable runs at once
     * if the overview already reported ready, otherwise it is parked and later run by
     * mRecentsPreparedAction.
     */
    private boolean mOverviewPrepared;
    private boolean mIsRecentsEmpty;
    private Runnable mEnterRecentsAction;
    /**
     * Full display rect in real pixels, rebuilt in showRecentsView; it is the start rect of the
     * shrink and the origin used to move recents task bounds into display coordinates.
     */
    private RectF mHomeStackBounds;

    private LauncherAnimationRunner mLauncherAnimationRunner;
    private ValueAnimator mBlurAnim;
    /**
     * Boxed and null until showRecentsView first runs; true when the gesture came with a
     * RecentsActivity, which switches the overview to that activity's panel and root view and
     * drops the launcher interface.
     */
    private Boolean mIsRecentsActivity;
    private boolean mBlockWaitDrawing;

    private ILauncherInterface mLauncherInterface;

    /**
     * Package-private and null between transitions, since finish and the end of the alpha fade
     * both clear it.
     */
    IOverviewInterface mOverviewInterface;

    private String mHandleTaskPkgName;
    /**
     * -1 means the gesture came from home or had no task info; onRemoteAnimStarted may replace it
     * with the task id of a closing target.
     */
    int mHandleTaskId;
    private RemoteAnimationCallback mRemoteAnimationCallback;
    /**
     * Consumed at most once by mDefaultRemoteAnimationCallback and only ever set by
     * setShowNextTask.
     */
    private Runnable mRemoteAnimationFinishRunnable;

    private RectF mTmpRect = new RectF();

    /**
     * Passed to every attachToCurrentTask call; the overview calls it when ready, and a state of 0
     * marks the recents list as empty.
     */
    private Consumer<Integer> mRecentsPreparedAction = new Consumer<Integer>() {
        @Override
        public void accept(Integer state) {
            mOverviewPrepared = true;
            mIsRecentsEmpty = state == 0;
            LogUtils.i(TAG, "attachToCurrentTask: Recents prepared. " +
                    "mEnterRecentsAction=" + mEnterRecentsAction + ", mIsRecentsEmpty=" + mIsRecentsEmpty);
            // The parked runnable runs once and is cleared, so a later prepared call cannot replay
            // an old entry step.
            if (mEnterRecentsAction != null) {
                mEnterRecentsAction.run();
                mEnterRecentsAction = null;
            }
        }
    };

    /**
     * Installed only when a RecentsActivity started the gesture without a caller callback; its
     * finish hook runs, then drops, the runnable queued by setShowNextTask, if there is one.
     */
    private final RemoteAnimationCallback mDefaultRemoteAnimationCallback = new RemoteAnimationCallback() {
        @Override
        public void onRemoteAnimationStarted() {
        }

        @Override
        public void onRemoteAnimationFinished() {
            if (mRemoteAnimationFinishRunnable != null) {
                mRemoteAnimationFinishRunnable.run();
                mRemoteAnimationFinishRunnable = null;
            }
        }
    };

    /**
     * Private so that get is the only way in; the system window radius seeds both corner fields,
     * and the main-looper handler serves the delayed reset in prepareLauncherUI.
     */
    private VivoRemoteAnimationGestureProcessor(Context context) {
        mContext = context.getApplicationContext();
        mClipAnimationHelper = new VivoClipAnimationHelper(context, false);
        mTransformParams = new VivoClipAnimationHelper.TransformParams();
        mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(context.getResources());
        mScreenCornerRadius = mWindowCornerRadius;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fades the app targets with their bounds held at the home rect, then releases the targets,
     * finishes result, and clears the overview interface and applier. With open true and fading
     * allowed, alpha runs 0 to 1 over 300 ms; with open false it runs 1 to 0 over 150 ms; with
     * open true but fading disabled on the device it runs 1 to 0 over 300 ms. Null targets skip
     * all of this and only finish result.
     */
    public void alphaOpenOrCloseRecentsActivity(boolean open,
            RemoteAnimationTargetCompat[] remoteAnimationTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            LauncherAnimationRunner.AnimationResult result) {
        LogUtils.d(TAG, "alphaOpenOrCloseRecentsActivity, open:" + open);
        if (remoteAnimationTargets != null) {
            boolean visible = !DeviceUtils.isRecentsFadeDisabled() && open;
            // Target mode: 0 when fading in, 1 when fading out
            mRemoteTargetSet = new RemoteAnimationTargetSet(
                    remoteAnimationTargets, wallpaperTargets, visible ? 0 : 1);
            for (RemoteAnimationTargetCompat appTarget : mRemoteTargetSet.unfilteredApps) {
                // Targets of activity type 3 are relabelled as type 2 before any transform is
                // applied to them.
                if (appTarget.activityType == 3) {
                    appTarget.activityType = 2;
                }
            }
            // The sync applier is given the root view only when the created activity is a
            // RecentsActivity; otherwise it is built with null.
            View rootView = null;
            ActivityControlHelper activityControlHelper = OverviewComponentObserver.get(mContext).getActivityControlHelper();
            if (activityControlHelper != null) {
                BaseDraggingActivity activity = activityControlHelper.getCreatedActivity();
                if (activity instanceof RecentsActivity) {
                    rootView = ((RecentsActivity) activity).getRootView();
                }
            }
            mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(rootView));
            ValueAnimator animator = ValueAnimator.ofFloat(visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
            // Each frame passes the animated value as alpha and the elapsed fraction as progress,
            // and keeps the home rect as bounds, so the window only fades and never moves.
            animator.addUpdateListener(animation -> applyCurrentTaskBounds(
                    mHomeStackBounds, mWindowCornerRadius, (Float) animation.getAnimatedValue(), animation.getAnimatedFraction()));
            animator.setDuration(open ? 300L : 150L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Teardown releases the targets before finishing result, then drops the
                    // overview and applier so the next gesture starts from nothing.
                    if (mRemoteTargetSet != null && mRemoteTargetSet.unfilteredApps != null) {
                        mRemoteTargetSet.release();
                        mRemoteTargetSet = null;
                    }
                    if (result != null) {
                        result.finish();
                    }
                    mOverviewInterface = null;
                    mTransformParams.setSyncTransactionApplier(null);
                }
            });
            animator.start();
        } else if (result != null) {
            result.finish();
        }
    }

    /**
     * True only while the handled task id is -1, which showRecentsView sets for gestures from home
     * or without task info.
     */
    public boolean isFromLauncher() {
        return mHandleTaskId == -1;
    }

    @Override
    public void onAppClose(RemoteAnimationTargetCompat[] remoteAnimationTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            LauncherAnimationRunner.AnimationResult result) {
        // The listener is cleared before starting, so the close callback serves one transition;
        // the remote runner clears it too, whichever route arrives first.
        TaskScheduler.getInstance().clearAppCloseListener();
        onRemoteAnimStarted(remoteAnimationTargets, wallpaperTargets, result);
    }

    /**
     * Queues a launch of a neighbouring task for when the remote animation finishes, trying offset
     * 1 first and falling back to offset 0 when that is null. Only mDefaultRemoteAnimationCallback
     * runs the runnable, and only if the overview interface and running task are both still set at
     * that moment.
     */
    public void setShowNextTask() {
        mRemoteAnimationFinishRunnable = new Runnable() {
            @Override
            public void run() {
                if (mOverviewInterface != null && mRunningTaskInfo != null) {
                    Task task = mOverviewInterface.getNearByTaskId(mRunningTaskInfo.taskId, 1);
                    if (task == null) {
                        LogUtils.i(TAG, "Last task is null.");
                        task = mOverviewInterface.getNearByTaskId(mRunningTaskInfo.taskId, 0);
                    }
                    LogUtils.i(TAG, "Double click, launch task " + task);
                    if (task != null) {
                        mOverviewInterface.launchTask(task.key.id, true, false, null);
                    }
                }
            }
        };
    }

    /**
     * Does nothing when the proxy has not been created yet; any exception is logged and swallowed,
     * so the background caller in showRecentsViewFromOther cannot fail.
     */
    public void setSplitScreenMinimized(boolean minimized) {
        try {
            if (SystemUiProxy.INSTANCE.getNoCreate() != null) {
                SystemUiProxy.INSTANCE.getNoCreate().setSplitScreenMinimized(minimized);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to set split screen minimized: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Entry for a third-party home: reuses the home path with the supplied targets, which
     * alphaOpenOrCloseRecentsActivity then animates once the overview is prepared.
     */
    public void showRecentsFromThirdLauncher(
            RemoteAnimationTargetCompat[] remoteAnimationTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            LauncherAnimationRunner.AnimationResult result) {
        showRecentsViewFromLauncher(remoteAnimationTargets, wallpaperTargets, result);
    }

    /**
     * Entry for a third-party home when leaving an app: goes straight to onRemoteAnimStarted with
     * the supplied targets.
     */
    public void showRecentsFromThirdLauncherOther(
            RemoteAnimationTargetCompat[] remoteAnimationTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            LauncherAnimationRunner.AnimationResult result) {
        onRemoteAnimStarted(remoteAnimationTargets, wallpaperTargets, result);
    }

    /**
     * Starts a gesture by reassigning every per-gesture field, resetting the prepared flag and
     * choosing interfaces, and then takes the home path or the app path. It must run before any
     * target callback for the gesture arrives, since those callbacks read the state set here.
     */
    public void showRecentsView(boolean swipeUp,
            boolean isFromLauncher,
            ActivityManager.RunningTaskInfo taskInfo,
            RecentsActivity recentsActivity,
            RemoteAnimationCallback callback) {
        LogUtils.d(TAG, "showRecentsView,isFromLauncher:" + isFromLauncher + ",taskInfo:" + taskInfo);
        // Example: from home, or with null taskInfo, the id becomes -1; from an app whose task id
        // is 42 it becomes 42.
        mHandleTaskId = isFromLauncher || taskInfo == null ? -1 : taskInfo.taskId;
        mHandleTaskPkgName = TaskUtils.getPackageName(taskInfo);
        mOverviewPrepared = false;
        mRunningTaskInfo = taskInfo;
        mIsRecentsActivity = recentsActivity != null;
        mRemoteAnimationCallback = callback;
        // A RecentsActivity without a caller callback gets the default callback, so a runnable
        // queued by setShowNextTask still runs at finish.
        if (mIsRecentsActivity && mRemoteAnimationCallback == null) {
            mRemoteAnimationCallback = mDefaultRemoteAnimationCallback;
        }
        mSupportDynamicBlur = Constants.SUPPORT_DYNAMIC_BLUR;

        // With a RecentsActivity the overview is the activity's own panel and there is no launcher
        // interface; otherwise both interfaces come from ServiceHolder.
        if (mIsRecentsActivity) {
            mOverviewInterface = (IOverviewInterface) recentsActivity.getOverviewPanel();
            mLauncherInterface = null;
        } else {
            mOverviewInterface = ServiceHolder.provideOverviewService();
            mLauncherInterface = ServiceHolder.provideLauncherService();
        }
        // The rect starts at 0,0, so later offsets by its left and top add nothing; a 1080 by 2400
        // display gives a 1080 by 2400 rect.
        mHomeStackBounds = new RectF();
        Point displayRealSize = VivoDisplayHelper.get(mContext).getRealSize();
        mHomeStackBounds.set(0, 0, displayRealSize.x, displayRealSize.y);
        mIsNoAnimStrategy = BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy();
        mAnimationController = new VivoGestureAnimationController(mContext);
        SelriLioProvider selriLioProvider = SelriLioProvider.get(mContext);
        mAnimationController.updateSelriLioProvider(selriLioProvider);
        // The provider's value replaces the static prepare scale, which prepareWallpaperUI and
        // performWallpaperToNormalScaleAnim both read.
        WALLPAPER_PREPARE_SCALE = selriLioProvider.getRectWallpaperStartScale();

        // Must follow the interface choice above, because the blur type reads mLauncherInterface
        // and mRunningTaskInfo; with a RecentsActivity the launcher interface is null, so the
        // result is always static recents-only blur.
        mTransitionBlurType = getTransitionBlurType();

        // Under the no-animation strategy the window keeps the screen radius; otherwise it gets
        // the enlarged radius from getCornerRadius.
        if (VersionUtils.FEATURE_ROUND_CORNER_NEED_CHANGE) {
            if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
                mWindowCornerRadius = mScreenCornerRadius;
            } else {
                mWindowCornerRadius = getCornerRadius();
            }

        }

        // Haptic feedback fires only in gesture navigation, and for a swipe-up only when
        // navigation vibration is not switched off.
        if (SysUINavigationMode.INSTANCE.get(mContext).isGestureMode()
                && (!swipeUp || !SysUINavigationMode.INSTANCE.get(mContext).isNavigationVibrateOff())) {
            Utilities.performHapticFeedback(mContext);
        }

        // The home path is taken only when no task is handled and no RecentsActivity is involved;
        // a RecentsActivity with id -1 still takes the app path.
        if (mHandleTaskId == -1 && !mIsRecentsActivity) {
            showRecentsViewFromLauncher(null, null, null);
        } else {
            showRecentsViewFromOther();
        }
    }

    /**
     * Both launcher helpers do nothing on the RecentsActivity path, where mLauncherInterface is
     * null.
     */
    private void setLauncherAlpha(float alpha) {
        if (mLauncherInterface != null) {
            mLauncherInterface.alphaLauncher(-1, alpha);
        }
    }

    private void setLauncherScale(float scale) {
        if (mLauncherInterface != null) {
            mLauncherInterface.scaleLauncher(-1, scale);
        }
    }

    /**
     * In RecentsActivity mode the activity hides its own bar, but only while it has window focus.
     * Otherwise the status bar target fades out over 100 ms and the launcher helper hides the bar
     * as well.
     */
    private void hideStatusBar() {
        if (mIsRecentsActivity) {
            ActivityControlHelper activityControlHelper =
                    OverviewComponentObserver.get(mContext).getActivityControlHelper();
            if (activityControlHelper != null) {
                BaseDraggingActivity activity = activityControlHelper.getCreatedActivity();
                if (activity instanceof RecentsActivity && activity.hasWindowFocus()) {
                    ((RecentsActivity) activity).hideStatusBar();
                }
            }
        } else {
            startFakeStatusBarAlphaAnim(1.0f, 0.0f);
            VivoLauncherHelper.INSTANCE.get(mContext).hideStatusBar();
        }
    }

    /**
     * Divides the task corner radius by a scale chosen from orientation and split screen: 0.61 in
     * portrait, 0.55 in portrait split screen and 0.58 in landscape. Example: a task radius of 22
     * in portrait outside split screen gives 22 / 0.61, about 36.1.
     */
    private float getCornerRadius() {
        int currentRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPortrait = currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_180;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPortrait + ", splitScreen=" + fromSplitScreen);
        float scale;
        if (isPortrait) {
            scale = fromSplitScreen ? 0.55f : 0.61f;
        } else {
            scale = 0.58f;
        }
        return TaskCornerRadius.get(mContext) / scale;
    }

    /**
     * Pushes one frame to both sides: the window targets get rect, radius, alpha and progress
     * through the clip helper, and the overview gets the current bounds for the handled task at
     * full progress. Each half is skipped when its target set or interface is gone, so frames
     * arriving after teardown touch neither.
     */
    private void applyCurrentTaskBounds(RectF bounds, float cornerRadius, float alpha, float fraction) {
        if (mRemoteTargetSet != null && mRemoteTargetSet.unfilteredApps != null) {
            mTransformParams
                    .setCurrentRect(bounds)
                    .setCornerRadius(cornerRadius)
                    .setAppToRecentsAnimProgress(fraction);
            mRemoteTargetSet.setIsRemoteAnimation(true);
            mTransformParams.setTargetAlpha(alpha);
            mClipAnimationHelper.applyTransform(
                    mRemoteTargetSet, mTransformParams, fromSplitScreen());
        }
        if (mOverviewInterface != null) {
            mTmpRect.set(bounds);
            mTmpRect.offset(-mHomeStackBounds.left, -mHomeStackBounds.top);
            mOverviewInterface.updateCurrentTaskBounds(bounds, mHandleTaskId, 1.0f);
        }
    }

    /**
     * Reads the running task stored in showRecentsView, so the answer is fixed for the whole
     * gesture.
     */
    private boolean fromSplitScreen() {
        int windowingMode = TaskInfoCompat.getWindowingMode(mRunningTaskInfo);
        // Split-screen primary (3) or secondary (4)
        return windowingMode == 3
                || windowingMode == 4;
    }

    /**
     * Double-checked creation under the class lock; only the first caller's application context is
     * ever kept.
     */
    public static VivoRemoteAnimationGestureProcessor get(Context context) {
        if (sInstance == null) {
            synchronized (VivoRemoteAnimationGestureProcessor.class) {
                if (sInstance == null) {
                    sInstance = new VivoRemoteAnimationGestureProcessor(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the app-to-recents transition once the window manager provides targets. If the
     * overview is gone, it finishes result and returns.
     */
    private void onRemoteAnimStarted(
            RemoteAnimationTargetCompat[] remoteAnimationTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            LauncherAnimationRunner.AnimationResult result) {
        LogUtils.d(TAG, "onRemoteAnimStarted");

        // Without an overview there is nothing to animate into, so result is finished at once and
        // nothing else is set up.
        if (mOverviewInterface == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }

        // Reset before the attach below, so the entry runnable waits for this attach's prepared
        // callback and not an earlier one.
        mOverviewPrepared = false;

        startRecentsNoDisplayActivityIfNeeded();

        // Always built with mode 1, the fading-out mode, whichever route delivered the targets.
        mRemoteTargetSet = new RemoteAnimationTargetSet(
                remoteAnimationTargets, wallpaperTargets, 1);
        // If several targets have mode 1, the last one in the array sets the handled id.
        if (mRemoteTargetSet.unfilteredApps != null && mRemoteTargetSet.unfilteredApps.length > 0) {
            for (RemoteAnimationTargetCompat target : mRemoteTargetSet.unfilteredApps) {
                // The closing app is the task being handled
                if (target.mode == 1) {
                    mHandleTaskId = target.taskId;
                }
            }
        }
        // Looked up only after the loop, so the clip source follows the updated handled id.
        RemoteAnimationTargetCompat runningTaskTarget = mRemoteTargetSet.findTask(mHandleTaskId);
        // Before any frame, the overview learns the home rect and rotation and places the handled
        // task at full home bounds with progress 0.
        mOverviewInterface.notifyHomeStackBounds(mHomeStackBounds,
                VivoDisplayHelper.get(mContext).getDisplayRotaion());
        mOverviewInterface.updateCurrentTaskBounds(mHomeStackBounds, mHandleTaskId, 0.0f);

        // The animated strategy prepares launcher scale, wallpaper scale and the status bar swap;
        // the no-animation strategy only hides the status bar.
        if (!mIsNoAnimStrategy) {
            prepareLauncherUI();
            prepareWallpaperUI();
            prepareStatusBarUI();
        } else {
            hideStatusBar();
        }

        // The thumbnail is captured now from the background executor and again in finish.
        screenshotTask();

        // The clip source is the home rect with the running task target; reloadTasks and
        // attachToCurrentTask then prepare the overview, and the attach carries
        // mRecentsPreparedAction, which releases the runnable built below.
        mClipAnimationHelper.updateSource(mHomeStackBounds, runningTaskTarget);
        mOverviewInterface.reloadTasks(mHandleTaskId, mHandleTaskPkgName);
        mOverviewInterface.attachToCurrentTask(mHandleTaskId, true, mRecentsPreparedAction, -1);

        // Entry step run once the overview is prepared: it binds the sync applier to the recents
        // root view, finds the task's slot in standard recents, puts the overview into standard
        // recents, and starts either the shrink or the fade, both ending in finish.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                View recentsView = null;
                if (mIsRecentsActivity) {
                    ActivityControlHelper activityControlHelper =
                            OverviewComponentObserver.get(mContext).getActivityControlHelper();
                    if (activityControlHelper != null) {
                        BaseDraggingActivity activity = activityControlHelper.getCreatedActivity();
                        if (activity instanceof RecentsActivity) {
                            recentsView = ((RecentsActivity) activity).getRootView();
                        }
                    }
                } else {
                    recentsView = mOverviewInterface.getRecentsView();
                }
                mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(recentsView));
                final RectF targetRect = new RectF(mHomeStackBounds);
                Utilities.scaleRectFAboutCenter(targetRect, 0.6f);
                // The target rect is the task's slot in standard recents, moved from overview
                // coordinates into display coordinates by the home rect origin.
                targetRect.set(mOverviewInterface.getTaskBoundsInStandardRecents(mHandleTaskId));
                targetRect.offset(mHomeStackBounds.left, mHomeStackBounds.top);
                if (!mIsRecentsActivity) {
                    RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, true);
                }

                // The returned controller plays the other tasks' entry and is driven below by a
                // fraction from 0 to 1.
                final AnimatorPlaybackController otherTasksAnimController =
                        mOverviewInterface.enterStandardRecents(true, mIsNoAnimStrategy);

                if (!mIsNoAnimStrategy) {
                    // The nearby task at offset 0 is looked up from the running task id, or from
                    // -1 when there is no running task.
                    int currentTaskId = mRunningTaskInfo == null ? -1 : mRunningTaskInfo.taskId;
                    Task lastTask = mOverviewInterface.getNearByTaskId(currentTaskId, 0);
                    // Evaluates as: no nearby task, or (split feature off and a mini launcher
                    // task), or split screen; when true the window is invisible from the first
                    // frame.
                    final boolean finishingDirectly = lastTask == null
                            || !VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T
                            && TaskUtils.isMiniLauncher(mRunningTaskInfo)
                            || fromSplitScreen();
                    mAnimationController.startAppToRecentsAnim(
                            mOverviewInterface != null && mOverviewInterface.isPageLayout(), mHomeStackBounds, targetRect,
                            new VivoGestureAnimationController.GestureAnimationListener() {
                                private boolean mStatusBarHidden;

                                @Override
                                public void onUpdate(float fraction, float velocity, RectF rect,
                                                     float animatorMinScale, float percentFromHomeToRecents) {
                                    // Up to half way the window alpha is 1 unless finishing
                                    // directly; past half it is 1 only for a RecentsActivity, and
                                    // the status bar is hidden once, at the first frame past 0.5.
                                    float alpha = finishingDirectly ? 0.0f : 1.0f;
                                    if (fraction > 0.5f) {
                                        alpha = mIsRecentsActivity ? 1.0f : 0.0f;
                                        if (!mStatusBarHidden) {
                                            mStatusBarHidden = true;
                                            hideStatusBar();
                                        }
                                    }
                                    applyCurrentTaskBounds(rect, mWindowCornerRadius, alpha, fraction);
                                    if (otherTasksAnimController != null) {
                                        float recentsPercent;
                                        float verticalPercent;
                                        // The other tasks follow the window: by size when both
                                        // rects share a center, else by center travel. Example
                                        // with home 1080x2400 and target 648x1440 sharing a
                                        // center: a frame rect of 810x1800 gives
                                        // (810-1080)/(648-1080) = 0.625 horizontally and
                                        // (1800-2400)/(1440-2400) = 0.625 vertically.
                                        if (targetRect.centerX() == mHomeStackBounds.centerX()
                                                && targetRect.centerY() == mHomeStackBounds.centerY()) {
                                            recentsPercent = (rect.width() - mHomeStackBounds.width()) /
                                                    (targetRect.width() - mHomeStackBounds.width());
                                            verticalPercent = (rect.height() - mHomeStackBounds.height()) /
                                                    (targetRect.height() - mHomeStackBounds.height());
                                        } else {
                                            recentsPercent = (rect.centerX() - mHomeStackBounds.centerX()) /
                                                    (targetRect.centerX() - mHomeStackBounds.centerX());
                                            verticalPercent = (rect.centerY() - mHomeStackBounds.centerY()) /
                                                    (targetRect.centerY() - mHomeStackBounds.centerY());
                                        }
                                        // A 0/0 ratio, when target and home match on that axis,
                                        // gives NaN and is replaced by 1; the smaller ratio then
                                        // drives the controller, so the slower axis sets the pace.
                                        recentsPercent = Math.min(
                                                Float.valueOf(recentsPercent).isNaN() ? 1f : recentsPercent,
                                                Float.valueOf(verticalPercent).isNaN() ? 1f : verticalPercent);
                                        otherTasksAnimController.setPlayFraction(recentsPercent);
                                    }
                                }

                                @Override
                                public void onEnd() {
                                    finish(result);
                                }
                            });
                    // Runs alongside the shrink, returning the wallpaper from the prepare scale to
                    // 1.
                    performWallpaperToNormalScaleAnim();
                } else {
                    // Fade path: over 250 ms the window stays at home bounds while its alpha falls
                    // from 1 to 0, and the other tasks play in with the same interpolated value.
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            otherTasksAnimController.setPlayFraction((Float) animation.getAnimatedValue());
                            if (mRemoteTargetSet != null && mRemoteTargetSet.unfilteredApps != null) {
                                float alpha = 1.0f - (Float) animation.getAnimatedValue();
                                applyCurrentTaskBounds(mHomeStackBounds, mWindowCornerRadius,
                                        alpha, (Float) animation.getAnimatedValue());
                            }
                        }
                    });
                    animator.setDuration(NO_ANIMATION_DURATION);
                    animator.setInterpolator(new PathInterpolator(0.36f, 0.43f, 0.2f, 1f));
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            finish(result);
                        }
                    });
                    animator.start();
                }
            }
        };

        // The runnable runs now if the overview is already prepared, else it is parked for
        // mRecentsPreparedAction; a second runnable parked before the first one runs replaces it.
        LogUtils.i(TAG, "onGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);
        if (mOverviewPrepared) {
            runnable.run();
        } else {
            mEnterRecentsAction = runnable;
        }
    }

    /**
     * Acts only while the launcher helper reports Mirafen mode: it stacks launcher and Mirafen,
     * fades Mirafen's alpha from 1 to 0 over 250 ms, and then switches back to the launcher.
     */
    private void dismissMiraFen() {
        if (!VivoLauncherHelper.INSTANCE.get(mContext).isInMirafen()) {
            return;
        }
        VivoLauncherHelper.INSTANCE.get(mContext).makeLauncherAndMirafenStackingInMirafen();
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(NO_ANIMATION_DURATION);
        anim.addUpdateListener(animation -> {
            float p = (float) animation.getAnimatedValue();
            VivoLauncherHelper.INSTANCE.get(mContext).alphaMirafen(1f - p);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                VivoLauncherHelper.INSTANCE.get(mContext).mirafenToLauncher(false);
            }
        });
        anim.start();
    }

    /**
     * Animates the launcher's transition blur clarity from 1 down to the provider's start clarity
     * with dynamic blur, or to 0 without it, showing the blur at start and hiding it at end.
     * gestureFinish false gives a zero duration, so the value jumps to the end; true gives 400 ms,
     * or 250 ms under the no-animation strategy.
     */
    private void performBlurAnimation(boolean gestureFinish) {
        // Cancelling fires the old animator's end listener, which hides the blur before the new
        // animator shows it again, so two animators never write the clarity at once.
        if (mBlurAnim != null && mBlurAnim.isRunning()) {
            mBlurAnim.cancel();
        }
        float end = mSupportDynamicBlur
                ? SelriLioProvider.get(mContext).getRectStartBlurClarity() : 0.0f;
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, end);
        anim.addUpdateListener(animation -> {
            float blurP = (float) animation.getAnimatedValue();
            if (mLauncherInterface != null) {
                mLauncherInterface.setTransitionBlurClarity(blurP);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mLauncherInterface != null) {
                    mLauncherInterface.hideTransitionBlur();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (mLauncherInterface != null) {
                    mLauncherInterface.showTransitionBlur();
                }
            }
        });
        long duration = gestureFinish
                ? (mIsNoAnimStrategy ? NO_ANIMATION_DURATION : ANIMATION_DURATION) : 0L;
        anim.setDuration(duration);
        anim.setInterpolator(Interpolators.ENTER_BACKSTAGE);
        anim.start();
        mBlurAnim = anim;
        if (mSupportDynamicBlur) {
            DynamicBlurHelper.get(mContext).acquireColorLock();
        }
    }

    /**
     * Decides whether the landscape no-display recents activity is shown. Without the
     * double-gesture feature, or with no recorded touch rotation, it is shown only in landscape
     * outside split screen.
     */
    private void startRecentsNoDisplayActivityIfNeeded() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "startRecentsNoDisplayActivityIfNeeded: landscape=" + isLandscape + ", splitScreen=" + fromSplitScreen);
        if (DoubleGestureFeatureOption.ENABLED) {
            int touchRotation = DoubleGestureManager.getInstance().getTouchRotation();
            if (touchRotation == -1) {
                if (!isLandscape || fromSplitScreen) {
                    return;
                }
            } else if (rotation == Surface.ROTATION_0 && (touchRotation == Surface.ROTATION_90 || touchRotation == Surface.ROTATION_270)) {
                // Portrait display touched in landscape: always show the no-display activity
            } else {
                // A landscape display touched in rotation 0 finishes any such activity instead of
                // showing one; other combinations fall back to the landscape, non-split rule.
                if (isLandscape && touchRotation == Surface.ROTATION_0) {
                    RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
                    return;
                }
                if (!isLandscape || fromSplitScreen) {
                    return;
                }
            }
        } else {
            if (!isLandscape || fromSplitScreen) {
                return;
            }
        }
        RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
    }

    /**
     * Home-to-recents path. With an overview present it dismisses Mirafen, hides the status bar,
     * prepares the overview for no task (-1), starts the full-length blur, and clears the
     * launcher's input method, exit animation and dialogs; it then enters recents once prepared. A
     * null overview only finishes result.
     */
    private void showRecentsViewFromLauncher(
            RemoteAnimationTargetCompat[] remoteAnimationTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            LauncherAnimationRunner.AnimationResult result) {
        if (mOverviewInterface == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }

        dismissMiraFen();

        hideStatusBar();

        mOverviewInterface.getSpaceSizeBetweenTasks(-1);
        mOverviewInterface.updateCurrentTaskBounds(mHomeStackBounds, -1, 0.0f);
        mOverviewInterface.reloadTasks(-1, null);
        mOverviewInterface.attachToCurrentTask(-1, true, mRecentsPreparedAction, -1);
        performBlurAnimation(true);

        if (mLauncherInterface != null) {
            mLauncherInterface.hideInputMethod();
            mLauncherInterface.endAppExitAnim();
            mLauncherInterface.dismissShowingDialog();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The field may have been cleared by an earlier teardown while this runnable
                // waited, so it is fetched again; if it is still null, the gesture falls back to
                // going home.
                if (mOverviewInterface == null) {
                    mOverviewInterface = ServiceHolder.provideOverviewService();
                }

                if (!mIsRecentsActivity) {
                    RecentsLandscapeHelper.getInstance(mContext)
                            .checkIsNeedLockPortrait(false, true);
                }

                if (mOverviewInterface == null) {
                    LogUtils.w(TAG, "overviewInterface is null, so go home!");
                    NavigationEventInjectHelper.getInstance(mContext).goHome();
                    return;
                }

                // Captured locally because alphaOpenOrCloseRecentsActivity below clears the field
                // when its fade ends, which can happen before this animator ends.
                final IOverviewInterface overviewInterface = mOverviewInterface;
                AnimatorPlaybackController controller =
                        mOverviewInterface.enterStandardRecents(false, mIsNoAnimStrategy);
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(animation -> {
                    controller.setPlayFraction((Float) animation.getAnimatedValue());
                });
                // 400 ms normally or 250 ms under the no-animation strategy, with the same path
                // interpolator as the fade path in onRemoteAnimStarted.
                animator.setDuration(mIsNoAnimStrategy ? NO_ANIMATION_DURATION : ANIMATION_DURATION);
                animator.setInterpolator(new PathInterpolator(0.36f, 0.43f, 0.2f, 1f));
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (overviewInterface != null) {
                            overviewInterface.onEnterStandardRecentsCompletely(true);
                        }
                    }
                });
                animator.start();

                // When reached from showRecentsView, targets and result are null, so this call
                // does nothing; from a third-party home it animates the supplied targets and
                // finishes their result.
                alphaOpenOrCloseRecentsActivity(true, remoteAnimationTargets, wallpaperTargets, result);
            }
        };

        LogUtils.i(TAG, "onGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);
        if (mOverviewPrepared) {
            runnable.run();
        } else {
            mEnterRecentsAction = runnable;
        }
    }

    /**
     * True when the wallpaper surface target is scaled directly: without a launcher interface,
     * with static recents-only blur on a launcher that supports wallpaper scale, or with dynamic
     * recents-only blur. Otherwise the launcher scales its wallpaper, so a false result implies a
     * non-null launcher interface.
     */
    private boolean useWallpaperTarget() {
        return mLauncherInterface == null ||
                (mTransitionBlurType.isOnlyRecentsStaticBlur() && mLauncherInterface.supportWallpaperScale()) ||
                mTransitionBlurType.isOnlyRecentsDynamicBlur();
    }

    /**
     * A launch spring that can take the scale is preferred; only without one is the wallpaper
     * scaled directly.
     */
    private void prepareWallpaperUI() {
        LogUtils.i(TAG, "prepareWallpaperUI");
        if (setWallpaperScaleViaLaunchAnim(WALLPAPER_PREPARE_SCALE, null)) {
            return;
        }
        applyWallpaperScale(WALLPAPER_PREPARE_SCALE);
    }

    /**
     * True only when a launcher interface exists, it has launch info, and that info reports it can
     * be broken.
     */
    private boolean canBreakAppLaunchAnim() {
        return mLauncherInterface != null
                && mLauncherInterface.getAppLaunchInfo() != null
                && mLauncherInterface.getAppLaunchInfo().canBreak();
    }

    /**
     * Fades the target returned by getRealStatusBarTarget from fromAlpha to toAlpha over 100 ms; a
     * missing helper, target set or target is logged and the fade is skipped.
     */
    private void startFakeStatusBarAlphaAnim(float fromAlpha , float toAlpha) {
        if (mClipAnimationHelper == null) {
            LogUtils.e(TAG, "startFakeStatusBarAlphaAnim - clipAnimationHelper is null");
            return;
        }
        if (mRemoteTargetSet == null) {
            LogUtils.e(TAG, "startFakeStatusBarAlphaAnim - remoteTargetSet is null");
            return;
        }
        RemoteAnimationTargetCompat fakeStatusBarTarget = mRemoteTargetSet.getRealStatusBarTarget();
        if (fakeStatusBarTarget == null) {
            LogUtils.e(TAG, "startFakeStatusBarAlphaAnim - fakeStatusBarTarget is null");
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        anim.addUpdateListener(animation -> {
            mClipAnimationHelper.applyAlpha(fakeStatusBarTarget, (float) animation.getAnimatedValue());
        });
        anim.setDuration(FAKE_STATUS_BAR_ANIMATION_DURATION);
        anim.start();
    }

    /**
     * Swaps the real status bar for the fake one at full alpha, then lets the gesture controller
     * fade the fake one to 0, so both are hidden while the window shrinks.
     */
    private void prepareStatusBarUI() {
        applyRealStatusBarAlpha(0.0f);
        applyFakeStatusBarAlpha(1.0f);
        mAnimationController.startFakeStatusBarAlphaAnim(1.0f, 0.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float animatorB) {
                applyFakeStatusBarAlpha(animatorB);
            }
        });
    }

    private void applyWallpaperScale(float scale) {
        // Launcher state 0 is the normal state
        if (mLauncherInterface != null && mLauncherInterface.getLauncherState() != 0) {
            LogUtils.i(TAG, "applyWallpaperScale: Launcher is not in normal state.");
            return;
        }
        // Scales either the wallpaper target in the remote set or the launcher's own wallpaper, as
        // useWallpaperTarget chooses; the launcher branch is reached only when a launcher
        // interface is present.
        if (useWallpaperTarget()) {
            if (mRemoteTargetSet != null) {
                mClipAnimationHelper.applyScale(mRemoteTargetSet.getWallpaperTarget(), scale);
            }
        } else {
            mLauncherInterface.setWallpaperScale(scale);
        }
    }

    /**
     * Both alpha helpers do nothing until a target set exists; which surface is changed comes from
     * the set's status bar getters.
     */
    private void applyRealStatusBarAlpha(float alpha) {
        if (mRemoteTargetSet != null) {
            mClipAnimationHelper.applyAlpha(mRemoteTargetSet.getRealStatusBarTarget(), alpha);
        }
    }

    private void applyFakeStatusBarAlpha(float alpha) {
        if (mRemoteTargetSet != null) {
            mClipAnimationHelper.applyAlpha(mRemoteTargetSet.getFakeStatusBarTarget(), alpha);
        }
    }

    /**
     * Acts only with a launcher interface: returns the launcher to normal state, full alpha and
     * 0.85 scale. When the launcher state is 3 it first raises mBlockWaitDrawing and clears it
     * after the recents view's third post-draw or after 50 ms, whichever comes first.
     */
    private void prepareLauncherUI() {
        LogUtils.i(TAG, "prepareLauncherUI");
        if (mLauncherInterface != null) {
            int launcherState = mLauncherInterface.getLauncherState();
            if (launcherState == 3) {
                View view = mOverviewInterface.getRecentsView();
                mBlockWaitDrawing = true;
                LogUtils.i(TAG, "Wait for launcher drawing.");
                new WindowCallbacksCompat(view) {

                    private int mDeferFrameCount = 2;

                    @Override
                    public void onPostDraw(Canvas canvas) {
                        // Each deferred frame re-attaches the callback and invalidates the view so
                        // another draw follows; with two deferrals the flag clears on the third
                        // draw.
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
                // Timeout that clears the flag even if the view never draws three times.
                mMainThreadHandler.postDelayed(() -> mBlockWaitDrawing = false, 50L);
            } else {
                mBlockWaitDrawing = false;
            }
            mLauncherInterface.recoverToNormalState(false);
            setLauncherAlpha(1.0f);
            setLauncherScale(LAUNCHER_PREPARE_SCALE_NORMAL_MODE);
        }
    }

    /**
     * Fetches the handled task's thumbnail off the main thread and posts a
     * ThumbnailCapturedNotifier carrying it back to the main thread. The id is read when the
     * background job runs, so a change to mHandleTaskId before then decides which task is
     * captured.
     */
    private void screenshotTask() {
        LogUtils.i(TAG, "screenshotTask");
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            ThumbnailData thumbnailData = ActivityManagerWrapper.getInstance().getTaskThumbnail(mHandleTaskId, true);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(
                    new ThumbnailCapturedNotifier(this, thumbnailData));
        });
    }

    /**
     * App-to-recents path. In landscape split screen outside a RecentsActivity, the transition
     * starts at once with no targets and home is still launched with the runner. Otherwise split
     * screen is minimized in the background, a breakable app launch animation is taken over, and
     * the blur is set instantly; unless a RecentsActivity handles it, home is then launched with a
     * remote animation whose runner calls onRemoteAnimStarted.
     */
    private void showRecentsViewFromOther() {
        if (mOverviewInterface != null) {
            mOverviewInterface.getSpaceSizeBetweenTasks(-1);
        }
        if (mRemoteAnimationCallback != null) {
            mRemoteAnimationCallback.onRemoteAnimationStarted();
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.endAppLaunchRecentsAnimationIfNeeded();
        }

        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        RemoteAnimationAdapterCompat adapter;
        if (fromSplitScreen() && isLandscape && !mIsRecentsActivity) {
            // onRemoteAnimStarted runs here before home is launched, with null targets, and the
            // runner may call it again when the window manager delivers targets.
            onRemoteAnimStarted(null, null, null);
            adapter = new RemoteAnimationAdapterCompat(getRemoteRunner(), 0, 0);
        } else {
            if (!mIsRecentsActivity) {
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> setSplitScreenMinimized(true));
            }
            // Takes over a launch still in progress: cancels its window animation, runs its
            // take-over hook, finishes its recents controller, and resets the overview.
            if (mLauncherInterface != null && canBreakAppLaunchAnim()) {
                LogUtils.d(TAG, "cancel appOpenAnim");
                mLauncherInterface.getAppLaunchInfo().appWindowAnim.cancel();
                AppTransitionAnimInfo appTransitionAnimInfo = mLauncherInterface.getAppLaunchInfo();
                if (appTransitionAnimInfo.onRecentsAnimTakeOverAction != null) {
                    appTransitionAnimInfo.onRecentsAnimTakeOverAction.run();
                }
                RecentsAnimationControllerCompat controllerWrapper =
                        new RecentsAnimationControllerCompat(appTransitionAnimInfo.controller);
                controllerWrapper.finish(false, true);
                if (mOverviewInterface != null) {
                    mOverviewInterface.resetRecents(true);
                }
            }

            performBlurAnimation(false);
            LogUtils.d(TAG, "start remote animation");
            // A RecentsActivity never launches home here, so it gets neither the app-close
            // listener nor the remote adapter.
            if (mIsRecentsActivity) {
                return;
            }
            // Where the feature config supports it, the app-close callback can start the
            // transition instead of the runner; both routes clear the listener, so it serves only
            // one transition.
            if (LauncherEnvironmentManager.getInstance().getFeatureConfig().supportAppCloseCallback()) {
                TaskScheduler.getInstance().setAppCloseListener(this);
            }
            adapter = new RemoteAnimationAdapterCompat(getRemoteRunner(), 0, 0);
        }
        // The adapter's runner receives the targets of this home launch, and those targets start
        // onRemoteAnimStarted.
        ActivityOptions options = ActivityOptionsCompat.makeRemoteAnimation(adapter);
        mContext.startActivity(
                OverviewComponentObserver.get(mContext).getHomeIntent(), options.toBundle());
    }

    /**
     * Hands the scale to the wallpaper spring of an app launch animation when one exists and its
     * c() call returns true. In that case 200 divided by EXIT_APP_VELOCITY_RATIO and 1.0 go into
     * the e() builder, wallpaperScale goes to h(), finishAction runs from the listener given to
     * a(), and the method returns true so callers skip their own wallpaper animation. Without a
     * launcher, launch info or such a spring it returns false.
     */
    private boolean setWallpaperScaleViaLaunchAnim(float wallpaperScale,
                                                   Runnable finishAction) {
        if (mLauncherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = mLauncherInterface.getAppLaunchInfo();
        SpringAnimation wallpaperScaleAnim = appLaunchInfo == null
                ? null : appLaunchInfo.wallpaperScaleAnim;
        if (wallpaperScaleAnim != null && wallpaperScaleAnim.c()) {
            wallpaperScaleAnim.e()
                    .a(200f / GestureConfig.EXIT_APP_VELOCITY_RATIO)
                    .b(1.0f);
            wallpaperScaleAnim.h(wallpaperScale);
            wallpaperScaleAnim.a((animation, canceled, value, velocity) -> {
                if (finishAction != null) {
                    finishAction.run();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Created on first use and reused for every later transition; when targets arrive it clears
     * the app-close listener and then calls onRemoteAnimStarted.
     */
    private RemoteAnimationRunnerCompat getRemoteRunner() {
        if (mLauncherAnimationRunner == null) {
            mLauncherAnimationRunner = new LauncherAnimationRunner(
                    new Handler(Looper.getMainLooper()), false) {
                @Override
                public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets,
                                              RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets,
                                              AnimationResult result) {
                    TaskScheduler.getInstance().clearAppCloseListener();
                    onRemoteAnimStarted(appTargets, wallpaperTargets, result);
                }
            };
        }
        return mLauncherAnimationRunner;
    }

    /**
     * Static recents-only blur unless dynamic blur is supported and a launcher interface exists.
     * In that case a running app whose package is on the launcher's blacklist limits dynamic blur
     * to recents, and every other case, including missing task or component info, uses dynamic
     * blur in all scenes.
     */
    private TransitionBlurType getTransitionBlurType() {
        if (Constants.SUPPORT_DYNAMIC_BLUR && mLauncherInterface != null) {
            if (mRunningTaskInfo != null &&
                    mRunningTaskInfo.baseIntent != null && mRunningTaskInfo.baseIntent.getComponent() != null &&
                    mLauncherInterface.isInDynamicBlurBlackList(mRunningTaskInfo.baseIntent.getComponent().getPackageName())) {
                return TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR;
            }
            return TransitionBlurType.ALL_SCENE_DYNAMIC_BLUR;
        }
        return TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
    }

    /**
     * Returns the wallpaper to scale 1, through the launch spring if one can take it, else through
     * the controller's animation from the prepare scale. With dynamic recents-only blur, wallpaper
     * invalidation during blur is enabled first and disabled again in whichever end callback runs.
     */
    private void performWallpaperToNormalScaleAnim() {
        if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
            mLauncherInterface.enableWallpaperInvalidateDuringBlur(true);
        }
        if (setWallpaperScaleViaLaunchAnim(1.0f, new Runnable() {
            @Override
            public void run() {
                if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
                    mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
                }
            }
        })) {
            LogUtils.i(TAG, "onGestureEndToHome: set wallpaper scale via launch anim.");
            return;
        }
        mAnimationController.startAppToHomeWallpaperScaleAnim(WALLPAPER_PREPARE_SCALE, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float animatorB) {
                applyWallpaperScale(animatorB);
            }

            @Override
            public void onEnd() {
                if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
                    mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
                }
            }
        }, false);
    }

    /**
     * Ends the transition: notifies the overview, fires the callback, releases the targets,
     * finishes result, shows the handled task again, and captures a fresh thumbnail. The callback
     * must run before mOverviewInterface is cleared at the end, because the runnable queued by
     * setShowNextTask reads it.
     */
    private void finish(LauncherAnimationRunner.AnimationResult result) {
        if (mOverviewInterface != null) {
            mOverviewInterface.onEnterStandardRecentsCompletely(false);
        }
        if (mRemoteAnimationCallback != null) {
            mRemoteAnimationCallback.onRemoteAnimationFinished();
        }
        if (mRemoteTargetSet != null && mRemoteTargetSet.unfilteredApps != null) {
            mRemoteTargetSet.release();
            mRemoteTargetSet = null;
        }
        if (result != null) {
            result.finish();
        }
        // The handled task is made visible in the overview again; on the home path its id is -1.
        if (mOverviewInterface != null) {
            mOverviewInterface.showOrHideTask(true, mHandleTaskId);
        }
        screenshotTask();
        mOverviewInterface = null;
        mTransformParams.setSyncTransactionApplier(null);
    }

    /**
     * Lets the caller of showRecentsView hear when the app path begins and when finish completes;
     * a RecentsActivity without a caller callback gets mDefaultRemoteAnimationCallback instead.
     */
    public interface RemoteAnimationCallback {

        void onRemoteAnimationStarted();

        void onRemoteAnimationFinished();
    }
}
