package com.android.quickstep.utils;

/**
 * The force of a damped spring, used by {@link VivoSpringAnimation}. The spring pulls the value
 * towards its final position; stiffness sets how hard it pulls and the damping ratio how fast the
 * oscillation dies out (1 is critically damped, below 1 overshoots, above 1 creeps in).
 */
public final class VivoSpringForce implements VivoForce {

    private static final float STIFFNESS_MEDIUM = 1500f;
    private static final float DAMPING_RATIO_MEDIUM_BOUNCY = 0.5f;

    // The velocity threshold is the value threshold scaled to one frame of 16 ms.
    private static final double VELOCITY_THRESHOLD_MULTIPLIER = 1000.0 / 16.0;
    /**
     * Marks a final position that has not been set; init() throws while it is still this value. No
     * float passed to the setters can equal it, since Float.MAX_VALUE is smaller than
     * Double.MAX_VALUE.
     */
    private static final double UNSET = Double.MAX_VALUE;

    // Natural frequency.
    double mNaturalFreq = Math.sqrt(STIFFNESS_MEDIUM);
    // Damping ratio; read by VivoSpringAnimation.canSkipToEnd.
    double mDampingRatio = DAMPING_RATIO_MEDIUM_BOUNCY;

    private boolean mInitialized = false;
    private double mValueThreshold;
    private double mVelocityThreshold;
    private double mGammaPlus;
    private double mGammaMinus;
    private double mDampedFreq;
    private double mFinalPosition = UNSET;
    // With the private setting the spring counts as settled once the displacement is below the
    // value threshold, whatever its remaining velocity.
    private boolean mUseVivoPrivate = false;

    /**
     * One instance, reused by every updateValues call.
     */
    private final VivoDynamicAnimation.MassState mMassState = new VivoDynamicAnimation.MassState();

    public VivoSpringForce() {
    }

    public VivoSpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public VivoSpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        mNaturalFreq = Math.sqrt(stiffness);
        // The decay rates cached by init() depend on the stiffness, so they are recomputed before
        // the next step.
        mInitialized = false;
        return this;
    }

    public float getStiffness() {
        return (float) (mNaturalFreq * mNaturalFreq);
    }

    public VivoSpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        mDampingRatio = dampingRatio;
        // The cached decay rates also depend on the damping ratio.
        mInitialized = false;
        return this;
    }

    public float getDampingRatio() {
        return (float) mDampingRatio;
    }

    public VivoSpringForce setFinalPosition(float finalPosition) {
        // The final position is not part of init()'s cache, so changing it here needs no re-init.
        mFinalPosition = finalPosition;
        return this;
    }

    public float getFinalPosition() {
        return (float) mFinalPosition;
    }

    public VivoSpringForce setUseVivoPrivate(boolean useVivoPrivate) {
        mUseVivoPrivate = useVivoPrivate;
        return this;
    }

    @Override
    public float getAcceleration(float lastDisplacement, float lastVelocity) {
        // Works on the displacement from the final position. With unit mass, acceleration is -k*x
        // - c*v. For example, stiffness 1500 and ratio 0.5 give k = 1500 and c = 2 * 38.73 * 0.5 ≈
        // 38.73.
        lastDisplacement -= getFinalPosition();
        double k = mNaturalFreq * mNaturalFreq;
        double c = 2 * mNaturalFreq * mDampingRatio;
        return (float) (-k * lastDisplacement - c * lastVelocity);
    }

    @Override
    public boolean isAtEquilibrium(float value, float velocity) {
        // mValueThreshold stays 0 until setValueThreshold is called, and nothing is less than 0,
        // so until then the spring never counts as settled.
        boolean settled = Math.abs(value - getFinalPosition()) < mValueThreshold;
        if (mUseVivoPrivate) {
            return settled;
        }
        return settled && Math.abs(velocity) < mVelocityThreshold;
    }

    private void init() {
        if (mInitialized) {
            return;
        }
        if (mFinalPosition == UNSET) {
            throw new IllegalStateException("Error: Final position of the spring must be"
                    + " set before the animation starts");
        }
        // A ratio of exactly 1 caches nothing, because the critically damped solution needs only
        // mNaturalFreq.
        if (mDampingRatio > 1) {
            // Over damped
            mGammaPlus = -mDampingRatio * mNaturalFreq
                    + mNaturalFreq * Math.sqrt(mDampingRatio * mDampingRatio - 1);
            mGammaMinus = -mDampingRatio * mNaturalFreq
                    - mNaturalFreq * Math.sqrt(mDampingRatio * mDampingRatio - 1);
        } else if (mDampingRatio >= 0 && mDampingRatio < 1) {
            // Under damped
            mDampedFreq = mNaturalFreq * Math.sqrt(1 - mDampingRatio * mDampingRatio);
        }
        mInitialized = true;
    }

    /**
     * Solves the spring equation for the given time step and returns the new value and velocity.
     */
    VivoDynamicAnimation.MassState updateValues(double lastDisplacement, double lastVelocity,
            long timeElapsed) {
        init();

        // timeElapsed is in milliseconds; the solutions below take seconds.
        double deltaT = timeElapsed / 1000d; // unit: seconds
        lastDisplacement -= mFinalPosition;
        double displacement;
        double currentVelocity;
        // Over damped: two real, negative decay rates and no oscillation. coeffA and coeffB are
        // fitted so that at deltaT = 0 the result equals the last displacement and velocity.
        if (mDampingRatio > 1) {
            // Over damped
            double coeffA = lastDisplacement - (mGammaMinus * lastDisplacement - lastVelocity)
                    / (mGammaMinus - mGammaPlus);
            double coeffB = (mGammaMinus * lastDisplacement - lastVelocity)
                    / (mGammaMinus - mGammaPlus);
            displacement = coeffA * Math.pow(Math.E, mGammaMinus * deltaT)
                    + coeffB * Math.pow(Math.E, mGammaPlus * deltaT);
            currentVelocity = coeffA * mGammaMinus * Math.pow(Math.E, mGammaMinus * deltaT)
                    + coeffB * mGammaPlus * Math.pow(Math.E, mGammaPlus * deltaT);
        } else if (mDampingRatio == 1) {
            // Critically damped
            double coeffA = lastDisplacement;
            // At deltaT = 0 this gives displacement coeffA and velocity coeffB - w*coeffA, which
            // is lastVelocity.
            double coeffB = lastVelocity + mNaturalFreq * lastDisplacement;
            displacement = (coeffA + coeffB * deltaT) * Math.pow(Math.E, -mNaturalFreq * deltaT);
            currentVelocity = (coeffA + coeffB * deltaT) * Math.pow(Math.E, -mNaturalFreq * deltaT)
                    * -mNaturalFreq + coeffB * Math.pow(Math.E, -mNaturalFreq * deltaT);
        } else {
            // Under damped
            double cosCoeff = lastDisplacement;
            // mDampedFreq is positive because the ratio is below 1. At ratio 0 the exponential
            // stays 1, so the oscillation never decays.
            double sinCoeff = (1 / mDampedFreq) * (mDampingRatio * mNaturalFreq
                    * lastDisplacement + lastVelocity);
            displacement = Math.pow(Math.E, -mDampingRatio * mNaturalFreq * deltaT)
                    * (cosCoeff * Math.cos(mDampedFreq * deltaT)
                    + sinCoeff * Math.sin(mDampedFreq * deltaT));
            currentVelocity = displacement * -mNaturalFreq * mDampingRatio
                    + Math.pow(Math.E, -mDampingRatio * mNaturalFreq * deltaT)
                    * (-mDampedFreq * cosCoeff * Math.sin(mDampedFreq * deltaT)
                    + mDampedFreq * sinCoeff * Math.cos(mDampedFreq * deltaT));
        }

        // The shared mMassState is overwritten by the next call, so callers must read it before
        // stepping again.
        mMassState.mValue = (float) (displacement + mFinalPosition);
        mMassState.mVelocity = (float) currentVelocity;
        return mMassState;
    }

    /**
     * Sets how close to the final position counts as settled; the velocity threshold follows.
     */
    void setValueThreshold(double threshold) {
        mValueThreshold = Math.abs(threshold);
        // For example, a value threshold of 0.5 gives a velocity threshold of 0.5 * 62.5 = 31.25
        // per second.
        mVelocityThreshold = mValueThreshold * VELOCITY_THRESHOLD_MULTIPLIER;
    }
}
