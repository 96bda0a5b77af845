package com.android.quickstep.gesture;

/**
 * 手势滑动方向
 */
public enum GestureSwipeDirection {

    /**
     * 未知
     */
    SWIPE_DIRECTION_UNKNOWN,

    /**
     * 水平
     */
    SWIPE_DIRECTION_HORIZONTAL,

    /**
     * 上下
     */
    SWIPE_DIRECTION_VERTICAL;
}
