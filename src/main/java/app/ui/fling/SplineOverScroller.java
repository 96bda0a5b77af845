/*
 * Models a mass-spring-damper that carries a value from a start position to a target. It picks the
 * closed-form solution for the overdamped, critically damped or underdamped case and estimates how
 * long the motion takes to settle. start clamps stiffness and damping, sets the thresholds, then
 * builds a SpringSolution for the offset start minus target. Each solution's constructor runs its
 * duration search at once; that search reads the outer damping, stiffness, mass and thresholds and
 * writes the outer currentVelocity, so those fields must be set before createSolution runs.
 * Callers then ask for position, velocity, settling and duration by time in seconds since start,
 * where a negative time means the current clock, and getPositionAt adds the target back to the
 * decaying offset.
 */
package app.ui.fling;

import android.content.Context;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import motion.SpringConfig;
import physics.ScaleFormulas;
import sybenix.SybeNix;
import sybenix.SystemUtil;

/**
 * Holds the spring parameters and thresholds shared by its inner solution classes; those classes
 * reach them through SplineOverScroller.this, so a solution stays tied to the scroller that built
 * it and sees later changes to these fields.
 */
public class SplineOverScroller
{
    /**
     * Null until start runs; before then position and velocity queries return 0, and getDurationMs
     * throws NullPointerException.
     */
    public SpringSolution solution;
    /**
     * Written by each new solution's duration search with the velocity at the time where that
     * search starts; it is not updated per frame like getVelocityAt.
     */
    public float currentVelocity;
    /**
     * Feeds only getDefaultThreshold; the spring equations use mass instead.
     */
    public float baseMass = 1.0F;
    /**
     * Both thresholds are replaced by the constructor through setDisplacementThreshold and again
     * by start through setThresholds.
     */
    public float displacementThreshold = Float.MIN_VALUE;
    public float velocityThreshold = Float.MIN_VALUE;
    /**
     * Solutions work in offsets from this value, so an offset of 0 means the target has been
     * reached.
     */
    public float target = 0.0F;
    public float startPosition = 0.0F;
    public long startTimeMs = 0L;
    public float initialVelocity = 0.0F;

    /**
     * start clamps damping to [1, 99] and stiffness to [1, 999] and resets mass to 1, so the
     * damping ratio works out to damping / (2·sqrt(stiffness)).
     */
    public float damping = 15.0F;
    public float stiffness = 800.0F;
    public float mass = 1.0F;

    /**
     * Divisor for the sample spacing in findCrossingTime and interpolateCrossing; updateDeltaTime
     * sets it to roughly 1000 divided by the refresh rate.
     */
    public float     DELTA_TIME_SEC = 16.0F;
    public int       refreshRate    = 60;
    /**
     * The context is read only by updateDeltaTime; once it is collected, the refresh-rate lookup
     * is skipped and the last DELTA_TIME_SEC stays in use.
     */
    public WeakReference<Context>         mContextWeakReference = null;

    public SplineOverScroller(Context context)
    {
        mContextWeakReference = new WeakReference<>(context);
        // The default displacement threshold is 0.75 (baseMass 1 × 0.75), which gives a velocity
        // threshold of 0.75 × 62.5 = 46.875.
        setDisplacementThreshold(getDefaultThreshold());
    }

    /**
     * These static accessors let the inner solution classes read and write the fields through an
     * explicit scroller reference.
     */
    public static float getDeltaTimeMs(SplineOverScroller scroller)
    {
        return scroller.DELTA_TIME_SEC;
    }

    public static float currentVelocityOf(SplineOverScroller scroller)
    {
        return scroller.currentVelocity;
    }

    public static float setCurrentVelocity(SplineOverScroller scroller, float velocity)
    {
        scroller.currentVelocity = velocity;
        return velocity;
    }

    /************************************辅助、过程计算函数******************************/
    /**
     * 在误差容忍范围内
     */
    public final boolean isWithinTolerance(float value,float target,float threshold) {
        // Open interval: a value of exactly target ± threshold counts as outside, and a threshold
        // of 0 makes this false for every value.
        return (value > target - threshold && value < target + threshold);
    }

    /**
     * 在误差容忍范围以上
     */
    public boolean isAboveTolerance(float value,float target,float threshold) {
        // Checks only the lower bound; with threshold 0, as the duration searches call it, it
        // reduces to value > target.
        return value > target - threshold;
    }

    /**
     * 在误差容忍范围以下
     */
    public boolean isBelowTolerance(float value,float target,float threshold)
    {
        // With threshold 0 this is value < target; the duration searches use it to test |position|
        // against displacementThreshold.
        return value < target - threshold;
    }

    /**
     * 根据当前值判断是否超过误差阀值来判断当前值是否近似于0
     */
    public final boolean isNearZero(float value,float threshold)
    {
        // True only for -threshold < value < threshold.
        return isWithinTolerance(value, 0.0F, threshold);
    }

    public float getCurrentVelocity()
    {
        return this.currentVelocity;
    }

    // A negative time means "now", measured from the start of the animation.
    public float getVelocityAt(float t)
    {
        if (t < 0.0F)
        {
            // elapsedRealtime and startTimeMs are milliseconds; dividing by 1000 gives the seconds
            // the solutions expect.
            t = (float) ((SystemClock.elapsedRealtime() - this.startTimeMs) / 1000.0);
        }
        SpringSolution solution = this.solution;
        if (solution != null)
        {
            return solution.solveVelocity(t);
        }
        else
        {
            // Before start there is no solution, so the velocity reads as 0.
            return 0.0F;
        }
    }

    public float getTarget()
    {
        return this.target;
    }

    public float getDurationMs()
    {
        // Needs a solution from start. The duration is in seconds and -1 marks a failed search,
        // which is reported as a fixed 500 ms; for example, 0.3 becomes 300 ms.
        float duration = this.solution.getDuration();
        if (Float.compare(duration, -1.0F) == 0) {
            return 500.0F;
        }
        return duration * 1000.0F;
    }

    /**
     * Displacement at the moment the velocity first reaches zero.
     */
    public float getEstimatedDuration()
    {
        // The result is an offset from the target, not a time; when the computed instant is
        // negative or infinite the solution uses time 0 and returns the starting offset.
        SpringSolution solution = this.solution;
        if (solution != null)
        {
            return solution.estimateDuration();
        }
        else
        {
            return 0.0F;
        }
    }

    public float getStartPosition()
    {
        return startPosition;
    }

    public float getStartTimeMs()
    {
        return startTimeMs;
    }

    public float getDefaultThreshold()
    {
        return baseMass * 0.75F;
    }

    public float getPositionAt(float t)
    {
        if (t < 0.0F)
        {
            t = (float) ((SystemClock.elapsedRealtime() - this.startTimeMs) / 1000.0);
        }
        SpringSolution solution = this.solution;
        if (solution != null)
        {
            // solvePosition gives the offset from the target, so the target is added back; without
            // a solution this returns 0 rather than the target.
            return target + solution.solvePosition(t);
        }
        else
        {
            return 0.0F;
        }
    }

    // Settled when the position is at the target and the velocity is near zero.
    public boolean isSettledAt(float t)
    {
        if (t < 0.0F)
        {
            t = (SystemClock.elapsedRealtime() - getStartTimeMs()) / 1000.0F;
        }
        // The position and the velocity are both compared with displacementThreshold;
        // velocityThreshold plays no part here.
        return isWithinTolerance(getPositionAt(t), target, displacementThreshold) && isNearZero(getVelocityAt(t), displacementThreshold);
    }

    /**
     * Reads the refresh-rate bucket from the context and maps it to the sample divisor; a bucket
     * that is not listed in the switch keeps the previous DELTA_TIME_SEC, while refreshRate still
     * takes the new value.
     */
    public final void updateDeltaTime()
    {
        SybeNix.verbose("SpringEstimateUtils", "setMaxDeltaTimeSec");
        if (null == mContextWeakReference)
        {
            SybeNix.verbose("SpringEstimateUtils", "null == mContextWeakReference");
            return;

        }
        Context context = mContextWeakReference.get();

        if(context == null)
        {
            SybeNix.verbose("SpringEstimateUtils", "null == context");
            return;
        }

        int temp = SystemUtil.getRefreshRateBucket(context);
        refreshRate = temp;
        switch (temp)
        {
            case 30:
                DELTA_TIME_SEC = 33;
                break;
            case 60:
                DELTA_TIME_SEC = 16;
                break;
            case 72:
                DELTA_TIME_SEC = 14;
                break;
            case 90:
                DELTA_TIME_SEC = 11;
                break;
            case 120:
                DELTA_TIME_SEC = 8;
                break;
            case 144:
                DELTA_TIME_SEC = 7;
                break;
        }
        SybeNix.verbose("SpringEstimateUtils", "DELTA_TIME_SEC="+DELTA_TIME_SEC);
    }

    /**
     * initialVelocity arrives as an int, so any fraction is lost before it is stored as a float.
     */
    public void start(float initialPosition,float endPosition,int initialVelocity,SpringConfig springConfig,float thresholdDisplacement,float thresholdVelocity)
    {
        // Refreshes the divisor before the new solution is built, because the underdamped duration
        // search samples with it.
        updateDeltaTime();
        this.mass = 1.0F;


        final double springConfigBodyDamping;
        final double springConfigBodyStiffness;

        // Mode 0 takes friction and tension directly as damping and stiffness; any other mode
        // derives them from the config's damping and stiffness through ScaleFormulas.
        if (springConfig.mode == 0)
        {

            springConfigBodyDamping = springConfig.friction;
            springConfigBodyStiffness = springConfig.tension;
        }
        else
        {
            springConfigBodyDamping = ScaleFormulas.scaleBySqrt(springConfig.damping, springConfig.stiffness);
            springConfigBodyStiffness = ScaleFormulas.identity(springConfig.stiffness);
        }
        // For example, a tension of 1500 is stored as 999 and a friction of 0.2 as 1.
        this.stiffness = Math.min(Math.max(1.0F, (float) springConfigBodyStiffness), 999.0F);
        this.damping = Math.min(Math.max(1.0F, (float) springConfigBodyDamping), 99.0F);

        this.solution = null;

        this.startPosition = initialPosition;
        this.target = endPosition;
        this.initialVelocity = initialVelocity;
        this.startTimeMs = 0L;

        setThresholds(thresholdDisplacement, thresholdVelocity);
        // For example, start 300 and end 200 give s = 100, an offset that the solution drives
        // toward 0.
        this.solution = createSolution(this.startPosition - this.target, this.initialVelocity);

        // The clock is stamped after the solution is built, so time spent in the duration search
        // does not count as elapsed animation time.
        this.startTimeMs = SystemClock.elapsedRealtime();

        return;
    }
    /**
     * Derives the velocity threshold as 62.5 times the displacement threshold, so 0.75 gives
     * 46.875; the sign of the argument is dropped.
     */
    public SplineOverScroller setDisplacementThreshold(float threshold)
    {
        this.displacementThreshold = Math.abs(threshold);
        this.velocityThreshold = (this.displacementThreshold * 62.5F);
        return this;
    }

    /**
     * Only the displacement threshold is made non-negative; the velocity threshold is stored as
     * given.
     */
    public SplineOverScroller setThresholds(float displacementThreshold,float velocityThreshold)
    {
        this.displacementThreshold = Math.abs(displacementThreshold);
        this.velocityThreshold = velocityThreshold;
        return this;
    }

    /**
     * Solves mass·x'' + damping·x' + stiffness·x = 0 for x(0) = s and x'(0) = velocity, choosing
     * the form by the sign of damping² − 4·mass·stiffness. Float.compare needs exact equality for
     * the critical case.
     */
    public SpringSolution createSolution(float s, float velocity) {
        SybeNix.verbose("SpringEstimateUtils", "solve : s=" + s + " , velocity=" + velocity);

        float temp1 = damping * damping;
        float temp2 = 4.0F * mass * stiffness;
        float result = temp1 - temp2;
        int compare = Float.compare(temp1, temp2);
        SybeNix.verbose("SpringEstimateUtils", "compare=" + compare);

        SpringSolution solution;
        if (compare == 0)
        {
            // Repeated root r, with x = (c1 + c2·t)·e^(r·t), gives c1 = s and c2 = v − r·s. For
            // example, damping 40 and stiffness 400 give r = −20, and s = 100, v = 0 give c2 =
            // 2000.
            float r = -damping / (2.0F * mass);
            float c1 = s;
            float c2 = -r * s + velocity;
            solution = new CriticallyDampedSolution(c1, c2, r);
        }
        else if (compare > 0)
        {
            // Two real negative roots; c2 follows from c1·r1 + c2·r2 = velocity with c1 = s − c2.
            // For example, damping 99, stiffness 999, s = 100 and v = 0 give r1 ≈ −87.6, r2 ≈
            // −11.4, c2 ≈ 115.0 and c1 ≈ −15.0.
            double root1 = (-damping - Math.sqrt(result));
            double root = root1 / (2.0F * mass);

            float r1 = (float) root;
            double root2 = (-damping + Math.sqrt(result));
            double root22 = root2 / (2.0F * mass);

            float r2 = (float) root22;
            float c2 = (velocity - r1 * s) / (r2 - r1);

            float c1 = s - c2;
            solution = new OverdampedSolution(c1, c2, r1, r2);
        }
        else
        {
            // Complex roots alpha ± i·omega, with c1 = s and c2 = (v − alpha·s)/omega. For
            // example, damping 15, stiffness 800, s = 100 and v = 0 give omega ≈ 27.27, alpha =
            // −7.5 and c2 ≈ 27.5.
            float omega = (float) (Math.sqrt((double) temp2 - temp1) / (2.0F * mass));
            float alpha = -damping / (2.0F * mass);
            float c1 = s;
            float c2 = (velocity - alpha * s) / omega;
            solution = new UnderdampedSolution(c1, c2, omega, alpha);
        }

        return solution;
    }
    /**
     * The displacement is c1·e^(r1·t) + c2·e^(r2·t), and the constructor computes the duration
     * right away.
     */
    public class OverdampedSolution extends SpringSolution
    {
        public float c1;

        public float c2;
        public float r1;
        public float r2;

        public OverdampedSolution(float c1,float c2,float r1,float r2)
        {
            SybeNix.verbose("SpringEstimateUtils", "Solution2 c1=" + c1 + " , c2=" + c2 + " , r1=" + r1 + " , r2=" + r2);
            this.c1 = c1;
            this.c2 = c2;
            this.r1 = r1;
            this.r2 = r2;

            doEstimateDuration();
        }

        @Override
        public float estimateDuration()
        {
            // Time where the velocity c1·r1·e^(r1·t) + c2·r2·e^(r2·t) is zero, solved as
            // (ln|c1·r1| − ln|c2·r2|)/(r2 − r1).
            float t1 = (float) Math.log(Math.abs(this.c1 * this.r1));
            float t2 = (float) Math.log(Math.abs(-this.c2 * this.r2));
            float t1Sub2 = t1 - t2;
            float t = t1Sub2 / (this.r2 - this.r1);
            if ((t < 0.0F) || (Float.isInfinite(t))) {
                t = 0.0F;
            }
            return solvePosition(t);
        }

        @Override
        public float getDuration()
        {
            return this.duration;
        }

        @Override
        public float solvePosition(float t)
        {

            // Math.pow(Math.E, x) is e^x; each solve also caches its result in the position or
            // velocity field.
            position = (this.c1 * (float) Math.pow(Math.E, this.r1 * t) + this.c2 * (float) Math.pow(Math.E, this.r2 * t));
            return position;
        }

        @Override
        public float solveVelocity(float t)
        {

            velocity = this.c1 * this.r1 * (float) Math.pow(Math.E, this.r1 * t) + this.c2 * this.r2 * (float) Math.pow(Math.E, this.r2 * t);
            return velocity;
        }

        /**
         * Starts from the inflection time, where c1·r1²·e^(r1·t) + c2·r2²·e^(r2·t) is zero, and
         * pulls it toward 0 while the offset there is already inside displacementThreshold. It
         * then takes Newton steps on x(t) = 0 until |x| ≤ displacementThreshold. The duration is
         * stored in seconds: 0 when a step leaves the valid range, and −1 after more than 999
         * steps.
         */
        public final void doEstimateDuration()
        {
            SybeNix.verbose("SpringEstimateUtils", "Solution2 doEstimateDuration");

            float m1 = (float) Math.log(Math.abs(this.c1 * this.r1 * this.r1));
            float m2 = (float) Math.log(Math.abs(-this.c2 * this.r2 * this.r2));
            // For example, r1 ≈ −87.6, r2 ≈ −11.4, c1 ≈ −15.0 and c2 ≈ 115.0 give t ≈ 0.027 s,
            // where the offset is about 83, so no halving is needed.
            float t = (m1 - m2) / (this.r2 - this.r1);

            int i = 0;

            if (!(t < 0.0F) && !Float.isInfinite(t) && !Float.isNaN(t))
            {
                float nextValue = solvePosition(t);
                int halvings = 0;

                // Each pass halves t toward 0; after more than 999 halvings t is effectively 0 and
                // is stored as the duration.
                while (isBelowTolerance(Math.abs(nextValue), SplineOverScroller.this.displacementThreshold, 0.0F))
                {
                    halvings++;
                    if (halvings > 999.0F) {
                        break;
                    }
                    t = (0.0F + t) / 2.0F;
                    nextValue = solvePosition(t);
                }
                if (halvings > 999.0F)
                {
                    this.duration = t;
                    return;
                }
            }
            else
            {
                // A negative, infinite or NaN inflection time makes Newton start from time 0.
                t = 0.0F;
            }
            float nextValue = solvePosition(t);
            float velocity = solveVelocity(t);
            // This velocity, taken at the Newton start time, is what getCurrentVelocity later
            // reports.
            SplineOverScroller.setCurrentVelocity(SplineOverScroller.this, velocity);
            SybeNix.verbose("SpringEstimateUtils", "Solution2 curVelocity=" + SplineOverScroller.currentVelocityOf(SplineOverScroller.this));


            while (true)
            {
                if (!isAboveTolerance(Math.abs(nextValue), SplineOverScroller.this.displacementThreshold, 0.0F)) {
                    break;
                }
                i++;
                if (i > 999.0F) {
                    break;
                }
                // A zero velocity makes t infinite, and the check below turns that into duration
                // 0.
                t -= nextValue / velocity;

                if ((t < 0.0F) || (Float.isNaN(t)) || (Float.isInfinite(t)))
                {
                    this.duration = 0.0F;
                    return;
                }
                nextValue = solvePosition(t);
                velocity = solveVelocity(t);
            }

            // Only a loop that hit the step cap reports −1, which getDurationMs turns into 500 ms.
            if(i > 999.0F)
            {
                this.duration = -1;
            }
            else
            {
                this.duration = t;
            }

        }

    }

    /**
     * The displacement is (c1 + c2·t)·e^(r·t), and the duration search follows the same halving
     * and Newton scheme as the overdamped case.
     */
    public class CriticallyDampedSolution extends SpringSolution
    {
        public float c1;

        public float c2;

        public float r;

        public CriticallyDampedSolution(float c1,float c2,float r)
        {
            SybeNix.verbose("SpringEstimateUtils", "Solution3 c1=" + c1 + " , c2=" + c2 + " , r=" + r);
            this.c1 = c1;
            this.c2 = c2;
            this.r = r;

            doEstimateDuration();
        }

        @Override
        public float estimateDuration()
        {

            // Zero of the velocity e^(r·t)·(r·(c1 + c2·t) + c2); with c1 = 100, c2 = 2000 and r =
            // −20 this is t = 0, so the starting offset is returned.
            float t = -(this.c2 / this.r + this.c1) / this.c2;
            if ((t < 0.0F) || (Float.isInfinite(t))) {
                t = 0.0F;
            }
            return solvePosition(t);
        }

        @Override
        public float getDuration()
        {
            return this.duration;
        }

        @Override
        public float solvePosition(float t)
        {


            position = ((float) ((this.c1 + this.c2 * t) * Math.pow(Math.E, this.r * t)));
            return position;
        }

        @Override
        public float solveVelocity(float t)
        {

            float powE = (float) Math.pow(Math.E, this.r * t);
            // Product-rule derivative of the position formula.
            velocity = this.r * (this.c1 + t * this.c2) * powE + this.c2 * powE;
            return velocity;
        }

        public final void doEstimateDuration()
        {
            // Inflection time, where e^(r·t)·(r²·(c1 + c2·t) + 2·r·c2) is zero. For example, c1 =
            // 100, c2 = 2000 and r = −20 give t = 0.05, x ≈ 73.6 and v ≈ −735.8, and the first
            // Newton step moves t to 0.15, where x ≈ 19.9.
            float t = -(this.c2 * 2.0F / this.r + this.c1) / this.c2;

            int i = 0;

            // When c2 is 0, t is infinite or NaN and the search starts at 0.
            if (!(t < 0.0F) && !Float.isInfinite(t) && !Float.isNaN(t))
            {
                float nextValue = solvePosition(t);
                int halvings = 0;

                while (isBelowTolerance(Math.abs(nextValue), SplineOverScroller.this.displacementThreshold, 0.0F))
                {
                    halvings++;
                    if (halvings > 999.0F) {
                        break;
                    }
                    t = (0.0F + t) / 2.0F;
                    nextValue = solvePosition(t);
                }
                if (halvings > 999.0F)
                {
                    this.duration = t;
                    return;
                }
            }
            else
            {
                t = 0.0F;
            }
            float nextValue = solvePosition(t);

            float velocity = solveVelocity(t);
            // Recorded as the scroller's current velocity before the Newton loop changes it.
            SplineOverScroller.setCurrentVelocity(SplineOverScroller.this, velocity);

            SybeNix.verbose("SpringEstimateUtils", "Solution1 curVelocity=" + SplineOverScroller.currentVelocityOf(SplineOverScroller.this));

            while (true)
            {

                if (!isAboveTolerance(Math.abs(nextValue), SplineOverScroller.this.displacementThreshold, 0.0F)) {
                    break;
                }
                i++;

                if (i > 999.0F) {
                    break;
                }
                // A zero velocity, or a step back past time 0, ends the search with duration 0.
                t -= nextValue / velocity;
                if ((t < 0.0F) || (Float.isNaN(t)) || (Float.isInfinite(t)))
                {
                    this.duration = 0.0F;
                    return;
                }
                nextValue = solvePosition(t);
                velocity = solveVelocity(t);
            }

            // More than 999 Newton steps reports −1.
            if(i > 999.0F)
            {
                this.duration = -1;
            }
            else
            {
                this.duration = t;
            }
        }

    }

    /**
     * Base type for the three closed forms: subclasses supply position and velocity as functions
     * of seconds since start, and each constructor stores its estimate in duration.
     */
    public abstract class SpringSolution
    {
        public float baseValue = 0.0F;
        public float velocity = 0.0F;
        public float duration = 0.0F;
        public float position = 0.0F;
        /**
         * Scratch samples shared by findCrossingTime and interpolateCrossing; all 17 entries must
         * be filled before interpolateCrossing reads them.
         */
        public float[] s = new float[17];

        /**
         * Searches for the time the offset enters the ±displacementThreshold band. It samples 17
         * positions, finds the first neighbouring pair that straddles +threshold or −threshold,
         * interpolates a first estimate, narrows it, then refines it with Newton steps on x = 0.
         * Returns from when no pair straddles either level, and −1 after more than 999 Newton
         * steps.
         */
        public float findCrossingTime(float from, float to)
        {
            // The spacing is (to − from)/DELTA_TIME_SEC; with DELTA_TIME_SEC = 16, sample 16 lands
            // exactly on to.
            float step = (to - from) / SplineOverScroller.getDeltaTimeMs(SplineOverScroller.this);
            int crossingDirection = 0;
            float threshold = SplineOverScroller.this.displacementThreshold;
            for (int i = 0; i < 17; i++) {
                this.s[i] = solvePosition(from + i * step);
            }
            for (int i = 1; i < 17; i++)
            {
                // A negative product means the two samples lie on opposite sides of +threshold;
                // the second test does the same for −threshold and flips the sign used for
                // interpolation.
                if ((this.s[(i - 1)] - threshold) * (this.s[i] - threshold) < 0.0F)
                {
                    crossingDirection = 1;
                    break;
                }
                if (((this.s[(i - 1)] + threshold) * (this.s[i] + threshold) < 0.0F))
                {
                    threshold = -threshold;
                    crossingDirection = 1;
                    break;
                }
            }
            if (crossingDirection == 0) {
                return from;
            }
            float adujstedCrossTime = interpolateCrossing(threshold, from, to);
            float previousTo = to;
            to = adujstedCrossTime;

            // Narrow the sampled window while the crossing keeps moving by at least 1/16.
            while ((Math.abs(solvePosition(to)) < displacementThreshold) && (previousTo - to >= 0.0625F))
            {
                float currentDelta;
                // Resamples over the shrunk window so that the next interpolation uses finer
                // spacing.
                currentDelta = (to - from) / SplineOverScroller.getDeltaTimeMs(SplineOverScroller.this);
                for (int i = 0; i < 17; i++)
                {
                    this.s[i] = solvePosition(from + i * currentDelta);
                }

                adujstedCrossTime = interpolateCrossing(threshold, from, to);
                previousTo = to;
                to = adujstedCrossTime;
            }
            // Newton steps from the interpolated time stop once |x| ≤ displacementThreshold.
            float currentPosition = solvePosition(adujstedCrossTime);
            float currentVelocity = solveVelocity(adujstedCrossTime);
            int i = 0;
            while (true)
            {
                if (Math.abs(currentPosition) <= displacementThreshold) {
                    break;
                }
                i++;
                if (i > 999.0F)
                {
                    break;
                }

                adujstedCrossTime -= currentPosition / currentVelocity;
                currentPosition = solvePosition(adujstedCrossTime);
                currentVelocity = solveVelocity(adujstedCrossTime);
            }
            // The int counter is widened to float for resloveResult.
            return resloveResult(i, adujstedCrossTime);
        }

        public final float resloveResult(float iteration,float t)
        {
            // More than 999 iterations signals failure with −1, the same marker that getDurationMs
            // maps to 500 ms.
            if (iteration > 999.0F) {
                return -1;
            }
            return t;
        }

        /**
         * Linearly interpolates where the sampled curve in s crosses threshold, using the velocity
         * at the window midpoint to choose a rising or a falling crossing; returns to when no
         * sample qualifies.
         */
        public final float interpolateCrossing(float threshold, float from, float to)
        {
            float step = (to - from) / SplineOverScroller.getDeltaTimeMs(SplineOverScroller.this);
            SybeNix.verbose("SpringEstimateUtils", "delta=" + step);
            boolean velocityPositive = solveVelocity((to + from) / 2.0F) > 0.0F;
            int i = 1;

            while (i < 17)
            {
                float current = s[i];
                float previous = s[(i - 1)];
                float distance = current - previous;
                float index;
                if (velocityPositive && !(current < threshold))
                {
                    if (distance != 0.0F) {
                        // Adds the fraction of the way from the previous sample to the current one
                        // where threshold lies; a flat pair falls back to the previous sample's
                        // index.
                        index = (i - 1) + (threshold - previous) / distance;
                    } else {
                        index = i - 1;
                    }
                }
                else
                {
                    // Rising and still below threshold, or falling and still above it, moves on to
                    // the next pair.
                    if (velocityPositive || current > threshold) {
                        i++;
                        continue;
                    }
                    if (distance != 0.0F)
                    {
                        // Same interpolation written from the current sample: i − (current −
                        // threshold)/distance equals (i − 1) + (threshold − previous)/distance.
                        // For example, previous 2, current 0 and threshold 0.75 give i − 0.375.
                        float multiplier = (current - threshold) / distance;
                        index = i - multiplier;
                    }
                    else
                    {
                        index = i - 1;
                    }
                }
                return from + index * step;
            }
            return to;
        }

        public abstract float solvePosition(float t);

        public abstract float solveVelocity(float t);

        public abstract float getDuration();

        public abstract float estimateDuration();
    }

    /**
     * The displacement is e^(alpha·t)·(c1·cos(omega·t) + c2·sin(omega·t)), an oscillation inside a
     * shrinking envelope; its duration search works in half periods.
     */
    public class UnderdampedSolution extends SpringSolution
    {
        public float c1,c2,omega;
        public float alpha;

        public UnderdampedSolution(float c1,float c2,float omega,float alpha)
        {
            this.c1 = c1;
            this.c2 = c2;
            this.omega = omega;
            this.alpha = alpha;

            doEstimateDuration();
        }

        @Override
        public float estimateDuration()
        {
            float m = SplineOverScroller.this.damping;
            // The damping ratio and undamped frequency give a damped frequency equal to omega, and
            // a is atan(omega/|alpha|).
            float dampingRatio = (float) Math.sqrt(m * m / (4.0F * SplineOverScroller.this.mass * SplineOverScroller.this.stiffness));
            float undampedFreq = (float) Math.sqrt(SplineOverScroller.this.stiffness / SplineOverScroller.this.mass);
            float dampedFreq = (float) (undampedFreq * Math.sqrt(1.0F - dampingRatio * dampingRatio));
            float offset = (float) Math.atan(this.c2 / this.c1);
            float a = (float) Math.atan(dampedFreq / (dampingRatio * undampedFreq));

            // The velocity is zero where omega·t = offset + a + π/2 modulo π, with acos(0) = π/2;
            // that sum is positive, so the modulo keeps t in [0, π/omega).
            float t = (float) ((Math.acos(0.0D) + a + offset) % 3.141592653589793D / dampedFreq);
            float value = solvePosition(t);
            return value;
        }

        @Override
        public float getDuration()
        {
            return this.duration;
        }

        @Override
        public float solvePosition(float t)
        {
            position = ((float) Math.pow(Math.E, this.alpha * t) * (this.c1 * (float) Math.cos(this.omega * t) + this.c2 * (float) Math.sin(this.omega * t)));
            return position;
        }

        @Override
        public float solveVelocity(float t)
        {
            float powE = (float) Math.pow(Math.E, this.alpha * t);
            velocity = (powE * (this.omega * this.c2 * (float) Math.cos(this.omega * t) - this.omega * this.c1 * (float) Math.sin(this.omega * t)) + this.alpha * powE * (this.c2 * (float) Math.sin(this.omega * t) + this.c1 * (float) Math.cos(this.omega * t)));
            return velocity;
        }

        public final void doEstimateDuration()
        {
            SybeNix.verbose("SpringEstimateUtils", "Solution3 doEstimateDuration");
            float m = SplineOverScroller.this.damping;
            // rootValue is the squared damping ratio, frequency is the damped angular frequency,
            // and t is the half period. For example, damping 15 and stiffness 800 give frequency ≈
            // 27.27 and t ≈ 0.115 s.
            float rootValue = m * m / (4.0F * SplineOverScroller.this.mass * SplineOverScroller.this.stiffness);
            float prepareValue = (float) Math.sqrt(rootValue);
            float frequencyBase = (float) Math.sqrt(SplineOverScroller.this.stiffness / SplineOverScroller.this.mass);
            float frequency = (float) Math.sqrt(1.0F - prepareValue * prepareValue) * frequencyBase;
            float t = 3.141592653589793F / frequency;
            float offset = (float) Math.atan(this.c2 / this.c1);
            // The result is NaN when c1 and c2 are both 0, as with a zero start offset and zero
            // velocity; the spring is then at rest, with duration 0.
            if (Float.isNaN(offset))
            {
                this.duration = 0.0F;
                return;
            }
            // acos(0) is π/2.
            float pi = (float) Math.acos(0.0D);

            // First time in [0, π/omega) where the position is zero, since c1·cos + c2·sin
            // vanishes at omega·t = offset + π/2 modulo π. For example, c1 = 100, c2 ≈ 27.5 and
            // omega ≈ 27.27 give xp ≈ 0.067 s.
            float xp = (offset + pi) % 3.141592653589793F / this.omega;

            // The speed at this zero crossing is what getCurrentVelocity later reports.
            float curVelocity = solveVelocity(xp);
            SplineOverScroller.setCurrentVelocity(SplineOverScroller.this, curVelocity);

            SybeNix.verbose("SpringEstimateUtils", "Solution3 curVelocity=" + SplineOverScroller.currentVelocityOf(SplineOverScroller.this));

            float a = (float) Math.atan(frequency / (prepareValue * frequencyBase));
            // zeroValue is the first zero-velocity time, computed as in estimateDuration.
            float zeroValue = (a + (float) Math.acos(0.0D) + offset) % 3.141592653589793F / frequency;

            int i = 0;
            // shift adds up the half periods taken, so the final xp and zeroValue both lie in
            // [shift, shift + t).
            float shift = 0.0F;

            // Step forward by half periods until the peak velocity falls under the threshold.
            while (true)
            {
                if (Math.abs(curVelocity) <= velocityThreshold) {
                    break;
                }
                i++;
                if (i > 999.0F) {
                    break;
                }
                xp += t;
                curVelocity = solveVelocity(xp);
                shift += t;
                zeroValue += t;
            }

            // A count of 999 or more, not only the capped 1000, reports −1.
            if(i >= 999.0F)
            {
                this.duration = -1;
                return;
            }

            float res = -1.0F;

            // If the zero-velocity time comes at or before the zero crossing in the window, the
            // search covers the half period after it. If the crossing comes first, the search
            // covers the half period ending at zeroValue, clamped at 0. Any other order leaves res
            // at −1.
            if (((shift <= zeroValue) && (zeroValue < xp)) || (shift == xp)) {
                res = findCrossingTime(zeroValue, t + zeroValue);
                SybeNix.verbose("SpringEstimateUtils", "res=" + res);
            } else if (((shift < xp) && (xp < zeroValue))) {
                res = findCrossingTime(Math.max(0.0F, zeroValue - t), zeroValue);
            }
            // Seconds from start, or −1 when no crossing search ran or the search failed.
            this.duration = res;
        }

    }

}
