/*
 * Drives the launcher side of a navigation gesture that starts while the launcher is in front. It
 * turns motion-down, start, pause, tap, bound-update and end callbacks into launcher scaling,
 * blur, a recents reveal and one end action: going home, entering recents or sliding to the
 * previous app. onMotionDown must come first, because it fetches the launcher and overview
 * interfaces and resets the per-gesture flags that every later callback reads. A pause or a
 * horizontal start attaches recents to the current task, and recents then reports back through
 * mRecentsPreparedAction, which runs any recents entry that onGestureEnd had to defer. The
 * animators live in fields, so resetAnim, endEnterRecentsAnimation and the scale spring can see or
 * stop each other.
 */
package com.android.quickstep.gesture.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.QuickstepConfiguration;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoLauncherOrWallpaperScaleHelper;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.gesture.GestureSwipeDirection;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.selrilio.BlurParamProvider;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.android.quickstep.utils.QuickstepFrameDetector;
import com.android.quickstep.utils.RecentsPerformanceManager;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.util.RefreshRateUtils;
import com.android.quickstep.utils.TraceUtils;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.utils.VivoSpringForce;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.function.Consumer;

/**
 * There is one process-wide instance, so the fields below hold the state of the current gesture,
 * and each new onMotionDown overwrites them.
 */
public class LauncherGestureProcessor implements ILauncherGestureProcessor {

    private static final String TAG = "LauncherGestureProcessor";

    /**
     * Mirafen fade-out length in milliseconds for swipes that are not horizontal.
     */
    private final static long DURATION_MIRAFEN_DISMISS_ANIM = 250;
    private final static long DURATION_LAUNCHER_SCALE_ANIM = 400;
    /**
     * Scale the launcher springs down to while recents is being entered; it is read once, when the
     * class loads, from the blur parameter provider.
     */
    private static final float LAUNCHER_PREPARE_SCALE = BlurParamProvider.INSTANCE
            .getLauncherScale();

    /**
     * Created lazily by get.
     */
    private static LauncherGestureProcessor sInstance;

    /**
     * Holds the application context, so the long-lived singleton keeps no shorter-lived context
     * alive.
     */
    private Context mContext;
    /**
     * Both interfaces are fetched again from ServiceHolder on each motion down and may be null, so
     * most uses check them first.
     */
    private ILauncherInterface mLauncherInterface;
    private IOverviewInterface mOverviewInterface;

    /**
     * Set when recents reports zero laid-out tasks; after that, onGestureEnd and
     * updateCurrentAppBounds stop early.
     */
    private boolean mIsRecentsEmpty;
    /**
     * Sampled at motion down; while it is true, every gesture callback returns before doing any
     * work.
     */
    private boolean mMirafenMoving;
    /**
     * True from onMotionDown until the first onMotionTap or onGestureEnd, so the full end path
     * runs at most once per gesture.
     */
    private boolean mDurringGesture;
    /**
     * Set once makeRecentsVisible has asked overview to reload; while it is false, onGestureEnd
     * forces HOME.
     */
    private boolean mHasReloadTask;
    /**
     * Whether the down landed in mirafen; dismissMiraFen acts only then, and the HOME path without
     * a reload skips the home navigation in that case.
     */
    private boolean mDownInMirafen;
    private boolean mDisableQuickSwitch;
    /**
     * Makes the pause handler reveal recents once per gesture.
     */
    private boolean mHasMotionPaused;
    private boolean mSupportFullyGesture;
    private boolean mNeededDelayMirafenToLauncher;
    /**
     * Set by the recents-prepared callback; it decides whether a RECENTS end runs at once or is
     * parked in mEnterRecentsAction.
     */
    private boolean mOverviewPrepared;
    /**
     * Sampled at motion down. It selects between a blur that stops at a clarity floor and a full
     * blur that hides the launcher and later shows it again.
     */
    private boolean mSupportDynamicBlur;
    /**
     * Set when recents is shown without dynamic blur; it stops finger-driven scaling and the
     * prepare-scale spring on recents entry.
     */
    private boolean mPreventLauncherScale;
    private boolean mIsFromRecentsSlice;
    /**
     * Records whether requestRefreshRate chose the 60 fps panel mode, so releaseRefreshRate only
     * undoes that request.
     */
    private boolean mIsSysUIPanelRate60;

    /**
     * A recents entry that onGestureEnd could not run yet; mRecentsPreparedAction runs it once and
     * clears it.
     */
    private Runnable mEnterRecentsAction;
    /**
     * Home stack bounds moved to the origin at motion down. Its width scales the task gap, its
     * centre is the launcher pivot, and it is the start of the PREV_APP target.
     */
    private RectF mHomeStackBounds = new RectF();
    /**
     * The virtual app rectangle: it follows the finger during the drag, then the launch spring
     * drives it.
     */
    private RectF mCurrentVirtualBounds = new RectF();
    /**
     * Stays -1 until a launcher interface reports its state at motion down.
     */
    private int mCurrentLauncherState = -1;
    /**
     * Finger-driven launcher scale: 1 at rest, down to 0.85 at full progress.
     */
    private float mCurrentLauncherScale = 1.0f;

    private RectFSpringAnim mLaunchAppAnim;
    private ValueAnimator mMiraFenDismissAnim;
    private ValueAnimator mBlurAnim;
    private ValueAnimator mEnterRecentsAnimator;
    private VivoSpringAnimation mLauncherScaleAnim;
    /**
     * True between the start and end of the recents-entry animator. It keeps the scale spring's
     * end from turning off the drag layer's hardware layer in mid-transition, and it blocks finger
     * scaling when dynamic blur is on.
     */
    private boolean mEnterRecentsAnimaRuning;

    /**
     * Passed to attachToCurrentTask. When recents reports its layout count, this marks overview
     * ready, notes an empty recents for zero tasks, and runs any deferred entry once.
     */
    private Consumer<Integer> mRecentsPreparedAction = new Consumer<Integer>() {
        @Override
        public void accept(Integer layoutNum) {
            mOverviewPrepared = true;
            mIsRecentsEmpty = layoutNum == 0;
            LogUtils.i(TAG, "attachToCurrentTask: Recents prepared. mEnterRecentsAction="
                    + mEnterRecentsAction + ", mIsRecentsEmpty=" + mIsRecentsEmpty);
            if (mEnterRecentsAction != null) {
                mEnterRecentsAction.run();
                mEnterRecentsAction = null;
            }
        }
    };
    /**
     * Chooses the PREV_APP spring parameters: true gives under-damped centre springs (damping 0.75
     * and 0.9) that overshoot, false gives damping 1.0 on every axis.
     */
    private boolean mLauncherToAppAnimationNeedBounce = true;

    /**
     * Set by onGestureStarted. Until then it holds UNKNOWN, so disableSwipe returns false.
     */
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;

    /**
     * Gap between tasks in recents, read at motion down; updateCurrentAppBounds uses it to push
     * the virtual app rect sideways.
     */
    private float mSpaceBetweenTasks;

    private LauncherGestureProcessor(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Springs the launcher scale from its current value to the given scale (damping 1, stiffness
     * 200), re-pivoting on the home stack centre every frame. It does nothing while an app open or
     * close scale animation runs, so the two never drive the launcher at once. While the spring
     * runs, workspace child clipping is forbidden and the drag layer's hardware layer is
     * requested; the end listener undoes both and nulls the field.
     */
    private void createLauncherScaleAnimController(float scale, final boolean isUp) {
        // The hardware-layer flag is honoured only for the spring back to scale 1 (isUp); the
        // prepare-scale spring always passes false.
        final boolean layerEnabled = isUp && VivoLauncherHelper.INSTANCE.get(mContext)
                .isLauncherStateSupportHardwareLayer();
        if (isOpenOrCloseAnimaRunning()) {
            LogUtils.d(TAG, "createLauncherScaleAnimController: isOpenOrCloseAnimaRunning so return");
            return;
        }
        final float startScale = VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance())
                .getLauncherScale();
        VivoSpringForce launcherSpringForce =
                new VivoSpringForce(scale)
                        .setDampingRatio(1.0f)
                        .setStiffness(200.0f);
        mLauncherScaleAnim = new VivoSpringAnimation(new FloatValueHolder());
        mLauncherScaleAnim.setAsyncMode(true);
        mLauncherScaleAnim.setStartValue(startScale)
                .setMinimumVisibleChange(0.002f)
                .setSpring(launcherSpringForce)
                .addUpdateListener(
                        (animation, value, velocity) -> {
                            if (mLauncherInterface != null) {
                                mLauncherInterface.pivotLauncher(mCurrentLauncherState,
                                        mHomeStackBounds.centerX(), mHomeStackBounds.centerY());
                                mLauncherInterface.scaleLauncher(mCurrentLauncherState, value);
                            }
                        })
                .addEndListener(
                        (animation, canceled, value, velocity) -> {
                            // Clearing the field lets updateCurrentAppBounds resume finger scaling
                            // under dynamic blur, which waits for a null spring.
                            mLauncherScaleAnim = null;
                            if (mLauncherInterface != null) {
                                mLauncherInterface.isForbidClipChildrenPropertyForWorkplace(false);
                            }
                            // While the recents-entry animator runs, the layer stays on; that
                            // animator's own end listener turns it off.
                            if (!mEnterRecentsAnimaRuning) {
                                RecentsPerformanceManager.getInstance(mContext)
                                        .setDragLayerHardwareLayerEnabled(false, layerEnabled);
                            }
                        });
        if (mLauncherInterface != null) {
            mLauncherInterface.isForbidClipChildrenPropertyForWorkplace(true);
        }
        RecentsPerformanceManager.getInstance(mContext)
                .setDragLayerHardwareLayerEnabled(true, layerEnabled);
        mLauncherScaleAnim.start();
        LogUtils.d(TAG, "launcherScaleAnim " + " start");
    }

    /**
     * Only horizontal swipes are blocked by the quick-switch flag. With the flag set, a vertical
     * swipe still proceeds and a horizontal one is ignored by every callback.
     */
    private boolean disableSwipe() {
        return mDisableQuickSwitch && mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
    }

    /**
     * Fades mirafen from alpha 1 to 0, then switches to the launcher when the fade ends unless the
     * switch is deferred. It is a no-op unless the down landed in mirafen.
     */
    @SuppressLint("NewApi")
    private void dismissMiraFen() {
        if (!mDownInMirafen) {
            return;
        }
        // When true, the dismiss animation end does not switch to the launcher. Instead
        // mirafenToLauncherIfNeeded does it at gesture end.
        mNeededDelayMirafenToLauncher = LauncherEnvironmentManager.getInstance().shouldDelayMirafenToLauncher();
        VivoLauncherHelper.INSTANCE.get(mContext).makeLauncherAndMirafenStackingInMirafen();
        mMiraFenDismissAnim = ValueAnimator.ofFloat(0, 1);
        // A horizontal swipe fades mirafen out in 100 ms instead of 250 ms.
        mMiraFenDismissAnim.setDuration(mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                ? 100 : DURATION_MIRAFEN_DISMISS_ANIM);
        mMiraFenDismissAnim.addUpdateListener(
                animation -> {
                    // Alpha is one minus the fraction; at fraction 0.4, mirafen is drawn at alpha
                    // 0.6.
                    float value = (float)animation.getAnimatedValue();
                    VivoLauncherHelper.INSTANCE.get(mContext).alphaMirafen(1 - value);
                });
        mMiraFenDismissAnim.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!mNeededDelayMirafenToLauncher) {
                            VivoLauncherHelper.INSTANCE.get(mContext).mirafenToLauncher(false);
                        }
                    }
                });
        mMiraFenDismissAnim.start();
    }

    /**
     * Double-checked lazy creation. The first caller's context, reduced to its application
     * context, is kept for the life of the process.
     */
    public static LauncherGestureProcessor get(Context context) {
        if (sInstance == null) {
            synchronized (LauncherGestureProcessor.class) {
                if (sInstance == null) {
                    sInstance = new LauncherGestureProcessor(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Performs the mirafen switch that dismissMiraFen deferred. It leaves the flag set; only
     * onMotionDown or the HOME path clears it.
     */
    private void mirafenToLauncherIfNeeded() {
        if (!mNeededDelayMirafenToLauncher) {
            return;
        }
        LogUtils.d(TAG, "mirafenToLauncher");
        VivoLauncherHelper.INSTANCE.get(mContext).mirafenToLauncher(false);
    }

    private boolean isMiraFenMoving() {
        return VivoLauncherHelper.INSTANCE.get(mContext).isMirafenMoving();
    }

    private boolean isMiraFenView() {
        return VivoLauncherHelper.INSTANCE.get(mContext).isInMirafen();
    }

    /**
     * Reveals recents behind the launcher: it reloads tasks, attaches overview to the current task
     * with the prepared callback, gives haptic feedback and starts the forward blur. When recents
     * is forbidden by custom policy, it returns before any of this and mHasReloadTask stays false,
     * so the gesture end goes home.
     */
    private void makeRecentsVisible(boolean visible) {
        if (CustomManager.getInstance(mContext).isRecentForbidForCustom()) {
            LogUtils.i(TAG, "menu forbid for custom");
            return;
        }
        if (mOverviewInterface != null && mLauncherInterface != null) {
            // The icon-click cache is cleared only when both interfaces are present.
            mLauncherInterface.clearClickIconCache(null);
        }
        final TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(mContext)
                .getTransitionBlurView();
        if (blurView != null) {
            blurView.changeBlurViewIfNeeded(!mSupportDynamicBlur);
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.reloadTasks(-1, null);
            mOverviewInterface.attachToCurrentTask(-1, visible, mRecentsPreparedAction, -1);
            mHasReloadTask = true;
            // Haptics fire only for a visible reveal in gesture mode, so the invisible attach on a
            // horizontal start is silent. From the recents slicer they also honour the
            // navigation-vibration setting.
            if (visible && SysUINavigationMode.INSTANCE.get(mContext).isGestureMode()) {
                if (mIsFromRecentsSlice) {
                    if (!SysUINavigationMode.INSTANCE.get(mContext).isNavigationVibrateOff()) {
                        Utilities.performHapticFeedback(mContext);
                    }
                } else {
                    Utilities.performHapticFeedback(mContext);
                }
            }
        }
        performBlurAnimation(true);
        // In this mode, the end of the forward blur hides the launcher, so this flag stops any
        // later scaling of it.
        if (!mSupportDynamicBlur) {
            LogUtils.i(TAG, "makeRecentsVisible: prevent launcher to scale.");
            mPreventLauncherScale = true;
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.hideInputMethod();
            mLauncherInterface.endAppExitAnim();
            mLauncherInterface.dismissShowingDialog();
        }
    }

    /**
     * A forward blur goes from clarity 1 down to the floor (the provider's clarity with dynamic
     * blur, else 0). A backward blur goes from the launcher's current clarity, or the floor when
     * there is no launcher, back up to 1. A running blur is cancelled first, so two never overlap.
     */
    private void performBlurAnimation(boolean forward) {
        if (mBlurAnim != null && mBlurAnim.isRunning()) {
            mBlurAnim.cancel();
        }
        final float minClarity = mSupportDynamicBlur
                ? BlurParamProvider.INSTANCE.getBlurClarity() : 0f;
        float from = forward ? 1.0f :
                (mLauncherInterface == null ? minClarity : mLauncherInterface.getTransitionBlurClarity());
        float to = forward ? minClarity : 1.0f;
        long duration = 0;
        int launcherAnimationLevel = QuickstepConfiguration.getAnimationLevel();
        // Animation levels 0 and 1 count as low quality and get a 450 ms forward blur instead of
        // 200 ms; the backward blur takes 400 ms with dynamic blur, else 200 ms.
        boolean lowQuality = launcherAnimationLevel <= 1;
        if (forward) {
            if (lowQuality) {
                duration = 450;
            } else {
                duration = 200;
            }
        } else {
            duration = mSupportDynamicBlur ? 400 : 200;
        }
        Interpolator interpolator = forward ? Interpolators.ENTER_BACKSTAGE : Interpolators.BACK_BLUR;
        TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(mContext)
                .getTransitionBlurView();
        if (blurView != null) {
            // The forward blur hid the launcher in full-blur mode, so the backward blur shows it
            // again before the blur clears.
            if (!mSupportDynamicBlur && !forward) {
                performLauncherAnimation(true);
            }
            mBlurAnim = blurView.animateBlurView(4,
                    from, to, duration, interpolator,
                    () -> {
                        if (blurView != null) {
                            blurView.hide(4);
                        }
                        // Without dynamic blur, the launcher is hidden only after the forward blur
                        // fully covers it.
                        if (!mSupportDynamicBlur && forward) {
                            performLauncherAnimation(false);
                        }
                    });
            mBlurAnim.start();
        }

        // With dynamic blur, the forward blur takes the colour lock and the backward blur releases
        // it, so the two directions must pair up.
        if (mSupportDynamicBlur) {
            if (forward) {
                DynamicBlurHelper.get(mContext).acquireColorLock();
            } else {
                DynamicBlurHelper.get(mContext).releaseColorLock();
            }
        }
    }

    private void performLauncherAnimation(boolean show) {
        if (show) {
            VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
        } else {
            VivoLauncherHelper.INSTANCE.get(mContext).hideLauncher();
        }
    }


    /**
     * Releases only the 60 fps panel mode that requestRefreshRate chose.
     */
    private void releaseRefreshRate() {
        if (mIsSysUIPanelRate60) {
            RefreshRateUtils.release();
        }
    }

    /**
     * Chooses 60 fps when the feature is on and the notification or quick-settings panel is
     * visible. Otherwise it asks for 90 fps by window when the all-90 feature is on, and does
     * nothing else.
     */
    private void requestRefreshRate() {
        mIsSysUIPanelRate60 = FeatureUtils.FEATURE_SYSUI_PANEL_RATE60
                && (TouchInteractionService.sNofiVisible
                || TouchInteractionService.sQuickSettingsVisible);
        if (mIsSysUIPanelRate60) {
            RefreshRateUtils.setFps60Mode(true, false);
        } else if (FeatureUtils.FEATURE_ALL_RATE90){
            RefreshRateUtils.setFps90ModeByWindow();
        }
    }

    /**
     * Cancelling a ValueAnimator also calls onAnimationEnd, so the recents-entry cleanup still
     * runs.
     */
    public void endEnterRecentsAnimation() {
        if (mEnterRecentsAnimator != null && mEnterRecentsAnimator.isRunning()) {
            LogUtils.d(TAG, "launcherToRecentsAnim - to cancel anim");
            mEnterRecentsAnimator.cancel();
        }
    }

    public VivoSpringAnimation getLauncherScaleAnim() {
        return mLauncherScaleAnim;
    }

    /**
     * True only while the previous-app launch spring exists and is running.
     */
    public boolean isLaunchAppAnimationRunning() {
        return mLaunchAppAnim != null && mLaunchAppAnim.isRunning();
    }

    /**
     * True if either the launcher's app-open info or the app-close info has a running scale-X
     * animation; false when there is no launcher interface.
     */
    public boolean isOpenOrCloseAnimaRunning() {
        if (mLauncherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo openAppInfo = mLauncherInterface.getAppLaunchInfo();
        if (openAppInfo != null) {
            VivoDynamicAnimation openAnim = openAppInfo.launcherScaleXAnim;
            if (openAnim != null && openAnim.isRunning()) {
                return true;
            }
        }
        AppTransitionAnimInfo closeAppInfo =
                VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance()).getAppCloseInfo();
        if (closeAppInfo != null) {
            VivoDynamicAnimation closeAnim = closeAppInfo.launcherScaleXAnim;
            if (closeAnim != null && closeAnim.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Settles the gesture. The early exits (already ended, mirafen moving, horizontal swipe
     * blocked, recents empty) only settle mirafen and the refresh rate. Otherwise the CPU is
     * boosted, and endTarget becomes HOME when tasks were never reloaded, overview is missing or
     * the launcher is not visible. One of three branches then runs, and the final target is
     * broadcast from a background thread; any other target gets only the broadcast.
     */
    @SuppressLint("NewApi")
    @Override
    public void onGestureEnd(GestureEndTarget endTarget, float velocityX, float velocityY) {
        LogUtils.i(TAG, "onGestureEnd: endTarget=" + endTarget);
        // A tap or an earlier end has already cleared the gesture, so only the pending mirafen
        // switch and the refresh rate are settled.
        if (!mDurringGesture) {
            mirafenToLauncherIfNeeded();
            releaseRefreshRate();
            LogUtils.i(TAG, "onGestureEnd: has ended.");
            return;
        }
        mDurringGesture = false;
        if (mMirafenMoving) {
            mirafenToLauncherIfNeeded();
            releaseRefreshRate();
            LogUtils.i(TAG, "onGestureEnd: Mirafen is moving.");
            return;
        }
        if (disableSwipe()) {
            mirafenToLauncherIfNeeded();
            releaseRefreshRate();
            return;
        }
        if (mIsRecentsEmpty) {
            mirafenToLauncherIfNeeded();
            releaseRefreshRate();
            LogUtils.i(TAG, "onGestureEnd: Recents is empty.");
            return;
        }
        // Boost for the end animations; each of the three branches releases it when it finishes.
        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(mContext).requireBoost(1000);
        } else if (mLauncherInterface != null) {
            mLauncherInterface.boost(1000, false);
        }

        // A quick vertical flick that never paused leaves tasks unreloaded, so even a RECENTS
        // target becomes HOME here.
        if (!mHasReloadTask) {
            LogUtils.i(TAG, "onGestureEnd: has not reloaded task. go home.");
            endTarget = GestureEndTarget.HOME;
        }
        if (mOverviewInterface == null) {
            LogUtils.i(TAG, "onGestureEnd: mOverviewInterface == null. go home.");
            endTarget = GestureEndTarget.HOME;
        }
        if (mLauncherInterface != null && !mLauncherInterface.isLauncherVisible()) {
            LogUtils.i(TAG, "onGestureEnd: launcher is not visible. go home.");
            endTarget = GestureEndTarget.HOME;
        }

        // Only a recents end keeps the requested refresh rate past this point.
        if (endTarget != GestureEndTarget.RECENTS) {
            releaseRefreshRate();
        }
        if (endTarget == GestureEndTarget.HOME) {
            // When recents was revealed, going home reverses the blur and detaches overview.
            // Without a reveal, the launcher is shown and home is triggered, unless the down
            // landed in mirafen.
            if (mHasReloadTask) {
                mirafenToLauncherIfNeeded();
                performBlurAnimation(false);
                if (mOverviewInterface != null) {
                    mOverviewInterface.detachFromCurrentTask(-1);
                    mOverviewInterface.onEnterHome();
                }
            } else {
                // Clearing the flag makes mirafenToLauncherIfNeeded a no-op. The still-running
                // dismiss animation's end listener then does the switch, so it happens once.
                if (mNeededDelayMirafenToLauncher && mMiraFenDismissAnim != null
                        && mMiraFenDismissAnim.isRunning()) {
                    // let the running dismiss animation switch back to launcher when it ends.
                    mNeededDelayMirafenToLauncher = false;
                }
                if (!mDownInMirafen) {
                    // With launcher state 0, page index 0 and one-slice gesture mode, home is
                    // reached without vibration; otherwise a home navigation event is injected.
                    if (mLauncherInterface != null
                            && mLauncherInterface.getLauncherState() == 0
                            && mLauncherInterface.getLauncherPageIndex() == 0
                            && SysUINavigationMode.INSTANCE.get(mContext).isOneSlicesGestureMode()) {
                        VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
                        Utilities.goHomeWithoutVibrate(true);
                    } else {
                        VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
                        NavigationEventInjectHelper.getInstance(mContext).goHome();
                    }
                }
            }
            // The launcher springs back to scale 1 from wherever finger scaling left it.
            if (mLauncherInterface != null) {
                createLauncherScaleAnimController(1f, true);
            } else {
                LogUtils.i(TAG, "onGestureEnd: isLauncherScaleAnimRunning . so return.");
            }
            VivoLauncherHelper.INSTANCE.get(mContext).onLauncherGestureEndToHome();
            if (FeatureUtils.BOOST_V2) {
                RecentsPerformanceManager.getInstance(mContext)
                        .releaseBoost();
            } else if (mLauncherInterface != null) {
                mLauncherInterface.releaseCPULimitPerformance();
            }
        } else if (endTarget == GestureEndTarget.RECENTS) {
            // Enters recents by driving the overview's standard-recents controller from fraction 0
            // to 1 over 400 ms, and optionally springs the launcher down to the prepare scale. If
            // no overview can be found, it shows the launcher and goes home instead.
            Runnable defaultAction = new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Overview may have been released before this deferred action runs, so it is
                    // fetched again.
                    if (mOverviewInterface == null) mOverviewInterface = ServiceHolder.provideOverviewService();
                    if (mOverviewInterface == null) {
                        LogUtils.w(TAG, "overviewInterface is null, so go home!");
                        VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
                        NavigationEventInjectHelper.getInstance(mContext).goHome();
                        return;
                    }
                    if (mLauncherInterface != null) {
                        mLauncherInterface.endLauncherOpenOrCloseAnim(false);
                    }
                    if (mIsFromRecentsSlice) {
                        VivoOtherActivityGestureProcessor.get(mContext).endAppToHomeAnim(false);
                    }
                    final boolean layerEnabled = VivoLauncherHelper.INSTANCE.get(mContext).isLauncherStateSupportHardwareLayer();
                    final QuickstepFrameDetector frameDetector = QuickstepFrameDetector.obtain();
                    AnimatorPlaybackController controller = mOverviewInterface.enterStandardRecents(false, false);
                    mEnterRecentsAnimator = ValueAnimator.ofFloat(0, 1);
                    ValueAnimator valueAnimator = mEnterRecentsAnimator;
                    // drive the recents transition with the animator
                    valueAnimator.addUpdateListener(
                            animator -> {
                                float value = (float) animator.getAnimatedValue();
                                // The animator's value becomes the controller's play fraction, so
                                // the interpolator shapes the whole recents transition.
                                controller.setPlayFraction(value);
                            });

                    mOverviewInterface.isPageLayout();
                    valueAnimator.setDuration(400);
                    valueAnimator.setInterpolator(
                            new PathInterpolator(0.36F, 0.43F, 0.2F, 1.0F));
                    valueAnimator.addListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                    LogUtils.i(TAG, "launcherToRecentsAnim - onAnimationCancel");
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clears the running flag, turns the hardware layer off unless
                                    // a folder is open, closes frame detection and the trace, and
                                    // tells overview that recents is fully entered. It then does
                                    // any deferred mirafen switch and releases the boost.
                                    LogUtils.i(TAG, "launcherToRecentsAnim - onEnd");
                                    mEnterRecentsAnimaRuning = false;
                                    if (!VivoLauncherHelper.INSTANCE.get(mContext).isFolderOpen()) {
                                        RecentsPerformanceManager.getInstance(mContext)
                                                .setDragLayerHardwareLayerEnabled(false, layerEnabled);
                                    }
                                    frameDetector.endDetect("",
                                            QuickstepFrameDetector.AnimType.LAUNCHER_TO_RECENTS);
                                    TraceUtils.asyncEnd(TraceUtils.TraceTag.LAUNCHER_TO_RECENTS_ANIMATION);
                                    if (!FeatureUtils.BOOST_V2
                                            && mLauncherInterface != null) {
                                        mLauncherInterface.releaseCPULimitPerformance();
                                    }
                                    if (mOverviewInterface != null) {
                                        mOverviewInterface.onEnterStandardRecentsCompletely(true);
                                    }
                                    mirafenToLauncherIfNeeded();
                                    if (FeatureUtils.BOOST_V2) {
                                        RecentsPerformanceManager.getInstance(mContext)
                                                .releaseBoost();
                                    }
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    LogUtils.i(TAG, "launcherToRecentsAnim - onStart");
                                    // The layer is skipped while a folder is open, matching the
                                    // check at the end.
                                    if (!VivoLauncherHelper.INSTANCE.get(mContext).isFolderOpen()) {
                                        RecentsPerformanceManager.getInstance(mContext)
                                                .setDragLayerHardwareLayerEnabled(true,
                                                        layerEnabled);
                                    }
                                    frameDetector.beginDetect(
                                            QuickstepFrameDetector.AnimType.LAUNCHER_TO_RECENTS);
                                    TraceUtils.asyncBegin(TraceUtils.TraceTag.LAUNCHER_TO_RECENTS_ANIMATION);
                                    mEnterRecentsAnimaRuning = true;
                                }
                            });
                    valueAnimator.start();
                    // Without dynamic blur, the launcher is hidden behind the blur, so the
                    // prepare-scale spring is skipped.
                    if (!mPreventLauncherScale) {
                        createLauncherScaleAnimController(LAUNCHER_PREPARE_SCALE, false);
                    }
                }
            };
            LogUtils.i(TAG, "onGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);
            // Runs now if recents has already reported its layout; otherwise the prepared callback
            // runs it later.
            if (mOverviewPrepared) {
                defaultAction.run();
            } else {
                mEnterRecentsAction = defaultAction;
            }
        } else if (endTarget == GestureEndTarget.PREV_APP) {
            // The target is the home stack shifted one task width plus the gap: left in RTL, right
            // otherwise. With width 1080 and gap 40, it moves 1120 px right.
            RectF target = new RectF(mHomeStackBounds);
            float taskSpace = mOverviewInterface.getSpaceSizeBetweenTasks(-1);
            if (Utilities.isRtl(mContext.getResources())) {
                target.offset(-(taskSpace + mHomeStackBounds.width()), 0);
            } else {
                target.offset(taskSpace + mHomeStackBounds.width(), 0);
            }
            // Marks a new-task start until 40 ms after launchTask runs.
            SwipeSharedState.getInstance().duringStartNewTask = true;
            mLaunchAppAnim = new RectFSpringAnim(mCurrentVirtualBounds, target);
            mLaunchAppAnim.setAsyncMode(true);
            if (mLauncherToAppAnimationNeedBounce) {
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 0.75f, 150f);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 0.9f, 300f);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 1.0f, 224f);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 224f);
            } else {
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 1.0f, 150f);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 1.0f, 300f);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 1.0f, 224f);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 224f);
            }
            // The horizontal fling velocity carries over in full and the vertical one at a third
            // (1500 becomes 500); the size components start at rest.
            mLaunchAppAnim.setSpringStartVelocity(velocityX, velocityY / 3, 0, 0, 0, 0);
            mLaunchAppAnim.addOnUpdateListener(
                    ((value, animatedRect, progress, progressRaw) -> {
                        // Each frame, overview's current task follows the spring rect.
                        mCurrentVirtualBounds.set(animatedRect);
                        mOverviewInterface.updateCurrentTaskBounds(mCurrentVirtualBounds, -1, 1);
                    }));
            mLaunchAppAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The launcher is reset to scale 1 before the task launches, then any deferred
                    // mirafen switch runs.
                    if (mLauncherInterface != null) {
                        mLauncherInterface.scaleLauncher(mCurrentLauncherState, 1f);
                        if (!FeatureUtils.BOOST_V2) {
                            mLauncherInterface.releaseCPULimitPerformance();
                        }
                    }
                    mOverviewInterface.launchTask(-1, false, false, null);
                    mirafenToLauncherIfNeeded();
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(
                            () -> {
                        SwipeSharedState.getInstance().duringStartNewTask = false;
                    }, 40);

                    if (FeatureUtils.BOOST_V2) {
                        RecentsPerformanceManager.getInstance(mContext).releaseBoost();
                    }
                }
            });
            mLaunchAppAnim.start();
        }

        // The final target is copied into a local because endTarget is reassigned above, and a
        // lambda can only capture an effectively final value.
        GestureEndTarget target = endTarget;
        BackgroundExecutor.get().submit(() ->  {
            Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_END");
            intent.putExtra("end_target", target.name);
            mContext.sendBroadcast(intent);
        });
    }

    @Override
    public void onGestureStarted(GestureSwipeDirection swipeDirection) {
        LogUtils.i(TAG, "onGestureStarted: swipeDirection=" + swipeDirection);
        mSwipeDirection = swipeDirection;
        if (mMirafenMoving) {
            return;
        }
        if (disableSwipe()) {
            return;
        }
        if (FeatureUtils.BOOST_V2) {
            RecentsPerformanceManager.getInstance(mContext)
                    .requireBoost(1000);
        } else if (mLauncherInterface != null) {
            mLauncherInterface.boost(1000, false);
        }
        dismissMiraFen();
        if (mLauncherInterface != null) {
            mLauncherInterface.endLauncherOpenOrCloseAnim(true);
        }
        if (swipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
            if (mOverviewInterface != null) {
                mOverviewInterface.updateCurrentTaskBounds(mHomeStackBounds, -1, 1);
            }
            makeRecentsVisible(false);
        }
        BackgroundExecutor.get().submit(() ->  {
            Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_START");
            mContext.sendBroadcast(intent);
        });
    }

    @Override
    public void onMotionDown(boolean isFromRecentsSlicer, boolean disableQuickSwitch,
            RectF homeStackBounds, boolean supportFullyGesture) {
        mOverviewInterface = ServiceHolder.provideOverviewService();
        mLauncherInterface = ServiceHolder.provideLauncherService();
        if (mOverviewInterface != null) {
            mOverviewInterface.getSpaceSizeBetweenTasks(-1);
        }
        requestRefreshRate();
        mSupportDynamicBlur = VivoLauncherHelper.INSTANCE.get(mContext).isLauncherStateSupportDynamicBlur();
        mSupportFullyGesture = supportFullyGesture;
        mHomeStackBounds.set(homeStackBounds);
        // Moves the bounds to the origin: (0,100,1080,2340) becomes (0,0,1080,2240).
        mHomeStackBounds.offset(-homeStackBounds.left, -homeStackBounds.top);
        mDisableQuickSwitch = disableQuickSwitch;
        mHasReloadTask = false;
        mIsRecentsEmpty = false;
        // Mirafen state is sampled once here, so later changes during the gesture are not seen.
        mDownInMirafen = isMiraFenView();
        mMirafenMoving = isMiraFenMoving();
        mHasMotionPaused = false;
        mOverviewPrepared = false;
        mEnterRecentsAction = null;
        mDurringGesture = true;
        mPreventLauncherScale = false;
        mIsFromRecentsSlice = isFromRecentsSlicer;
        mNeededDelayMirafenToLauncher = false;
        if (mLauncherInterface != null) {
            mCurrentLauncherState = mLauncherInterface.getLauncherState();
        }
        if (mOverviewInterface != null) {
            mSpaceBetweenTasks = mOverviewInterface.getSpaceSizeBetweenTasks(-1);
        }
        LogUtils.i(TAG, "onMotionDown: homeStackBounds=" + homeStackBounds
                + ", disableQuickSwitch=" + disableQuickSwitch
                + ", supportFullyGesture=" + supportFullyGesture
                + ", mCurrentLauncherState=" + mCurrentLauncherState
                + ", mSpaceBetweenTasks=" + mSpaceBetweenTasks
                + ", mMirafenMoving=" + mMirafenMoving
                + ", mDownInMirafen=" + mDownInMirafen);
    }

    @Override
    public void onMotionPauseChanged(boolean isPaused) {
        LogUtils.i(TAG, "onMotionPauseChanged: isPaused=" + isPaused);
        if (mMirafenMoving) {
            return;
        }
        if (disableSwipe()) {
            return;
        }
        if (!mHasMotionPaused) {
            mHasMotionPaused = true;
            makeRecentsVisible(true);
        }
    }

    @Override
    public void onMotionTap() {
        LogUtils.i(TAG, "onMotionTap");
        mDurringGesture = false;
        if (mIsSysUIPanelRate60 || FeatureUtils.FEATURE_ALL_RATE90) {
            RefreshRateUtils.release();
        }
        if (mMirafenMoving) {
            return;
        }
        if (disableSwipe()) {
            return;
        }
    }

    /**
     * Drops the overview and blur references without stopping the blur. The next motion down, or a
     * deferred recents entry, fetches overview again.
     */
    public void releaseOverviewInterface() {
        mOverviewInterface = null;
        mBlurAnim = null;
    }

    @Override
    public boolean resetAnim() {
        boolean hasReset = false;
        if (mLauncherScaleAnim != null) {
            boolean isRunning = mLauncherScaleAnim.isRunning();
            if (isRunning) {
                hasReset = true;
                mLauncherScaleAnim.skipToEnd();
            }
        }
        if (mBlurAnim != null) {
            hasReset |= mBlurAnim.isRunning();
            if (mBlurAnim.isRunning()) {
                mBlurAnim.end();
            }
        }
        return hasReset;
    }

    public void setBounce(boolean bounce) {
        mLauncherToAppAnimationNeedBounce = bounce;
    }

    @Override
    public void updateCurrentAppBounds(float progress, RectF appBounds) {
        if (mMirafenMoving) {
            return;
        }
        if (disableSwipe()) {
            return;
        }
        if (mIsRecentsEmpty) {
            return;
        }
        mCurrentVirtualBounds.set(appBounds);

        mCurrentVirtualBounds.offset(mSpaceBetweenTasks * (appBounds.width() / mHomeStackBounds.width()), 0);

        if (mLauncherInterface != null) {
            // Finger scaling runs only at animation level 1 or below, when scaling is not disabled
            // or prevented and no app open or close animation runs; with dynamic blur, it also
            // waits for no scale spring and no recents entry.
            if (QuickstepConfiguration.getAnimationLevel() <= 1
                    && !FeatureUtils.FEATURE_DISABLE_LAUNCHER_SCALE
                    && !mPreventLauncherScale
                    && !isOpenOrCloseAnimaRunning()) {
                if (!mSupportDynamicBlur || (mSupportDynamicBlur
                        && mLauncherScaleAnim == null && !mEnterRecentsAnimaRuning)) {
                    mLauncherInterface.pivotLauncher(mCurrentLauncherState,
                            mHomeStackBounds.centerX(), mHomeStackBounds.centerY());
                    mCurrentLauncherScale = 1f;
                    // Decelerate with factor 1 is 1-(1-p)^2. At progress 0.5 that gives 0.75, so
                    // the scale is 1 - 0.15*0.75 = 0.8875.
                    mCurrentLauncherScale -= 0.15f * new DecelerateInterpolator().getInterpolation(progress);
                    mLauncherInterface.scaleLauncher(mCurrentLauncherState, mCurrentLauncherScale);
                }
            }
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.updateCurrentTaskBounds(mCurrentVirtualBounds, -1, 1);
        }
    }
}
