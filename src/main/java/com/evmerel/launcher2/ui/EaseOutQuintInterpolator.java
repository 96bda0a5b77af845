/*
 * Maps animation progress t through 1 + (t − 1)^5, so it moves fast at first and settles smoothly
 * into 1.
 */
package com.evmerel.launcher2.ui;

import android.view.animation.Interpolator;

/**
 * effect:easeOutQuint
 */
public class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // At t = 0.5: 1 + (−0.5)^5 = 1 − 0.03125 = 0.96875; t = 0 gives 0 and t = 1 gives 1.
        return (float) (1.0f + ((input - 1) * (input - 1) * (input - 1) * (input - 1) * (input
                - 1)));
    }
}
