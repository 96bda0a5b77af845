package com.android.quickstep.recents.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.util.SparseLongArray;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.List;

/**
 * How the properties of a task view are animated to a new transform: a duration, start delay and
 * interpolator per property (falling back to those set for {@link #ALL}), and a listener for the
 * whole animation.
 */
public class AnimationProps {

    private static final Interpolator LINEAR = new LinearInterpolator();

    /** Moves to the new transform at once, without animation. */
    public static final AnimationProps IMMEDIATE = new AnimationProps(0, LINEAR);

    /**
     * Property types are the keys of the per-property arrays; the ALL key holds the fallback for
     * every property that has no value of its own.
     */
    public static final int ALL = 0;
    public static final int TRANSLATION_X = 1;
    public static final int TRANSLATION_Y = 2;
    public static final int TRANSLATION_Z = 3;
    public static final int ALPHA = 4;
    public static final int SCALE = 5;
    public static final int BOUNDS = 6;

    private SparseLongArray mPropStartDelay;
    private SparseLongArray mPropDuration;
    private SparseArray<Interpolator> mPropInterpolators;
    private Animator.AnimatorListener mListener;
    private boolean mEnteringRecents;

    /**
     * Empty props have no delay, no duration and the linear curve, so they count as immediate.
     */
    public AnimationProps() {
    }

    public AnimationProps(int duration, Interpolator interpolator) {
        this(0, duration, interpolator, null);
    }

    public AnimationProps(int startDelay, int duration, Interpolator interpolator,
            Animator.AnimatorListener listener) {
        setStartDelay(ALL, startDelay);
        setDuration(ALL, duration);
        setInterpolator(ALL, interpolator);
        setListener(listener);
    }

    /**
     * Gives the animator of a property its timing and curve.
     */
    public <T extends ValueAnimator> T apply(int propertyType, T animator) {
        animator.setStartDelay(getStartDelay(propertyType));
        animator.setDuration(getDuration(propertyType));
        animator.setInterpolator(getInterpolator(propertyType));
        return animator;
    }

    /**
     * @return one animator set of the property animators, with this props' listener.
     */
    public AnimatorSet createAnimator(List<Animator> animators) {
        AnimatorSet anim = new AnimatorSet();
        if (mListener != null) {
            anim.addListener(mListener);
        }
        // All property animators start together; their own start delays are what stagger them.
        anim.playTogether(animators);
        return anim;
    }

    public AnimationProps setStartDelay(int propertyType, int startDelay) {
        if (mPropStartDelay == null) {
            mPropStartDelay = new SparseLongArray();
        }
        // Setting the same property again replaces its value.
        mPropStartDelay.append(propertyType, startDelay);
        return this;
    }

    public long getStartDelay(int propertyType) {
        if (mPropStartDelay != null) {
            // A stored -1 reads as unset. For example, with ALL at 300 and ALPHA at 100,
            // getDuration(ALPHA) is 100 and getDuration(SCALE) is 300.
            long startDelay = mPropStartDelay.get(propertyType, -1);
            if (startDelay != -1) {
                return startDelay;
            }
            // Without an ALL value the fallback is 0.
            return mPropStartDelay.get(ALL, 0);
        }
        return 0;
    }

    public AnimationProps setDuration(int propertyType, int duration) {
        if (mPropDuration == null) {
            mPropDuration = new SparseLongArray();
        }
        mPropDuration.append(propertyType, duration);
        return this;
    }

    public long getDuration(int propertyType) {
        if (mPropDuration != null) {
            long duration = mPropDuration.get(propertyType, -1);
            if (duration != -1) {
                return duration;
            }
            return mPropDuration.get(ALL, 0);
        }
        return 0;
    }

    public AnimationProps setInterpolator(int propertyType, Interpolator interpolator) {
        if (mPropInterpolators == null) {
            mPropInterpolators = new SparseArray<>();
        }
        mPropInterpolators.append(propertyType, interpolator);
        return this;
    }

    public Interpolator getInterpolator(int propertyType) {
        if (mPropInterpolators != null) {
            // A property without its own interpolator takes the one of ALL, else the linear one.
            Interpolator interp = mPropInterpolators.get(propertyType);
            if (interp != null) {
                return interp;
            }
            return mPropInterpolators.get(ALL, LINEAR);
        }
        return LINEAR;
    }

    public AnimationProps setListener(Animator.AnimatorListener listener) {
        mListener = listener;
        return this;
    }

    public Animator.AnimatorListener getListener() {
        return mListener;
    }

    /**
     * Marks the animation as part of entering recents: it is built but not started, and the enter
     * animation plays it.
     */
    public AnimationProps setEnteringRecents() {
        // Cannot be unset; make new props for an animation that is not part of entering recents.
        mEnteringRecents = true;
        return this;
    }

    public boolean isEnteringRecents() {
        return mEnteringRecents;
    }

    /**
     * @return whether the props move to the new transform at once.
     */
    public boolean isImmediate() {
        // Immediate only when every stored duration, per property as well as ALL, is 0 or less;
        // start delays are ignored. ALL at 0 with ALPHA at 150 is not immediate.
        int count = mPropDuration == null ? 0 : mPropDuration.size();
        for (int i = 0; i < count; i++) {
            if (mPropDuration.valueAt(i) > 0) {
                return false;
            }
        }
        return true;
    }
}
