package anim;

import android.util.FloatProperty;
import android.view.View;

/**
 * View properties that the platform has no single Property for.
 */
public class ViewProperties {

    /** Uniform scale: sets scaleX and scaleY together, reads scaleX. */
    public static final FloatProperty<View> SCALE = new FloatProperty<View>("scale") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }

        // Only scaleX is read, so animating a view with unequal scales starts from its scaleX.
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }
    };
}
