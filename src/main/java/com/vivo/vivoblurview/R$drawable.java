/*
 * Holds int constants that identify drawable resources, one per field, so code can pass them to
 * Android resource APIs such as Resources.getDrawable or ContextCompat.getDrawable instead of
 * naming a resource by string. Each value follows the platform's resource ID layout: the top byte
 * is the package, the next byte is the resource type, and the low 16 bits are the entry. Every
 * field here therefore shares the 0x7f08 prefix and differs only in its entry. Nothing is computed
 * at run time, and the class cannot be instantiated.
 */
package com.vivo.vivoblurview;

/**
 * Final and holding only static members, so callers reach values as R$drawable.name. Resource
 * lookups are keyed by the int alone, so no two fields in this class may share a value.
 */
public final class R$drawable {
  /**
   * Worked split of this value: 0x7f08031a is package 0x7f, type 0x08 and entry 0x031a. Each field
   * is a compile-time constant, so javac copies its value into every class that reads it. Changing
   * a value here does not reach callers compiled against the old one until they are recompiled
   * too.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08031a;

  public static final int abc_action_bar_item_background_material = 0x7f08031b;

  public static final int abc_btn_borderless_material = 0x7f08031c;

  /**
   * IDs are not contiguous. This field is 0x7f08031d and the next is 0x7f08031f, so code must not
   * derive one drawable ID from another by adding an offset.
   */
  public static final int abc_btn_check_material = 0x7f08031d;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08031f;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080320;

  public static final int abc_btn_colored_material = 0x7f080321;

  public static final int abc_btn_default_mtrl_shape = 0x7f080322;

  public static final int abc_btn_radio_material = 0x7f080323;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080325;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080326;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080327;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080328;

  public static final int abc_cab_background_internal_bg = 0x7f080329;

  public static final int abc_cab_background_top_material = 0x7f08032a;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08032b;

  public static final int abc_control_background_material = 0x7f08032c;

  public static final int abc_dialog_material_background = 0x7f08032d;

  public static final int abc_edit_text_material = 0x7f08032e;

  /**
   * A value is meaningful only with the Resources of the package it was built for. Reading it
   * through another package's Resources can yield a different resource or a
   * Resources.NotFoundException.
   */
  public static final int abc_ic_ab_back_material = 0x7f08032f;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080330;

  public static final int abc_ic_clear_material = 0x7f080331;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080332;

  public static final int abc_ic_go_search_api_material = 0x7f080333;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080334;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080335;

  public static final int abc_ic_menu_overflow_material = 0x7f080336;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080337;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080338;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080339;

  public static final int abc_ic_search_api_material = 0x7f08033a;

  public static final int abc_ic_voice_search_api_material = 0x7f08033b;

  public static final int abc_item_background_holo_dark = 0x7f08033c;

  public static final int abc_item_background_holo_light = 0x7f08033d;

  public static final int abc_list_divider_material = 0x7f08033e;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08033f;

  public static final int abc_list_focused_holo = 0x7f080340;

  public static final int abc_list_longpressed_holo = 0x7f080341;

  public static final int abc_list_pressed_holo_dark = 0x7f080342;

  public static final int abc_list_pressed_holo_light = 0x7f080343;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080344;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080345;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080346;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080347;

  public static final int abc_list_selector_holo_dark = 0x7f080348;

  public static final int abc_list_selector_holo_light = 0x7f080349;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08034a;

  public static final int abc_popup_background_mtrl_mult = 0x7f08034b;

  public static final int abc_ratingbar_indicator_material = 0x7f08034c;

  public static final int abc_ratingbar_material = 0x7f08034d;

  public static final int abc_ratingbar_small_material = 0x7f08034e;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08034f;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080350;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080351;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080352;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080353;

  public static final int abc_seekbar_thumb_material = 0x7f080354;

  public static final int abc_seekbar_tick_mark_material = 0x7f080355;

  public static final int abc_seekbar_track_material = 0x7f080356;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080357;

  public static final int abc_spinner_textfield_background_material = 0x7f080358;

  public static final int abc_switch_thumb_material = 0x7f08035b;

  public static final int abc_switch_track_mtrl_alpha = 0x7f08035c;

  public static final int abc_tab_indicator_material = 0x7f08035d;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08035e;

  public static final int abc_text_cursor_material = 0x7f08035f;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080363;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080364;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080365;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080366;

  public static final int abc_textfield_search_material = 0x7f080367;

  public static final int abc_vector_test = 0x7f080368;

  /**
   * The entry jumps from 0x0368 on the field above to 0x03a5 here. Neighbouring fields in source
   * are therefore not neighbouring IDs, and any gap size is possible.
   */
  public static final int avd_hide_password = 0x7f0803a5;

  public static final int avd_show_password = 0x7f0803a6;

  public static final int design_fab_background = 0x7f080408;

  public static final int design_ic_visibility = 0x7f080409;

  public static final int design_ic_visibility_off = 0x7f08040a;

  public static final int design_password_eye = 0x7f08040b;

  public static final int design_snackbar_background = 0x7f08040c;

  /**
   * These IDs carry the drawable type byte. Passing one to a getter for another type, such as
   * Resources.getInteger, fails with Resources.NotFoundException rather than returning a value.
   */
  public static final int ic_mtrl_chip_checked_black = 0x7f0804a5;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0804a6;

  public static final int ic_mtrl_chip_close_circle = 0x7f0804a7;

  public static final int icon_more = 0x7f080572;

  public static final int indicator = 0x7f0805a2;

  public static final int indicator_center_text_button = 0x7f0805a3;

  public static final int moveboolbutton_on_off = 0x7f080604;

  public static final int mtrl_tabs_default_indicator = 0x7f08060e;

  public static final int navigation_empty_icon = 0x7f08060f;

  public static final int notification_action_background = 0x7f080611;

  public static final int notification_bg = 0x7f080612;

  public static final int notification_bg_low = 0x7f080613;

  public static final int notification_bg_low_normal = 0x7f080614;

  public static final int notification_bg_low_pressed = 0x7f080615;

  public static final int notification_bg_normal = 0x7f080616;

  public static final int notification_bg_normal_pressed = 0x7f080617;

  public static final int notification_icon_background = 0x7f080618;

  public static final int notification_template_icon_bg = 0x7f080619;

  public static final int notification_template_icon_low_bg = 0x7f08061a;

  public static final int notification_tile_bg = 0x7f08061b;

  public static final int notify_panel_notification_icon_bg = 0x7f08061c;

  /**
   * None of these fields is 0, which the platform uses as Resources.ID_NULL for no resource. A 0
   * check can therefore tell an unset ID apart from any value here.
   */
  public static final int round_rect_background = 0x7f0806ff;

  public static final int shape_round_corner = 0x7f08074a;

  public static final int shape_round_corner_disable = 0x7f08074b;

  public static final int tab_indicator = 0x7f08078b;

  public static final int tab_indicator_text_button = 0x7f08078c;

  public static final int tooltip_frame_dark = 0x7f080793;

  public static final int tooltip_frame_light = 0x7f080794;

  public static final int vigour_btn_check_all_none_picture_light = 0x7f0807a5;

  public static final int vigour_btn_check_all_none_picture_light_anim_off = 0x7f0807a6;

  public static final int vigour_btn_check_all_none_picture_light_anim_on = 0x7f0807a7;

  public static final int vigour_btn_check_all_none_picture_off_normal_light = 0x7f0807a8;

  public static final int vigour_btn_check_all_none_picture_on_normal_light = 0x7f0807a9;

  public static final int vigour_btn_check_light = 0x7f0807aa;

  public static final int vigour_btn_check_light_anim_off = 0x7f0807ab;

  /**
   * A base name and its _svgcolor or _anim_on variants are separate resources with separate IDs,
   * and nothing here maps one to another. Choosing a variant means referencing that variant's own
   * field.
   */
  public static final int vigour_btn_check_light_anim_off_svgcolor = 0x7f0807ac;

  public static final int vigour_btn_check_light_anim_on = 0x7f0807ad;

  public static final int vigour_btn_check_light_anim_on_svgcolor = 0x7f0807ae;

  public static final int vigour_btn_check_off_disable_light = 0x7f0807af;

  public static final int vigour_btn_check_off_disable_light_svgcolor = 0x7f0807b0;

  public static final int vigour_btn_check_off_normal_light = 0x7f0807b1;

  public static final int vigour_btn_check_off_normal_light_svgcolor = 0x7f0807b2;

  public static final int vigour_btn_check_on_disable_light = 0x7f0807b3;

  public static final int vigour_btn_check_on_disable_light_svgcolor = 0x7f0807b4;

  public static final int vigour_btn_check_on_normal_light = 0x7f0807b5;

  public static final int vigour_btn_check_on_normal_light_svgcolor = 0x7f0807b6;

  public static final int vigour_btn_check_part_all_light = 0x7f0807b7;

  public static final int vigour_btn_check_part_all_light_anim_off = 0x7f0807b8;

  public static final int vigour_btn_check_part_all_light_anim_on = 0x7f0807b9;

  public static final int vigour_btn_check_part_all_off_disable_light = 0x7f0807ba;

  public static final int vigour_btn_check_part_all_off_normal_light = 0x7f0807bb;

  public static final int vigour_btn_check_part_all_on_disable_light = 0x7f0807bc;

  public static final int vigour_btn_check_part_all_on_normal_light = 0x7f0807bd;

  public static final int vigour_btn_check_part_all_picture_light = 0x7f0807be;

  public static final int vigour_btn_check_part_all_picture_light_anim_off = 0x7f0807bf;

  public static final int vigour_btn_check_part_all_picture_light_anim_on = 0x7f0807c0;

  public static final int vigour_btn_check_part_all_picture_off_normal_light = 0x7f0807c1;

  public static final int vigour_btn_check_part_all_picture_on_normal_light = 0x7f0807c2;

  public static final int vigour_btn_check_part_none_light = 0x7f0807c3;

  public static final int vigour_btn_check_part_none_light_anim_off = 0x7f0807c4;

  public static final int vigour_btn_check_part_none_light_anim_on = 0x7f0807c5;

  public static final int vigour_btn_check_part_none_off_normal_light = 0x7f0807c6;

  public static final int vigour_btn_check_part_none_on_normal_light = 0x7f0807c7;

  public static final int vigour_btn_check_part_none_picture_light = 0x7f0807c8;

  public static final int vigour_btn_check_part_none_picture_light_anim_off = 0x7f0807c9;

  public static final int vigour_btn_check_part_none_picture_light_anim_on = 0x7f0807ca;

  public static final int vigour_btn_check_part_none_picture_off_normal_light = 0x7f0807cb;

  public static final int vigour_btn_check_part_none_picture_on_normal_light = 0x7f0807cc;

  public static final int vigour_btn_radio_light = 0x7f0807d2;

  public static final int vigour_btn_radio_light_anim_off = 0x7f0807d3;

  public static final int vigour_btn_radio_light_anim_off_svgcolor = 0x7f0807d4;

  public static final int vigour_btn_radio_light_anim_on = 0x7f0807d5;

  public static final int vigour_btn_radio_light_anim_on_svgcolor = 0x7f0807d6;

  public static final int vigour_btn_radio_off_disable_light = 0x7f0807d7;

  public static final int vigour_btn_radio_off_disable_light_svgcolor = 0x7f0807d8;

  public static final int vigour_btn_radio_off_normal_light = 0x7f0807d9;

  public static final int vigour_btn_radio_off_normal_light_svgcolor = 0x7f0807da;

  public static final int vigour_btn_radio_on_disable_light = 0x7f0807db;

  public static final int vigour_btn_radio_on_disable_light_svgcolor = 0x7f0807dc;

  public static final int vigour_btn_radio_on_normal_light = 0x7f0807dd;

  public static final int vigour_btn_radio_on_normal_light_svgcolor = 0x7f0807de;

  /**
   * The field name matches the resource entry name exactly, spelling included. Code that resolves
   * drawables by string through Resources.getIdentifier must use this same spelling to get this
   * ID.
   */
  public static final int vigour_switch_state_check_ainm_os2_0 = 0x7f080815;

  public static final int vigour_switch_state_check_disable_os2_0 = 0x7f080816;

  public static final int vigour_switch_state_check_os2_0 = 0x7f080817;

  public static final int vigour_switch_state_uncheck_anim_os2_0 = 0x7f080818;

  public static final int vigour_switch_state_uncheck_disable_os2_0 = 0x7f080819;

  public static final int vigour_switch_state_uncheck_os2_0 = 0x7f08081a;

  public static final int vigour_switch_thumb_os2_0 = 0x7f08081b;

  public static final int vigour_switch_thumb_state_off_os2_0 = 0x7f08081c;

  public static final int vigour_switch_thumb_state_on_os2_0 = 0x7f08081d;

  public static final int vigour_switch_track_os2_0 = 0x7f08081e;

  public static final int vigour_switch_track_state_disable_light_os2_0 = 0x7f08081f;

  public static final int vigour_switch_track_state_off_light_os2_0 = 0x7f080820;

  /**
   * Across the class, IDs rise strictly in field order, from 0x7f08031a on the first field to
   * 0x7f080821 on this last one, with no value repeated.
   */
  public static final int vigour_switch_track_state_on_light_os2_0 = 0x7f080821;

  /**
   * The private constructor blocks instantiation from outside. Since every member is static, an
   * instance would carry no state anyway.
   */
  private R$drawable() {}
}
