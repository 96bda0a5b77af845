/*
 * Turns a start, a target and the elapsed time into the current scroll position, which callers
 * poll through computeScrollOffset. startScroll sets mode 0, which eases from start to final over
 * a duration using the given interpolator or splinePosition. Mode 1 steps along the
 * SPLINE_POSITION table and clamps to min and max bounds. startSpringScroll sets mode 3, where a
 * SpringAnimation writes currX through SCROLL_POSITION_PROPERTY. finished is the shared flag: each
 * start call clears it, and computeScrollOffset, abortAnimation, forceFinished and the spring end
 * listener set it.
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

import log2.Logger;

/**
 * Scroller that moves along a spline curve, or along a spring animation in spring mode.
 */
public class SplineScroller {
    public static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    public static final float[] SPLINE_POSITION = new float[101];
    public static final float[] SPLINE_TIME = new float[101];
    /**
     * SPLINE_NORMALIZER is reset by the static block so that splinePosition(1) returns 1.
     */
    public static float INFLEXION = 8.0f;
    public static float SPLINE_NORMALIZER = 1.0f;
    
    public interface ScrollCallback {
        void onScrollEnd();

        void onHalfway();
    }

    public int startX;
    public int startY;

    public int currX;
    public int currY;
    public long startTime;
    public int duration;
    public float deltaX;
    public float deltaY;
    public boolean callbackFired;
    public Interpolator interpolator;
    public float durationReciprocal;
    public int finalX;
    public int finalY;
    public ScrollCallback callback;
    public boolean finished;
    public boolean interpolateFinal;
    /**
     * Upper clamp bounds, used only in mode 1.
     */
    public int maxX, maxY;

    public float deceleration;
    public final float physicalCoeff;

    // Precompute the spline position and time tables by bisection.
    static {
        // x_min and y_min are not reset between entries; alpha only grows, so each bisection can
        // start from the previous root. Entry i solves one cubic for alpha = i/100 to within 1e-5
        // and stores the other cubic at that parameter.
        float x_min = 0.0f;
        float y_min = 0.0f;
        for (int i = 0; i < 100; i++) {
            float alpha = ((float) i) / 100.0f;
            float x_max = 1.0f;
            float x;
            float coef;
            do {
                x = ((x_max - x_min) / 2.0f) + x_min;
                coef = (3.0f * x) * (1.0f - x);
                float tx = ((((1.0f - x) * 0.175f) + (0.35000002f * x)) * coef) + ((x * x) * x);
                if (((double) Math.abs(tx - alpha)) < 1.0E-5d) {
                    break;
                } else if (tx > alpha) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            } while (true);
            SPLINE_POSITION[i] = (coef * (((1.0f - x) * 0.5f) + x)) + ((x * x) * x);
            float y_max = 1.0f;
            float y;
            do {
                y = ((y_max - y_min) / 2.0f) + y_min;
                coef = (3.0f * y) * (1.0f - y);
                float dy = ((((1.0f - y) * 0.5f) + y) * coef) + ((y * y) * y);
                if (((double) Math.abs(dy - alpha)) < 1.0E-5d) {
                    break;
                } else if (dy > alpha) {
                    y_max = y;
                } else {
                    y_min = y;
                }
            } while (true);
            SPLINE_TIME[i] = (coef * (((1.0f - y) * 0.175f) + (0.35000002f * y))) + ((y * y) * y);
        }
        // Pinning entry 100 makes the last table segment in mode 1 end exactly at the final
        // position.
        SPLINE_TIME[100] = 1.0f;
        SPLINE_POSITION[100] = 1.0f;
        // SPLINE_NORMALIZER is still 1 at this point, so this call returns the raw value at 1, and
        // its reciprocal makes later calls map 1 to 1.
        SPLINE_NORMALIZER = 1.0f / splinePosition(1.0f);
    }

    /**
     * Maps a 0..1 progress fraction to a position fraction. Input 0 gives 0, and input 1 gives 1
     * once the normalizer is set. Inputs that INFLEXION scales to 1 or more take the exponential
     * second branch.
     */
    public static float splinePosition(float t) {
        t = t * INFLEXION;
        if (t < 1.0f) {
            t = t - (1.0f - (float) Math.exp(-t));
        } else {
            t = 0.36787945f + ((1.0f - (float) Math.exp(1.0f - t)) * 0.63212055f);
        }
        return t * SPLINE_NORMALIZER;
    }

    public SplineScroller(Context context) {
        this(context, null);
    }

    public SplineScroller(Context context, Interpolator interpolator) {
        // flywheel defaults to true when the app targets SDK 11 or later.
        this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= 11);
    }

    public SplineScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.scrollFriction = ViewConfiguration.getScrollFriction();
        this.callbackFired = false;
        this.interpolateFinal = false;
        this.finished = true;
        this.interpolator = interpolator;
        // Example: at density 2 this is 320, and computeDeceleration scales it linearly by
        // friction.
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        this.deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
        // deceleration uses the platform scroll friction, while scrollDeceleration uses a fixed
        // friction of 0.84.
        this.scrollDeceleration = computeDeceleration(0.84f);
    }

    public final float computeDeceleration(float friction) {
        return this.physicalCoeff * 386.0878f * friction;
    }

    public void setInterpolateFinal(boolean interpolateFinal) {
        this.interpolateFinal = interpolateFinal;
    }

    public boolean isInterpolateFinal() {
        return this.interpolateFinal;
    }

    /**
     * Recomputes deltaX so that mode 0 interpolation ends at newX, and reopens the scroll. In
     * spring mode a running spring is retargeted rather than restarted.
     */
    public void setFinalX(int newX) {
        this.finalX = newX;
        this.deltaX = (float) (this.finalX - this.startX);
        this.finished = false;
        if (mode == SPRING_MODE && this.springAnimation != null) {
            this.springAnimation.animateToFinalPosition(newX);
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Only sets the flag: positions stay where they are, and a running spring is not cancelled.
     */
    public final void forceFinished(boolean finished) {
        Logger.debug("Launcher.CustomizeScroller", "forceFinished finished=" + finished);
        this.finished = finished;
    }

    public int getTimePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    }

    public final int getFinalX() {
        return this.finalX;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    public final int getCurrX() {
        return this.currX;
    }

    public final int getCurrY() {
        return this.currY;
    }

    public boolean isCallbackFired() {
        return this.callbackFired;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = (Interpolator) interpolator;
    }

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    /**
     * Switches to mode 0 and records everything computeScrollOffset interpolates from. A duration
     * of 0 or less sets the reciprocal to 1, and the next computeScrollOffset then jumps straight
     * to the final position.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        if (Logger.isLoggable) {
            Logger.debug("PagedView", "startScroll : startX = " + startX + "; dx = " + dx);
        }
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = (float) dx;
        this.deltaY = (float) dy;
        this.callbackFired = false;
        if (this.duration > 0) {
            this.durationReciprocal = 1.0f / ((float) this.duration);
        } else {
            this.durationReciprocal = 1.0f;
        }
        this.currX = startX;
        this.currY = startY;
        // The end becomes where the interpolator lands at input 1, truncated to int. For example,
        // start 0, dx 100 and an interpolator returning 1.1 at 1 end at 110.
        if (this.interpolator != null && this.interpolateFinal) {
            this.finalX = (int) (((float) this.startX) + (this.deltaX * this.interpolator.getInterpolation(1.0f)));
            this.finalY = (int) (((float) this.startY) + (this.deltaY * this.interpolator.getInterpolation(1.0f)));
        }
    }

    /**
     * Returns false only when the scroll was already finished before the call, so the call that
     * finishes it still returns true. Callers poll this each frame and then read getCurrX and
     * getCurrY.
     */
    public boolean computeScrollOffset() {
        if (this.finished) {
            return false;
        } else if (mode == 3) {
            if (this.springAnimation == null) {
                this.currX = this.finalX;
                this.finished = true;
            }
            return true;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);

        if (timePassed < this.duration) {
            float sc;
            if (mode == 0) {
                // Example: a duration of 300 with 100 ms elapsed gives 0.333, before easing.
                sc = ((float) timePassed) * this.durationReciprocal;

                sc = this.interpolator == null ? splinePosition(sc) : this.interpolator.getInterpolation(sc);
                // Fires onHalfway once per start call, on the first poll at or after half the
                // duration.
                if (!this.callbackFired && timePassed >= this.duration / 2) {
                    this.callbackFired = true;
                    if (this.callback != null) {
                        this.callback.onHalfway();
                    }
                }
                this.currX = this.startX + Math.round(this.deltaX * sc);
                this.currY = this.startY + Math.round(this.deltaY * sc);
            } else if (mode == 1) {
                // index is the hundredth that t falls in. sc blends neighbouring SPLINE_POSITION
                // entries linearly, and sc2 is their slope. Example: t 0.255 gives index 25 and sc
                // = P[25] + (P[26] - P[25]) / 0.01 * 0.005.
                float t = (float) timePassed / (float) duration;
                int index = (int) (100.0F * t);
                float dx_dt;
                float sc2;
                float duration_sc;
                if (index < 100) {
                    duration_sc = (float) index / 100.0F;
                    sc2 = (float) (index + 1) / 100.0F;
                    dx_dt = SPLINE_POSITION[index];
                    sc2 = (SPLINE_POSITION[index + 1] - dx_dt) / (sc2 - duration_sc);
                    sc = dx_dt + (sc2 * (t - duration_sc));
                } else {
                    sc2 = 0.0F;
                    sc = 1.0F;
                }

                // Scales the velocity field by the table slope, per millisecond of duration, then
                // times 1000.
                this.currVelocity = sc2 * (float) velocity / (float) duration * 1000.0F;

                // Clamped into minX..maxX and minY..maxY. With all four bounds at 0, both
                // coordinates stay 0.
                this.currX = startX + Math.round((finalX - startX) * sc);
                this.currX = Math.min(this.currX, maxX);
                this.currX = Math.max(this.currX, minX);

                this.currY = startY + Math.round((finalY - startY) * sc);
                this.currY = Math.min(this.currY, maxY);
                this.currY = Math.max(this.currY, minY);

                // Mode 1 can finish before its duration ends, once both coordinates reach their
                // targets.
                if (this.currX == this.finalX && this.currY == this.finalY) {
                    this.finished = true;
                }

            }
            
        } else {
            // Once the duration has passed, every mode that gets here snaps to the final position.
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }

        return true;
    }

    /**
     * Calls onScrollEnd and then drops the callback, so repeated calls notify only once per
     * setCallback.
     */
    public void clearCallback() {
        if (this.callback != null) {
            this.callback.onScrollEnd();
            this.callback = null;
        }
    }

    /**
     * Cancelling a running spring also runs onSpringEnd, which clears springAnimation.
     */
    public void abortAnimation() {
        Logger.debug("Launcher.CustomizeScroller", "abortAnimation...");
        this.currX = this.finalX;
        this.currY = this.finalY;
        if (this.springAnimation != null && this.springAnimation.isRunning()) {
            this.springAnimation.cancel();
        }
        this.finished = true;
    }

    /**
     * Base for getCurrVelocity outside mode 1; startSpringScroll resets it to 0.
     */
    public float startVelocity;

    public static int currXOf(SplineScroller scroller) {
        return scroller.currX;
    }

    public static int setCurrXOf(SplineScroller scroller, int x) {
        scroller.currX = x;
        return x;
    }

    /**
     * Chooses how computeScrollOffset advances: 0 for startScroll, 1 for the table, and 3
     * (SPRING_MODE) for the spring.
     */
    public int mode;
    
    public float scrollFriction;

    public boolean flywheel;

    public float scrollDeceleration;

    /**
     * Lets SpringAnimation read and write currX. Written values are truncated to int, so fractions
     * of a pixel are dropped each frame.
     */
    public static final FloatPropertyCompat<SplineScroller> SCROLL_POSITION_PROPERTY = new FloatPropertyCompat<SplineScroller>("splineOverScrollerSpring") {
        @Override
        public float getValue(SplineScroller object) {
            return (float) SplineScroller.currXOf(object);
        }

        @Override
        public void setValue(SplineScroller object, float value) {
            setCurrXOf(object, (int) value);
        }
    };
    
    /**
     * Runs on both a normal end and a cancel, so either way the scroller finishes at finalX.
     */
    private void onSpringEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        this.springAnimation = null;
        this.finished = true;
        this.currX = this.finalX;
    }
    
    public int velocity;

    public float currVelocity;

    /**
     * Outside mode 1, the velocity falls linearly from startVelocity. For example, deceleration
     * 1000 after 200 ms subtracts 1000 * 200 / 2000 = 100.
     */
    public float getCurrVelocity() {
        if (mode != 1) {
            return startVelocity - ((deceleration * (float) getTimePassed()) / 2000.0f);
        }
        return currVelocity;
    }

    public SpringAnimation springAnimation;

    private static final int SPRING_MODE = 3;

    /**
     * Only x is driven by the spring; currY stays at startY.
     */
    public void startSpringScroll(int startX, int startY, int dx, int dy, int duration,
                     float velocity) {
        if (Logger.isLoggable) {
            Logger.debug("PagedView", "startScroll : startX = " + startX + "; dx = " + dx);
        }
        mode = SPRING_MODE;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = (float) dx;
        this.deltaY = (float) dy;
        this.callbackFired = false;
        if (this.duration > 0) {
            this.durationReciprocal = 1.0f / ((float) this.duration);
        } else {
            this.durationReciprocal = 1.0f;
        }
        this.currX = startX;
        this.currY = startY;

        // Cancelling the previous spring triggers its end listener, which clears springAnimation
        // and sets finished. That is why finished and currX are set again right after the cancel.
        if (springAnimation != null) {
            springAnimation.cancel();
            this.finished = false;
            this.currX = startX;
        }

        springAnimation = new SpringAnimation(this,
                SCROLL_POSITION_PROPERTY);
        // A damping ratio below 1 lets the spring overshoot finalX slightly before settling.
        final SpringForce spring = new SpringForce(finalX);
        spring.setStiffness(250.0f);
        spring.setDampingRatio(0.9f);

        springAnimation.setSpring(spring);
        springAnimation.setStartVelocity(velocity);
        springAnimation.animateToFinalPosition(finalX);
        SplineScroller scroll = this;
        springAnimation.addEndListener((animation, canceled, value, velocity2) ->
                scroll.onSpringEnd(animation, canceled, value, velocity2));

        startVelocity = 0f;
    }

    public void startSpringFling(int startX, int dx, int duration,
                          float velocity) {
        // The fling moves along x only, with y fixed at 0.
        startSpringScroll(startX, 0, dx, 0, duration, velocity);
    }

    /**
     * Lower clamp bounds, used only in mode 1.
     */
    public int minX;
    public int minY;

}
