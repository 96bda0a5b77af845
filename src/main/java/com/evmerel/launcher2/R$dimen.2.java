package com.evmerel.launcher2;

// Dimension resource ids.
public final class R$dimen {
        /**
         * Each id packs three parts: 0x7f marks the app's own package, 0x07 is a type byte that
         * every field in this class shares, and the low 16 bits are the entry index. For this
         * field the entry index is 0x029d, which is 669. The int is a key to pass to Resources,
         * for example to getDimensionPixelSize. It is not a size, and the size it resolves to
         * depends on the device configuration at runtime. These are compile-time constants, so
         * Java inlines them into any code that reads them. A class compiled against other values
         * keeps the old numbers until it is rebuilt. Ids are handed out in sorted name order, so
         * adding or removing one dimension renumbers every later entry. Never store or hardcode
         * the raw numbers.
         */
        public static final int child_toggle_msg_margin_bottom=0x7f07029d;
        public static final int child_toggle_msg_margin_end=0x7f07029e;
        public static final int child_toggle_msg_margin_left=0x7f07029f;
        public static final int child_toggle_msg_margin_start=0x7f0702a0;
        public static final int child_toggle_msg_margin_top=0x7f0702a1;
        public static final int child_toggle_msg_size=0x7f0702a2;
        /**
         * Ids step by exactly one in name order. child_toggle_msg_size holds 0x7f0702a2 and this
         * field holds 0x7f0702a3, because "chil" sorts before "chip". A new name sorted between
         * them would take 0x7f0702a3 and push this field to 0x7f0702a4.
         */
        public static final int chip_hint_border_width=0x7f0702a3;
        public static final int chip_hint_corner_radius=0x7f0702a4;
        public static final int chip_hint_elevation=0x7f0702a5;
        public static final int chip_hint_end_padding=0x7f0702a6;
        public static final int chip_hint_horizontal_margin=0x7f0702a7;
        public static final int chip_hint_outer_padding=0x7f0702a8;
        public static final int chip_hint_start_padding=0x7f0702a9;
        public static final int chip_icon_size=0x7f0702aa;
        public static final int chip_text_height=0x7f0702ab;
        public static final int chip_text_size=0x7f0702ac;
        public static final int chip_text_start_padding=0x7f0702ad;
        public static final int chip_text_top_padding=0x7f0702ae;
        public static final int circle_gap_menu_4X6=0x7f0702af;
        public static final int circle_gap_menu_4X7=0x7f0702b0;
        public static final int circle_gap_menu_5X9=0x7f0702b1;
        public static final int click_shadow_elevation=0x7f0702b2;
        public static final int click_shadow_high_shift=0x7f0702b3;
        public static final int clock_face_margin_start=0x7f0702b4;
        public static final int closing_window_trans_y=0x7f0702b5;
        public static final int common_elements_color_list_height=0x7f0702b6;
        public static final int common_elements_color_list_width=0x7f0702b7;
        public static final int common_elements_corner_level_value_1=0x7f0702b8;
        public static final int common_elements_corner_level_value_2=0x7f0702b9;
        public static final int common_elements_corner_level_value_3=0x7f0702ba;
        public static final int common_elements_corner_level_value_4=0x7f0702bb;
        public static final int common_elements_display_height=0x7f0702bc;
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
        public static final int common_elements_preview_height=0x7f0702c9;
        public static final int common_elements_preview_height_30=0x7f0702ca;
        public static final int common_elements_preview_height_56=0x7f0702cb;
        /**
         * Names sort character by character, not by numeric suffix. So preview_height_7 takes the
         * id after preview_height_56, because '7' sorts above '5'. A new preview_height_8 would
         * land after this one and shift every later id by one.
         */
        public static final int common_elements_preview_height_7=0x7f0702cc;
        public static final int common_elements_preview_margin_10=0x7f0702cd;
        public static final int common_elements_preview_margin_11=0x7f0702ce;
        public static final int common_elements_preview_margin_12=0x7f0702cf;
        public static final int common_elements_preview_margin_14=0x7f0702d0;
        public static final int common_elements_preview_margin_15=0x7f0702d1;
        public static final int common_elements_preview_margin_20=0x7f0702d2;
        /**
         * This follows the same character ordering. margin_4 comes after margin_20 and before
         * margin_40 and margin_6, since as strings "20" < "4" < "40" < "6".
         */
        public static final int common_elements_preview_margin_4=0x7f0702d3;
        public static final int common_elements_preview_margin_40=0x7f0702d4;
        public static final int common_elements_preview_margin_6=0x7f0702d5;
        public static final int common_elements_preview_margin_8=0x7f0702d6;
        public static final int common_elements_preview_round_iv=0x7f0702d7;
        public static final int common_elements_preview_width=0x7f0702d8;
        public static final int common_elements_preview_width_20=0x7f0702d9;
        public static final int common_elements_preview_width_45=0x7f0702da;
        public static final int common_elements_preview_width_87=0x7f0702db;
        public static final int common_elements_round_iv_23=0x7f0702dc;
        public static final int common_elements_round_iv_margin=0x7f0702dd;
        public static final int common_elements_rv_padding_start=0x7f0702de;
        public static final int common_elements_seekbar_height=0x7f0702df;
        public static final int common_elements_seekbar_margin_bottom_my=0x7f0702e0;
        public static final int common_elements_seekbar_margin_top=0x7f0702e1;
        public static final int common_elements_seekbar_padding=0x7f0702e2;
        public static final int common_elements_seekbar_padding_bottom=0x7f0702e3;
        public static final int common_elements_seekbar_width=0x7f0702e4;
        public static final int common_elements_seekbar_width_my=0x7f0702e5;
        public static final int common_elements_subtitle_height=0x7f0702e6;
        public static final int common_elements_textsize_12=0x7f0702e7;
        public static final int common_elements_textsize_13=0x7f0702e8;
        public static final int common_elements_textsize_15=0x7f0702e9;
        public static final int common_elements_textsize_16=0x7f0702ea;
        public static final int common_elements_tip_padding_start=0x7f0702eb;
        public static final int common_loading_icon_size=0x7f0702ec;
        public static final int common_loading_progress_bar_margin_left=0x7f0702ed;
        public static final int common_loading_progress_msg_margin_left=0x7f0702ee;
        public static final int common_loading_title_size=0x7f0702ef;
        public static final int common_settings_text_size=0x7f0702f0;
        /**
         * The compat_ names share one numbering sequence with every other name here. They sit
         * between common_settings_text_size and component_56_translation_offset. Id order reflects
         * spelling alone, so neighbouring ids say nothing about related use.
         */
        public static final int compat_button_inset_horizontal_material=0x7f0702f1;
        public static final int compat_button_inset_vertical_material=0x7f0702f2;
        public static final int compat_button_padding_horizontal_material=0x7f0702f3;
        public static final int compat_button_padding_vertical_material=0x7f0702f4;
        public static final int compat_control_corner_material=0x7f0702f5;
        public static final int compat_notification_large_icon_max_height=0x7f0702f6;
        public static final int compat_notification_large_icon_max_width=0x7f0702f7;
        public static final int component_56_translation_offset=0x7f0702f8;
        public static final int component_icon_4_7_bg_size_offset=0x7f0702f9;
        public static final int component_icon_4_7_merge_offset=0x7f0702fa;
        public static final int component_icon_b_translationx_variation=0x7f0702fb;
        public static final int component_icon_b_translationy_variation=0x7f0702fc;
        public static final int component_icon_height_a_1x2=0x7f0702fd;
        public static final int component_icon_height_a_2x1=0x7f0702fe;
        public static final int component_icon_height_b_1x2=0x7f0702ff;
        /**
         * The entry index is 16 bits wide, so the step from 0x7f0702ff to 0x7f070300 is an
         * ordinary increment of one. A name that extends another, such as b_1x2_5_9, sorts
         * directly after the shorter b_1x2.
         */
        public static final int component_icon_height_b_1x2_5_9=0x7f070300;
        public static final int component_icon_height_b_2x1=0x7f070301;
        public static final int component_icon_height_b_2x1_5_9=0x7f070302;
        /**
         * b_t_2x1 comes after b_2x1_5_9 because '2' sorts before 't'. The width group below
         * repeats the same order, so the height and width ids for one variant stay a fixed
         * distance apart only while both groups change together.
         */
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
        public static final int component_merge_tips_height=0x7f070312;
        public static final int component_merge_tips_offset=0x7f070313;
        public static final int component_merge_tips_width=0x7f070314;
        public static final int contain_1_offsetx=0x7f070315;
        public static final int container_widget_floating_bitmap_top_offset=0x7f070316;
        public static final int content_trans_y=0x7f070317;
        public static final int copilot_icon_container_width=0x7f070318;
        public static final int copilot_icon_gap=0x7f070319;
        public static final int copilot_icon_margin=0x7f07031a;
        public static final int copilot_icon_size=0x7f07031b;
        public static final int copilot_shortcut_service_icon_content_width=0x7f07031c;
        public static final int cover_preview_height=0x7f07031d;
        public static final int cover_preview_width=0x7f07031e;
        public static final int custom_shortcut_text_size_10_larger=0x7f07031f;
        public static final int custom_shortcut_text_size_exceptZh_larger=0x7f070320;
        public static final int custom_shortcut_text_size_header=0x7f070321;
        public static final int custom_shortcut_text_size_inZh_larger=0x7f070322;
        public static final int deep_shortcut_drag_handle_size=0x7f070323;
        public static final int deep_shortcut_drawable_padding=0x7f070324;
        public static final int deep_shortcut_icon_size=0x7f070325;
        public static final int deep_shortcuts_divider_width=0x7f070326;
        public static final int deep_shortcuts_elevation=0x7f070327;
        public static final int deep_shortcuts_start_drag_threshold=0x7f070328;
        public static final int deep_shortcuts_text_padding_start=0x7f070329;
        public static final int def_drawer_elevation=0x7f07032a;
        public static final int default_activityview_height=0x7f07032b;
        public static final int default_activityview_width=0x7f07032c;
        public static final int default_cellLayout_width_for_widget_spanXY=0x7f07032d;
        public static final int default_dialog_corner_radius=0x7f07032e;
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
        public static final int deform_to_bottom_deskA=0x7f070339;
        public static final int deform_to_bottom_deskB=0x7f07033a;
        public static final int deform_to_bottom_key_deskA=0x7f07033b;
        public static final int deform_to_bottom_key_deskB=0x7f07033c;
        /**
         * The underscore (0x5F) sorts before lowercase 'e' (0x65). That is why every deform_ name
         * above comes before this first deformer_ name. A new deform_ entry therefore shifts this
         * whole deformer_ block.
         */
        public static final int deformer_behavior_open_height=0x7f07033d;
        public static final int deformer_behavior_open_margin_top=0x7f07033e;
        public static final int deformer_behavior_open_width=0x7f07033f;
        public static final int deformer_behavior_scroll_text_height=0x7f070340;
        public static final int deformer_behavior_scroll_text_margin_top=0x7f070341;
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
         * This block runs from entry 0x029d to 0x03db with no gap: 987 − 669 + 1 = 319 consecutive
         * ids, one per field. Each id is distinct. Two fields sharing a number would resolve to
         * the same resource.
         */
        public static final int deformer_launcher_new_style_welcome_margin_start=0x7f0703db;
    }
