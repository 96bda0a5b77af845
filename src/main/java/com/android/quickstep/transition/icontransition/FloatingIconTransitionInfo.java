/*
 * Holds one frame of a floating icon transition: drawn bounds, draw insets, source icon rect,
 * corner radius, progress, direction and alpha.
 */
package com.android.quickstep.transition.icontransition;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Transit info of floating icon
 */
public class FloatingIconTransitionInfo {
    public RectF bounds = new RectF();
    public RectF insets = new RectF();
    public Rect sourceBounds = new Rect();
    public float radius;
    public float progress;
    public boolean isOpening;
    public float alpha;

    public FloatingIconTransitionInfo() {

    }

    /**
     * Clears bounds, insets, radius and alpha; sourceBounds, progress and isOpening keep their old
     * values.
     */
    public FloatingIconTransitionInfo reset() {
        bounds.setEmpty();
        insets.setEmpty();
        radius = 0.f;
        alpha = 0.f;
        return this;
    }
}
