package com.android.launcher3;

import android.util.FloatProperty;
import android.util.Property;
import android.view.View;

/**
 * Animation properties and timing helpers shared by the launcher's views.
 */
public class LauncherAnimUtils {

    /**
     * Scales a view on both axes at once.
     */
    public static final Property<View, Float> SCALE_PROPERTY =
            new FloatProperty<View>("scale") {
                @Override
                public Float get(View view) {
                    // Reads only the X scale. setValue keeps both axes equal, so the two agree
                    // unless Y was set some other way.
                    return view.getScaleX();
                }

                @Override
                public void setValue(View view, float scale) {
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            };

    /**
     * Reuses the platform property when it is already a FloatProperty, so animators can set it as
     * a primitive float without boxing. Otherwise an equivalent FloatProperty is made.
     */
    public static final Property<View, Float> VIEW_TRANSLATE_X =
            View.TRANSLATION_X instanceof FloatProperty ? View.TRANSLATION_X
                    : new FloatProperty<View>("translateX") {
                        @Override
                        public void setValue(View view, float v) {
                            view.setTranslationX(v);
                        }

                        @Override
                        public Float get(View view) {
                            return view.getTranslationX();
                        }
                    };

    public static final Property<View, Float> VIEW_TRANSLATE_Y =
            View.TRANSLATION_Y instanceof FloatProperty ? View.TRANSLATION_Y
                    : new FloatProperty<View>("translateY") {
                        @Override
                        public void setValue(View view, float v) {
                            view.setTranslationY(v);
                        }

                        @Override
                        public Float get(View view) {
                            return view.getTranslationY();
                        }
                    };

    /**
     * How much longer an animation ends when a fling was blocked (the drag had just changed
     * direction): the faster the release, the less the duration is stretched.
     */
    public static float blockedFlingDurationFactor(float velocity) {
        // Half the speed, clamped to [2, 6]. Speed 3 (or -3) gives 2, speed 8 gives 4, and speed
        // 20 or more gives 6.
        return (float) Utilities.boundToRange(Math.abs(velocity) / 2, 2f, 6f);
    }
}
