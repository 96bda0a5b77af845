/*
 * Drives the launcher's side of a swipe-up gesture. On touch down it records the home-stack bounds
 * and the quick-switch and Mirafen flags. On the first pause, or at the start of a horizontal
 * swipe, it reloads recents, attaches them to the current task and runs a blur, and each bounds
 * update then shrinks the launcher and shifts a virtual task rect. At gesture end it chooses home,
 * recents or the previous app and runs the matching animation, falling back to home when recents
 * never loaded, the overview service is missing or the launcher is hidden. One process-wide
 * instance holds state that onMotionDown resets, so onMotionDown must come before the other
 * callbacks.
 */
package com.android.quickstep.vivo.gesture.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.NavigationEventInjectHelper;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.views.DynamicBlurHelper;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.BackgroundExecutor;

import java.util.function.Consumer;

public class LauncherGestureProcessor implements ILauncherGestureProcessor {
    private static final String TAG = "LauncherGestureProcessor";
    private static final long DURATION_LAUNCHER_SCALE_ANIM = 400;
    private static final long DURATION_MIRAFEN_DISMISS_ANIM = 250;
    /**
     * Target scale used when entering recents; it equals the smallest scale reached while dragging
     * in updateCurrentAppBounds (1 - 0.15).
     */
    private static final float LAUNCHER_PREPARE_SCALE = 0.85f;
    private static LauncherGestureProcessor sInstance;

    private Context mContext;
    /**
     * Set true in onMotionDown and cleared by onMotionTap or the first onGestureEnd, so a second
     * end call for the same gesture returns at once.
     */
    private boolean mDurringGesture;

    private ILauncherInterface mLauncherInterface;
    private IOverviewInterface mOverviewInterface;
    private SpringAnimation mLauncherScaleAnim;
    private boolean mSupportDynamicBlur;
    private ValueAnimator mBlurAnim;
    private ValueAnimator mMiraFenDismissAnim;

    /**
     * Home-stack rect moved so its left and top are 0; its centre is the launcher pivot and its
     * width is the reference for task spacing.
     */
    private RectF mHomeStackBounds = new RectF();
    /**
     * Task rect pushed to the overview, first during the drag and later by the previous-app
     * spring, which starts from it.
     */
    private RectF mCurrentVirtualBounds = new RectF();
    private float mSpaceBetweenTasks;
    /**
     * Stays -1 until a launcher service is present at touch down; it is passed back to every pivot
     * and scale call.
     */
    private int mCurrentLauncherState = -1;

    private RectFSpringAnim mLaunchAppAnim;

    /**
     * True only once makeRecentsVisible has reached the overview service; onGestureEnd forces HOME
     * while it is false.
     */
    private boolean mHasReloadTask;
    private boolean mIsRecentsEmpty;
    private boolean mDownInMirafen;
    private boolean mMirafenMoving;
    private boolean mHasMotionPaused;
    private boolean mDisableQuickSwitch;
    private boolean mLauncherToAppAnimationNeedBounce;
    private boolean mSupportFullyGesture;
    private boolean mIsFromRecentsSlice;

    /**
     * Set by mRecentsPreparedAction; together with mEnterRecentsAction it lets a RECENTS end wait
     * until the overview reports ready.
     */
    private boolean mOverviewPrepared;
    private Runnable mEnterRecentsAction;
    /**
     * Set when there is no dynamic blur; it stops the drag scaling and the 0.85 spring on recents
     * entry.
     */
    private boolean mPreventLauncherScale;
    private GestureSwipeDirection mSwipeDirection = GestureSwipeDirection.SWIPE_DIRECTION_UNKNOWN;

    /**
     * Last scale applied during the drag, kept so the spring created at gesture end can be built
     * from where the launcher currently is.
     */
    private float mCurrentLauncherScale = 1f;

    /**
     * Keeps the application context because the singleton outlives any caller; bounce is on until
     * setBounce changes it.
     */
    private LauncherGestureProcessor(Context context)  {
        mContext = context.getApplicationContext();
        mLauncherToAppAnimationNeedBounce = true;
    }

    /**
     * Lazy double-checked creation, so only the context from the first call is ever used.
     */
    public static LauncherGestureProcessor get(Context context) {
        if (sInstance == null) {
            synchronized(LauncherGestureProcessor.class) {
                if (sInstance == null) {
                    sInstance = new LauncherGestureProcessor(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Passed to attachToCurrentTask. It marks the overview prepared and treats zero tasks as
     * empty, which makes later updates and the end return early. It runs any RECENTS entry
     * deferred by onGestureEnd and then clears it, so that entry runs only once.
     */
    private Consumer<Integer> mRecentsPreparedAction = taskCount -> {
        mOverviewPrepared = true;
        mIsRecentsEmpty = taskCount == 0;
        LogUtils.i(TAG, "attachToCurrentTask: Recents prepared. mEnterRecentsAction=" + mEnterRecentsAction + ", mIsRecentsEmpty=" + mIsRecentsEmpty);
        if (mEnterRecentsAction != null) {
            mEnterRecentsAction.run();
            mEnterRecentsAction = null;
        }
    };

    /**
     * needRestore becomes true when the scale spring passes its c() check (f() is then called on
     * it) or when the blur animator is still running. A running blur is ended, which jumps it to
     * its final clarity.
     */
    @Override
    public boolean resetAnim() {
        boolean needRestore = false;
        if (mLauncherScaleAnim != null) {
            if (mLauncherScaleAnim.c()) {
                needRestore = true;
                mLauncherScaleAnim.f();
            }
        }

        if (mBlurAnim != null) {
            if (needRestore || mBlurAnim.isRunning()) {
                needRestore = true;
            }
            if (mBlurAnim.isRunning()) {
                mBlurAnim.end();
            }
        }
        return needRestore;
    }

    /**
     * Drops the overview handle and blur animator; the next onMotionDown fetches the service
     * again.
     */
    public void releaseOverviewInterface() {
        mOverviewInterface = null;
        mBlurAnim = null;
    }

    @Override
    public void onMotionDown(boolean isFromRecentsSlice, boolean disableQuickSwitch, RectF homeStackBounds, boolean supportFullyGesture) {
        // Both services are fetched again for each gesture, so either may be null for a whole
        // gesture and every use is null-checked.
        mOverviewInterface = ServiceHolder.provideOverviewService();
        mLauncherInterface = ServiceHolder.provideLauncherService();
        if (mOverviewInterface != null) {
            mOverviewInterface.getSpaceSizeBetweenTasks(-1);
        }
        mSupportDynamicBlur = Constants.SUPPORT_DYNAMIC_BLUR;

        mSupportFullyGesture = supportFullyGesture;
        // Copy, then offset by minus left and minus top. For example, (0, 80, 1080, 2400) becomes
        // (0, 0, 1080, 2320), so the pivot is the rect's own centre, (540, 1160).
        mHomeStackBounds.set(homeStackBounds);
        mHomeStackBounds.offset(-homeStackBounds.left, -homeStackBounds.top);
        mDisableQuickSwitch = disableQuickSwitch;
        // Per-gesture flags are reset here because the instance is shared across gestures.
        mHasReloadTask = false;
        mIsRecentsEmpty = false;
        // Mirafen state is sampled once at touch down and kept for the whole gesture.
        mDownInMirafen = isMiraFenView();
        mMirafenMoving = isMiraFenMoving();
        mHasMotionPaused = false;

        mOverviewPrepared = false;
        mEnterRecentsAction = null;
        mDurringGesture = true;
        mPreventLauncherScale = false;
        mIsFromRecentsSlice = isFromRecentsSlice;
        if (mLauncherInterface != null) {
            mCurrentLauncherState = mLauncherInterface.getLauncherState();
        }
        if (mOverviewInterface != null) {
            // Spacing read once per gesture; updateCurrentAppBounds scales it by the task's
            // current width.
            mSpaceBetweenTasks = mOverviewInterface.getSpaceSizeBetweenTasks(-1);
        }
        LogUtils.i(TAG, "onMotionDown: homeStackBounds=" + homeStackBounds
                + ", disableQuickSwitch=" + disableQuickSwitch
                + ", supportFullyGesture=" + mSupportFullyGesture
                + ", mCurrentLauncherState=" + mCurrentLauncherState
                + ", mSpaceBetweenTasks=" + mSpaceBetweenTasks
                + ", mMirafenMoving=" + mMirafenMoving
                + ", mDownInMirafen=" + mDownInMirafen);
    }

    private void makeRecentsVisible(boolean needAnim) {
        // Returning here leaves mHasReloadTask false, so the gesture end falls back to HOME.
        if (CustomManager.getInstance(mContext).isRecentForbidForCustom()) {
            LogUtils.i(TAG, "menu forbid for custom");
            return;
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.reloadTasks(-1, null);
            // The prepared callback may arrive after the gesture ends; mRecentsPreparedAction then
            // runs the deferred recents entry.
            mOverviewInterface.attachToCurrentTask(-1, needAnim, mRecentsPreparedAction, -1);
            mHasReloadTask = true;
            // Haptics only on the animated path, the pause path, and only in gesture navigation. A
            // gesture from the recents slice vibrates only when navigation vibration is not turned
            // off.
            if (needAnim && SysUINavigationMode.INSTANCE.get(mContext).isGestureMode()) {
                if (!mIsFromRecentsSlice || !SysUINavigationMode.INSTANCE.get(mContext).isNavigationVibrateOff()) {
                    Utilities.performHapticFeedback(mContext);
                }
            }
        }
        // The blur runs even when the overview service is missing.
        performBlurAnimation(true);

        // Without dynamic blur the launcher is not scaled for the rest of the gesture.
        if (!mSupportDynamicBlur) {
            LogUtils.i(TAG, "makeRecentsVisible: prevent launcher to scale.");
            mPreventLauncherScale = true;
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.hideInputMethod();
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.endAppExitAnim();
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.dismissShowingDialog();
        }
    }

    private void performBlurAnimation(boolean show) {
        // Cancels a running blur first, so a show and a hide never drive the same view at once.
        if (mBlurAnim != null && mBlurAnim.isRunning()) {
            mBlurAnim.cancel();
        }
        final float normalClarity;
        final float BACK_ANIMATOR_TIME = 400;
        final float ENTER_ANIMATOR_TIME = 450;

        if (mSupportDynamicBlur) {
            normalClarity = SelriLioProvider.get(mContext).getRectStartBlurClarity();
        } else {
            normalClarity = 0f;
        }

        // Show goes from 1 to the resting clarity over 450 ms. Hide goes from the launcher's
        // current clarity back to 1 over 400 ms, or 0 ms without dynamic blur, which makes it jump
        // at once.
        final float startClarity = show ? 1f : (mLauncherInterface == null ? normalClarity : mLauncherInterface.getTransitionBlurClarity());
        final float endClarity = show ? normalClarity : 1f;
        long duration = show ? (long)ENTER_ANIMATOR_TIME : (mSupportDynamicBlur ? (long)BACK_ANIMATOR_TIME : 0);

        Interpolator interpolator = show ? Interpolators.ENTER_BACKSTAGE : Interpolators.BACK_BLUR;
        TransitionBlurView transitionBlurView = VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (transitionBlurView != null) {
            // The callback hides blur layer 4 on the view captured here.
            mBlurAnim = transitionBlurView.animateBlurView(4, startClarity, endClarity, duration, interpolator,
                    () -> {
                        if (transitionBlurView != null) {
                            transitionBlurView.hide(4);
                        }
                    });
            mBlurAnim.start();
        }
        // The colour lock is taken on show and released on hide, so each show must be matched by a
        // hide.
        if (mSupportDynamicBlur) {
            DynamicBlurHelper dynamicBlurHelper = DynamicBlurHelper.get(mContext);
            if (show) {
                dynamicBlurHelper.acquireColorLock();
            } else {
                dynamicBlurHelper.releaseColorLock();
            }
        }
    }

    /**
     * Builds a spring toward scale from mCurrentLauncherScale. The first lambda re-applies the
     * home-stack pivot and then scales the launcher with each value; the second clears
     * mLauncherScaleAnim.
     */
    private void createLauncherScaleAnimController(float scale) {
        SpringForce springProperty = new SpringForce(scale).b(1f).a(200f);
        mLauncherScaleAnim = new SpringAnimation(new FloatValueHolder())
                .a(mCurrentLauncherScale)
                .e(0.002f).a(springProperty)
                .a((animation, value, velocity) -> {
                    if (mLauncherInterface != null) {
                        mLauncherInterface.pivotLauncher(mCurrentLauncherState, mHomeStackBounds.centerX(), mHomeStackBounds.centerY());
                        mLauncherInterface.scaleLauncher(mCurrentLauncherState, value);
                    }
                }).a((animation, canceled, value, velocity) -> mLauncherScaleAnim = null);
        mLauncherScaleAnim.a();
    }

    @Override
    public void onMotionPauseChanged(boolean isPaused) {
        LogUtils.i(TAG, "onMotionPauseChanged: isPaused=" + isPaused);
        // While Mirafen is moving, this processor ignores the gesture entirely.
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
        if (mMirafenMoving) {
            return;
        }
        if (disableSwipe()) {
            return;
        }
    }

    @Override
    public void onGestureStarted(GestureSwipeDirection swipeDirection) {
        LogUtils.i(TAG, "onGestureStarted: swipeDirection=" + swipeDirection);
        // Stored before the early returns because disableSwipe and dismissMiraFen read the
        // direction.
        mSwipeDirection = swipeDirection;
        if (mMirafenMoving) {
            return;
        }
        if (disableSwipe()) {
            return;
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.boost(1000);
        }
        dismissMiraFen();
        // For a horizontal swipe the recents task is placed on the full home-stack rect at once,
        // so the drag starts from full size, and recents are loaded without the pause haptics.
        if (swipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL) {
            // prepare recents for animation
            if (mOverviewInterface != null) {
                mOverviewInterface.updateCurrentTaskBounds(mHomeStackBounds, -1, 1f);
            }
            makeRecentsVisible(false);
        }
        // The broadcast is sent off the calling thread.
        BackgroundExecutor.get().submit(() ->
                mContext.sendBroadcast(new Intent("com.vivo.upslide.intent.action.GESTURE_START"))
        );
    }

    @Override
    public void updateCurrentAppBounds(float progress, RectF currentBounds) {
        if (mMirafenMoving) {
            return;
        }
        if (disableSwipe()) {
            return;
        }
        if (mIsRecentsEmpty) {
            return;
        }
        mCurrentVirtualBounds.set(currentBounds);
        // The rect is moved right by the task spacing scaled by its width ratio. With spacing 40,
        // a home width of 1080 and a current width of 540, it moves 20 px.
        mCurrentVirtualBounds.offset(mSpaceBetweenTasks * ((currentBounds.width() / mHomeStackBounds.width())), 0);
        if (!mPreventLauncherScale && mLauncherInterface != null) {
            mLauncherInterface.pivotLauncher(mCurrentLauncherState, mHomeStackBounds.centerX(), mHomeStackBounds.centerY());
            // The scale eases from 1 down to 0.85. At progress 0.5, the decelerate curve gives 1 -
            // 0.5² = 0.75, so the scale is 1 - 0.15 × 0.75 = 0.8875.
            float scaleFactor = 1.0f - (0.15f * new DecelerateInterpolator().getInterpolation(progress));
            mCurrentLauncherScale = scaleFactor;
            mLauncherInterface.scaleLauncher(mCurrentLauncherState, scaleFactor);
        }
        if (mOverviewInterface != null) {
            mOverviewInterface.updateCurrentTaskBounds(mCurrentVirtualBounds, -1, 1f);
        }
    }

    @Override
    public void onGestureEnd(GestureEndTarget endTarget, float velocityPxPerMs, float currentShiftYAdjustment) {
        LogUtils.i(TAG, "onGestureEnd: endTarget=" + endTarget);
        // Only the first end per gesture proceeds; a tap or an earlier end has already cleared the
        // flag.
        if (mDurringGesture) {
            mDurringGesture = false;
        } else {
            LogUtils.i(TAG, "onGestureEnd: has ended.");
            return;
        }
        if (mMirafenMoving) {
            LogUtils.i(TAG, "onGestureEnd: Mirafen is moving.");
            return;
        }
        if (disableSwipe()) {
            return;
        }
        if (mIsRecentsEmpty) {
            LogUtils.i(TAG, "onGestureEnd: Recents is empty.");
            return;
        }
        if (mLauncherInterface != null) {
            mLauncherInterface.boost(1000);
        }
        // Each fallback forces HOME. Because a null overview always means HOME, the PREV_APP
        // branch below can dereference mOverviewInterface.
        if (!mHasReloadTask) {
            LogUtils.i(TAG, "onGestureEnd: has not reloaded task. go home.");
            endTarget = GestureEndTarget.HOME;
        }
        if (mOverviewInterface == null) {
            LogUtils.i(TAG, "onGestureEnd: mOverviewInterface == null. go home.");
            endTarget = GestureEndTarget.HOME;
        }
        if (mLauncherInterface != null) {
            if (!mLauncherInterface.isLauncherVisible()) {
                LogUtils.i(TAG, "onGestureEnd: launcher is not visible. go home.");
                endTarget = GestureEndTarget.HOME;
            }
        }

        if (endTarget == GestureEndTarget.HOME) {
            // When recents were loaded, the blur is reversed, which releases the colour lock, and
            // recents detach from the task.
            if (mHasReloadTask) {
                performBlurAnimation(false);
                if (mOverviewInterface != null) {
                    mOverviewInterface.detachFromCurrentTask(-1);
                    mOverviewInterface.onEnterHome();
                }

            } else if (!mDownInMirafen) {
                if (mLauncherInterface != null
                        && mLauncherInterface.getLauncherState() == 0
                        && mLauncherInterface.getLauncherPageIndex() == 0
                        && SysUINavigationMode.INSTANCE.get(mContext).isOneSlicesGestureMode()) {
                    Utilities.goHomeWithoutVibrate(true);
                } else {
                    NavigationEventInjectHelper.getInstance(mContext).goHome();
                }
            }
            // Every HOME path springs the launcher back to full size from the last drag scale.
            createLauncherScaleAnimController(1.0f);
            VivoLauncherHelper.INSTANCE.get(mContext).onLauncherGestureEndToHome();
            if (mLauncherInterface != null) {
                mLauncherInterface.releaseCPULimitPerformance();
            }
        } else if (endTarget == GestureEndTarget.RECENTS) {
            // This may run later from mRecentsPreparedAction, so it fetches the overview service
            // again and goes home if the service is still missing.
            Runnable enterAction = new Runnable() {
                @Override
                public void run() {
                    if (mOverviewInterface == null) {
                        mOverviewInterface = ServiceHolder.provideOverviewService();
                    }

                    RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, true);
                    if (mOverviewInterface == null) {
                        LogUtils.w(TAG, "overviewInterface is null, so go home!");
                        NavigationEventInjectHelper.getInstance(mContext).goHome();
                        return;
                    }
                    // The returned controller is driven by a 0 to 1 animator, which sets its play
                    // fraction on each frame.
                    final AnimatorPlaybackController playback = mOverviewInterface.enterStandardRecents(false, false);
                    final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

                    animator.addUpdateListener(anim -> {
                        playback.setPlayFraction((float) anim.getAnimatedValue());
                    });
                    boolean is60Hz = VivoUpdateMonitor.getInstance(mContext).getScreenRefreshRate() == 60;
                    // 400 ms for page layout or refresh rates other than 60 Hz, and 550 ms at 60
                    // Hz in the other layout.
                    final int duration = (mOverviewInterface.isPageLayout() || !is60Hz)
                            ? 400 : 550;
                    animator.setDuration(duration);
                    animator.setInterpolator(new PathInterpolator(
                            0.36f, 0.43f, 0.2f, 1F));
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            RecentsUtils.traceAsyncBegin("Launcher To Recents Animation", animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            RecentsUtils.traceAsyncEnd("Launcher To Recents Animation", animation);
                            if (mLauncherInterface != null) {
                                mLauncherInterface.releaseCPULimitPerformance();
                            }
                            if (mOverviewInterface != null) {
                                mOverviewInterface.onEnterStandardRecentsCompletely(true);
                            }
                        }
                    });
                    animator.start();
                    // Shrinks the launcher to 0.85 alongside the recents animation unless scaling
                    // was turned off for this gesture.
                    if (!mPreventLauncherScale) {
                        createLauncherScaleAnimController(LAUNCHER_PREPARE_SCALE);
                    }
                }
            };
            LogUtils.i(TAG, "onGestureEnd: RECENTS. mOverviewPrepared=" + mOverviewPrepared);
            // It runs now if the overview already reported ready; otherwise it is stored for
            // mRecentsPreparedAction, and onMotionDown clears any stale copy.
            if (mOverviewPrepared) {
                enterAction.run();
            } else {
                mEnterRecentsAction = enterAction;
            }
        } else if (endTarget == GestureEndTarget.PREV_APP) {
            // The target is one slot over: the home width plus the spacing, to the left in RTL.
            // With a width of 1080 and spacing 40, the rect moves 1120 px right.
            RectF targetBounds = new RectF(mHomeStackBounds);
            float spaceBetweenTask = mOverviewInterface.getSpaceSizeBetweenTasks(-1);
            targetBounds.offset(Utilities.isRtl(mContext.getResources())
                    ? -spaceBetweenTask - mHomeStackBounds.width()
                    : spaceBetweenTask + mHomeStackBounds.width(), 0);

            // This flag stays set through the launch and is cleared 40 ms after the task is
            // launched.
            SwipeSharedState.getInstance().duringStartNewTask = true;
            mLaunchAppAnim = new RectFSpringAnim(mCurrentVirtualBounds, targetBounds);
            // With bounce on, the centre springs use values below 1.0 (0.75 and 0.9); without it
            // they use 1.0.
            if (mLauncherToAppAnimationNeedBounce) {
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 0.75f, 150);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 0.9f, 300);
            } else {
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 1.0f, 150);
                mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 1.0f, 300);
            }
            mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 1.0f, 224);
            mLaunchAppAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 224);
            // The release velocity and a third of currentShiftYAdjustment seed the first two
            // spring velocities; the rest start at 0.
            mLaunchAppAnim.setSpringStartVelocity(velocityPxPerMs, currentShiftYAdjustment / 3, 0, 0, 0, 0);
            // Each spring frame moves the virtual task rect and pushes it to the overview.
            mLaunchAppAnim.addOnUpdateListener((anim, animatedRect, animatedVelocity, headingTaskClippedHeightProgress) -> {
                mCurrentVirtualBounds.set(animatedRect);
                mOverviewInterface.updateCurrentTaskBounds(mCurrentVirtualBounds, -1, 1f);
            });
            mLaunchAppAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the launcher scale is restored to 1 before the task is launched.
                    if (mLauncherInterface != null) {
                        mLauncherInterface.scaleLauncher(mCurrentLauncherState, 1f);
                        mLauncherInterface.releaseCPULimitPerformance();
                    }
                    mOverviewInterface.launchTask(-1, false, false, null);
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(
                            () -> SwipeSharedState.getInstance().duringStartNewTask = false, 40L);
                }
            });
            mLaunchAppAnim.start();
        }

        // An effectively final copy for the lambda; the broadcast carries the target after the
        // fallbacks, not the one passed in.
        final GestureEndTarget endPackage = endTarget;
        BackgroundExecutor.get().submit(() -> {
            Intent intent = new Intent("com.vivo.upslide.intent.action.GESTURE_END");
            intent.putExtra("end_target", endPackage.name);
            mContext.sendBroadcast(intent);
        });
    }

    /**
     * Read only when a PREV_APP end builds its spring, so the change applies from the next such
     * launch.
     */
    public void setBounce(boolean enable) {
        mLauncherToAppAnimationNeedBounce = enable;
    }

    /**
     * Only horizontal swipes are blocked when quick switch is disabled; vertical gestures still
     * proceed.
     */
    private boolean disableSwipe() {
        return mDisableQuickSwitch && mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL;
    }

    private boolean isMiraFenView() {
        return VivoLauncherHelper.INSTANCE.get(mContext).isInMirafen();
    }

    private boolean isMiraFenMoving() {
        return VivoLauncherHelper.INSTANCE.get(mContext).isMirafenMoving();
    }

    /**
     * Only acts when the gesture started in Mirafen; horizontal swipes fade it faster, 100 ms
     * against 250 ms.
     */
    private void dismissMiraFen() {
        if (!mDownInMirafen) {
            return;
        }
        // Stacking is set up before the fade starts. As the animator goes from 0 to 1 the Mirafen
        // alpha goes from 1 to 0, and mirafenToLauncher(false) is called when it ends.
        VivoLauncherHelper.INSTANCE.get(mContext).makeLauncherAndMirafenStackingInMirafen();
        mMiraFenDismissAnim = ValueAnimator.ofFloat(0f, 1f);
        mMiraFenDismissAnim.setDuration(mSwipeDirection == GestureSwipeDirection.SWIPE_DIRECTION_HORIZONTAL
                ? 100L
                : DURATION_MIRAFEN_DISMISS_ANIM);
        mMiraFenDismissAnim.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            VivoLauncherHelper.INSTANCE.get(mContext).alphaMirafen(1 - value);
        });
        mMiraFenDismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                VivoLauncherHelper.INSTANCE.get(mContext).mirafenToLauncher(false);
            }
        });
        mMiraFenDismissAnim.start();
    }
}
