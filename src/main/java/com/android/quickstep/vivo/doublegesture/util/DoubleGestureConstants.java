/*
 * Shared log tag prefix, -1 sentinels for unknown rotations, and the name of the reflected
 * rotation field.
 */
package com.android.quickstep.vivo.doublegesture.util;

public class DoubleGestureConstants {
    public static final String LOG_PREFIX = "DG.";

    public static final int NONE_ROTATION = -1;
    public static final int NONE_TOUCH_ROTATION = -1;

    public static final String FIELD_ACTIVITY_ROTATION = "activityRotation";
}
