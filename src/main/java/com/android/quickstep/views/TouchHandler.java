package com.android.quickstep.views;

import android.view.MotionEvent;

/**
 * Takes the touches of a view: the view passes on its dispatch, intercept and touch calls.
 */
public interface TouchHandler {

    /**
     * Same contract as the view's own call: returns whether this handler consumed the event.
     */
    boolean dispatchTouchEvent(MotionEvent ev);

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent ev);

    /**
     * @return whether a gesture this handler took is in progress
     */
    boolean isHandlingTouch();
}
