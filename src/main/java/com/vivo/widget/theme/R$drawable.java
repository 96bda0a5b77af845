/*
 * Maps drawable names to fixed int identifiers that other code passes wherever an Android drawable
 * resource ID is expected. The class only holds constants: there is no state, no call order and
 * nothing to initialise. The values are distinct and strictly ascending in declaration order,
 * which is also alphabetical name order. The run has gaps, so a value absent from this list can
 * still fall inside its range.
 */
package com.vivo.widget.theme;

/**
 * Final and uninstantiable, so the class serves only as a namespace for the static constants
 * below. Because each field is a static final int with a constant initializer, Java inlines the
 * value into every class that references it at compile time. Editing a number here therefore
 * leaves already compiled callers on the old value until they are rebuilt, and a mismatch between
 * a caller and the resource table then shows up at run time, not at compile time.
 */
public final class R$drawable
{
    /**
     * The abc_ entries run from 2131231514 to 2131231592 and form the longest contiguous block in
     * this class, broken by only two gaps further down.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231514;
    public static final int abc_action_bar_item_background_material = 2131231515;
    public static final int abc_btn_borderless_material = 2131231516;
    public static final int abc_btn_check_material = 2131231517;
    public static final int abc_btn_check_material_anim = 2131231518;
    /**
     * The _000 and _015 suffixes are part of the names as declared; these two constants differ by
     * exactly one, 2131231519 and 2131231520.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231519;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231520;
    public static final int abc_btn_colored_material = 2131231521;
    public static final int abc_btn_default_mtrl_shape = 2131231522;
    public static final int abc_btn_radio_material = 2131231523;
    public static final int abc_btn_radio_material_anim = 2131231524;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231525;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231526;
    /**
     * The switch pair uses five digit suffixes, 00001 and 00012, unlike the three digit ones
     * above; lookups must use the names exactly as spelled.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231527;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231528;
    public static final int abc_cab_background_internal_bg = 2131231529;
    public static final int abc_cab_background_top_material = 2131231530;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231531;
    public static final int abc_control_background_material = 2131231532;
    public static final int abc_dialog_material_background = 2131231533;
    public static final int abc_edit_text_material = 2131231534;
    public static final int abc_ic_ab_back_material = 2131231535;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231536;
    public static final int abc_ic_clear_material = 2131231537;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231538;
    public static final int abc_ic_go_search_api_material = 2131231539;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231540;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231541;
    public static final int abc_ic_menu_overflow_material = 2131231542;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231543;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231544;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231545;
    public static final int abc_ic_search_api_material = 2131231546;
    public static final int abc_ic_voice_search_api_material = 2131231547;
    public static final int abc_item_background_holo_dark = 2131231548;
    public static final int abc_item_background_holo_light = 2131231549;
    public static final int abc_list_divider_material = 2131231550;
    public static final int abc_list_divider_mtrl_alpha = 2131231551;
    public static final int abc_list_focused_holo = 2131231552;
    public static final int abc_list_longpressed_holo = 2131231553;
    public static final int abc_list_pressed_holo_dark = 2131231554;
    public static final int abc_list_pressed_holo_light = 2131231555;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231556;
    public static final int abc_list_selector_background_transition_holo_light = 2131231557;
    public static final int abc_list_selector_disabled_holo_dark = 2131231558;
    public static final int abc_list_selector_disabled_holo_light = 2131231559;
    public static final int abc_list_selector_holo_dark = 2131231560;
    public static final int abc_list_selector_holo_light = 2131231561;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231562;
    public static final int abc_popup_background_mtrl_mult = 2131231563;
    public static final int abc_ratingbar_indicator_material = 2131231564;
    public static final int abc_ratingbar_material = 2131231565;
    public static final int abc_ratingbar_small_material = 2131231566;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231567;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231568;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231569;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231570;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231571;
    public static final int abc_seekbar_thumb_material = 2131231572;
    public static final int abc_seekbar_tick_mark_material = 2131231573;
    public static final int abc_seekbar_track_material = 2131231574;
    public static final int abc_spinner_mtrl_am_alpha = 2131231575;
    public static final int abc_spinner_textfield_background_material = 2131231576;
    /**
     * First gap: the previous constant is 2131231576 and this one is 2131231579, so 2131231577 and
     * 2131231578 are not declared in this class.
     */
    public static final int abc_switch_thumb_material = 2131231579;
    public static final int abc_switch_track_mtrl_alpha = 2131231580;
    public static final int abc_tab_indicator_material = 2131231581;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231582;
    public static final int abc_text_cursor_material = 2131231583;
    /**
     * Second gap: the previous constant is 2131231583 and this one is 2131231587, skipping three
     * values; ordering by name still holds across the jump.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131231587;
    public static final int abc_textfield_default_mtrl_alpha = 2131231588;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231589;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231590;
    public static final int abc_textfield_search_material = 2131231591;
    public static final int abc_vector_test = 2131231592;
    /**
     * The values jump from 2131231592 to 2131231653 here, where the prefix changes from abc_ to
     * avd_.
     */
    public static final int avd_hide_password = 2131231653;
    public static final int avd_show_password = 2131231654;
    /**
     * The btn_ group skips 2131231699 between the checkbox and radio entries, so its values are
     * not a contiguous range of eight.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231695;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231696;
    public static final int btn_checkbox_unchecked_mtrl = 2131231697;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231698;
    public static final int btn_radio_off_mtrl = 2131231700;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231701;
    public static final int btn_radio_on_mtrl = 2131231702;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231703;
    /**
     * The design_ block is contiguous, from 2131231752 to 2131231756.
     */
    public static final int design_fab_background = 2131231752;
    public static final int design_ic_visibility = 2131231753;
    public static final int design_ic_visibility_off = 2131231754;
    public static final int design_password_eye = 2131231755;
    public static final int design_snackbar_background = 2131231756;
    /**
     * The ic_ constants are spread widely, 2131231847, 2131231902 and then 2131231908 to
     * 2131231911, so neighbouring names need not have neighbouring values.
     */
    public static final int ic_clock_black_24dp = 2131231847;
    public static final int ic_keyboard_black_24dp = 2131231902;
    public static final int ic_mtrl_checked_circle = 2131231908;
    public static final int ic_mtrl_chip_checked_black = 2131231909;
    public static final int ic_mtrl_chip_checked_circle = 2131231910;
    public static final int ic_mtrl_chip_close_circle = 2131231911;
    /**
     * The material_ block is contiguous, from 2131232226 to 2131232235, one value per name in
     * declaration order.
     */
    public static final int material_cursor_drawable = 2131232226;
    public static final int material_ic_calendar_black_24dp = 2131232227;
    public static final int material_ic_clear_black_24dp = 2131232228;
    public static final int material_ic_edit_black_24dp = 2131232229;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131232230;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131232231;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131232232;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131232233;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131232234;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131232235;
    /**
     * The mtrl_ values skip 2131232267 and 2131232269, so this block of seven names spans nine
     * numbers.
     */
    public static final int mtrl_dialog_background = 2131232261;
    public static final int mtrl_dropdown_arrow = 2131232262;
    public static final int mtrl_ic_arrow_drop_down = 2131232263;
    public static final int mtrl_ic_arrow_drop_up = 2131232264;
    public static final int mtrl_ic_cancel = 2131232265;
    public static final int mtrl_ic_error = 2131232266;
    public static final int mtrl_popupmenu_background = 2131232268;
    public static final int mtrl_tabs_default_indicator = 2131232270;
    /**
     * This constant, 2131232271, and the notification entries that follow from 2131232273 skip
     * 2131232272 between them.
     */
    public static final int navigation_empty_icon = 2131232271;
    /**
     * The notification_ and notify_ constants form one unbroken run from 2131232273 to 2131232284.
     */
    public static final int notification_action_background = 2131232273;
    public static final int notification_bg = 2131232274;
    public static final int notification_bg_low = 2131232275;
    public static final int notification_bg_low_normal = 2131232276;
    public static final int notification_bg_low_pressed = 2131232277;
    public static final int notification_bg_normal = 2131232278;
    public static final int notification_bg_normal_pressed = 2131232279;
    public static final int notification_icon_background = 2131232280;
    public static final int notification_template_icon_bg = 2131232281;
    public static final int notification_template_icon_low_bg = 2131232282;
    public static final int notification_tile_bg = 2131232283;
    public static final int notify_panel_notification_icon_bg = 2131232284;
    /**
     * The values jump by 370 here, from 2131232284 to 2131232654.
     */
    public static final int test_custom_background = 2131232654;
    /**
     * The tooltip_ pair is consecutive, 2131232659 and 2131232660, five above the constant before
     * it.
     */
    public static final int tooltip_frame_dark = 2131232659;
    public static final int tooltip_frame_light = 2131232660;
    /**
     * The alert dialog button constants form a nine value run, 2131232668 to 2131232676, grouped
     * by the middle word (background, normal, pressed) and then by the suffix (cancel, del, ok),
     * matching alphabetical order.
     */
    public static final int vigour_alert_dialog_btn_background_cancel = 2131232668;
    public static final int vigour_alert_dialog_btn_background_del = 2131232669;
    public static final int vigour_alert_dialog_btn_background_ok = 2131232670;
    public static final int vigour_alert_dialog_btn_normal_cancel = 2131232671;
    public static final int vigour_alert_dialog_btn_normal_del = 2131232672;
    public static final int vigour_alert_dialog_btn_normal_ok = 2131232673;
    public static final int vigour_alert_dialog_btn_pressed_cancel = 2131232674;
    public static final int vigour_alert_dialog_btn_pressed_del = 2131232675;
    public static final int vigour_alert_dialog_btn_pressed_ok = 2131232676;
    /**
     * The hightlight spelling is part of the constant names and must be kept exactly when
     * referencing them. The values skip 2131232718 between the first and second of these.
     */
    public static final int vigour_btn_hightlight_background = 2131232717;
    public static final int vigour_btn_hightlight_background_normal = 2131232719;
    public static final int vigour_btn_hightlight_background_pressed = 2131232720;
    /**
     * This constant, 2131232721, follows the pressed variant directly, while the gap before the
     * edittext entries below spans 44 values.
     */
    public static final int vigour_btn_normal_background = 2131232721;
    public static final int vigour_edittext_bold_line_background = 2131232766;
    public static final int vigour_edittext_line_background = 2131232767;
    /**
     * The vigour_seekbar_ constants are a contiguous nine value run, 2131232780 to 2131232788, and
     * end the list.
     */
    public static final int vigour_seekbar_displaysize_progressdrawable = 2131232780;
    public static final int vigour_seekbar_fontadapt_progressdrawable = 2131232781;
    public static final int vigour_seekbar_level_horizontal_light = 2131232782;
    /**
     * Each os2_5 or os25 name is a separate constant, one above its plain counterpart here, and is
     * not derived from it in code.
     */
    public static final int vigour_seekbar_level_horizontal_light_os2_5 = 2131232783;
    public static final int vigour_seekbar_level_thumb_light = 2131232784;
    public static final int vigour_seekbar_level_thumb_normal_light = 2131232785;
    public static final int vigour_seekbar_level_thumb_os25 = 2131232786;
    public static final int vigour_seekbar_level_tick_mark = 2131232787;
    public static final int vigour_seekbar_level_tick_mark_os2_5 = 2131232788;

    /**
     * A private constructor stops instantiation from outside the class, and together with final on
     * the class it also rules out subclassing.
     */
    private R$drawable()
    {
    }
}
