package com.vivo.springkit.snap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A smooth scroller that settles on its target with a spring-like ease out: fast at first, then a
 * long soft stop.
 */
public class ReboundSmoothScroller extends LinearSmoothScroller {
    /** Milliseconds to move one inch. */
    private static final float MILLISECONDS_PER_INCH = 100f;
    protected final Interpolator mReboundInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public ReboundSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Example at 480 dpi: 100 / 480 ≈ 0.21 ms per pixel, about 208 ms for 1000 px before
        // deceleration.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // Straight-line distance across both axes: dx 300 and dy 400 give 500.
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        int time = calculateTimeForDeceleration(distance);
        // A zero time means the target is already in place, and the action is left untouched.
        if (time > 0) {
            action.update(-dx, -dy, time, mReboundInterpolator);
        }
    }
}
