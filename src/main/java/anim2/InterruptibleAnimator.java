package anim2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import log2.Logger;

/**
 * A "smart" ValueAnimator wrapper for a View.
 * It takes care of interrupted in/out animations (a reversed animation continues
 * from the current animated value).
 */
public class InterruptibleAnimator {
    // All the states this Animator can be in.
    private static final int STATE_IDLE = 0;
    private static final int STATE_IN = 1;
    private static final int STATE_OUT = 2;
    // The ValueAnimator
    public ValueAnimator animator;
    // Start and end values
    public float startValue, endValue;
    // Interrupted flag, set by callers.
    public boolean interrupted;
    // Current state
    public int state = STATE_IDLE;
    // Duration of this animation.
    public long duration;

    // So we can keep track of why this animation was started.
    public Object tag = null;
    public boolean firstStart = true;

    /**
     * The animator is registered with AnimatorHelper's shared listener, so it appears in
     * AnimatorHelper.activeAnimators while running.
     */
    public InterruptibleAnimator(View view, int duration, float startValue, float endValue) {
        this.animator = AnimatorHelper.createAnimator(startValue, endValue).setDuration(duration);
        this.duration = duration;
        this.startValue = startValue;
        this.endValue = endValue;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after a cancel too, so an interrupted run also leaves the state idle.
                state = STATE_IDLE;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.debug("InterruptibleInOutAnimator ", "mAnimator start");
            }
        });
    }

    // Animates to the new state
    public final void animateToState(int newState) {
        // Read before cancelAnimation(), because this is the play time of the run being
        // interrupted.
        long currentPlayTime = animator.getCurrentPlayTime();
        // Figure out which value is the end value
        float endValue = newState == STATE_IN ? this.endValue : this.startValue;
        // Figure out which value is the startValue value
        float startValue = firstStart ? this.startValue : (float) animator.getAnimatedValue();
        // Cancel first: ending the old run sets the state to idle, so setting newState afterwards
        // keeps it.
        cancelAnimation();
        state = newState;
        // Uses the remaining time of the interrupted run, clamped to [0, duration]. With duration
        // 300 and 120 ms played, the next run lasts 180 ms.
        animator.setDuration(Math.max(0, Math.min(duration - currentPlayTime, duration)));
        animator.setFloatValues(startValue, endValue);
        animator.start();
        firstStart = false;
    }

    // Animates to the STATE_IN / enabled state.
    public void animateForward() {
        animateToState(STATE_IN);
    }

    // Animates to the STATE_OUT / disabled state.
    public void animateBackward() {
        animateToState(STATE_OUT);
    }

    // Cancels the animation and returns to the idle state.
    public void cancelAnimation() {
        animator.cancel();
        state = STATE_IDLE;
    }

    // Returns the animator. This shall only be used to add/remove animation listeners.
    public ValueAnimator getAnimator() {
        return animator;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
