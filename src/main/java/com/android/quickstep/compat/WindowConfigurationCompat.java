/*
 * Exposes one windowing-mode constant as a compile-time int.
 */
package com.android.quickstep.compat;

public class WindowConfigurationCompat {
    public static final int WINDOWING_MODE_MULTI_WINDOW = 6;
}
