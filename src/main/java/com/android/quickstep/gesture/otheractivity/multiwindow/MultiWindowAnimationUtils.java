/*
 * Stops the given animator only if it is non-null and currently running, and returns true exactly
 * when it cancelled it.
 */
package com.android.quickstep.gesture.otheractivity.multiwindow;

import android.animation.ValueAnimator;

public class MultiWindowAnimationUtils {

    public static boolean cancelRunningAnimation(ValueAnimator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            return true;
        }
        return false;
    }
}
