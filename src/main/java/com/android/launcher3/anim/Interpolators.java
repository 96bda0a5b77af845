package com.android.launcher3.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * The interpolators shared by the launcher's and recents' animations.
 */
public class Interpolators {

    /**
     * These interpolators keep no state, so one shared instance serves every animation.
     */
    public static final Interpolator LINEAR = new LinearInterpolator();

    /**
     * Progress t². At t 0.5, ACCEL gives 0.25 and DEACCEL gives 0.75.
     */
    public static final Interpolator ACCEL = new AccelerateInterpolator();
    public static final Interpolator DEACCEL = new DecelerateInterpolator();

    /**
     * The four values are the control points (x1, y1, x2, y2) of a cubic curve from (0, 0) to (1,
     * 1). This one speeds up quickly and eases into the end.
     */
    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /** Cross-fade of the recents bottom bar's layout-mode buttons. */
    public static final Interpolator ACTION_BTN_TOGGLE = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    /** Task cards settling after a task was added, in the grid layout. */
    public static final Interpolator ATTACH_ANIMATION_LOW_GRID =
            new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** Task cards settling after a task was added, in the page layout. */
    public static final Interpolator ATTACH_ANIMATION_LOW_PAGE =
            new PathInterpolator(0.2f, 0.4f, 0.2f, 1f);

    /** Blur and seek bar curves: a fast start that eases into the end value. */
    public static final Interpolator BACK_BLUR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** Recents entering from the background. */
    public static final Interpolator ENTER_BACKSTAGE = new PathInterpolator(0.3f, 0.3f, 0.1f, 1f);

    /** Recents leaving towards the home screen. */
    public static final Interpolator EXIT_RECENTS = new PathInterpolator(0.36f, 0.43f, 0.2f, 1f);

    /** The plain fade-in of recents when the standard enter animation is skipped. */
    public static final Interpolator NO_ANIM_TO_RECENTS = new PathInterpolator(0.3f, 0f, 0.7f, 1f);

    /** The remaining task cards closing the gap left by a removed task. */
    public static final Interpolator REMOVE_TASK = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    /** Task cards moving between the page and grid layouts. */
    public static final Interpolator SWITCH_LAYOUT_MODE = new PathInterpolator(0.2f, 0.58f, 0.3f, 1f);

    /** Fade in and out of the gesture skill guide. */
    public static final Interpolator USE_SKILL_GUIDE_SHOW_AND_DISMISS =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
}
