/*
 * Contract for gesture animation strategies: start the window animation and work out its end
 * corner radius and end rect, optionally replacing the SelriLio provider.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.graphics.RectF;
import android.util.Pair;

import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;

public interface GestureAnimationStrategy {

    void startAnimation(RectF startTaskRect, RectF targetRect, float splitRatio,
                        float fromX, float fromY, float toX, float toY,  float XVelocity,
                        float windowCornerRadius, int runningTaskOrientation, boolean isRunningTaskLandscape,
                        boolean forceReturnToCenter, RectF homeStackBounds);
    float calculateTargetRadius(float windowCornerRadius, boolean isRunningLandscape,
                                boolean useFallbackTaskRect, RectF startTaskRect, RectF targetRect);

    /**
     * The Boolean tells whether the target fell back to a centered rect instead of a real one, as
     * the home strategy reports it.
     */
    Pair<Boolean, RectF> calculateTargetRectF(RectF targetRectF, RectF startTaskRect, int runningTaskOrientation, boolean isRunningTaskLandscape);

    /**
     * By default the provider passed in is returned unchanged.
     */
    default SelriLioProvider updateSelriLioProvider(SelriLioProvider originProvider) {
        return originProvider;
    }
}
