package spring;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * Drives a value from a start to an end over a duration and reports every frame to a
 * TickListener with the current value and the elapsed fraction. The folder icon uses it to move a
 * dropped item into the folder while the item shrinks.
 */
public class AnimationTicker {

    /** Told on every frame of the ticker. */
    public interface TickListener {
        /**
         * @param animationTicker the ticker that ticked
         * @param value           the current value between the start and the end
         * @param fraction        the elapsed part of the duration, 0 to 1
         */
        void onTick(AnimationTicker animationTicker, float value, float fraction);
    }

    private final ValueAnimator animator;
    private float value;

    public AnimationTicker(float from, float to, long duration, Interpolator interpolator) {
        // getValue returns this until the first frame, including during a start delay.
        value = from;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        // Null keeps ValueAnimator's default, an accelerate-decelerate curve.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
    }

    /** The value of the last frame. */
    public float getValue() {
        return value;
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * Starts the ticker after startDelay ms.
     *
     * @param listener   told on every frame
     * @param onComplete run once when the ticker ends or is cancelled, may be null
     */
    public void start(final TickListener listener, final Runnable onComplete, long startDelay) {
        // Each call adds its own listeners and none are removed; start a ticker once.
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stored before the listener runs, so getValue inside onTick matches value.
                value = (float) animation.getAnimatedValue();
                if (listener != null) {
                    listener.onTick(AnimationTicker.this, value, animation.getAnimatedFraction());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after a cancel too, so this also covers cancel;
            // the flag keeps onComplete to a single run.
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!done) {
                    done = true;
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            }
        });
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
