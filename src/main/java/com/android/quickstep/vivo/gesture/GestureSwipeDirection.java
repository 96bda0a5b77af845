/*
 * Classifies a swipe as horizontal, vertical, or not yet known.
 */
package com.android.quickstep.vivo.gesture;

public enum GestureSwipeDirection {
    SWIPE_DIRECTION_UNKNOWN,

    SWIPE_DIRECTION_HORIZONTAL,

    SWIPE_DIRECTION_VERTICAL,
}
