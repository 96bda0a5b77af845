/*
 * Holds int identifiers for named dimension resources as static fields, for code that looks
 * dimensions up by ID rather than holding sizes itself. Nothing is computed here: most fields get
 * their value at the declaration, while seventeen linearmenuview and moveboolbutton fields are
 * blank finals filled in by the static block at the end. Every value starts with 0x7f07, and the
 * low half rises with the order the fields are declared in, with gaps between some neighbours. The
 * only state is these fields, fixed once the class is initialized.
 */
package com.vivo.vivoblurview;

/** application-defined resource IDs */
public final class R$dimen {

    /**
     * The only constructor is private, so code outside the class cannot make an instance; every
     * member is static and is read as R$dimen.name.
     */
    private R$dimen() {}

    /**
     * A static final int with a literal initializer is a compile-time constant, so Java copies the
     * value into each class that reads it; changing a number here does not reach those classes
     * until they are rebuilt against it.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f070001;

    /**
     * The int is an identifier to look a dimension up by, not a size in pixels; a caller that
     * needs the size has to resolve this ID through its resource lookup.
     */
    public static final int abc_action_bar_content_inset_with_nav = 0x7f070002;

    public static final int abc_action_bar_default_height_material = 0x7f070003;

    public static final int abc_action_bar_default_padding_end_material = 0x7f070004;

    public static final int abc_action_bar_default_padding_start_material = 0x7f070005;

    public static final int abc_action_bar_elevation_material = 0x7f070006;

    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f070007;

    public static final int abc_action_bar_overflow_padding_end_material = 0x7f070008;

    public static final int abc_action_bar_overflow_padding_start_material = 0x7f070009;

    public static final int abc_action_bar_stacked_max_height = 0x7f07000a;

    public static final int abc_action_bar_stacked_tab_max_width = 0x7f07000b;

    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07000c;

    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f07000d;

    public static final int abc_action_button_min_height_material = 0x7f07000e;

    public static final int abc_action_button_min_width_material = 0x7f07000f;

    public static final int abc_action_button_min_width_overflow_material = 0x7f070010;

    public static final int abc_alert_dialog_button_bar_height = 0x7f070011;

    public static final int abc_alert_dialog_button_dimen = 0x7f070012;

    /**
     * This field and the next differ by one (0x7f070013 and 0x7f070014), but IDs must not be
     * derived by adding offsets to a neighbour, because the sequence has gaps further down.
     */
    public static final int abc_button_inset_horizontal_material = 0x7f070013;
    public static final int abc_button_inset_vertical_material = 0x7f070014;

    public static final int abc_button_padding_horizontal_material = 0x7f070015;

    public static final int abc_button_padding_vertical_material = 0x7f070016;

    public static final int abc_cascading_menus_min_smallest_width = 0x7f070017;

    /**
     * Names are matched exactly, mixed case included, so a reference must use this spelling
     * character for character; a different spelling is a different field and fails to compile.
     */
    public static final int abc_config_prefDialogWidth = 0x7f070018;
    public static final int abc_control_corner_material = 0x7f070019;

    public static final int abc_control_inset_material = 0x7f07001a;

    public static final int abc_control_padding_material = 0x7f07001b;

    public static final int abc_dialog_corner_radius_material = 0x7f07001c;

    public static final int abc_dialog_fixed_height_major = 0x7f07001d;

    public static final int abc_dialog_fixed_height_minor = 0x7f07001e;

    public static final int abc_dialog_fixed_width_major = 0x7f07001f;

    public static final int abc_dialog_fixed_width_minor = 0x7f070020;

    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070021;

    public static final int abc_dialog_list_padding_top_no_title = 0x7f070022;

    public static final int abc_dialog_min_width_major = 0x7f070023;

    public static final int abc_dialog_min_width_minor = 0x7f070024;

    public static final int abc_dialog_padding_material = 0x7f070025;

    public static final int abc_dialog_padding_top_material = 0x7f070026;

    public static final int abc_dialog_title_divider_material = 0x7f070027;

    /**
     * This and the other alpha-named fields hold an identifier in the same 0x7f07 range as the
     * sizes around them; the field says nothing about the kind of value stored under it.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f070028;

    public static final int abc_disabled_alpha_material_light = 0x7f070029;

    public static final int abc_dropdownitem_icon_width = 0x7f07002a;

    public static final int abc_dropdownitem_text_padding_left = 0x7f07002b;

    public static final int abc_dropdownitem_text_padding_right = 0x7f07002c;

    public static final int abc_edit_text_inset_bottom_material = 0x7f07002d;

    public static final int abc_edit_text_inset_horizontal_material = 0x7f07002e;

    public static final int abc_edit_text_inset_top_material = 0x7f07002f;

    public static final int abc_floating_window_z = 0x7f070030;

    /**
     * The low half jumps from 0x30 on the previous field to 0x34 here, so the IDs do not form a
     * dense range; stepping from one ID to the next by one would produce values no field names.
     */
    public static final int abc_list_item_padding_horizontal_material = 0x7f070034;

    public static final int abc_panel_menu_list_width = 0x7f070035;

    public static final int abc_progress_bar_height_material = 0x7f070036;

    public static final int abc_search_view_preferred_height = 0x7f070037;

    public static final int abc_search_view_preferred_width = 0x7f070038;

    public static final int abc_seekbar_track_background_height_material = 0x7f070039;

    public static final int abc_seekbar_track_progress_height_material = 0x7f07003a;

    public static final int abc_select_dialog_padding_start_material = 0x7f07003b;

    /**
     * Another gap: the previous field ends at 0x3b and this one is 0x3f, three values with no
     * field between them.
     */
    public static final int abc_switch_padding = 0x7f07003f;

    public static final int abc_text_size_body_1_material = 0x7f070040;

    public static final int abc_text_size_body_2_material = 0x7f070041;

    public static final int abc_text_size_button_material = 0x7f070042;

    public static final int abc_text_size_caption_material = 0x7f070043;

    public static final int abc_text_size_display_1_material = 0x7f070044;

    public static final int abc_text_size_display_2_material = 0x7f070045;

    public static final int abc_text_size_display_3_material = 0x7f070046;

    public static final int abc_text_size_display_4_material = 0x7f070047;

    public static final int abc_text_size_headline_material = 0x7f070048;

    public static final int abc_text_size_large_material = 0x7f070049;

    public static final int abc_text_size_medium_material = 0x7f07004a;

    public static final int abc_text_size_menu_header_material = 0x7f07004b;

    public static final int abc_text_size_menu_material = 0x7f07004c;

    public static final int abc_text_size_small_material = 0x7f07004d;

    public static final int abc_text_size_subhead_material = 0x7f07004e;

    public static final int abc_text_size_subtitle_material_toolbar = 0x7f07004f;

    public static final int abc_text_size_title_material = 0x7f070050;

    public static final int abc_text_size_title_material_toolbar = 0x7f070051;

    /**
     * Between the previous field (0x51) and this one (0x227) the low half jumps by several
     * hundred, so the set of IDs here is sparse; this name and the next are the only camel-case
     * names among the constant fields.
     */
    public static final int blurViewCorner = 0x7f070227;

    public static final int blurViewRadius = 0x7f070228;

    /**
     * Used as spelled; callers must match it exactly, and the next field is one higher at
     * 0x7f07023c.
     */
    public static final int buttomlinetexttab_item_minheight = 0x7f07023b;

    public static final int buttomlinetexttab_item_minwidth = 0x7f07023c;

    public static final int cardview_compat_inset_shadow = 0x7f07024c;

    public static final int cardview_default_elevation = 0x7f07024d;

    public static final int cardview_default_radius = 0x7f07024e;

    /**
     * The compat fields run from 0x2f1 to 0x2f7 without a gap, in the same order as their names.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f0702f1;

    public static final int compat_button_inset_vertical_material = 0x7f0702f2;

    public static final int compat_button_padding_horizontal_material = 0x7f0702f3;

    public static final int compat_button_padding_vertical_material = 0x7f0702f4;

    public static final int compat_control_corner_material = 0x7f0702f5;

    public static final int compat_notification_large_icon_max_height = 0x7f0702f6;

    public static final int compat_notification_large_icon_max_width = 0x7f0702f7;

    /**
     * The design group starts at 0x41a; within it, gaps such as 0x422 to 0x424 and 0x426 to 0x428
     * mean there is no fixed stride.
     */
    public static final int design_appbar_elevation = 0x7f07041a;

    public static final int design_bottom_navigation_active_item_max_width = 0x7f07041b;

    public static final int design_bottom_navigation_active_item_min_width = 0x7f07041c;

    public static final int design_bottom_navigation_active_text_size = 0x7f07041d;

    public static final int design_bottom_navigation_elevation = 0x7f07041e;

    public static final int design_bottom_navigation_height = 0x7f07041f;

    public static final int design_bottom_navigation_icon_size = 0x7f070420;

    public static final int design_bottom_navigation_item_max_width = 0x7f070421;

    public static final int design_bottom_navigation_item_min_width = 0x7f070422;

    public static final int design_bottom_navigation_margin = 0x7f070424;

    public static final int design_bottom_navigation_shadow_height = 0x7f070425;

    public static final int design_bottom_navigation_text_size = 0x7f070426;

    public static final int design_bottom_sheet_modal_elevation = 0x7f070428;

    public static final int design_bottom_sheet_peek_height_min = 0x7f070429;

    public static final int design_fab_border_width = 0x7f07042a;

    public static final int design_fab_elevation = 0x7f07042b;

    public static final int design_fab_image_size = 0x7f07042c;

    public static final int design_fab_size_mini = 0x7f07042d;

    public static final int design_fab_size_normal = 0x7f07042e;

    public static final int design_fab_translation_z_hovered_focused = 0x7f07042f;

    public static final int design_fab_translation_z_pressed = 0x7f070430;

    public static final int design_navigation_elevation = 0x7f070431;

    public static final int design_navigation_icon_padding = 0x7f070432;

    public static final int design_navigation_icon_size = 0x7f070433;

    public static final int design_navigation_item_horizontal_padding = 0x7f070434;
    /**
     * Adjacent to the field above (0x434 and 0x435), but the next field skips to 0x437.
     */
    public static final int design_navigation_item_icon_padding = 0x7f070435;

    public static final int design_navigation_max_width = 0x7f070437;

    public static final int design_navigation_padding_bottom = 0x7f070438;

    public static final int design_navigation_separator_vertical_padding = 0x7f070439;

    public static final int design_snackbar_action_inline_max_width = 0x7f07043a;

    public static final int design_snackbar_background_corner_radius = 0x7f07043c;

    public static final int design_snackbar_elevation = 0x7f07043d;

    public static final int design_snackbar_extra_spacing_horizontal = 0x7f07043e;

    public static final int design_snackbar_max_width = 0x7f07043f;

    public static final int design_snackbar_min_width = 0x7f070440;

    public static final int design_snackbar_padding_horizontal = 0x7f070441;

    public static final int design_snackbar_padding_vertical = 0x7f070442;

    public static final int design_snackbar_padding_vertical_2lines = 0x7f070443;

    public static final int design_snackbar_text_size = 0x7f070444;

    public static final int design_tab_max_width = 0x7f070445;

    public static final int design_tab_scrollable_min_width = 0x7f070446;

    public static final int design_tab_text_size = 0x7f070447;

    public static final int design_tab_text_size_2line = 0x7f070448;

    public static final int design_textinput_caption_translate_y = 0x7f070449;

    public static final int disabled_alpha_material_dark = 0x7f070450;

    public static final int disabled_alpha_material_light = 0x7f070451;

    /**
     * The next field is 0x4ca, so 0x4c9 is skipped; code comparing IDs should compare against the
     * named field, not a computed one.
     */
    public static final int fastscroll_default_thickness = 0x7f0704c8;

    public static final int fastscroll_margin = 0x7f0704ca;

    public static final int fastscroll_minimum_range = 0x7f0704cb;

    public static final int highlight_alpha_material_colored = 0x7f0706f2;

    public static final int highlight_alpha_material_dark = 0x7f0706f3;

    public static final int highlight_alpha_material_light = 0x7f0706f4;

    public static final int hint_alpha_material_dark = 0x7f0706f5;

    public static final int hint_alpha_material_light = 0x7f0706f6;

    public static final int hint_pressed_alpha_material_dark = 0x7f0706f7;

    public static final int hint_pressed_alpha_material_light = 0x7f0706f8;

    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07081d;

    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f07081e;

    public static final int item_touch_helper_swipe_escape_velocity = 0x7f07081f;

    /**
     * In the linearmenuview group, fields with initializers and blank finals alternate; the blank
     * ones take the values between their neighbours, so the order stays rising once the static
     * block has run.
     */
    public static final int linearmenuview_icon_size = 0x7f0708f9;

    public static final int linearmenuview_item_button_minsize = 0x7f0708fa;

    /**
     * Blank final: the static block sets it to 0x7f0708fb, between 0x7f0708fa above and 0x7f0708fc
     * below. It cannot be used as a switch case label or an annotation element value, and each
     * read goes through the field at run time.
     */
    public static final int linearmenuview_item_space;

    public static final int linearmenuview_item_title_buttom_padding = 0x7f0708fc;

    public static final int linearmenuview_item_title_right_padding = 0x7f0708fd;

    /**
     * Set to 0x7f0708fe in the static block; reading it from another class starts initialization
     * of R$dimen if that has not happened yet, which runs the whole static block first.
     */
    public static final int linearmenuview_padding_end;

    public static final int linearmenuview_padding_start;

    /**
     * Set to 0x7f070900 in the static block, right after 0x7f0708ff for the padding start field.
     */
    public static final int linearmenuview_pop_horizontalOffset;

    public static final int linearmenuview_pop_item_icon_paddingend = 0x7f070901;

    public static final int linearmenuview_pop_item_icon_size = 0x7f070902;

    /**
     * Set to 0x7f070903, between 0x902 for the icon size and 0x904 for the minimum height.
     */
    public static final int linearmenuview_pop_item_maxWidth;

    public static final int linearmenuview_pop_item_minHeight = 0x7f070904;

    /**
     * Set to 0x7f070905, filling the slot between 0x904 above and 0x906 below.
     */
    public static final int linearmenuview_pop_item_minWidth;

    public static final int linearmenuview_pop_item_padding_buttom = 0x7f070906;

    public static final int linearmenuview_pop_item_padding_end = 0x7f070907;

    public static final int linearmenuview_pop_item_padding_start = 0x7f070908;

    public static final int linearmenuview_pop_item_padding_top = 0x7f070909;

    public static final int linearmenuview_pop_item_text_paddingstart = 0x7f07090a;

    /**
     * Set to 0x7f07090b, one past 0x90a on the field above, and the last ID in the linearmenuview
     * group.
     */
    public static final int linearmenuview_pop_verticalOffset;

    /**
     * The ten moveboolbutton fields are all blank finals; the static block assigns them 0x7f070a6d
     * through 0x7f070a76 in the order they are declared here, with no gap.
     */
    public static final int moveboolbutton_bg_off_height;

    public static final int moveboolbutton_bg_off_width;

    public static final int moveboolbutton_bg_on_height;

    /**
     * Gets 0x7f070a70 in the static block; the next field, for the end position, gets 0x7f070a71.
     */
    public static final int moveboolbutton_radius_beginX;

    public static final int moveboolbutton_radius_endX;

    public static final int moveboolbutton_ring_size_outer;

    /**
     * Gets 0x7f070a73 and the minimum radius below gets 0x7f070a74; the two IDs are just names and
     * do not order the radii themselves.
     */
    public static final int moveboolbutton_thumb_maxR;

    public static final int moveboolbutton_thumb_minR;

    public static final int moveboolbutton_thumb_off_feedback_radius;

    public static final int moveboolbutton_thumb_on_feedback_radius;

    /**
     * From here to the end every field has its value at the declaration, so none of the mtrl,
     * notification, tooltip or touch fields depends on the static block.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f070a84;

    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f070a86;

    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070a87;

    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070a88;

    public static final int mtrl_bottomappbar_height = 0x7f070a89;

    public static final int mtrl_btn_corner_radius = 0x7f070a8a;

    public static final int mtrl_btn_dialog_btn_min_width = 0x7f070a8b;

    public static final int mtrl_btn_disabled_elevation = 0x7f070a8c;

    public static final int mtrl_btn_disabled_z = 0x7f070a8d;

    public static final int mtrl_btn_elevation = 0x7f070a8e;

    public static final int mtrl_btn_focused_z = 0x7f070a8f;

    public static final int mtrl_btn_hovered_z = 0x7f070a90;

    public static final int mtrl_btn_icon_btn_padding_left = 0x7f070a91;

    public static final int mtrl_btn_icon_padding = 0x7f070a92;

    public static final int mtrl_btn_inset = 0x7f070a93;

    public static final int mtrl_btn_letter_spacing = 0x7f070a94;

    /**
     * The low half skips from 0x94 above to 0x96 here, so 0x95 has no field.
     */
    public static final int mtrl_btn_padding_bottom = 0x7f070a96;

    public static final int mtrl_btn_padding_left = 0x7f070a97;

    public static final int mtrl_btn_padding_right = 0x7f070a98;

    public static final int mtrl_btn_padding_top = 0x7f070a99;

    public static final int mtrl_btn_pressed_z = 0x7f070a9a;

    public static final int mtrl_btn_stroke_size = 0x7f070a9c;

    public static final int mtrl_btn_text_btn_icon_padding = 0x7f070a9d;

    public static final int mtrl_btn_text_btn_padding_left = 0x7f070a9e;

    public static final int mtrl_btn_text_btn_padding_right = 0x7f070a9f;

    public static final int mtrl_btn_text_size = 0x7f070aa0;

    public static final int mtrl_btn_z = 0x7f070aa1;

    /**
     * The mtrl card fields start at 0xad0 after the button fields end at 0xaa1, another gap in the
     * range.
     */
    public static final int mtrl_card_elevation = 0x7f070ad0;

    public static final int mtrl_card_spacing = 0x7f070ad1;

    public static final int mtrl_chip_pressed_translation_z = 0x7f070ad2;

    public static final int mtrl_chip_text_size = 0x7f070ad3;

    public static final int mtrl_fab_elevation = 0x7f070ae9;

    public static final int mtrl_fab_translation_z_hovered_focused = 0x7f070aeb;

    public static final int mtrl_fab_translation_z_pressed = 0x7f070aec;

    public static final int mtrl_navigation_elevation = 0x7f070af9;

    public static final int mtrl_navigation_item_horizontal_padding = 0x7f070afa;

    public static final int mtrl_navigation_item_icon_padding = 0x7f070afb;

    public static final int mtrl_snackbar_background_corner_radius = 0x7f070b24;

    public static final int mtrl_snackbar_margin = 0x7f070b26;

    public static final int mtrl_textinput_box_corner_radius_medium = 0x7f070b2a;

    public static final int mtrl_textinput_box_corner_radius_small = 0x7f070b2b;

    public static final int mtrl_textinput_box_label_cutout_padding = 0x7f070b2c;

    public static final int mtrl_textinput_box_stroke_width_default = 0x7f070b2d;

    public static final int mtrl_textinput_box_stroke_width_focused = 0x7f070b2e;

    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f070b31;

    public static final int mtrl_toolbar_default_height = 0x7f070b33;

    /**
     * The notification IDs run from 0xb58 with gaps at 0xb5c to 0xb63 and 0xb67 to 0xb6a, so they
     * too must be used by name.
     */
    public static final int notification_action_icon_size = 0x7f070b58;

    public static final int notification_action_text_size = 0x7f070b59;

    public static final int notification_big_circle_margin = 0x7f070b5a;

    public static final int notification_content_margin_start = 0x7f070b5b;

    public static final int notification_large_icon_height = 0x7f070b64;

    public static final int notification_large_icon_width = 0x7f070b65;

    public static final int notification_main_column_padding_top = 0x7f070b66;

    public static final int notification_media_narrow_margin = 0x7f070b6b;

    public static final int notification_right_icon_size = 0x7f070b72;

    public static final int notification_right_side_padding_top = 0x7f070b73;

    public static final int notification_small_icon_background_padding = 0x7f070b74;

    public static final int notification_small_icon_size_as_large = 0x7f070b75;

    public static final int notification_subtext_size = 0x7f070b76;

    public static final int notification_top_pad = 0x7f070b77;

    public static final int notification_top_pad_large_text = 0x7f070b78;

    /**
     * The tooltip IDs 0xf94 to 0xf9b are consecutive and follow the order of their names.
     */
    public static final int tooltip_corner_radius = 0x7f070f94;

    public static final int tooltip_horizontal_padding = 0x7f070f95;

    public static final int tooltip_margin = 0x7f070f96;

    public static final int tooltip_precise_anchor_extra_offset = 0x7f070f97;

    public static final int tooltip_precise_anchor_threshold = 0x7f070f98;

    public static final int tooltip_vertical_padding = 0x7f070f99;

    public static final int tooltip_y_offset_non_touch = 0x7f070f9a;

    public static final int tooltip_y_offset_touch = 0x7f070f9b;

    public static final int touch_area_min_height = 0x7f070fa4;

    /**
     * This is the highest ID in the class, 0x7f070fa5.
     */
    public static final int touch_area_min_width = 0x7f070fa5;

    // assigned at class initialization, so these are not compile-time constants
    static {
        // Java requires each blank final static to be assigned exactly once by the end of the
        // static initializer; deleting any of these lines or assigning a field twice fails to
        // compile. Until this block runs they read as 0, but no field initializer above reads
        // them, so nothing sees that default.
        linearmenuview_item_space = 0x7f0708fb;
        linearmenuview_padding_end = 0x7f0708fe;
        linearmenuview_padding_start = 0x7f0708ff;
        linearmenuview_pop_horizontalOffset = 0x7f070900;
        linearmenuview_pop_item_maxWidth = 0x7f070903;
        linearmenuview_pop_item_minWidth = 0x7f070905;
        // Assigned 0x7f07090b, which keeps the rising order after 0x7f07090a on the constant field
        // declared before it.
        linearmenuview_pop_verticalOffset = 0x7f07090b;
        // The moveboolbutton assignments start here and go up by one per line, 0xa6d through
        // 0xa76, matching the declaration order above.
        moveboolbutton_bg_off_height = 0x7f070a6d;
        moveboolbutton_bg_off_width = 0x7f070a6e;
        moveboolbutton_bg_on_height = 0x7f070a6f;
        moveboolbutton_radius_beginX = 0x7f070a70;
        moveboolbutton_radius_endX = 0x7f070a71;
        moveboolbutton_ring_size_outer = 0x7f070a72;
        moveboolbutton_thumb_maxR = 0x7f070a73;
        moveboolbutton_thumb_minR = 0x7f070a74;
        moveboolbutton_thumb_off_feedback_radius = 0x7f070a75;
        // The last assignment, 0x7f070a76; the next ID in the class is 0x7f070a84 on the first
        // mtrl field, so the range between them has no field.
        moveboolbutton_thumb_on_feedback_radius = 0x7f070a76;
    }

}
