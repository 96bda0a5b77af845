/*
 * Feature switches for double gesture; ENABLED is fixed once, when the class loads, from the
 * framework support check.
 */
package com.android.quickstep.doublegesture;

import com.android.quickstep.doublegesture.util.DoubleGestureUtils;

public class DoubleGestureFeatureOption {

    public static final boolean ENABLED =
            DoubleGestureUtils.isFrameworkSupportDoubleGesture();
    public static final boolean DEBUG = true;
    public static final float SPRING_ANIM_SCALE = 1f;
    public static final int DOUBLE_GESTURE_TIMEOUT = 2000;

}
