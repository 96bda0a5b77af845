/*
 * Groups the int resource ids of the animator resources for the light progress indicator, one
 * public constant per animator, so callers can refer to each animation by name.
 */
package com.torviria.widget.components;

public final class R$animator {

    public static final int torviria_vprogress_light_anim_rom12 = 2130837565;
    public static final int torviria_vprogress_light_pathdata_rom13_5 = 2130837566;
    public static final int torviria_vprogress_light_rotation_1_rom13_5 = 2130837567;
    public static final int torviria_vprogress_light_rotation_rom13_5 = 2130837568;
    public static final int torviria_vprogress_light_scale_rom13_5 = 2130837569;
    public static final int torviria_vprogress_light_strokewidth_rom13_5 = 2130837570;
    public static final int torviria_vprogress_light_translatex_rom13_5 = 2130837571;
    public static final int torviria_vprogress_light_trimpathend_1_rom13_5 = 2130837572;
    public static final int torviria_vprogress_light_trimpathend_rom13_5 = 2130837573;
    public static final int torviria_vprogress_light_trimpathstart_1_rom13_5 = 2130837574;
    public static final int torviria_vprogress_light_trimpathstart_rom13_5 = 2130837575;

    /**
     * Private and empty, so no instance of this holder can be created and the constants are
     * reached only through the class.
     */
    private R$animator() {
    }
}
