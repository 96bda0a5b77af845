/*
 * Holds three fixed integer constants as static fields; the private constructor prevents
 * instances.
 */
package com.android.quickstep.utils;

public class FlipDisplayUtils {
    public static final int DISPLAY_ID = 1;
    public static final int DISPLAY_SIZE_LIMIT = 1000;
    public static final int DISPLAY_WIDTH = 682;

    private FlipDisplayUtils() {
    }
}
