/*
 * Attribute arrays and their index constants; each index gives the position of an attribute inside
 * its array.
 */
package com.torviria.widget.components;

public final class R$styleable {
    /**
     * Holds the android orientation attribute, then ids equal to R$attr.dividerColor and
     * dividerHeight, matching indices 0, 1 and 2 below.
     */
    public static final int[] VDivider = {android.R.attr.orientation, 2130969027, 2130969028};
    public static final int VDivider_android_orientation = 0;
    public static final int VDivider_dividerColor = 1;
    public static final int VDivider_dividerHeight = 2;
    public static final int[] VProgressBar_SvgColor = {2130968588, 2130968589};
    public static final int VProgressBar_SvgColor_VProgressBar_Circle = 0;
    public static final int VProgressBar_SvgColor_VProgressBar_Point = 1;

    private R$styleable() {
    }
}
