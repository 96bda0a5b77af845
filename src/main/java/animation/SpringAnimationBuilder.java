package animation;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import property.FloatHolder;

/**
 * A spring animation of a bare value held in a FloatHolder, run by the library's SpringAnimation:
 * every frame writes the spring's value into the holder and tells the update listeners; the end
 * listeners hear when it settles or is cancelled.
 */
public class SpringAnimationBuilder extends DynamicAnimation {

    /**
     * Lets the library spring read and write the holder's value.
     */
    public static final FloatPropertyCompat<FloatHolder> HOLDER_VALUE = new FloatPropertyCompat<FloatHolder>("value") {
        @Override
        public float getValue(FloatHolder holder) {
            return holder.getValue();
        }

        @Override
        public void setValue(FloatHolder holder, float value) {
            holder.setValue(value);
        }
    };

    public final FloatHolder holder;
    public final SpringAnimation animation;

    public SpringAnimationBuilder(FloatHolder holder) {
        this.holder = holder;
        animation = new SpringAnimation(holder, HOLDER_VALUE);
        // Forwards the library callbacks, so listeners added through DynamicAnimation hear every
        // frame and the end of this spring.
        animation.addUpdateListener((anim, value, velocity) -> notifyUpdate(value, velocity));
        animation.addEndListener((anim, canceled, value, velocity) -> notifyEnd(canceled, value, velocity));
    }

    /**
     * Without a start value, the library reads the holder's current value when the spring starts.
     */
    public SpringAnimationBuilder setStartValue(float startValue) {
        animation.setStartValue(startValue);
        return this;
    }

    public SpringAnimationBuilder setStartVelocity(float startVelocity) {
        animation.setStartVelocity(startVelocity);
        return this;
    }

    public SpringAnimationBuilder setSpring(SpringForce force) {
        animation.setSpring(force);
        return this;
    }

    /**
     * Null until a spring is set. The library refuses to start without one.
     */
    public SpringForce getSpring() {
        return animation.getSpring();
    }

    /**
     * The library spring must be started and cancelled on the main thread.
     */
    @Override
    public void start() {
        animation.start();
    }

    @Override
    public void cancel() {
        animation.cancel();
    }

    @Override
    public boolean isRunning() {
        return animation.isRunning();
    }
}
