/*
 * Mutable input for getGestureTransform: currentTaskId starts at -1 and currentTaskBounds starts
 * null until a caller sets them.
 */
package com.android.quickstep.recents.layoutalg;

import android.graphics.RectF;

public class GestureTransformOptions {
    public int currentTaskId = -1;
    public RectF currentTaskBounds;

    @Override
    public String toString() {
        return "GestureTransformOptions{" +
                "currentTaskId=" + currentTaskId +
                ", currentTaskBounds=" + currentTaskBounds +
                '}';
    }
}
