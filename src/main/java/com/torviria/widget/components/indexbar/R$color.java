/*
 * Holds int identifiers of the color resources for the index bar's active color, text color and
 * toast backgrounds.
 */
package com.torviria.widget.components.indexbar;

public final class R$color {
    public static final int torviria_vindexbar_active_color_rom14_0 = 2131100718;
    public static final int torviria_vindexbar_text_color = 2131100719;
    public static final int torviria_vindexbar_tmbtoast_bground_color = 2131100720;
    /**
     * Toast background and text colors come in dark and light pairs, so code choosing a theme
     * variant must pick the matching identifier from each pair.
     */
    public static final int vigour_tmbsel_bgcolor_normal = 2131101091;
    public static final int vigour_tmbtoast_bground_color_dark = 2131101092;
    public static final int vigour_tmbtoast_bground_color_light = 2131101093;
    public static final int vigour_tmbtoast_text_color_dark = 2131101094;
    public static final int vigour_tmbtoast_text_color_light = 2131101095;

    private R$color() {
    }
}
