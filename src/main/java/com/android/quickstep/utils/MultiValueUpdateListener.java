package com.android.quickstep.utils;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * An update listener that drives several values from one animator, each with its own delay,
 * duration and interpolator. Subclasses declare {@link FloatProp} fields and read their
 * {@code value} in {@link #onUpdate}.
 */
public abstract class MultiValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ArrayList<FloatProp> mAllProperties = new ArrayList<>();

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        final float percent = animator.getAnimatedFraction();
        // The play time in milliseconds: a fraction of 0.5 of a 400 ms animator is 200.
        final float currentPlayTime = percent * animator.getDuration();

        for (int i = mAllProperties.size() - 1; i >= 0; i--) {
            FloatProp prop = mAllProperties.get(i);
            // Before its delay a value stays at its start. With a delay of 100 and a duration of
            // 200, a play time of 200 gives 0.5.
            float time = Math.max(0, currentPlayTime - prop.mDelay);
            // Capped at 1, so after its duration a value holds at its end while the animator goes
            // on.
            float newPercent = Math.min(1f, time / prop.mDuration);
            newPercent = prop.mInterpolator.getInterpolation(newPercent);
            prop.value = prop.mEnd * newPercent + prop.mStart * (1 - newPercent);
        }
        // Called after every value is updated, so the subclass reads this frame's values.
        onUpdate(percent, animator);
    }

    public abstract void onUpdate(float percent, ValueAnimator animation);

    /**
     * One value: it goes from start to end in the duration after the delay, both in milliseconds.
     */
    public final class FloatProp {
        public float value;

        private final float mStart;
        private final float mEnd;
        private final float mDelay;
        private final float mDuration;
        private final Interpolator mInterpolator;

        public FloatProp(float start, float end, float delay, float duration, Interpolator i) {
            value = mStart = start;
            mEnd = end;
            mDelay = delay;
            mDuration = duration;
            mInterpolator = i;

            // Creating a prop registers it with this listener for good; there is no way to remove
            // it.
            mAllProperties.add(this);
        }
    }
}
