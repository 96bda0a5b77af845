package property;

import android.util.Property;
import android.view.View;

/**
 * View properties for animators that the platform's View properties do not cover.
 */
public class ViewProperties {

    /**
     * Scales a view uniformly: reads scaleX and writes both scaleX and scaleY.
     */
    public static final Property<View, Float> SCALE = new Property<View, Float>(Float.class, "scale") {
        @Override
        public Float get(View view) {
            // Reads scaleX only. A view with differing scales reads as its scaleX, and the next
            // set makes them equal.
            return view.getScaleX();
        }

        @Override
        public void set(View view, Float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    };
}
