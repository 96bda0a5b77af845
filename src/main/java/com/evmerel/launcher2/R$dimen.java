/*
 * Gives dimension resources int identifiers. Each public static final field pairs a name with one
 * 32-bit id. The class has no methods, no declared constructor, no mutable state and no call order
 * to keep. Every value shown starts with 0x7f07 and differs from the others only in its low 16
 * bits. In the runs shown, neighbouring fields differ by one as their names climb in
 * character-code order, so a name's position in the list and its number move together. The int
 * names a dimension and is not itself a length.
 */
package com.evmerel.launcher2;

/**
 * Declared final, so no class can extend it. With no declared constructor Java supplies a public
 * no-argument one, but an instance would carry nothing because every member is static. The fields
 * are constant variables, so javac copies their values into every class that reads them. A changed
 * value therefore reaches such a class only after that class is compiled again.
 */
public final class R$dimen {
	/**
	 * Sorts first because its name starts with upper-case 'V' (code 86), which comes before
	 * lower-case 'a' (97). It takes 0x7f070000, whose low half is 0. The whole int is 2131165184,
	 * not zero.
	 */
	public final static int VSpinner_max_width = 0x7f070000;
	/**
	 * The first run writes its modifiers as 'public final static' and later runs write 'public
	 * static final'. Java treats both orders alike. This field follows VSpinner_max_width, so its
	 * value is one higher: 0x7f070001, which prints as 2131165185 in decimal.
	 */
	public final static int abc_action_bar_content_inset_material = 0x7f070001;
	public final static int abc_action_bar_content_inset_with_nav = 0x7f070002;
	/**
	 * Only an id, not a height. Read as a length, 0x7f070003 would be 2131165187, so using the
	 * field where a size is expected gives a size that means nothing.
	 */
	public final static int abc_action_bar_default_height_material = 0x7f070003;
	public final static int abc_action_bar_default_padding_end_material = 0x7f070004;
	public final static int abc_action_bar_default_padding_start_material = 0x7f070005;
	public final static int abc_action_bar_elevation_material = 0x7f070006;
	public final static int abc_action_bar_icon_vertical_padding_material = 0x7f070007;
	public final static int abc_action_bar_overflow_padding_end_material = 0x7f070008;
	public final static int abc_action_bar_overflow_padding_start_material = 0x7f070009;
	/**
	 * Hex counting passes 9 into letters here. 0x7f070009 on the overflow padding field is
	 * followed by 0x7f07000a, which is low value 10, or 2131165194 in decimal.
	 */
	public final static int abc_action_bar_stacked_max_height = 0x7f07000a;
	public final static int abc_action_bar_stacked_tab_max_width = 0x7f07000b;
	public final static int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000c;
	public final static int abc_action_bar_subtitle_top_margin_material = 0x7f07000d;
	public final static int abc_action_button_min_height_material = 0x7f07000e;
	public final static int abc_action_button_min_width_material = 0x7f07000f;
	public final static int abc_action_button_min_width_overflow_material = 0x7f070010;
	/**
	 * 'abc_alert_dialog_button_bar_height' comes before 'abc_alert_dialog_button_dimen' because
	 * 'b' precedes 'd'. Their values are 0x7f070011 and 0x7f070012.
	 */
	public final static int abc_alert_dialog_button_bar_height = 0x7f070011;
	public final static int abc_alert_dialog_button_dimen = 0x7f070012;
	public final static int abc_button_inset_horizontal_material = 0x7f070013;
	public final static int abc_button_inset_vertical_material = 0x7f070014;
	public final static int abc_button_padding_horizontal_material = 0x7f070015;
	public final static int abc_button_padding_vertical_material = 0x7f070016;
	/**
	 * Sits after every abc_button_ name because 'c' follows 'b' at the differing letter. That
	 * ordering decides its value, 0x7f070017.
	 */
	public final static int abc_cascading_menus_min_smallest_width = 0x7f070017;
	/**
	 * The name mixes cases inside it. Java identifiers are case-sensitive, so code must spell
	 * 'prefDialogWidth' exactly as written to reach 0x7f070018.
	 */
	public final static int abc_config_prefDialogWidth = 0x7f070018;
	public final static int abc_control_corner_material = 0x7f070019;
	public final static int abc_control_inset_material = 0x7f07001a;
	public final static int abc_control_padding_material = 0x7f07001b;
	public final static int abc_dialog_corner_radius_material = 0x7f07001c;
	/**
	 * The four fixed-size names sort height before width and major before minor ('a' before 'i').
	 * That gives 0x7f07001d through 0x7f070020. The low half steps from 0x1f (31) to 0x20 (32)
	 * between the last two.
	 */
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
	 * The name says alpha, but the field holds only an id. Nothing in this class carries the alpha
	 * figure. 'dark' sorts before 'light', giving 0x7f070028 and 0x7f070029.
	 */
	public final static int abc_disabled_alpha_material_dark = 0x7f070028;
	public final static int abc_disabled_alpha_material_light = 0x7f070029;
	public final static int abc_dropdownitem_icon_width = 0x7f07002a;
	public final static int abc_dropdownitem_text_padding_left = 0x7f07002b;
	public final static int abc_dropdownitem_text_padding_right = 0x7f07002c;
	public final static int abc_edit_text_inset_bottom_material = 0x7f07002d;
	public final static int abc_edit_text_inset_horizontal_material = 0x7f07002e;
	public final static int abc_edit_text_inset_top_material = 0x7f07002f;
	/**
	 * Takes low value 0x30, which is 48. It sits between the edit text insets and the list item
	 * heights because 'f' falls between 'e' and 'l'.
	 */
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
	/**
	 * The three star sizes happen to sort big, medium, small in both spelling and size. Their ids
	 * 0x7f07003c to 0x7f07003e follow the spelling, not any size.
	 */
	public final static int abc_star_big = 0x7f07003c;
	public final static int abc_star_medium = 0x7f07003d;
	public final static int abc_star_small = 0x7f07003e;
	public final static int abc_switch_padding = 0x7f07003f;
	/**
	 * The text size ids start at low value 0x40 (64). 'body_1' precedes 'body_2', and the four
	 * display sizes take 0x44 to 0x47 in digit order.
	 */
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
	/**
	 * 'abc_text_size_title_material' is a prefix of the next name, and a shorter prefix sorts
	 * first. So this field takes 0x7f070050 and the '_toolbar' form takes 0x7f070051.
	 */
	public final static int abc_text_size_title_material = 0x7f070050;
	public final static int abc_text_size_title_material_toolbar = 0x7f070051;
	/**
	 * Follows the whole abc_ group because 'abc' and 'acc' first differ at 'b' versus 'c'. It
	 * takes 0x7f070052.
	 */
	public final static int accessibility_gesture_min_swipe_distance = 0x7f070052;
	public final static int action_bar_size = 0x7f070053;
	/**
	 * The grid-style suffixes 4X6 and 5X7 sort by their first digit. That gives 0x7f070054 before
	 * 0x7f070055.
	 */
	public final static int activityview_extra_horizontal_space_4X6 = 0x7f070054;
	public final static int activityview_extra_horizontal_space_5X7 = 0x7f070055;
	public final static int activityview_extra_vertical_space = 0x7f070056;
	public final static int activityview_rectangle_radius = 0x7f070057;
	public final static int activityview_x_indent_big = 0x7f070058;
	public final static int activityview_x_indent_small = 0x7f070059;
	public final static int activityview_y_indent_big = 0x7f07005a;
	public final static int activityview_y_indent_small = 0x7f07005b;
	/**
	 * 'bar_height', 'bar_margin_top' and 'bar_width' follow letter order h, m, w. Their ids are
	 * 0x7f07005c, 0x7f07005d and 0x7f07005e.
	 */
	public final static int all_app_bar_height = 0x7f07005c;
	public final static int all_app_bar_margin_top = 0x7f07005d;
	public final static int all_app_bar_width = 0x7f07005e;
	public final static int all_app_drawer_tab_offset_status_bar = 0x7f07005f;
	/**
	 * Only the final capital differs between the X and Y offsets. 'X' (88) precedes 'Y' (89),
	 * giving 0x7f070060 and 0x7f070061.
	 */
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
	/**
	 * The three group heights sort by spelling, not by the number the word names. 'one' gets
	 * 0x7f07006a, 'three' gets 0x7f07006b and 'two' gets 0x7f07006c. Value order says nothing
	 * about which height is larger.
	 */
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
	/**
	 * 'all_app_icon_width_explore' is a prefix of the next name, so it gets 0x7f07007e. The longer
	 * '_2800x1260' form gets 0x7f07007f.
	 */
	public final static int all_app_icon_width_explore = 0x7f07007e;
	public final static int all_app_icon_width_explore_2800x1260 = 0x7f07007f;
	public final static int all_app_satellite_linked_dialer_infix_size = 0x7f070080;
	public final static int all_app_search_box_height = 0x7f070081;
	/**
	 * The all_apps_ names follow every all_app_ name because '_' (95) sorts before 's' (115).
	 * all_app_search_box_height takes 0x7f070081 and this field takes 0x7f070082.
	 */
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
	/**
	 * The word blur in the name says nothing about the value. The int 0x7f070091 is an id, like
	 * its neighbours.
	 */
	public final static int all_apps_scrim_blur = 0x7f070091;
	public final static int all_apps_search_bar_bottom_padding = 0x7f070092;
	public final static int all_apps_search_bar_field_height = 0x7f070093;
	public final static int all_apps_tabs_indicator_height = 0x7f070094;
	public final static int all_apps_tabs_side_padding = 0x7f070095;
	public final static int all_apps_tip_bottom_margin = 0x7f070096;
	public final static int all_apps_work_profile_tab_footer_bottom_padding = 0x7f070097;
	public final static int all_apps_work_profile_tab_footer_top_padding = 0x7f070098;
	/**
	 * The all_widget_ group starts here at 0x7f070099. It follows
	 * all_apps_work_profile_tab_footer_top_padding at 0x7f070098 because 'w' sorts after 'a'.
	 */
	public final static int all_widget_add_component_btn_bottom_margin = 0x7f070099;
	public final static int all_widget_add_component_btn_height = 0x7f07009a;
	public final static int all_widget_add_component_btn_hor_margin = 0x7f07009b;
	public final static int all_widget_add_component_btn_margin_top = 0x7f07009c;
	/**
	 * Capitals sort before lower case. 'cell_Bottom' (0x7f07009d) and 'cell_Top' (0x7f07009e) come
	 * before 'cell_bottom_port' (0x7f07009f). Because Java names are case-sensitive, these are
	 * separate fields.
	 */
	public final static int all_widget_cell_Bottom = 0x7f07009d;
	public final static int all_widget_cell_Top = 0x7f07009e;
	public final static int all_widget_cell_bottom_port = 0x7f07009f;
	/**
	 * 'cell_height' is a prefix of the next two names, so it takes 0x7f0700a0. It is followed by
	 * '_port' at 0x7f0700a1 and '_spring' at 0x7f0700a2, in letter order p then s.
	 */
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
	/**
	 * Sits in the detail_ block and takes 0x7f0700ab. The word count in the name refers to a
	 * dimension id, not to a number of items.
	 */
	public final static int all_widget_detail_count = 0x7f0700ab;
	public final static int all_widget_detail_description_size = 0x7f0700ac;
	public final static int all_widget_detail_description_top = 0x7f0700ad;
	/**
	 * Old and new preview sizes interleave by spelling: height, height_new, offset_new, width,
	 * width_new. That gives 0x7f0700ae to 0x7f0700b2.
	 */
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
	/**
	 * The half_ names take 0x7f0700c5 to 0x7f0700c8. The prefixed add component button field comes
	 * first at 0x7f0700c4 because 'a' precedes 'h'.
	 */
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
	/**
	 * Takes 0x7f0700d0. Light and dark share one id here; any choice between themes is not made in
	 * this class.
	 */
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
	/**
	 * The three span offsets sort by their trailing digit: y1 gets 0x7f0700ea, y2 gets 0x7f0700eb
	 * and y3 gets 0x7f0700ec.
	 */
	public final static int all_widget_top_when_span_y1 = 0x7f0700ea;
	public final static int all_widget_top_when_span_y2 = 0x7f0700eb;
	public final static int all_widget_top_when_span_y3 = 0x7f0700ec;
	/**
	 * 'page_margin' is a prefix of 'page_margin_and_offset', so it precedes it. 'page_offset'
	 * comes last. The three take 0x7f0700ed, 0x7f0700ee and 0x7f0700ef.
	 */
	public final static int all_widget_view_pager_page_margin = 0x7f0700ed;
	public final static int all_widget_view_pager_page_margin_and_offset = 0x7f0700ee;
	public final static int all_widget_view_pager_page_offset = 0x7f0700ef;
	/**
	 * Comes after every view_pager_ name because 'view_' and 'viewp' first differ at '_' (95)
	 * versus 'p' (112). It takes 0x7f0700f0.
	 */
	public final static int all_widget_viewpager_height = 0x7f0700f0;
	/**
	 * The allapp_ names follow all_widget_ because 'all_' sorts before 'alla' ('_' 95 before 'a'
	 * 97). This field takes 0x7f0700f1.
	 */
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
	 * Upper-case letters sort before lower case. This field (0x7f0700fc) and the
	 * LottieAnimationView field (0x7f0700fd) come before 'anim_setting_anim_view_height' at
	 * 0x7f0700fe.
	 */
	public final static int anim_setting_AnimSettingBounceViewPager_margin_top_OS2_0 = 0x7f0700fc;
	public final static int anim_setting_LottieAnimationView_margin_top_OS2_0 = 0x7f0700fd;
	public final static int anim_setting_anim_view_height = 0x7f0700fe;
	public final static int anim_setting_anim_view_height_os105 = 0x7f0700ff;
	/**
	 * The low half crosses from 0xff to 0x100 here. This field's low value is 256, so the whole
	 * int is 2131165440.
	 */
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
	public final static int anim_setting_indicator_margin_top_OS2_0 = 0x7f07010d;
	public final static int anim_setting_settings_title_height = 0x7f07010e;
	public final static int anim_setting_vp_height = 0x7f07010f;
	public final static int anim_setting_vp_margin_top = 0x7f070110;
	public final static int anim_setting_vp_margin_top_os105 = 0x7f070111;
	public final static int anim_setting_vp_padding = 0x7f070112;
	public final static int anim_setting_vp_padding_left = 0x7f070113;
	public final static int anim_setting_vp_padding_right = 0x7f070114;
	/**
	 * The clone badge names sort left_4X5, left_4X6, left_5X6, top, top_4X5. That gives 0x7f070115
	 * to 0x7f070119.
	 */
	public final static int app_badge_clone_app_left_4X5 = 0x7f070115;
	public final static int app_badge_clone_app_left_4X6 = 0x7f070116;
	public final static int app_badge_clone_app_left_5X6 = 0x7f070117;
	public final static int app_badge_clone_app_top = 0x7f070118;
	public final static int app_badge_clone_app_top_4X5 = 0x7f070119;
	/**
	 * The three menu view sizes sort by first digit: 3X4, 4X7, 5X9. They take 0x7f07011a,
	 * 0x7f07011b and 0x7f07011c.
	 */
	public final static int app_badge_menu_view_size_3X4 = 0x7f07011a;
	public final static int app_badge_menu_view_size_4X7 = 0x7f07011b;
	public final static int app_badge_menu_view_size_5X9 = 0x7f07011c;
	public final static int app_badge_notification_font_default = 0x7f07011d;
	public final static int app_badge_notification_font_small = 0x7f07011e;
	public final static int app_badge_notification_num_width = 0x7f07011f;
	public final static int app_badge_notification_right_allapps = 0x7f070120;
	public final static int app_badge_notification_right_hotseat = 0x7f070121;
	public final static int app_badge_notification_right_workspace = 0x7f070122;
	/**
	 * The suffixes differ in letter case: 4X5 uses 'X' and 5x6 uses 'x'. Java treats case as
	 * significant, so a caller must use each spelling exactly. The ids are 0x7f070123 and
	 * 0x7f070124.
	 */
	public final static int app_badge_notification_right_workspace_4X5 = 0x7f070123;
	public final static int app_badge_notification_right_workspace_5x6 = 0x7f070124;
	public final static int app_badge_notification_top_allapps = 0x7f070125;
	public final static int app_badge_notification_top_hotseat = 0x7f070126;
	public final static int app_badge_notification_top_workspace = 0x7f070127;
	/**
	 * These badge sizes sort by word, not by count: five, four, the plain size, thr, two. They
	 * take 0x7f070128 to 0x7f07012c, so value order gives no ranking between them.
	 */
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
	/**
	 * Takes 0x7f070133. It falls between the remove icon badges and the upgrade text sizes because
	 * 'app_bg' sorts after 'app_badge' ('g' after 'a').
	 */
	public final static int app_bg_size = 0x7f070133;
	public final static int app_check_upgrade_text_size = 0x7f070134;
	public final static int app_check_upgrade_text_size_jovi_os = 0x7f070135;
	public final static int app_group_display_size = 0x7f070136;
	public final static int app_group_icon_back_plane_size = 0x7f070137;
	public final static int app_group_icon_display_size = 0x7f070138;
	/**
	 * 'app_icon_display_size' comes first at 0x7f070139. The drawable padding family follows as
	 * plain, _3_4 and _land, because digits sort before letters.
	 */
	public final static int app_icon_display_size = 0x7f070139;
	public final static int app_icon_drawable_padding = 0x7f07013a;
	public final static int app_icon_drawable_padding_3_4 = 0x7f07013b;
	public final static int app_icon_drawable_padding_land = 0x7f07013c;
	public final static int app_icon_padding_top = 0x7f07013d;
	public final static int app_icon_size = 0x7f07013e;
	public final static int app_icon_size_has_bg = 0x7f07013f;
	/**
	 * Two font size ids follow, 'default' at 0x7f070140 and 'small' at 0x7f070141. Either id still
	 * has to be resolved to get the actual size.
	 */
	public final static int app_notification_fontsize_default = 0x7f070140;
	public final static int app_notification_fontsize_small = 0x7f070141;
	public final static int app_open_mode_dialog_divider = 0x7f070142;
	public final static int app_open_mode_dialog_size = 0x7f070143;
	public final static int app_screenshot_height = 0x7f070144;
	public final static int app_screenshot_width = 0x7f070145;
	public final static int app_title_font_size = 0x7f070146;
	public final static int app_title_font_size_explore = 0x7f070147;
	/**
	 * The minichange sizes sort as strings, not numbers. '11px', '13px' and so on up to '18px'
	 * precede '1px', because 'p' (112) sorts after any digit.
	 */
	public final static int app_title_font_size_minichange_11px = 0x7f070148;
	public final static int app_title_font_size_minichange_13px = 0x7f070149;
	public final static int app_title_font_size_minichange_15px = 0x7f07014a;
	public final static int app_title_font_size_minichange_16px = 0x7f07014b;
	public final static int app_title_font_size_minichange_17px = 0x7f07014c;
	public final static int app_title_font_size_minichange_18px = 0x7f07014d;
	/**
	 * An example of that string order: '1px' gets 0x7f07014e, right after '18px' at 0x7f07014d and
	 * before '20px' at 0x7f07014f.
	 */
	public final static int app_title_font_size_minichange_1px = 0x7f07014e;
	public final static int app_title_font_size_minichange_20px = 0x7f07014f;
	public final static int app_title_font_size_minichange_21px = 0x7f070150;
	public final static int app_title_font_size_minichange_22px = 0x7f070151;
	public final static int app_title_font_size_minichange_23px = 0x7f070152;
	public final static int app_title_font_size_minichange_25px = 0x7f070153;
	/**
	 * Last field of this run, at 0x7f070154. Its low value is 340 and its decimal value is
	 * 2131165524. Counting from VSpinner_max_width at 0, it is the 341st field, and every step
	 * between them adds one.
	 */
	public final static int app_title_font_size_minichange_2px = 0x7f070154;

	// Dimension resource ids.
        public static final int child_toggle_msg_margin_bottom=0x7f07029d;
        /**
         * Continues the child_toggle_msg_ names, which sort bottom, end, left, start, top, size.
         * This field's 0x7f07029e sits one above margin_bottom, in decimal 2131165854. The deeper
         * indentation has no effect on the code.
         */
        public static final int child_toggle_msg_margin_end=0x7f07029e;
        public static final int child_toggle_msg_margin_left=0x7f07029f;
        public static final int child_toggle_msg_margin_start=0x7f0702a0;
        public static final int child_toggle_msg_margin_top=0x7f0702a1;
        public static final int child_toggle_msg_size=0x7f0702a2;
        /**
         * The chip_ names come after child_ because 'chi' is followed by 'l' (108) in one and 'p'
         * (112) in the other. This field takes 0x7f0702a3.
         */
        public static final int chip_hint_border_width=0x7f0702a3;
        public static final int chip_hint_corner_radius=0x7f0702a4;
        public static final int chip_hint_elevation=0x7f0702a5;
        public static final int chip_hint_end_padding=0x7f0702a6;
        public static final int chip_hint_horizontal_margin=0x7f0702a7;
        public static final int chip_hint_outer_padding=0x7f0702a8;
        public static final int chip_hint_start_padding=0x7f0702a9;
        /**
         * 'chip_icon_size' comes before the 'chip_text_' names, which sort height, size,
         * start_padding, top_padding. They run 0x7f0702aa to 0x7f0702ae.
         */
        public static final int chip_icon_size=0x7f0702aa;
        public static final int chip_text_height=0x7f0702ab;
        public static final int chip_text_size=0x7f0702ac;
        public static final int chip_text_start_padding=0x7f0702ad;
        public static final int chip_text_top_padding=0x7f0702ae;
        /**
         * The three circle gaps sort by grid digits: 4X6, 4X7, 5X9. They take 0x7f0702af to
         * 0x7f0702b1.
         */
        public static final int circle_gap_menu_4X6=0x7f0702af;
        public static final int circle_gap_menu_4X7=0x7f0702b0;
        public static final int circle_gap_menu_5X9=0x7f0702b1;
        public static final int click_shadow_elevation=0x7f0702b2;
        public static final int click_shadow_high_shift=0x7f0702b3;
        public static final int clock_face_margin_start=0x7f0702b4;
        public static final int closing_window_trans_y=0x7f0702b5;
        public static final int common_elements_color_list_height=0x7f0702b6;
        public static final int common_elements_color_list_width=0x7f0702b7;
        /**
         * The four corner level values take 0x7f0702b8 through 0x7f0702bb. With single digits,
         * numeric and string order agree.
         */
        public static final int common_elements_corner_level_value_1=0x7f0702b8;
        public static final int common_elements_corner_level_value_2=0x7f0702b9;
        public static final int common_elements_corner_level_value_3=0x7f0702ba;
        public static final int common_elements_corner_level_value_4=0x7f0702bb;
        public static final int common_elements_display_height=0x7f0702bc;
        /**
         * The margins 21, 22, 24, 31, 40 and 44 all have two digits, so string order matches
         * numeric order. They take 0x7f0702bd to 0x7f0702c2.
         */
        public static final int common_elements_margin_21=0x7f0702bd;
        public static final int common_elements_margin_22=0x7f0702be;
        public static final int common_elements_margin_24=0x7f0702bf;
        public static final int common_elements_margin_31=0x7f0702c0;
        public static final int common_elements_margin_40=0x7f0702c1;
        public static final int common_elements_margin_44=0x7f0702c2;
        public static final int common_elements_preview_container_padding=0x7f0702c3;
        public static final int common_elements_preview_container_padding_24=0x7f0702c4;
        public static final int common_elements_preview_corner_level_value_1=0x7f0702c5;
        public static final int common_elements_preview_corner_level_value_2=0x7f0702c6;
        public static final int common_elements_preview_corner_level_value_3=0x7f0702c7;
        public static final int common_elements_preview_corner_level_value_4=0x7f0702c8;
        /**
         * String order puts 'height_7' (0x7f0702cc) after 'height_56' (0x7f0702cb), because '7'
         * sorts after '5'. A larger value here does not mean a larger size.
         */
        public static final int common_elements_preview_height=0x7f0702c9;
        public static final int common_elements_preview_height_30=0x7f0702ca;
        public static final int common_elements_preview_height_56=0x7f0702cb;
        public static final int common_elements_preview_height_7=0x7f0702cc;
        /**
         * The preview margins run 10, 11, 12, 14, 15, 20, then 4, 40, 6, 8. So 'margin_4' gets
         * 0x7f0702d3 and 'margin_40' gets 0x7f0702d4, as neighbours by spelling.
         */
        public static final int common_elements_preview_margin_10=0x7f0702cd;
        public static final int common_elements_preview_margin_11=0x7f0702ce;
        public static final int common_elements_preview_margin_12=0x7f0702cf;
        public static final int common_elements_preview_margin_14=0x7f0702d0;
        public static final int common_elements_preview_margin_15=0x7f0702d1;
        public static final int common_elements_preview_margin_20=0x7f0702d2;
        public static final int common_elements_preview_margin_4=0x7f0702d3;
        public static final int common_elements_preview_margin_40=0x7f0702d4;
        public static final int common_elements_preview_margin_6=0x7f0702d5;
        public static final int common_elements_preview_margin_8=0x7f0702d6;
        public static final int common_elements_preview_round_iv=0x7f0702d7;
        /**
         * The plain preview width takes 0x7f0702d8. The '_20', '_45' and '_87' forms follow at
         * 0x7f0702d9 to 0x7f0702db because the plain name is their prefix.
         */
        public static final int common_elements_preview_width=0x7f0702d8;
        public static final int common_elements_preview_width_20=0x7f0702d9;
        public static final int common_elements_preview_width_45=0x7f0702da;
        public static final int common_elements_preview_width_87=0x7f0702db;
        public static final int common_elements_round_iv_23=0x7f0702dc;
        public static final int common_elements_round_iv_margin=0x7f0702dd;
        public static final int common_elements_rv_padding_start=0x7f0702de;
        /**
         * The seekbar names sort height, margin_bottom_my, margin_top, padding, padding_bottom,
         * width, width_my. They run 0x7f0702df to 0x7f0702e5.
         */
        public static final int common_elements_seekbar_height=0x7f0702df;
        public static final int common_elements_seekbar_margin_bottom_my=0x7f0702e0;
        public static final int common_elements_seekbar_margin_top=0x7f0702e1;
        public static final int common_elements_seekbar_padding=0x7f0702e2;
        public static final int common_elements_seekbar_padding_bottom=0x7f0702e3;
        public static final int common_elements_seekbar_width=0x7f0702e4;
        public static final int common_elements_seekbar_width_my=0x7f0702e5;
        public static final int common_elements_subtitle_height=0x7f0702e6;
        /**
         * The text sizes 12, 13, 15 and 16 take 0x7f0702e7 to 0x7f0702ea. The digits in the names
         * are labels; the ints are ids.
         */
        public static final int common_elements_textsize_12=0x7f0702e7;
        public static final int common_elements_textsize_13=0x7f0702e8;
        public static final int common_elements_textsize_15=0x7f0702e9;
        public static final int common_elements_textsize_16=0x7f0702ea;
        public static final int common_elements_tip_padding_start=0x7f0702eb;
        /**
         * The common_loading_ names come after all common_elements_ names because 'l' sorts after
         * 'e'. This one starts that group at 0x7f0702ec.
         */
        public static final int common_loading_icon_size=0x7f0702ec;
        public static final int common_loading_progress_bar_margin_left=0x7f0702ed;
        public static final int common_loading_progress_msg_margin_left=0x7f0702ee;
        public static final int common_loading_title_size=0x7f0702ef;
        public static final int common_settings_text_size=0x7f0702f0;
        /**
         * compat_ sorts after common_ because 'compa' and 'commo' first differ at 'p' versus 'm'.
         * This field takes 0x7f0702f1.
         */
        public static final int compat_button_inset_horizontal_material=0x7f0702f1;
        public static final int compat_button_inset_vertical_material=0x7f0702f2;
        public static final int compat_button_padding_horizontal_material=0x7f0702f3;
        public static final int compat_button_padding_vertical_material=0x7f0702f4;
        public static final int compat_control_corner_material=0x7f0702f5;
        public static final int compat_notification_large_icon_max_height=0x7f0702f6;
        public static final int compat_notification_large_icon_max_width=0x7f0702f7;
        /**
         * A digit sorts before any letter, so 'component_56_' leads the component_ group at
         * 0x7f0702f8, ahead of 'component_icon_'.
         */
        public static final int component_56_translation_offset=0x7f0702f8;
        public static final int component_icon_4_7_bg_size_offset=0x7f0702f9;
        public static final int component_icon_4_7_merge_offset=0x7f0702fa;
        public static final int component_icon_b_translationx_variation=0x7f0702fb;
        public static final int component_icon_b_translationy_variation=0x7f0702fc;
        /**
         * The icon heights sort a_1x2, a_2x1, b_1x2, b_1x2_5_9, b_2x1, b_2x1_5_9, b_t_2x1. They
         * take 0x7f0702fd to 0x7f070303.
         */
        public static final int component_icon_height_a_1x2=0x7f0702fd;
        public static final int component_icon_height_a_2x1=0x7f0702fe;
        public static final int component_icon_height_b_1x2=0x7f0702ff;
        public static final int component_icon_height_b_1x2_5_9=0x7f070300;
        public static final int component_icon_height_b_2x1=0x7f070301;
        public static final int component_icon_height_b_2x1_5_9=0x7f070302;
        public static final int component_icon_height_b_t_2x1=0x7f070303;
        public static final int component_icon_height_variation=0x7f070304;
        public static final int component_icon_left_offset=0x7f070305;
        public static final int component_icon_logo_text_size=0x7f070306;
        public static final int component_icon_top_offset=0x7f070307;
        public static final int component_icon_translationx_variation=0x7f070308;
        public static final int component_icon_translationy_variation=0x7f070309;
        public static final int component_icon_width_a_1x2=0x7f07030a;
        public static final int component_icon_width_a_2x1=0x7f07030b;
        public static final int component_icon_width_b_1x2=0x7f07030c;
        public static final int component_icon_width_b_1x2_5_9=0x7f07030d;
        public static final int component_icon_width_b_2x1=0x7f07030e;
        public static final int component_icon_width_b_2x1_5_9=0x7f07030f;
        public static final int component_icon_width_b_t_2x1=0x7f070310;
        public static final int component_icon_width_variation=0x7f070311;
        /**
         * The merge tips names sort height, offset, width. They take 0x7f070312, 0x7f070313 and
         * 0x7f070314.
         */
        public static final int component_merge_tips_height=0x7f070312;
        public static final int component_merge_tips_offset=0x7f070313;
        public static final int component_merge_tips_width=0x7f070314;
        /**
         * Follows the component_ names because 'com' sorts before 'con'. It takes 0x7f070315.
         */
        public static final int contain_1_offsetx=0x7f070315;
        /**
         * Comes after 'contain_1_offsetx' because 'contain_' and 'containe' first differ at '_'
         * (95) versus 'e' (101). It takes 0x7f070316.
         */
        public static final int container_widget_floating_bitmap_top_offset=0x7f070316;
        public static final int content_trans_y=0x7f070317;
        public static final int copilot_icon_container_width=0x7f070318;
        public static final int copilot_icon_gap=0x7f070319;
        public static final int copilot_icon_margin=0x7f07031a;
        public static final int copilot_icon_size=0x7f07031b;
        public static final int copilot_shortcut_service_icon_content_width=0x7f07031c;
        public static final int cover_preview_height=0x7f07031d;
        public static final int cover_preview_width=0x7f07031e;
        /**
         * A digit leads again: '10_larger' (0x7f07031f) precedes 'exceptZh_larger', 'header' and
         * 'inZh_larger', which sort e, h, i.
         */
        public static final int custom_shortcut_text_size_10_larger=0x7f07031f;
        public static final int custom_shortcut_text_size_exceptZh_larger=0x7f070320;
        public static final int custom_shortcut_text_size_header=0x7f070321;
        public static final int custom_shortcut_text_size_inZh_larger=0x7f070322;
        /**
         * The singular 'deep_shortcut_' names take 0x7f070323 to 0x7f070325 before the plural
         * 'deep_shortcuts_' ones, because '_' sorts before 's'.
         */
        public static final int deep_shortcut_drag_handle_size=0x7f070323;
        public static final int deep_shortcut_drawable_padding=0x7f070324;
        public static final int deep_shortcut_icon_size=0x7f070325;
        public static final int deep_shortcuts_divider_width=0x7f070326;
        public static final int deep_shortcuts_elevation=0x7f070327;
        public static final int deep_shortcuts_start_drag_threshold=0x7f070328;
        public static final int deep_shortcuts_text_padding_start=0x7f070329;
        /**
         * Comes after the deep_ names because 'dee' sorts before 'def'. It comes before the
         * default_ names because 'def_' sorts before 'defa'. It takes 0x7f07032a.
         */
        public static final int def_drawer_elevation=0x7f07032a;
        public static final int default_activityview_height=0x7f07032b;
        public static final int default_activityview_width=0x7f07032c;
        public static final int default_cellLayout_width_for_widget_spanXY=0x7f07032d;
        public static final int default_dialog_corner_radius=0x7f07032e;
        /**
         * Takes 0x7f07032f. Despite the word default, nothing in this class uses it as a fallback
         * for other ids.
         */
        public static final int default_dimension=0x7f07032f;
        public static final int default_icon_bitmap_size=0x7f070330;
        public static final int deform_folder_icon_preview_height_offset=0x7f070331;
        public static final int deform_folder_icon_preview_width_offset=0x7f070332;
        public static final int deform_panel_icon_style_text_view_max_width=0x7f070333;
        public static final int deform_panel_icon_style_text_view_right_offset=0x7f070334;
        public static final int deform_panel_wallpaper_style_item_edge_margin=0x7f070335;
        public static final int deform_panel_wallpaper_style_item_height=0x7f070336;
        public static final int deform_target_text_width=0x7f070337;
        public static final int deform_target_zero_text_margin_left=0x7f070338;
        /**
         * 'deskA' gets 0x7f070339 and 'deskB' gets 0x7f07033a. The 'key_deskA' and 'key_deskB'
         * forms follow because 'd' sorts before 'k'.
         */
        public static final int deform_to_bottom_deskA=0x7f070339;
        public static final int deform_to_bottom_deskB=0x7f07033a;
        public static final int deform_to_bottom_key_deskA=0x7f07033b;
        public static final int deform_to_bottom_key_deskB=0x7f07033c;
        /**
         * The deformer_ names follow the deform_ ones because 'deform_' and 'deforme' first differ
         * at '_' versus 'e'. This field takes 0x7f07033d.
         */
        public static final int deformer_behavior_open_height=0x7f07033d;
        public static final int deformer_behavior_open_margin_top=0x7f07033e;
        public static final int deformer_behavior_open_width=0x7f07033f;
        public static final int deformer_behavior_scroll_text_height=0x7f070340;
        public static final int deformer_behavior_scroll_text_margin_top=0x7f070341;
        /**
         * The step_ names sort height, margin_top, then the number_ family, then textsize and
         * width. That puts 'step_number_width' at 0x7f07034a before 'step_textsize' at 0x7f07034b.
         */
        public static final int deformer_behavior_step_height=0x7f070342;
        public static final int deformer_behavior_step_margin_top=0x7f070343;
        public static final int deformer_behavior_step_number_height=0x7f070344;
        public static final int deformer_behavior_step_number_layout_height=0x7f070345;
        public static final int deformer_behavior_step_number_margin_end=0x7f070346;
        public static final int deformer_behavior_step_number_margin_right=0x7f070347;
        public static final int deformer_behavior_step_number_margin_top=0x7f070348;
        public static final int deformer_behavior_step_number_textsize=0x7f070349;
        public static final int deformer_behavior_step_number_width=0x7f07034a;
        public static final int deformer_behavior_step_textsize=0x7f07034b;
        public static final int deformer_behavior_step_width=0x7f07034c;
        public static final int deformer_behavior_text_page_scroll_offset=0x7f07034d;
        public static final int deformer_behavior_wallpaper_blackarea_height=0x7f07034e;
        public static final int deformer_behavior_wallpaper_board_height=0x7f07034f;
        public static final int deformer_behavior_wallpaper_board_margin_left=0x7f070350;
        public static final int deformer_behavior_wallpaper_board_margin_top=0x7f070351;
        public static final int deformer_behavior_wallpaper_board_width=0x7f070352;
        public static final int deformer_behavior_wallpaper_line_layout_height=0x7f070353;
        public static final int deformer_behavior_wallpaper_line_layout_margin_left_first=0x7f070354;
        public static final int deformer_behavior_wallpaper_line_layout_margin_left_second=0x7f070355;
        public static final int deformer_behavior_wallpaper_line_layout_margin_left_third=0x7f070356;
        public static final int deformer_behavior_wallpaper_line_layout_margin_top=0x7f070357;
        public static final int deformer_behavior_wallpaper_line_width=0x7f070358;
        public static final int deformer_behavior_wallpaper_pic_height=0x7f070359;
        public static final int deformer_behavior_wallpaper_pic_margin_left=0x7f07035a;
        public static final int deformer_behavior_wallpaper_pic_margin_top=0x7f07035b;
        public static final int deformer_behavior_wallpaper_pic_width=0x7f07035c;
        public static final int deformer_behavior_wallpaper_slide_icon_height=0x7f07035d;
        public static final int deformer_behavior_wallpaper_slide_icon_margin_left=0x7f07035e;
        public static final int deformer_behavior_wallpaper_slide_icon_margin_top=0x7f07035f;
        public static final int deformer_behavior_wallpaper_slide_icon_width=0x7f070360;
        public static final int deformer_behavior_wallpaper_slide_line_height=0x7f070361;
        public static final int deformer_behavior_wallpaper_slide_line_margin_left=0x7f070362;
        public static final int deformer_behavior_wallpaper_slide_line_margin_top=0x7f070363;
        public static final int deformer_behavior_wallpaper_slide_line_width=0x7f070364;
        /**
         * The daily target fields sort board_height, last_margin_left, margin_left,
         * middle_margin_left, then the number_ names. Position here follows spelling, not where an
         * item sits on screen.
         */
        public static final int deformer_behavior_wallpaper_step_daily_target_board_height=0x7f070365;
        public static final int deformer_behavior_wallpaper_step_daily_target_last_margin_left=0x7f070366;
        public static final int deformer_behavior_wallpaper_step_daily_target_margin_left=0x7f070367;
        public static final int deformer_behavior_wallpaper_step_daily_target_middle_margin_left=0x7f070368;
        public static final int deformer_behavior_wallpaper_step_daily_target_number_layout_height=0x7f070369;
        public static final int deformer_behavior_wallpaper_step_daily_target_number_margin_top=0x7f07036a;
        public static final int deformer_behavior_wallpaper_step_daily_target_number_width=0x7f07036b;
        public static final int deformer_behavior_wallpaper_step_daily_target_number_width_last=0x7f07036c;
        public static final int deformer_behavior_wallpaper_step_daily_textview_height=0x7f07036d;
        public static final int deformer_behavior_wallpaper_step_daily_textview_margin_left=0x7f07036e;
        public static final int deformer_behavior_wallpaper_step_daily_textview_margin_top=0x7f07036f;
        public static final int deformer_behavior_wallpaper_step_daily_textview_size=0x7f070370;
        public static final int deformer_behavior_wallpaper_step_daily_textview_width=0x7f070371;
        /**
         * The double desk names run from 0x7f070372. The first_icon_ fields precede height and
         * margin because 'f' sorts before 'h' and 'm'.
         */
        public static final int deformer_double_desk_board_first_icon_height=0x7f070372;
        public static final int deformer_double_desk_board_first_icon_margin_left=0x7f070373;
        public static final int deformer_double_desk_board_first_icon_margin_top=0x7f070374;
        public static final int deformer_double_desk_board_first_icon_text_height=0x7f070375;
        public static final int deformer_double_desk_board_first_icon_text_margin_left=0x7f070376;
        public static final int deformer_double_desk_board_first_icon_text_margin_top=0x7f070377;
        public static final int deformer_double_desk_board_first_icon_text_size=0x7f070378;
        public static final int deformer_double_desk_board_first_icon_text_width=0x7f070379;
        public static final int deformer_double_desk_board_first_icon_width=0x7f07037a;
        public static final int deformer_double_desk_board_height=0x7f07037b;
        public static final int deformer_double_desk_board_margin_left=0x7f07037c;
        public static final int deformer_double_desk_board_margin_top=0x7f07037d;
        public static final int deformer_double_desk_board_second_icon_height=0x7f07037e;
        public static final int deformer_double_desk_board_second_icon_text_margin_left=0x7f07037f;
        public static final int deformer_double_desk_board_second_icon_width=0x7f070380;
        public static final int deformer_double_desk_board_width=0x7f070381;
        public static final int deformer_double_desk_remove_height=0x7f070382;
        public static final int deformer_double_desk_remove_width=0x7f070383;
        /**
         * Starts the icon style board names at 0x7f070384. Within 'board_', 'current_' sorts
         * first, then height, margin, pic, text and 'unsupport_'.
         */
        public static final int deformer_icon_style_board_current_height=0x7f070384;
        public static final int deformer_icon_style_board_current_margin_left=0x7f070385;
        public static final int deformer_icon_style_board_current_margin_top=0x7f070386;
        public static final int deformer_icon_style_board_current_width=0x7f070387;
        public static final int deformer_icon_style_board_height=0x7f070388;
        public static final int deformer_icon_style_board_margin_left=0x7f070389;
        public static final int deformer_icon_style_board_margin_top=0x7f07038a;
        public static final int deformer_icon_style_board_pic_height=0x7f07038b;
        public static final int deformer_icon_style_board_pic_margin_left=0x7f07038c;
        public static final int deformer_icon_style_board_pic_margin_top=0x7f07038d;
        public static final int deformer_icon_style_board_pic_width=0x7f07038e;
        public static final int deformer_icon_style_board_text_height=0x7f07038f;
        public static final int deformer_icon_style_board_text_margin_left=0x7f070390;
        public static final int deformer_icon_style_board_text_margin_top=0x7f070391;
        public static final int deformer_icon_style_board_text_width=0x7f070392;
        public static final int deformer_icon_style_board_unsupport_height=0x7f070393;
        public static final int deformer_icon_style_board_unsupport_margin_left=0x7f070394;
        public static final int deformer_icon_style_board_unsupport_margin_top=0x7f070395;
        public static final int deformer_icon_style_board_unsupport_width=0x7f070396;
        public static final int deformer_icon_style_board_width=0x7f070397;
        public static final int deformer_icon_style_movebutton_explore=0x7f070398;
        public static final int deformer_icon_style_movebutton_height=0x7f070399;
        public static final int deformer_icon_style_movebutton_margintop=0x7f07039a;
        public static final int deformer_icon_style_movebutton_margintop_second=0x7f07039b;
        public static final int deformer_icon_style_pic_height=0x7f07039c;
        public static final int deformer_icon_style_pic_margin_left=0x7f07039d;
        public static final int deformer_icon_style_pic_margin_top=0x7f07039e;
        public static final int deformer_icon_style_pic_width=0x7f07039f;
        public static final int deformer_icon_style_support_text_height=0x7f0703a0;
        public static final int deformer_icon_style_support_text_margintopleft=0x7f0703a1;
        public static final int deformer_icon_style_support_text_width=0x7f0703a2;
        public static final int deformer_icon_style_text_current_height=0x7f0703a3;
        public static final int deformer_icon_style_text_current_margin_left=0x7f0703a4;
        public static final int deformer_icon_style_text_current_margin_top=0x7f0703a5;
        public static final int deformer_icon_style_text_current_width=0x7f0703a6;
        public static final int deformer_icon_style_text_height=0x7f0703a7;
        public static final int deformer_icon_style_text_margin_left=0x7f0703a8;
        public static final int deformer_icon_style_text_margin_top=0x7f0703a9;
        public static final int deformer_icon_style_text_size=0x7f0703aa;
        public static final int deformer_icon_style_text_unsupport_margin_left=0x7f0703ab;
        public static final int deformer_icon_style_text_unsupport_margin_top=0x7f0703ac;
        public static final int deformer_icon_style_text_width=0x7f0703ad;
        /**
         * Takes 0x7f0703ae. 'launcher_double' precedes 'launcher_new' because 'd' sorts before
         * 'n'.
         */
        public static final int deformer_launcher_double_desk_corner=0x7f0703ae;
        public static final int deformer_launcher_new_style_choose_text_height=0x7f0703af;
        public static final int deformer_launcher_new_style_choose_text_margin_left=0x7f0703b0;
        public static final int deformer_launcher_new_style_choose_text_margin_top=0x7f0703b1;
        public static final int deformer_launcher_new_style_choose_text_size=0x7f0703b2;
        public static final int deformer_launcher_new_style_choose_text_width=0x7f0703b3;
        public static final int deformer_launcher_new_style_classic_text_drawable_padding=0x7f0703b4;
        public static final int deformer_launcher_new_style_classic_text_size=0x7f0703b5;
        public static final int deformer_launcher_new_style_dot1_margin_start=0x7f0703b6;
        public static final int deformer_launcher_new_style_dot1_margin_top=0x7f0703b7;
        public static final int deformer_launcher_new_style_dot_height=0x7f0703b8;
        public static final int deformer_launcher_new_style_dot_width=0x7f0703b9;
        public static final int deformer_launcher_new_style_finish_text_height=0x7f0703ba;
        public static final int deformer_launcher_new_style_finish_text_margin_end=0x7f0703bb;
        public static final int deformer_launcher_new_style_finish_text_margin_left=0x7f0703bc;
        public static final int deformer_launcher_new_style_finish_text_margin_top=0x7f0703bd;
        public static final int deformer_launcher_new_style_finish_text_size=0x7f0703be;
        public static final int deformer_launcher_new_style_finish_text_width=0x7f0703bf;
        public static final int deformer_launcher_new_style_height=0x7f0703c0;
        public static final int deformer_launcher_new_style_icon_back_height=0x7f0703c1;
        public static final int deformer_launcher_new_style_icon_back_margin_left=0x7f0703c2;
        public static final int deformer_launcher_new_style_icon_back_margin_top=0x7f0703c3;
        public static final int deformer_launcher_new_style_icon_back_width=0x7f0703c4;
        public static final int deformer_launcher_new_style_image1_margin_start=0x7f0703c5;
        public static final int deformer_launcher_new_style_image2_margin_start=0x7f0703c6;
        public static final int deformer_launcher_new_style_image3_margin_start=0x7f0703c7;
        public static final int deformer_launcher_new_style_image_height=0x7f0703c8;
        public static final int deformer_launcher_new_style_image_margin_bottom=0x7f0703c9;
        public static final int deformer_launcher_new_style_image_width=0x7f0703ca;
        public static final int deformer_launcher_new_style_margin_top=0x7f0703cb;
        /**
         * 'radiobotton' sorts before 'radiobutton' because 'o' (111) precedes 'u' (117). Each name
         * keeps its own id, 0x7f0703cc and 0x7f0703cd, and code must use the spelling of the id it
         * wants.
         */
        public static final int deformer_launcher_new_style_radiobotton_margin_start=0x7f0703cc;
        public static final int deformer_launcher_new_style_radiobutton_height=0x7f0703cd;
        public static final int deformer_launcher_new_style_radiobutton_width=0x7f0703ce;
        public static final int deformer_launcher_new_style_radiogroup_margin_start=0x7f0703cf;
        public static final int deformer_launcher_new_style_radiogroup_margin_top=0x7f0703d0;
        public static final int deformer_launcher_new_style_radiogroup_margin_width=0x7f0703d1;
        public static final int deformer_launcher_new_style_remove_content_margin_start=0x7f0703d2;
        public static final int deformer_launcher_new_style_remove_content_margin_top=0x7f0703d3;
        public static final int deformer_launcher_new_style_remove_margin_start=0x7f0703d4;
        public static final int deformer_launcher_new_style_remove_margin_top=0x7f0703d5;
        public static final int deformer_launcher_new_style_remove_text_size_tips=0x7f0703d6;
        public static final int deformer_launcher_new_style_remove_text_size_title=0x7f0703d7;
        public static final int deformer_launcher_new_style_remove_title_margin_start=0x7f0703d8;
        public static final int deformer_launcher_new_style_remove_title_margin_top=0x7f0703d9;
        public static final int deformer_launcher_new_style_welcome_height=0x7f0703da;
        /**
         * Last of this run, at 0x7f0703db: low value 987, decimal 2131166171. From
         * child_toggle_msg_margin_bottom at 669, the run holds 319 fields, one id apart.
         */
        public static final int deformer_launcher_new_style_welcome_margin_start=0x7f0703db;

	// This file is an excerpt of a larger class. It declares a run of dimension resource
	// ID constants for menu, morph, and Material component sizes. It uses no other members.
	  public static final int medium_picked_badge_offsetX_hotSeat=0x7f070a14;
	  /**
	   * Comes after the offsetX_hotSeat field at 0x7f070a14 because 'medium_p' sorts before
	   * 'medium_w'. It takes 0x7f070a15, or 2581 in the low half.
	   */
	  public static final int medium_widget_padding_bottom_4_7=0x7f070a15;
	  public static final int medium_widget_padding_bottom_5_9=0x7f070a16;
	  public static final int medium_widget_padding_left_4_7=0x7f070a17;
	  public static final int medium_widget_padding_left_5_9=0x7f070a18;
	  public static final int medium_widget_padding_top_4_7=0x7f070a19;
	  public static final int medium_widget_padding_top_5_9=0x7f070a1a;
	  /**
	   * The plain radius sorts first. Each size word is followed by its '_5_9' form because '_'
	   * continues the shared prefix. The six ids run 0x7f070a1b to 0x7f070a20.
	   */
	  public static final int mellow_morph_anim_radius=0x7f070a1b;
	  public static final int mellow_morph_anim_radius_5_9=0x7f070a1c;
	  public static final int mellow_morph_anim_radius_medium=0x7f070a1d;
	  public static final int mellow_morph_anim_radius_medium_5_9=0x7f070a1e;
	  public static final int mellow_morph_anim_radius_small=0x7f070a1f;
	  public static final int mellow_morph_anim_radius_small_5_9=0x7f070a20;
	  /**
	   * menu_ follows mellow_ because 'mel' sorts before 'men'. The capital B inside 'slideBar'
	   * must be matched exactly to reach 0x7f070a21.
	   */
	  public static final int menu_all_app_letter_slideBar_margin_top=0x7f070a21;
	  public static final int menu_container_marginbottom_nav_key=0x7f070a22;
	  /**
	   * Each tip measure sorts before its digit-suffixed form, as in 'corner' then 'corner46'.
	   * 'margin_top', '_46' and '_59' take 0x7f070a26 to 0x7f070a28.
	   */
	  public static final int menu_drag_shadow_tip_corner=0x7f070a23;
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
	   * The name says scale, but the field holds only the id 0x7f070a2d. No factor is stored in
	   * this class.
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
	  /**
	   * 'max' sorts before 'min', so the two max_ bounds (0x7f070a37, 0x7f070a38) precede the two
	   * min_ ones (0x7f070a39, 0x7f070a3a). Within each pair, height precedes width.
	   */
	  public static final int menu_item_preview_max_height=0x7f070a37;
	  public static final int menu_item_preview_max_width=0x7f070a38;
	  public static final int menu_item_preview_min_height=0x7f070a39;
	  public static final int menu_item_preview_min_width=0x7f070a3a;
	  public static final int menu_item_preview_size=0x7f070a3b;
	  public static final int menu_item_title_bottom_margin=0x7f070a3c;
	  public static final int menu_mode_page_space=0x7f070a3d;
	  public static final int menu_mode_page_space_5x6=0x7f070a3e;
	  public static final int menu_mode_top_padding=0x7f070a3f;
	  public static final int menu_scroll_effect_tv_margin_top=0x7f070a40;
	  public static final int menu_widget_bg_size=0x7f070a41;
	  public static final int menu_widget_bg_top_margin=0x7f070a42;
	  public static final int menu_widget_bg_width=0x7f070a43;
	  public static final int menu_widget_name_text_size=0x7f070a44;
	  public static final int menu_widget_tv_margin_top=0x7f070a45;
	  /**
	   * merge_ follows menu_ because 'men' sorts before 'mer'. The x and y translations take
	   * 0x7f070a46 and 0x7f070a47.
	   */
	  public static final int merge_icon_translation_x=0x7f070a46;
	  public static final int merge_icon_translation_y=0x7f070a47;
	  public static final int min_background_size=0x7f070a48;
	  public static final int min_pop_width=0x7f070a49;
	  public static final int min_week_text_size=0x7f070a4a;
	  public static final int more_widget_rect_height=0x7f070a4b;
	  public static final int more_widget_rect_margin_top=0x7f070a4c;
	  public static final int more_widget_text_size=0x7f070a4d;
	  /**
	   * morph_anim_radius (0x7f070a51) and mellow_morph_anim_radius (0x7f070a1b) share a tail but
	   * are separate ids. Code must name the exact field it means.
	   */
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
	  /**
	   * The mellow and rectangle radii each take _4_7 before _5_9. '_4_7_vs' sits between them at
	   * 0x7f070a66 because '_' sorts before '5'... rather, it extends the '_4_7' prefix and so
	   * follows it.
	   */
	  public static final int morph_widget_mellow_radius_4_7=0x7f070a63;
	  public static final int morph_widget_mellow_radius_5_9=0x7f070a64;
	  public static final int morph_widget_rectangle_radius_4_7=0x7f070a65;
	  public static final int morph_widget_rectangle_radius_4_7_vs=0x7f070a66;
	  public static final int morph_widget_rectangle_radius_5_9=0x7f070a67;
	  /**
	   * The speed names sort fast, slow, somewhat_fast, very_slow and take 0x7f070a69 to
	   * 0x7f070a6c. Their order is alphabetical, not an ordering by speed.
	   */
	  public static final int motion_pause_detector_min_displacement_from_app=0x7f070a68;
	  public static final int motion_pause_detector_speed_fast=0x7f070a69;
	  public static final int motion_pause_detector_speed_slow=0x7f070a6a;
	  public static final int motion_pause_detector_speed_somewhat_fast=0x7f070a6b;
	  public static final int motion_pause_detector_speed_very_slow=0x7f070a6c;
	  public static final int moveboolbutton_bg_off_height=0x7f070a6d;
	  public static final int moveboolbutton_bg_off_width=0x7f070a6e;
	  public static final int moveboolbutton_bg_on_height=0x7f070a6f;
	  /**
	   * Only the end of the word differs: 'beginX' (0x7f070a70) precedes 'endX' (0x7f070a71)
	   * because 'b' sorts before 'e'.
	   */
	  public static final int moveboolbutton_radius_beginX=0x7f070a70;
	  public static final int moveboolbutton_radius_endX=0x7f070a71;
	  public static final int moveboolbutton_ring_size_outer=0x7f070a72;
	  public static final int moveboolbutton_thumb_maxR=0x7f070a73;
	  public static final int moveboolbutton_thumb_minR=0x7f070a74;
	  public static final int moveboolbutton_thumb_off_feedback_radius=0x7f070a75;
	  public static final int moveboolbutton_thumb_on_feedback_radius=0x7f070a76;
	  /**
	   * The mtrl_ names follow moveboolbutton_ because 'mov' and 'mtr' first differ at 'o' (111)
	   * versus 't' (116). This one takes 0x7f070a77.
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
	   * Upper-case 'O' (79) sorts before '_' (95). So 'fabOffsetEndMode' at 0x7f070a84 precedes
	   * 'fab_bottom_margin' at 0x7f070a85.
	   */
	  public static final int mtrl_bottomappbar_fabOffsetEndMode=0x7f070a84;
	  public static final int mtrl_bottomappbar_fab_bottom_margin=0x7f070a85;
	  public static final int mtrl_bottomappbar_fab_cradle_margin=0x7f070a86;
	  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius=0x7f070a87;
	  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset=0x7f070a88;
	  public static final int mtrl_bottomappbar_height=0x7f070a89;
	  /**
	   * The mtrl_btn_ names run from 0x7f070a8a to 0x7f070aa1. 'mtrl_btn_z' comes last because 'z'
	   * follows every other starting letter used in the group.
	   */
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
	  /**
	   * The calendar names take 0x7f070aa2 to 0x7f070acb. The action_ fields lead because 'a' is
	   * their lowest starting letter.
	   */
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
	  /**
	   * Takes 0x7f070abf. The lone 'l' in the name is kept as written; only its exact spelling
	   * reaches this id.
	   */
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
	  /**
	   * The card names sort checked_icon_margin, checked_icon_size, corner_radius, dragged_z,
	   * elevation, spacing. They take 0x7f070acc to 0x7f070ad1.
	   */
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
	  /**
	   * 'end_padding' is a prefix of 'end_padding_icon', so it takes 0x7f070add and the icon form
	   * takes 0x7f070ade. The start pair repeats this at 0x7f070ae3 and 0x7f070ae4.
	   */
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
	  /**
	   * The mtrl_fab_ names follow mtrl_extended_fab_ because 'e' sorts before 'f'. This one takes
	   * 0x7f070ae9.
	   */
	  public static final int mtrl_fab_elevation=0x7f070ae9;
	  public static final int mtrl_fab_min_touch_target=0x7f070aea;
	  public static final int mtrl_fab_translation_z_hovered_focused=0x7f070aeb;
	  public static final int mtrl_fab_translation_z_pressed=0x7f070aec;
	  /**
	   * The names say alpha, but each field is an id. 'high_' sorts before 'large_', which sorts
	   * before 'low_'. That is why mtrl_large_touch_target (0x7f070af1) sits between the two
	   * ripple sets.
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
	  /**
	   * The navigation rail names sort active_text_size, compact_width, default_width and so on
	   * through text_size. They take 0x7f070aff to 0x7f070b07, crossing 0x7f070aff into
	   * 0x7f070b00.
	   */
	  public static final int mtrl_navigation_rail_active_text_size=0x7f070aff;
	  public static final int mtrl_navigation_rail_compact_width=0x7f070b00;
	  public static final int mtrl_navigation_rail_default_width=0x7f070b01;
	  public static final int mtrl_navigation_rail_elevation=0x7f070b02;
	  public static final int mtrl_navigation_rail_icon_margin=0x7f070b03;
	  public static final int mtrl_navigation_rail_icon_size=0x7f070b04;
	  public static final int mtrl_navigation_rail_margin=0x7f070b05;
	  public static final int mtrl_navigation_rail_text_bottom_margin=0x7f070b06;
	  public static final int mtrl_navigation_rail_text_size=0x7f070b07;
	  /**
	   * Each circular inset and size lists its plain form first, then extra_small, medium and
	   * small. So inset_small at 0x7f070b0b comes before radius at 0x7f070b0c.
	   */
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
	  /**
	   * 'large' sorts before 'medium', which sorts before 'small', so the three component corner
	   * sizes take 0x7f070b16, 0x7f070b17 and 0x7f070b18.
	   */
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
	  /**
	   * The alpha in the name describes a resource; the field holds the id 0x7f070b23. The
	   * snackbar names sort action, background_corner, background_overlay, margin, message,
	   * padding.
	   */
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
	  /**
	   * Capitals inside the tooltip names sort below lower case: 'minHeight' ('H' 72) precedes
	   * 'minWidth' ('W' 87). The tooltip ids run 0x7f070b34 to 0x7f070b38.
	   */
	  public static final int mtrl_tooltip_arrowSize=0x7f070b34;
	  public static final int mtrl_tooltip_cornerSize=0x7f070b35;
	  public static final int mtrl_tooltip_minHeight=0x7f070b36;
	  public static final int mtrl_tooltip_minWidth=0x7f070b37;
	  public static final int mtrl_tooltip_padding=0x7f070b38;
	  public static final int mtrl_transition_shared_axis_slide_distance=0x7f070b39;
	  /**
	   * multi_ follows mtrl_ because 'mt' sorts before 'mu'. This field takes 0x7f070b3a.
	   */
	  public static final int multi_screen_user_folder_layer_offset_y=0x7f070b3a;
	  public static final int multi_window_back_workspace_padding_top=0x7f070b3b;
	  /**
	   * The two long bottom margin names differ only at the end. 'bars' sorts before 'keys',
	   * giving 0x7f070b3c and 0x7f070b3d.
	   */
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
	   * Last of this run, at 0x7f070b4d: low value 2893, decimal 2131168077. 'task_card' precedes
	   * 'task_divider' because 'c' sorts before 'd'.
	   */
	  public static final int multi_window_task_divider_size=0x7f070b4d;

  /**
   * Opens this run at 0x7f070db3: low value 3507, decimal 2131168691. The '_57' suffix is part of
   * the identifier, not a value.
   */
  public static final int shortcut_app_zone_padding_top_with_virtual_keys_57=0x7f070db3;
  public static final int shortcut_app_zone_reflection_margin_top=0x7f070db4;
  public static final int shortcut_app_zone_title_margin_top=0x7f070db5;
  public static final int shortcut_preview_padding_left=0x7f070db6;
  public static final int shortcut_preview_padding_right=0x7f070db7;
  /**
   * Takes 0x7f070db8. The next field, shortcut_service_icon_margin_top_offset, is 0x7f070db9;
   * documentation comments take no id and do not shift the numbering.
   */
  public static final int shortcut_preview_padding_top=0x7f070db8;
  /**  services shortcut icon distance with top content in each tab 
 */
  public static final int shortcut_service_icon_margin_top_offset=0x7f070db9;
  /**  services shortcut_top_sub_title offset to title 
 */
  public static final int shortcut_service_icon_sub_title_offset=0x7f070dba;
  /**  service shortcut_top_sub_title font size 
 */
  public static final int shortcut_service_icon_sub_title_size=0x7f070dbb;
  /**  services shortcut_top_title offset to icon 
 */
  public static final int shortcut_service_icon_title_offset=0x7f070dbc;
  /**  services shortcut_top_title font size 
 */
  public static final int shortcut_service_icon_title_size=0x7f070dbd;
  /**
   * simple_ follows the shortcut_service_ names at 0x7f070dbd because 'sh' sorts before 'si'. The
   * '_2800_1260' form precedes '_default_square' because digits sort before letters.
   */
  public static final int simple_app_icon_size=0x7f070dbe;
  public static final int simple_app_icon_size_2800_1260=0x7f070dbf;
  public static final int simple_app_icon_size_default_square=0x7f070dc0;
  public static final int simple_folder_edit_title_margin=0x7f070dc1;
  public static final int simple_folder_title_input_clear_right=0x7f070dc2;
  public static final int simple_folder_title_input_clear_width=0x7f070dc3;
  public static final int simple_folder_title_size=0x7f070dc4;
  /**
   * 'simple_function_unit_width' is a prefix of the following name, so it takes 0x7f070dc5 and the
   * longer name takes 0x7f070dc6.
   */
  public static final int simple_function_unit_width=0x7f070dc5;
  public static final int simple_function_unit_width_margin_start=0x7f070dc6;
  public static final int simple_icon_small_top_offset=0x7f070dc7;
  public static final int simple_image_function_width=0x7f070dc8;
  public static final int simple_ll_function_layout_height=0x7f070dc9;
  public static final int simple_ll_function_layout_margin_start=0x7f070dca;
  public static final int simple_origin_folder_title_width=0x7f070dcb;
  /**
   * The settings names group by view kind in letter order: button, iv_, rb_, tv_. 'iv_one_' comes
   * before 'iv_two_' because 'o' sorts before 't'.
   */
  public static final int simple_settings_button_margin_top=0x7f070dcc;
  public static final int simple_settings_button_min_width=0x7f070dcd;
  public static final int simple_settings_iv_content_height=0x7f070dce;
  public static final int simple_settings_iv_content_margin_start=0x7f070dcf;
  public static final int simple_settings_iv_content_width=0x7f070dd0;
  public static final int simple_settings_iv_one_height=0x7f070dd1;
  public static final int simple_settings_iv_one_margin_top=0x7f070dd2;
  public static final int simple_settings_iv_one_width=0x7f070dd3;
  public static final int simple_settings_iv_two_width=0x7f070dd4;
  public static final int simple_settings_rb_content_margin_top=0x7f070dd5;
  public static final int simple_settings_tv_content_margin_top=0x7f070dd6;
  public static final int simple_settings_tv_content_size=0x7f070dd7;
  public static final int simple_settings_tv_tips_margin_start=0x7f070dd8;
  public static final int simple_settings_tv_tips_margin_top=0x7f070dd9;
  public static final int simple_settings_tv_tips_size=0x7f070dda;
  public static final int simple_size_width_gap=0x7f070ddb;
  public static final int simple_style_popup_offset_y=0x7f070ddc;
  /**
   * Follows simple_ because 'sim' sorts before 'sin', and precedes the size_xxhdpi_ group because
   * 'sin' sorts before 'siz'. It takes 0x7f070ddd.
   */
  public static final int single_all_widget_icon_height=0x7f070ddd;
  /**
   * Despite '0px' in its name, this field's value is 0x7f070dde, decimal 2131168734, never zero.
   * It must be treated as an id like any other here.
   */
  public static final int size_xxhdpi_0px=0x7f070dde;
  /**
   * String order again: '1008px' sorts before '100px' because '8' (56) precedes 'p' (112). So this
   * field gets 0x7f070ddf and '100px' gets 0x7f070de0.
   */
  public static final int size_xxhdpi_1008px=0x7f070ddf;
  public static final int size_xxhdpi_100px=0x7f070de0;
  public static final int size_xxhdpi_102px=0x7f070de1;
  public static final int size_xxhdpi_103px=0x7f070de2;
  public static final int size_xxhdpi_104px=0x7f070de3;
  public static final int size_xxhdpi_105px=0x7f070de4;
  public static final int size_xxhdpi_108px=0x7f070de5;
  public static final int size_xxhdpi_109px=0x7f070de6;
  /**
   * '10px' lands after '109px' (0x7f070de6) at 0x7f070de7, because 'p' sorts after the digit '9'.
   * Looking a size up by value order would go wrong.
   */
  public static final int size_xxhdpi_10px=0x7f070de7;
  public static final int size_xxhdpi_111px=0x7f070de8;
  public static final int size_xxhdpi_114px=0x7f070de9;
  public static final int size_xxhdpi_116px=0x7f070dea;
  public static final int size_xxhdpi_117px=0x7f070deb;
  public static final int size_xxhdpi_11px=0x7f070dec;
  public static final int size_xxhdpi_126px=0x7f070ded;
  public static final int size_xxhdpi_128px=0x7f070dee;
  public static final int size_xxhdpi_12px=0x7f070def;
  public static final int size_xxhdpi_130px=0x7f070df0;
  public static final int size_xxhdpi_131px=0x7f070df1;
  public static final int size_xxhdpi_132px=0x7f070df2;
  public static final int size_xxhdpi_134px=0x7f070df3;
  public static final int size_xxhdpi_135px=0x7f070df4;
  public static final int size_xxhdpi_137px=0x7f070df5;
  public static final int size_xxhdpi_138px=0x7f070df6;
  public static final int size_xxhdpi_13px=0x7f070df7;
  public static final int size_xxhdpi_140px=0x7f070df8;
  public static final int size_xxhdpi_141px=0x7f070df9;
  public static final int size_xxhdpi_142px=0x7f070dfa;
  public static final int size_xxhdpi_143px=0x7f070dfb;
  public static final int size_xxhdpi_144px=0x7f070dfc;
  public static final int size_xxhdpi_146px=0x7f070dfd;
  public static final int size_xxhdpi_14px=0x7f070dfe;
  public static final int size_xxhdpi_150px=0x7f070dff;
  public static final int size_xxhdpi_152px=0x7f070e00;
  public static final int size_xxhdpi_153px=0x7f070e01;
  public static final int size_xxhdpi_156px=0x7f070e02;
  public static final int size_xxhdpi_15px=0x7f070e03;
  /**
   * Extends the plain '15px' name (0x7f070e03), so it follows it at 0x7f070e04. The suffix words
   * form part of one identifier.
   */
  public static final int size_xxhdpi_15px_47_big_5_open_no_bg_gap=0x7f070e04;
  public static final int size_xxhdpi_160px=0x7f070e05;
  public static final int size_xxhdpi_162px=0x7f070e06;
  public static final int size_xxhdpi_164px=0x7f070e07;
  public static final int size_xxhdpi_166px=0x7f070e08;
  public static final int size_xxhdpi_168px=0x7f070e09;
  /**
   * The medium and small forms of '168px_47' follow the plain '168px' at 0x7f070e09 and take
   * 0x7f070e0a and 0x7f070e0b, with 'm' before 's'.
   */
  public static final int size_xxhdpi_168px_47_medium_5_open_no_bg=0x7f070e0a;
  public static final int size_xxhdpi_168px_47_small_5_open_no_bg=0x7f070e0b;
  public static final int size_xxhdpi_16px=0x7f070e0c;
  public static final int size_xxhdpi_16px_47_big_4_open_no_bg_gap=0x7f070e0d;
  public static final int size_xxhdpi_172px=0x7f070e0e;
  public static final int size_xxhdpi_174px=0x7f070e0f;
  public static final int size_xxhdpi_174px_47_big_5_open_no_bg=0x7f070e10;
  public static final int size_xxhdpi_176px=0x7f070e11;
  public static final int size_xxhdpi_178px=0x7f070e12;
  public static final int size_xxhdpi_17px=0x7f070e13;
  public static final int size_xxhdpi_180px=0x7f070e14;
  public static final int size_xxhdpi_182px=0x7f070e15;
  public static final int size_xxhdpi_184px=0x7f070e16;
  public static final int size_xxhdpi_186px=0x7f070e17;
  public static final int size_xxhdpi_186px_59_big_5_open_no_bg=0x7f070e18;
  public static final int size_xxhdpi_188px_47_small_4_open_no_bg=0x7f070e19;
  public static final int size_xxhdpi_18px=0x7f070e1a;
  public static final int size_xxhdpi_18px_47_5_withx_close_has_bg_left=0x7f070e1b;
  public static final int size_xxhdpi_190px=0x7f070e1c;
  public static final int size_xxhdpi_192px=0x7f070e1d;
  public static final int size_xxhdpi_194px=0x7f070e1e;
  public static final int size_xxhdpi_197px=0x7f070e1f;
  public static final int size_xxhdpi_198px=0x7f070e20;
  public static final int size_xxhdpi_19px=0x7f070e21;
  public static final int size_xxhdpi_203px=0x7f070e22;
  public static final int size_xxhdpi_204px=0x7f070e23;
  public static final int size_xxhdpi_20px=0x7f070e24;
  public static final int size_xxhdpi_210px=0x7f070e25;
  public static final int size_xxhdpi_210px_47_medium_4_open_no_bg=0x7f070e26;
  public static final int size_xxhdpi_213px=0x7f070e27;
  public static final int size_xxhdpi_216px=0x7f070e28;
  public static final int size_xxhdpi_21px=0x7f070e29;
  public static final int size_xxhdpi_21px_47_medium_5_open_no_bg_gap=0x7f070e2a;
  public static final int size_xxhdpi_21px_47_small_5_open_no_bg_gap=0x7f070e2b;
  public static final int size_xxhdpi_222px=0x7f070e2c;
  public static final int size_xxhdpi_224px_47_big_4_open_no_bg=0x7f070e2d;
  public static final int size_xxhdpi_225px=0x7f070e2e;
  public static final int size_xxhdpi_226px=0x7f070e2f;
  public static final int size_xxhdpi_228px=0x7f070e30;
  /**
   * '22_5px' precedes '22px' because '_' (95) sorts before 'p' (112). They take 0x7f070e31 and
   * 0x7f070e32.
   */
  public static final int size_xxhdpi_22_5px=0x7f070e31;
  public static final int size_xxhdpi_22px=0x7f070e32;
  public static final int size_xxhdpi_231px=0x7f070e33;
  public static final int size_xxhdpi_234px=0x7f070e34;
  public static final int size_xxhdpi_236px=0x7f070e35;
  public static final int size_xxhdpi_237px=0x7f070e36;
  public static final int size_xxhdpi_23px=0x7f070e37;
  public static final int size_xxhdpi_240px=0x7f070e38;
  public static final int size_xxhdpi_246px=0x7f070e39;
  public static final int size_xxhdpi_249px=0x7f070e3a;
  public static final int size_xxhdpi_24px=0x7f070e3b;
  public static final int size_xxhdpi_252px=0x7f070e3c;
  public static final int size_xxhdpi_258px=0x7f070e3d;
  public static final int size_xxhdpi_25px=0x7f070e3e;
  public static final int size_xxhdpi_264px=0x7f070e3f;
  public static final int size_xxhdpi_267px=0x7f070e40;
  public static final int size_xxhdpi_26px=0x7f070e41;
  public static final int size_xxhdpi_270px=0x7f070e42;
  public static final int size_xxhdpi_272px=0x7f070e43;
  public static final int size_xxhdpi_273px=0x7f070e44;
  public static final int size_xxhdpi_27px=0x7f070e45;
  public static final int size_xxhdpi_285px=0x7f070e46;
  public static final int size_xxhdpi_28px=0x7f070e47;
  /**
   * '2px' comes after '28px' (0x7f070e47) at 0x7f070e48. The 'p' after the single digit sorts
   * above any second digit.
   */
  public static final int size_xxhdpi_2px=0x7f070e48;
  public static final int size_xxhdpi_30px=0x7f070e49;
  public static final int size_xxhdpi_30px_47_close_has_bg_bg_background=0x7f070e4a;
  public static final int size_xxhdpi_30px_47_medium_4_open_no_bg_gap=0x7f070e4b;
  public static final int size_xxhdpi_32px=0x7f070e4c;
  public static final int size_xxhdpi_33px=0x7f070e4d;
  public static final int size_xxhdpi_34px=0x7f070e4e;
  public static final int size_xxhdpi_35px=0x7f070e4f;
  public static final int size_xxhdpi_35px_47_4_withx_close_has_bg_left=0x7f070e50;
  public static final int size_xxhdpi_36px=0x7f070e51;
  public static final int size_xxhdpi_36px_59_4_5_open_no_bg_bottom=0x7f070e52;
  public static final int size_xxhdpi_36px_59_5_close_has_bg_left=0x7f070e53;
  public static final int size_xxhdpi_36px_59_5_open_no_bg_left=0x7f070e54;
  public static final int size_xxhdpi_36px_59_small_5_close_has_bg_bottom=0x7f070e55;
  public static final int size_xxhdpi_38px=0x7f070e56;
  public static final int size_xxhdpi_38px_47_big_5_close_has_bg_left=0x7f070e57;
  public static final int size_xxhdpi_396px=0x7f070e58;
  public static final int size_xxhdpi_39px=0x7f070e59;
  public static final int size_xxhdpi_39px_47_withx_close_has_bg_bottom=0x7f070e5a;
  public static final int size_xxhdpi_39px_59_big_medium_5_close_has_bg_bottom=0x7f070e5b;
  /**
   * '3px' at 0x7f070e5c follows every '39px' form, for the same reason that '2px' follows the 28
   * names.
   */
  public static final int size_xxhdpi_3px=0x7f070e5c;
  public static final int size_xxhdpi_40px=0x7f070e5d;
  public static final int size_xxhdpi_41px=0x7f070e5e;
  public static final int size_xxhdpi_42px=0x7f070e5f;
  public static final int size_xxhdpi_42px_47_big_5_open_no_bg_bottom=0x7f070e60;
  public static final int size_xxhdpi_42px_47_big_5_open_no_bg_left=0x7f070e61;
  public static final int size_xxhdpi_42px_47_medium_5_open_no_bg_bottom=0x7f070e62;
  public static final int size_xxhdpi_42px_47_medium_5_open_no_bg_left=0x7f070e63;
  public static final int size_xxhdpi_42px_47_small_5_open_no_bg_bottom=0x7f070e64;
  public static final int size_xxhdpi_42px_47_small_5_open_no_bg_left=0x7f070e65;
  public static final int size_xxhdpi_438px=0x7f070e66;
  public static final int size_xxhdpi_43px=0x7f070e67;
  public static final int size_xxhdpi_444px=0x7f070e68;
  public static final int size_xxhdpi_447px=0x7f070e69;
  public static final int size_xxhdpi_44px=0x7f070e6a;
  public static final int size_xxhdpi_44px_47_medium_5_close_has_bg_left=0x7f070e6b;
  public static final int size_xxhdpi_45px=0x7f070e6c;
  public static final int size_xxhdpi_46px=0x7f070e6d;
  public static final int size_xxhdpi_48px=0x7f070e6e;
  public static final int size_xxhdpi_4px=0x7f070e6f;
  public static final int size_xxhdpi_50px=0x7f070e70;
  public static final int size_xxhdpi_519px=0x7f070e71;
  public static final int size_xxhdpi_51px=0x7f070e72;
  public static final int size_xxhdpi_51px_4_close_has_bg_bottom=0x7f070e73;
  public static final int size_xxhdpi_51px_59_4_big_open_no_bg_left=0x7f070e74;
  public static final int size_xxhdpi_52px=0x7f070e75;
  public static final int size_xxhdpi_52px_47_small_4_open_no_bg_gap=0x7f070e76;
  public static final int size_xxhdpi_52px_47_small_5_close_has_bg_left=0x7f070e77;
  /**
   * 'size_xxhdpi_52x' follows the '52px' names because 'x' (120) sorts after 'p' (112). It is a
   * separate identifier at 0x7f070e78.
   */
  public static final int size_xxhdpi_52x=0x7f070e78;
  public static final int size_xxhdpi_54px=0x7f070e79;
  public static final int size_xxhdpi_54px_59_4_small_open_no_bg_left=0x7f070e7a;
  public static final int size_xxhdpi_55px=0x7f070e7b;
  public static final int size_xxhdpi_57px=0x7f070e7c;
  public static final int size_xxhdpi_58px=0x7f070e7d;
  public static final int size_xxhdpi_5px=0x7f070e7e;
  public static final int size_xxhdpi_60px=0x7f070e7f;
  public static final int size_xxhdpi_60px_47_4_close_has_bg_left=0x7f070e80;
  public static final int size_xxhdpi_60px_47_big_4_open_no_bg_bottom=0x7f070e81;
  public static final int size_xxhdpi_60px_47_big_4_open_no_bg_left=0x7f070e82;
  public static final int size_xxhdpi_60px_47_medium_4_open_no_bg_bottom=0x7f070e83;
  public static final int size_xxhdpi_60px_47_medium_4_open_no_bg_left=0x7f070e84;
  public static final int size_xxhdpi_60px_47_small_4_open_no_bg_bottom=0x7f070e85;
  public static final int size_xxhdpi_60px_47_small_4_open_no_bg_left=0x7f070e86;
  public static final int size_xxhdpi_60px_59_4_medium_open_no_bg_left=0x7f070e87;
  public static final int size_xxhdpi_62px=0x7f070e88;
  /**
   * '62x' follows '62px' (0x7f070e88) at 0x7f070e89. Only the dropped 'p' separates the two names.
   */
  public static final int size_xxhdpi_62x=0x7f070e89;
  public static final int size_xxhdpi_63px=0x7f070e8a;
  public static final int size_xxhdpi_64px=0x7f070e8b;
  public static final int size_xxhdpi_66px=0x7f070e8c;
  public static final int size_xxhdpi_678px=0x7f070e8d;
  public static final int size_xxhdpi_67px=0x7f070e8e;
  public static final int size_xxhdpi_69px=0x7f070e8f;
  public static final int size_xxhdpi_6px=0x7f070e90;
  public static final int size_xxhdpi_6px_59_big_5_open_no_bg_gap=0x7f070e91;
  public static final int size_xxhdpi_70px=0x7f070e92;
  public static final int size_xxhdpi_71px=0x7f070e93;
  public static final int size_xxhdpi_72px=0x7f070e94;
  public static final int size_xxhdpi_74px=0x7f070e95;
  public static final int size_xxhdpi_75px=0x7f070e96;
  public static final int size_xxhdpi_76px=0x7f070e97;
  public static final int size_xxhdpi_78px=0x7f070e98;
  public static final int size_xxhdpi_7px=0x7f070e99;
  public static final int size_xxhdpi_81px=0x7f070e9a;
  public static final int size_xxhdpi_83px=0x7f070e9b;
  public static final int size_xxhdpi_84px=0x7f070e9c;
  public static final int size_xxhdpi_87px=0x7f070e9d;
  public static final int size_xxhdpi_88px=0x7f070e9e;
  public static final int size_xxhdpi_89px=0x7f070e9f;
  public static final int size_xxhdpi_8px=0x7f070ea0;
  public static final int size_xxhdpi_90px=0x7f070ea1;
  public static final int size_xxhdpi_91px=0x7f070ea2;
  public static final int size_xxhdpi_93px=0x7f070ea3;
  /**
   * The large sizes sort 954px, 960px, 96px, 972px and so on. That places '96px' at 0x7f070ea6,
   * between '960px' at 0x7f070ea5 and '972px' at 0x7f070ea7.
   */
  public static final int size_xxhdpi_954px=0x7f070ea4;
  public static final int size_xxhdpi_960px=0x7f070ea5;
  public static final int size_xxhdpi_96px=0x7f070ea6;
  public static final int size_xxhdpi_972px=0x7f070ea7;
  public static final int size_xxhdpi_984px=0x7f070ea8;
  public static final int size_xxhdpi_996px=0x7f070ea9;
  public static final int size_xxhdpi_99px=0x7f070eaa;
  /**
   * Last of the size_xxhdpi_ group, at 0x7f070eab. '9px' comes after '99px' because 'p' sorts
   * after '9'.
   */
  public static final int size_xxhdpi_9px=0x7f070eab;
  /**
   * slide_ follows size_ because 'si' sorts before 'sl'. '5x6_offset' precedes the plain 'offset'
   * form because '5' sorts before 'o'. They take 0x7f070eac and 0x7f070ead.
   */
  public static final int slide_up_y_5x6_offset=0x7f070eac;
  public static final int slide_up_y_offset=0x7f070ead;
  /**
   * The slider_ names follow slide_up_ because 'slide_' and 'slider' first differ at '_' versus
   * 'r'. This one takes 0x7f070eae.
   */
  public static final int slider_indicator_bottom_with_drawer_bar_offset=0x7f070eae;
  public static final int slider_indicator_bottom_with_drawer_key_offset=0x7f070eaf;
  public static final int slider_indicator_height=0x7f070eb0;
  public static final int slider_indicator_margin_bottom=0x7f070eb1;
  public static final int slider_indicator_margin_bottom_392dp=0x7f070eb2;
  public static final int slider_indicator_margin_bottom_bar=0x7f070eb3;
  public static final int slider_indicator_margin_bottom_key=0x7f070eb4;
  public static final int slider_indicator_margin_bottom_simple=0x7f070eb5;
  public static final int slider_indicator_margin_button=0x7f070eb6;
  public static final int slider_indicator_margin_top=0x7f070eb7;
  public static final int slider_indicator_margin_top_22To9=0x7f070eb8;
  public static final int slider_indicator_margin_top_392dp=0x7f070eb9;
  public static final int slider_indicator_margin_top_origin_folder=0x7f070eba;
  public static final int slider_indicator_margin_top_origin_folder_34=0x7f070ebb;
  public static final int slider_indicator_margin_top_widgetdetail=0x7f070ebc;
  public static final int slider_indicator_margin_top_widgetdetail_half=0x7f070ebd;
  /**
   * The joined 'marginbottom' names sort after every 'margin_' name because '_' (95) precedes 'b'
   * (98). This one takes 0x7f070ebe.
   */
  public static final int slider_indicator_marginbottom=0x7f070ebe;
  public static final int slider_indicator_marginbottom_landscape=0x7f070ebf;
  public static final int slider_indicator_marginbottom_with_drawer_bar=0x7f070ec0;
  public static final int slider_indicator_marginbottom_with_drawer_bar_offset=0x7f070ec1;
  public static final int slider_indicator_marginbottom_with_drawer_key_offset=0x7f070ec2;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide=0x7f070ec3;
  /**
   * The '_45', '_56', '_57' and '_57_offset' forms follow the plain hide name in digit order. They
   * take 0x7f070ec4 through 0x7f070ec7.
   */
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_45=0x7f070ec4;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_56=0x7f070ec5;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_57=0x7f070ec6;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_57_offset=0x7f070ec7;
  public static final int slider_indicator_marginbottom_with_virtual_keys=0x7f070ec8;
  public static final int slider_indicator_marginbottom_with_virtual_keys_45=0x7f070ec9;
  public static final int slider_indicator_marginbottom_with_virtual_keys_56=0x7f070eca;
  public static final int slider_indicator_marginbottom_with_virtual_keys_57=0x7f070ecb;
  public static final int slider_indicator_marginbottom_with_virtual_keys_57_offset=0x7f070ecc;
  /**
   * 'multimode' comes after '_57_offset' because digits sort before letters. It takes 0x7f070ecd,
   * the last of the marginbottom names.
   */
  public static final int slider_indicator_marginbottom_with_virtual_keys_multimode=0x7f070ecd;
  public static final int slider_indicator_offset=0x7f070ece;
  public static final int slider_indicator_offset_with_virtual_bar_hide=0x7f070ecf;
  public static final int slider_indicator_offset_with_virtual_bar_hide_45=0x7f070ed0;
  public static final int slider_indicator_offset_with_virtual_bar_hide_56=0x7f070ed1;
  public static final int slider_indicator_offset_with_virtual_bar_hide_57=0x7f070ed2;
  public static final int slider_indicator_offset_with_virtual_keys=0x7f070ed3;
  public static final int slider_indicator_offset_with_virtual_keys_45=0x7f070ed4;
  public static final int slider_indicator_offset_with_virtual_keys_56=0x7f070ed5;
  public static final int slider_indicator_offset_with_virtual_keys_57=0x7f070ed6;
  public static final int slider_indicator_padding_left=0x7f070ed7;
  public static final int slider_indicator_padding_right=0x7f070ed8;
  /**
   * 'slideup_' follows every 'slider_' name because 'r' (114) precedes 'u' (117). It takes
   * 0x7f070ed9.
   */
  public static final int slideup_margin_bottom=0x7f070ed9;
  public static final int small_icon_select_badge_location_x=0x7f070eda;
  public static final int small_picked_badge_offsetX=0x7f070edb;
  public static final int small_picked_badge_offsetX_4x5_hotSeat=0x7f070edc;
  public static final int small_picked_badge_offsetX_5x6=0x7f070edd;
  public static final int small_picked_badge_offsetX_5x6_folder=0x7f070ede;
  public static final int small_picked_badge_offsetX_5x6_hotSeat=0x7f070edf;
  public static final int small_picked_badge_offsetX_5x7_folder=0x7f070ee0;
  /**
   * The adjust_length_ forms run 2 to 5, each followed by its '_hotSeat' form. They take
   * 0x7f070ee1 to 0x7f070ee8. The plain 'offsetX_hotSeat' comes last at 0x7f070ee9 because 'h'
   * sorts after 'a'.
   */
  public static final int small_picked_badge_offsetX_adjust_length_2=0x7f070ee1;
  public static final int small_picked_badge_offsetX_adjust_length_2_hotSeat=0x7f070ee2;
  public static final int small_picked_badge_offsetX_adjust_length_3=0x7f070ee3;
  public static final int small_picked_badge_offsetX_adjust_length_3_hotSeat=0x7f070ee4;
  public static final int small_picked_badge_offsetX_adjust_length_4=0x7f070ee5;
  public static final int small_picked_badge_offsetX_adjust_length_4_hotSeat=0x7f070ee6;
  public static final int small_picked_badge_offsetX_adjust_length_5=0x7f070ee7;
  public static final int small_picked_badge_offsetX_adjust_length_5_hotSeat=0x7f070ee8;
  public static final int small_picked_badge_offsetX_hotSeat=0x7f070ee9;
  /**
   * small_widget_padding_bottom_4_7 (0x7f070eea) shares its tail with the medium_widget form
   * (0x7f070a15). The two ids have no link beyond the name.
   */
  public static final int small_widget_padding_bottom_4_7=0x7f070eea;
  public static final int small_widget_padding_bottom_5_9=0x7f070eeb;
  public static final int small_widget_padding_left_4_7=0x7f070eec;
  public static final int small_widget_padding_left_5_9=0x7f070eed;
  public static final int small_widget_padding_top_4_7=0x7f070eee;
  public static final int small_widget_padding_top_5_9=0x7f070eef;
  public static final int small_window_icon_max_height=0x7f070ef0;
  public static final int small_window_icon_max_width=0x7f070ef1;
  public static final int small_window_icon_open_fold_translation=0x7f070ef2;
  /**
   * Last field shown, at 0x7f070ef3: low value 3827, decimal 2131169011. The top byte 0x7f is
   * below 0x80, so each id here is a positive int. Every value shown is distinct, so any two of
   * them can appear as case labels in one switch.
   */
  public static final int small_window_icon_translation=0x7f070ef3;
}
