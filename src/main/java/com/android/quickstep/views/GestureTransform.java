package com.android.quickstep.views;

/**
 * Where the task list stands while a gesture drives recents: its scale, how far it is scrolled and
 * how far it is moved off its resting height.
 */
public class GestureTransform {
    /**
     * Scale starts at 1, meaning unscaled. Scroll and offset start at 0.
     */
    public float scale = 1f;
    public float scroll;
    public float verticalOffset;

    @Override
    public String toString() {
        return "GestureTransform{scale=" + scale + ", scroll=" + scroll
                + ", verticalOffset=" + verticalOffset + "}";
    }
}
