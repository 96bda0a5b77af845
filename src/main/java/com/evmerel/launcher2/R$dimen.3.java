package com.evmerel.launcher2;

// This file is an excerpt of a larger class. It declares a run of dimension resource
// ID constants for menu, morph, and Material component sizes. It uses no other members.
public final class R$dimen {
	  /**
	   * Each constant is an Android resource ID for one dimen entry. It is packed as 0xPPTTEEEE:
	   * the high byte (0x7f) is the package, the next byte (0x07) is the resource type, and the
	   * low 16 bits are the entry index. For example, 0x7f070a14 is entry 0x0a14, which is 2580.
	   * The resource build regenerates this class, so hand edits here are lost on the next build.
	   */
	  public static final int medium_picked_badge_offsetX_hotSeat=0x7f070a14;
	  /**
	   * Each ID is exactly one above the one before it, and the names run in sorted order. The
	   * index is therefore just the name's position in the sorted list of all dimen entries. It
	   * does not identify the resource on its own.
	   */
	  public static final int medium_widget_padding_bottom_4_7=0x7f070a15;
	  public static final int medium_widget_padding_bottom_5_9=0x7f070a16;
	  public static final int medium_widget_padding_left_4_7=0x7f070a17;
	  public static final int medium_widget_padding_left_5_9=0x7f070a18;
	  public static final int medium_widget_padding_top_4_7=0x7f070a19;
	  public static final int medium_widget_padding_top_5_9=0x7f070a1a;
	  public static final int mellow_morph_anim_radius=0x7f070a1b;
	  /**
	   * The _5_9 and plain forms are separate resource names with separate IDs. Alternatives
	   * chosen by configuration qualifiers would share one ID, so picking between these two has to
	   * be done in code that reads them.
	   */
	  public static final int mellow_morph_anim_radius_5_9=0x7f070a1c;
	  public static final int mellow_morph_anim_radius_medium=0x7f070a1d;
	  public static final int mellow_morph_anim_radius_medium_5_9=0x7f070a1e;
	  public static final int mellow_morph_anim_radius_small=0x7f070a1f;
	  public static final int mellow_morph_anim_radius_small_5_9=0x7f070a20;
	  public static final int menu_all_app_letter_slideBar_margin_top=0x7f070a21;
	  public static final int menu_container_marginbottom_nav_key=0x7f070a22;
	  public static final int menu_drag_shadow_tip_corner=0x7f070a23;
	  /**
	   * The shorter name sorts first when one name is a prefix of another. So corner comes before
	   * corner46, and that order fixes which of the two gets the lower index.
	   */
	  public static final int menu_drag_shadow_tip_corner46=0x7f070a24;
	  public static final int menu_drag_shadow_tip_height=0x7f070a25;
	  public static final int menu_drag_shadow_tip_margin_top=0x7f070a26;
	  public static final int menu_drag_shadow_tip_margin_top46=0x7f070a27;
	  public static final int menu_drag_shadow_tip_margin_top59=0x7f070a28;
	  public static final int menu_drag_shadow_tip_no_title_height46=0x7f070a29;
	  public static final int menu_drag_shadow_tip_title_height46=0x7f070a2a;
	  public static final int menu_drag_shadow_tip_width=0x7f070a2b;
	  public static final int menu_drag_shadow_tip_width46=0x7f070a2c;
	  /**
	   * The type byte stays 0x07 whatever the name says. A name ending in scale or alpha does not
	   * change the ID. How the value is read depends on how the entry is defined.
	   */
	  public static final int menu_drag_view_scale=0x7f070a2d;
	  public static final int menu_drawer_tab_height=0x7f070a2e;
	  public static final int menu_drawer_tab_offset_status_bar=0x7f070a2f;
	  public static final int menu_handle_height=0x7f070a30;
	  public static final int menu_handle_tab_margin=0x7f070a31;
	  public static final int menu_host_height=0x7f070a32;
	  public static final int menu_host_height_margin_bottom=0x7f070a33;
	  public static final int menu_item_check_marginRight=0x7f070a34;
	  public static final int menu_item_check_marginTop=0x7f070a35;
	  public static final int menu_item_preview_add_size=0x7f070a36;
	  public static final int menu_item_preview_max_height=0x7f070a37;
	  public static final int menu_item_preview_max_width=0x7f070a38;
	  public static final int menu_item_preview_min_height=0x7f070a39;
	  public static final int menu_item_preview_min_width=0x7f070a3a;
	  public static final int menu_item_preview_size=0x7f070a3b;
	  public static final int menu_item_title_bottom_margin=0x7f070a3c;
	  public static final int menu_mode_page_space=0x7f070a3d;
	  /**
	   * This 5x6 variant and menu_mode_page_space are two distinct entries with adjacent IDs.
	   * Neither one overrides the other.
	   */
	  public static final int menu_mode_page_space_5x6=0x7f070a3e;
	  public static final int menu_mode_top_padding=0x7f070a3f;
	  public static final int menu_scroll_effect_tv_margin_top=0x7f070a40;
	  public static final int menu_widget_bg_size=0x7f070a41;
	  public static final int menu_widget_bg_top_margin=0x7f070a42;
	  public static final int menu_widget_bg_width=0x7f070a43;
	  public static final int menu_widget_name_text_size=0x7f070a44;
	  public static final int menu_widget_tv_margin_top=0x7f070a45;
	  public static final int merge_icon_translation_x=0x7f070a46;
	  public static final int merge_icon_translation_y=0x7f070a47;
	  public static final int min_background_size=0x7f070a48;
	  public static final int min_pop_width=0x7f070a49;
	  public static final int min_week_text_size=0x7f070a4a;
	  public static final int more_widget_rect_height=0x7f070a4b;
	  public static final int more_widget_rect_margin_top=0x7f070a4c;
	  public static final int more_widget_text_size=0x7f070a4d;
	  public static final int morph_anim_offset=0x7f070a4e;
	  public static final int morph_anim_offset_small=0x7f070a4f;
	  public static final int morph_anim_offset_small_5_9=0x7f070a50;
	  public static final int morph_anim_radius=0x7f070a51;
	  public static final int morph_anim_radius_5_9=0x7f070a52;
	  public static final int morph_anim_radius_medium=0x7f070a53;
	  public static final int morph_anim_radius_medium_5_9=0x7f070a54;
	  public static final int morph_anim_radius_small=0x7f070a55;
	  public static final int morph_anim_radius_small_5_9=0x7f070a56;
	  public static final int morph_guide_image_height=0x7f070a57;
	  public static final int morph_guide_image_margin_end=0x7f070a58;
	  public static final int morph_guide_image_margin_start=0x7f070a59;
	  public static final int morph_guide_image_margin_top=0x7f070a5a;
	  public static final int morph_guide_tip_margin_bottom=0x7f070a5b;
	  public static final int morph_guide_tip_margin_end=0x7f070a5c;
	  public static final int morph_guide_tip_margin_start=0x7f070a5d;
	  public static final int morph_guide_tip_margin_top=0x7f070a5e;
	  public static final int morph_guide_tip_text_lineSpacing=0x7f070a5f;
	  public static final int morph_guide_tip_text_size=0x7f070a60;
	  public static final int morph_resize_anim_offset=0x7f070a61;
	  public static final int morph_resize_anim_offset_small=0x7f070a62;
	  public static final int morph_widget_mellow_radius_4_7=0x7f070a63;
	  public static final int morph_widget_mellow_radius_5_9=0x7f070a64;
	  public static final int morph_widget_rectangle_radius_4_7=0x7f070a65;
	  public static final int morph_widget_rectangle_radius_4_7_vs=0x7f070a66;
	  public static final int morph_widget_rectangle_radius_5_9=0x7f070a67;
	  public static final int motion_pause_detector_min_displacement_from_app=0x7f070a68;
	  public static final int motion_pause_detector_speed_fast=0x7f070a69;
	  public static final int motion_pause_detector_speed_slow=0x7f070a6a;
	  public static final int motion_pause_detector_speed_somewhat_fast=0x7f070a6b;
	  public static final int motion_pause_detector_speed_very_slow=0x7f070a6c;
	  public static final int moveboolbutton_bg_off_height=0x7f070a6d;
	  public static final int moveboolbutton_bg_off_width=0x7f070a6e;
	  public static final int moveboolbutton_bg_on_height=0x7f070a6f;
	  public static final int moveboolbutton_radius_beginX=0x7f070a70;
	  public static final int moveboolbutton_radius_endX=0x7f070a71;
	  public static final int moveboolbutton_ring_size_outer=0x7f070a72;
	  public static final int moveboolbutton_thumb_maxR=0x7f070a73;
	  public static final int moveboolbutton_thumb_minR=0x7f070a74;
	  public static final int moveboolbutton_thumb_off_feedback_radius=0x7f070a75;
	  public static final int moveboolbutton_thumb_on_feedback_radius=0x7f070a76;
	  /**
	   * The mtrl_ entries come from the Material Components library. Library resources and the
	   * app's own resources are numbered in one shared sequence. Adding or removing an app dimen
	   * that sorts before this point renumbers every constant from here down.
	   */
	  public static final int mtrl_alert_dialog_background_inset_bottom=0x7f070a77;
	  public static final int mtrl_alert_dialog_background_inset_end=0x7f070a78;
	  public static final int mtrl_alert_dialog_background_inset_start=0x7f070a79;
	  public static final int mtrl_alert_dialog_background_inset_top=0x7f070a7a;
	  public static final int mtrl_alert_dialog_picker_background_inset=0x7f070a7b;
	  public static final int mtrl_badge_horizontal_edge_offset=0x7f070a7c;
	  public static final int mtrl_badge_long_text_horizontal_padding=0x7f070a7d;
	  public static final int mtrl_badge_radius=0x7f070a7e;
	  public static final int mtrl_badge_text_horizontal_edge_offset=0x7f070a7f;
	  public static final int mtrl_badge_text_size=0x7f070a80;
	  public static final int mtrl_badge_toolbar_action_menu_item_horizontal_offset=0x7f070a81;
	  public static final int mtrl_badge_toolbar_action_menu_item_vertical_offset=0x7f070a82;
	  public static final int mtrl_badge_with_text_radius=0x7f070a83;
	  /**
	   * Names are sorted by character code. Uppercase 'O' (0x4F) sorts before '_' (0x5F), so
	   * fabOffsetEndMode is placed ahead of fab_bottom_margin.
	   */
	  public static final int mtrl_bottomappbar_fabOffsetEndMode=0x7f070a84;
	  public static final int mtrl_bottomappbar_fab_bottom_margin=0x7f070a85;
	  public static final int mtrl_bottomappbar_fab_cradle_margin=0x7f070a86;
	  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius=0x7f070a87;
	  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset=0x7f070a88;
	  public static final int mtrl_bottomappbar_height=0x7f070a89;
	  public static final int mtrl_btn_corner_radius=0x7f070a8a;
	  public static final int mtrl_btn_dialog_btn_min_width=0x7f070a8b;
	  public static final int mtrl_btn_disabled_elevation=0x7f070a8c;
	  public static final int mtrl_btn_disabled_z=0x7f070a8d;
	  public static final int mtrl_btn_elevation=0x7f070a8e;
	  public static final int mtrl_btn_focused_z=0x7f070a8f;
	  public static final int mtrl_btn_hovered_z=0x7f070a90;
	  public static final int mtrl_btn_icon_btn_padding_left=0x7f070a91;
	  public static final int mtrl_btn_icon_padding=0x7f070a92;
	  public static final int mtrl_btn_inset=0x7f070a93;
	  public static final int mtrl_btn_letter_spacing=0x7f070a94;
	  public static final int mtrl_btn_max_width=0x7f070a95;
	  public static final int mtrl_btn_padding_bottom=0x7f070a96;
	  public static final int mtrl_btn_padding_left=0x7f070a97;
	  public static final int mtrl_btn_padding_right=0x7f070a98;
	  public static final int mtrl_btn_padding_top=0x7f070a99;
	  public static final int mtrl_btn_pressed_z=0x7f070a9a;
	  public static final int mtrl_btn_snackbar_margin_horizontal=0x7f070a9b;
	  public static final int mtrl_btn_stroke_size=0x7f070a9c;
	  public static final int mtrl_btn_text_btn_icon_padding=0x7f070a9d;
	  public static final int mtrl_btn_text_btn_padding_left=0x7f070a9e;
	  public static final int mtrl_btn_text_btn_padding_right=0x7f070a9f;
	  public static final int mtrl_btn_text_size=0x7f070aa0;
	  public static final int mtrl_btn_z=0x7f070aa1;
	  public static final int mtrl_calendar_action_confirm_button_min_width=0x7f070aa2;
	  public static final int mtrl_calendar_action_height=0x7f070aa3;
	  public static final int mtrl_calendar_action_padding=0x7f070aa4;
	  public static final int mtrl_calendar_bottom_padding=0x7f070aa5;
	  public static final int mtrl_calendar_content_padding=0x7f070aa6;
	  public static final int mtrl_calendar_day_corner=0x7f070aa7;
	  public static final int mtrl_calendar_day_height=0x7f070aa8;
	  public static final int mtrl_calendar_day_horizontal_padding=0x7f070aa9;
	  public static final int mtrl_calendar_day_today_stroke=0x7f070aaa;
	  public static final int mtrl_calendar_day_vertical_padding=0x7f070aab;
	  public static final int mtrl_calendar_day_width=0x7f070aac;
	  public static final int mtrl_calendar_days_of_week_height=0x7f070aad;
	  public static final int mtrl_calendar_dialog_background_inset=0x7f070aae;
	  public static final int mtrl_calendar_header_content_padding=0x7f070aaf;
	  public static final int mtrl_calendar_header_content_padding_fullscreen=0x7f070ab0;
	  public static final int mtrl_calendar_header_divider_thickness=0x7f070ab1;
	  public static final int mtrl_calendar_header_height=0x7f070ab2;
	  public static final int mtrl_calendar_header_height_fullscreen=0x7f070ab3;
	  public static final int mtrl_calendar_header_selection_line_height=0x7f070ab4;
	  public static final int mtrl_calendar_header_text_padding=0x7f070ab5;
	  public static final int mtrl_calendar_header_toggle_margin_bottom=0x7f070ab6;
	  public static final int mtrl_calendar_header_toggle_margin_top=0x7f070ab7;
	  public static final int mtrl_calendar_landscape_header_width=0x7f070ab8;
	  public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis=0x7f070ab9;
	  public static final int mtrl_calendar_month_horizontal_padding=0x7f070aba;
	  public static final int mtrl_calendar_month_vertical_padding=0x7f070abb;
	  public static final int mtrl_calendar_navigation_bottom_padding=0x7f070abc;
	  public static final int mtrl_calendar_navigation_height=0x7f070abd;
	  public static final int mtrl_calendar_navigation_top_padding=0x7f070abe;
	  public static final int mtrl_calendar_pre_l_text_clip_padding=0x7f070abf;
	  public static final int mtrl_calendar_selection_baseline_to_top_fullscreen=0x7f070ac0;
	  public static final int mtrl_calendar_selection_text_baseline_to_bottom=0x7f070ac1;
	  public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen=0x7f070ac2;
	  public static final int mtrl_calendar_selection_text_baseline_to_top=0x7f070ac3;
	  public static final int mtrl_calendar_text_input_padding_top=0x7f070ac4;
	  public static final int mtrl_calendar_title_baseline_to_top=0x7f070ac5;
	  public static final int mtrl_calendar_title_baseline_to_top_fullscreen=0x7f070ac6;
	  public static final int mtrl_calendar_year_corner=0x7f070ac7;
	  public static final int mtrl_calendar_year_height=0x7f070ac8;
	  public static final int mtrl_calendar_year_horizontal_padding=0x7f070ac9;
	  public static final int mtrl_calendar_year_vertical_padding=0x7f070aca;
	  public static final int mtrl_calendar_year_width=0x7f070acb;
	  public static final int mtrl_card_checked_icon_margin=0x7f070acc;
	  public static final int mtrl_card_checked_icon_size=0x7f070acd;
	  public static final int mtrl_card_corner_radius=0x7f070ace;
	  public static final int mtrl_card_dragged_z=0x7f070acf;
	  public static final int mtrl_card_elevation=0x7f070ad0;
	  public static final int mtrl_card_spacing=0x7f070ad1;
	  public static final int mtrl_chip_pressed_translation_z=0x7f070ad2;
	  public static final int mtrl_chip_text_size=0x7f070ad3;
	  public static final int mtrl_edittext_rectangle_top_offset=0x7f070ad4;
	  public static final int mtrl_exposed_dropdown_menu_popup_elevation=0x7f070ad5;
	  public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset=0x7f070ad6;
	  public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding=0x7f070ad7;
	  public static final int mtrl_extended_fab_bottom_padding=0x7f070ad8;
	  public static final int mtrl_extended_fab_corner_radius=0x7f070ad9;
	  public static final int mtrl_extended_fab_disabled_elevation=0x7f070ada;
	  public static final int mtrl_extended_fab_disabled_translation_z=0x7f070adb;
	  public static final int mtrl_extended_fab_elevation=0x7f070adc;
	  public static final int mtrl_extended_fab_end_padding=0x7f070add;
	  public static final int mtrl_extended_fab_end_padding_icon=0x7f070ade;
	  public static final int mtrl_extended_fab_icon_size=0x7f070adf;
	  public static final int mtrl_extended_fab_icon_text_spacing=0x7f070ae0;
	  public static final int mtrl_extended_fab_min_height=0x7f070ae1;
	  public static final int mtrl_extended_fab_min_width=0x7f070ae2;
	  public static final int mtrl_extended_fab_start_padding=0x7f070ae3;
	  public static final int mtrl_extended_fab_start_padding_icon=0x7f070ae4;
	  public static final int mtrl_extended_fab_top_padding=0x7f070ae5;
	  public static final int mtrl_extended_fab_translation_z_base=0x7f070ae6;
	  public static final int mtrl_extended_fab_translation_z_hovered_focused=0x7f070ae7;
	  public static final int mtrl_extended_fab_translation_z_pressed=0x7f070ae8;
	  public static final int mtrl_fab_elevation=0x7f070ae9;
	  public static final int mtrl_fab_min_touch_target=0x7f070aea;
	  public static final int mtrl_fab_translation_z_hovered_focused=0x7f070aeb;
	  public static final int mtrl_fab_translation_z_pressed=0x7f070aec;
	  /**
	   * Despite the alpha suffix, this is listed under dimen with type byte 0x07. Any code that
	   * reads it as a fraction depends on how the entry is defined, not on this ID.
	   */
	  public static final int mtrl_high_ripple_default_alpha=0x7f070aed;
	  public static final int mtrl_high_ripple_focused_alpha=0x7f070aee;
	  public static final int mtrl_high_ripple_hovered_alpha=0x7f070aef;
	  public static final int mtrl_high_ripple_pressed_alpha=0x7f070af0;
	  public static final int mtrl_large_touch_target=0x7f070af1;
	  public static final int mtrl_low_ripple_default_alpha=0x7f070af2;
	  public static final int mtrl_low_ripple_focused_alpha=0x7f070af3;
	  public static final int mtrl_low_ripple_hovered_alpha=0x7f070af4;
	  public static final int mtrl_low_ripple_pressed_alpha=0x7f070af5;
	  public static final int mtrl_min_touch_target_size=0x7f070af6;
	  public static final int mtrl_navigation_bar_item_default_icon_size=0x7f070af7;
	  public static final int mtrl_navigation_bar_item_default_margin=0x7f070af8;
	  public static final int mtrl_navigation_elevation=0x7f070af9;
	  public static final int mtrl_navigation_item_horizontal_padding=0x7f070afa;
	  public static final int mtrl_navigation_item_icon_padding=0x7f070afb;
	  public static final int mtrl_navigation_item_icon_size=0x7f070afc;
	  public static final int mtrl_navigation_item_shape_horizontal_margin=0x7f070afd;
	  public static final int mtrl_navigation_item_shape_vertical_margin=0x7f070afe;
	  public static final int mtrl_navigation_rail_active_text_size=0x7f070aff;
	  /**
	   * The entry index carries across a byte boundary here. 0x0aff (2815) is followed by 0x0b00
	   * (2816), so the run stays consecutive with no gap.
	   */
	  public static final int mtrl_navigation_rail_compact_width=0x7f070b00;
	  public static final int mtrl_navigation_rail_default_width=0x7f070b01;
	  public static final int mtrl_navigation_rail_elevation=0x7f070b02;
	  public static final int mtrl_navigation_rail_icon_margin=0x7f070b03;
	  public static final int mtrl_navigation_rail_icon_size=0x7f070b04;
	  public static final int mtrl_navigation_rail_margin=0x7f070b05;
	  public static final int mtrl_navigation_rail_text_bottom_margin=0x7f070b06;
	  public static final int mtrl_navigation_rail_text_size=0x7f070b07;
	  public static final int mtrl_progress_circular_inset=0x7f070b08;
	  public static final int mtrl_progress_circular_inset_extra_small=0x7f070b09;
	  public static final int mtrl_progress_circular_inset_medium=0x7f070b0a;
	  public static final int mtrl_progress_circular_inset_small=0x7f070b0b;
	  public static final int mtrl_progress_circular_radius=0x7f070b0c;
	  public static final int mtrl_progress_circular_size=0x7f070b0d;
	  public static final int mtrl_progress_circular_size_extra_small=0x7f070b0e;
	  public static final int mtrl_progress_circular_size_medium=0x7f070b0f;
	  public static final int mtrl_progress_circular_size_small=0x7f070b10;
	  public static final int mtrl_progress_circular_track_thickness_extra_small=0x7f070b11;
	  public static final int mtrl_progress_circular_track_thickness_medium=0x7f070b12;
	  public static final int mtrl_progress_circular_track_thickness_small=0x7f070b13;
	  public static final int mtrl_progress_indicator_full_rounded_corner_radius=0x7f070b14;
	  public static final int mtrl_progress_track_thickness=0x7f070b15;
	  public static final int mtrl_shape_corner_size_large_component=0x7f070b16;
	  public static final int mtrl_shape_corner_size_medium_component=0x7f070b17;
	  public static final int mtrl_shape_corner_size_small_component=0x7f070b18;
	  public static final int mtrl_slider_halo_radius=0x7f070b19;
	  public static final int mtrl_slider_label_padding=0x7f070b1a;
	  public static final int mtrl_slider_label_radius=0x7f070b1b;
	  public static final int mtrl_slider_label_square_side=0x7f070b1c;
	  public static final int mtrl_slider_thumb_elevation=0x7f070b1d;
	  public static final int mtrl_slider_thumb_radius=0x7f070b1e;
	  public static final int mtrl_slider_track_height=0x7f070b1f;
	  public static final int mtrl_slider_track_side_padding=0x7f070b20;
	  public static final int mtrl_slider_track_top=0x7f070b21;
	  public static final int mtrl_slider_widget_height=0x7f070b22;
	  public static final int mtrl_snackbar_action_text_color_alpha=0x7f070b23;
	  public static final int mtrl_snackbar_background_corner_radius=0x7f070b24;
	  public static final int mtrl_snackbar_background_overlay_color_alpha=0x7f070b25;
	  public static final int mtrl_snackbar_margin=0x7f070b26;
	  public static final int mtrl_snackbar_message_margin_horizontal=0x7f070b27;
	  public static final int mtrl_snackbar_padding_horizontal=0x7f070b28;
	  public static final int mtrl_switch_thumb_elevation=0x7f070b29;
	  public static final int mtrl_textinput_box_corner_radius_medium=0x7f070b2a;
	  public static final int mtrl_textinput_box_corner_radius_small=0x7f070b2b;
	  public static final int mtrl_textinput_box_label_cutout_padding=0x7f070b2c;
	  public static final int mtrl_textinput_box_stroke_width_default=0x7f070b2d;
	  public static final int mtrl_textinput_box_stroke_width_focused=0x7f070b2e;
	  public static final int mtrl_textinput_counter_margin_start=0x7f070b2f;
	  public static final int mtrl_textinput_end_icon_margin_start=0x7f070b30;
	  public static final int mtrl_textinput_outline_box_expanded_padding=0x7f070b31;
	  public static final int mtrl_textinput_start_icon_margin_end=0x7f070b32;
	  public static final int mtrl_toolbar_default_height=0x7f070b33;
	  public static final int mtrl_tooltip_arrowSize=0x7f070b34;
	  public static final int mtrl_tooltip_cornerSize=0x7f070b35;
	  public static final int mtrl_tooltip_minHeight=0x7f070b36;
	  public static final int mtrl_tooltip_minWidth=0x7f070b37;
	  public static final int mtrl_tooltip_padding=0x7f070b38;
	  public static final int mtrl_transition_shared_axis_slide_distance=0x7f070b39;
	  /**
	   * The multi_ names sort after every mtrl_ name because 'u' follows 't'. This block therefore
	   * starts right after the last Material entry.
	   */
	  public static final int multi_screen_user_folder_layer_offset_y=0x7f070b3a;
	  public static final int multi_window_back_workspace_padding_top=0x7f070b3b;
	  public static final int multi_window_back_workspace_preview_margin_bottom_drag_with_virtual_bars=0x7f070b3c;
	  public static final int multi_window_back_workspace_preview_margin_bottom_drag_with_virtual_keys=0x7f070b3d;
	  public static final int multi_window_bottom_bar_margin_bottom=0x7f070b3e;
	  public static final int multi_window_bottom_bar_margin_bottom_key=0x7f070b3f;
	  public static final int multi_window_cell_layout_left_and_right_padding_port=0x7f070b40;
	  public static final int multi_window_hotseat_margin_bottom_bar=0x7f070b41;
	  public static final int multi_window_indicator_transy_in_menu_bar=0x7f070b42;
	  public static final int multi_window_indicator_transy_in_menu_key=0x7f070b43;
	  public static final int multi_window_ll_function_layout_margin_bottom=0x7f070b44;
	  public static final int multi_window_ll_function_layout_margin_bottom_bar=0x7f070b45;
	  public static final int multi_window_menu_host_height=0x7f070b46;
	  public static final int multi_window_menu_host_height_margin_bottom=0x7f070b47;
	  public static final int multi_window_menu_mode_top_padding=0x7f070b48;
	  public static final int multi_window_shake_drop_target_bar_margin_top=0x7f070b49;
	  public static final int multi_window_slider_indicator_marginbottom=0x7f070b4a;
	  public static final int multi_window_slider_indicator_marginbottom_with_virtual_keys=0x7f070b4b;
	  public static final int multi_window_task_card_horz_space=0x7f070b4c;
	  /**
	   * This is the last constant in this run. Inserting one new dimen name anywhere above shifts
	   * this ID by one, to 0x7f070b4e. These are public static final ints, so Java copies their
	   * values into every class that refers to them at compile time. Classes built against an
	   * older copy keep the old numbers until they are recompiled, and an ID written to storage or
	   * sent elsewhere can point at a different entry after a rebuild.
	   */
	  public static final int multi_window_task_divider_size=0x7f070b4d;
}
