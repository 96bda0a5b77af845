package com.android.quickstep.utils;

import android.util.AndroidRuntimeException;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.launcher3.util.LogUtils;

public final class VivoSpringAnimation extends VivoDynamicAnimation<VivoSpringAnimation> {

    private static final String TAG = "VivoSpringAnimation";
    // Marks that no pending position is set.
    private static final float UNSET = Float.MAX_VALUE;

    // Pending position for the spring animation to end at.
    private float mPendingPosition = UNSET;
    private boolean mEndRequested = false;
    private boolean mCancelRequested = false;

    private VivoSpringForce mSpring = null;

    /**
     * Constructs an {@code SpringAnimation} instance using a {@link FloatValueHolder} instance
     * to animate the property.
     *
     * @param floatValueHolder {@code FloatValueHolder} instance to update when the animation
     *                         happens, use the property from the holder
     */
    public VivoSpringAnimation(FloatValueHolder floatValueHolder) {
        super(floatValueHolder);
    }

    /**
     * Constructs a {@code SpringAnimation} instance with the given object and property.
     *
     * @param object   object to animate
     * @param property property to animate
     */
    public <K> VivoSpringAnimation(K object, FloatPropertyCompat<K> property) {
        super(object, property);
    }

    /**
     * Constructs a {@code SpringAnimation} instance with the given property and a final position
     * of the spring. Since the position that the mass will settle at is known, spring property
     * does not need to be set before starting the animation.
     *
     * @param object        object to animate
     * @param property      property to animate
     * @param finalPosition the unique resting position for the spring animation
     */
    public <K> VivoSpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        super(object, property);
        mSpring = new VivoSpringForce(finalPosition);
    }

    // Getter/Setter for the spring property.

    /**
     * Sets the spring to be used for this animation. The motion of the animation is defined by
     * the spring force.
     *
     * <p>There must be a spring force defined for the spring animation before the
     * animation starts. Otherwise, {@link UnsupportedOperationException} will be thrown.
     *
     * @param force spring to be set
     */
    public VivoSpringAnimation setSpring(VivoSpringForce force) {
        mSpring = force;
        return this;
    }

    /**
     * Returns the spring used for this animation.
     *
     * @return the spring used for this animation
     */
    public VivoSpringForce getSpring() {
        return mSpring;
    }

    /**
     * Throws NullPointerException if no spring has been set.
     */
    public boolean canSkipToEnd() {
        // Only a damped spring can come to an end.
        return mSpring.mDampingRatio > 0;
    }

    /**
     * Runs the animation to a final position defined by {@code finalPosition}.
     *
     * <p>If the animation is running, the new final position is applied on the next update.
     * Otherwise the animation is started.
     *
     * @param finalPosition to which the spring will settle at
     */
    public void animateToFinalPosition(float finalPosition) {
        // While running, the new target is applied on the next frame instead of restarting.
        if (isRunning()) {
            mPendingPosition = finalPosition;
        } else {
            // Otherwise start the animation
            if (mSpring == null) {
                mSpring = new VivoSpringForce(finalPosition);
            }
            mSpring.setFinalPosition(finalPosition);
            start();

            LogUtils.d(TAG, "animateToFinalPosition ");
        }
    }

    /**
     * Skips to the end of the animation. This method has no effect if the animation is not
     * currently running.
     *
     * @throws UnsupportedOperationException if {@link #canSkipToEnd()} returns false
     */
    public void skipToEnd() {
        if (!canSkipToEnd()) {
            throw new UnsupportedOperationException("Spring animations can only come to an "
                    + "end when there is damping");
        }
        // The thread checks run before the request flag, so a call from a wrong thread throws even
        // when not running.
        if (getAnimThreadErrCode() == VivoDynamicAnimation.AnimExceptionCode.ANIM_ASYNC_THREAD_EXCEPTION) {
            throw new AndroidRuntimeException("Animations may only be started on the error Anim Async thread");
        }
        if (getAnimThreadErrCode() == VivoDynamicAnimation.AnimExceptionCode.MAIN_THREAD_EXCEPTION) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
        // The request takes effect on the next updateValueAndVelocity call.
        if (mRunning) {
            mEndRequested = true;
        }
    }

    /**
     * Like skipToEnd, but the value stays where it is. Only the velocity is zeroed.
     */
    public void skipToCancel() {
        if (!canSkipToEnd()) {
            throw new UnsupportedOperationException("Spring animations can only come to an "
                    + "end when there is damping");
        }
        if (getAnimThreadErrCode() == VivoDynamicAnimation.AnimExceptionCode.ANIM_ASYNC_THREAD_EXCEPTION) {
            throw new AndroidRuntimeException("Animations may only be started on the error Anim Async thread");
        }
        if (getAnimThreadErrCode() == VivoDynamicAnimation.AnimExceptionCode.MAIN_THREAD_EXCEPTION) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
        if (mRunning) {
            mCancelRequested = true;
        }
    }

    // Make sure the spring is set, and the final position lies within [min value, max value]
    // before the animation starts.
    private void sanityCheck() {
        if (mSpring == null) {
            throw new UnsupportedOperationException(
                    "Incomplete SpringAnimation: Either final position or a spring "
                            + "force needs to be set.");
        }

        // The final position must lie within [mMinValue, mMaxValue], or start throws.
        double finalPosition = mSpring.getFinalPosition();
        if (finalPosition > mMaxValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be "
                    + "greater than the max value.");
        } else if (finalPosition < mMinValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be "
                    + "less than the min value.");
        }
    }

    @Override
    public void setValueThreshold(float mValue) {

    }

    @Override
    public void start() {
        sanityCheck();
        // Pushes the threshold to the spring before starting, so its equilibrium test uses it.
        mSpring.setValueThreshold(getValueThreshold());
        super.start();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean updateValueAndVelocity(long deltaT) {
        // End jumps straight to the final position, applying any pending target first.
        if (mEndRequested) {
            if (mPendingPosition != UNSET) {
                mSpring.setFinalPosition(mPendingPosition);
                mPendingPosition = UNSET;
            }
            mValue = mSpring.getFinalPosition();
            mVelocity = 0;
            mEndRequested = false;
            return true;
        }
        // Cancel keeps the current mValue and just stops motion.
        if (mCancelRequested){
            if (mPendingPosition != UNSET) {
                mSpring.setFinalPosition(mPendingPosition);
                mPendingPosition = UNSET;
            }
            mVelocity = 0;
            mCancelRequested = false;
            return true;
        }

        if (mPendingPosition != UNSET) {
            mSpring.getFinalPosition();
            // Run the first half of delta t towards the old final position, then switch to the
            // pending position for the second half.
            MassState endState = mSpring.updateValues(mValue, mVelocity, deltaT / 2);
            mSpring.setFinalPosition(mPendingPosition);
            mPendingPosition = UNSET;

            endState = mSpring.updateValues(endState.mValue, endState.mVelocity, deltaT / 2);
            mValue = endState.mValue;
            mVelocity = endState.mVelocity;
        } else {
            // No pending position. Spring calculates end state based on given mValue and
            // mVelocity
            MassState endState = mSpring.updateValues(mValue, mVelocity, deltaT);
            mValue = endState.mValue;
            mVelocity = endState.mVelocity;
        }
        // Clamped to [mMinValue, mMaxValue] before the equilibrium test.
        mValue = Math.max(mValue, mMinValue);
        mValue = Math.min(mValue, mMaxValue);

        // Snaps exactly to the target so the last frame carries no drift.
        if (isAtEquilibrium(mValue, mVelocity)) {
            mValue = mSpring.getFinalPosition();
            mVelocity = 0f;
            return true;
        }
        return false;
    }

    @Override
    public float getAcceleration(float position, float velocity) {
        return mSpring.getAcceleration(position, velocity);
    }

    @Override
    public boolean isAtEquilibrium(float val, float velocity) {
        return mSpring.isAtEquilibrium(val, velocity);
    }

    /**
     * Returns this so calls can be chained.
     */
    public VivoSpringAnimation setAsyncMode(boolean enableAsyncMode) {
        mUseAsyncMode = enableAsyncMode;
        return this;
    }


}
