package animation;

import android.util.Property;
import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * One spring that moves one property of a view to a final value (a part of a SpringAnimatorSet).
 */
public class SpringMotion {

    /** Told once the spring has come to rest or was cancelled. */
    public interface OnEndListener {
        void onEnd(SpringMotion anim, boolean canceled, float value, float velocity);
    }

    public final SpringAnimation animation;

    public SpringMotion(View view, final Property<View, Float> property, float finalValue,
            float stiffness, float dampingRatio) {
        // Bridges the platform Property to the library. The library reads the start value through
        // getValue.
        FloatPropertyCompat<View> compat = new FloatPropertyCompat<View>(property.getName()) {
            @Override
            public float getValue(View object) {
                return property.get(object);
            }

            @Override
            public void setValue(View object, float value) {
                property.set(object, value);
            }
        };
        SpringForce force = new SpringForce(finalValue);
        // The library throws for a stiffness of zero or below and for a damping ratio below zero.
        force.setStiffness(stiffness);
        force.setDampingRatio(dampingRatio);
        animation = new SpringAnimation(view, compat);
        animation.setSpring(force);
    }

    /**
     * In property units per second.
     */
    public SpringMotion setStartVelocity(float velocity) {
        animation.setStartVelocity(velocity);
        return this;
    }

    public SpringMotion addEndListener(final OnEndListener listener) {
        // Each call adds a new library listener, so a listener added twice is told twice. It is
        // given this SpringMotion, not the library animation.
        animation.addEndListener((anim, canceled, value, velocity) ->
                listener.onEnd(SpringMotion.this, canceled, value, velocity));
        return this;
    }

    public void start() {
        animation.start();
    }

    public void cancel() {
        animation.cancel();
    }

    public boolean isRunning() {
        return animation.isRunning();
    }
}
