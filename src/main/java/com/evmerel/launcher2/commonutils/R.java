package com.evmerel.launcher2.commonutils;

public final class R {
    private R() {
    }
    /**
     * Utils anim资源
     */
    public static final class anim {
        private anim() {
        }
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int abc_tooltip_enter = 2130771978;
        public static final int abc_tooltip_exit = 2130771979;
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771981;
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771982;
        public static final int btn_checkbox_to_checked_icon_null_animation = 2130771983;
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771984;
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771985;
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771986;
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771987;
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771988;
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771989;
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771990;
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771991;
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771992;
        public static final int design_bottom_sheet_slide_in = 2130771997;
        public static final int design_bottom_sheet_slide_out = 2130771998;
        public static final int design_snackbar_in = 2130771999;
        public static final int design_snackbar_out = 2130772000;
        public static final int fragment_fast_out_extra_slow_in = 2130772013;
        public static final int mtrl_bottom_sheet_slide_in = 2130772014;
        public static final int mtrl_bottom_sheet_slide_out = 2130772015;
        public static final int mtrl_card_lowers_interpolator = 2130772016;
        public static final int torviria_seekbar_popup_dismiss_rom14_0 = 2130772045;
        public static final int torviria_seekbar_popup_interpolator_rom14_0 = 2130772046;
        public static final int torviria_seekbar_popup_show_rom14_0 = 2130772047;
        public static final int torviria_seekbar_popup_view_show_rom14_0 = 2130772048;
        public static final int torviria_seekbar_shrink_interpolator_rom13_5 = 2130772049;
        public static final int torviria_seekbar_strengthen_interpolator_rom13_5 = 2130772050;
        public static final int torviria_seekbar_translate_interpolar_rom14_0 = 2130772051;
        public static final int vigour_button_touch_down_interpolator = 2130772099;
        public static final int vigour_button_touch_up_interpolator = 2130772100;
        public static final int vigour_dialog_input_enter_interpolator = 2130772101;
        public static final int vigour_dialog_input_exit_interpolator = 2130772102;
        public static final int vigour_dialog_input_exit_interpolator_alpha = 2130772103;
        public static final int vigour_dialog_input_window_enter = 2130772104;
        public static final int vigour_dialog_input_window_exit = 2130772105;
        public static final int vigour_imageicon_touch_down_interpolator = 2130772106;
        public static final int vigour_imageicon_touch_up_interpolator = 2130772107;
    }

    /**
     * Utils animator资源
     */
    public static final class animator {
        private animator() {
        }
        public static final int design_appbar_state_list_animator = 2130837530;
        public static final int design_fab_hide_motion_spec = 2130837531;
        public static final int design_fab_show_motion_spec = 2130837532;
        public static final int fragment_close_enter = 2130837536;
        public static final int fragment_close_exit = 2130837537;
        public static final int fragment_fade_enter = 2130837538;
        public static final int fragment_fade_exit = 2130837539;
        public static final int fragment_open_enter = 2130837540;
        public static final int fragment_open_exit = 2130837541;
        public static final int linear_indeterminate_line1_head_interpolator = 2130837542;
        public static final int linear_indeterminate_line1_tail_interpolator = 2130837543;
        public static final int linear_indeterminate_line2_head_interpolator = 2130837544;
        public static final int linear_indeterminate_line2_tail_interpolator = 2130837545;
        public static final int m3_btn_elevated_btn_state_list_anim = 2130837546;
        public static final int m3_btn_state_list_anim = 2130837547;
        public static final int m3_card_elevated_state_list_anim = 2130837548;
        public static final int m3_card_state_list_anim = 2130837549;
        public static final int m3_chip_state_list_anim = 2130837550;
        public static final int m3_elevated_chip_state_list_anim = 2130837551;
        public static final int mtrl_btn_state_list_anim = 2130837552;
        public static final int mtrl_btn_unelevated_state_list_anim = 2130837553;
        public static final int mtrl_card_state_list_anim = 2130837554;
        public static final int mtrl_chip_state_list_anim = 2130837555;
        public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837556;
        public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837557;
        public static final int mtrl_extended_fab_hide_motion_spec = 2130837558;
        public static final int mtrl_extended_fab_show_motion_spec = 2130837559;
        public static final int mtrl_extended_fab_state_list_animator = 2130837560;
        public static final int mtrl_fab_hide_motion_spec = 2130837561;
        public static final int mtrl_fab_show_motion_spec = 2130837562;
        public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837563;
        public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837564;
    }

    /**
     * Utils array资源
     */
    public static final class array {
        private array() {
        }
        public static final int dynamic_weather_icon = 2130903041;
        public static final int linearview_item_space = 2130903059;
        public static final int linearview_padding_end = 2130903060;
        public static final int linearview_padding_start = 2130903061;
    }

    /**
     * Utils bool资源
     */
    public static final class bool {
        private bool() {
        }
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int abc_config_actionMenuItemAllCaps = 2131034113;
        public static final int m3_sys_typescale_body_large_text_all_caps = 2131034125;
        public static final int m3_sys_typescale_body_medium_text_all_caps = 2131034126;
        public static final int m3_sys_typescale_body_small_text_all_caps = 2131034127;
        public static final int m3_sys_typescale_display_large_text_all_caps = 2131034128;
        public static final int m3_sys_typescale_display_medium_text_all_caps = 2131034129;
        public static final int m3_sys_typescale_display_small_text_all_caps = 2131034130;
        public static final int m3_sys_typescale_headline_large_text_all_caps = 2131034131;
        public static final int m3_sys_typescale_headline_medium_text_all_caps = 2131034132;
        public static final int m3_sys_typescale_headline_small_text_all_caps = 2131034133;
        public static final int m3_sys_typescale_label_large_text_all_caps = 2131034134;
        public static final int m3_sys_typescale_label_medium_text_all_caps = 2131034135;
        public static final int m3_sys_typescale_label_small_text_all_caps = 2131034136;
        public static final int m3_sys_typescale_title_large_text_all_caps = 2131034137;
        public static final int m3_sys_typescale_title_medium_text_all_caps = 2131034138;
        public static final int m3_sys_typescale_title_small_text_all_caps = 2131034139;
        public static final int mtrl_btn_textappearance_all_caps = 2131034140;
    }
}
