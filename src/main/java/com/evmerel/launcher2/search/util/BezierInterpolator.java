package com.evmerel.launcher2.search.util;

import android.view.animation.PathInterpolator;

/**
 * A cubic Bezier easing curve from (0,0) to (1,1) with the two given control points, as the fold
 * and unfold animations of the search results use.
 */
public class BezierInterpolator extends PathInterpolator {

    public BezierInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        // The ends are fixed at (0,0) and (1,1); for example, (0.25, 0.1, 0.25, 1) gives the
        // common ease curve.
        super(controlX1, controlY1, controlX2, controlY2);
    }
}
