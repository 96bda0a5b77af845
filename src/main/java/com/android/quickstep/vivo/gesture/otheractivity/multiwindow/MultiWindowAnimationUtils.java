/*
 * Cancels a ValueAnimator only if it is non-null and running, and returns whether it did so.
 */
package com.android.quickstep.vivo.gesture.otheractivity.multiwindow;

import android.animation.ValueAnimator;

public class MultiWindowAnimationUtils {
  public static boolean cancelRunningAnimation(ValueAnimator animator){
    if (animator != null && animator.isRunning()) {
      animator.cancel();
      return true;
    }
    return false;
  }

}
