/*
 * Builds, starts, retargets and stops the animations that move an app window when a gesture leaves
 * it. Rect springs carry the window to another app, home, a small window, split screen or a break
 * or track target, and a timed animator carries it to recents. Single-value springs drive launcher
 * scale and alpha, wallpaper scale, blur clarity and gesture or status bar alpha. Each start
 * method tunes an animation, bridges its callbacks to a caller listener, keeps it in a field and
 * starts it; the end, cancel, get and is methods then act on those fields. Most spring tuning is
 * read from the SelriLioProvider given to updateSelriLioProvider.
 */
package com.android.quickstep.gesture.otheractivity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Trace;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.Constants;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoLauncherOrWallpaperScaleHelper;
import com.android.quickstep.VivoSfAnimaHelper;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.GestureConfig;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.TraceUtils;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.utils.VivoSpringForce;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Keeps only the latest animation of each kind. Every start method overwrites its field without
 * stopping the animation already stored there, so a caller that needs the old one stopped must
 * call the matching cancel or end method first.
 */
public class VivoGestureAnimationController {
    private final static String TAG = "VivoGestureAnimationController";

    /**
     * Passed to setMinimumVisibleChange for the launcher scale spring in
     * startAppToHomeLauncherScaleAnim. It is twice the wallpaper value below.
     */
    private final static float MIN_VISIBLE_CHANGE_LAUNCHER_SCALE = 0.001f;
    /**
     * Minimum visible change for the wallpaper scale spring in startAppToHomeWallpaperScaleAnim.
     * It is half the launcher value, so the wallpaper spring works to finer steps.
     */
    private final static float MIN_VISIBLE_CHANGE_WALLPAPER_SCALE = 0.0005f;

    private static final float RECT_HEIGHT_CLIP_PROGRESS_DELAY_TIME_DECREMENT = 4.0f;

    private static final float RECT_HEIGHT_CLIP_PROGRESS_STIFFNESS_INCREMENT = 1.1f;

    private static final float MAX_VELOCITY_REFERENCE_VALUE = 25000f;

    /**
     * Returned by getCurrentRealStatusBarAlpha when no real status bar spring is running. It is
     * also written back into mCurrentRealStatusBarAlpha when that spring ends.
     */
    public final static float INVALID_REAL_STATUS_BAR_ALPHA = -1;

    /**
     * Latest app-to-app rect spring. Nothing clears it when the spring finishes, so
     * isAppToAppAnimRunning decides whether one is active, not a null check.
     */
    private RectFSpringAnim mAppToAppAnim;
    /**
     * Latest app-to-home rect spring. Its start may be handed to VivoSfAnimaHelper instead of
     * being called here, but it is stored either way.
     */
    private RectFSpringAnim mAppToHomeAnim;
    /**
     * Latest small-window rect spring. endAppToSmallWindowAnim fires its end callback by hand when
     * it is still running.
     */
    private RectFSpringAnim mAppToSmallWindowAnim;
    /**
     * Latest split-screen rect spring, set up the same way as the small-window one.
     */
    private RectFSpringAnim mAppToSplitScreenAnim;
    /**
     * Recents animator. Its own end callback sets it back to null, and ValueAnimator also fires
     * that callback after a cancel, so afterwards end and cancel calls do nothing.
     */
    private ValueAnimator mAppToRecentsAnim;

    /**
     * Launcher scale springs for X and Y. startAppToHomeLauncherScaleAnim stores one animation in
     * both fields, while setLauncherScaleViaLaunchAnim adopts two separate launch animations.
     */
    private VivoSpringAnimation mAppToHomeLauncherScaleAnimX;
    private VivoSpringAnimation mAppToHomeLauncherScaleAnimY;
    /**
     * Wallpaper scale spring. It is cleared on the main looper when a spring started here ends,
     * but not when it was adopted from a launch animation.
     */
    private VivoSpringAnimation mAppToHomeWallpaperScaleAnim;
    /**
     * Launcher alpha spring from startAppToHomeLauncherAlphaAnim. No retarget method writes this
     * field.
     */
    private VivoSpringAnimation mAppToHomeLauncherAlphaAnim;
    /**
     * Blur clarity spring, either started here or adopted by setDynamicBlurClarityViaLaunchAnim.
     */
    private VivoSpringAnimation mAppToHomeBlurClarityAnim;

    /**
     * Blur clarity spring for the showing direction. It has no main-looper hop and no async start.
     */
    private VivoSpringAnimation mShowingBlurClarityAnim;

    /**
     * Shared by startBreakAnim, startBreakAnimForSFAnim and startTrackAnim. isBreakAnimRunning,
     * both cancel methods and updateBreakAnimTargetRect act on whichever of these started last.
     */
    private RectFSpringAnim mBreakAnim;
    private Context mContext;

    /**
     * Source of spring damping, stiffness and timing values. It stays null until
     * updateSelriLioProvider runs, and most start and retarget methods dereference it without a
     * check, so they throw NullPointerException before that call. Only the two fake bar alpha
     * starters fall back to a stiffness of 300.
     */
    private SelriLioProvider mSelriLioProvider;

    /**
     * The current alpha of the real status bar while its alpha animation is running.
     */
    private float mCurrentRealStatusBarAlpha;

    /**
     * Fake bar alpha springs come from startFake*AlphaAnim or from the matching set*ViaLaunchAnim
     * method. Nothing clears them when they end.
     */
    private VivoSpringAnimation mFakeGestureBarAlphaAnim;
    private VivoSpringAnimation mFakeStatusBarAlphaAnim;
    private VivoSpringAnimation mRealGestureBarAlphaAnim;
    /**
     * Real bar alpha springs come from startReal*AlphaAnim or from the matching set*ViaLaunchAnim
     * method. The status bar spring also feeds mCurrentRealStatusBarAlpha through its update
     * listener.
     */
    private VivoSpringAnimation mRealStatusBarAlphaAnim;

    /**
     * Keeps the context used to reach per-context singletons such as VivoLauncherHelper,
     * VivoSfAnimaHelper, IconController and VivoDisplayHelper. No animation exists until a start
     * method runs.
     */
    public VivoGestureAnimationController(Context context) {
        mContext =  context;
    }

    /**
     * Gives a break spring one shared tuning, wires its callbacks, then stores it in mBreakAnim
     * and starts it. Every channel uses stiffness 2000 / EXIT_APP_VELOCITY_RATIO; if that ratio
     * were 2, the stiffness would be 1000. The position, width and height-clip springs use damping
     * 0.99, just under critical. Alpha and corner radius use 1.0.
     */
    private void processBreakAnimation(GestureAnimationListener listener,
            RectFSpringAnim breakAnim) {
        breakAnim.setAsyncMode(true);
        breakAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 0.99f,
                2000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        breakAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 0.99f,
                2000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        breakAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 0.99f,
                2000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        breakAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 0.99f,
                2000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        breakAnim.setSpringParams(RectFSpringAnim.RECT_ALPHA, 1.0f,
                2000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        breakAnim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS, 1.0f,
                2000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        // Passes the spring's rect, radius and alpha through unchanged. The app-to-app,
        // small-window and split-screen animations instead pin the radius or the alpha.
        breakAnim.addOnUpdateListener((progress, rect, cornerRadius, alpha) -> {
            if (listener != null) {
                listener.onUpdate(progress, rect, cornerRadius, alpha);
            }
        });
        // The BREAK_ANIMATION trace section opens on start and closes on end. Calling super in
        // each callback keeps AnimationSuccessListener's cancel bookkeeping. As a result,
        // onSuccess is reported only for a run that was not cancelled, and it reaches the listener
        // from inside super.onAnimationEnd, ahead of onEnd.
        breakAnim.addAnimatorListener(
                new AnimationSuccessListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.BREAK_ANIMATION);
                        super.onAnimationEnd(animation);
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        TraceUtils.asyncBegin(TraceUtils.TraceTag.BREAK_ANIMATION);
                        super.onAnimationStart(animation);
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onAnimationSuccess(Animator animator) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
        // The field is set before start, so callbacks fired during start already see this spring
        // through getBreakAnim and isBreakAnimRunning.
        mBreakAnim = breakAnim;
        mBreakAnim.start();
    }

    /**
     * Each cancel and end method follows the same shape. It logs the current field, returns
     * quietly when the field is null, and otherwise delegates to the animation, so it can be
     * called at any time.
     */
    public void cancelAppToAppAnim() {
        LogUtils.i(TAG, "cancelAppToAppAnim: mAppToAppAnim=" + mAppToAppAnim);
        if (mAppToAppAnim == null) {
            return;
        }
        mAppToAppAnim.cancel();
    }

    public void cancelAppToHomeAnim() {
        LogUtils.i(TAG, "cancelAppToHomeAnim: mAppToHomeAnim=" + mAppToHomeAnim);
        if (mAppToHomeAnim == null) {
            return;
        }
        mAppToHomeAnim.cancel();
    }

    public void cancelAppToRecentsAnim() {
        LogUtils.i(TAG, "cancelAppToRecentsAnim: mAppToRecentsAnim=" + mAppToRecentsAnim);
        if (mAppToRecentsAnim == null) {
            return;
        }
        mAppToRecentsAnim.cancel();
    }

    /**
     * Both this method and cancelBreakLegacyAnim reach mBreakAnim, which may hold a track spring
     * as well as a break spring. This one calls cancel, and the legacy method calls
     * RectFSpringAnim.cancelLegacy.
     */
    public void cancelBreakAnim() {
        LogUtils.i(TAG, "cancelBreakAnim: mBreakAnim=" + mBreakAnim);
        if (mBreakAnim == null) {
            return;
        }
        mBreakAnim.cancel();
    }

    public void cancelBreakLegacyAnim() {
        LogUtils.i(TAG, "cancelBreakLegacyAnim: mBreakAnim=" + mBreakAnim);
        if (mBreakAnim == null) {
            return;
        }
        mBreakAnim.cancelLegacy();
    }

    public void endAppToAppAnim() {
        LogUtils.i(TAG, "endAppToAppAnim: mAppToAppAnim=" + mAppToAppAnim);
        if (mAppToAppAnim == null) {
            return;
        }
        mAppToAppAnim.end();
    }

    public void endAppToHomeAnim() {
        LogUtils.i(TAG, "endAppToHomeAnim: mAppToHomeAnim=" + mAppToHomeAnim);
        if (mAppToHomeAnim == null) {
            return;
        }
        mAppToHomeAnim.end();
    }

    /**
     * Each skip-to-end method acts only when the spring exists, is running and reports
     * canSkipToEnd. Otherwise it does nothing, so a finished, never-started or non-skippable
     * spring is left alone.
     */
    public void endAppToHomeBlurClarityAnim() {
        if (mAppToHomeBlurClarityAnim != null && mAppToHomeBlurClarityAnim.isRunning()
                && mAppToHomeBlurClarityAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endAppToHomeDynamicBlurClarityAnim");
            mAppToHomeBlurClarityAnim.skipToEnd();
        }
    }

    public void endAppToHomeLauncherAlphaAnim() {
        if (mAppToHomeLauncherAlphaAnim != null && mAppToHomeLauncherAlphaAnim.isRunning()
                && mAppToHomeLauncherAlphaAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endAppToHomeLauncherAlphaAnim");
            mAppToHomeLauncherAlphaAnim.skipToEnd();
        }
    }

    /**
     * After startAppToHomeLauncherScaleAnim, X and Y name the same spring, which is then asked to
     * skip twice. After setLauncherScaleViaLaunchAnim they are two separate springs, and each is
     * skipped on its own check.
     */
    public void endAppToHomeLauncherScaleAnim() {
        if (mAppToHomeLauncherScaleAnimX != null && mAppToHomeLauncherScaleAnimX.isRunning()
                && mAppToHomeLauncherScaleAnimX.canSkipToEnd()) {
            LogUtils.i(TAG, "endAppToHomeLauncherScaleAnim");
            mAppToHomeLauncherScaleAnimX.skipToEnd();
        }
        if (mAppToHomeLauncherScaleAnimY != null && mAppToHomeLauncherScaleAnimY.isRunning()
                && mAppToHomeLauncherScaleAnimY.canSkipToEnd()) {

            mAppToHomeLauncherScaleAnimY.skipToEnd();
        }
    }

    public void endAppToHomeWallpaperScaleAnim() {
        if (mAppToHomeWallpaperScaleAnim != null && mAppToHomeWallpaperScaleAnim.isRunning()
                && mAppToHomeWallpaperScaleAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endAppToHomeWallpaperScaleAnim");
            mAppToHomeWallpaperScaleAnim.skipToEnd();
        }
    }

    public void endAppToRecentsAnim() {
        LogUtils.i(TAG, "endAppToRecentsAnim: mAppToRecentsAnim=" + mAppToRecentsAnim);
        if (mAppToRecentsAnim == null) {
            return;
        }
        mAppToRecentsAnim.end();
    }

    /**
     * When the spring is still running, its end callback is fired by hand and the spring is
     * released before end() is called. A spring that has already finished only gets end().
     */
    public void endAppToSmallWindowAnim() {
        LogUtils.i(TAG, "endAppToSmallWindowAnim: mAppToSmallWindowAnim=" + mAppToSmallWindowAnim);
        if (mAppToSmallWindowAnim == null) {
            return;
        }
        if (mAppToSmallWindowAnim.isRunning()) {
            mAppToSmallWindowAnim.callOnAnimationEnd();
            mAppToSmallWindowAnim.release();
        }
        mAppToSmallWindowAnim.end();
    }

    public void endAppToSplitScreenAnim() {
        LogUtils.i(TAG, "endAppToSplitScreenAnim: mAppToSplitScreenAnim=" + mAppToSplitScreenAnim);
        if (mAppToSplitScreenAnim == null) {
            return;
        }
        mAppToSplitScreenAnim.end();
    }

    public void endFakeGestureBarAlphaAnim() {
        if (mFakeGestureBarAlphaAnim != null && mFakeGestureBarAlphaAnim.isRunning()
                && mFakeGestureBarAlphaAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endFakeGestureBarAlphaAnim");
            mFakeGestureBarAlphaAnim.skipToEnd();
        }
    }

    public void endFakeStatusBarAlphaAnim() {
        if (mFakeStatusBarAlphaAnim != null && mFakeStatusBarAlphaAnim.isRunning()
                && mFakeStatusBarAlphaAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endFakeStatusBarAlphaAnim");
            mFakeStatusBarAlphaAnim.skipToEnd();
        }
    }

    public void endRealGestureBarAlphaAnim() {
        if (mRealGestureBarAlphaAnim != null && mRealGestureBarAlphaAnim.isRunning()
                && mRealGestureBarAlphaAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endRealGestureBarAlphaAnim");
            mRealGestureBarAlphaAnim.skipToEnd();
        }
    }

    /**
     * The log line runs even when there is nothing to skip, unlike the other skip-to-end methods,
     * which log only when they act.
     */
    public void endRealStatusBarAlphaAnim() {
        LogUtils.i(TAG, "endRealStatusBarAlphaAnim");
        if (mRealStatusBarAlphaAnim != null && mRealStatusBarAlphaAnim.isRunning()
                && mRealStatusBarAlphaAnim.canSkipToEnd()) {
            mRealStatusBarAlphaAnim.skipToEnd();
        }
    }

    public void endShowingBlurClarityAnim() {
        if (mShowingBlurClarityAnim != null && mShowingBlurClarityAnim.isRunning()
                && mShowingBlurClarityAnim.canSkipToEnd()) {
            LogUtils.i(TAG, "endShowingBlurClarityAnim");
            mShowingBlurClarityAnim.skipToEnd();
        }
    }

    public RectFSpringAnim getAppToAppAnim() {
        return mAppToAppAnim;
    }

    public RectFSpringAnim getAppToHomeAnim() {
        return mAppToHomeAnim;
    }

    public VivoSpringAnimation getAppToHomeBlurClarityAnim() {
        return mAppToHomeBlurClarityAnim;
    }

    public VivoSpringAnimation getAppToHomeLauncherAlphaAnim() {
        return mAppToHomeLauncherAlphaAnim;
    }

    public VivoSpringAnimation getAppToHomeLauncherScaleAnimX() {
        return mAppToHomeLauncherScaleAnimX;
    }

    public VivoSpringAnimation getAppToHomeLauncherScaleAnimY() {
        return mAppToHomeLauncherScaleAnimY;
    }

    public VivoSpringAnimation getAppToHomeWallpaperScaleAnim() {
        return mAppToHomeWallpaperScaleAnim;
    }

    public ValueAnimator getAppToRecentsAnim() {
        return mAppToRecentsAnim;
    }

    public RectFSpringAnim getBreakAnim() {
        return mBreakAnim;
    }

    /**
     * While the real status bar spring runs, returns the alpha last written by its update
     * listener. Otherwise returns -1 (INVALID_REAL_STATUS_BAR_ALPHA), including before any spring
     * has been started.
     */
    public float getCurrentRealStatusBarAlpha() {
        if (mRealStatusBarAlphaAnim != null && mRealStatusBarAlphaAnim.isRunning()) {
            return mCurrentRealStatusBarAlpha;
        }
        return INVALID_REAL_STATUS_BAR_ALPHA;
    }

    public VivoSpringAnimation getFakeGestureBarAlphaAnim() {
        return mFakeGestureBarAlphaAnim;
    }

    public VivoSpringAnimation getFakeStatusBarAlphaAnim() {
        return mFakeStatusBarAlphaAnim;
    }

    public VivoSpringAnimation getRealGestureBarAlphaAnim() {
        return mRealGestureBarAlphaAnim;
    }

    public VivoSpringAnimation getRealStatusBarAlphaAnim() {
        return mRealStatusBarAlphaAnim;
    }

    public VivoSpringAnimation getShowingBlurClarityAnim() {
        return mShowingBlurClarityAnim;
    }

    /**
     * Running checks treat a missing animation as not running. Rect spring fields are not cleared
     * when the spring finishes, so isRunning is what decides.
     */
    public boolean isAppToAppAnimRunning() {
        return mAppToAppAnim != null && mAppToAppAnim.isRunning();
    }

    public boolean isAppToHomeAnimRunning() {
        return mAppToHomeAnim != null && mAppToHomeAnim.isRunning();
    }

    public boolean isAppToRecentsAnimRunning() {
        return mAppToRecentsAnim != null && mAppToRecentsAnim.isRunning();
    }

    public boolean isBreakAnimRunning() {
        return mBreakAnim != null && mBreakAnim.isRunning();
    }

    /**
     * 复用正在运行的启动动画，将其调整到新的结束值，动画结束后在主线程执行uiRunnable
     * @param launcherInterface Launcher的代理对象
     * @param finalCornerRad 动画的结束清晰度
     * @param uiRunnable 动画结束要执行的操作
     * @return 是否复用了正在运行的启动动画
     */
    public boolean setDynamicBlurClarityViaLaunchAnim(ILauncherInterface launcherInterface,
            float finalCornerRad, Runnable uiRunnable) {
        // Returns false, with no field changed, when the launcher interface is null, there is no
        // launch info, or the clarity spring is missing or no longer running.
        if (launcherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = launcherInterface.getAppLaunchInfo();
        VivoSpringAnimation dynamicBlurClarityAnim = appLaunchInfo != null
                ? appLaunchInfo.dynamicBlurClarityAnim : null;
        if (dynamicBlurClarityAnim == null || !dynamicBlurClarityAnim.isRunning()) {
            return false;
        }
        // The running spring is retuned to the same clarity damping and stiffness that
        // startAppToHomeBlurClarityAnim uses. A retargeted launch spring therefore settles like
        // one started here.
        dynamicBlurClarityAnim.getSpring()
                .setDampingRatio(mSelriLioProvider.getRectDynamicBlurClarityDumpingRatio())
                .setStiffness(mSelriLioProvider.getRectDynamicBlurClarityStiffness());
        // animateToFinalPosition on a running spring keeps its current value and velocity and only
        // moves the target, so the value does not jump. The argument named finalCornerRad is used
        // as the clarity target.
        dynamicBlurClarityAnim.animateToFinalPosition(finalCornerRad);
        // Each call adds another end listener, so two calls on one spring run both runnables when
        // it ends. The canceled flag is ignored, so a cancel also triggers the runnable, after a
        // hop to the main looper.
        dynamicBlurClarityAnim.addEndListener((animation, canceled, value, velocity) ->
                VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        }));
        // Adopting the launch spring into this field makes endAppToHomeBlurClarityAnim and
        // getAppToHomeBlurClarityAnim act on it as if it had been started here.
        mAppToHomeBlurClarityAnim = dynamicBlurClarityAnim;
        return true;
    }

    /**
     * 复用正在运行的启动动画，将其调整到新的结束值，动画结束后在主线程执行uiRunnable
     * @param launcherInterface Launcher的代理对象
     * @param finalAlpha 动画的结束透明度
     * @param uiRunnable 动画结束要执行的操作
     * @return 是否复用了正在运行的启动动画
     */
    public boolean setFakeGestureBarAlphaViaLaunchAnim(ILauncherInterface launcherInterface,
            float finalAlpha, Runnable uiRunnable) {
        if (launcherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = launcherInterface.getAppLaunchInfo();
        VivoSpringAnimation fakeGestureBarAlphaAnim = appLaunchInfo != null
                ? appLaunchInfo.fakeGestureBarAlphaAnim : null;
        if (fakeGestureBarAlphaAnim == null || !fakeGestureBarAlphaAnim.isRunning()) {
            return false;
        }
        // Damping is fixed at 1.0 and only the stiffness comes from the provider. This matches
        // startFakeGestureBarAlphaAnim when a provider is set.
        fakeGestureBarAlphaAnim.getSpring()
                .setStiffness(mSelriLioProvider.getFakeGestureBarAlphaStiffness())
                .setDampingRatio(1.0f);
        fakeGestureBarAlphaAnim.animateToFinalPosition(finalAlpha);
        // uiRunnable is posted to the main looper when the spring ends or is cancelled. A null
        // runnable is allowed and simply skipped.
        fakeGestureBarAlphaAnim.addEndListener((animation, canceled, value, velocity) ->
                VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        }));
        // Adopting the spring lets endFakeGestureBarAlphaAnim skip the launch spring to its end.
        mFakeGestureBarAlphaAnim = fakeGestureBarAlphaAnim;
        return true;
    }

    /**
     * 复用正在运行的启动动画，将其调整到新的结束值，动画结束后在主线程执行uiRunnable
     * @param launcherInterface Launcher的代理对象
     * @param finalAlpha 动画的结束透明度
     * @param uiRunnable 动画结束要执行的操作
     * @return 是否复用了正在运行的启动动画
     */
    public boolean setFakeStatusBarAlphaViaLaunchAnim(ILauncherInterface launcherInterface,
            float finalAlpha, Runnable uiRunnable) {
        if (launcherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = launcherInterface.getAppLaunchInfo();
        VivoSpringAnimation fakeStatusBarAlphaAnim = appLaunchInfo != null
                ? appLaunchInfo.fakeStatusBarAlphaAnim : null;
        if (fakeStatusBarAlphaAnim == null || !fakeStatusBarAlphaAnim.isRunning()) {
            return false;
        }
        // The status bar variant reads its own provider stiffness but keeps the same fixed damping
        // of 1.0 as the gesture bar variant.
        fakeStatusBarAlphaAnim.getSpring()
                .setStiffness(mSelriLioProvider.getFakeStatusBarAlphaStiffness())
                .setDampingRatio(1.0f);
        fakeStatusBarAlphaAnim.animateToFinalPosition(finalAlpha);
        fakeStatusBarAlphaAnim.addEndListener((animation, canceled, value, velocity) ->
                VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        }));
        mFakeStatusBarAlphaAnim = fakeStatusBarAlphaAnim;
        return true;
    }

    /**
     * 立即调整Launcher的ScaleAnim
     * 复用正在运行的启动动画，将其调整到新的结束值，动画结束后在主线程执行uiRunnable
     * @param launcherInterface Launcher的代理对象
     * @param finalScale 动画的结束scale值
     * @param uiRunnable 动画结束要执行的操作
     * @return 是否复用了正在运行的启动动画
     */
    public boolean setLauncherScaleViaLaunchAnim(ILauncherInterface launcherInterface,
            float finalScale, Runnable uiRunnable) {
        if (launcherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = launcherInterface.getAppLaunchInfo();
        VivoSpringAnimation launcherScaleXAnim = appLaunchInfo != null
                ? appLaunchInfo.launcherScaleXAnim : null;
        VivoSpringAnimation launcherScaleYAnim = appLaunchInfo != null
                ? appLaunchInfo.launcherScaleYAnim : null;
        // Both axes must be present and running. If either is missing or stopped, neither is
        // retargeted and false is returned.
        if (launcherScaleXAnim == null || !launcherScaleXAnim.isRunning()
                || launcherScaleYAnim == null || !launcherScaleYAnim.isRunning()) {
            return false;
        }
        // Both axes get the same damping, stiffness and target as the launcher scale spring
        // started by startAppToHomeLauncherScaleAnim.
        launcherScaleXAnim.getSpring()
                .setDampingRatio(mSelriLioProvider.getRectLauncherScaleDampingRatio())
                .setStiffness(mSelriLioProvider.getRectLauncherScaleStiffness());
        launcherScaleXAnim.animateToFinalPosition(finalScale);
        launcherScaleYAnim.getSpring()
                .setDampingRatio(mSelriLioProvider.getRectLauncherScaleDampingRatio())
                .setStiffness(mSelriLioProvider.getRectLauncherScaleStiffness());
        launcherScaleYAnim.animateToFinalPosition(finalScale);
        // Only the X spring carries uiRunnable, so the runnable runs when X ends, whether or not Y
        // has ended.
        launcherScaleXAnim.addEndListener((animation, canceled, value, velocity) ->
                VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        }));
        // Here the X and Y fields name two different animations, unlike after
        // startAppToHomeLauncherScaleAnim.
        mAppToHomeLauncherScaleAnimX = launcherScaleXAnim;
        mAppToHomeLauncherScaleAnimY = launcherScaleYAnim;
        return true;
    }

    /**
     * 复用正在运行的启动动画，将其调整到新的结束值，动画结束后执行uiRunnable
     * @param launcherInterface Launcher的代理对象
     * @param finalAlpha 动画的结束透明度
     * @param uiRunnable 动画结束要执行的操作
     * @return 是否复用了正在运行的启动动画
     */
    public boolean setRealGestureBarAlphaViaLaunchAnim(ILauncherInterface launcherInterface,
            float finalAlpha, Runnable uiRunnable) {
        if (launcherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = launcherInterface.getAppLaunchInfo();
        VivoSpringAnimation realGestureBarAlphaAnim = appLaunchInfo != null
                ? appLaunchInfo.realGestureBarAlphaAnim : null;
        if (realGestureBarAlphaAnim == null || !realGestureBarAlphaAnim.isRunning()) {
            return false;
        }
        // Stiffness 200 / EXIT_APP_VELOCITY_RATIO is the value startAppToHomeLauncherAlphaAnim
        // uses, not the fixed 300 of startRealGestureBarAlphaAnim.
        realGestureBarAlphaAnim.getSpring()
                .setStiffness(200.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO).setDampingRatio(1.0f);
        realGestureBarAlphaAnim.animateToFinalPosition(finalAlpha);
        // Unlike the fake bar and scale variants, uiRunnable runs directly on whichever thread
        // ends the spring, with no main-looper hop.
        realGestureBarAlphaAnim.addEndListener((animation, canceled, value, velocity) -> {
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        });
        // Adopted into the field. Unlike a spring from startRealGestureBarAlphaAnim, nothing
        // clears the field when this spring ends.
        mRealGestureBarAlphaAnim = realGestureBarAlphaAnim;
        return true;
    }

    /**
     * 复用正在运行的启动动画，将其调整到新的结束值，动画结束后执行uiRunnable
     * @param launcherInterface Launcher的代理对象
     * @param finalAlpha 动画的结束透明度
     * @param uiRunnable 动画结束要执行的操作
     * @return 是否复用了正在运行的启动动画
     */
    public boolean setRealStatusBarAlphaViaLaunchAnim(ILauncherInterface launcherInterface,
            float finalAlpha, Runnable uiRunnable) {
        if (launcherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = launcherInterface.getAppLaunchInfo();
        VivoSpringAnimation realStatusBarAlphaAnim = appLaunchInfo != null
                ? appLaunchInfo.realStatusBarAlphaAnim : null;
        if (realStatusBarAlphaAnim == null || !realStatusBarAlphaAnim.isRunning()) {
            return false;
        }
        realStatusBarAlphaAnim.getSpring()
                .setStiffness(200.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO).setDampingRatio(1.0f);
        realStatusBarAlphaAnim.animateToFinalPosition(finalAlpha);
        // The runnable runs on the spring's own thread, as in the real gesture bar variant.
        realStatusBarAlphaAnim.addEndListener((animation, canceled, value, velocity) -> {
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        });
        // Once adopted, getCurrentRealStatusBarAlpha and endRealStatusBarAlphaAnim treat this
        // spring as the running status bar spring.
        mRealStatusBarAlphaAnim = realStatusBarAlphaAnim;
        return true;
    }

    /**
     * 复用正在运行的启动动画，将其调整到新的结束值，动画结束后在主线程执行uiRunnable
     * @param launcherInterface Launcher的代理对象
     * @param finalScale 动画的结束scale值
     * @param uiRunnable 动画结束要执行的操作
     * @return 是否复用了正在运行的启动动画
     */
    public boolean setWallpaperScaleViaLaunchAnim(ILauncherInterface launcherInterface,
            float finalScale, Runnable uiRunnable) {
        if (launcherInterface == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = launcherInterface.getAppLaunchInfo();
        VivoSpringAnimation wallpaperScaleAnim = appLaunchInfo != null
                ? appLaunchInfo.wallpaperScaleAnim : null;
        if (wallpaperScaleAnim == null || !wallpaperScaleAnim.isRunning()) {
            return false;
        }
        // Stiffness and damping match the bouncing case of startAppToHomeWallpaperScaleAnim. The
        // fixed 800 of its non-bouncing case never applies to a retargeted spring.
        wallpaperScaleAnim.getSpring()
                .setStiffness(mSelriLioProvider.getRectWallpaperScaleStiffness())
                .setDampingRatio(mSelriLioProvider.getRectWallpaperScaleDampingRatio());
        wallpaperScaleAnim.animateToFinalPosition(finalScale);
        wallpaperScaleAnim.addEndListener((animation, canceled, value, velocity) ->
                VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
            if (uiRunnable != null) {
                uiRunnable.run();
            }
        }));
        mAppToHomeWallpaperScaleAnim = wallpaperScaleAnim;
        return true;
    }

    /**
     * Springs the window rect from initialRect to targetRect for a switch to another app. Damping
     * starts at 1.0 on every channel, and stiffness depends on which gesture axis dominates.
     * withHorizontalWL lowers some damping values to allow overshoot. The listener always sees
     * corner radius 0 and alpha 1.
     */
    public void startAppToAppAnim(boolean transformForDoubleGesture, boolean verticalDominant,
            RectF initialRect, RectF targetRect, float velX, float velY, boolean withHorizontalWL,
            GestureAnimationListener animListener) {
        LogUtils.i(TAG, "startAppToAppAnim - " +
                "transformForDoubleGesture: " + transformForDoubleGesture +
                ", startRectF: " + initialRect +
                ", targetRectF: " + targetRect +
                ", verticalMajor: " + verticalDominant +
                ", xVelPerSec: " + velX +
                ", yVelPerSec: " + velY +
                ", needBounce: " + withHorizontalWL);
        RectFSpringAnim rectFSpringAnim = new RectFSpringAnim(initialRect, targetRect);
        rectFSpringAnim.setAsyncMode(true);
        float centerXDamping = 1.00f;
        float centerYDamping = 1.00f;
        float widthDamping = 1.00f;
        float heightClipProgressDamping = 1.00f;

        float centerXStiffness;
        float centerYStiffness;
        float widthStiffness = 224.00f;
        float heightClipProgressStiffness = 224.00f;

        // In the vertical case, only the width slot (third, in the order used by
        // startAppToHomeAnim) gets a start velocity. It is velY halved when its magnitude is under
        // 5000 and divided by 3 otherwise. For example, velY 4000 gives 2000, and velY 6000 also
        // gives 2000. Centre Y is three times stiffer than centre X.
        if (verticalDominant) {
            rectFSpringAnim.setSpringStartVelocity(0, 0,
                    Math.abs(velY) < 5000 ? velY / 2 : velY / 3, 0, 0, 0);
            centerXStiffness = 200.00f;
            centerYStiffness = 600.00f;
        } else {
            // In the horizontal case, centre X keeps the full velX and centre Y gets a third of
            // velY; velY 900 gives 300. Both centres are softer than in the vertical case.
            rectFSpringAnim.setSpringStartVelocity(velX, velY / 3, 0, 0, 0, 0);
            centerXStiffness = 150.00f;
            centerYStiffness = 300.00f;
        }
        // With withHorizontalWL, vertical gestures let width and height clip overshoot at damping
        // 0.75. Horizontal gestures let the centres overshoot at 0.85 and 0.95. Every other
        // channel stays at 1.0.
        if (withHorizontalWL) {
            if (verticalDominant) {
                widthDamping = 0.75f;
                heightClipProgressDamping = 0.75f;
            } else {
                centerXDamping = 0.85f;
                centerYDamping = 0.95f;
            }
        }

        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, centerXDamping, centerXStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, centerYDamping, centerYStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, widthDamping, widthStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                heightClipProgressDamping, heightClipProgressStiffness);
        // Radius and alpha from the spring are dropped: the listener always receives 0 and 1.0.
        rectFSpringAnim.addOnUpdateListener((progress, rectF, cornerRadius, alpha) -> {
            if (animListener != null) {
                animListener.onUpdate(progress, rectF, 0, 1.0f);
            }
        });
        // Same callback bridge as the break spring, traced under APP_TO_APP_ANIMATION. A cancel is
        // forwarded to the listener as onCancel.
        rectFSpringAnim.addAnimatorListener(
                new AnimationSuccessListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (animListener != null) {
                            animListener.onCancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_APP_ANIMATION);
                        super.onAnimationEnd(animation);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_APP_ANIMATION);
                        super.onAnimationStart(animation);
                        if (animListener != null) {
                            animListener.onStart();
                        }
                    }

                    @Override
                    public void onAnimationSuccess(Animator animator) {
                        if (animListener != null) {
                            animListener.onSuccess();
                        }
                    }
                });
        // Stored before start, so callbacks fired during start see this spring through
        // getAppToAppAnim.
        mAppToAppAnim = rectFSpringAnim;
        rectFSpringAnim.start();
    }

    /**
     * Springs the window toward its home target with radius and alpha endpoints, using provider
     * tuning. isFullScreen zeroes the centre and width start velocities and swaps the centre
     * stiffnesses. stackBounds sets where the top centre ratio lands and how width velocity maps
     * to height-clip velocity. The spring is then either handed to VivoSfAnimaHelper or started
     * directly.
     */
    public void startAppToHomeAnim(boolean isFullScreen, RectF stackBounds,
            boolean isHomeTask, RectF initialRect, RectF targetRect, float startRadius,
            float endRadius, float startAlpha, float endAlpha, float velX, float velY,
            float widthVel, float heightVel, GestureAnimationListener animListener) {

        LogUtils.i(TAG, "startAppToHomeAnim: " +
                "startRectF=" + initialRect + ", " +
                "targetRectF=" + targetRect + ", " +
                "wVelPerSec=" + widthVel + ", " +
                "hVelPerSec=" + heightVel + ", " +
                "startCornerRadius=" + startRadius + ", " +
                "endCornerRadius=" + endRadius + ", " +
                "isRectForLandscape=" + isFullScreen + ", " +
                "homeStackBounds=" + stackBounds);
        RectFSpringAnim rectFSpringAnim = new RectFSpringAnim(initialRect, targetRect, startRadius,
                endRadius, startAlpha, endAlpha);
        rectFSpringAnim.setAsyncMode(true);

        // The fraction of the stack height at which the target centre sits, clamped to 0..1.
        // Taking max(1, height) keeps a zero-height stack from dividing by zero. A target centre Y
        // of 600 in a 2400-high stack gives 0.25.
        float targetFraction = Math.min(1f, Math.max(0f,
                targetRect.centerY() / Math.max(1, stackBounds.height())));
        float xSpeed = 0;
        float ySpeed = 0;
        // Width velocity scaled by the provider ratio. It also feeds the height-clip velocity
        // computed further down.
        float wSpeed = widthVel
                * mSelriLioProvider.getRectStartVelocityWidthRatio();
        float hSpeed = heightVel;


        // d + (1 - d) * 1.0 works out to 1.0 for any provider value d; for example, 0.8 + 0.2 *
        // 1.0 = 1.0. So outside full screen, both centres and the width are critically damped,
        // while the height clip keeps its provider ratio.
        float centerXDamping = mSelriLioProvider.getRectCenterXDampingRatio()
                + ((1.00f - mSelriLioProvider.getRectCenterXDampingRatio())
                * 1.0f);
        float centerYDamping = mSelriLioProvider.getRectCenterYDampingRatio()
                + ((1.00f - mSelriLioProvider.getRectCenterYDampingRatio())
                * 1.0f);
        float widthDamping = mSelriLioProvider.getRectWidthDampingRatio()
                + ((1.00f - mSelriLioProvider.getRectWidthDampingRatio())
                * 1.0f);
        float heightClipProgressDamping = mSelriLioProvider
                .getRectHeightClipProgressDampingRatio();

        float centerXStiffness = mSelriLioProvider.getRectCenterXStiffness();
        float centerYStiffness = mSelriLioProvider.getRectCenterYStiffness();
        float widthStiffness = mSelriLioProvider.getRectWidthStiffness();
        float heightClipProgressStiffness = mSelriLioProvider.getRectHeightClipProgressStiffness();

        // The progress after which the window alpha is released to follow its spring (see the
        // update listener below).
        float appAlphaStartTimeRatio =  mSelriLioProvider.getCloseappAlphaStartRatio();
        float heightClipProgressMinVisibleChange =
                mSelriLioProvider.getHeightClipProgressMinVisibleChange();
        // Full screen resets damping to the raw provider ratios, which can be below 1.0 and so
        // allow overshoot that the non-full-screen case does not.
        if (isFullScreen) {
            centerXDamping = mSelriLioProvider.getRectCenterXDampingRatio();
            centerYDamping = mSelriLioProvider.getRectCenterYDampingRatio();
            widthDamping = mSelriLioProvider.getRectWidthDampingRatio();
            heightClipProgressDamping = mSelriLioProvider.getRectHeightClipProgressDampingRatio();

            // centerX 与 centerY 的刚度互换
            centerYStiffness = mSelriLioProvider.getRectCenterXStiffness();
            centerXStiffness = mSelriLioProvider.getRectCenterYStiffness();
            widthStiffness = mSelriLioProvider.getRectWidthStiffness();
            heightClipProgressStiffness =
                    mSelriLioProvider.getRectHeightClipProgressStiffness();
        }

        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, centerXDamping, centerXStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, centerYDamping, centerYStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, widthDamping, widthStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                heightClipProgressDamping, heightClipProgressStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_ALPHA,
                mSelriLioProvider.getRectAlphaDampingRatio(),
                mSelriLioProvider.getRectAlphaStiffness());
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS,
                mSelriLioProvider.getRectCornerRadiusDampingRatio(),
                mSelriLioProvider.getRectCornerRadiusStiffness());

        // isHomeTask decides whether the spring uses its default target rect. The height clip
        // waits for the provider's start delay before it moves.
        rectFSpringAnim.setUseDefaultTargetRectF(isHomeTask);
        rectFSpringAnim.setHeightClipProgressStartDelayTime(mSelriLioProvider
                .getRectHeightClipProgressStartDelayTime());

        // Full screen pins the top centre ratio at 0.5 and zeroes the centre and width velocities.
        // Otherwise the ratio grows as the target sits higher, from 0.5 with the target at the
        // bottom to 0.8 at the top. The example fraction 0.25 gives 0.5 + 0.75 * 0.3 = 0.725.
        if (isFullScreen) {
            rectFSpringAnim.setScreenTopCenterRatio(0.5f);
            xSpeed = ySpeed = wSpeed = 0;
        } else {
            rectFSpringAnim.setScreenTopCenterRatio(0.5f
                    + (1.0f - targetFraction) * 0.3f);
            // The divisors are floored at 0.5 and 0.1, so a small or zero provider ratio cannot
            // make the velocity grow without bound. A Y ratio of 0.2 still divides by 0.5, which
            // doubles velY.
            ySpeed = (float) (velY
                    / Math.max(0.5, mSelriLioProvider.getRectStartVelocityCenteryRatio()));
            xSpeed = (float) (velX
                    / Math.max(0.1, mSelriLioProvider.getRectStartVelocityCenterxRatio()));
        }
        // Only the fourth channel, the height clip, receives a provider minimum visible change
        // here. The other slots are passed 0.
        rectFSpringAnim.setSpringMinimumVisibleChange(0,0,0,heightClipProgressMinVisibleChange,0,0);
        if (stackBounds.width() != 0) {
            // 高度速度取宽度速度相对于栈宽度的比例，超出范围时置零
            hSpeed = wSpeed / stackBounds.width();
            // For example, wSpeed -3000 over a 1080-wide stack gives about -2.78, which is kept.
            // Any positive result, or any result below -30, becomes 0. A zero-width stack skips
            // this step and leaves hSpeed at heightVel. In full screen wSpeed is already 0, so a
            // non-zero width gives hSpeed 0.
            if (hSpeed > 0 || hSpeed < -30) {
                hSpeed = 0;
            }
        }
        // Velocity order is centre X, centre Y, width, height clip; the last two slots get 0.
        rectFSpringAnim.setSpringStartVelocity(xSpeed, ySpeed, wSpeed, hSpeed, 0, 0);
        // Alpha is put under manual delay and released from the update listener once progress
        // passes appAlphaStartTimeRatio.
        rectFSpringAnim.setManualDelayAlpha(true);
        rectFSpringAnim.addOnUpdateListener((progress, rectF, cornerRadius, alpha) -> {
            if (animListener != null) {
                // Past the ratio, startManualDelayAlpha is called on every frame, not just once.
                // Before it, the reported alpha is forced to 1.0 whatever the spring holds. With a
                // ratio of 0.3, progress 0.2 reports alpha 1.0, and progress 0.4 reports the
                // spring's alpha.
                if (progress > appAlphaStartTimeRatio) {
                    rectFSpringAnim.startManualDelayAlpha();
                } else {
                    alpha = 1.0f;
                }
                animListener.onUpdate(progress, rectF, cornerRadius, alpha);
            }
        });
        // There is no onAnimationCancel override here, so the listener never gets onCancel from
        // this spring. Success is still reported through super.onAnimationEnd, ahead of onEnd.
        rectFSpringAnim.addAnimatorListener(
                new AnimationSuccessListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_HOME_ANIMATION);
                        super.onAnimationEnd(animation);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_HOME_ANIMATION);
                        if (animListener != null) {
                            animListener.onStart();
                        }
                    }

                    @Override
                    public void onAnimationSuccess(Animator animator) {
                        if (animListener != null) {
                            animListener.onSuccess();
                        }
                    }
                });
        // Stored before the start decision, so the SF helper and later end or cancel calls reach
        // the same spring.
        mAppToHomeAnim = rectFSpringAnim;
        VivoSfAnimaHelper vivoSfAnimaHelper = VivoSfAnimaHelper.INSTANCE.get(mContext);
        // When the SF path is available, the spring is marked window-only if the current icon info
        // lacks bounds or content. The spring and listener then go to startSfAnim instead of
        // start() being called here. Otherwise the helper records that the SF start did not
        // happen, and the spring starts directly.
        if (vivoSfAnimaHelper.isCanStartSFAnima()) {
            IconController controller = IconController.getInstance(mContext);
            IconInfo iconInfo = controller.getCurrentIconInfo();
            mAppToHomeAnim.setIsOnlyWindowAnim(iconInfo == null || iconInfo.bounds == null || iconInfo.content == null);
            LogUtils.i(TAG, "startAppToHomeAnim: start sf");
            vivoSfAnimaHelper.startSfAnim(mAppToHomeAnim, animListener, isHomeTask);
        } else {
            LogUtils.i(TAG, "startAppToHomeAnim: start home");
            vivoSfAnimaHelper.updateSfAppToHomeStartStatus(false);
            mAppToHomeAnim.start();
        }
    }

    /**
     * Equal start and target values return at once. No spring is created, the field is left
     * unchanged, and the listener gets neither onStart nor onEnd.
     */
    public void startAppToHomeBlurClarityAnim(float startBlurClarity, float finalBlurClarity,
            GestureSinglePropertyAnimationListener animListener, boolean withAsync) {
        LogUtils.i(TAG, "startAppToHomeDynamicBlurClarityAnim: startClarity=" + startBlurClarity
                + ", targetClarity=" + finalBlurClarity);
        if (startBlurClarity == finalBlurClarity) {
            return;
        }
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalBlurClarity)
                .setDampingRatio(mSelriLioProvider.getRectDynamicBlurClarityDumpingRatio())
                .setStiffness(mSelriLioProvider.getRectDynamicBlurClarityStiffness());
        // Updates go to the main looper while a page is moving or an icon is pressed, and are
        // delivered on the animating thread otherwise. The end callback, with its trace close,
        // always goes to the main looper.
        mAppToHomeBlurClarityAnim = new VivoSpringAnimation(new FloatValueHolder(startBlurClarity))
                .setStartValue(startBlurClarity)
                .setMinimumVisibleChange(0.00390625f)
                .setSpring(vivoSpringForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        VivoLauncherHelper vivoLauncherHelper = VivoLauncherHelper.INSTANCE.get(mContext);
                        if (vivoLauncherHelper.isPageMovingOrIconPress()) {
                            VivoAsyncAnimBoostUtils.runningInMainLooper(() ->
                                    animListener.onUpdate(value));
                        } else {
                            animListener.onUpdate(value);
                        }
                    }

                }).addEndListener((animation, canceled, value, velocity) -> {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_HOME_BLUR_ANIMATION);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    });
                });
        // The spring runs async only when the global thread switch is 1 and the caller asks for
        // it. Start then runs on ANIM_ASYNC_EXECUTOR, so listener.onStart below can run before the
        // spring has actually started. The empty trace section marks when the executor picks up
        // the job.
        if (Constants.CURRENT_THREAD_SWITCH == 1 && withAsync) {
            mAppToHomeBlurClarityAnim.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(() -> {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "test_AppToHomeBlurClarityAnim_start");
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                mAppToHomeBlurClarityAnim.start();
            });
        } else {
            mAppToHomeBlurClarityAnim.start();
        }
        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_HOME_BLUR_ANIMATION);
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * Starts a critically damped alpha spring with stiffness 200 / EXIT_APP_VELOCITY_RATIO. It
     * needs no provider and has no withAsync switch: it goes async whenever the global thread
     * switch is 1. Equal start and target values are not skipped here.
     */
    public void startAppToHomeLauncherAlphaAnim(float startAlpha, float finalAlpha,
            GestureSinglePropertyAnimationListener animListener) {
        LogUtils.i(TAG, "startAppToHomeLauncherAlphaAnim: startAlpha=" + startAlpha
                + ", targetAlpha=" + finalAlpha);
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalAlpha)
                .setDampingRatio(1.0f)
                .setStiffness(200.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        mAppToHomeLauncherAlphaAnim = new VivoSpringAnimation(new FloatValueHolder(startAlpha))
                .setStartValue(startAlpha)
                .setMinimumVisibleChange(0.00390625f)
                .setSpring(vivoSpringForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        VivoLauncherHelper vivoLauncherHelper =
                                VivoLauncherHelper.INSTANCE.get(mContext);
                        if (vivoLauncherHelper.isPageMovingOrIconPress()) {
                            VivoAsyncAnimBoostUtils.runningInMainLooper(() ->
                                    animListener.onUpdate(value));
                        } else {
                            animListener.onUpdate(value);
                        }
                    }
                }).addEndListener((animation, canceled, value, velocity) -> {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_HOME_LAUNCHER_ALPHA_ANIMATION);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    });
                });
        if (Constants.CURRENT_THREAD_SWITCH == 1) {
            mAppToHomeLauncherAlphaAnim.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(mAppToHomeLauncherAlphaAnim::start);
        } else {
            mAppToHomeLauncherAlphaAnim.start();
        }
        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_HOME_LAUNCHER_ALPHA_ANIMATION);
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * Starts one scale spring and returns it. The same object is stored as both X and Y and
     * registered with VivoLauncherOrWallpaperScaleHelper, so one value scales both axes.
     */
    public VivoSpringAnimation startAppToHomeLauncherScaleAnim(float startScale, float finalScale,
            boolean withAsync, GestureSinglePropertyAnimationListener animListener) {
        LogUtils.i(TAG, "startAppToHomeLauncherScaleAnim: startScale=" + startScale
                + ", targetScale=" + finalScale);
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalScale)
                .setDampingRatio(mSelriLioProvider.getRectLauncherScaleDampingRatio())
                .setStiffness(mSelriLioProvider.getRectLauncherScaleStiffness());
        mAppToHomeLauncherScaleAnimX = new VivoSpringAnimation(new FloatValueHolder(startScale))
                .setStartValue(startScale)
                .setMinimumVisibleChange(MIN_VISIBLE_CHANGE_LAUNCHER_SCALE)
                .setSpring(vivoSpringForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        VivoLauncherHelper vivoLauncherHelper =
                                VivoLauncherHelper.INSTANCE.get(mContext);
                        if (vivoLauncherHelper.isPageMovingOrIconPress()) {
                            VivoAsyncAnimBoostUtils.runningInMainLooper(() ->
                                    animListener.onUpdate(value));
                        } else {
                            animListener.onUpdate(value);
                        }
                    }
                }).addEndListener((animation, canceled, value, velocity) -> {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_HOME_LAUNCHER_SCALE_ANIMATION);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                        // Only the X field is cleared, on the main looper.
                        // mAppToHomeLauncherScaleAnimY keeps pointing at the finished spring.
                        mAppToHomeLauncherScaleAnimX = null;
                    });
                });
        if (Constants.CURRENT_THREAD_SWITCH == 1 && withAsync) {
            mAppToHomeLauncherScaleAnimX.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(() -> mAppToHomeLauncherScaleAnimX.start());
        } else {
            mAppToHomeLauncherScaleAnimX.start();
        }
        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_HOME_LAUNCHER_SCALE_ANIMATION);
        // Y aliases X, so the Y getter and endAppToHomeLauncherScaleAnim reach this same spring.
        mAppToHomeLauncherScaleAnimY = mAppToHomeLauncherScaleAnimX;

        VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(mContext)
                .setAppToHomeLauncherScaleAnimX(mAppToHomeLauncherScaleAnimX);
        if (animListener != null) {
            animListener.onStart();
        }
        return mAppToHomeLauncherScaleAnimX;
    }

    /**
     * dampingBounce selects the provider stiffness. Without it, stiffness is a fixed 800 and the
     * spring always starts on the calling thread, because the async path also requires
     * dampingBounce. Damping comes from the provider in both cases.
     */
    public void startAppToHomeWallpaperScaleAnim(float startScale, float finalScale,
            GestureSinglePropertyAnimationListener animListener, boolean dampingBounce,
            boolean withAsync) {
        LogUtils.i(TAG, "startAppToHomeWallpaperScaleAnim: startScale=" + startScale
                + ", targetScale=" + finalScale);
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalScale)
                .setDampingRatio(mSelriLioProvider.getRectWallpaperScaleDampingRatio())
                .setStiffness(dampingBounce ? mSelriLioProvider.getRectWallpaperScaleStiffness()
                        : 800.0f);
        mAppToHomeWallpaperScaleAnim = new VivoSpringAnimation(new FloatValueHolder(startScale))
                .setStartValue(startScale)
                .setMinimumVisibleChange(MIN_VISIBLE_CHANGE_WALLPAPER_SCALE)
                .setSpring(vivoSpringForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        VivoLauncherHelper vivoLauncherHelper =
                                VivoLauncherHelper.INSTANCE.get(mContext);
                        if (vivoLauncherHelper.isPageMovingOrIconPress()) {
                            VivoAsyncAnimBoostUtils.runningInMainLooper(() ->
                                    animListener.onUpdate(value));
                        } else {
                            animListener.onUpdate(value);
                        }
                    }
                }).addEndListener((animation, canceled, value, velocity) -> {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_HOME_WALLPAPER_ANIMATION);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                        // Clearing on the main looper means the getter returns null and
                        // endAppToHomeWallpaperScaleAnim does nothing once the end has been
                        // handled.
                        mAppToHomeWallpaperScaleAnim = null;
                    });
                });
        if (dampingBounce && Constants.CURRENT_THREAD_SWITCH == 1 && withAsync) {
            mAppToHomeWallpaperScaleAnim.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(mAppToHomeWallpaperScaleAnim::start);
        } else {
            mAppToHomeWallpaperScaleAnim.start();
        }
        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_HOME_WALLPAPER_ANIMATION);
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * Moves the window rect between the two rects over 400 ms, driven by a 0..1 ValueAnimator and
     * an easing chosen here. isFullScreen is only logged.
     */
    public void startAppToRecentsAnim(boolean isFullScreen, RectF initialRect, RectF targetRect,
            GestureAnimationListener animListener) {
        LogUtils.i(TAG, "startAppToRecentsAnim: " +
                "startRectF=" + initialRect + ", " +
                "targetRectF=" + targetRect + ", " +
                "pageLayout=" + isFullScreen);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(400);
        boolean isRecentsAnimSimple =
                LauncherEnvironmentManager.getInstance().getConfig().isRecentsAnimSimple();

        // Simple easing requires both the simple-recents config and recents layout mode 4.
        boolean useSimpleInterpolator = isRecentsAnimSimple
                && RecentsPreferences.getInstance(mContext).getLayoutMode() == 4;

        // 简易网格模式或无动画策略时使用线性插值器
        if (useSimpleInterpolator
                || BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
            valueAnimator.setInterpolator(new LinearInterpolator());
        } else {
            // Default curve, applied by the animator itself, so getAnimatedValue already carries
            // it.
            valueAnimator.setInterpolator(
                    new PathInterpolator(0.36f, 0.43f, 0.2f, 1f));
        }
        // In simple mode the animator runs linearly and the curve (0.28, 0.4, 0.2, 1) is applied
        // here to the raw fraction. Under the no-animation strategy alone, progress stays linear.
        // Either way the listener gets the eased progress together with the raw fraction.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            private PathInterpolator simpleInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);
            private float animateValue(float start, float end, float progress) {
                return start + ((end - start) * progress);
            }
            // Reused on every frame, so the listener receives the same RectF instance each time
            // and must copy it to keep a frame's value.
            private RectF mCurrentRectF = new RectF();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress;
                if (useSimpleInterpolator) {
                    progress = simpleInterpolator.getInterpolation(animation.getAnimatedFraction());
                } else {
                    progress = (float) animation.getAnimatedValue();
                }
                if (animListener != null) {
                    // Each edge is interpolated on its own. For example, a left edge going from 0
                    // to 100 is at 50 when progress is 0.5.
                    mCurrentRectF.left = animateValue(initialRect.left, targetRect.left, progress);
                    mCurrentRectF.top = animateValue(initialRect.top, targetRect.top, progress);
                    mCurrentRectF.right = animateValue(initialRect.right, targetRect.right, progress);
                    mCurrentRectF.bottom = animateValue(initialRect.bottom, targetRect.bottom, progress);
                    animListener.onUpdate(progress, animation.getAnimatedFraction(), mCurrentRectF, 0, 1.0f);
                }
            }
        });
        // There is no cancel override. A cancelled ValueAnimator still calls onAnimationEnd, so
        // the listener's onEnd runs and the field is cleared either way, while onSuccess is held
        // back.
        valueAnimator.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_RECENTS_ANIMATION);
                super.onAnimationEnd(animation);
                if (animListener != null) {
                    animListener.onEnd();
                }
                mAppToRecentsAnim = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_RECENTS_ANIMATION);
                super.onAnimationStart(animation);
                if (animListener != null) {
                    animListener.onStart();
                }
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                if (animListener != null) {
                    animListener.onSuccess();
                }
            }
        });
        // Stored before start, so an onAnimationStart fired during start already sees the animator
        // through getAppToRecentsAnim.
        mAppToRecentsAnim = valueAnimator;
        valueAnimator.start();
        LogUtils.i(TAG, "startAppToRecentsAnim: " +
                "startRectF=" + initialRect + ", " +
                "targetRectF=" + targetRect);
    }

    /**
     * Uses the same provider tuning as app-to-home, with several differences: zero start velocity,
     * a fixed top centre ratio of 0.5, no SF handoff, and alpha reported as 1.0 on every frame.
     */
    public void startAppToSmallWindowAnim(boolean isFullScreen, RectF stackBounds,
            boolean isHomeTask, RectF initialRect, RectF targetRect, float startRadius,
            float endRadius, float startAlpha, float endAlpha, float velX, float velY,
            float widthVel, float heightVel, GestureAnimationListener animListener) {

        LogUtils.i(TAG, "startAppToSmallWindowAnim: " +
                "startRectF=" + initialRect + ", " +
                "targetRectF=" + targetRect + ", " +
                "wVelPerSec=" + widthVel + ", " +
                "startCornerRadius=" + startRadius + ", " +
                "endCornerRadius=" + endRadius + ", " +
                "isRectForLandscape=" + isFullScreen);
        RectFSpringAnim rectFSpringAnim = new RectFSpringAnim(initialRect, targetRect, startRadius,
                endRadius, startAlpha, endAlpha);
        rectFSpringAnim.setAsyncMode(true);

        float centerXDamping = mSelriLioProvider.getRectCenterXDampingRatio();
        float centerYDamping = mSelriLioProvider.getRectCenterYDampingRatio();
        float widthDamping = mSelriLioProvider.getRectWidthDampingRatio();
        float heightClipProgressDamping = mSelriLioProvider.getRectHeightClipProgressDampingRatio();

        float centerXStiffness = mSelriLioProvider.getRectCenterXStiffness();
        float centerYStiffness = mSelriLioProvider.getRectCenterYStiffness();
        float widthStiffness = mSelriLioProvider.getRectWidthStiffness();
        float heightClipProgressStiffness = mSelriLioProvider.getRectHeightClipProgressStiffness();

        mSelriLioProvider.getCloseappAlphaStartRatio();
        float heightClipProgressMinVisibleChange =
                mSelriLioProvider.getHeightClipProgressMinVisibleChange();
        // Damping already holds the provider ratios, so in full screen only the swap of the centre
        // stiffnesses changes anything.
        if (isFullScreen) {
            centerXDamping = mSelriLioProvider.getRectCenterXDampingRatio();
            centerYDamping = mSelriLioProvider.getRectCenterYDampingRatio();
            widthDamping = mSelriLioProvider.getRectWidthDampingRatio();
            heightClipProgressDamping = mSelriLioProvider.getRectHeightClipProgressDampingRatio();

            // centerX 与 centerY 的刚度互换
            centerYStiffness = mSelriLioProvider.getRectCenterXStiffness();
            centerXStiffness = mSelriLioProvider.getRectCenterYStiffness();
            widthStiffness = mSelriLioProvider.getRectWidthStiffness();
            heightClipProgressStiffness =
                    mSelriLioProvider.getRectHeightClipProgressStiffness();
        }

        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, centerXDamping, centerXStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, centerYDamping, centerYStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, widthDamping, widthStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                heightClipProgressDamping, heightClipProgressStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_ALPHA,
                mSelriLioProvider.getRectAlphaDampingRatio(),
                mSelriLioProvider.getRectAlphaStiffness());
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS,
                mSelriLioProvider.getRectCornerRadiusDampingRatio(),
                mSelriLioProvider.getRectCornerRadiusStiffness());

        rectFSpringAnim.setUseDefaultTargetRectF(isHomeTask);
        rectFSpringAnim.setHeightClipProgressStartDelayTime(mSelriLioProvider
                .getRectHeightClipProgressStartDelayTime());

        rectFSpringAnim.setScreenTopCenterRatio(0.5f);
        rectFSpringAnim.setSpringMinimumVisibleChange(0,0,0,heightClipProgressMinVisibleChange,0,0);
        // All start velocities are zero, so the window settles from rest whatever the gesture
        // speed.
        rectFSpringAnim.setSpringStartVelocity(0, 0, 0, 0, 0, 0);
        rectFSpringAnim.setManualDelayAlpha(true);
        // Spring alpha is replaced by 1.0 on every frame, so the window never fades through this
        // listener, even though the alpha spring is tuned and delayed.
        rectFSpringAnim.addOnUpdateListener((progress, rectF, cornerRadius, alpha) -> {
            if (animListener != null) {
                animListener.onUpdate(progress, rectF, cornerRadius, 1.0f);
            }
        });
        // Traced under APP_TO_SMALL_WINDOW_ANIMATION. No cancel is forwarded to the listener.
        rectFSpringAnim.addAnimatorListener(
                new AnimationSuccessListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_SMALL_WINDOW_ANIMATION);
                        super.onAnimationEnd(animation);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_SMALL_WINDOW_ANIMATION);
                        if (animListener != null) {
                            animListener.onStart();
                        }
                    }

                    @Override
                    public void onAnimationSuccess(Animator animator) {
                        if (animListener != null) {
                            animListener.onSuccess();
                        }
                    }

                });
        mAppToSmallWindowAnim = rectFSpringAnim;
        rectFSpringAnim.start();
    }

    /**
     * Same set-up as startAppToSmallWindowAnim, apart from its trace tag and the field it fills.
     */
    public void startAppToSplitScreenAnim(boolean isFullScreen, RectF stackBounds,
            boolean isHomeTask, RectF initialRect, RectF targetRect, float startRadius,
            float endRadius, float startAlpha, float endAlpha, float velX, float velY,
            float widthVel, float heightVel, GestureAnimationListener animListener) {
        LogUtils.i(TAG, "startAppToSplitScreenAnim: " +
                "startRectF=" + initialRect + ", " +
                "targetRectF=" + targetRect + ", " +
                "wVelPerSec=" + widthVel + ", " +
                "startCornerRadius=" + startRadius + ", " +
                "endCornerRadius=" + endRadius + ", " +
                "isRectForLandscape=" + isFullScreen);
        RectFSpringAnim rectFSpringAnim = new RectFSpringAnim(initialRect, targetRect, startRadius,
                endRadius, startAlpha, endAlpha);
        rectFSpringAnim.setAsyncMode(true);

        float centerXDamping = mSelriLioProvider.getRectCenterXDampingRatio();
        float centerYDamping = mSelriLioProvider.getRectCenterYDampingRatio();
        float widthDamping = mSelriLioProvider.getRectWidthDampingRatio();
        float heightClipProgressDamping = mSelriLioProvider.getRectHeightClipProgressDampingRatio();

        float centerXStiffness = mSelriLioProvider.getRectCenterXStiffness();
        float centerYStiffness = mSelriLioProvider.getRectCenterYStiffness();
        float widthStiffness = mSelriLioProvider.getRectWidthStiffness();
        float heightClipProgressStiffness = mSelriLioProvider.getRectHeightClipProgressStiffness();

        mSelriLioProvider.getCloseappAlphaStartRatio();
        float heightClipProgressMinVisibleChange =
                mSelriLioProvider.getHeightClipProgressMinVisibleChange();
        // As in the small-window case, damping is unchanged here, and only the centre stiffness
        // swap takes effect.
        if (isFullScreen) {
            centerXDamping = mSelriLioProvider.getRectCenterXDampingRatio();
            centerYDamping = mSelriLioProvider.getRectCenterYDampingRatio();
            widthDamping = mSelriLioProvider.getRectWidthDampingRatio();
            heightClipProgressDamping = mSelriLioProvider.getRectHeightClipProgressDampingRatio();

            // centerX 与 centerY 的刚度互换
            centerYStiffness = mSelriLioProvider.getRectCenterXStiffness();
            centerXStiffness = mSelriLioProvider.getRectCenterYStiffness();
            widthStiffness = mSelriLioProvider.getRectWidthStiffness();
            heightClipProgressStiffness =
                    mSelriLioProvider.getRectHeightClipProgressStiffness();
        }

        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, centerXDamping, centerXStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, centerYDamping, centerYStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, widthDamping, widthStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                heightClipProgressDamping, heightClipProgressStiffness);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_ALPHA,
                mSelriLioProvider.getRectAlphaDampingRatio(),
                mSelriLioProvider.getRectAlphaStiffness());
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS,
                mSelriLioProvider.getRectCornerRadiusDampingRatio(),
                mSelriLioProvider.getRectCornerRadiusStiffness());

        rectFSpringAnim.setUseDefaultTargetRectF(isHomeTask);
        rectFSpringAnim.setHeightClipProgressStartDelayTime(mSelriLioProvider
                .getRectHeightClipProgressStartDelayTime());

        rectFSpringAnim.setScreenTopCenterRatio(0.5f);
        rectFSpringAnim.setSpringMinimumVisibleChange(0,0,0,heightClipProgressMinVisibleChange,0,0);
        rectFSpringAnim.setSpringStartVelocity(0, 0, 0, 0, 0, 0);
        rectFSpringAnim.setManualDelayAlpha(true);
        rectFSpringAnim.addOnUpdateListener((progress, rectF, cornerRadius, alpha) -> {
            if (animListener != null) {
                animListener.onUpdate(progress, rectF, cornerRadius, 1.0f);
            }
        });
        rectFSpringAnim.addAnimatorListener(
                new AnimationSuccessListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_SPLIT_SCREEN_ANIMATION);
                        super.onAnimationEnd(animation);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_SPLIT_SCREEN_ANIMATION);
                        if (animListener != null) {
                            animListener.onStart();
                        }
                    }

                    @Override
                    public void onAnimationSuccess(Animator animator) {
                        if (animListener != null) {
                            animListener.onSuccess();
                        }
                    }

                });
        mAppToSplitScreenAnim = rectFSpringAnim;
        rectFSpringAnim.start();
    }

    /**
     * Starts a break spring that continues from sourceAnim one frame ahead. If a break or track
     * spring is already running, it returns and the listener gets no callbacks. sourceAnim is
     * always read for the start radius and alpha, so it must be non-null even when initialRect is
     * given.
     */
    public void startBreakAnim(RectFSpringAnim sourceAnim, RectF initialRect, RectF targetRect,
            float endCornerRadius, float endAlpha, GestureAnimationListener animListener) {
        if (isBreakAnimRunning()) {
            LogUtils.i(TAG, "startBreakAnim: is running.");
            return;
        }
        VivoDisplayHelper vivoDisplayHelper = VivoDisplayHelper.get(mContext);
        // Looking one display frame ahead starts the new spring where the next drawn frame would
        // be, rather than at the last frame shown.
        long frameIntervals = vivoDisplayHelper.getFrameInterval();

        RectF startRectF;
        if (initialRect != null) {
            startRectF = initialRect;
        } else {
            startRectF = sourceAnim.getNextFrameRect(frameIntervals);
        }

        // 未指定起始位置时，按触摸时的旋转方向转换起始位置
        if (initialRect == null) {
            startRectF = DoubleGestureManager.getInstance().transformBoundsForTouchRotation(startRectF);
        }

        // The not-double-gesture transform applies to every start rect, given or derived, and runs
        // after the touch-rotation step.
        startRectF = DoubleGestureManager.getInstance().transformBoundsForNotDoubleGesture(startRectF);

        LogUtils.i(TAG, "startBreakAnim: " + "startRect = " + startRectF);
        // The radius is taken one frame ahead, like the rect, but the alpha is the source's
        // current value.
        RectFSpringAnim springAnim = new RectFSpringAnim(
                startRectF,
                targetRect,
                sourceAnim.getNextFrameCornerRadius(frameIntervals),
                endCornerRadius,
                sourceAnim.getCurrentAlpha(),
                endAlpha
        );
        processBreakAnimation(animListener, springAnim);
    }

    /**
     * Variant for a window driven by the SF animation. The frame-ahead rect and radius are
     * extrapolated from the passed startRectF and startRadius through RectFSpringAnim's static
     * helpers instead of a live spring. startAlpha is used as given.
     */
    public void startBreakAnimForSFAnim(RectF initialRect, RectF targetRect,
            float endCornerRadius, float endAlpha, RectF startRectF, float startRadius,
            float startAlpha, boolean isLandscape, GestureAnimationListener animListener) {
        if (isBreakAnimRunning()) {
            LogUtils.i(TAG, "startBreakAnimForSFAnim: is running.");
            return;
        }
        VivoDisplayHelper vivoDisplayHelper = VivoDisplayHelper.get(mContext);
        long frameIntervals = vivoDisplayHelper.getFrameInterval();

        RectF startPosition;
        if (initialRect != null) {
            startPosition = initialRect;
        } else {
            startPosition = RectFSpringAnim.getNextFrameRectFromRectF(startRectF, frameIntervals);
        }

        // Here both rotation transforms run only in landscape, whereas startBreakAnim always
        // applies the not-double-gesture transform.
        if(isLandscape) {
            // 未指定起始位置时，按触摸时的旋转方向转换起始位置
            if (initialRect == null) {
                startPosition = DoubleGestureManager.getInstance()
                        .transformBoundsForTouchRotation(startPosition);
            }

            startPosition = DoubleGestureManager.getInstance()
                    .transformBoundsForNotDoubleGesture(startPosition);
        }
        RectFSpringAnim springAnim = new RectFSpringAnim(
                startPosition,
                targetRect,
                RectFSpringAnim.getNextFrameCornerRadiusFromRadius(startRadius, frameIntervals),
                endCornerRadius,
                startAlpha,
                endAlpha);
        processBreakAnimation(animListener, springAnim);
    }

    /**
     * Critically damped, with stiffness from the provider, or 300 when no provider has been set.
     * This lets both fake bar starters run before updateSelriLioProvider.
     */
    public void startFakeGestureBarAlphaAnim(float startAlpha, float finalAlpha, boolean withAsync,
            GestureSinglePropertyAnimationListener animListener) {
        LogUtils.i(TAG, "startFakeGestureBarAlphaAnim: startAlpha=" + startAlpha
                + ", targetAlpha=" + finalAlpha);
        // The null check on the provider here is the only one among the start methods apart from
        // the fake status bar starter.
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalAlpha)
                .setDampingRatio(1.0f)
                .setStiffness(mSelriLioProvider == null ? 300.0f
                        : mSelriLioProvider.getFakeGestureBarAlphaStiffness());
        mFakeGestureBarAlphaAnim = new VivoSpringAnimation(new FloatValueHolder(startAlpha))
                .setStartValue(startAlpha)
                .setMinimumVisibleChange(0.00390625f)
                .setSpring(vivoSpringForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        VivoLauncherHelper vivoLauncherHelper =
                                VivoLauncherHelper.INSTANCE.get(mContext);
                        if (vivoLauncherHelper.isPageMovingOrIconPress()) {
                            VivoAsyncAnimBoostUtils.runningInMainLooper(() ->
                                    animListener.onUpdate(value));
                        } else {
                            animListener.onUpdate(value);
                        }
                    }
                }).addEndListener((animation, canceled, value, velocity) -> {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.FAKE_GESTUREBAR_ANIMATION);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    });
                });

        if (Constants.CURRENT_THREAD_SWITCH == 1 && withAsync) {
            mFakeGestureBarAlphaAnim.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(mFakeGestureBarAlphaAnim::start);
        } else {
            mFakeGestureBarAlphaAnim.start();
        }
        TraceUtils.asyncBegin(TraceUtils.TraceTag.FAKE_GESTUREBAR_ANIMATION);
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * Mirror of startFakeGestureBarAlphaAnim, with its own field, provider stiffness and trace
     * tag.
     */
    public void startFakeStatusBarAlphaAnim(float startAlpha, float finalAlpha, boolean withAsync,
            GestureSinglePropertyAnimationListener animListener) {
        LogUtils.i(TAG, "startFakeStatusBarAlphaAnim: startAlpha=" + startAlpha
                + ", targetAlpha=" + finalAlpha);
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalAlpha)
                .setDampingRatio(1.0f)
                .setStiffness(mSelriLioProvider == null ? 300.0f
                        : mSelriLioProvider.getFakeStatusBarAlphaStiffness());
        mFakeStatusBarAlphaAnim = new VivoSpringAnimation(new FloatValueHolder(startAlpha))
                .setStartValue(startAlpha)
                .setMinimumVisibleChange(0.00390625f)
                .setSpring(vivoSpringForce)

                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        VivoLauncherHelper vivoLauncherHelper =
                                VivoLauncherHelper.INSTANCE.get(mContext);
                        if (vivoLauncherHelper.isPageMovingOrIconPress()) {
                            VivoAsyncAnimBoostUtils.runningInMainLooper(() ->
                                    animListener.onUpdate(value));
                        } else {
                            animListener.onUpdate(value);
                        }
                    }
                }).addEndListener((animation, canceled, value, velocity) -> {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.FAKE_STATUSBAR_ANIMATION);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    });
                });
        if (Constants.CURRENT_THREAD_SWITCH == 1 && withAsync) {
            mFakeStatusBarAlphaAnim.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(mFakeStatusBarAlphaAnim::start);
        } else {
            mFakeStatusBarAlphaAnim.start();
        }
        TraceUtils.asyncBegin(TraceUtils.TraceTag.FAKE_STATUSBAR_ANIMATION);
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * Always async and started on the calling thread, with a fixed stiffness of 300. Updates and
     * onEnd are delivered on the spring's own thread with no main-looper hop, and the field is
     * cleared there at the end.
     */
    public void startRealGestureBarAlphaAnim(float startAlpha, float finalAlpha,
            GestureSinglePropertyAnimationListener animListener) {
        LogUtils.i(TAG, "startRealGestureBarAlphaAnim: startAlpha=" + startAlpha
                + ", targetAlpha=" + finalAlpha);
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalAlpha)
                .setDampingRatio(1.0f)
                .setStiffness(300);
        mRealGestureBarAlphaAnim = new VivoSpringAnimation(new FloatValueHolder(startAlpha))
                .setStartValue(startAlpha)
                .setMinimumVisibleChange(0.00390625f)
                .setSpring(vivoSpringForce)
                .setAsyncMode(true)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        animListener.onUpdate(value);
                    }
                }).addEndListener((animation, canceled, value, velocity) -> {
                    TraceUtils.asyncEnd(TraceUtils.TraceTag.REAL_GESTUREBAR_ANIMATION);
                    if (animListener != null) {
                        animListener.onEnd();
                    }
                    mRealGestureBarAlphaAnim = null;
                });
        mRealGestureBarAlphaAnim.start();
        TraceUtils.asyncBegin(TraceUtils.TraceTag.REAL_GESTUREBAR_ANIMATION);
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * Async mode is set when the spring is built, so the later setAsyncMode(true) only repeats it.
     * withAsync decides only whether start runs on ANIM_ASYNC_EXECUTOR.
     */
    public void startRealStatusBarAlphaAnim(float startAlpha, float finalAlpha, boolean withAsync,
            GestureSinglePropertyAnimationListener animListener) {
        LogUtils.i(TAG, "startRealStatusBarAlphaAnim: startAlpha=" + startAlpha
                + ", targetAlpha=" + finalAlpha);
        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalAlpha)
                .setDampingRatio(1.0f)
                .setStiffness(300);
        mRealStatusBarAlphaAnim = new VivoSpringAnimation(new FloatValueHolder(startAlpha))
                .setStartValue(startAlpha)
                .setMinimumVisibleChange(0.00390625f)
                .setSpring(vivoSpringForce)
                .setAsyncMode(true)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        VivoLauncherHelper vivoLauncherHelper =
                                VivoLauncherHelper.INSTANCE.get(mContext);
                        if (vivoLauncherHelper.isPageMovingOrIconPress()) {
                            VivoAsyncAnimBoostUtils.runningInMainLooper(() ->
                                    animListener.onUpdate(value));
                        } else {
                            animListener.onUpdate(value);
                        }
                    }
                    // Recorded on every frame, even with no listener, for
                    // getCurrentRealStatusBarAlpha. It is written on the animating thread and
                    // reset to -1 on the main looper at the end.
                    mCurrentRealStatusBarAlpha = value;
                }).addEndListener((animation, canceled, value, velocity) -> {
                    VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.REAL_STATUSBAR_ANIMATION);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                        mCurrentRealStatusBarAlpha = INVALID_REAL_STATUS_BAR_ALPHA;
                    });

                });
        if (Constants.CURRENT_THREAD_SWITCH == 1 && withAsync) {
            mRealStatusBarAlphaAnim.setAsyncMode(true);
            Executors.ANIM_ASYNC_EXECUTOR.execute(() -> mRealStatusBarAlphaAnim.start());
        } else {
            mRealStatusBarAlphaAnim.start();
        }
        TraceUtils.asyncBegin(TraceUtils.TraceTag.REAL_STATUSBAR_ANIMATION);
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * A plain spring with stiffness 300: no async start, no main-looper hop, no trace and no
     * clearing of its field. Updates and onEnd run on whatever thread drives it. Equal values are
     * not skipped, unlike in startAppToHomeBlurClarityAnim.
     */
    public void startShowingBlurClarityAnim(float startBlurClarity, float finalBlurClarity,
            GestureSinglePropertyAnimationListener animListener) {
        LogUtils.i(TAG, "startShowingBlurClarityAnim: startClarity=" + startBlurClarity
                + ", targetClarity=" + finalBlurClarity);

        VivoSpringForce vivoSpringForce = new VivoSpringForce(finalBlurClarity)
                .setDampingRatio(1.0f)
                .setStiffness(300);
        mShowingBlurClarityAnim = new VivoSpringAnimation(new FloatValueHolder(startBlurClarity))
                .setStartValue(startBlurClarity)
                .setMinimumVisibleChange(0.00390625f)
                .setSpring(vivoSpringForce)
                .addUpdateListener((animation, value, velocity) -> {
                    if (animListener != null) {
                        animListener.onUpdate(value);
                    }
                }).addEndListener((animation, canceled, value, velocity) -> {
                    if (animListener != null) {
                        animListener.onEnd();
                    }
                });
        mShowingBlurClarityAnim.start();
        if (animListener != null) {
            animListener.onStart();
        }
    }

    /**
     * A spring that follows its target tightly, with stiffness 6000 / EXIT_APP_VELOCITY_RATIO on
     * every channel, three times the break tuning. It is stored in mBreakAnim without
     * startBreakAnim's running check, replacing any break spring there. updateBreakAnimTargetRect
     * can then move its target.
     */
    public void startTrackAnim(RectF initialRect, RectF targetRect,
            float startRadius, float endRadius,float startHomeAlpha, float endHomeAlpha,
            GestureAnimationListener animListener) {
        RectFSpringAnim rectFSpringAnim = new RectFSpringAnim(initialRect, targetRect,
                    startRadius, endRadius, startHomeAlpha, endHomeAlpha);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 0.99f,
                6000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 0.99f,
                6000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 0.99f,
                6000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 0.99f,
                6000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_ALPHA, 1.0f,
                6000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS, 1.0f,
                6000.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        // Async mode is set after tuning here, while the other rect springs set it first. Both
        // orders come before start.
        rectFSpringAnim.setAsyncMode(true);
        rectFSpringAnim.addOnUpdateListener((progress, rectF, cornerRadius, alpha) -> {
            if (animListener != null) {
                animListener.onUpdate(progress, rectF, cornerRadius, alpha);
            }
        });
        rectFSpringAnim.addAnimatorListener(
                new AnimationSuccessListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if (animListener != null) {
                            animListener.onCancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TraceUtils.asyncEnd(TraceUtils.TraceTag.TRACK_ANIMATION);
                        super.onAnimationEnd(animation);
                        if (animListener != null) {
                            animListener.onEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        TraceUtils.asyncBegin(TraceUtils.TraceTag.TRACK_ANIMATION);
                        LogUtils.d(TAG, "springAnim start");
                        super.onAnimationStart(animation);
                        if (animListener != null) {
                            animListener.onStart();
                        }
                    }

                    @Override
                    public void onAnimationSuccess(Animator animator) {
                        if (animListener != null) {
                            animListener.onSuccess();
                        }
                    }
                });
        // Stored as mBreakAnim, so isBreakAnimRunning is true while it tracks. startBreakAnim and
        // startBreakAnimForSFAnim therefore return early until it stops or is cancelled.
        mBreakAnim = rectFSpringAnim;
        mBreakAnim.start();
    }

    /**
     * Replaces the tuning source for every later start and retarget call. Springs already running
     * keep the values they were built with.
     */
    public void updateSelriLioProvider(SelriLioProvider selriLioProvider) {
        mSelriLioProvider = selriLioProvider;
    }

    /**
     * Only a running break or track spring is retargeted; otherwise the new rect is dropped.
     */
    public void updateBreakAnimTargetRect(RectF targetRect) {
        if (isBreakAnimRunning()) {
            mBreakAnim.updateTargetRect(targetRect);
        }
    }

    /**
     * Callbacks for rect animations, each with an empty default so callers override only what they
     * need. Rect springs call the four-argument onUpdate, while the recents animator calls only
     * the five-argument one. A listener must therefore override the overload that matches the
     * animation it is given.
     */
    public interface GestureAnimationListener {
        /**
         *
         * @param progress 当前的归一化进度
         * @param rect 当前的动画rect
         * @param cornerRadius 当前的圆角
         * @param alpha 当前的透明度
         */
        default void onUpdate(float progress, RectF rect, float cornerRadius, float alpha) {}

        /**
         * 传递在Launcher中使用的进度值和收敛进度值
         */
        default void onUpdate(float progressUsedInLauncher, float convergenceProgress, RectF rect,
                float cornerRadius, float alpha) {};

        default void onStart() {}

        /**
         * Sent only by the app-to-app, break and track springs.
         */
        default void onCancel() {}
        default void onEnd() {}
        /**
         * Sent from AnimationSuccessListener, only after an end with no cancel, and ahead of
         * onEnd.
         */
        default void onSuccess() {}
    }

    /**
     * Callbacks for single-value springs. onStart comes from the start method right after start is
     * requested, which can be before an async start has run. onEnd follows the spring's end
     * listener, which for most of these springs is posted to the main looper.
     */
    public interface GestureSinglePropertyAnimationListener {
        default void onUpdate(float value) {}
        default void onStart() {}
        default void onEnd() {}
    }
}
