package com.evmerel.launcher2;

/**
 * Resource IDs for dimension values, one public static final int per name. Each value packs three
 * fields as 0xPPTTEEEE: the package byte 0x7f, the type byte 0x07 (the same for every entry here),
 * and a 16-bit entry index. Resources.getDimension, getDimensionPixelSize and
 * getDimensionPixelOffset take these IDs. Because the fields are compile-time constants, Java
 * copies their values into every class that reads them. A changed value here is only seen by
 * callers that are compiled again.
 */
public final class R$dimen {
	/**
	 * Entry indexes follow the names in plain character-code order, not case-blind order. 'V' is
	 * 0x56 and 'a' is 0x61, so this name takes index 0x0000 ahead of every lowercase name below
	 * it.
	 */
	public final static int VSpinner_max_width = 0x7f070000;
	/**
	 * Worked split of 0x7f070001: package 0x7f, type 0x07, entry 0x0001. The indexes run one apart
	 * with no gaps, so a name inserted in order moves every later ID up by one. Any ID stored
	 * outside the running app, such as in preferences or a database, can then point to a different
	 * dimension. Store the name, not the number.
	 */
	public final static int abc_action_bar_content_inset_material = 0x7f070001;
	public final static int abc_action_bar_content_inset_with_nav = 0x7f070002;
	public final static int abc_action_bar_default_height_material = 0x7f070003;
	public final static int abc_action_bar_default_padding_end_material = 0x7f070004;
	public final static int abc_action_bar_default_padding_start_material = 0x7f070005;
	public final static int abc_action_bar_elevation_material = 0x7f070006;
	public final static int abc_action_bar_icon_vertical_padding_material = 0x7f070007;
	public final static int abc_action_bar_overflow_padding_end_material = 0x7f070008;
	public final static int abc_action_bar_overflow_padding_start_material = 0x7f070009;
	public final static int abc_action_bar_stacked_max_height = 0x7f07000a;
	public final static int abc_action_bar_stacked_tab_max_width = 0x7f07000b;
	public final static int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000c;
	public final static int abc_action_bar_subtitle_top_margin_material = 0x7f07000d;
	public final static int abc_action_button_min_height_material = 0x7f07000e;
	public final static int abc_action_button_min_width_material = 0x7f07000f;
	public final static int abc_action_button_min_width_overflow_material = 0x7f070010;
	public final static int abc_alert_dialog_button_bar_height = 0x7f070011;
	public final static int abc_alert_dialog_button_dimen = 0x7f070012;
	public final static int abc_button_inset_horizontal_material = 0x7f070013;
	public final static int abc_button_inset_vertical_material = 0x7f070014;
	public final static int abc_button_padding_horizontal_material = 0x7f070015;
	public final static int abc_button_padding_vertical_material = 0x7f070016;
	public final static int abc_cascading_menus_min_smallest_width = 0x7f070017;
	public final static int abc_config_prefDialogWidth = 0x7f070018;
	public final static int abc_control_corner_material = 0x7f070019;
	public final static int abc_control_inset_material = 0x7f07001a;
	public final static int abc_control_padding_material = 0x7f07001b;
	public final static int abc_dialog_corner_radius_material = 0x7f07001c;
	public final static int abc_dialog_fixed_height_major = 0x7f07001d;
	public final static int abc_dialog_fixed_height_minor = 0x7f07001e;
	public final static int abc_dialog_fixed_width_major = 0x7f07001f;
	public final static int abc_dialog_fixed_width_minor = 0x7f070020;
	public final static int abc_dialog_list_padding_bottom_no_buttons = 0x7f070021;
	public final static int abc_dialog_list_padding_top_no_title = 0x7f070022;
	public final static int abc_dialog_min_width_major = 0x7f070023;
	public final static int abc_dialog_min_width_minor = 0x7f070024;
	public final static int abc_dialog_padding_material = 0x7f070025;
	public final static int abc_dialog_padding_top_material = 0x7f070026;
	public final static int abc_dialog_title_divider_material = 0x7f070027;
	/**
	 * Both alpha entries are still dimension-type IDs in this same table. Reading them goes
	 * through the dimension getters like every other field here.
	 */
	public final static int abc_disabled_alpha_material_dark = 0x7f070028;
	public final static int abc_disabled_alpha_material_light = 0x7f070029;
	public final static int abc_dropdownitem_icon_width = 0x7f07002a;
	public final static int abc_dropdownitem_text_padding_left = 0x7f07002b;
	public final static int abc_dropdownitem_text_padding_right = 0x7f07002c;
	public final static int abc_edit_text_inset_bottom_material = 0x7f07002d;
	public final static int abc_edit_text_inset_horizontal_material = 0x7f07002e;
	public final static int abc_edit_text_inset_top_material = 0x7f07002f;
	public final static int abc_floating_window_z = 0x7f070030;
	public final static int abc_list_item_height_large_material = 0x7f070031;
	public final static int abc_list_item_height_material = 0x7f070032;
	public final static int abc_list_item_height_small_material = 0x7f070033;
	public final static int abc_list_item_padding_horizontal_material = 0x7f070034;
	public final static int abc_panel_menu_list_width = 0x7f070035;
	public final static int abc_progress_bar_height_material = 0x7f070036;
	public final static int abc_search_view_preferred_height = 0x7f070037;
	public final static int abc_search_view_preferred_width = 0x7f070038;
	public final static int abc_seekbar_track_background_height_material = 0x7f070039;
	public final static int abc_seekbar_track_progress_height_material = 0x7f07003a;
	public final static int abc_select_dialog_padding_start_material = 0x7f07003b;
	public final static int abc_star_big = 0x7f07003c;
	public final static int abc_star_medium = 0x7f07003d;
	public final static int abc_star_small = 0x7f07003e;
	public final static int abc_switch_padding = 0x7f07003f;
	public final static int abc_text_size_body_1_material = 0x7f070040;
	public final static int abc_text_size_body_2_material = 0x7f070041;
	public final static int abc_text_size_button_material = 0x7f070042;
	public final static int abc_text_size_caption_material = 0x7f070043;
	public final static int abc_text_size_display_1_material = 0x7f070044;
	public final static int abc_text_size_display_2_material = 0x7f070045;
	public final static int abc_text_size_display_3_material = 0x7f070046;
	public final static int abc_text_size_display_4_material = 0x7f070047;
	public final static int abc_text_size_headline_material = 0x7f070048;
	public final static int abc_text_size_large_material = 0x7f070049;
	public final static int abc_text_size_medium_material = 0x7f07004a;
	public final static int abc_text_size_menu_header_material = 0x7f07004b;
	public final static int abc_text_size_menu_material = 0x7f07004c;
	public final static int abc_text_size_small_material = 0x7f07004d;
	public final static int abc_text_size_subhead_material = 0x7f07004e;
	public final static int abc_text_size_subtitle_material_toolbar = 0x7f07004f;
	public final static int abc_text_size_title_material = 0x7f070050;
	public final static int abc_text_size_title_material_toolbar = 0x7f070051;
	public final static int accessibility_gesture_min_swipe_distance = 0x7f070052;
	public final static int action_bar_size = 0x7f070053;
	/**
	 * The grid-suffixed variants, such as 4X6 and 5X7 here, are separate resources with separate
	 * IDs. Code that picks one by layout has to reference each field by name. Adding one to a base
	 * ID does not reach the next variant, because the order follows the names, not the layout.
	 */
	public final static int activityview_extra_horizontal_space_4X6 = 0x7f070054;
	public final static int activityview_extra_horizontal_space_5X7 = 0x7f070055;
	public final static int activityview_extra_vertical_space = 0x7f070056;
	public final static int activityview_rectangle_radius = 0x7f070057;
	public final static int activityview_x_indent_big = 0x7f070058;
	public final static int activityview_x_indent_small = 0x7f070059;
	public final static int activityview_y_indent_big = 0x7f07005a;
	public final static int activityview_y_indent_small = 0x7f07005b;
	public final static int all_app_bar_height = 0x7f07005c;
	public final static int all_app_bar_margin_top = 0x7f07005d;
	public final static int all_app_bar_width = 0x7f07005e;
	public final static int all_app_drawer_tab_offset_status_bar = 0x7f07005f;
	public final static int all_app_dynamic_clock_offsetX = 0x7f070060;
	public final static int all_app_dynamic_clock_offsetY = 0x7f070061;
	public final static int all_app_group_big_icon_left_offset = 0x7f070062;
	public final static int all_app_group_big_icon_right_offset = 0x7f070063;
	public final static int all_app_group_bottom_text_margin = 0x7f070064;
	public final static int all_app_group_fake_icon_bg_size = 0x7f070065;
	public final static int all_app_group_font_size_offset = 0x7f070066;
	public final static int all_app_group_gray_bubble_size_long = 0x7f070067;
	public final static int all_app_group_gray_bubble_size_longer = 0x7f070068;
	public final static int all_app_group_gray_bubble_size_normal = 0x7f070069;
	public final static int all_app_group_height_one = 0x7f07006a;
	public final static int all_app_group_height_three = 0x7f07006b;
	public final static int all_app_group_height_two = 0x7f07006c;
	public final static int all_app_group_icon_title_size = 0x7f07006d;
	public final static int all_app_group_layout_margin_top = 0x7f07006e;
	public final static int all_app_group_left_text_margin = 0x7f07006f;
	public final static int all_app_group_margin_top = 0x7f070070;
	public final static int all_app_group_open_button_size = 0x7f070071;
	public final static int all_app_group_padding_top_offset = 0x7f070072;
	public final static int all_app_group_right_text_margin = 0x7f070073;
	public final static int all_app_group_scroll_height_size = 0x7f070074;
	public final static int all_app_group_scroll_margin_start_end = 0x7f070075;
	public final static int all_app_group_small_icon_left_offset = 0x7f070076;
	public final static int all_app_group_small_icon_padding_offset = 0x7f070077;
	public final static int all_app_group_small_icon_right_offset = 0x7f070078;
	public final static int all_app_group_title_and_top_height_offset = 0x7f070079;
	public final static int all_app_group_title_left_margin = 0x7f07007a;
	public final static int all_app_group_title_right_margin = 0x7f07007b;
	public final static int all_app_group_title_right_size = 0x7f07007c;
	public final static int all_app_group_title_size = 0x7f07007d;
	public final static int all_app_icon_width_explore = 0x7f07007e;
	/**
	 * Suffixes are ordinary characters for ordering. "_2800x1260" sorts after the bare name
	 * because the bare name is a prefix of it, and a prefix sorts before any longer name.
	 */
	public final static int all_app_icon_width_explore_2800x1260 = 0x7f07007f;
	public final static int all_app_satellite_linked_dialer_infix_size = 0x7f070080;
	public final static int all_app_search_box_height = 0x7f070081;
	public final static int all_apps_background_canvas_height = 0x7f070082;
	public final static int all_apps_background_canvas_width = 0x7f070083;
	public final static int all_apps_divider_height = 0x7f070084;
	public final static int all_apps_divider_margin_vertical = 0x7f070085;
	public final static int all_apps_empty_search_bg_top_offset = 0x7f070086;
	public final static int all_apps_empty_search_message_top_offset = 0x7f070087;
	public final static int all_apps_header_max_elevation = 0x7f070088;
	public final static int all_apps_header_scroll_to_elevation = 0x7f070089;
	public final static int all_apps_header_shadow_height = 0x7f07008a;
	public final static int all_apps_header_tab_height = 0x7f07008b;
	public final static int all_apps_header_top_padding = 0x7f07008c;
	public final static int all_apps_label_bottom_padding = 0x7f07008d;
	public final static int all_apps_label_text_size = 0x7f07008e;
	public final static int all_apps_label_top_padding = 0x7f07008f;
	public final static int all_apps_prediction_row_divider_height = 0x7f070090;
	public final static int all_apps_scrim_blur = 0x7f070091;
	public final static int all_apps_search_bar_bottom_padding = 0x7f070092;
	public final static int all_apps_search_bar_field_height = 0x7f070093;
	public final static int all_apps_tabs_indicator_height = 0x7f070094;
	public final static int all_apps_tabs_side_padding = 0x7f070095;
	public final static int all_apps_tip_bottom_margin = 0x7f070096;
	public final static int all_apps_work_profile_tab_footer_bottom_padding = 0x7f070097;
	public final static int all_apps_work_profile_tab_footer_top_padding = 0x7f070098;
	public final static int all_widget_add_component_btn_bottom_margin = 0x7f070099;
	public final static int all_widget_add_component_btn_height = 0x7f07009a;
	public final static int all_widget_add_component_btn_hor_margin = 0x7f07009b;
	public final static int all_widget_add_component_btn_margin_top = 0x7f07009c;
	/**
	 * Uppercase 'B' (0x42) and 'T' (0x54) sort before every lowercase letter. That puts
	 * all_widget_cell_Bottom at 0x9d and all_widget_cell_Top at 0x9e, ahead of
	 * all_widget_cell_bottom_port at 0x9f. Renaming either one to lowercase would move it and
	 * shift the IDs in between.
	 */
	public final static int all_widget_cell_Bottom = 0x7f07009d;
	public final static int all_widget_cell_Top = 0x7f07009e;
	public final static int all_widget_cell_bottom_port = 0x7f07009f;
	public final static int all_widget_cell_height = 0x7f0700a0;
	public final static int all_widget_cell_height_port = 0x7f0700a1;
	public final static int all_widget_cell_height_spring = 0x7f0700a2;
	public final static int all_widget_cell_padding_left_right = 0x7f0700a3;
	public final static int all_widget_cell_title_height = 0x7f0700a4;
	public final static int all_widget_cell_title_size = 0x7f0700a5;
	public final static int all_widget_cell_top_port = 0x7f0700a6;
	public final static int all_widget_cell_width = 0x7f0700a7;
	public final static int all_widget_cell_width_gap = 0x7f0700a8;
	public final static int all_widget_cell_width_port = 0x7f0700a9;
	public final static int all_widget_count_text_padding_bottom = 0x7f0700aa;
	public final static int all_widget_detail_count = 0x7f0700ab;
	public final static int all_widget_detail_description_size = 0x7f0700ac;
	public final static int all_widget_detail_description_top = 0x7f0700ad;
	public final static int all_widget_detail_preview_height = 0x7f0700ae;
	public final static int all_widget_detail_preview_height_new = 0x7f0700af;
	public final static int all_widget_detail_preview_offset_new = 0x7f0700b0;
	public final static int all_widget_detail_preview_width = 0x7f0700b1;
	public final static int all_widget_detail_preview_width_new = 0x7f0700b2;
	public final static int all_widget_detail_text_margin_top = 0x7f0700b3;
	public final static int all_widget_detail_text_size = 0x7f0700b4;
	public final static int all_widget_detail_title_size = 0x7f0700b5;
	public final static int all_widget_detail_title_top = 0x7f0700b6;
	public final static int all_widget_detail_view_top = 0x7f0700b7;
	public final static int all_widget_enter_exit_detail_anim_translate_x = 0x7f0700b8;
	public final static int all_widget_group_widget_count_margin_end = 0x7f0700b9;
	public final static int all_widget_group_widget_enter_icon_margin_end = 0x7f0700ba;
	public final static int all_widget_group_widget_height = 0x7f0700bb;
	public final static int all_widget_group_widget_icon_height = 0x7f0700bc;
	public final static int all_widget_group_widget_icon_margin_start = 0x7f0700bd;
	public final static int all_widget_group_widget_icon_width = 0x7f0700be;
	public final static int all_widget_group_widget_margin_bottom = 0x7f0700bf;
	public final static int all_widget_group_widget_padding = 0x7f0700c0;
	public final static int all_widget_group_widget_text_margin_left = 0x7f0700c1;
	public final static int all_widget_group_widget_text_size = 0x7f0700c2;
	public final static int all_widget_group_widget_width = 0x7f0700c3;
	public final static int all_widget_half_add_component_btn_bottom_margin = 0x7f0700c4;
	public final static int all_widget_half_height = 0x7f0700c5;
	public final static int all_widget_half_indicator_margin_top = 0x7f0700c6;
	public final static int all_widget_half_margin_top = 0x7f0700c7;
	public final static int all_widget_half_viewpager_height = 0x7f0700c8;
	public final static int all_widget_icon_badge_padding_right = 0x7f0700c9;
	public final static int all_widget_icon_badge_padding_right_group = 0x7f0700ca;
	public final static int all_widget_icon_badge_padding_top = 0x7f0700cb;
	public final static int all_widget_icon_badge_padding_top_group = 0x7f0700cc;
	public final static int all_widget_icon_padding = 0x7f0700cd;
	public final static int all_widget_indicator_height = 0x7f0700ce;
	public final static int all_widget_indicator_margin_top = 0x7f0700cf;
	public final static int all_widget_light_dark_offset = 0x7f0700d0;
	public final static int all_widget_margin_top = 0x7f0700d1;
	public final static int all_widget_max_size = 0x7f0700d2;
	public final static int all_widget_normal_widget_count_text_size = 0x7f0700d3;
	public final static int all_widget_normal_widget_enter_icon_margin_end = 0x7f0700d4;
	public final static int all_widget_normal_widget_enter_icon_margin_top = 0x7f0700d5;
	public final static int all_widget_normal_widget_height = 0x7f0700d6;
	public final static int all_widget_normal_widget_icon_margin_start = 0x7f0700d7;
	public final static int all_widget_normal_widget_icon_radius = 0x7f0700d8;
	public final static int all_widget_normal_widget_icon_size = 0x7f0700d9;
	public final static int all_widget_normal_widget_icon_title_margin = 0x7f0700da;
	public final static int all_widget_normal_widget_item_count_margin_end = 0x7f0700db;
	public final static int all_widget_normal_widget_margin_top = 0x7f0700dc;
	public final static int all_widget_normal_widget_padding = 0x7f0700dd;
	public final static int all_widget_normal_widget_text_size = 0x7f0700de;
	public final static int all_widget_normal_widget_title_width = 0x7f0700df;
	public final static int all_widget_normal_widget_vivider_width = 0x7f0700e0;
	public final static int all_widget_preview_image_margin = 0x7f0700e1;
	public final static int all_widget_recyclerView_padding_horizontal = 0x7f0700e2;
	public final static int all_widget_search_title_text_size = 0x7f0700e3;
	public final static int all_widget_single_title_margin_top = 0x7f0700e4;
	public final static int all_widget_single_title_size = 0x7f0700e5;
	public final static int all_widget_single_widget_height = 0x7f0700e6;
	public final static int all_widget_single_widget_margin_top = 0x7f0700e7;
	public final static int all_widget_single_widget_width = 0x7f0700e8;
	public final static int all_widget_title_height = 0x7f0700e9;
	public final static int all_widget_top_when_span_y1 = 0x7f0700ea;
	public final static int all_widget_top_when_span_y2 = 0x7f0700eb;
	public final static int all_widget_top_when_span_y3 = 0x7f0700ec;
	public final static int all_widget_view_pager_page_margin = 0x7f0700ed;
	/**
	 * The "_and_offset" name falls between page_margin (0xed) and page_offset (0xef) only because
	 * of character order. The IDs carry no link between these three values. Any relation between
	 * their sizes is kept by the values themselves, not by this table.
	 */
	public final static int all_widget_view_pager_page_margin_and_offset = 0x7f0700ee;
	public final static int all_widget_view_pager_page_offset = 0x7f0700ef;
	public final static int all_widget_viewpager_height = 0x7f0700f0;
	public final static int allapp_search_btn_margin_start = 0x7f0700f1;
	public final static int allapp_search_edit_text_padding_left_right = 0x7f0700f2;
	public final static int allapp_search_edit_text_size = 0x7f0700f3;
	public final static int alphaindex_layout_width = 0x7f0700f4;
	public final static int anim_indicator_height = 0x7f0700f5;
	public final static int anim_indicator_height_offset = 0x7f0700f6;
	public final static int anim_item_drawable_padding = 0x7f0700f7;
	public final static int anim_item_icon_size = 0x7f0700f8;
	public final static int anim_item_icon_size_os105 = 0x7f0700f9;
	public final static int anim_item_icon_size_padding_left = 0x7f0700fa;
	public final static int anim_item_title_size = 0x7f0700fb;
	/**
	 * The capitalised segments "AnimSetting..." and "Lottie..." sort before "anim_view..." because
	 * of their capitals. They take 0xfc and 0xfd even though they read as later items.
	 */
	public final static int anim_setting_AnimSettingBounceViewPager_margin_top_OS2_0 = 0x7f0700fc;
	public final static int anim_setting_LottieAnimationView_margin_top_OS2_0 = 0x7f0700fd;
	public final static int anim_setting_anim_view_height = 0x7f0700fe;
	public final static int anim_setting_anim_view_height_os105 = 0x7f0700ff;
	public final static int anim_setting_anim_view_margin_top = 0x7f070100;
	public final static int anim_setting_anim_view_margin_top_os105 = 0x7f070101;
	public final static int anim_setting_anim_view_width = 0x7f070102;
	public final static int anim_setting_anim_view_width_os105 = 0x7f070103;
	public final static int anim_setting_bt_apply_height = 0x7f070104;
	public final static int anim_setting_bt_apply_margin_bottom = 0x7f070105;
	public final static int anim_setting_bt_apply_margin_bottom_no_navkey = 0x7f070106;
	public final static int anim_setting_bt_apply_margin_bottom_os105 = 0x7f070107;
	public final static int anim_setting_bt_apply_margin_top = 0x7f070108;
	public final static int anim_setting_bt_apply_width = 0x7f070109;
	public final static int anim_setting_bt_apply_width_iqoo = 0x7f07010a;
	public final static int anim_setting_bt_apply_width_os105 = 0x7f07010b;
	public final static int anim_setting_indicator_margin_top = 0x7f07010c;
	/**
	 * The "_OS2_0" form sits right after its bare counterpart at 0x10c, since a shorter prefix
	 * sorts first. The "_os105" forms elsewhere sort among lowercase names instead, because their
	 * 'o' is lowercase.
	 */
	public final static int anim_setting_indicator_margin_top_OS2_0 = 0x7f07010d;
	public final static int anim_setting_settings_title_height = 0x7f07010e;
	public final static int anim_setting_vp_height = 0x7f07010f;
	public final static int anim_setting_vp_margin_top = 0x7f070110;
	public final static int anim_setting_vp_margin_top_os105 = 0x7f070111;
	public final static int anim_setting_vp_padding = 0x7f070112;
	public final static int anim_setting_vp_padding_left = 0x7f070113;
	public final static int anim_setting_vp_padding_right = 0x7f070114;
	public final static int app_badge_clone_app_left_4X5 = 0x7f070115;
	public final static int app_badge_clone_app_left_4X6 = 0x7f070116;
	public final static int app_badge_clone_app_left_5X6 = 0x7f070117;
	/**
	 * The bare app_badge_clone_app_top (0x118) comes before app_badge_clone_app_top_4X5 (0x119),
	 * while the "_left_" variants come before both. A suffix never groups a family across a
	 * different next character.
	 */
	public final static int app_badge_clone_app_top = 0x7f070118;
	public final static int app_badge_clone_app_top_4X5 = 0x7f070119;
	public final static int app_badge_menu_view_size_3X4 = 0x7f07011a;
	public final static int app_badge_menu_view_size_4X7 = 0x7f07011b;
	public final static int app_badge_menu_view_size_5X9 = 0x7f07011c;
	public final static int app_badge_notification_font_default = 0x7f07011d;
	public final static int app_badge_notification_font_small = 0x7f07011e;
	public final static int app_badge_notification_num_width = 0x7f07011f;
	public final static int app_badge_notification_right_allapps = 0x7f070120;
	public final static int app_badge_notification_right_hotseat = 0x7f070121;
	public final static int app_badge_notification_right_workspace = 0x7f070122;
	public final static int app_badge_notification_right_workspace_4X5 = 0x7f070123;
	public final static int app_badge_notification_right_workspace_5x6 = 0x7f070124;
	public final static int app_badge_notification_top_allapps = 0x7f070125;
	public final static int app_badge_notification_top_hotseat = 0x7f070126;
	public final static int app_badge_notification_top_workspace = 0x7f070127;
	public final static int app_badge_notification_view_five_size = 0x7f070128;
	public final static int app_badge_notification_view_four_size = 0x7f070129;
	public final static int app_badge_notification_view_size = 0x7f07012a;
	public final static int app_badge_notification_view_thr_size = 0x7f07012b;
	public final static int app_badge_notification_view_two_size = 0x7f07012c;
	public final static int app_badge_remove_icon_left = 0x7f07012d;
	public final static int app_badge_remove_icon_left_4X5 = 0x7f07012e;
	public final static int app_badge_remove_icon_left_5X6 = 0x7f07012f;
	public final static int app_badge_remove_icon_left_folder = 0x7f070130;
	public final static int app_badge_remove_icon_left_hotseat = 0x7f070131;
	public final static int app_badge_remove_icon_top = 0x7f070132;
	public final static int app_bg_size = 0x7f070133;
	public final static int app_check_upgrade_text_size = 0x7f070134;
	public final static int app_check_upgrade_text_size_jovi_os = 0x7f070135;
	public final static int app_group_display_size = 0x7f070136;
	public final static int app_group_icon_back_plane_size = 0x7f070137;
	public final static int app_group_icon_display_size = 0x7f070138;
	public final static int app_icon_display_size = 0x7f070139;
	public final static int app_icon_drawable_padding = 0x7f07013a;
	public final static int app_icon_drawable_padding_3_4 = 0x7f07013b;
	public final static int app_icon_drawable_padding_land = 0x7f07013c;
	public final static int app_icon_padding_top = 0x7f07013d;
	public final static int app_icon_size = 0x7f07013e;
	public final static int app_icon_size_has_bg = 0x7f07013f;
	public final static int app_notification_fontsize_default = 0x7f070140;
	public final static int app_notification_fontsize_small = 0x7f070141;
	public final static int app_open_mode_dialog_divider = 0x7f070142;
	public final static int app_open_mode_dialog_size = 0x7f070143;
	public final static int app_screenshot_height = 0x7f070144;
	public final static int app_screenshot_width = 0x7f070145;
	public final static int app_title_font_size = 0x7f070146;
	public final static int app_title_font_size_explore = 0x7f070147;
	public final static int app_title_font_size_minichange_11px = 0x7f070148;
	public final static int app_title_font_size_minichange_13px = 0x7f070149;
	public final static int app_title_font_size_minichange_15px = 0x7f07014a;
	public final static int app_title_font_size_minichange_16px = 0x7f07014b;
	public final static int app_title_font_size_minichange_17px = 0x7f07014c;
	public final static int app_title_font_size_minichange_18px = 0x7f07014d;
	/**
	 * Sizes in these names sort as text, not as numbers. "1px" comes after "18px" because 'p'
	 * (0x70) is greater than '8' (0x38). It lands at 0x14e, between the 18px entry (0x14d) and the
	 * 20px entry (0x14f). Code that walks these IDs by adding to a base cannot assume ascending
	 * pixel sizes.
	 */
	public final static int app_title_font_size_minichange_1px = 0x7f07014e;
	public final static int app_title_font_size_minichange_20px = 0x7f07014f;
	public final static int app_title_font_size_minichange_21px = 0x7f070150;
	public final static int app_title_font_size_minichange_22px = 0x7f070151;
	public final static int app_title_font_size_minichange_23px = 0x7f070152;
	public final static int app_title_font_size_minichange_25px = 0x7f070153;
	/**
	 * "2px" follows "25px" for the same text-order reason, and it holds the last index here,
	 * 0x0154. That gives 0x0000 through 0x0154, which is 341 entries, far inside the 16-bit entry
	 * field. None of these IDs is 0, since the package byte is 0x7f. A 0 passed to a resource
	 * getter is therefore never one of these names.
	 */
	public final static int app_title_font_size_minichange_2px = 0x7f070154;
}
