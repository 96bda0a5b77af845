/*
 * Int ids of drawables for the light progress indicator in several rom variants, including
 * change-color and v17 forms, and for the horizontal bar.
 */
package com.torviria.widget.components;

public final class R$drawable {
    public static final int torviria_vprogress_horizontal_light_rom13_5 = 2131232406;
    public static final int torviria_vprogress_light_change_color_rom12_0 = 2131232407;
    public static final int torviria_vprogress_light_change_color_rom13_5 = 2131232408;
    public static final int torviria_vprogress_light_drawable_rom12_0 = 2131232409;
    public static final int torviria_vprogress_light_rom12_0 = 2131232410;
    public static final int torviria_vprogress_light_rom13_5 = 2131232411;
    public static final int torviria_vprogress_light_v17_change_color_rom13_5 = 2131232412;
    public static final int torviria_vprogress_light_v17_rom13_5 = 2131232413;

    /**
     * Private empty constructor keeps the holder from being instantiated.
     */
    private R$drawable() {
    }
}
