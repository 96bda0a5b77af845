/*
 * Holds int resource identifiers for animation and interpolator resources; Android resolves an
 * identifier of this kind through APIs such as AnimationUtils.loadAnimation or
 * AnimationUtils.loadInterpolator together with a Context. Every value here uses the 0x7f package
 * byte and the 0x01 type byte, so the entries differ only in their low 16 bits. The class keeps no
 * state and needs no call order.
 */
package com.evmerel.launcher2.aiecomm;

/**
 * Each field is a static final int initialized with a constant, so javac copies the value into
 * every class that reads it, and changing a number here has no effect on those callers until they
 * are recompiled as well.
 */
public final class R$anim {
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    /**
     * Entry numbers are not contiguous: the entry before this one is 0x000b and this one is
     * 0x000d, so an ID must never be computed by adding an offset to a neighbour; abc_tooltip_exit
     * plus 1 gives 0x7f01000c, which matches no field here.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000d;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01000e;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01000f;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010012;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010013;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010014;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010015;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010016;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010017;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010018;
    public static final int design_bottom_sheet_slide_in = 0x7f01001d;
    public static final int design_bottom_sheet_slide_out = 0x7f01001e;
    public static final int design_snackbar_in = 0x7f01001f;
    public static final int design_snackbar_out = 0x7f010020;
    public static final int fragment_fast_out_extra_slow_in = 0x7f01002d;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01002e;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f01002f;
    public static final int mtrl_card_lowers_interpolator = 0x7f010030;
    /**
     * These entries jump from 0x0030 to 0x004d, and vigour_button_touch_down_interpolator jumps
     * again to 0x0083, so declaration order says nothing about entry numbers.
     */
    public static final int torviria_seekbar_popup_dismiss_rom14_0 = 0x7f01004d;
    public static final int torviria_seekbar_popup_interpolator_rom14_0 = 0x7f01004e;
    public static final int torviria_seekbar_popup_show_rom14_0 = 0x7f01004f;
    public static final int torviria_seekbar_popup_view_show_rom14_0 = 0x7f010050;
    public static final int torviria_seekbar_shrink_interpolator_rom13_5 = 0x7f010051;
    public static final int torviria_seekbar_strengthen_interpolator_rom13_5 = 0x7f010052;
    public static final int torviria_seekbar_translate_interpolar_rom14_0 = 0x7f010053;
    public static final int vigour_button_touch_down_interpolator = 0x7f010083;
    public static final int vigour_button_touch_up_interpolator = 0x7f010084;
    public static final int vigour_dialog_input_enter_interpolator = 0x7f010085;
    public static final int vigour_dialog_input_exit_interpolator = 0x7f010086;
    public static final int vigour_dialog_input_exit_interpolator_alpha = 0x7f010087;
    public static final int vigour_dialog_input_window_enter = 0x7f010088;
    public static final int vigour_dialog_input_window_exit = 0x7f010089;
    public static final int vigour_imageicon_touch_down_interpolator = 0x7f01008a;
    public static final int vigour_imageicon_touch_up_interpolator = 0x7f01008b;

    /**
     * The private constructor, together with the final modifier, leaves the class with no
     * instances or subclasses, so its fields are reached only through the class name.
     */
    private R$anim() {
    }
}
