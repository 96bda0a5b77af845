package interpolator;

import android.view.animation.Interpolator;

import motion.SpringConfig;

/**
 * The curve of a pager snap. In spring mode (0) it follows a damped spring that starts at the
 * snap's start with the fling's velocity and settles on the target; the spring config gives the
 * Origami/Rebound tension and friction, turned into stiffness = (tension - 30) * 3.62 + 194 and
 * damping = (friction - 8) * 3 + 25 (the inverse of calculator.SpringCalculator). The duration is
 * the time the spring needs to come within half a pixel of the target at under 10 px/s. In
 * viscous-fluid mode (1) it is the classic viscous-fluid ease over the caller's own duration.
 *
 * The interpolation maps the elapsed fraction of the duration to the fraction of the distance
 * covered; a spring may pass 1 on its way. Reaching the end tells the scroll end listener once.
 */
public class SpringInterpolator implements Interpolator {
    public static final int MODE_SPRING = 0;
    public static final int MODE_VISCOUS_FLUID = 1;

    private static final float VISCOUS_FLUID_SCALE = 8.0f;
    /**
     * Scales the curve so viscousFluid(1) maps to 1.
     */
    private static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    /**
     * Makes the scaled curve end exactly at 1; by construction it is about 0.
     */
    private static final float VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);
    private static final double REST_DISTANCE_PX = 0.5;
    private static final double REST_VELOCITY_PX = 10.0;
    private static final int MAX_DURATION_MS = 4000;

    /** Told when a snap has run to its end. */
    public interface ScrollEndListener {
        void endScroll();
    }

    /**
     * The default config is used until one is set; a null config is ignored.
     */
    private SpringConfig mSpringConfig = SpringConfig.defaultConfig;
    private int mMode = MODE_SPRING;
    private double mDistance;
    private double mStartVelocity;
    private double mDurationMs;
    private float mVelocity;
    private boolean mEnded = true;
    private ScrollEndListener mScrollEndListener;

    public void setSpringConfig(SpringConfig springConfig) {
        if (springConfig != null) {
            mSpringConfig = springConfig;
        }
    }

    public void setScrollEndListener(ScrollEndListener listener) {
        mScrollEndListener = listener;
    }

    /** Spring (0) or viscous fluid (1); the next snap uses it. */
    public void setMode(int mode) {
        mMode = mode;
        // Changing the mode re-arms the end listener for the next snap.
        mEnded = false;
    }

    /** The snap's distance in pixels and its start velocity in pixels per second, for spring mode. */
    public void setDistanceVelocity(int distance, int velocity) {
        mDistance = distance;
        mStartVelocity = velocity;
        // The duration uses the config current now, so setSpringConfig must be called before this.
        mDurationMs = computeDuration();
        mVelocity = velocity;
        mEnded = false;
    }

    /** The time in milliseconds the spring needs to settle; 0 when there is no distance. */
    public float getDuration() {
        return (float) mDurationMs;
    }

    /** The velocity in pixels per second at the last point asked for, in spring mode. */
    public float getVelocity() {
        return mVelocity;
    }

    @Override
    public float getInterpolation(float input) {
        // At or past the end the velocity is 0, and the listener fires only once until setMode or
        // setDistanceVelocity re-arms it.
        if (input >= 1.0f) {
            mVelocity = 0;
            if (!mEnded) {
                mEnded = true;
                if (mScrollEndListener != null) {
                    mScrollEndListener.endScroll();
                }
            }
            return 1.0f;
        }
        if (mMode == MODE_VISCOUS_FLUID) {
            float value = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
            return value > 0 ? value + VISCOUS_FLUID_OFFSET : value;
        }
        // With no distance or no duration, the curve falls back to linear.
        if (mDistance == 0 || mDurationMs <= 0) {
            return input;
        }
        // Fraction to seconds: input 0.5 of 400 ms gives t = 0.2 s.
        double t = input * mDurationMs / 1000.0;
        // Central difference with h = 0.5 ms; at the start t - h is clamped to 0, so the step
        // there is one-sided.
        double h = 0.0005;
        // The normalized rate times the distance gives pixels per second.
        mVelocity = (float) ((offset(t + h) - offset(Math.max(0, t - h))) / (t + h - Math.max(0, t - h)) * mDistance);
        // offset goes from -1 at the start to 0 on the target, so the result goes from 0 to 1.
        return (float) (1.0 + offset(t));
    }

    private double stiffness() {
        // Example: tension 40 gives (40 - 30) * 3.62 + 194 = 230.2. The floor of 1 keeps sqrt and
        // zeta defined.
        return Math.max(1.0, (mSpringConfig.tension - 30.0) * 3.62 + 194.0);
    }

    private double damping() {
        // Example: friction 7 gives (7 - 8) * 3 + 25 = 22; the result is never negative.
        return Math.max(0.0, (mSpringConfig.friction - 8.0) * 3.0 + 25.0);
    }

    /**
     * The normalized offset from the target at time t (seconds): -1 at the start, 0 on the target,
     * for a spring of unit mass started with the normalized velocity.
     */
    private double offset(double t) {
        double k = stiffness();
        double c = damping();
        double w0 = Math.sqrt(k);
        // zeta < 1 overshoots the target (the result passes 1), zeta = 1 is critically damped, and
        // zeta > 1 creeps in without overshoot.
        double zeta = c / (2.0 * w0);
        // The velocity is in distances per second, so a fling toward the target has the same sign
        // as the distance.
        double v0 = mDistance == 0 ? 0 : mStartVelocity / mDistance;
        double a = -1.0;
        if (zeta < 1.0) {
            double wd = w0 * Math.sqrt(1.0 - zeta * zeta);
            // b makes the slope at t = 0 equal v0: -zeta*w0*a + wd*b = v0.
            double b = (v0 + zeta * w0 * a) / wd;
            return Math.exp(-zeta * w0 * t) * (a * Math.cos(wd * t) + b * Math.sin(wd * t));
        } else if (zeta == 1.0) {
            // b makes the slope at t = 0 equal v0: b - w0*a = v0.
            double b = v0 + w0 * a;
            return (a + b * t) * Math.exp(-w0 * t);
        } else {
            double root = Math.sqrt(zeta * zeta - 1.0);
            double r1 = -w0 * (zeta - root);
            double r2 = -w0 * (zeta + root);
            // Solves c1 + c2 = a and r1*c1 + r2*c2 = v0 with a = -1.
            double c2 = (v0 + r1) / (r2 - r1);
            double c1 = a - c2;
            return c1 * Math.exp(r1 * t) + c2 * Math.exp(r2 * t);
        }
    }

    private double computeDuration() {
        double distance = Math.abs(mDistance);
        if (distance == 0) {
            return 0;
        }
        double step = 0.001;
        // Searches in 1 ms steps up to MAX_DURATION_MS.
        for (int ms = 1; ms <= MAX_DURATION_MS; ms++) {
            double t = ms * step;
            double x = Math.abs(offset(t)) * distance;
            double v = Math.abs((offset(t + step) - offset(t - step)) / (2 * step)) * distance;
            // At rest means within 0.5 px and under 10 px/s; for a 1000 px snap that needs
            // |offset| < 0.0005.
            if (x < REST_DISTANCE_PX && v < REST_VELOCITY_PX) {
                return ms;
            }
        }
        // A spring that has not settled by then is cut at 4000 ms.
        return MAX_DURATION_MS;
    }

    private static float viscousFluid(float x) {
        x *= VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            // Taken when input < 1/8.
            x -= 1.0f - (float) Math.exp(-x);
        } else {
            float start = 0.36787944117f; // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            // At x = 1 both branches give 1/e, so the two parts join without a jump.
            x = start + x * (1.0f - start);
        }
        return x;
    }
}
