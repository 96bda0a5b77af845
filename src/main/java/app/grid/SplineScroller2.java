/*
 * Moves currX and currY toward finalX and finalY in one of three modes chosen by state. Mode 0
 * follows a viscous-fluid curve or a given interpolator over a duration. Mode 1 follows the
 * precomputed spline table. Mode 3, the only one startScroll sets, hands X to a SpringAnimation.
 * Callers poll computeScrollOffset each frame and read getCurrX; in spring mode the
 * SpringAnimation writes currX through SCROLL_VALUE and onSpringEnd marks the end. startScroll,
 * setFinalX and abortAnimation may replace, retarget or cancel the running spring.
 */
package app.grid;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class SplineScroller2 {

    public float friction = ViewConfiguration.getScrollFriction();
    /**
     * The min and max bounds clamp only the spline mode. durationReciprocal is 1/duration and
     * drives the interpolated mode.
     */
    public int minX, maxX, minY, maxY, duration, startX, startY, finalX, finalY, currX, currY;
    public long startTime;
    public float currVelocity, deltaX, deltaY, durationReciprocal, springOffset;
    public TimeInterpolator interpolator;
    public boolean finished = true, useFlywheel;
    public SpringAnimation springAnimation;
    public int state, splineDistance;
    /**
     * Roughly pixels per inch: the display density times 160.
     */
    public final float physicalCoeff;
    public float flingDeceleration;
    public float slowFlingDeceleration;
    public static float VISCOUS_NORM;
    public static float VISCOUS_SCALE;
    public static final FloatPropertyCompat<SplineScroller2> SCROLL_VALUE;
    public static float DECEL_EXPONENT;
    public static final float[] SPLINE_POSITION, SPLINE_VELOCITY;

    public SplineScroller2(Context context) {
        this(context, null);
    }

    /**
     * Runs whether the current spring ended or was cancelled, so a cancel still snaps currX to
     * finalX and marks the scroll finished.
     */
    private void onSpringEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        if (dynamicAnimation != this.springAnimation) {
            return;
        }
        this.springAnimation = null;
        this.finished = true;
        this.currX = this.finalX;
    }

    /**
     * Maps time 0..1 to progress 0..1. Below scaled time 1 it ramps up exponentially; above that
     * it approaches 1 exponentially. The two pieces join at 1/e (0.36787945), with 1 - 1/e
     * (0.63212055) left to cover. Time is stretched by VISCOUS_SCALE, and VISCOUS_NORM rescales
     * the result so that input 1 returns exactly 1.
     */
    public static float viscousFluid(float scaledTime) {
        scaledTime *= VISCOUS_SCALE;
        float e;
        if (scaledTime < 1.0f) {
            e = scaledTime - (1.0f - (float) Math.exp(-scaledTime));
        } else {
            e = 0.36787945f + (1.0f - (float) Math.exp(1.0f - scaledTime)) * 0.63212055f;
        }
        scaledTime = e * VISCOUS_NORM;
        return scaledTime;
    }

    static {
        SPLINE_POSITION = new float[101];
        SPLINE_VELOCITY = new float[101];
        VISCOUS_SCALE = 8.0f;
        // VISCOUS_NORM must be 1 while the next line calls viscousFluid, so the raw value at 1 is
        // measured; its inverse then normalises every later call.
        VISCOUS_NORM = 1.0f;
        VISCOUS_NORM = 1.0f / viscousFluid(1.0f);
        // ln 0.78 / ln 0.9, about 2.358.
        DECEL_EXPONENT = (float) (Math.log(0.78d) / Math.log(0.9d));
        // Sample the spline curve by bisection; 0.175 and 0.35 are its inner control points
        float x_min = 0.0f;
        float p_min = 0.0f;
        // x_min and p_min carry over to the next sample instead of resetting to 0, which works
        // because the solutions grow with alpha. Each search halves its interval until the curve
        // is within 1e-5 of alpha.
        outer:
        for (int i = 0; i < 100; i++) {
            float alpha = ((float) i) / 100.0f;
            float x_max = 1.0f;
            while (true) {
                float x = x_min + ((x_max - x_min) / 2.0f);
                float coef = 1.0f - x;
                float tx_coef = (3.0f * x) * coef;
                float box = (coef * 0.175f) + (x * 0.35000002f);
                float guess = (tx_coef * box) + (x * x) * (x);
                float error = guess - alpha;
                if (Math.abs(error) < 1e-05) {
                    // Once x gives time alpha on the 0.175/0.35 curve, the position entry is the
                    // tension-0.5 curve at that same x. The inner search pairs the two curves the
                    // other way round for the velocity entry.
                    SPLINE_POSITION[i] = (tx_coef * ((coef * 0.5f) + x)) + ((x * x) * x);
                    float p_max = 1.0f;
                    while (true) {
                        float p = p_min + ((p_max - p_min) / 2.0f);
                        float coef2 = 1.0f - p;
                        float tx_coef2 = (3.0f * p) * coef2;
                        float guess2 = (tx_coef2 * ((coef2 * 0.5f) + p)) + (p * p) * (p);
                        if (Math.abs(guess2 - alpha) < 1e-05) {
                            SPLINE_VELOCITY[i] = (tx_coef2 * ((coef2 * 0.175f) + (p * 0.35000002f))) + (p * p) * p;
                            continue outer;
                        } else if (guess2 > alpha) {
                            p_max = p;
                        } else {
                            p_min = p;
                        }
                    }
                } else if (guess > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }
        }
        // The loop fills only entries 0 to 99, so the end point of both curves is set to 1 here.
        SPLINE_POSITION[100] = 1.0f;
        SPLINE_VELOCITY[100] = 1.0f;
        // Lets SpringAnimation read and write currX; values it writes are truncated to int.
        SCROLL_VALUE = new FloatPropertyCompat<SplineScroller2>("splineLauncherScrollerSpring") {
            @Override
            public void setValue(SplineScroller2 splineLauncherScroller, float currX) {
                SplineScroller2.setCurrXOf(splineLauncherScroller, (int) currX);
            }

            @Override
            public float getValue(SplineScroller2 splineLauncherScroller) {
                return SplineScroller2.getCurrXOf(splineLauncherScroller);
            }
        };
    }

    public static int getCurrXOf(SplineScroller2 splineScroller) {
        return splineScroller.currX;
    }

    public static int setCurrXOf(SplineScroller2 splineScroller, int currX) {
        splineScroller.currX = currX;
        return currX;
    }

    /**
     * Cancelling a running spring fires onSpringEnd, which clears springAnimation. Both axes then
     * snap to their targets.
     */
    public void abortAnimation() {
        DynamicAnimation animation = this.springAnimation;
        if (animation != null && animation.isRunning()) {
            this.springAnimation.cancel();
        }
        this.currX = this.finalX;
        this.currY = this.finalY;
        this.finished = true;
    }

    // 386.0878 = earth gravity (m/s^2) * 39.37 inches per meter
    public final float computeDeceleration(float friction) {
        // With density 2 (coefficient 320) and friction 0.015, this gives about 1853 px/s².
        return physicalCoeff * 386.0878f * friction;
    }

    /**
     * Returns false only once the scroll has already finished. The call that reaches the end still
     * returns true, so the caller draws the final position once more.
     */
    public boolean computeScrollOffset() {
        if (this.finished) {
            return false;
        }
        // Spring scrolls are driven by the SpringAnimation itself
        if (this.state == 3) {
            // Spring mode with no spring, as after setFinalX on a finished scroll, snaps X to
            // finalX here. The spring never moves currY.
            if (this.springAnimation == null) {
                this.currX = this.finalX;
                this.finished = true;
            }
            return true;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
        int duration = this.duration;
        if (timePassed < duration) {
            int mode = this.state;
            if (mode != 0) {
                if (mode == 1) {
                    // Example: 250 ms into a 1000 ms fling gives t = 0.25 and index 25. Progress
                    // is interpolated linearly between SPLINE_POSITION[25] and [26], and the
                    // velocity is that slope times splineDistance, per second.
                    float t = (float) timePassed / duration;
                    int index = (int) (t * 100.0f);
                    float velocityCoef;
                    float distanceCoef;
                    if (index < 100) {
                        float t_inf = index / 100.0f;
                        int next = index + 1;
                        float d_inf = SPLINE_POSITION[index];
                        velocityCoef = (SPLINE_POSITION[next] - d_inf) / (next / 100.0f - t_inf);
                        distanceCoef = d_inf + (t - t_inf) * velocityCoef;
                    } else {
                        distanceCoef = 1.0f;
                        velocityCoef = 0.0f;
                    }
                    this.currVelocity = velocityCoef * this.splineDistance / duration * 1000.0f;
                    int startX = this.startX;
                    this.currX = startX + Math.round((this.finalX - startX) * distanceCoef);
                    // Progress stops at the bounds, and the scroll finishes early only when both
                    // axes already sit on their targets.
                    this.currX = Math.min(this.currX, this.maxX);
                    this.currX = Math.max(this.currX, this.minX);
                    int startY = this.startY;
                    this.currY = startY + Math.round(distanceCoef * (this.finalY - startY));
                    this.currY = Math.min(this.currY, this.maxY);
                    this.currY = Math.max(this.currY, this.minY);
                    if (this.currX == this.finalX && this.currY == this.finalY) {
                        this.finished = true;
                    }
                }
            } else {
                // Example: 100 ms into a 400 ms scroll gives sc 0.25, and X moves deltaX times
                // viscousFluid(0.25) unless an interpolator was set.
                float sc = timePassed * this.durationReciprocal;
                TimeInterpolator interpolator = this.interpolator;
                float value;
                if (interpolator == null) {
                    value = viscousFluid(sc);
                } else {
                    value = interpolator.getInterpolation(sc);
                }
                this.currX = this.startX + Math.round(this.deltaX * value);
                this.currY = this.startY + Math.round(value * this.deltaY);
            }
        } else {
            // Once the duration has passed, both axes jump to their targets in either timed mode.
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }
        return true;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrX() {
        return this.currX;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Retargets mid-scroll: deltaX follows the new target, the scroll becomes unfinished again,
     * and a live spring is redirected without restarting.
     */
    public void setFinalX(int finalX) {
        this.finalX = finalX;
        this.deltaX = finalX - this.startX;
        this.finished = false;
        if (this.state == 3 && this.springAnimation != null) {
            this.springAnimation.animateToFinalPosition(finalX);
        }
    }

    public void setInterpolator(TimeInterpolator scrollerInterpolator) {
        this.interpolator = scrollerInterpolator;
    }

    /**
     * Always enters spring mode. The duration is stored, but the spring, not the clock, decides
     * when X arrives. velocity is the spring's starting speed in pixels per second.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration, int velocity) {
        this.state = 3;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = dx;
        this.deltaY = dy;
        int currentDuration = this.duration;
        // A zero or negative duration would break the reciprocal, so it falls back to 1.
        if (currentDuration > 0) {
            this.durationReciprocal = 1.0f / currentDuration;
        } else {
            this.durationReciprocal = 1.0f;
        }
        this.currX = startX;
        this.currY = startY;
        DynamicAnimation animation = this.springAnimation;
        if (animation != null) {
            // Clearing the field before cancel makes onSpringEnd ignore the old spring's end
            // callback, so that callback cannot mark the new scroll finished.
            this.springAnimation = null;
            animation.cancel();
        }
        this.springAnimation = new SpringAnimation(this, SCROLL_VALUE);
        // A damping ratio of 0.85 is below 1, so X may overshoot finalX slightly before settling.
        this.springAnimation.setSpring(new SpringForce(this.finalX).setStiffness(250.0f).setDampingRatio(0.85f));
        this.springAnimation.setStartVelocity(velocity);
        this.springAnimation.animateToFinalPosition(this.finalX);
        this.springAnimation.addEndListener((endedAnimation, canceled, value, endVelocity) ->
                onSpringEnd(endedAnimation, canceled, value, endVelocity));
        this.springOffset = 0.0f;
    }

    public SplineScroller2(Context context, Interpolator interpolator) {
        // Flywheel is on for apps targeting API 11 or later.
        this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= 11);
    }

    public SplineScroller2(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        this.flingDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.useFlywheel = flywheel;
        this.slowFlingDeceleration = computeDeceleration(0.84f);
    }
}
