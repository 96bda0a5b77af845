/*
 * Reads the refresh rate of a display info object reflectively through ReflectUtils and unboxes
 * the returned Float, so a null result throws NullPointerException during unboxing.
 */
package com.android.quickstep.compat;

import com.android.quickstep.recents.utils.MethodKey;
import com.android.quickstep.recents.utils.ReflectUtils;

public class DisplayInfoCompat {
    private static final MethodKey METHOD_GET_REFRESH_RATE = new MethodKey("getRefreshRate");

    private DisplayInfoCompat() {
    }

    public static float getRefreshRate(Object displayInfo) {
        return (Float) ReflectUtils.invokeMethod(displayInfo, (String) null, METHOD_GET_REFRESH_RATE, (Object[]) null);
    }
}
