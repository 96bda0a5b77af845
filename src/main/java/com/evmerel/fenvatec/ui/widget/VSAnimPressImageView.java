/*
 * Gives an image view a press effect: it scales the view on both axes from 1 down to 0.85 and
 * back, then delivers a click once the scale-back finishes. Each constructor calls init to set the
 * shared scale, duration and interpolator values, and each layout pass rebuilds the two animator
 * sets from them. startUpAnim, which the upRunnable wraps, plays the release set, but if the press
 * set is still running it only sets upPending. The press set's end listener checks that flag and
 * calls startUpAnim again, so release always follows press.
 */
package com.evmerel.fenvatec.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.R;

/**
 *  图标点击交互效果
 */
public class VSAnimPressImageView extends ImageView {
    public static final String TAG = VSAnimPressImageView.class.getSimpleName();
    /**
     * These are static, so every instance shares them; each init writes the same constants again.
     */
    private static int upDuration;
    private static PathInterpolator upInterpolator;
    private static int downDuration;
    private static PathInterpolator downInterpolator;
    private static float pressScaleX;
    private static float pressScaleY;
    private static float normalScale = 1f;

    private AnimatorSet downAnim;
    private AnimatorSet upAnim;

    private boolean upPending = false;

    /**
     * Written on every frame of the press animation with the current scaleX and scaleY values.
     */
    private float animatedScaleX;
    private float animatedScaleY;

    private boolean pressed = false;

    public VSAnimPressImageView(Context context) {
        super(context);
        init(context, null);
    }

    public VSAnimPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VSAnimPressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        pressScaleX = 0.85f;
        pressScaleY = 0.85f;
        // The cast needs each resource to inflate to a PathInterpolator; any other interpolator
        // type throws ClassCastException here.
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, R.anim.vigour_imageicon_touch_up_interpolator);
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, R.anim.vigour_imageicon_touch_down_interpolator);
        upDuration = 100;
        downDuration = 100;
    }

    /**
     * Reads the static values, so it depends on init having run; each call replaces both sets with
     * new ones.
     */
    private void buildAnimators() {
        // Press: scaleX and scaleY go from 1 to 0.85 together over 100 ms.
        ObjectAnimator downScaleX = ObjectAnimator.ofFloat(this, "scaleX", normalScale, pressScaleX);
        ObjectAnimator downScaleY = ObjectAnimator.ofFloat(this, "scaleY", normalScale, pressScaleY);
        downAnim = new AnimatorSet();
        downAnim.setDuration(downDuration);
        downAnim.setInterpolator(downInterpolator);
        downAnim.playTogether(downScaleX, downScaleY);
        downScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedScaleX = (float) animation.getAnimatedValue();
            }
        });
        downScaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedScaleY = (float) animation.getAnimatedValue();
            }
        });
        downAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Run the release animation that was requested while pressing down
                if (upPending) {
                    upPending = false;
                    startUpAnim();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Release always starts from 0.85, not from the current scale, so a release after a partly
        // finished press jumps to 0.85 first.
        ObjectAnimator upScaleX = ObjectAnimator.ofFloat(this, "scaleX", pressScaleX, normalScale);
        ObjectAnimator upScaleY = ObjectAnimator.ofFloat(this, "scaleY", pressScaleY, normalScale);
        upAnim = new AnimatorSet();
        upAnim.setDuration((int) (upDuration));
        upAnim.setInterpolator(upInterpolator);
        upAnim.playTogether(upScaleX, upScaleY);
        upAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "doUpAnim click!");
                // The click is sent only when the release ends, about 100 ms after it starts;
                // AnimatorSet also calls onAnimationEnd after a cancel, so a cancelled release
                // still clicks.
                VSAnimPressImageView.this.callOnClick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 释放动画
     */
    private void startUpAnim() {
        // Deferring instead of starting now keeps the two sets from both driving scaleX and scaleY
        // at once.
        if (downAnim != null && downAnim.isRunning()) {
            upPending = true;
            return;
        }
        // A repeat call while the release is running does nothing, so one release gives exactly
        // one callOnClick.
        if (upAnim != null && !upAnim.isRunning()) {
            upAnim.start();
            LogUtils.d(TAG, "doUpAnim !");
        }
    }

    /**
     * Wraps startUpAnim in a Runnable so the release can be posted or scheduled.
     */
    private final Runnable upRunnable = new Runnable() {
        @Override
        public void run() {
            startUpAnim();
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rebuilt on every layout, so a layout during an animation swaps in idle sets, and later
        // isRunning checks look at the new sets.
        buildAnimators();
    }
}
