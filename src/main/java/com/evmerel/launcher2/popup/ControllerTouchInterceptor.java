/*
 * Single-method callback through which a controller answers, with a boolean, whether it intercepts
 * a given MotionEvent.
 */
package com.evmerel.launcher2.popup;

import android.view.MotionEvent;

public interface ControllerTouchInterceptor {
    boolean onControllerInterceptTouchEvent(MotionEvent event);
}
