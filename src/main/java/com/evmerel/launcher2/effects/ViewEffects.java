package com.evmerel.launcher2.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;

/**
 * Drawing helpers shared by views that paint their own shapes.
 */
public final class ViewEffects {

    /** Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas. */
    private static final PaintFlagsDrawFilter SMOOTH_FILTER =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * No instances; every member is static.
     */
    private ViewEffects() {
    }

    /** Clips the view to its background outline, so rounded backgrounds keep clean edges. */
    public static void apply(View view) {
        if (view != null) {
            // Clipping follows the view's outline, which by default comes from its background.
            view.setClipToOutline(true);
        }
    }

    /** Sets the smoothing draw filter on canvas before custom shapes are drawn; null is ignored. */
    public static void prepareCanvas(Canvas canvas) {
        if (canvas != null) {
            // The filter stays on this canvas for every later draw until another filter is set;
            // the 0 clears no paint flags.
            canvas.setDrawFilter(SMOOTH_FILTER);
        }
    }
}
