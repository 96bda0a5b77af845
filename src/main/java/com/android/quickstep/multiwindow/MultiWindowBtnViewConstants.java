/*
 * Shared constants for the multi-window button: edge codes, background values for checked and
 * unchecked states, start scales, durations and cubic-Bézier PathInterpolator curves for the show,
 * check, uncheck and return-home animations. Each interpolator is created separately, so fields
 * with identical curves are still independent objects.
 */
package com.android.quickstep.multiwindow;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public class MultiWindowBtnViewConstants {
    /**
     * Edge codes, with 0 as the default.
     */
    public static final int EDGE_DEFAULT = 0;
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int CHECKED_STATUS_BACKGROUND = 115;
    /**
     * UNCHECKED_STATUS_BACKGROUND and CIRCLE_BTN_ALPHA share one value but are separate constants,
     * so changing one leaves the other as it is.
     */
    public static final int UNCHECKED_STATUS_BACKGROUND = 66;
    public static final int CIRCLE_BTN_ALPHA = 66;
    public static final float CIRCLE_BTN_BEGIN_SCALE = 0.6f;

    public static final float CIRCLE_BTN_UNCHECKED_SCALE = 0.31f;

    // Add for transparency
    public static final int TRANSPARENT_ALPHA = 0;
    /**
     * Full opacity, the top of Android's 0 to 255 alpha range, paired with TRANSPARENT_ALPHA at
     * the bottom.
     */
    public static final int OPAQUE_ALPHA = 255;

    /**
     * ICON_MIN_SCALE equals SHOW_ICON_VIEW_SCALE, and CIRCLE_BTN_BEGIN_SCALE equals
     * SHOW_BACKGROUND_VIEW_SCALE; each pair is two constants, not one.
     */
    public static final float ICON_MIN_SCALE = 0.5f;
    /**
     * Show-phase durations for background scale, background alpha and icon, then the finish; the
     * alpha phase runs longer than the scale phase.
     */
    public static final int SHOW_BACKGROUND_SCALE_DURATION = 433;
    public static final int SHOW_BACKGROUND_ALPHA_DURATION = 467;
    public static final int SHOW_ICON_DURATION = 350;
    public static final int FINISH_DURATION = 200;
    public static final float SHOW_BACKGROUND_VIEW_SCALE = 0.6f;
    public static final float SHOW_ICON_VIEW_SCALE = 0.5f;
    public static Interpolator INTERPOLATOR_SHOW_BACKGROUND_ALPHA = new LinearInterpolator();
    /**
     * PathInterpolator takes the control points (x1, y1, x2, y2) of a cubic Bézier from (0,0) to
     * (1,1); this curve equals INTERPOLATOR_BACKGROUND_SCALE but is a distinct object.
     */
    public static Interpolator INTERPOLATOR_SHOW_BACKGROUND_SCALE =
            new PathInterpolator(0.26f, 0.04f, 0.83f, 0.88f);

    public static final Interpolator INTERPOLATOR_BACKGROUND_SCALE =
            new PathInterpolator(0.26f, 0.04f, 0.83f, 0.88f);
    public static final Interpolator INTERPOLATOR_BACKGROUND_ALPHA =
            new LinearInterpolator();
    public static final Interpolator INTERPOLATOR_ICON_SCALE =
            new PathInterpolator(0.25f, 0.07f, 0.25f, 1f);
    public static final Interpolator INTERPOLATOR_ICON_ALPHA =
            new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    // check apply animation
    public static int TIME_BACKGROUND_CHECKED = 300;

    // selected animation
    public static Interpolator INTERPOLATOR_BACKGROUND_SELECTED_ALPHA =
            new PathInterpolator(0.34f, 0, 0.68f, 1f);
    public static Interpolator INTERPOLATOR_BACKGROUND_SELECTED_RADIUS =
            new PathInterpolator(0.25f, 0.09f, 0.25f, 1f);
    public static Interpolator INTERPOLATOR_SELECTED_SPLIT_SCREEN_CHECKED_SCALE =
            new PathInterpolator(0.25f, 0.05f, 0.25f, 1f);
    /**
     * The negative y1 makes the output dip slightly below 0 near the start before rising to 1;
     * INTERPOLATOR_HOME_SCALE uses the same curve.
     */
    public static Interpolator INTERPOLATOR_SELECTED_SPLIT_SCREEN_UNCHECKED_SCALE =
            new PathInterpolator(0.25f, -0.05f, 0.25f, 1f);
    public static Interpolator INTERPOLATOR_SELECTED_SMALL_WINDOW_SCALE =
            new PathInterpolator(0.25f, 0.04f, 0.25f, 1f);
    public static Interpolator INTERPOLATOR_SELECTED_SMALL_WINDOW_TRANSLATE =
            new PathInterpolator(0.25f, 0.09f, 0.25f, 1f);

    // not selected animation
    public static Interpolator INTERPOLATOR_NOT_SELECTED_EXIT_SCALE =
            new PathInterpolator(0.25f, 0.07f, 0.25f, 1f);
    public static Interpolator INTERPOLATOR_NOT_SELECTED_ENTER_SCALE =
            new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static Interpolator INTERPOLATOR_SELECTED_HIDE_ALPHA =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    // return home animation
    public static final Interpolator INTERPOLATOR_HOME_ALPHA =
            new PathInterpolator(0.34f, 0, 0.68f, 1f);
    public static final Interpolator INTERPOLATOR_HOME_SCALE =
            new PathInterpolator(0.25f, -0.05f, 0.25f, 1f);
    public static final Interpolator INTERPOLATOR_HOME_RADIUS =
            new PathInterpolator(0.25f, 0.09f, 0.25f, 1f);

    public static final Interpolator INTERPOLATOR_ICON_HIDE_ALPHA =
            new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /**
     * Return-home duration, the same value as TIME_BACKGROUND_CHECKED.
     */
    public static final int TIME_HOME = 300;
}
