/*
 * Resource ids of custom attributes; dividerColor and dividerHeight reappear inside the divider's
 * styleable array.
 */
package com.torviria.widget.components;

public final class R$attr {
    public static final int VProgressBar_Circle = 2130968588;
    public static final int VProgressBar_Point = 2130968589;
    public static final int dividerColor = 2130969027;
    public static final int dividerHeight = 2130969028;

    private R$attr() {
    }
}
