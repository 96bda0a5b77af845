package com.android.quickstep.views;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * The curves of the recents animations.
 */
public final class Interpolators {

    /**
     * Each constant is one shared, stateless instance used by every animation that picks it.
     */
    public static final Interpolator LINEAR = new LinearInterpolator();

    /**
     * PathInterpolator takes the two inner control points of a cubic curve from (0,0) to (1,1).
     * Several curves below share 0.25, 0.1, 0.25, 1 but stay separate constants, so changing one
     * leaves the others as they are.
     */
    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /** Scrolling of the task list after a fling. */
    public static final Interpolator SCROLL = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** A task view flying away when its task is removed. */
    public static final Interpolator REMOVE_TASK = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** The task views moving to their places in the other layout (page or grid). */
    public static final Interpolator SWITCH_LAYOUT_MODE = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** Recents giving way to home. */
    public static final Interpolator EXIT_RECENTS = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** Recents fading in when it is opened without the window animation. */
    public static final Interpolator NO_ANIM_TO_RECENTS = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** The task views joining the current task, at the reduced animation level, in grid layout. */
    public static final Interpolator ATTACH_ANIMATION_LOW_GRID =
            new PathInterpolator(0.3f, 0f, 0.7f, 1f);

    /** The task views joining the current task, at the reduced animation level, in page layout. */
    public static final Interpolator ATTACH_ANIMATION_LOW_PAGE =
            new PathInterpolator(0.3f, 0f, 0.7f, 1f);

    /** The layout mode button switching its image. */
    public static final Interpolator ACTION_BTN_TOGGLE = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    /**
     * A holder of constants only; it is never instantiated.
     */
    private Interpolators() {
    }
}
