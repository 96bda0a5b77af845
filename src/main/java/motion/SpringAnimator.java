package motion;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One damped spring moving a value toward its end value. advance integrates the motion with a
 * fixed 1 ms fourth-order Runge-Kutta step (tension pulls toward the end value, friction damps
 * the velocity) and tells the listeners when it starts moving, on every update and when it comes
 * to rest.
 */
public class SpringAnimator {
    /**
     * A long gap between frames is cut to 64 ms, so the spring does not jump after a stall; the
     * rest of the gap is dropped.
     */
    public static final double MAX_DELTA_TIME_SEC = 0.064;
    /**
     * One solver step; a 16 ms frame runs about 16 steps.
     */
    public static final double SOLVER_TIMESTEP_SEC = 0.001;

    public static class PhysicsState {
        public double position;
        public double velocity;
    }

    public SpringConfig springConfig = SpringConfig.defaultConfig;
    public final PhysicsState currentState = new PhysicsState();
    public final PhysicsState previousState = new PhysicsState();
    public final PhysicsState tempState = new PhysicsState();
    public double startValue;
    public double endValue;
    /**
     * Starts true, so the first advance that moves the spring fires onSpringActivate.
     */
    public boolean wasAtRest = true;
    public boolean overshootClampingEnabled;
    public double restSpeedThreshold = 0.005;
    public double displacementFromRestThreshold = 0.005;
    /**
     * Time under one solver step carried from one advance to the next.
     */
    public double timeAccumulator = 0;
    /**
     * The spring moves a vertical scroll position (else a horizontal one).
     */
    public boolean vertical;
    /**
     * With overshoot clamping, a spring that passes its end value normally stops there; with
     * smooth spring back it swings back to the end value instead.
     */
    public boolean smoothSpringBackEnabled;
    public final CopyOnWriteArraySet<SpringListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * A spring moving pixels rests within a tenth of a dp of its end value and below one dp per
     * second on this display.
     */
    public void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // With a density of 3 the spring rests within 0.3 px of its end value and below 3 px per
        // second.
        displacementFromRestThreshold = 0.1 * density;
        restSpeedThreshold = density;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setSmoothSpringBackEnabled(boolean enabled) {
        smoothSpringBackEnabled = enabled;
    }

    public boolean isSmoothSpringBackEnabled() {
        return smoothSpringBackEnabled;
    }

    public SpringAnimator setSpringConfig(SpringConfig springConfig) {
        this.springConfig = springConfig;
        return this;
    }

    public SpringConfig getSpringConfig() {
        return springConfig;
    }

    /**
     * Moves the spring to the value at once and leaves it at rest there.
     */
    public SpringAnimator setCurrentValue(double currentValue) {
        // setAtRest below also makes this value the end value and zeroes the velocity, so the
        // spring does not move back.
        startValue = currentValue;
        currentState.position = currentValue;
        for (SpringListener listener : listeners) {
            listener.onSpringUpdate(this);
        }
        setAtRest();
        return this;
    }

    public double getCurrentValue() {
        return currentState.position;
    }

    public double getStartValue() {
        return startValue;
    }

    public double getCurrentDisplacementDistance() {
        return Math.abs(endValue - currentState.position);
    }

    public SpringAnimator setEndValue(double endValue) {
        // A spring that is still moving toward the same end value still gets a new start value,
        // and its listeners are told.
        if (this.endValue == endValue && isAtRest()) {
            return this;
        }
        startValue = getCurrentValue();
        this.endValue = endValue;
        for (SpringListener listener : listeners) {
            listener.onSpringEndStateChange(this);
        }
        return this;
    }

    public double getEndValue() {
        return endValue;
    }

    public SpringAnimator setVelocity(double velocity) {
        // Listeners are not told; the new velocity takes effect on the next advance.
        if (velocity == currentState.velocity) {
            return this;
        }
        currentState.velocity = velocity;
        return this;
    }

    public double getVelocity() {
        return currentState.velocity;
    }

    public SpringAnimator setRestSpeedThreshold(double restSpeedThreshold) {
        this.restSpeedThreshold = restSpeedThreshold;
        return this;
    }

    public SpringAnimator setRestDisplacementThreshold(double displacementFromRestThreshold) {
        this.displacementFromRestThreshold = displacementFromRestThreshold;
        return this;
    }

    public SpringAnimator setOvershootClampingEnabled(boolean overshootClampingEnabled) {
        this.overshootClampingEnabled = overshootClampingEnabled;
        return this;
    }

    public boolean isOvershootClampingEnabled() {
        return overshootClampingEnabled;
    }

    /**
     * True while the value has passed the end value on its way from the start value.
     */
    public boolean isOvershooting() {
        // Never true without tension, or when the start and end values are equal.
        return springConfig.tension > 0
                && ((startValue < endValue && getCurrentValue() > endValue)
                || (startValue > endValue && getCurrentValue() < endValue));
    }

    /**
     * At rest when both the speed and the distance to the end value are under their thresholds
     * (a spring without tension only needs to stop).
     */
    public boolean isAtRest() {
        // Both limits are inclusive: a speed exactly at the threshold counts as resting.
        return Math.abs(currentState.velocity) <= restSpeedThreshold
                && (getCurrentDisplacementDistance() <= displacementFromRestThreshold
                || springConfig.tension == 0);
    }

    /**
     * Stops the spring where it is: that position becomes the end value.
     */
    public SpringAnimator setAtRest() {
        endValue = currentState.position;
        tempState.position = currentState.position;
        currentState.velocity = 0;
        return this;
    }

    /**
     * Moves the spring on by the given seconds (at most MAX_DELTA_TIME_SEC per call).
     */
    public void advance(double realDeltaTime) {
        boolean isAtRest = isAtRest();
        // A spring at rest that gets a velocity or a new end value is no longer at rest, so the
        // next call moves it.
        if (isAtRest && wasAtRest) {
            return;
        }
        double adjustedDeltaTime = realDeltaTime;
        // For example 0.1 s becomes 0.064 s, which is 64 solver steps.
        if (realDeltaTime > MAX_DELTA_TIME_SEC) {
            adjustedDeltaTime = MAX_DELTA_TIME_SEC;
        }
        timeAccumulator += adjustedDeltaTime;

        double tension = springConfig.tension;
        double friction = springConfig.friction;
        double position = currentState.position;
        double velocity = currentState.velocity;
        double tempPosition = tempState.position;
        double tempVelocity = tempState.velocity;

        while (timeAccumulator >= SOLVER_TIMESTEP_SEC) {
            timeAccumulator -= SOLVER_TIMESTEP_SEC;
            // This holds only on the last step of this call, so previousState is the state just
            // before that step. If no step runs, it keeps the state from an earlier call.
            if (timeAccumulator < SOLVER_TIMESTEP_SEC) {
                previousState.position = position;
                previousState.velocity = velocity;
            }
            double aVelocity = velocity;
            // Unit mass: acceleration = tension × (end − position) − friction × velocity.
            double aAcceleration = (tension * (endValue - position)) - friction * velocity;

            // Midpoint estimates b and c use half a step. The end estimate d uses a full step from
            // the start of the step.
            tempPosition = position + aVelocity * SOLVER_TIMESTEP_SEC * 0.5;
            tempVelocity = velocity + aAcceleration * SOLVER_TIMESTEP_SEC * 0.5;
            double bVelocity = tempVelocity;
            double bAcceleration = (tension * (endValue - tempPosition)) - friction * tempVelocity;

            tempPosition = position + bVelocity * SOLVER_TIMESTEP_SEC * 0.5;
            tempVelocity = velocity + bAcceleration * SOLVER_TIMESTEP_SEC * 0.5;
            double cVelocity = tempVelocity;
            double cAcceleration = (tension * (endValue - tempPosition)) - friction * tempVelocity;

            tempPosition = position + cVelocity * SOLVER_TIMESTEP_SEC;
            tempVelocity = velocity + cAcceleration * SOLVER_TIMESTEP_SEC;
            double dVelocity = tempVelocity;
            double dAcceleration = (tension * (endValue - tempPosition)) - friction * tempVelocity;

            // Runge-Kutta weights 1, 2, 2, 1 over 6.
            double dxdt = 1.0 / 6.0 * (aVelocity + 2.0 * (bVelocity + cVelocity) + dVelocity);
            double dvdt = 1.0 / 6.0 * (aAcceleration + 2.0 * (bAcceleration + cAcceleration) + dAcceleration);
            position += dxdt * SOLVER_TIMESTEP_SEC;
            velocity += dvdt * SOLVER_TIMESTEP_SEC;
        }

        tempState.position = tempPosition;
        tempState.velocity = tempVelocity;
        currentState.position = position;
        currentState.velocity = velocity;

        // The time left under one step blends the last two states, so the value moves smoothly.
        if (timeAccumulator > 0) {
            // For example, 0.0004 s left gives alpha 0.4: 40% of the new state and 60% of the
            // previous one. The blend is stored, so the next call integrates from it.
            double alpha = timeAccumulator / SOLVER_TIMESTEP_SEC;
            currentState.position = currentState.position * alpha + previousState.position * (1 - alpha);
            currentState.velocity = currentState.velocity * alpha + previousState.velocity * (1 - alpha);
        }

        // With tension the spring snaps to its end value. Without tension it stops where it is,
        // and that place becomes the end value.
        if (isAtRest() || (overshootClampingEnabled && !smoothSpringBackEnabled && isOvershooting())) {
            if (tension > 0) {
                startValue = endValue;
                currentState.position = endValue;
            } else {
                endValue = currentState.position;
                startValue = endValue;
            }
            setVelocity(0);
            // Forces onSpringAtRest in this call even when the spring was moving at the start of
            // it.
            isAtRest = true;
        }

        boolean notifyActivate = false;
        // Activate and at-rest can both fire in one call. Each listener gets them in the order
        // activate, update, at rest.
        if (wasAtRest) {
            wasAtRest = false;
            notifyActivate = true;
        }
        boolean notifyAtRest = false;
        if (isAtRest) {
            wasAtRest = true;
            notifyAtRest = true;
        }
        for (SpringListener listener : listeners) {
            if (notifyActivate) {
                listener.onSpringActivate(this);
            }
            listener.onSpringUpdate(this);
            if (notifyAtRest) {
                listener.onSpringAtRest(this);
            }
        }
    }

    public SpringAnimator addListener(SpringListener listener) {
        listeners.add(listener);
        return this;
    }

    public SpringAnimator removeListener(SpringListener listener) {
        listeners.remove(listener);
        return this;
    }

    public SpringAnimator removeAllListeners() {
        listeners.clear();
        return this;
    }

    // The names the dialog slide helper uses.

    public void setConfig(SpringConfig springConfig) {
        setSpringConfig(springConfig);
    }

    public void setStartValue(double value) {
        setCurrentValue(value);
    }

    public void setStartVelocity(double velocity) {
        setVelocity(velocity);
    }

    public void setEndPosition(double position) {
        setEndValue(position);
    }

    public double getPosition() {
        return getCurrentValue();
    }

    public boolean isFinished() {
        return isAtRest();
    }

    /**
     * No listener is told here; if the spring was moving, the next advance reports an update and
     * the rest.
     */
    public void cancel() {
        setAtRest();
    }
}
