package com.android.quickstep.utils;

import android.graphics.PointF;

/**
 * Layout helpers of the gesture animations.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * @return the point a window shrinks to when it goes home with no icon to land on: the center
     * of the given area.
     */
    public static PointF calculateCenterPointer(float width, float height) {
        // A 1080 by 2340 area gives the point (540, 1170).
        return new PointF(width / 2f, height / 2f);
    }
}
