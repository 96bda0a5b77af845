/*
 * A RelativeLayout base for guide pages that can hold a Lottie animation, which it pauses and
 * resumes on request. Pausing switches the animation to software rendering, and resuming switches
 * it back to hardware rendering before playback continues. This class never assigns animationView,
 * so pause and resume do nothing until something else sets it.
 */
package com.evmerel.launcher2.guide;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;

import log2.Logger;

import anim2.AnimatorCallbackAdapter;

public class NoviceGuideBaseView extends RelativeLayout {
    public LottieAnimationView animationView;
    public AnimatorCallbackAdapter animatorListener;
    public Activity activity;

    public NoviceGuideBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoviceGuideBaseView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public NoviceGuideBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The cast throws ClassCastException when the view is inflated with a context that is not
        // an Activity.
        this.activity = (Activity) context;
    }

    public void pause() {
        LottieAnimationView lottieAnimationView = this.animationView;
        // Only acts while isAnimating() reports the animation as playing, so repeated pause calls do
        // nothing.
        if (lottieAnimationView != null && lottieAnimationView.isAnimating()) {
            this.animationView.pauseAnimation();
            // A paused animation is drawn with software rendering; resume() switches it back to
            // hardware.
            this.animationView.setRenderMode(RenderMode.SOFTWARE);
        }
    }

    public void resume() {
        LottieAnimationView lottieAnimationView = this.animationView;
        // This mirrors the pause guard: only an animation that exists and is not playing gets
        // resumed.
        if (lottieAnimationView != null && !lottieAnimationView.isAnimating()) {
            this.animationView.setRenderMode(RenderMode.HARDWARE);
            this.animationView.resumeAnimation();
            // The listener is created once and then reused on every later resume.
            if (this.animatorListener == null) {
                this.animatorListener = new AnimatorCallbackAdapter("noviceGuideBaseView-resume ") {
                    @Override
                    public void onRepeat(Animator animation) {
                        super.onRepeat(animation);
                        Logger.d("Launcher.NoviceGuideBaseView", "mAnimationView repeat");
                    }
                };
            }
            // The listener is removed before it is added, so calling resume repeatedly never
            // registers the same listener twice.
            this.animationView.removeAnimatorListener(this.animatorListener);
            this.animationView.addAnimatorListener(this.animatorListener);
        }
    }
}
