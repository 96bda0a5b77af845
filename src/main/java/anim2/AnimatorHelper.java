/*
 * Keeps a process-wide record of the running animators made by createAnimator or passed to
 * trackAnimator, so cancelAll can stop them together, and supplies a chain of interpolators. A
 * shared listener adds an animator to a weak map on start and removes it on end. The map's keys
 * act as a set, and its values are always null. ComposedInterpolator runs its input through
 * MirroredInterpolator, which flips RationalInterpolator, and then through a
 * DecelerateInterpolator.
 */
package anim2;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Animator helper class.
 * Tracks animator and remember running animator.
 */
public class AnimatorHelper {

    public static WeakHashMap<Animator, Object> getActiveAnimators() {
        return activeAnimators;
    }

    public static ValueAnimator createAnimator(float... values) {
        final ValueAnimator anim = new ValueAnimator();
        anim.setFloatValues(values);
        trackAnimator(anim);
        return anim;
    }

    public static void trackAnimator(Animator animator) {
        animator.addListener(listener);
    }

    public static WeakHashMap<Animator, Object> activeAnimators = new WeakHashMap<>();

    public static Animator.AnimatorListener listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            getActiveAnimators().put(animation, null);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            getActiveAnimators().remove(animation);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    /**
     * Iterates over a copy of the keys because cancelling a started animator fires onAnimationEnd,
     * and that listener removes the animator from the map during the loop; entries that are not
     * running are removed too.
     */
    public static void cancelAll() {
        Set<Animator> animators = new HashSet<>(activeAnimators.keySet());
        for (Animator a : animators) {
            if (a != null && a.isRunning()) {
                a.cancel();
            }
            getActiveAnimators().remove(a);
        }
    }

    public static final ComposedInterpolator interpolator = new ComposedInterpolator();

    public static class ComposedInterpolator implements TimeInterpolator {
        public final MirroredInterpolator curve;
        public final DecelerateInterpolator decelerate;

        public ComposedInterpolator() {
            curve = new MirroredInterpolator(0.35f);
            decelerate = new DecelerateInterpolator(3f);
        }

        @Override
        public float getInterpolation(float input) {
            // With tension 0.35 and input 0.5, the rational curve gives 0.588 / 0.741 ≈ 0.794, the
            // mirror gives 1 − 0.794 = 0.206, and deceleration by factor 3 gives 1 − 0.794^6 ≈
            // 0.75.
            return decelerate.getInterpolation(curve.getInterpolation(input));
        }
    }

    public static class MirroredInterpolator implements TimeInterpolator {
        public RationalInterpolator inner;

        public MirroredInterpolator(float tension) {

            inner = new RationalInterpolator(tension);
        }

        @Override
        public float getInterpolation(float input) {
            return 1f - inner.getInterpolation(1f - input);
        }
    }

    public static class RationalInterpolator implements TimeInterpolator {
        public float tension;

        public RationalInterpolator(float tension) {

            this.tension = tension;
        }

        @Override
        public float getInterpolation(float input) {
            // Normalised so that input 0 gives 0 and input 1 gives 1.
            return (1f - tension / (input + tension)) / (1f - tension / (1f + tension));
        }
    }
}
