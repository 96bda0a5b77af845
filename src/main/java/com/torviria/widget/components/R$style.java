/*
 * Int ids of style resources for the horizontal progress bar, the divider's variants and the
 * Vigour theme family.
 */
package com.torviria.widget.components;

public final class R$style {
    public static final int TorviRia_VProgressBar_Horizontal_Rom13_5 = 2131951969;
    public static final int VDivider = 2131952485;
    /**
     * VDivider passes this as the default style resource to obtainStyledAttributes, so its values
     * fill any attribute the layout omits.
     */
    public static final int VDivider_Default = 2131952486;
    public static final int VDivider_Dialog = 2131952487;
    public static final int VDivider_Dialog_Horizontal = 2131952488;
    public static final int VDivider_Dialog_Vertical = 2131952489;
    public static final int VDivider_Immersive = 2131952490;
    public static final int Vigour = 2131952540;
    public static final int Vigour_Widget = 2131952569;
    public static final int Vigour_Widget_VProgressBar = 2131952572;

    private R$style() {
    }
}
