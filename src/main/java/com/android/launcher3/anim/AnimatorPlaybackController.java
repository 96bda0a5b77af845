package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Plays an animator set by hand: a single player value animator drives the wrapped set's
 * progress, so the set can be scrubbed with {@link #setPlayFraction}, then started from there,
 * reversed, or ended with a fling velocity.
 */
public class AnimatorPlaybackController implements ValueAnimator.AnimatorUpdateListener {

    // An animation counts as close to its end once less than this much time is left.
    private static final long CLOSE_TO_END_MS = 16;

    /**
     * Wraps the animator (a set or a single animator) with the given full duration.
     */
    public static AnimatorPlaybackController wrap(Animator anim, long duration) {
        AnimatorSet set;
        if (anim instanceof AnimatorSet) {
            set = (AnimatorSet) anim;
        } else {
            set = new AnimatorSet();
            // A single animator is put in a new set, so the rest of the class handles only sets.
            set.play(anim);
        }
        return new AnimatorPlaybackController(set, duration);
    }

    private final AnimatorSet mAnim;
    private final long mDuration;
    private final ValueAnimator mAnimationPlayer;
    private final ArrayList<ValueAnimator> mChildAnimations = new ArrayList<>();

    protected Runnable mEndAction;
    private Runnable mOnCancelRunnable;
    protected float mCurrentFraction;
    private boolean mTargetCancelled = false;

    protected AnimatorPlaybackController(AnimatorSet anim, long duration) {
        mAnim = anim;
        mDuration = duration;

        // The player runs 0 to 1 linearly. Each update scrubs the wrapped set's children to that
        // fraction; the player never starts the set itself.
        mAnimationPlayer = ValueAnimator.ofFloat(0, 1);
        mAnimationPlayer.setInterpolator(Interpolators.LINEAR);
        mAnimationPlayer.addListener(new OnAnimationEndDispatcher());
        mAnimationPlayer.addUpdateListener(this);
        mAnimationPlayer.setDuration(duration);

        // Tracks whether the wrapped set was cancelled. The cancel runnable runs once and is then
        // dropped.
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mTargetCancelled = true;
                if (mOnCancelRunnable != null) {
                    mOnCancelRunnable.run();
                    mOnCancelRunnable = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An end clears the cancelled flag and drops a cancel runnable that never ran.
                mTargetCancelled = false;
                mOnCancelRunnable = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mTargetCancelled = false;
            }
        });
        // The children, including those in nested sets, are collected once here. Animators added
        // to the set later are never scrubbed.
        collectValueAnimators(mAnim, mChildAnimations);
    }

    private static void collectValueAnimators(Animator anim, ArrayList<ValueAnimator> out) {
        if (anim instanceof ValueAnimator) {
            out.add((ValueAnimator) anim);
        } else if (anim instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) anim).getChildAnimations()) {
                collectValueAnimators(child, out);
            }
        }
    }

    public AnimatorSet getTarget() {
        return mAnim;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * The value animator that plays the wrapped set from its current fraction.
     */
    public ValueAnimator getAnimationPlayer() {
        return mAnimationPlayer;
    }

    public AnimatorPlaybackController setEndAction(Runnable runnable) {
        mEndAction = runnable;
        return this;
    }

    /**
     * Run once if the wrapped set is cancelled; null clears it.
     */
    public AnimatorPlaybackController setOnCancelRunnable(Runnable runnable) {
        mOnCancelRunnable = runnable;
        return this;
    }

    public void start() {
        // Plays the remaining share of the duration. With 300 ms at fraction 0.4, that takes 180
        // ms.
        mAnimationPlayer.setFloatValues(mCurrentFraction, 1);
        mAnimationPlayer.setDuration(clampDuration(1 - mCurrentFraction));
        mAnimationPlayer.start();
    }

    public void reverse() {
        mAnimationPlayer.setFloatValues(mCurrentFraction, 0);
        // With 300 ms at fraction 0.4, reversing takes 120 ms.
        mAnimationPlayer.setDuration(clampDuration(mCurrentFraction));
        mAnimationPlayer.start();
    }

    /**
     * Jumps the player to the end of its current run (the set's end unless it was reversed) and
     * ends the set there.
     */
    public void end() {
        // The player's last update sets the set to the end value. Its dispatcher then sends the
        // set's end and runs the end action.
        mAnimationPlayer.end();
    }

    /**
     * Stops the player where it is; the progress stays.
     */
    public void pause() {
        // A cancel marks the player's dispatcher as cancelled, so the set's end listeners and the
        // end action don't run.
        mAnimationPlayer.cancel();
    }

    /**
     * Plays the rest of the animation towards its end (goingToEnd) or its start, in the given
     * time, starting at the speed the gesture had.
     *
     * @param velocity the gesture's speed in pixels per millisecond
     * @param scale    progress per pixel, to turn the velocity into progress per millisecond
     */
    public void startWithVelocity(Context context, boolean goingToEnd, float velocity,
            float scale, long animationDuration) {
        float endProgress = goingToEnd ? 1 : 0;
        // A negative duration is treated as 0.
        long duration = Math.max(0, animationDuration);
        mAnimationPlayer.setFloatValues(mCurrentFraction, endProgress);
        mAnimationPlayer.setDuration(duration);
        // velocity times scale gives progress per millisecond. For example, 2 px/ms with scale
        // 0.001 gives 0.002.
        mAnimationPlayer.setInterpolator(new VelocityInterpolator(
                velocity * scale, mCurrentFraction, endProgress, duration));
        mAnimationPlayer.start();
    }

    /**
     * As {@link #startWithVelocity(Context, boolean, float, float, long)}, settling on a spring
     * of the given damping ratio and stiffness.
     */
    public void startWithVelocity(Context context, boolean goingToEnd, float velocity,
            float scale, long animationDuration, float dampingRatio, float stiffness) {
        float endProgress = goingToEnd ? 1 : 0;
        long duration = Math.max(0, animationDuration);
        mAnimationPlayer.setFloatValues(mCurrentFraction, endProgress);
        mAnimationPlayer.setDuration(duration);
        mAnimationPlayer.setInterpolator(new SpringInterpolator(dampingRatio, stiffness, duration));
        mAnimationPlayer.start();
    }

    /**
     * Ends the running player at once when it is within the given fraction (plus one frame) of
     * its end.
     */
    public void forceFinishIfCloseToEnd(float threshold) {
        if (mAnimationPlayer.isRunning()) {
            // Milliseconds left in the player's current run.
            long remaining = mAnimationPlayer.getDuration() - mAnimationPlayer.getCurrentPlayTime();
            // A threshold of 0.1 ends the player once it is 90% done, or once less than 16 ms
            // remain.
            if (remaining <= CLOSE_TO_END_MS
                    || mAnimationPlayer.getAnimatedFraction() >= 1 - threshold) {
                mAnimationPlayer.end();
            }
        }
    }

    public float getProgressFraction() {
        return mCurrentFraction;
    }

    /**
     * The progress as the player's own interpolator shapes it.
     */
    public float getInterpolatedProgress() {
        return getAnimationPlayer().getInterpolator().getInterpolation(mCurrentFraction);
    }

    /**
     * Moves the wrapped set to the given fraction of its duration.
     */
    public void setPlayFraction(float fraction) {
        // The fraction is kept even when the set was cancelled, so a later start or reverse
        // continues from it.
        mCurrentFraction = fraction;
        // Don't scrub the set after it was cancelled.
        if (mTargetCancelled) {
            return;
        }
        // The set's ordering is not applied. Every child gets the same play time, capped at its
        // own duration. At 150 ms, a 100 ms child sits at its end.
        long playPos = clampDuration(fraction);
        for (ValueAnimator anim : mChildAnimations) {
            anim.setCurrentPlayTime(Math.min(playPos, anim.getDuration()));
        }
    }

    private long clampDuration(float fraction) {
        float playPos = mDuration * fraction;
        // The fraction times the duration, clamped to [0, duration]. With 300 ms, 0.5 gives 150 ms
        // and 1.2 gives 300 ms; NaN gives 0.
        if (playPos <= 0) {
            return 0;
        } else {
            return Math.min((long) playPos, mDuration);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        setPlayFraction((float) valueAnimator.getAnimatedValue());
    }

    public void dispatchOnStart() {
        dispatchOnStartRecursively(mAnim);
    }

    private void dispatchOnStartRecursively(Animator animator) {
        // Iterates over copies, so a listener may remove itself while it is being called. A null
        // list counts as empty.
        for (Animator.AnimatorListener l : nonNullList(animator.getListeners())) {
            l.onAnimationStart(animator);
        }
        if (animator instanceof AnimatorSet) {
            for (Animator anim : nonNullList(((AnimatorSet) animator).getChildAnimations())) {
                dispatchOnStartRecursively(anim);
            }
        }
    }

    public void dispatchOnCancel() {
        dispatchOnCancelRecursively(mAnim);
    }

    /**
     * Cancels as {@link #dispatchOnCancel()} does, but runs the given runnable in place of the
     * one set with {@link #setOnCancelRunnable}.
     */
    public void dispatchOnCancelWithoutCancelRunnable(Runnable callback) {
        // The wrapped set's cancel listener runs this callback once in place of any runnable set
        // earlier, then clears it.
        setOnCancelRunnable(callback);
        dispatchOnCancel();
    }

    private void dispatchOnCancelRecursively(Animator animator) {
        for (Animator.AnimatorListener l : nonNullList(animator.getListeners())) {
            l.onAnimationCancel(animator);
        }
        if (animator instanceof AnimatorSet) {
            for (Animator anim : nonNullList(((AnimatorSet) animator).getChildAnimations())) {
                dispatchOnCancelRecursively(anim);
            }
        }
    }

    private static <T> ArrayList<T> nonNullList(ArrayList<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void dispatchOnEnd(boolean isReverse) {
        dispatchOnEndRecursively(mAnim, isReverse);
    }

    private void dispatchOnEndRecursively(Animator animator, boolean isReverse) {
        for (Animator.AnimatorListener l : nonNullList(animator.getListeners())) {
            l.onAnimationEnd(animator, isReverse);
        }
        if (animator instanceof AnimatorSet) {
            for (Animator anim : nonNullList(((AnimatorSet) animator).getChildAnimations())) {
                dispatchOnEndRecursively(anim, isReverse);
            }
        }
    }

    /**
     * Sends the end to the wrapped set's listeners once the player finishes, unless it was
     * cancelled, then runs the end action.
     */
    private class OnAnimationEndDispatcher extends AnimationSuccessListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // Cleared on each start, so a cancel in an earlier run doesn't suppress this run's
            // end.
            mCancelled = false;
        }

        @Override
        public void onAnimationSuccess(Animator animator) {
            // The player ran to one of its ends: the wrapped set ends there too.
            dispatchOnEnd(mCurrentFraction <= 0);
            if (mEndAction != null) {
                mEndAction.run();
            }
        }
    }

    /**
     * Starts at the gesture's speed and slows to rest at the end value.
     */
    private static class VelocityInterpolator implements Interpolator {
        private final float mStartSlope;

        VelocityInterpolator(float progressVelocity, float from, float to, long duration) {
            float range = to - from;
            // Slope of the progress curve at 0, in units of the full range over the full time.
            float slope = range == 0 || duration == 0 ? 2
                    : Math.abs(progressVelocity * duration / range);
            // Clamped to [0, 3], which keeps the curve within [0, 1]. Slope 0 eases in and out,
            // slope 2 gives 1-(1-t)², and slope 3 gives 1-(1-t)³.
            mStartSlope = Math.max(0, Math.min(slope, 3));
        }

        @Override
        public float getInterpolation(float t) {
            // Cubic curve from 0 to 1 with the given start slope and zero end slope.
            float a = mStartSlope - 2;
            float b = 3 - 2 * mStartSlope;
            return ((a * t + b) * t + mStartSlope) * t;
        }
    }

    /**
     * A damped spring reaching its rest position by the end of the given time.
     */
    private static class SpringInterpolator implements Interpolator {
        private final float mDampingRatio;
        private final float mOmega;
        private final float mDurationSec;

        SpringInterpolator(float dampingRatio, float stiffness, long durationMs) {
            mDampingRatio = dampingRatio;
            // Unit mass, with time in seconds. A damping ratio of 1 or more uses the critically
            // damped form.
            mOmega = (float) Math.sqrt(stiffness);
            mDurationSec = durationMs / 1000f;
        }

        @Override
        public float getInterpolation(float t) {
            if (t >= 1) {
                // A spring only nears its rest, so the end is pinned to exactly 1. With stiffness
                // 400 over 0.3 s at ratio 1, it would be about 0.983.
                return 1;
            }
            double time = t * mDurationSec;
            double z = mDampingRatio;
            double w = mOmega;
            double displacement;
            if (z < 1) {
                double wd = w * Math.sqrt(1 - z * z);
                displacement = Math.exp(-z * w * time)
                        * (Math.cos(wd * time) + (z * w / wd) * Math.sin(wd * time));
            } else {
                displacement = Math.exp(-w * time) * (1 + w * time);
            }
            // Starts at 0 with zero speed. A damping ratio below 1 overshoots past 1 before
            // settling.
            return (float) (1 - displacement);
        }
    }
}
