package com.torviria.core.utils;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** Cubic Bezier interpolators from (0, 0) to (1, 1) with the two given control points. */
public class VPathInterpolatorCompat {

    public static Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
        // Keep both control x values within 0..1, because PathInterpolator rejects a curve that
        // turns back on itself in x.
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }
}
