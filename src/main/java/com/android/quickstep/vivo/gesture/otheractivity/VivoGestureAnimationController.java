/*
 * Builds, starts and keeps the animations behind a gesture that leaves an app. RectFSpringAnim
 * springs handle app-to-app, app-to-home, break and track, a ValueAnimator handles app-to-recents,
 * and single-value SpringAnimations handle blur clarity, launcher and wallpaper scale, and real
 * and fake bar alphas. Each start method configures a new animation from its arguments, and for
 * several from SelriLioProvider values, wires it to the caller's listener, stores it in a field
 * and starts it. The set...ViaLaunchAnim methods instead retune a spring already held in the
 * launcher's AppTransitionAnimInfo and adopt it into the same field. The end, cancel, get and
 * isRunning methods then act on whatever each field last received, and return quietly on null.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.GestureConfig;
import com.android.quickstep.vivo.gesture.ILauncherInterface;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Drives the gesture transitions (app to app, app to home, app to recents, break and track) and
 * the single-value fades and scales around them, and keeps the latest instance of each so callers
 * can end, cancel or query it later. Call updateSelriLioProvider before any method that reads
 * mSelriLioProvider, or those methods throw a NullPointerException.
 */
public class VivoGestureAnimationController {
    /**
     * Sentinel returned by getCurrentRealStatusBarAlpha when no tracked value is available, and
     * written into mCurrentRealStatusBarAlpha by the end listener of startRealStatusBarAlphaAnim.
     */
    public static final float INVALID_REAL_STATUS_BAR_ALPHA = -1f;

    private static final float RECT_HEIGHT_CLIP_PROGRESS_STIFFNESS_INCREMENT = 1.1f;
    private static final float RECT_HEIGHT_CLIP_PROGRESS_DELAY_TIME_DECREMENT = 4f;
    private static final float MAX_VELOCITY_REFERENCE_VALUE = 25000f;
    /**
     * Passed to e() on the launcher scale spring in place of the 1/256 the alpha and clarity
     * springs use; 0.0005 is roughly eight times smaller than 1/256 (about 0.0039).
     */
    private static final float MIN_VISIBLE_CHANGE_LAUNCHER_SCALE = 0.0005f;
    /**
     * Same value as the launcher scale constant, passed to e() on the wallpaper scale spring.
     */
    private static final float MIN_VISIBLE_CHANGE_WALLPAPER_SCALE = 0.0005f;
    private static final String TAG = "VivoGestureAnimationController";

    /**
     * Callbacks for the rect transitions; every method has an empty default, so implementers
     * override only what they need. The five-argument onUpdate is fed only by
     * startAppToRecentsAnim, with interpolated progress plus raw fraction, while the
     * RectFSpringAnim transitions use the four-argument one.
     */
    public interface GestureAnimationListener {
        default void onUpdate(float progress, float fraction, RectF rectF, float cornerRadius, float alpha) { }
        default void onUpdate(float currentVal, RectF rectF, float cornerRadius, float alpha) { }
        default void onSuccess() { }
        default void onStart() { }
        default void onEnd() { }
        default void onCancel() { }
    }

    /**
     * Callbacks for the single-value springs: onUpdate gets each new value, onEnd comes from the
     * spring's end listener, and onStart is called by the start method itself right after it
     * starts the spring.
     */
    public interface GestureSinglePropertyAnimationListener {
        default void onUpdate(float currentVal) { }
        default void onEnd() { }
        default void onStart() { }
    }

    /**
     * Used only to reach per-context singletons: VivoUpdateMonitor, RecentsPreferences,
     * BackHomeAnimationHelper and VivoDisplayHelper.
     */
    private Context mContext;
    /**
     * Latest transition of each kind. Each start method overwrites its field without cancelling
     * the previous instance, so cancel and end reach only the newest one.
     */
    private RectFSpringAnim mAppToAppAnim;
    private RectFSpringAnim mAppToHomeAnim;
    /**
     * Holds the break animation or, after startTrackAnim, the track animation, since both methods
     * store into this field.
     */
    private RectFSpringAnim mBreakAnim;
    private ValueAnimator mAppToRecentsAnim;
    /**
     * Single-value springs, set either by their start method or adopted by the matching
     * set...ViaLaunchAnim method; the launcher scale Y field can hold the same object as the X
     * field.
     */
    private SpringAnimation mAppToHomeBlurClarityAnim;
    private SpringAnimation mRealGestureBarAlphaAnim;
    private SpringAnimation mRealStatusBarAlphaAnim;
    private SpringAnimation mAppToHomeLauncherScaleAnimX;
    private SpringAnimation mAppToHomeLauncherScaleAnimY;
    private SpringAnimation mAppToHomeLauncherAlphaAnim;
    private SpringAnimation mShowingBlurClarityAnim;
    private SpringAnimation mFakeGestureBarAlphaAnim;
    private SpringAnimation mFakeStatusBarAlphaAnim;
    private SpringAnimation mAppToHomeWallpaperScaleAnim;

    /**
     * Each start or set method reads provider values at call time and hands them over as plain
     * numbers, so swapping the provider affects only animations configured afterwards.
     */
    private SelriLioProvider mSelriLioProvider;

    /**
     * Last frame value of the spring started by startRealStatusBarAlphaAnim. Only that method's
     * listeners write it, setting each frame value and resetting to -1 at the end; it holds 0
     * until the first update.
     */
    private float mCurrentRealStatusBarAlpha;

    public VivoGestureAnimationController(Context context) {
        mContext = context;
    }

    /**
     * Cancels the last stored app-to-app animation; the field is not cleared, so later checks
     * still read the same instance.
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

    /**
     * For a started ValueAnimator, cancel also dispatches onAnimationEnd, whose listener in
     * startAppToRecentsAnim clears mAppToRecentsAnim, so a second call logs null and returns.
     */
    public void cancelAppToRecentsAnim() {
        LogUtils.i(TAG, "cancelAppToRecentsAnim: mAppToRecentsAnim=" + mAppToRecentsAnim);
        if (mAppToRecentsAnim == null) {
            return;
        }
        mAppToRecentsAnim.cancel();
    }

    /**
     * Cancels whatever mBreakAnim holds, which may be a track animation stored by startTrackAnim.
     */
    public void cancelBreakAnim() {
        LogUtils.i(TAG, "cancelBreakAnim: mBreakAnim=" + mBreakAnim);
        if (mBreakAnim == null) {
            return;
        }
        mBreakAnim.cancel();
    }

    /**
     * Forwards to RectFSpringAnim.end on the last app-to-app animation; without one it only logs.
     */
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
     * f() is called only when the spring exists and both c() and g() return true. Every end method
     * for a SpringAnimation field uses this same three-part guard.
     */
    public void endAppToHomeBlurClarityAnim() {
        if (mAppToHomeBlurClarityAnim != null
                && mAppToHomeBlurClarityAnim.c() && mAppToHomeBlurClarityAnim.g()) {
            LogUtils.i(TAG, "endAppToHomeDynamicBlurClarityAnim");
            mAppToHomeBlurClarityAnim.f();
        }
    }

    public void endAppToHomeLauncherAlphaAnim() {
        if (mAppToHomeLauncherAlphaAnim != null
                && mAppToHomeLauncherAlphaAnim.c() && mAppToHomeLauncherAlphaAnim.g()) {
            LogUtils.i(TAG, "endAppToHomeLauncherAlphaAnim");
            mAppToHomeLauncherAlphaAnim.f();
        }
    }

    /**
     * X and Y are checked separately. When startAppToHomeLauncherScaleAnim put one instance in
     * both fields, the Y branch re-tests that same object after f() has already run on it.
     */
    public void endAppToHomeLauncherScaleAnim() {
        if (mAppToHomeLauncherScaleAnimX != null
                && mAppToHomeLauncherScaleAnimX.c() && mAppToHomeLauncherScaleAnimX.g()) {
            LogUtils.i(TAG, "endAppToHomeLauncherScaleAnim");
            mAppToHomeLauncherScaleAnimX.f();
        }
        if (mAppToHomeLauncherScaleAnimY != null
                && mAppToHomeLauncherScaleAnimY.c() && mAppToHomeLauncherScaleAnimY.g()) {
            mAppToHomeLauncherScaleAnimY.f();
        }
    }

    public void endAppToHomeWallpaperScaleAnim() {
        if (mAppToHomeWallpaperScaleAnim != null
                && mAppToHomeWallpaperScaleAnim.c() && mAppToHomeWallpaperScaleAnim.g()) {
            LogUtils.i(TAG, "endAppToHomeWallpaperScaleAnim");
            mAppToHomeWallpaperScaleAnim.f();
        }
    }

    /**
     * ValueAnimator.end runs the end listener synchronously, which clears mAppToRecentsAnim before
     * this method returns.
     */
    public void endAppToRecentsAnim() {
        LogUtils.i(TAG, "endAppToRecentsAnim: mAppToRecentsAnim=" + mAppToRecentsAnim);
        if (mAppToRecentsAnim == null) {
            return;
        }
        mAppToRecentsAnim.end();
    }

    public void endFakeGestureBarAlphaAnim() {
        if (mFakeGestureBarAlphaAnim != null
                && mFakeGestureBarAlphaAnim.c() && mFakeGestureBarAlphaAnim.g()) {
            LogUtils.i(TAG, "endFakeGestureBarAlphaAnim");
            mFakeGestureBarAlphaAnim.f();
        }
    }

    public void endFakeStatusBarAlphaAnim() {
        if (mFakeStatusBarAlphaAnim != null
                && mFakeStatusBarAlphaAnim.c() && mFakeStatusBarAlphaAnim.g()) {
            LogUtils.i(TAG, "endFakeStatusBarAlphaAnim");
            mFakeStatusBarAlphaAnim.f();
        }
    }

    public void endRealGestureBarAlphaAnim() {
        if (mRealGestureBarAlphaAnim != null
                && mRealGestureBarAlphaAnim.c() && mRealGestureBarAlphaAnim.g()) {
            LogUtils.i(TAG, "endRealGestureBarAlphaAnim");
            mRealGestureBarAlphaAnim.f();
        }
    }

    /**
     * This one logs before the guard rather than inside it, so the log line appears even when
     * nothing is ended.
     */
    public void endRealStatusBarAlphaAnim() {
        LogUtils.i(TAG, "endRealStatusBarAlphaAnim");
        if (mRealStatusBarAlphaAnim != null
                && mRealStatusBarAlphaAnim.c() && mRealStatusBarAlphaAnim.g()) {
            mRealStatusBarAlphaAnim.f();
        }
    }

    public void endShowingBlurClarityAnim() {
        if (mShowingBlurClarityAnim != null
                && mShowingBlurClarityAnim.c() && mShowingBlurClarityAnim.g()) {
            LogUtils.i(TAG, "endShowingBlurClarityAnim");
            mShowingBlurClarityAnim.f();
        }
    }

    public RectFSpringAnim getAppToAppAnim() {
        return mAppToAppAnim;
    }

    public RectFSpringAnim getAppToHomeAnim() {
        return mAppToHomeAnim;
    }

    public SpringAnimation getAppToHomeBlurClarityAnim() {
        return mAppToHomeBlurClarityAnim;
    }

    public SpringAnimation getAppToHomeLauncherAlphaAnim() {
        return mAppToHomeLauncherAlphaAnim;
    }

    public SpringAnimation getAppToHomeLauncherScaleAnimX() {
        return mAppToHomeLauncherScaleAnimX;
    }

    public SpringAnimation getAppToHomeLauncherScaleAnimY() {
        return mAppToHomeLauncherScaleAnimY;
    }

    public SpringAnimation getAppToHomeWallpaperScaleAnim() {
        return mAppToHomeWallpaperScaleAnim;
    }

    public ValueAnimator getAppToRecentsAnim() {
        return mAppToRecentsAnim;
    }

    public RectFSpringAnim getBreakAnim() {
        return mBreakAnim;
    }

    /**
     * Returns the tracked alpha only while the spring exists and c() is true, else -1. Example:
     * mid-fade at 0.4 returns 0.4; once the end listener has reset the field, the result is -1
     * either way. A spring adopted by setRealStatusBarAlphaViaLaunchAnim has no listener writing
     * the field, so it returns whatever was last stored.
     */
    public float getCurrentRealStatusBarAlpha() {
        if (mRealStatusBarAlphaAnim != null && mRealStatusBarAlphaAnim.c()) {
            return mCurrentRealStatusBarAlpha;
        }
        return INVALID_REAL_STATUS_BAR_ALPHA;
    }

    public SpringAnimation getFakeGestureBarAlphaAnim() {
        return mFakeGestureBarAlphaAnim;
    }

    public SpringAnimation getFakeStatusBarAlphaAnim() {
        return mFakeStatusBarAlphaAnim;
    }

    public SpringAnimation getRealGestureBarAlphaAnim() {
        return mRealGestureBarAlphaAnim;
    }

    public SpringAnimation getRealStatusBarAlphaAnim() {
        return mRealStatusBarAlphaAnim;
    }

    public SpringAnimation getShowingBlurClarityAnim() {
        return mShowingBlurClarityAnim;
    }

    /**
     * False both when none was started and when the last one finished, because the field is not
     * cleared after the animation ends.
     */
    public boolean isAppToAppAnimRunning() {
        return mAppToAppAnim != null && mAppToAppAnim.isRunning();
    }

    public boolean isAppToHomeAnimRunning() {
        return mAppToHomeAnim != null && mAppToHomeAnim.isRunning();
    }

    /**
     * The end listener clears the field, so after any finish or cancel this returns false through
     * the null check.
     */
    public boolean isAppToRecentsAnimRunning() {
        return mAppToRecentsAnim != null && mAppToRecentsAnim.isRunning();
    }

    /**
     * Also reports on a track animation, since startTrackAnim writes the same field;
     * startBreakAnim uses this to refuse a second break.
     */
    public boolean isBreakAnimRunning() {
        return mBreakAnim != null && mBreakAnim.isRunning();
    }

    /**
     * Takes over the launcher's app-launch blur-clarity spring instead of creating one. If the
     * launcher, its AppTransitionAnimInfo and that spring all exist and c() passes, the object
     * from e() gets the provider's dumping ratio through b and its stiffness through a. The spring
     * then gets its target via h(endValue), plus a listener running endRunnable, and becomes
     * mAppToHomeBlurClarityAnim so the end and get methods reach it. Otherwise it returns false
     * and changes nothing.
     */
    public boolean setDynamicBlurClarityViaLaunchAnim(
            ILauncherInterface iLauncher, float endValue, Runnable endRunnable) {
        if (iLauncher == null) {
            return false;
        }
        // getAppLaunchInfo may return null, which falls through to the false return.
        AppTransitionAnimInfo appLaunchInfo = iLauncher.getAppLaunchInfo();
        SpringAnimation animation = appLaunchInfo != null
                ? appLaunchInfo.dynamicBlurClarityAnim : null;
        if (animation != null && animation.c()) {
            animation.e()
                    .b(mSelriLioProvider.getRectDynamicBlurClarityDumpingRatio())
                    .a(mSelriLioProvider.getRectDynamicBlurClarityStiffness());
            animation.h(endValue);
            // The listener ignores its four arguments; with a null endRunnable it does nothing.
            animation.a((integer, b, v, velocity) -> {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            });
            // Adopting the spring replaces any earlier mAppToHomeBlurClarityAnim without ending
            // it.
            mAppToHomeBlurClarityAnim = animation;
            return true;
        }
        return false;
    }

    /**
     * Same takeover as setDynamicBlurClarityViaLaunchAnim for the fake gesture bar spring, but
     * with fixed values: 120 through a and 1.0 through b. No provider value is read, so this works
     * before updateSelriLioProvider.
     */
    public boolean setFakeGestureBarAlphaViaLaunchAnim(
            ILauncherInterface iLauncher, float endValue, Runnable endRunnable) {
        if (iLauncher == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = iLauncher.getAppLaunchInfo();
        SpringAnimation animation = appLaunchInfo != null
                ? appLaunchInfo.fakeGestureBarAlphaAnim : null;
        if (animation != null && animation.c()) {
            animation.e()
                    .a(120.0f)
                    .b(1.0f);
            animation.h(endValue);
            animation.a((integer, b, v, velocity) -> {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            });
            mFakeGestureBarAlphaAnim = animation;
            return true;
        }
        return false;
    }

    /**
     * Mirror of setFakeGestureBarAlphaViaLaunchAnim for the fake status bar spring, with the same
     * fixed 120 and 1.0 and no provider read.
     */
    public boolean setFakeStatusBarAlphaViaLaunchAnim(
            ILauncherInterface iLauncher, float endValue, Runnable endRunnable) {
        if (iLauncher == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = iLauncher.getAppLaunchInfo();
        SpringAnimation animation = appLaunchInfo != null
                ? appLaunchInfo.fakeStatusBarAlphaAnim : null;
        if (animation != null && animation.c()) {
            animation.e()
                    .a(120.0f)
                    .b(1.0f);
            animation.h(endValue);
            animation.a((integer, b, v, velocity) -> {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            });
            mFakeStatusBarAlphaAnim = animation;
            return true;
        }
        return false;
    }

    /**
     * Takes over the launcher scale springs only when X and Y are both present and both pass c();
     * if either fails, neither is touched and false is returned. Both get the same provider values
     * and the same endValue, so X and Y head for one scale.
     */
    public boolean setLauncherScaleViaLaunchAnim(
            ILauncherInterface iLauncher, float endValue, Runnable endRunnable) {
        if (iLauncher == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = iLauncher.getAppLaunchInfo();
        SpringAnimation animationX = appLaunchInfo != null
                ? appLaunchInfo.launcherScaleXAnim : null;
        SpringAnimation animationY = appLaunchInfo != null
                ? appLaunchInfo.launcherScaleYAnim : null;
        if (animationX != null && animationX.c()
                && animationY != null && animationY.c()) {
            animationX.e()
                    .b(mSelriLioProvider.getRectLauncherScaleDampingRatio())
                    .a(mSelriLioProvider.getRectLauncherScaleStiffness());
            animationX.h(endValue);
            animationY.e()
                    .b(mSelriLioProvider.getRectLauncherScaleDampingRatio())
                    .a(mSelriLioProvider.getRectLauncherScaleStiffness());
            animationY.h(endValue);
            // Only X gets the end listener, so endRunnable follows X's end alone, even if Y ends
            // later.
            animationX.a((integer, b, v, velocity) -> {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            });
            mAppToHomeLauncherScaleAnimX = animationX;
            mAppToHomeLauncherScaleAnimY = animationY;
            return true;
        }
        return false;
    }

    /**
     * Same takeover for the real gesture bar spring, with a fixed 1.0 through b and 200 /
     * GestureConfig.EXIT_APP_VELOCITY_RATIO through a. For example, a ratio of 2 would give 100.
     */
    public boolean setRealGestureBarAlphaViaLaunchAnim(
            ILauncherInterface iLauncher, float endValue, Runnable endRunnable) {
        if (iLauncher == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = iLauncher.getAppLaunchInfo();
        SpringAnimation animation = appLaunchInfo != null
                ? appLaunchInfo.realGestureBarAlphaAnim : null;
        if (animation != null && animation.c()) {
            animation.e()
                    .a(200.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO)
                    .b(1.0f);
            animation.h(endValue);
            animation.a((integer, b, v, velocity) -> {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            });
            mRealGestureBarAlphaAnim = animation;
            return true;
        }
        return false;
    }

    /**
     * Same as the gesture bar variant, for the real status bar spring. The adopted spring gets no
     * update listener writing mCurrentRealStatusBarAlpha.
     */
    public boolean setRealStatusBarAlphaViaLaunchAnim(
            ILauncherInterface iLauncher, float endValue, Runnable endRunnable) {
        if (iLauncher == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = iLauncher.getAppLaunchInfo();
        SpringAnimation animation = appLaunchInfo != null
                ? appLaunchInfo.realStatusBarAlphaAnim : null;
        if (animation != null && animation.c()) {
            animation.e()
                    .a(200.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO)
                    .b(1.0f);
            animation.h(endValue);
            animation.a((integer, b, v, velocity) -> {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            });
            mRealStatusBarAlphaAnim = animation;
            return true;
        }
        return false;
    }

    /**
     * Same takeover for the wallpaper scale spring. The chain calls a before b here, but a still
     * receives the provider's stiffness and b its damping ratio.
     */
    public boolean setWallpaperScaleViaLaunchAnim(
            ILauncherInterface iLauncher, float endValue, Runnable endRunnable) {
        if (iLauncher == null) {
            return false;
        }
        AppTransitionAnimInfo appLaunchInfo = iLauncher.getAppLaunchInfo();
        SpringAnimation animation = appLaunchInfo != null
                ? appLaunchInfo.wallpaperScaleAnim : null;
        if (animation != null && animation.c()) {
            animation.e()
                    .a(mSelriLioProvider.getRectWallpaperScaleStiffness())
                    .b(mSelriLioProvider.getRectWallpaperScaleDampingRatio());
            animation.h(endValue);
            animation.a((integer, b, v, velocity) -> {
                if (endRunnable != null) {
                    endRunnable.run();
                }
            });
            mAppToHomeWallpaperScaleAnim = animation;
            return true;
        }
        return false;
    }

    /**
     * Builds a rect spring from startRect to targetRect whose parameters depend on which velocity
     * dominated. The vertical branch gives both centres ratio 1 and lets width and height-clip
     * settle at 0.75. The horizontal branch puts the centres at 0.85 and 0.95 and keeps width and
     * height-clip at 1.
     */
    public void startAppToAppAnim(boolean isToPreviousApp, boolean hasVerticalVelocity, RectF startRect,
            RectF targetRect, float velocityX, float velocityY, boolean needSpringEffect,
            GestureAnimationListener listener) {
        LogUtils.i(TAG,
                "startAppToAppAnim - "
                + "transformForDoubleGesture: " + isToPreviousApp + ", "
                + "startRectF: " + startRect + ", "
                + "targetRectF: " + targetRect + ", "
                + "verticalMajor: " + hasVerticalVelocity + ", "
                + "xVelPerSec: " + velocityX + ", "
                + "yVelPerSec: " + velocityY + ", "
                + "needBounce: " + needSpringEffect);
        RectFSpringAnim anim = new RectFSpringAnim(startRect, targetRect);
        float dampingRatioCenterX;
        float dampingRatioCenterY;
        float dampingRatioWidth;
        float dampingRatioHeightClipProgress;
        float stiffnessCenterX;
        float stiffnessCenterY;
        // Width and height-clip stiffness stay at 224 in both branches; only centre stiffness
        // differs, at 200/600 for vertical and 150/300 for horizontal.
        float stiffnessWidth = 224f;
        float stiffnessHeightClipProgress = 224f;
        if (hasVerticalVelocity) {
            dampingRatioCenterX = 1f;
            dampingRatioCenterY = 1f;
            dampingRatioWidth = 0.75f;
            dampingRatioHeightClipProgress = 0.75f;
            stiffnessCenterX = 200f;
            stiffnessCenterY = 600f;
            // Only the third start velocity is set, the slot startAppToHomeAnim fills with its
            // width velocity. velocityY is halved below 5000 in magnitude and divided by 3 from
            // 5000 up: 4000 gives 2000, 6000 also gives 2000, 4999 gives about 2500 and 5000 about
            // 1667, and -4000 gives -2000.
            anim.setSpringStartVelocity(
                    0.0f,
                    0.0f,
                    Math.abs(velocityY) < 5000f
                            ? velocityY / 2f
                            : velocityY / 3f,
                    0.0f,
                    0.0f,
                    0.0f);
        } else {
            dampingRatioCenterX = 0.85f;
            dampingRatioCenterY = 0.95f;
            dampingRatioWidth = 1f;
            dampingRatioHeightClipProgress = 1f;
            stiffnessCenterX = 150f;
            stiffnessCenterY = 300f;
            // velocityX passes through unchanged while velocityY is divided by 3, e.g. (1200,
            // -900) becomes (1200, -300).
            anim.setSpringStartVelocity(
                    velocityX,
                    velocityY / 3f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f);
        }
        // Applied after the branch, so it overrides both: a horizontal swipe without the effect
        // ends with every damping ratio at 1 but keeps stiffness 150, 300, 224 and 224.
        if (!needSpringEffect) {
            dampingRatioCenterX = 1f;
            dampingRatioCenterY = 1f;
            dampingRatioWidth = 1f;
            dampingRatioHeightClipProgress = 1f;
        }
        anim.setSpringParams(
                RectFSpringAnim.RECT_CENTER_X,
                dampingRatioCenterX,
                stiffnessCenterX);
        anim.setSpringParams(
                RectFSpringAnim.RECT_CENTER_Y,
                dampingRatioCenterY,
                stiffnessCenterY);
        anim.setSpringParams(
                RectFSpringAnim.RECT_WIDTH,
                dampingRatioWidth,
                stiffnessWidth);
        anim.setSpringParams(
                RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                dampingRatioHeightClipProgress,
                stiffnessHeightClipProgress);
        // The listener gets the spring's progress and rect, but corner radius is fixed at 0 and
        // alpha at 1, ignoring the spring's own values.
        anim.addOnUpdateListener((value, currentRect, cornerRadius, alpha) -> {
            if (listener != null) {
                listener.onUpdate(value, currentRect, 0, 1f);
            }
        });

        // An async trace section named for the transition and keyed by the animator is opened on
        // start and closed on end.
        anim.addAnimatorListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RecentsUtils.traceAsyncBegin("App To APP Animation", animation);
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

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RecentsUtils.traceAsyncEnd("App To APP Animation", animation);
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        // Stored before start(), so callbacks dispatched during start already see this instance
        // through getAppToAppAnim and isAppToAppAnimRunning.
        mAppToAppAnim = anim;
        anim.start();
    }

    /**
     * Builds the app-to-home spring with the constructor that also takes x, y, alpha and scale,
     * and tunes centre, width and height-clip from the provider. Unless needImmediately asks for
     * the plain provider values, damping is blended toward 1 by where targetRect sits in homeRect.
     * Alpha and corner-radius springs are then added, and the alpha gets a provider start delay.
     */
    public void startAppToHomeAnim(boolean needImmediately, RectF homeRect,
            boolean isNeedChangeTargetRect, int cornerOffset, RectF startRect, RectF targetRect,
            float x, float y, float alpha, float scale,
            float velocityX, float velocityY, float velocityWidth, float velocityHeight,
            GestureAnimationListener listener) {
        LogUtils.i(TAG,
                "startAppToHomeAnim: startRectF=" + startRect + ", targetRectF="
                        + targetRect + ", wVelPerSec=" + velocityWidth);
        RectFSpringAnim anim = new RectFSpringAnim(startRect, targetRect, x, y, alpha, scale);

        // blend factor from the target rect's vertical position within the home rect
        float ratio = Math.abs((float) Math.pow(
                1 - targetRect.centerY() / homeRect.height(),
                3.0));
        // ratio is (1 - targetRect.centerY / homeRect.height()) cubed, made positive. A target
        // centred at 1500 in a 2000-high home rect gives 0.25³ = 0.015625, at 200 it gives 0.729,
        // and below the rect at 3000 it gives |(-0.5)³| = 0.125. A negative centreY gives more
        // than 1, and a zero-height homeRect makes the division infinite or NaN. The width start
        // velocity is velocityWidth times the provider's ratio.
        float targetWidthStartVelocity = velocityWidth * mSelriLioProvider.getRectStartVelocityWidthRatio();

        // deformation stage process
        float dampingRatioCenterX = mSelriLioProvider.getRectCenterXDampingRatio()
                + (1 - mSelriLioProvider.getRectCenterXDampingRatio()) * ratio;
        // Each blended ratio is base + (1 - base) × ratio, so ratio 0 keeps the provider value and
        // ratio 1 gives exactly 1. With base 0.8 and ratio 0.729 the result is 0.8 + 0.2 × 0.729 =
        // 0.9458. Height-clip damping skips the blend.
        float dampingRatioCenterY = mSelriLioProvider.getRectCenterYDampingRatio()
                + (1 - mSelriLioProvider.getRectCenterYDampingRatio()) * ratio;
        float dampingRatioWidth = mSelriLioProvider.getRectWidthDampingRatio()
                + (1 - mSelriLioProvider.getRectWidthDampingRatio()) * ratio;
        float dampingRatioHeightClipProgress =
                mSelriLioProvider.getRectHeightClipProgressDampingRatio();
        float stiffnessCenterX = mSelriLioProvider.getRectCenterXStiffness();
        float stiffnessCenterY = mSelriLioProvider.getRectCenterYStiffness();
        float stiffnessWidth = mSelriLioProvider.getRectWidthStiffness();
        float stiffnessHeightClipProgress =
                mSelriLioProvider.getRectHeightClipProgressStiffness();
        anim.setUseDefaultTargetRectF(isNeedChangeTargetRect);
        // needImmediately drops the position-based blend and sets the four deformation springs
        // straight from provider getters.
        if (needImmediately) {
            anim.setSpringParams(
                    RectFSpringAnim.RECT_CENTER_X,
                    mSelriLioProvider.getRectCenterXDampingRatio(),
                    mSelriLioProvider.getRectCenterYStiffness());
            anim.setSpringParams(
                    RectFSpringAnim.RECT_CENTER_Y,
                    mSelriLioProvider.getRectCenterYDampingRatio(),
                    mSelriLioProvider.getRectCenterXStiffness());
            anim.setSpringParams(
                    RectFSpringAnim.RECT_WIDTH,
                    mSelriLioProvider.getRectWidthDampingRatio(),
                    mSelriLioProvider.getRectWidthStiffness());
            anim.setSpringParams(
                    RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                    mSelriLioProvider.getRectHeightClipProgressDampingRatio(),
                    mSelriLioProvider.getRectHeightClipProgressStiffness());
        } else {
            anim.setSpringParams(
                    RectFSpringAnim.RECT_CENTER_X,
                    dampingRatioCenterX,
                    stiffnessCenterX);
            anim.setSpringParams(
                    RectFSpringAnim.RECT_CENTER_Y,
                    dampingRatioCenterY,
                    stiffnessCenterY);
            anim.setSpringParams(
                    RectFSpringAnim.RECT_WIDTH,
                    dampingRatioWidth,
                    stiffnessWidth);
            anim.setSpringParams(
                    RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                    dampingRatioHeightClipProgress,
                    stiffnessHeightClipProgress);
        }
        // alpha stage process
        anim.setSpringParams(
                RectFSpringAnim.RECT_ALPHA,
                mSelriLioProvider.getRectAlphaDampingRatio(),
                mSelriLioProvider.getRectAlphaStiffness());
        anim.setSpringParams(
                RectFSpringAnim.RECT_CORNER_RADIUS,
                mSelriLioProvider.getRectCornerRadiusDampingRatio(),
                mSelriLioProvider.getRectCornerRadiusStiffness());
        // Only the alpha stage gets a start delay, taken from the provider; corner radius has none
        // set here.
        anim.setAlphaStartDelayTime(mSelriLioProvider.getRectAlphaStartDelayTime());
        // Start velocities are x divided by 3, y by 8 and the scaled width; e.g. velocityX 3000
        // and velocityY 4000 give 1000 and 500.
        anim.setSpringStartVelocity(
                velocityX / 3f,
                velocityY / 8f,
                targetWidthStartVelocity,
                0.0f,
                0.0f,
                0.0f);
        // Unlike app-to-app, the spring's own corner radius and alpha reach the listener
        // unchanged.
        anim.addOnUpdateListener((value, currentRect, cornerRadius, alpha1) -> {
            if (listener != null) {
                listener.onUpdate(value, currentRect, cornerRadius, alpha1);
            }
        });
        // Forwards start, success and end only; with no cancel override here, this transition
        // never calls the listener's onCancel, and onAnimationStart skips the super call.
        anim.addAnimatorListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RecentsUtils.traceAsyncBegin("App To Home Animation", animation);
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

            @Override
            public void onAnimationEnd(Animator animation) {
                RecentsUtils.traceAsyncEnd("App To Home Animation", animation);
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        // Stored before start, so endAppToHomeAnim, cancelAppToHomeAnim and isAppToHomeAnimRunning
        // reach it from this point.
        mAppToHomeAnim = anim;
        anim.start();
    }

    /**
     * Starts a fresh clarity spring using the provider's dumping ratio and stiffness. Equal start
     * and end values return at once, leaving mAppToHomeBlurClarityAnim as it was, and the listener
     * gets no callback at all, not even onStart or onEnd.
     */
    public void startAppToHomeBlurClarityAnim(float startClarity, float endClarity,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startAppToHomeDynamicBlurClarityAnim: startClarity=" + startClarity + ", targetClarity=" + endClarity);
        if (startClarity == endClarity) {
            return;
        }
        SpringForce finalSpringForce = new SpringForce(endClarity)
                .b(mSelriLioProvider.getRectDynamicBlurClarityDumpingRatio())
                .a(mSelriLioProvider.getRectDynamicBlurClarityStiffness());
        // The spring animates a FloatValueHolder seeded with startClarity, and the value is passed
        // again through a(startClarity) below.
        mAppToHomeBlurClarityAnim = new SpringAnimation(
                new FloatValueHolder(startClarity));
        // The chain passes 1/256 to e(), attaches the force, then adds an update listener
        // forwarding each value and an end listener forwarding onEnd.
        mAppToHomeBlurClarityAnim.a(startClarity)
                .e(1f / 256)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        // onStart is sent by this method after a() returns, not by a spring callback.
        mAppToHomeBlurClarityAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Unlike the clarity variant there is no equal-value shortcut, so equal values still create,
     * store and start a spring and call onStart. The force uses fixed values, 1.0 and 200 /
     * EXIT_APP_VELOCITY_RATIO, not provider values.
     */
    public void startAppToHomeLauncherAlphaAnim(float startAlpha, float endAlpha,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startAppToHomeLauncherAlphaAnim: startAlpha=" + startAlpha + ", targetAlpha=" + endAlpha);
        SpringForce finalSpringForce = new SpringForce(endAlpha)
                .b(1.0f)
                .a(200.0f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        mAppToHomeLauncherAlphaAnim = new SpringAnimation(
                new FloatValueHolder(startAlpha));
        mAppToHomeLauncherAlphaAnim.a(startAlpha)
                .e(1f / 256)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        mAppToHomeLauncherAlphaAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Creates one launcher scale spring with the provider's ratio and stiffness and returns it as
     * well as storing it.
     */
    public SpringAnimation startAppToHomeLauncherScaleAnim(float startScale, float endScale,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startAppToHomeLauncherScaleAnim: startScale=" + startScale + ", targetScale=" + endScale);
        SpringForce finalSpringForce = new SpringForce(endScale)
                .b(mSelriLioProvider.getRectLauncherScaleDampingRatio())
                .a(mSelriLioProvider.getRectLauncherScaleStiffness());
        mAppToHomeLauncherScaleAnimX = new SpringAnimation(
                new FloatValueHolder(startScale));
        mAppToHomeLauncherScaleAnimX.a(startScale)
                .e(MIN_VISIBLE_CHANGE_LAUNCHER_SCALE)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        mAppToHomeLauncherScaleAnimX.a();
        // Both fields now hold the same object, so getAppToHomeLauncherScaleAnimX and
        // getAppToHomeLauncherScaleAnimY return one spring.
        mAppToHomeLauncherScaleAnimY = mAppToHomeLauncherScaleAnimX;
        if (listener != null) {
            listener.onStart();
        }
        return mAppToHomeLauncherScaleAnimX;
    }

    public void startAppToHomeWallpaperScaleAnim(float startScale, float endScale,
            GestureSinglePropertyAnimationListener listener, boolean needImmediately) {
        LogUtils.i(TAG,
                "startAppToHomeWallpaperScaleAnim: startScale=" + startScale + ", targetScale=" + endScale);
        // needImmediately picks the provider's wallpaper stiffness, otherwise a fixed 800; the
        // damping ratio comes from the provider in both cases.
        SpringForce finalSpringForce = new SpringForce(endScale)
                .b(mSelriLioProvider.getRectWallpaperScaleDampingRatio())
                .a(needImmediately
                        ? mSelriLioProvider.getRectWallpaperScaleStiffness()
                        : 800.0f);
        mAppToHomeWallpaperScaleAnim = new SpringAnimation(
                new FloatValueHolder(startScale));
        mAppToHomeWallpaperScaleAnim.a(startScale)
                .e(MIN_VISIBLE_CHANGE_WALLPAPER_SCALE)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        mAppToHomeWallpaperScaleAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Moves every edge of startRect toward targetRect with a 0-to-1 ValueAnimator. Each frame the
     * listener gets the interpolated progress, the raw fraction and the current rect; no spring or
     * provider value is involved.
     */
    public void startAppToRecentsAnim(
            boolean isPageRecentsView, RectF startRect, RectF targetRect, GestureAnimationListener listener) {
        LogUtils.i(TAG, "startAppToRecentsAnim: startRectF=" + startRect + ", targetRectF=" + targetRect
                + ", pageLayout=" + isPageRecentsView);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // 500 ms is used only for a non-page layout at exactly 60 Hz; a page layout, or any other
        // rate such as 90 or 120, gets 400.
        int refreshRate = VivoUpdateMonitor.getInstance(mContext).getScreenRefreshRate();
        // increase the time on 60hz
        animator.setDuration((isPageRecentsView || refreshRate != 60) ? 400 : 500);
        boolean isRecentsAnimSimple = LauncherEnvironmentManager.getInstance().getConfigManager().isRecentsAnimSimple();
        boolean isGridMode = RecentsPreferences.getInstance(mContext).getLayoutMode() == 4;
        // Timing is linear when the simple-animation config and grid mode both hold, or when
        // BackHomeAnimationHelper reports its no-animation strategy; otherwise the (0.36, 0.43,
        // 0.2, 1) path curve applies.
        animator.setInterpolator(
                (isRecentsAnimSimple && isGridMode)
                        || BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()
                        ? new LinearInterpolator()
                        : new PathInterpolator(0.36f, 0.43f, 0.2f, 1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // In simple grid mode the update listener reshapes the linear fraction with this
            // second curve, so that mode ends up eased by (0.28, 0.4, 0.2, 1).
            private PathInterpolator simpleInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);
            // One RectF is reused for every frame: listeners receive the same object each update,
            // so one that must keep a frame's rect has to copy it.
            private RectF mCurrentRectF = new RectF();

            // Linear blend; e.g. start 100, end 300, fraction 0.25 gives 150.
            private float animateValue(float start, float end, float fraction) {
                return start + (end - start) * fraction;
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Under the no-animation strategy outside simple grid mode, the animated value
                // comes from the linear interpolator, so progress equals the fraction, e.g. 0.5
                // gives 0.5.
                float animProgress = (isRecentsAnimSimple && isGridMode)
                        ? simpleInterpolator.getInterpolation(animation.getAnimatedFraction())
                        : (Float) animation.getAnimatedValue();
                // The rect is computed only when a listener exists, since nothing else reads it.
                if (listener != null) {
                    mCurrentRectF.left = animateValue(
                            startRect.left, targetRect.left, animProgress);
                    mCurrentRectF.top = animateValue(
                            startRect.top, targetRect.top, animProgress);
                    mCurrentRectF.right = animateValue(
                            startRect.right, targetRect.right, animProgress);
                    mCurrentRectF.bottom = animateValue(
                            startRect.bottom, targetRect.bottom, animProgress);
                    listener.onUpdate(animProgress, animation.getAnimatedFraction(), mCurrentRectF, 0,
                            1f);
                }
            }
        });
        animator.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RecentsUtils.traceAsyncBegin("App To Recents Animation", animation);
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

            @Override
            public void onAnimationEnd(Animator animation) {
                RecentsUtils.traceAsyncEnd("App To Recents Animation", animation);
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onEnd();
                }
                // Cleared on every end, including the one that follows a cancel, so the running
                // check and the end and cancel methods see null afterwards.
                mAppToRecentsAnim = null;
            }
        });
        // Set before start so the end and cancel methods can reach the animator while it runs.
        mAppToRecentsAnim = animator;
        animator.start();
        LogUtils.i(TAG, "startAppToRecentsAnim: startRectF=" + startRect + ", targetRectF=" + targetRect);
    }

    /**
     * Starts a rect spring that carries on from rectAnim. The start rect is breakRect if given,
     * else rectAnim's rect predicted one frame ahead; the corner radius is predicted the same way,
     * and the alpha is rectAnim's current alpha. rectAnim is read in both cases, so it must be
     * non-null even when breakRect is supplied.
     */
    public void startBreakAnim(RectFSpringAnim rectAnim, RectF breakRect, RectF targetRect,
            float alphaStartDelayTime, float breakRectPivot, GestureAnimationListener listener) {
        // A running break, or a running track animation since it shares mBreakAnim, makes this
        // call return with no listener callbacks.
        if (isBreakAnimRunning()) {
            LogUtils.i(TAG, "startBreakAnim: is running.");
            return;
        }
        // The prediction horizon is one display frame interval as reported by VivoDisplayHelper.
        long nextFrameTimeDelay = VivoDisplayHelper.get(mContext).getFrameInterval();
        RectF startRect = breakRect != null
                ? breakRect
                : rectAnim.getNextFrameRect(nextFrameTimeDelay);
        // only a rect taken from the running animation is transformed for touch rotation
        if (breakRect == null) {
            // The transformed rect replaces the predicted one before it seeds the new spring.
            startRect = DoubleGestureManager.getInstance().transformBoundsForTouchRotation(startRect);
        }
        LogUtils.i(TAG, "startBreakAnim: startRect = " + startRect);
        RectFSpringAnim anim = new RectFSpringAnim(
                startRect,
                targetRect,
                rectAnim.getNextFrameCornerRadius(nextFrameTimeDelay),
                alphaStartDelayTime,
                rectAnim.getCurrentAlpha(),
                breakRectPivot);
        // The geometry springs share damping 0.99 and stiffness 2000 / EXIT_APP_VELOCITY_RATIO,
        // and alpha and corner radius use 1.0 at the same stiffness; startTrackAnim uses three
        // times this stiffness.
        anim.setSpringParams(
                RectFSpringAnim.RECT_CENTER_X,
                0.99f,
                2000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_CENTER_Y,
                0.99f,
                2000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_WIDTH,
                0.99f,
                2000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                0.99f,
                2000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_ALPHA,
                1.0f,
                2000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_CORNER_RADIUS,
                1.0f,
                2000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        // Values reach the listener unchanged, including the spring's corner radius and alpha.
        anim.addOnUpdateListener((value, rectF, cornerRadius, alpha) -> {
            if (listener != null) {
                listener.onUpdate(value, rectF, cornerRadius, alpha);
            }
        });
        // Forwards all four callbacks and, unlike the app-to-app, app-to-home and app-to-recents
        // listeners, opens no trace section.
        anim.addAnimatorListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Stored before start, so isBreakAnimRunning and updateBreakAnimTargetRect act on it from
        // now on.
        mBreakAnim = anim;
        anim.start();
    }

    /**
     * Fixed 1.0 and 300 spring from startAlpha to endAlpha, with no provider read and no
     * equal-value shortcut; it replaces mFakeGestureBarAlphaAnim without ending the earlier
     * instance.
     */
    public void startFakeGestureBarAlphaAnim(float startAlpha, float endAlpha,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startFakeGestureBarAlphaAnim: startAlpha=" + startAlpha + ", targetAlpha=" + endAlpha);
        SpringForce finalSpringForce = new SpringForce(endAlpha)
                .b(1.0f)
                .a(300.0f);
        mFakeGestureBarAlphaAnim = new SpringAnimation(
                new FloatValueHolder(startAlpha));
        mFakeGestureBarAlphaAnim.a(startAlpha)
                .e(1f / 256)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        mFakeGestureBarAlphaAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Same as startFakeGestureBarAlphaAnim, stored in the fake status bar field.
     */
    public void startFakeStatusBarAlphaAnim(float startAlpha, float endAlpha,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startFakeStatusBarAlphaAnim: startAlpha=" + startAlpha + ", targetAlpha=" + endAlpha);
        SpringForce finalSpringForce = new SpringForce(endAlpha)
                .b(1.0f)
                .a(300.0f);
        mFakeStatusBarAlphaAnim = new SpringAnimation(
                new FloatValueHolder(startAlpha));
        mFakeStatusBarAlphaAnim.a(startAlpha)
                .e(1f / 256)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        mFakeStatusBarAlphaAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Same fixed 1.0 and 300 spring, stored in mRealGestureBarAlphaAnim; the launch-anim takeover
     * for this bar uses 200 / EXIT_APP_VELOCITY_RATIO instead.
     */
    public void startRealGestureBarAlphaAnim(float startAlpha, float endAlpha,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startRealGestureBarAlphaAnim: startAlpha=" + startAlpha + ", targetAlpha=" + endAlpha);
        SpringForce finalSpringForce = new SpringForce(endAlpha)
                .b(1.0f)
                .a(300.0f);
        mRealGestureBarAlphaAnim = new SpringAnimation(
                new FloatValueHolder(startAlpha));
        mRealGestureBarAlphaAnim.a(startAlpha)
                .e(1f / 256)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        mRealGestureBarAlphaAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Same spring as the gesture bar variant, but its listeners also track the value in
     * mCurrentRealStatusBarAlpha for getCurrentRealStatusBarAlpha.
     */
    public void startRealStatusBarAlphaAnim(float startAlpha, float endAlpha,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startRealStatusBarAlphaAnim: startAlpha=" + startAlpha + ", targetAlpha=" + endAlpha);
        SpringForce finalSpringForce = new SpringForce(endAlpha)
                .b(1.0f)
                .a(300.0f);
        mRealStatusBarAlphaAnim = new SpringAnimation(
                new FloatValueHolder(startAlpha));
        mRealStatusBarAlphaAnim.a(startAlpha)
                .e(1f / 256)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                    // Written after the caller's onUpdate, so inside that callback
                    // getCurrentRealStatusBarAlpha still returns the previous frame's value, e.g.
                    // 1.0 while onUpdate(0.8) runs.
                    mCurrentRealStatusBarAlpha = v;
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                    // Reset after onEnd, so during onEnd the last frame value is still readable
                    // while c() passes.
                    mCurrentRealStatusBarAlpha = INVALID_REAL_STATUS_BAR_ALPHA;
                });
        mRealStatusBarAlphaAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Fixed 1.0 and 300 clarity spring kept apart from mAppToHomeBlurClarityAnim, so ending one
     * leaves the other running. Unlike startAppToHomeBlurClarityAnim it has no equal-value
     * shortcut.
     */
    public void startShowingBlurClarityAnim(float startClarity, float endClarity,
            GestureSinglePropertyAnimationListener listener) {
        LogUtils.i(TAG,
                "startShowingBlurClarityAnim: startClarity=" + startClarity + ", targetClarity=" + endClarity);
        SpringForce finalSpringForce = new SpringForce(endClarity)
                .b(1.0f)
                .a(300.0f);
        mShowingBlurClarityAnim = new SpringAnimation(
                new FloatValueHolder(startClarity));
        mShowingBlurClarityAnim.a(startClarity)
                .e(1f / 256)
                .a(finalSpringForce)
                .a((animation, v, velocity) -> {
                    if (listener != null) {
                        listener.onUpdate(v);
                    }
                })
                .a((integer, b, v, velocity) -> {
                    if (listener != null) {
                        listener.onEnd();
                    }
                });
        mShowingBlurClarityAnim.a();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Starts a rect spring from breakRect toward targetRect with the x, y, alpha, scale
     * constructor used by app-to-home, the break animation's damping values and stiffness 6000 /
     * EXIT_APP_VELOCITY_RATIO. It does not check isBreakAnimRunning, and an earlier break or track
     * animation is not cancelled here.
     */
    public void startTrackAnim(RectF breakRect, RectF targetRect, float x, float y, float alpha, float scale,
            GestureAnimationListener listener) {
        RectFSpringAnim anim = new RectFSpringAnim(breakRect, targetRect, x, y, alpha, scale);
        anim.setSpringParams(
                RectFSpringAnim.RECT_CENTER_X,
                0.99f,
                6000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_CENTER_Y,
                0.99f,
                6000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_WIDTH,
                0.99f,
                6000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                0.99f,
                6000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_ALPHA,
                1.0f,
                6000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.setSpringParams(
                RectFSpringAnim.RECT_CORNER_RADIUS,
                1.0f,
                6000f / GestureConfig.EXIT_APP_VELOCITY_RATIO);
        anim.addOnUpdateListener((value, rectF, cornerRadius, alpha1) -> {
            if (listener != null) {
                listener.onUpdate(value, rectF, cornerRadius, alpha1);
            }
        });
        anim.addAnimatorListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Sharing mBreakAnim means cancelBreakAnim, getBreakAnim and updateBreakAnimTargetRect all
        // address this track animation afterwards.
        mBreakAnim = anim;
        anim.start();
    }

    /**
     * Replaces the provider used by later start and set calls; animations already configured keep
     * the numbers they were given.
     */
    public void updateSelriLioProvider(SelriLioProvider selriLioProvider) {
        mSelriLioProvider = selriLioProvider;
    }

    /**
     * Retargets only a running break or track animation; when none is running the rect is dropped,
     * not kept for the next start.
     */
    public void updateBreakAnimTargetRect(RectF rectF) {
        if (isBreakAnimRunning()) {
            mBreakAnim.updateTargetRect(rectF);
        }
    }
}
