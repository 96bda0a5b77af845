package animation;

import android.util.Property;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Springs that move several properties of one view together, built one property at a time.
 */
public class SpringAnimatorSet {
    public final View view;
    /**
     * Keeps the order in which properties were first given a spring. Replacing a spring keeps its
     * place.
     */
    public final Map<Property<View, Float>, SpringMotion> motions = new LinkedHashMap<>();

    public SpringAnimatorSet(View view) {
        this.view = view;
    }

    /** Springs the property to the final value; a second call for a property replaces the first. */
    public SpringAnimatorSet spring(Property<View, Float> property, float finalValue, float stiffness,
            float dampingRatio) {
        SpringMotion old = motions.get(property);
        if (old != null) {
            // The replaced spring is stopped, so its end listeners hear a cancel.
            old.cancel();
        }
        // The new spring has no start velocity or end listeners. Set them after this call.
        motions.put(property, new SpringMotion(view, property, finalValue, stiffness, dampingRatio));
        return this;
    }

    /** Velocity the property's spring starts with; the spring must be set first. */
    public SpringAnimatorSet startVelocity(Property<View, Float> property, float velocity) {
        // For a property without a spring, the call is silently ignored.
        SpringMotion motion = motions.get(property);
        if (motion != null) {
            motion.setStartVelocity(velocity);
        }
        return this;
    }

    /** Listener told when the property's spring ends; the spring must be set first. */
    public SpringAnimatorSet addEndListener(Property<View, Float> property, SpringMotion.OnEndListener listener) {
        SpringMotion motion = motions.get(property);
        if (motion != null) {
            motion.addEndListener(listener);
        }
        return this;
    }

    /**
     * Springs start in the order their properties were first added.
     */
    public void start() {
        for (SpringMotion motion : motions.values()) {
            motion.start();
        }
    }

    public void cancel() {
        for (SpringMotion motion : motions.values()) {
            motion.cancel();
        }
    }

    /**
     * True while any one spring still moves.
     */
    public boolean isRunning() {
        for (SpringMotion motion : motions.values()) {
            if (motion.isRunning()) {
                return true;
            }
        }
        return false;
    }
}
