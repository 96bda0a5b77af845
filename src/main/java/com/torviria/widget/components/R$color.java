/*
 * Maps named color resources to int ids for the divider, progress bar and moveboolbutton
 * components, so code can load each color with Resources.getColor. The divider reads the default
 * divider color both as its fallback and as the marker that decides whether system colors are
 * used.
 */
package com.torviria.widget.components;

public final class R$color {
    public static final int torviria_divider_default_pad_rom13_0 = 2131100646;
    /**
     * VDivider uses this color as the fallback when no dividerColor attribute resolves, and
     * refreshBackground compares attrColor against it: an equal value sends the view to system
     * colors, and any other value is painted directly.
     */
    public static final int torviria_divider_default_rom13_0 = 2131100647;
    public static final int torviria_divider_dialog_rom13_0 = 2131100648;
    public static final int torviria_divider_immerse_rom13_0 = 2131100649;
    /**
     * Progress bar colors: the circle and point entries match the VProgressBar_Circle and
     * VProgressBar_Point attributes by name, and the rest cover the light indicator and the
     * horizontal bar's background, progress and second color.
     */
    public static final int torviria_progressbar_circle_color_rom14_0 = 2131100667;
    public static final int torviria_progressbar_color_internet_center_light_rom12 = 2131100668;
    public static final int torviria_progressbar_color_progressbar_bottom_light_rom12 = 2131100669;
    public static final int torviria_progressbar_horizontal_background_rom13_5 = 2131100670;
    public static final int torviria_progressbar_horizontal_progress_rom13_5 = 2131100671;
    public static final int torviria_progressbar_horizontal_second_color_rom13_5 = 2131100672;
    public static final int torviria_progressbar_point_color_rom14_0 = 2131100673;
    /**
     * moveboolbutton colors come in begin/end pairs for background, ring and thumb, in rom13_5 and
     * rom14_0 forms, with disable pairs for ring and thumb only in rom13_5.
     */
    public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom13_5 = 2131100702;
    public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom14_0 = 2131100703;
    public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom13_5 = 2131100704;
    public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom14_0 = 2131100705;
    public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_disable_rom13_5 = 2131100706;
    public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom13_5 = 2131100707;
    public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom14_0 = 2131100708;
    public static final int torviria_vcomponents_moveboolbutton_ring_endColor_disable_rom13_5 = 2131100709;
    public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom13_5 = 2131100710;
    public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom14_0 = 2131100711;
    public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_disable_rom13_5 = 2131100712;
    public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom13_5 = 2131100713;
    public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom14_0 = 2131100714;
    public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_disable_rom13_5 = 2131100715;
    public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom13_5 = 2131100716;
    public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom14_0 = 2131100717;
    /**
     * A second naming family for the same three parts using begin_color/end_color, plus a loading
     * color under globaltheme.
     */
    public static final int torviria_vmoveboolbutton_bg_begin_color_rom13_5 = 2131100739;
    public static final int torviria_vmoveboolbutton_bg_end_color_rom13_5 = 2131100740;
    public static final int torviria_vmoveboolbutton_globaltheme_loadingColor_rom14_0 = 2131100741;
    public static final int torviria_vmoveboolbutton_ring_begin_color_rom13_5 = 2131100742;
    public static final int torviria_vmoveboolbutton_ring_end_color_rom13_5 = 2131100743;
    public static final int torviria_vmoveboolbutton_thumb_begin_color_rom13_5 = 2131100744;
    public static final int torviria_vmoveboolbutton_thumb_end_color_rom13_5 = 2131100745;

    private R$color() {
    }
}
