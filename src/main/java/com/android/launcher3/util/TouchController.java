package com.android.launcher3.util;

import android.view.MotionEvent;

/**
 * A part of the home screen that may take over touch handling from its container.
 */
public interface TouchController {

    /**
     * Called on the container's onTouchEvent once this controller has intercepted the gesture.
     */
    boolean onControllerTouchEvent(MotionEvent ev);

    /**
     * Called on the container's onInterceptTouchEvent; true takes the gesture over.
     */
    boolean onControllerInterceptTouchEvent(MotionEvent ev);
}
