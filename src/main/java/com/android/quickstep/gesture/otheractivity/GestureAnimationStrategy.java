/*
 * Contract for a swipe-end animation. Callers work out the target rect, then the target corner
 * radius, and then start the animation with both.
 */
package com.android.quickstep.gesture.otheractivity;

import android.graphics.RectF;
import android.util.Pair;

import com.android.quickstep.gesture.selrilio.SelriLioProvider;

public interface GestureAnimationStrategy {

    /**
     * Returns a flag and the rect to animate to; in the home strategy the flag is true when a
     * fallback centre rect replaced the icon bounds.
     */
    Pair<Boolean, RectF> calculateTargetRectF(RectF targetRectF, RectF maxTargetRect,
                                              int mRotation, boolean isRectForLandscape);

    float calculateTargetRadius(float targetRadius, boolean isRectForLandscape,
                                boolean forceDefaultRect, RectF maxTargetRect,
                                RectF cropRectF, float cornerRadius);

    void startAnimation(RectF startRectF, RectF cropRectF, float startRadius, float
            startCornerRadius, float startAlpha, float targetRadius,
                        float targetCornerRadius, float targetAlpha, float targetAppAlpha,
                        int rotation, boolean isRectForLandscape, boolean forceDefaultRect,
                        RectF maxTargetRect);

    /**
     * By default the provider is passed through unchanged; implementations may return a different
     * one.
     */
    default SelriLioProvider updateSelriLioProvider(SelriLioProvider selriLioProvider) {
        return selriLioProvider;
    }
}
