/*
 * Hosts one blur child view during transitions and keeps it up while any reason to blur is active.
 * Each reason owns a bit in mFlag: show ORs the bit in and makes the view visible. hide clears the
 * bit, and only when no bit is left does it hide the view, dismiss the child and reset clarity to
 * 1. Clarity runs from 0 (full blur) to 1 (no blur) and is turned into the child's alpha or blur
 * radius. animateBlurView drives clarity over time and adds its flag when the animation starts,
 * while init and changeBlurViewIfNeeded swap the child between the static and dynamic kinds after
 * clearing every flag.
 */
package com.android.quickstep.vivo.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Debug;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.QuickStepDebugConfig;
import com.android.quickstep.recents.blur.IVivoBlurView;
import com.android.quickstep.views.VivoBlurViewFactory;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.android.quickstep.views.VivoDynamicNativeBlurView;
import com.android.quickstep.views.VivoStaticBlurView;
import com.android.quickstep.Constants;

import java.util.StringJoiner;

public class TransitionBlurView extends FrameLayout {
    private static final String TAG = "TransitionBlurView";
    
    /**
     * Told when an animation built by animateBlurView ends. ValueAnimator also ends a started
     * animation that is cancelled, so this runs after a cancel too.
     */
    public interface ITransitionBlurViewAnimCallback {
        void onAnimationEnd();
    }

    /**
     * 应用是否正在进入？
     */
    public static final int FLAG_APP_ENTER = 1;
    /**
     * 应用是否正在通过Key退出？
     */
    public static final int FLAG_APP_KEY_EXIT = 1 << 1;
    /**
     * 应用是否正在通过手势退出？
     */
    public static final int FLAG_APP_GESTURE_EXIT = 1 << 2;
    /**
     * 最近任务是否正弹出？
     */
    public static final int FLAG_RECENTS_SHOWING = 1 << 3;
    /**
     * 分屏是否正显示？
     */
    public static final int FLAG_SCREEN_SPLIT_SHOWING = 1 << 4;

    /**
     * Set in init from the constructor and replaced only after removeAllViews, so it is the single
     * child.
     */
    private IVivoBlurView mBlurView;
    /**
     * Last animator built by animateBlurView, kept so that a newer one, updateClarityForShow or
     * cancelBlurAnimation can cancel it.
     */
    private ValueAnimator mBlurAnim;

    /**
     * Bitmask of the FLAG_* reasons the view is shown; the view stays visible while this is
     * non-zero.
     */
    private int mFlag;
    /**
     * Last clamped value given to setClarity, returned by getClarity.
     */
    private float mCurrentClarity;

    public TransitionBlurView(Context context) {
        this(context, null);
    }

    public TransitionBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Adds one slot per flag, empty when that flag is unset. For example, mFlag 8 (recents showing
     * only) gives "|||recents_showing|".
     */
    private String flagName(int flag) {
        StringJoiner joiner = new StringJoiner("|");
        joiner.add((flag & FLAG_APP_ENTER) != 0 ? "app_enter" : "");
        joiner.add((flag & FLAG_APP_KEY_EXIT) != 0 ? "key_exit" : "");
        joiner.add((flag & FLAG_APP_GESTURE_EXIT) != 0 ? "gesture_exit" : "");
        joiner.add((flag & FLAG_RECENTS_SHOWING) != 0 ? "recents_showing" : "");
        joiner.add((flag & FLAG_SCREEN_SPLIT_SHOWING) != 0 ? "screen_split_showing" : "");
        return joiner.toString();
    }

    /**
     * Builds the animator but does not start it; the caller must start it. The flag is added only
     * once the animation actually starts. Every frame goes through setClarity, so from and to
     * values outside 0..1 are clamped there. An earlier animation that is still running is
     * cancelled first, which also fires that animation's end callback.
     */
    public ValueAnimator animateBlurView(
            int flag,
            float from,
            float to,
            long duration,
            Interpolator interpolator,
            ITransitionBlurViewAnimCallback callback) {
        if (mBlurAnim != null && mBlurAnim.isRunning()) {
            mBlurAnim.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(
                animation -> { setClarity((float) animation.getAnimatedValue()); });
        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "recents-blur-enter-start");
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

                        TransitionBlurView.this.show(flag);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "recents-blur-enter-end");
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

                        if (callback != null) {
                            callback.onAnimationEnd();
                        }
                    }
                });
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        mBlurAnim = animator;
        return mBlurAnim;
    }

    /**
     * 启用/禁止在BlurView显示时，更新前壁纸信息
     *
     * @param enable 是否启用？
     */
    public void enableWallpaperInvalidateDuringBlur(boolean enable) {
        if (mBlurView == null) {
            return;
        }
        // isShown also requires every ancestor to be visible, so a hidden container skips the
        // update.
        if ((mBlurView instanceof VivoDynamicBlurView)
                && ((VivoDynamicBlurView) mBlurView).isShown()) {
            ((VivoDynamicBlurView) mBlurView).updateWallpaperClientVisibility(enable);
        }
    }

    public float getClarity() {
        return mCurrentClarity;
    }

    /**
     * Replaces the blur view when it is not of the asked kind: the static blur (a blurred picture
     * of the wallpaper) or the dynamic blur of the live screen.
     */
    public void changeBlurViewIfNeeded(boolean useStaticBlur) {
        boolean isStaticBlur = mBlurView instanceof VivoStaticBlurView;
        // With no blur view yet, the kind check is skipped and a view is always created.
        if (mBlurView != null && isStaticBlur == useStaticBlur) {
            return;
        }
        LogUtils.i(TAG, "changeBlurViewIfNeeded: useStaticBlur=" + useStaticBlur);
        // All flags are cleared before the swap, so the new child starts hidden at clarity 1 and
        // any earlier show must be repeated.
        reset();
        removeAllViews();
        mBlurView = VivoBlurViewFactory.create(getContext(), useStaticBlur
                ? VivoBlurViewFactory.BlurType.STATIC : VivoBlurViewFactory.BlurType.DYNAMIC);
        mBlurView.setReleasableWhenInvisible(false);
        addView(mBlurView.getView());
    }

    public void cancelBlurAnimation() {
        if (mBlurAnim != null && mBlurAnim.isRunning()) {
            mBlurAnim.cancel();
        }
    }

    /**
     * @return whether the given flag is the only one the view is shown for.
     */
    public boolean containOnlyFlag(int flag) {
        // Exact match, not a bit test. With mFlag 9 (app enter plus recents), containOnlyFlag(8)
        // is false while isFlagShowing(8) is true.
        return mFlag == flag;
    }

    /**
     * Lets the native dynamic blur draw on the UI thread (while the launcher animates itself).
     */
    public void setUiThreadModeEnable() {
        if (mBlurView instanceof VivoDynamicNativeBlurView) {
            ((VivoDynamicNativeBlurView) mBlurView).uiThreadModeEnable();
        }
    }

    /**
     * The content under the native dynamic blur changed (for example the launcher was scaled), so
     * it blurs it again.
     */
    public void setBelowViewInvalidated() {
        if (mBlurView instanceof VivoDynamicNativeBlurView) {
            ((VivoDynamicNativeBlurView) mBlurView).belowViewInvalidated();
        }
    }

    /**
     * The view is already shown: a running blur animation stops and the clarity is set at once.
     */
    public void updateClarityForShow(float clarity) {
        if (mBlurAnim != null && mBlurAnim.isRunning()) {
            mBlurAnim.cancel();
        }
        setClarity(clarity);
    }

    /**
     * Example: with mFlag 9, hide(8) leaves 1 and the view stays up. A later hide(1) reaches 0,
     * which hides the view, dismisses the child without animation and resets clarity to 1.
     * Clearing a bit that is not set changes nothing but still logs.
     */
    public void hide(int flag) {
        mFlag &= ~flag;
        LogUtils.d(TAG, "hide:" + flagName(mFlag) + ",caller:" + Debug.getCallers(5));
        if (mFlag == 0) {
            setVisibility(View.GONE);
            if (mBlurView != null) {
                mBlurView.dismiss(false, null);
            }
            setClarity(1.0f);
        }
    }

    public void init() {
        // When run from the constructor with no child yet, this reset only sets GONE; on later
        // calls it dismisses the old child before it is removed.
        reset();
        // Destroy old blur view
        removeAllViews();
        if (Constants.SUPPORT_DYNAMIC_BLUR) {
            mBlurView = VivoBlurViewFactory.create(getContext(), VivoBlurViewFactory.BlurType.DYNAMIC);
        } else {
            mBlurView = VivoBlurViewFactory.create(getContext(), VivoBlurViewFactory.BlurType.STATIC);
        }
        LogUtils.i(TAG, "init: mBlurView=" + mBlurView);

        // 初始化时先将 VivoBlurView#mIsReleasableWhenInvisible 置为 false
        mBlurView.setReleasableWhenInvisible(false);
        addView(mBlurView.getView());

        // Runs again so the new child is dismissed and set to clarity 1 while every flag is clear.
        reset();
    }

    /**
     * True if any bit of flag is set, so a mask of several flags matches as soon as one of them is
     * set.
     */
    public boolean isFlagShowing(int flag) {
        return (mFlag & flag) != 0;
    }

    public void onActivityConfigurationChanged(Configuration newConfig) {
        if (mBlurView == null) {
            return;
        }
        // Only the static blur receives the change, and only while it is not GONE.
        if (mBlurView instanceof VivoStaticBlurView) {
            if (mBlurView.getVisibility() != GONE) {
                ((VivoStaticBlurView) mBlurView).onConfigurationChanged(newConfig);
            }
        }
    }

    public void reset() {
        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.d(TAG, "reset,caller:" + Debug.getCallers(5));
        }
        // Every flag is passed, so mFlag always reaches 0 and the view is hidden.
        hide(
                FLAG_SCREEN_SPLIT_SHOWING
                        | FLAG_RECENTS_SHOWING
                        | FLAG_APP_ENTER
                        | FLAG_APP_KEY_EXIT
                        | FLAG_APP_GESTURE_EXIT);
    }

    public void setClarity(float clarity) {
        if (mBlurView == null) {
            return;
        }
        // Clamp example: 1.3 becomes 1.0, which gives the static child alpha 0 and the dynamic
        // child radius 0. -0.2 becomes 0, which gives full alpha or radius 1.
        if (clarity < 0) {
            clarity = 0;
        } else if (clarity > 1.0f) {
            clarity = 1.0f;
        }
        if (mBlurView instanceof VivoStaticBlurView) {
            mBlurView.getView().setAlpha(1.0f - clarity);
        } else if (mBlurView instanceof VivoDynamicBlurView) {
            ((VivoDynamicBlurView) mBlurView).setVivoBlurRadius(1.0f - clarity);
        }
        // Stored even when the child is of neither kind, but not when there is no child.
        mCurrentClarity = clarity;

        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            // 精简一下打印
            if (clarity == 1.0f || clarity == 0.35f) {
                LogUtils.d(TAG, "setClarity " + clarity);
            }
        }
    }

    public void setWallpaperScale(float scale) {
        if (mBlurView == null) {
            return;
        }
        if (mBlurView instanceof VivoDynamicBlurView) {
            ((VivoDynamicBlurView) mBlurView).setWallpaperScale(scale);
        }
    }

    /**
     * A flag of 0 on an empty mask does nothing. Otherwise the view and the child are shown
     * without animation on every call, even when they are already visible.
     */
    public void show(int flag) {
        mFlag |= flag;
        LogUtils.d(TAG, "show:" + flagName(mFlag) + ",caller:" + Debug.getCallers(5));
        if (mFlag != 0) {
            setVisibility(View.VISIBLE);
            if (mBlurView != null) {
                mBlurView.show(false);
            }
        }
    }
}
