/*
 * Estimates fling duration and travel under exponential speed decay v(t) = v0·e^(−f·t), with the
 * fling ending when speed reaches the threshold. Duration solves that decay for t, and distance
 * integrates it up to t. The spline variants use a fixed decay constant for slow flings; for fast
 * ones they shift the plain result by an inflexion at speed 2000 and fixed corrections. configure
 * must run first because it sets the speed, sign and threshold shared by every estimate, and the
 * getters reuse the distance and velocity fields as scratch.
 */
package app.ui.fling;

import sybenix.SybeNix;

public class FlingEstimator {
    public static int SAMPLE_COUNT = 25;
    public float direction;
    public float distance;
    public float startVelocity = Float.MIN_VALUE;
    public float velocity;
    public float startPosition = 0.0f;
    public float friction = 2.2f;
    public float threshold = Float.MIN_VALUE;

    public float getDuration() {
        if (this.startVelocity == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "StartVelocity shouldn't be 0");
            return 0.0f;
        } else if (this.friction == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "Friction shouldn't be 0");
            return 0.0f;
        } else {
            // Time for speed to fall from v0 to the threshold, e.g. v0 1000, friction 2.2,
            // threshold 25: |ln(0.025)|/2.2 ≈ 1.677, returned as about 1677.
            this.distance = (float) (Math.log(this.threshold / this.startVelocity) / this.friction);
            this.distance = Math.abs(this.distance);
            return this.distance * 1000.0f;
        }
    }

    public float getDistance() {
        if (this.startVelocity == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "StartVelocity shouldn't be 0");
            return 0.0f;
        } else if (this.friction == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "Friction shouldn't be 0");
            return 0.0f;
        } else {
            // Uses the time that the last getDuration or getSplineDuration left in distance, so
            // one of them must run first; on a new object distance is 0 and the result is 0. With
            // the example above, it gives 454.5·(1 − 0.025) ≈ 443.
            this.velocity = getPositionAt(this.distance);
            return this.velocity;
        }
    }

    public float getSplineDuration() {
        if (this.startVelocity == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "StartVelocity shouldn't be 0");
            return 0.0f;
        } else if (this.friction == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "Friction shouldn't be 0");
            return 0.0f;
        } else {
            float splineConstant = getSplineConstant();
            // Flings at speed 2000 or more, or friction of 3.2 or more, use the friction decay
            // minus the inflexion time plus 1.157; slower flings with lower friction decay at 3.2
            // instead, e.g. v0 1000 gives |ln(0.025)|/3.2 ≈ 1.153, so about 1153.
            if (this.startVelocity >= 2000.0d || splineConstant <= this.friction) {
                this.distance = (float) (Math.log(this.threshold / this.startVelocity) / this.friction);
                this.distance = Math.abs(this.distance);
                this.distance -= getInflexionDuration();
                this.distance += getDecelerationFactor();
            } else {
                this.distance = (float) (Math.log(this.threshold / this.startVelocity) / splineConstant);
                this.distance = Math.abs(this.distance);
            }
            return this.distance * 1000.0f;
        }
    }

    public float getSplineDistance() {
        if (this.startVelocity == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "StartVelocity shouldn't be 0");
            return 0.0f;
        } else if (this.friction == 0.0f) {
            SybeNix.error("FlingEstimateUtils", "Friction shouldn't be 0");
            return 0.0f;
        } else {
            float splineConstant = getSplineConstant();
            if (this.startVelocity >= 2000.0d || splineConstant <= this.friction) {
                // Calls getDuration and passes its return value as the time; this also overwrites
                // the distance field.
                this.velocity = getPositionAt(getDuration());
                this.velocity -= getInflexionDistance();
                this.velocity += getDeceleration();
            } else {
                this.velocity = getVelocityDistance(getDuration(), splineConstant);
            }
            return this.velocity;
        }
    }

    public final float getSplineConstant() {
        return 3.2f;
    }

    public final float getDecelerationFactor() {
        return 1.157f;
    }

    public final float getDeceleration() {
        return this.direction * 557.0f;
    }

    public final float getInflexionDuration() {
        // Time for speed to decay from 2000 to the threshold, e.g. threshold 25, friction 2.2:
        // |ln(0.0125)|/2.2 ≈ 1.992.
        return Math.abs((float) (Math.log(this.threshold / 2000.0d) / this.friction));
    }

    public final float getInflexionDistance() {
        return this.direction * ((float) ((2000.0d / (-this.friction)) * (Math.exp((-this.friction) * getInflexionDuration()) - 1.0d)));
    }

    public float getPositionAt(float timeOffset) {
        // Closed-form integral of the decay from 0 to timeOffset: 0 at time 0, and it approaches
        // v0/friction as time grows, signed by direction.
        return this.direction * ((float) ((this.startVelocity / (-this.friction)) * (Math.exp((-this.friction) * timeOffset) - 1.0d)));
    }

    public float getVelocityDistance(float timeOffset, float splineConstant) {
        return this.direction * ((float) ((this.startVelocity / (-splineConstant)) * (Math.exp((-splineConstant) * timeOffset) - 1.0d)));
    }

    public void setStartVelocity(float velocity) {
        // The threshold is set to SAMPLE_COUNT (25), and the start position is reset to 0.
        configure(0.0f, velocity, SAMPLE_COUNT, this.friction);
    }

    public void setVelocityAndFriction(float velocity, float friction) {
        configure(0.0f, velocity, SAMPLE_COUNT, friction);
    }

    public void configure(float startPosition, float velocity, float threshold, float friction) {
        this.threshold = threshold;
        // Speed is stored unsigned with its sign kept in direction, so threshold/startVelocity
        // stays positive for the log; a velocity of 0 gives direction 0, and the getters log an
        // error and return 0.
        this.startVelocity = Math.abs(velocity);
        this.friction = friction;
        this.direction = Math.signum(velocity);
        this.startPosition = startPosition;
    }
}
