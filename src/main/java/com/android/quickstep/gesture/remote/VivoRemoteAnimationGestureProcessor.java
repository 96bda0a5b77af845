/*
 * Opens the recents view, either over the launcher itself or from a running app, by animating
 * system window targets into the recents layout. showRecentsView is the entry point: it records
 * the handled task, picks the overview and launcher interfaces, computes display bounds, blur type
 * and corner radius, then branches to showRecentsViewFromLauncher or showRecentsViewFromOther. The
 * remote runner, onAppClose and the third-launcher entry points all lead to onRemoteAnimStarted,
 * which prepares the launcher, wallpaper and status bar, then builds an enter-recents action that
 * runs at once or waits until mRecentsPreparedAction reports the overview is ready. finish and the
 * end of the alpha animation release the target set, finish the AnimationResult and clear the
 * overview interface, so showRecentsView must run again before the next transition. All state
 * lives in one process-wide instance, driven by main-thread animators, with thumbnail capture
 * going to a background executor and back.
 */
package com.android.quickstep.gesture.remote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.RemoteAnimationAdapter;
import android.view.Surface;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.LauncherAnimationRunner.AnimationResult;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.ActivityControlHelper;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.Constants;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureConfig;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.TransitionBlurType;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.otheractivity.VivoClipAnimationHelper;
import com.android.quickstep.gesture.otheractivity.VivoGestureAnimationController;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.systemui.animation.RemoteTransitionAdapter;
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

import launcher.transition.LauncherTransitionController;

import java.util.function.Consumer;

import app.util3.LauncherUtilities;

/**
 * One instance per process, from get. The fields hold per-transition state that showRecentsView
 * sets up and that finish or the alpha animation partly clears. As an AppCloseListener it gets
 * window targets through onAppClose after showRecentsViewFromOther registers it.
 */
public class VivoRemoteAnimationGestureProcessor implements LauncherTransitionController.AppCloseListener {

    private static final String TAG = "VivoRemoteAnimationGestureProcessor";
    public static final boolean REMOTE_ENABLE = false;
    /**
     * Created lazily by get and never replaced.
     */
    private static VivoRemoteAnimationGestureProcessor sInstance;
    /**
     * Pending enter-recents step, stored when the overview was not prepared yet;
     * mRecentsPreparedAction runs it once and clears it.
     */
    private Runnable mEnterRecentsAction;
    /**
     * Durations are in milliseconds: 400 for the normal blur and launcher entry animations, 250
     * when the no-animation strategy is active, 100 for the status bar fade.
     */
    private static final int ANIMATION_DURATION = 400;
    private static final int NO_ANIMATION_DURATION = 250;
    private static final int FAKE_STATUS_BAR_ANIMATION_DURATION = 100;
    /**
     * Set true while prepareLauncherUI waits for the recents view to draw; cleared after the
     * deferred frames or by the 50 ms timeout, whichever comes first.
     */
    private boolean mBlockWaitDrawing;
    /**
     * Reused on every frame; its sync applier is bound to a root view when an enter animation
     * starts and set back to null by finish and by the end of the alpha animation.
     */
    private final VivoClipAnimationHelper.TransformParams mTransformParams;
    private Handler mMainThreadHandler;
    /**
     * Read again on each showRecentsView call; when true, launcher, wallpaper and status bar
     * preparation is skipped and a short linear fade replaces the bounds animation.
     */
    private boolean mIsNoAnimStrategy;

    /**
     * Passed to attachToCurrentTask as its prepared callback. It marks the overview prepared,
     * records whether the task count was zero (a count of 0 sets mIsRecentsEmpty true), then runs
     * and clears any pending action, so a stored action runs at most once per arming.
     */
    private Consumer<Integer> mRecentsPreparedAction = new Consumer<Integer>() {
        @Override
        public void accept(Integer recentsTaskCount) {
            mOverviewPrepared = true;
            mIsRecentsEmpty = (recentsTaskCount == 0);
            LogUtils.i(TAG, "attachToCurrentTask: Recents prepared. mEnterRecentsAction=" + mEnterRecentsAction
                    + ", mIsRecentsEmpty=" + mIsRecentsEmpty);
            if (mEnterRecentsAction != null) {
                mEnterRecentsAction.run();
                mEnterRecentsAction = null;
            }
        }
    };

    /**
     * Scale the launcher is set to before the recents entry animation, in prepareLauncherUI.
     */
    private static final float LAUNCHER_PREPARE_SCALE_NORMAL_MODE = 0.85f;
    /**
     * Static but not final: showRecentsView overwrites it from the SelriLioProvider on every call,
     * so 1.1 only holds before the first call.
     */
    private static float WALLPAPER_PREPARE_SCALE = 1.1f;
    /**
     * Created on first use by getRemoteRunner and reused for every later remote animation.
     */
    private LauncherAnimationRunner mLauncherAnimationRunner;
    /**
     * Replaced with a new controller on each showRecentsView call.
     */
    private VivoGestureAnimationController mAnimationController;
    /**
     * Copied from the global dynamic blur flag on each showRecentsView; it picks the blur end
     * clarity and whether the dynamic blur color lock is acquired.
     */
    private boolean mSupportDynamicBlur;
    /**
     * Kept so that starting a new blur animation can cancel one that is still running.
     */
    private ValueAnimator mBlurAnim;
    /**
     * Both radii start equal to the system window corner radius; showRecentsView may replace
     * mWindowCornerRadius with getCornerRadius, while mScreenCornerRadius keeps the start value.
     */
    private float mWindowCornerRadius;
    private float mScreenCornerRadius;
    private Context mContext;
    private ILauncherInterface mLauncherInterface;
    private TransitionBlurType mTransitionBlurType;
    private VivoClipAnimationHelper mClipAnimationHelper;
    /**
     * Set from the task count passed to mRecentsPreparedAction; zero tasks means true.
     */
    private boolean mIsRecentsEmpty;
    /**
     * Reset to false by showRecentsView and onRemoteAnimStarted, and set true only by
     * mRecentsPreparedAction.
     */
    private boolean mOverviewPrepared;
    /**
     * Built in onRemoteAnimStarted or alphaOpenOrCloseRecentsActivity from the system targets, and
     * released and set to null when the transition ends.
     */
    private RemoteAnimationTargetSet mRemoteTargetSet;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private RemoteAnimationCallback mRemoteAnimationCallback;
    /**
     * True when showRecentsView received a RecentsActivity; it decides whether the RecentsActivity
     * or the launcher service supplies the overview, the root view and the status bar handling.
     */
    private Boolean mIsRecentsActivity;
    private IOverviewInterface mOverviewInterface;
    /**
     * Armed by setShowNextTask and consumed once by mDefaultRemoteAnimationCallback when the
     * transition finishes.
     */
    private Runnable mRemoteAnimationFinishRunnable;
    private RectF mTmpRect = new RectF();
    /**
     * Rectangle from the origin to the real display size, rebuilt on each showRecentsView; it is
     * the full-screen start bounds of the task and the reference for progress values.
     */
    private RectF mHomeStackBounds;
    private String mHandleTaskPkgName;
    /**
     * -1 when recents is opened from the launcher or without a running task; otherwise the running
     * task's id, used to find its target, thumbnail and recents slot.
     */
    private int mHandleTaskId;
    /**
     * Installed only when a RecentsActivity is given without a callback. Its finish step runs and
     * clears mRemoteAnimationFinishRunnable, which is how the task chosen by setShowNextTask gets
     * launched.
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
     * onRemoteAnimationStarted is called by showRecentsViewFromOther before the remote animation
     * is requested; onRemoteAnimationFinished is called by finish before the targets are released.
     */
    public interface RemoteAnimationCallback {
        void onRemoteAnimationStarted();

        void onRemoteAnimationFinished();
    }

    /**
     * Fades the real status bar target (the local is named fake) from startAlpha to endAlpha over
     * 100 ms. If the helper, the target set or the status bar target is missing it logs and
     * returns without animating. The target is captured once, so later changes to mRemoteTargetSet
     * do not redirect a running fade.
     */
    private void startFakeStatusBarAlphaAnim(float startAlpha, float endAlpha) {
        if (mClipAnimationHelper == null) {
            LogUtils.e(TAG, "startFakeStatusBarAlphaAnim - clipAnimationHelper is null");
            return;
        }
        final RemoteAnimationTargetSet remoteTargetSet = mRemoteTargetSet;
        if (remoteTargetSet == null) {
            LogUtils.e(TAG, "startFakeStatusBarAlphaAnim - remoteTargetSet is null");
            return;
        }
        RemoteAnimationTargetCompat fakeSourceTarget = remoteTargetSet.getRealStatusBarTarget();
        if (fakeSourceTarget == null) {
            LogUtils.e(TAG, "startFakeStatusBarAlphaAnim - fakeStatusBarTarget is null");
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        animator.addUpdateListener(valueAnimator -> {
            mClipAnimationHelper.applyAlpha(fakeSourceTarget, (float) valueAnimator.getAnimatedValue());
        });
        animator.setDuration(FAKE_STATUS_BAR_ANIMATION_DURATION);
        animator.start();
        LogUtils.d(TAG, " fakeStatusBarAlphaAnim start");
    }

    /**
     * Uses the application context and a main-looper handler; both corner radii start from the
     * system window corner radius.
     */
    private VivoRemoteAnimationGestureProcessor(Context context) {
        mContext = context.getApplicationContext();
        mClipAnimationHelper = new VivoClipAnimationHelper(context, false);
        mTransformParams = new VivoClipAnimationHelper.TransformParams();
        mScreenCornerRadius = mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(context.getResources());
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation: the first call builds the instance with the application context,
     * and later calls ignore their context argument.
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

    private boolean fromSplitScreen() {
        // Windowing mode 6 is treated as the split screen case throughout this class.
        // showRecentsView takes a null task (recents opened over the launcher itself).
        return mRunningTaskInfo != null && TaskInfoCompat.getWindowingMode(mRunningTaskInfo) == 6;
    }

    /**
     * Enlarges the task corner radius by dividing it by a factor below 1 that depends on
     * orientation and split screen. For example, a task radius of 30 gives 30 / 0.61 ≈ 49.2 in
     * portrait, 30 / 0.55 ≈ 54.5 in portrait split screen, and 30 / 0.58 ≈ 51.7 in landscape.
     */
    private float getCornerRadius() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean isPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "getCornerRadius: portrait=" + isPortrait + ", splitScreen=" + fromSplitScreen);
        float divisor;
        if (isPortrait) {
            divisor = fromSplitScreen ? 0.55f : 0.61f;
        } else {
            divisor = 0.58f;
        }
        return TaskCornerRadius.get(mContext, 1) / divisor;
    }

    /**
     * The runner's callbacks run on the main looper. Before passing the targets to
     * onRemoteAnimStarted, it clears any listener set on LauncherTransitionController (such as
     * this object, registered in showRecentsViewFromOther), so the same targets are not also
     * delivered through onAppClose.
     */
    private RemoteAnimationRunnerCompat getRemoteRunner() {
        if (mLauncherAnimationRunner == null) {
            mLauncherAnimationRunner = new LauncherAnimationRunner(new Handler(Looper.getMainLooper()), false) {
                @Override
                public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] apps,
                        RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
                        AnimationResult result) {
                    LauncherTransitionController.getInstance().clearAnimationListener();
                    onRemoteAnimStarted(apps, wallpapers, result);
                }
            };
        }
        return mLauncherAnimationRunner;
    }

    /**
     * Gives three outcomes. With dynamic blur supported and a launcher interface present:
     * ONLY_RECENTS_DYNAMIC_BLUR if the running task's package is in the launcher's dynamic blur
     * blacklist, otherwise ALL_SCENE_DYNAMIC_BLUR. Anything else, including the RecentsActivity
     * case where the launcher interface is null, gives ONLY_RECENTS_STATIC_BLUR.
     */
    private TransitionBlurType getTransitionBlurType() {
        if (Constants.SUPPORT_DYNAMIC_BLUR && mLauncherInterface != null && mRunningTaskInfo != null
                && mRunningTaskInfo.baseIntent != null
                && mRunningTaskInfo.baseIntent.getComponent() != null
                && mLauncherInterface.isInDynamicBlurBlackList(mRunningTaskInfo.baseIntent.getComponent().getPackageName())) {
            return TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR;
        } else {
            return Constants.SUPPORT_DYNAMIC_BLUR && mLauncherInterface != null
                    ? TransitionBlurType.ALL_SCENE_DYNAMIC_BLUR : TransitionBlurType.ONLY_RECENTS_STATIC_BLUR;
        }
    }

    /**
     * For a RecentsActivity, the status bar is hidden only if the created activity is a
     * RecentsActivity that has window focus. For the launcher it fades the real status bar surface
     * to 0 and asks the launcher helper to hide the bar.
     */
    private void hideStatusBar() {
        if (mIsRecentsActivity) {
            ActivityControlHelper helper = OverviewComponentObserver.get(mContext).getActivityControlHelper();
            if (helper != null) {
                Activity activity = helper.getCreatedActivity();
                if (activity instanceof RecentsActivity && activity.hasWindowFocus()) {
                    ((RecentsActivity) activity).hideStatusBar();
                }
            }
        } else {
            startFakeStatusBarAlphaAnim(1f, 0f);
            VivoLauncherHelper.INSTANCE.get(mContext).hideStatusBar();
        }
    }

    /**
     * Animates the transition blur clarity from 1 down to the provider's start clarity (dynamic
     * blur) or to 0, showing the blur on start and hiding it on end. Any running blur animation is
     * cancelled first so two never fight over the clarity.
     */
    private void performBlurAnimation(boolean needAnimation) {
        if (mBlurAnim != null && mBlurAnim.isRunning()) {
            mBlurAnim.cancel();
        }
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, mSupportDynamicBlur ? SelriLioProvider.get(mContext).getRectStartBlurClarity() : 0.0f);
        anim.addUpdateListener(animation -> {
            float clarity = (float) animation.getAnimatedValue();
            if (mLauncherInterface != null) {
                mLauncherInterface.setTransitionBlurClarity(clarity);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.d(TAG, "blurAnim start");
                if (mLauncherInterface != null) {
                    mLauncherInterface.showTransitionBlur();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mLauncherInterface != null) {
                    mLauncherInterface.hideTransitionBlur();
                }
            }
        });
        // The duration is 0 when needAnimation is false, so start and end fire right away;
        // otherwise 250 ms under the no-animation strategy and 400 ms normally.
        anim.setDuration(needAnimation ? mIsNoAnimStrategy ? NO_ANIMATION_DURATION : ANIMATION_DURATION : 0);
        anim.setInterpolator(Interpolators.ENTER_BACKSTAGE);
        anim.start();
        mBlurAnim = anim;
        // With dynamic blur, the color lock is acquired here on every call; this code never
        // releases it.
        if (mSupportDynamicBlur) {
            DynamicBlurHelper.get(mContext).acquireColorLock();
        }
    }

    /**
     * Returns the wallpaper scale to 1 after the task leaves. It prefers to retarget a running
     * app-launch spring; otherwise the controller animates from WALLPAPER_PREPARE_SCALE to 1. In
     * the ONLY_RECENTS_DYNAMIC_BLUR case, wallpaper invalidation during blur is turned on first
     * and turned off in whichever end callback runs.
     */
    private void performWallpaperToNormalScaleAnim() {
        if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
            mLauncherInterface.enableWallpaperInvalidateDuringBlur(true);
        }
        boolean doLaunchAnim = setWallpaperScaleViaLaunchAnim(1.0f, () -> {
            if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
                mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
            }
        });
        if (doLaunchAnim) {
            LogUtils.i(TAG, "onGestureEndToHome: set wallpaper scale via launch anim.");
        } else {
            mAnimationController.startAppToHomeWallpaperScaleAnim(WALLPAPER_PREPARE_SCALE, 1.0f, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
                @Override
                public void onUpdate(float percent) {
                    applyWallpaperScale(percent);
                }

                @Override
                public void onEnd() {
                    if (mLauncherInterface != null && mTransitionBlurType == TransitionBlurType.ONLY_RECENTS_DYNAMIC_BLUR) {
                        mLauncherInterface.enableWallpaperInvalidateDuringBlur(false);
                    }
                }
            }, false, false);
        }
    }

    /**
     * Resets the launcher to its normal state, full alpha and 0.85 scale. When the launcher state
     * is 3, it first waits for the recents view to draw before setting these values.
     */
    private void prepareLauncherUI() {
        LogUtils.i(TAG, "prepareLauncherUI");
        ILauncherInterface launcherInterface = mLauncherInterface;
        if (launcherInterface != null) {
            if (launcherInterface.getLauncherState() == 3) {
                View recentsView = mOverviewInterface.getRecentsView();
                mBlockWaitDrawing = true;
                LogUtils.i(TAG, "Wait for launcher drawing.");
                // Each post-draw while the counter is above zero detaches, re-attaches and
                // invalidates to force one more frame. A start value of 2 means the third
                // post-draw clears mBlockWaitDrawing and detaches for good.
                new WindowCallbacksCompat(recentsView) {

                    private int mDeferFrameCount;

                    {
                        mDeferFrameCount = 2;
                    }

                    @Override
                    public void onPostDraw(Canvas canvas) {
                        if (mDeferFrameCount > 0) {
                            mDeferFrameCount--;
                            detach();
                            attach();
                            recentsView.invalidate();
                        } else {
                            mBlockWaitDrawing = false;
                            LogUtils.i(TAG, "Launcher has drawn.");
                            detach();
                        }
                    }
                }.attach();
                // Upper bound on the wait: the flag is cleared after 50 ms even if the deferred
                // frames never arrive.
                mMainThreadHandler.postDelayed(() -> mBlockWaitDrawing = false, 50);
            } else {
                mBlockWaitDrawing = false;
            }
            // This and the two calls below run whatever the launcher state, and only when a
            // launcher interface exists.
            mLauncherInterface.recoverToNormalState(false);
            setLauncherAlpha(1);
            setLauncherScale(LAUNCHER_PREPARE_SCALE_NORMAL_MODE);
        }
    }

    /**
     * Swaps the real status bar for the fake one: the real one is hidden at once, the fake one is
     * shown at full alpha, and then the fake one fades to 0, with each update's percent used
     * directly as its alpha.
     */
    private void prepareStatusBarUI() {
        applyRealStatusBarAlpha(0.0f);
        applyFakeStatusBarAlpha(1.0f);
        mAnimationController.startFakeStatusBarAlphaAnim(1f, 0.0f, false, new VivoGestureAnimationController.GestureSinglePropertyAnimationListener() {
            @Override
            public void onUpdate(float percent) {
                applyFakeStatusBarAlpha(percent);
            }
        });
    }

    /**
     * Moves the wallpaper to the prepare scale, through a running launch spring if there is one,
     * otherwise by setting the scale directly.
     */
    private void prepareWallpaperUI() {
        LogUtils.i(TAG, "prepareWallpaperUI");
        if (!setWallpaperScaleViaLaunchAnim(WALLPAPER_PREPARE_SCALE, null)) {
            applyWallpaperScale(WALLPAPER_PREPARE_SCALE);
        }
    }

    /**
     * Returns true only when the launcher's app-launch info holds a running wallpaper spring; that
     * spring is then retargeted to scale. The stiffness is 200 divided by the exit velocity ratio
     * (a ratio of 2 would give 100), and a damping ratio of 1 means no overshoot. endCallback runs
     * when the spring ends, whether or not it was cancelled.
     */
    private boolean setWallpaperScaleViaLaunchAnim(float scale, Runnable endCallback) {
        if (mLauncherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchAnimInfo = mLauncherInterface.getAppLaunchInfo();
        VivoSpringAnimation anim = appLaunchAnimInfo != null ? appLaunchAnimInfo.wallpaperScaleAnim : null;
        if (anim != null && anim.isRunning()) {
            float stiffness = 200.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO;
            anim.getSpring().setStiffness(stiffness).setDampingRatio(1.0f);
            anim.animateToFinalPosition(scale);
            anim.addEndListener((animation, canceled, value, velocity) -> {
                if (endCallback != null) {
                    endCallback.run();
                }
            });
            return true;
        }
        return false;
    }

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
     * Does two separate things. If window targets exist, it transforms the app surfaces to
     * currentRect with the given radius, alpha and progress. If an overview exists, it moves the
     * overview's copy of the handled task to currentRect. Either part can run without the other.
     */
    private void applyCurrentTaskBounds(RectF currentRect, float cornerRadius, float alpha, float progress) {
        if (mRemoteTargetSet != null && mRemoteTargetSet.unfilteredApps != null) {
            mTransformParams.setCurrentRect(currentRect).setCornerRadius(cornerRadius).setAppToRecentsAnimProgress(progress);
            mRemoteTargetSet.setIsRemoteAnimation(true);
            mTransformParams.setTargetAlpha(alpha);
            mClipAnimationHelper.applyTransform(mRemoteTargetSet, mTransformParams, fromSplitScreen());
        }
        if (mOverviewInterface != null) {
            mTmpRect.set(currentRect);
            // mHomeStackBounds is built from the origin in showRecentsView, so this offset is zero
            // there.
            mTmpRect.offset(-mHomeStackBounds.left, -mHomeStackBounds.top);
            mOverviewInterface.updateCurrentTaskBounds(currentRect, mHandleTaskId, 1f);
        }
    }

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
     * Skipped unless the launcher state is 0 or there is no launcher. useWallpaperTarget chooses
     * between scaling the wallpaper surface and asking the launcher to scale its wallpaper.
     */
    private void applyWallpaperScale(float scale) {
        if (mLauncherInterface != null && mLauncherInterface.getLauncherState() != 0) {
            LogUtils.i(TAG, "applyWallpaperScale: Launcher is not in normal state.");
            return;
        }
        if (useWallpaperTarget()) {
            if (mRemoteTargetSet != null) {
                mClipAnimationHelper.applyScale(mRemoteTargetSet.getWallpaperTarget(), scale);
            }
        } else {
            mLauncherInterface.setWallpaperScale(scale);
        }
    }

    /**
     * True with no launcher interface, with static blur when the launcher supports wallpaper
     * scaling, or with dynamic blur limited to recents. When it is false, mLauncherInterface is
     * known to be non-null, because the first test short-circuits.
     */
    private boolean useWallpaperTarget() {
        return mLauncherInterface == null
                || (mTransitionBlurType.isOnlyRecentsStaticBlur() && mLauncherInterface.supportWallpaperScale())
                || mTransitionBlurType.isOnlyRecentsDynamicBlur();
    }

    /**
     * Main path once the system hands over window targets, or with null targets from
     * showRecentsViewFromOther. With no overview it finishes the result right away so the system
     * animation does not stay open. Otherwise it prepares the UI, attaches the overview to the
     * handled task and runs or defers the enter-recents action.
     */
    private void onRemoteAnimStarted(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers, AnimationResult result) {
        LogUtils.d(TAG, "onRemoteAnimStarted");
        if (mOverviewInterface == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }
        // Cleared before attachToCurrentTask so only this attachment's prepared callback can mark
        // the overview ready.
        mOverviewPrepared = false;
        startRecentsNoDisplayActivityIfNeeded();
        mRemoteTargetSet = new RemoteAnimationTargetSet(apps, wallpapers, 1);
        RemoteAnimationTargetCompat taskToRecentsTarget = mRemoteTargetSet.findTask(mHandleTaskId);
        // The overview starts with the handled task at full display bounds, with progress 0.
        mOverviewInterface.notifyHomeStackBounds(mHomeStackBounds, VivoDisplayHelper.get(mContext).getDisplayRotaion());
        mOverviewInterface.updateCurrentTaskBounds(mHomeStackBounds, mHandleTaskId, 0);
        // The no-animation strategy skips launcher, wallpaper and status bar preparation and only
        // hides the status bar.
        if (!mIsNoAnimStrategy) {
            prepareLauncherUI();
            prepareWallpaperUI();
            prepareStatusBarUI();
        } else {
            hideStatusBar();
        }
        // Captured here so the overview can show a thumbnail during the animation; finish captures
        // it again at the end.
        screenshotTask();
        mClipAnimationHelper.updateSource(mHomeStackBounds, taskToRecentsTarget);
        mOverviewInterface.reloadTasks(mHandleTaskId, mHandleTaskPkgName);
        // If the prepared callback runs during this call, the check below runs the action at once;
        // otherwise it is stored in mEnterRecentsAction.
        mOverviewInterface.attachToCurrentTask(mHandleTaskId, true, mRecentsPreparedAction, -1);
        Runnable enterRecentsAction = new Runnable() {
            @Override
            public void run() {
                View rootView = null;
                if (mOverviewInterface == null) {
                    LogUtils.e(TAG, "overviewInterface is null");
                }
                if (mIsRecentsActivity) {
                    ActivityControlHelper helper = OverviewComponentObserver.get(mContext).getActivityControlHelper();
                    if (helper != null) {
                        BaseDraggingActivity activity = helper.getCreatedActivity();
                        if (activity instanceof RecentsActivity) {
                            rootView = ((RecentsActivity) activity).getRootView();
                            if (mOverviewInterface == null) {
                                mOverviewInterface = (IOverviewInterface) activity.getOverviewPanel();
                            }
                        }
                    }
                } else {
                    if (mOverviewInterface == null) {
                        mOverviewInterface = ServiceHolder.provideOverviewService();
                    }
                    rootView = mOverviewInterface.getRecentsView();
                }
                // Surface changes are synchronized with the root view's drawing: the
                // RecentsActivity root for a RecentsActivity, or the recents view for the
                // launcher.
                mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(rootView));
                RectF taskRect = new RectF(mHomeStackBounds);
                Utilities.scaleRectFAboutCenter(taskRect, 0.6f);
                // The target is the handled task's slot in standard recents. The scaled rectangle
                // above is replaced by this value, and the offset turns overview coordinates into
                // display coordinates.
                taskRect.set(mOverviewInterface.getTaskBoundsInStandardRecents(mHandleTaskId));
                taskRect.offset(mHomeStackBounds.left, mHomeStackBounds.top);
                // Controls how the other tasks move into place; its play fraction follows the
                // handled task's progress below.
                AnimatorPlaybackController otherTasksAnimController = mOverviewInterface.enterStandardRecents(true, mIsNoAnimStrategy);
                final boolean hideAppWindow;
                if (!mIsNoAnimStrategy) {
                    // The app window stays invisible for the whole animation when there is no
                    // neighbouring task at offset 0, when the task is a mini launcher without the
                    // split screen feature, or when it comes from split screen.
                    hideAppWindow = mOverviewInterface.getNearByTaskId(mRunningTaskInfo == null ? -1 : mRunningTaskInfo.taskId, 0) == null
                            || (!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isMiniLauncher(mRunningTaskInfo)
                            || fromSplitScreen());
                    mAnimationController.startAppToRecentsAnim(mOverviewInterface == null ? false : mOverviewInterface.isPageLayout(), mHomeStackBounds,
                            taskRect, new VivoGestureAnimationController.GestureAnimationListener() {
                                private boolean mStatusBarHidden;

                                @Override
                                public void onUpdate(float progress, float textWallpaperDimValue, RectF currentRect, float currentRadius, float currentFakeStatusAlpha) {
                                    float alpha = hideAppWindow ? 0.0f : 1.0f;
                                    // Past half progress the status bar is hidden once and the
                                    // window is forced fully transparent, whatever hideAppWindow
                                    // says.
                                    if (progress > 0.5f) {
                                        if (!mStatusBarHidden) {
                                            mStatusBarHidden = true;
                                            hideStatusBar();
                                        }
                                        alpha = 0.0f;
                                    }
                                    applyCurrentTaskBounds(currentRect, mWindowCornerRadius, alpha, progress);
                                    if (otherTasksAnimController != null) {
                                        float progressW, progressH;
                                        // Measures progress along the axis that actually changes.
                                        // If the target is centered like the display, the size
                                        // change is used; otherwise the center shift is used.
                                        // Example: display 1080x2400 with center (540,1200),
                                        // target center (540,1000), current center (540,1100):
                                        // progressH = -100 / -200 = 0.5, progressW = 0 / 0 = NaN,
                                        // which becomes 1, so the fraction is 0.5.
                                        if (taskRect.centerX() == mHomeStackBounds.centerX() && taskRect.centerY() == mHomeStackBounds.centerY()) {
                                            progressW = (currentRect.width() - mHomeStackBounds.width()) / (taskRect.width() - mHomeStackBounds.width());
                                            progressH = (currentRect.height() - mHomeStackBounds.height()) / (taskRect.height() - mHomeStackBounds.height());
                                        } else {
                                            progressW = (currentRect.centerX() - mHomeStackBounds.centerX()) / (taskRect.centerX() - mHomeStackBounds.centerX());
                                            progressH = (currentRect.centerY() - mHomeStackBounds.centerY()) / (taskRect.centerY() - mHomeStackBounds.centerY());
                                        }
                                        progressW = Float.valueOf(progressW).isNaN() ? 1 : progressW;
                                        progressH = Float.valueOf(progressH).isNaN() ? 1 : progressH;
                                        // The slower axis sets the pace, so the other tasks never
                                        // run ahead of the handled task on either axis.
                                        otherTasksAnimController.setPlayFraction(Math.min(progressW, progressH));
                                    }
                                }

                                @Override
                                public void onEnd() {
                                    finish(result);
                                }
                            });
                    // The wallpaper returns to scale 1 alongside the task animation, not after it.
                    performWallpaperToNormalScaleAnim();
                } else {
                    // Under the no-animation strategy the task stays at full display bounds and
                    // fades from alpha 1 to 0 over 250 ms, while the other tasks play along the
                    // same eased fraction.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            otherTasksAnimController.setPlayFraction((float) animation.getAnimatedValue());
                            if (mRemoteTargetSet != null && mRemoteTargetSet.unfilteredApps != null) {
                                float taskAlpha = 1f - (float) animation.getAnimatedValue();
                                applyCurrentTaskBounds(mHomeStackBounds, mWindowCornerRadius, taskAlpha, (float) animation.getAnimatedValue());
                            }
                        }
                    });
                    valueAnimator.setDuration(NO_ANIMATION_DURATION);
                    valueAnimator.setInterpolator(new PathInterpolator(0.36f, 0.43f, 0.2f, 1f));
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            LogUtils.d(TAG, "animator start");
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            finish(result);
                        }
                    });
                    valueAnimator.start();
                }
            }
        };
        LogUtils.i(TAG, "onGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);

        // Runs now if the overview already reported ready; otherwise mRecentsPreparedAction runs
        // it later.
        if (mOverviewPrepared) {
            enterRecentsAction.run();
        } else {
            mEnterRecentsAction = enterRecentsAction;
        }
    }

    /**
     * Decides whether the landscape recents helper activity is shown or finished. With double
     * gesture on and a known touch rotation: display at ROTATION_0 with a landscape touch shows
     * it, a landscape display with a ROTATION_0 touch finishes it, and any other landscape display
     * not in split screen shows it. Otherwise only a landscape display outside split screen shows
     * it. A display at ROTATION_180 never triggers it.
     */
    private void startRecentsNoDisplayActivityIfNeeded() {
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean landscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        boolean fromSplitScreen = fromSplitScreen();
        LogUtils.i(TAG, "startRecentsNoDisplayActivityIfNeeded: landscape=" + landscape + ", splitScreen=" + fromSplitScreen);
        if (DoubleGestureFeatureOption.ENABLED) {
            int touchRotation = DoubleGestureManager.getInstance().getTouchRotation();
            if (touchRotation != -1) {
                if (rotation == Surface.ROTATION_0 && (touchRotation == Surface.ROTATION_90 || touchRotation == Surface.ROTATION_270)) {
                    RecentsLandscapeHelper.getInstance(mContext).showRecentsNoDisplayActivity();
                } else if (landscape && touchRotation == Surface.ROTATION_0) {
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
     * Ends a task-to-recents transition. The callback is notified while the overview is still set,
     * so the default callback's next-task launch can still use it. Targets are released before the
     * system result is finished. The overview interface is cleared last, so a new showRecentsView
     * must set it before the next transition.
     */
    private void finish(AnimationResult result) {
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
        if (mOverviewInterface != null) {
            mOverviewInterface.showOrHideTask(true, mHandleTaskId);
        }
        screenshotTask();
        mOverviewInterface = null;
        mTransformParams.setSyncTransactionApplier(null);
    }

    /**
     * Fetches the handled task's thumbnail on the background executor, then delivers it on the
     * main thread only if an overview is still set and the thumbnail has a bitmap. mHandleTaskId
     * is read again at each step, not captured when the call is made.
     */
    private void screenshotTask() {
        LogUtils.i(TAG, "screenshotTask");
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            final ThumbnailData thumbnail = ActivityManagerWrapper.getInstance().getTaskThumbnail(mHandleTaskId, true);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (mOverviewInterface != null && thumbnail != null && thumbnail.thumbnail != null) {
                        mOverviewInterface.onTaskThumbnailCaptured(mHandleTaskId, thumbnail);
                    }
                }
            });
        });
    }

    /**
     * Entry point for each transition. isFromLauncher or a null task sets the task id to -1.
     * recentsActivity selects the overview source, and isGesture only affects haptics. It resets
     * the per-transition fields, then picks the launcher path (no task and no RecentsActivity) or
     * the remote-animation path.
     */
    public void showRecentsView(boolean isGesture, boolean isFromLauncher, ActivityManager.RunningTaskInfo runningTaskInfo,
            RecentsActivity recentsActivity, RemoteAnimationCallback callback) {
        LogUtils.d(TAG, "showRecentsView,isFromLauncher:" + isFromLauncher + ",taskInfo:" + runningTaskInfo);
        mHandleTaskId = (isFromLauncher || runningTaskInfo == null) ? -1 : runningTaskInfo.taskId;
        mHandleTaskPkgName = TaskUtils.getPackageName(runningTaskInfo);
        mOverviewPrepared = false;
        mRunningTaskInfo = runningTaskInfo;
        mIsRecentsActivity = recentsActivity != null;
        mRemoteAnimationCallback = callback;
        // A RecentsActivity with no caller callback gets the default one, so a task armed by
        // setShowNextTask can still be launched at finish.
        if (mIsRecentsActivity && mRemoteAnimationCallback == null) {
            mRemoteAnimationCallback = mDefaultRemoteAnimationCallback;
        }
        mSupportDynamicBlur = Constants.SUPPORT_DYNAMIC_BLUR;
        // With a RecentsActivity there is no launcher interface, which makes getTransitionBlurType
        // return static blur and makes the launcher calls in the helpers do nothing.
        if (mIsRecentsActivity) {
            mOverviewInterface = (IOverviewInterface) recentsActivity.getOverviewPanel();
            mLauncherInterface = null;
        } else {
            mOverviewInterface = ServiceHolder.provideOverviewService();
            mLauncherInterface = ServiceHolder.provideLauncherService();
        }
        mHomeStackBounds = new RectF();
        Point realSize = VivoDisplayHelper.get(mContext).getRealSize();
        mHomeStackBounds.set(0, 0, realSize.x, realSize.y);
        mIsNoAnimStrategy = BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy();
        mAnimationController = new VivoGestureAnimationController(mContext);
        SelriLioProvider selriLioProvider = SelriLioProvider.get(mContext);
        mAnimationController.updateSelriLioProvider(selriLioProvider);
        // Updates the static prepare scale from the provider before any wallpaper preparation
        // reads it.
        WALLPAPER_PREPARE_SCALE = selriLioProvider.getRectWallpaperStartScale();
        mTransitionBlurType = getTransitionBlurType();
        // When corner radii may change, the no-animation strategy keeps the screen radius and the
        // animated strategy uses the enlarged task radius from getCornerRadius.
        if (FeatureUtils.FEATURE_ROUND_CORNER_NEED_CHANGE) {
            if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
                mWindowCornerRadius = mScreenCornerRadius;
            } else {
                mWindowCornerRadius = getCornerRadius();
            }
        }
        // Haptics only happen in gesture navigation mode: a gesture trigger respects the
        // navigation vibrate-off setting, and any other trigger always vibrates.
        if (SysUINavigationMode.INSTANCE.get(mContext).isGestureMode()) {
            if (isGesture) {
                if (!SysUINavigationMode.INSTANCE.get(mContext).isNavigationVibrateOff()) {
                    Utilities.performHapticFeedback(mContext);
                }
            } else {
                Utilities.performHapticFeedback(mContext);
            }
        }
        if (mHandleTaskId == -1 && !mIsRecentsActivity) {
            showRecentsViewFromLauncher(null, null, null);
        } else {
            showRecentsViewFromOther();
        }
    }

    /**
     * Opens recents over the launcher. showRecentsView passes null targets; the third-launcher
     * entry passes real targets, which are then faded in through alphaOpenOrCloseRecentsActivity.
     * Without an overview interface, only the result is finished.
     */
    private void showRecentsViewFromLauncher(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers, AnimationResult result) {
        if (mOverviewInterface != null) {
            dismissMiraFen();
            hideStatusBar();
            mOverviewInterface.getSpaceSizeBetweenTasks(-1);
            mOverviewInterface.updateCurrentTaskBounds(mHomeStackBounds, -1, 0);
            mOverviewInterface.reloadTasks(-1, null);
            mOverviewInterface.attachToCurrentTask(-1, true, mRecentsPreparedAction, -1);
            // Blur animates at full duration here, unlike the no-animation blur used when coming
            // from an app.
            performBlurAnimation(true);
            if (mLauncherInterface != null) {
                mLauncherInterface.hideInputMethod();
                mLauncherInterface.endAppExitAnim();
                mLauncherInterface.dismissShowingDialog();
            }
            final RemoteAnimationTargetCompat[] finalApps = apps;
            final RemoteAnimationTargetCompat[] finalWallpapers = wallpapers;
            final AnimationResult finalResult = result;
            Runnable enterRecentsAction = new Runnable() {
                @Override
                public void run() {
                    // The service is tried again in case the overview was cleared while waiting;
                    // if still none, a home navigation is injected instead of opening recents.
                    if (mOverviewInterface == null) {
                        mOverviewInterface = ServiceHolder.provideOverviewService();
                    }
                    if (mOverviewInterface == null) {
                        LogUtils.w(TAG, "overviewInterface is null, so go home!");
                        NavigationEventInjectHelper.getInstance(mContext).goHome();
                        return;
                    }
                    // Kept locally because alphaOpenOrCloseRecentsActivity can set the field to
                    // null when its fade ends, and the end listener must still notify this
                    // overview.
                    final IOverviewInterface overviewInterface = mOverviewInterface;
                    final AnimatorPlaybackController overviewController = mOverviewInterface.enterStandardRecents(false, mIsNoAnimStrategy);
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.addUpdateListener(animation -> {
                        final float percent = (float) animation.getAnimatedValue();
                        overviewController.setPlayFraction(percent);
                    });
                    // 250 ms under the no-animation strategy, 400 ms otherwise, with the same
                    // eased curve as the no-animation task fade.
                    valueAnimator.setDuration(mIsNoAnimStrategy ? NO_ANIMATION_DURATION : ANIMATION_DURATION);
                    valueAnimator.setInterpolator(new PathInterpolator(0.36f, 0.43f, 0.2f, 1f));
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            LogUtils.d(TAG, " enterRecentsAction animator start");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (overviewInterface != null) {
                                overviewInterface.onEnterStandardRecentsCompletely(true);
                            }
                        }
                    });
                    valueAnimator.start();
                    // With null targets this does nothing; with targets it fades the recents
                    // surfaces in and finishes the system result.
                    alphaOpenOrCloseRecentsActivity(true, finalApps, finalWallpapers, finalResult);
                }
            };
            LogUtils.i(TAG, "onGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);

            if (mOverviewPrepared) {
                enterRecentsAction.run();
            } else {
                mEnterRecentsAction = enterRecentsAction;
            }
        } else if (result != null) {
            result.finish();
        }
    }

    /**
     * Only acts when the launcher helper reports the dismissMiraFen state: it restacks, fades that
     * layer from alpha 1 to 0 over 250 ms, then switches back to the launcher when the fade ends.
     */
    private void dismissMiraFen() {
        if (!VivoLauncherHelper.INSTANCE.get(mContext).isInMirafen()) {
            return;
        }
        VivoLauncherHelper.INSTANCE.get(mContext).makeLauncherAndMirafenStackingInMirafen();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250L);
        animator.addUpdateListener(animation -> {
            float alphaValue = (float) animation.getAnimatedValue();
            alphaValue = 1 - alphaValue;
            VivoLauncherHelper.INSTANCE.get(mContext).alphaMirafen(alphaValue);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.d(TAG, " miraFenDismissAnim start");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                VivoLauncherHelper.INSTANCE.get(mContext).mirafenToLauncher(false);
            }
        });
        animator.start();
    }

    /**
     * Launcher-side path with system targets supplied by the caller.
     */
    public void showRecentsFromThirdLauncher(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers, AnimationResult result) {
        showRecentsViewFromLauncher(apps, wallpapers, result);
    }

    /**
     * Task-to-recents path with system targets supplied by the caller.
     */
    public void showRecentsFromThirdLauncherOther(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers, AnimationResult result) {
        onRemoteAnimStarted(apps, wallpapers, result);
    }

    /**
     * Opens recents from an app by starting the home intent with a remote animation whose runner
     * leads to onRemoteAnimStarted. The first branch applies unless the task is in split screen,
     * in landscape, and not from a RecentsActivity; that case calls onRemoteAnimStarted directly
     * with null targets, then still starts the home intent with the runner.
     */
    private void showRecentsViewFromOther() {
        if (mOverviewInterface != null) {
            mOverviewInterface.getSpaceSizeBetweenTasks(-1);
        }
        if (mRemoteAnimationCallback != null) {
            mRemoteAnimationCallback.onRemoteAnimationStarted();
        }
        ILauncherInterface launcher = mLauncherInterface;
        if (launcher != null) {
            launcher.endAppLaunchRecentsAnimationIfNeeded();
        }
        int rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        boolean landscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        if (!fromSplitScreen() || !landscape || mIsRecentsActivity) {
            if (!mIsRecentsActivity) {
                // Runs off the main thread; setSplitScreenMinimized handles a missing proxy and
                // any exception.
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> setSplitScreenMinimized(true));
            }
            // If an app launch animation can be broken, its window animation is cancelled, its
            // takeover action runs, its recents controller is finished and recents is reset, so
            // that animation does not conflict with this one.
            if (mLauncherInterface != null && canBreakAppLaunchAnim()) {
                LogUtils.d(TAG, "cancel appOpenAnim");
                mLauncherInterface.getAppLaunchInfo().appWindowAnim.cancel();
                final AppTransitionAnimInfo animInfo = mLauncherInterface.getAppLaunchInfo();
                if (animInfo.onRecentsAnimTakeOverAction != null) {
                    animInfo.onRecentsAnimTakeOverAction.run();
                }
                new RecentsAnimationControllerCompat(animInfo.controller).finish(false, true);
                if (mOverviewInterface != null) {
                    mOverviewInterface.resetRecents(true);
                }
            }
            // Blur is shown with zero duration here, so the clarity jumps straight to its end
            // value.
            performBlurAnimation(false);
            LogUtils.d(TAG, "start remote animation");
            if (!mIsRecentsActivity) {
                // When the environment config is enabled, the close transition may also arrive
                // through onAppClose; whichever path fires first clears the listener.
                if (LauncherEnvironmentManager.getInstance().getConfig().isEnabled()) {
                    LauncherTransitionController.getInstance().setCloseAnimListener(this);
                }
                ActivityOptions options;
                // With shell transitions the same adapter is also wrapped as a remote transition;
                // otherwise only the legacy remote animation adapter is used.
                if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
                    RemoteAnimationAdapter recentsAdapter = RemoteAnimationAdapterCompat.makeRemoteAnimationAdapter(getRemoteRunner(), 0, 0);
                    options = ActivityOptionsCompat.makeRemoteAnimation(recentsAdapter,
                            RemoteTransitionAdapter.adaptRemoteAnimation(recentsAdapter, mContext, "EnterRecents2"));
                } else {
                    options = ActivityOptionsCompat.makeRemoteAnimation(new RemoteAnimationAdapterCompat(getRemoteRunner(), 0, 0));
                }
                mContext.startActivity(OverviewComponentObserver.get(mContext).getHomeIntent(), options.toBundle());
            }
        } else {
            onRemoteAnimStarted(null, null, null);
            ActivityOptions options;
            if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
                RemoteAnimationAdapter recentsAdapter = RemoteAnimationAdapterCompat.makeRemoteAnimationAdapter(getRemoteRunner(), 0, 0);
                options = ActivityOptionsCompat.makeRemoteAnimation(recentsAdapter,
                        RemoteTransitionAdapter.adaptRemoteAnimation(recentsAdapter, mContext, "EnterRecents"));
            } else {
                options = ActivityOptionsCompat.makeRemoteAnimation(new RemoteAnimationAdapterCompat(getRemoteRunner(), 0, 0));
            }
            mContext.startActivity(OverviewComponentObserver.get(mContext).getHomeIntent(), options.toBundle());
        }
    }

    /**
     * Uses the existing SystemUI proxy only and never creates one; any exception is logged and
     * ignored, so callers on the background executor are not interrupted.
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
     * Clears the listener first so the close is handled once, then follows the same path as the
     * remote runner.
     */
    @Override
    public void onAppClose(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers, AnimationResult result) {
        LauncherTransitionController.getInstance().clearAnimationListener();
        onRemoteAnimStarted(apps, wallpapers, result);
    }

    /**
     * True only when a launcher interface exists and its app-launch info exists and reports that
     * it can be broken.
     */
    private boolean canBreakAppLaunchAnim() {
        return mLauncherInterface != null
                && mLauncherInterface.getAppLaunchInfo() != null
                && mLauncherInterface.getAppLaunchInfo().canBreak();
    }

    /**
     * Arms a one-time action that launches the task after the running one (offset 1), or the task
     * at offset 0 if there is none. It runs only through mDefaultRemoteAnimationCallback, so it
     * takes effect only when showRecentsView got a RecentsActivity without its own callback.
     */
    public void setShowNextTask() {
        mRemoteAnimationFinishRunnable = new Runnable() {
            @Override
            public void run() {
                if (mOverviewInterface != null && mRunningTaskInfo != null) {
                    Task nextTask = mOverviewInterface.getNearByTaskId(mRunningTaskInfo.taskId, 1);
                    if (nextTask == null) {
                        LogUtils.i(TAG, "Last task is null.");
                        nextTask = mOverviewInterface.getNearByTaskId(mRunningTaskInfo.taskId, 0);
                    }
                    LogUtils.i(TAG, "Double click, launch task " + nextTask);
                    if (nextTask != null) {
                        mOverviewInterface.launchTask(nextTask.key.id, true, false, null);
                    }
                }
            }
        };
    }

    /**
     * Also true when showRecentsView received no running task, since that sets the id to -1 as
     * well.
     */
    public boolean isFromLauncher() {
        return mHandleTaskId == -1;
    }

    /**
     * Clears only the overview reference; the other per-transition fields and the singleton stay.
     */
    public void destroy() {
        mOverviewInterface = null;
    }

    /**
     * Fades recents window targets in or out at full display bounds, using the animated value as
     * alpha and the fraction as progress. The target mode is 0 only when opening with feature flag
     * J off. The duration follows open, not isOpening: with open true and flag J on, the alpha
     * runs 1 to 0 over 300 ms.
     */
    public void alphaOpenOrCloseRecentsActivity(final boolean open, RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers, AnimationResult result) {
        LogUtils.d(TAG, "alphaOpenOrCloseRecentsActivity, open:" + open);
        if (apps != null) {
            boolean isOpening = !LauncherUtilities.isFeatureFlagJ() && open;
            mRemoteTargetSet = new RemoteAnimationTargetSet(apps, wallpapers, isOpening ? 0 : 1);
            // Re-type recents targets as home targets.
            for (RemoteAnimationTargetCompat appTarget : mRemoteTargetSet.unfilteredApps) {
                if (appTarget.activityType == 3) {
                    appTarget.activityType = 2;
                }
            }
            // The sync applier uses the RecentsActivity root view when there is one; otherwise the
            // root view is null.
            ActivityControlHelper helper = OverviewComponentObserver.get(mContext).getActivityControlHelper();
            View rootView = null;
            if (helper != null) {
                BaseDraggingActivity activity = helper.getCreatedActivity();
                if (activity instanceof RecentsActivity) {
                    rootView = ((RecentsActivity) activity).getRootView();
                }
            }
            mTransformParams.setSyncTransactionApplier(new SyncRtSurfaceTransactionApplierCompat(rootView));
            ValueAnimator anim;
            if (isOpening) {
                anim = ValueAnimator.ofFloat(0f, 1f);
            } else {
                anim = ValueAnimator.ofFloat(1f, 0f);
            }
            anim.addUpdateListener(animation -> {
                applyCurrentTaskBounds(mHomeStackBounds, mWindowCornerRadius,
                        (float) animation.getAnimatedValue(), animation.getAnimatedFraction());
            });
            anim.setDuration(open ? 300 : 150);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Same cleanup as finish for the launcher path: release targets, finish the
                    // system result, then clear the overview and the sync applier.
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
            anim.start();
        } else {
            // With no targets there is nothing to animate, so only the system result is finished.
            if (result != null) {
                result.finish();
            }
        }
    }
}
