package com.android.quickstep.doublegesture.util;

public class DoubleGestureConstants {

    public static final String LOG_PREFIX = "DG.";

    public static final String FIELD_ACTIVITY_ROTATION = "activityRotation";

    /**
     * Rotation reported when the activity rotation can not be read.
     */
    public static final int NONE_ROTATION = -1;

    /**
     * Touch rotation value meaning no rotation is known; it shares -1 with NONE_ROTATION.
     */
    public static final int NONE_TOUCH_ROTATION = -1;

}
