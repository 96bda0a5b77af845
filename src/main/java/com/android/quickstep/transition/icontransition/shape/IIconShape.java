package com.android.quickstep.transition.icontransition.shape;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.PathInterpolator;

import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;

/**
 * Interface for all shape transition
 */
public interface IIconShape {
    /**
     * A closing icon starts at 60% of its real bounds and grows to 100% as interpolated progress
     * nears 1.
     */
    float EXPAND_SCALE_FACTOR = 0.6f;
    /**
     * Interface fields are static, so this Rect is one instance shared by every shape; the last
     * updateSizeInfo call on any shape sets it for all of them.
     */
    Rect mIconBounds = new Rect();
    PathInterpolator mIconProgressInterpolator = new PathInterpolator(0.2f, 0.58f, 0.3f, 1f);

    /**
     * Calculate the transit info according to the icon-original info.
     * @param isOpening   true if the transition is an opening one, false otherwise.
     * @param transProgress original transit progress value.
     * @param currentModelAlpha Alpha of the icon when window transits.
     * @param currentModelBounds Bounds of the icon when window transits.
     * @param currentModelRadius Radius of the icon when window transits. It's more meaningful when
     *                          the shape of the floating icon transition is regular-shaped icon.
     * @return The latest FloatingIconTransitionInfo to control the transition of the floating icon
     *          layer.
     */
    FloatingIconTransitionInfo transit(boolean isOpening, float transProgress,
                                              float currentModelAlpha, RectF currentModelBounds, float currentModelRadius);

    /**
     * Update the view shape info after it's created.
     * @param windowSourceWidth Width of view.
     * @param windowSourceHeight Height of view.
     * @param iconSourceWidth Width of icon drawable.
     * @param iconSourceHeight Height of icon drawable.
     * @param iconRealBounds Rect of icon bounds.
     */
    void updateSizeInfo(float windowSourceWidth, float windowSourceHeight, float iconSourceWidth,
                                float iconSourceHeight, Rect iconRealBounds);

    /**
     * One shared result object: each transit call overwrites it, so callers must copy any values
     * they need to keep before the next call.
     */
    FloatingIconTransitionInfo TEMP_TRANS_INFO = new FloatingIconTransitionInfo();

}
