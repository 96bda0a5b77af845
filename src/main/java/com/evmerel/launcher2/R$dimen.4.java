package com.evmerel.launcher2;

/**
 * This class holds dimension resource IDs only, never sizes. To get pixels for the current device
 * configuration, resolve a field through Resources, for example
 * getDimensionPixelSize(R.dimen.slider_indicator_height). Each ID packs three parts: 0x7f070db3
 * splits into package 0x7f, type 0x07 and entry 0x0db3, which is 3507. Every field here shares
 * package 0x7f and type 0x07. The entries run without a gap from 3507 to 3827 (0x0ef3), which
 * makes 321 IDs in all.
 */
public final class R$dimen {
  /**
   * Each field is a static final int with a constant initializer, so Java copies the number into
   * every class that reads it. If the resource set changes, classes compiled against the old IDs
   * keep the old numbers, so rebuild them together with this class. Entries are numbered in name
   * order, so adding or removing one dimension can shift the ID of every field sorted after it.
   * For that reason these numbers must not be stored in preferences, databases or saved instance
   * state.
   */
  public static final int shortcut_app_zone_padding_top_with_virtual_keys_57=0x7f070db3;
  public static final int shortcut_app_zone_reflection_margin_top=0x7f070db4;
  public static final int shortcut_app_zone_title_margin_top=0x7f070db5;
  public static final int shortcut_preview_padding_left=0x7f070db6;
  public static final int shortcut_preview_padding_right=0x7f070db7;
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
   * simple_app_icon_size and its two suffixed forms below are independent resources. The caller
   * chooses which one to read, and no fallback from one to another happens through these IDs.
   */
  public static final int simple_app_icon_size=0x7f070dbe;
  public static final int simple_app_icon_size_2800_1260=0x7f070dbf;
  public static final int simple_app_icon_size_default_square=0x7f070dc0;
  public static final int simple_folder_edit_title_margin=0x7f070dc1;
  public static final int simple_folder_title_input_clear_right=0x7f070dc2;
  public static final int simple_folder_title_input_clear_width=0x7f070dc3;
  public static final int simple_folder_title_size=0x7f070dc4;
  public static final int simple_function_unit_width=0x7f070dc5;
  public static final int simple_function_unit_width_margin_start=0x7f070dc6;
  public static final int simple_icon_small_top_offset=0x7f070dc7;
  public static final int simple_image_function_width=0x7f070dc8;
  public static final int simple_ll_function_layout_height=0x7f070dc9;
  public static final int simple_ll_function_layout_margin_start=0x7f070dca;
  public static final int simple_origin_folder_title_width=0x7f070dcb;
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
  public static final int single_all_widget_icon_height=0x7f070ddd;
  /**
   * The order is by character, not by numeric size. size_xxhdpi_1008px sorts before
   * size_xxhdpi_100px because '8' comes before 'p', and size_xxhdpi_10px lands after
   * size_xxhdpi_109px. Look a dimension up by its exact name rather than expecting the numbers to
   * climb.
   */
  public static final int size_xxhdpi_0px=0x7f070dde;
  public static final int size_xxhdpi_1008px=0x7f070ddf;
  public static final int size_xxhdpi_100px=0x7f070de0;
  public static final int size_xxhdpi_102px=0x7f070de1;
  public static final int size_xxhdpi_103px=0x7f070de2;
  public static final int size_xxhdpi_104px=0x7f070de3;
  public static final int size_xxhdpi_105px=0x7f070de4;
  public static final int size_xxhdpi_108px=0x7f070de5;
  public static final int size_xxhdpi_109px=0x7f070de6;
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
   * Names that add a suffix after the size, like this one, are resources in their own right. They
   * are distinct from the plain size_xxhdpi_15px even when the leading number matches. Each has
   * its own ID and its own value, so changing one does not move the other.
   */
  public static final int size_xxhdpi_15px_47_big_5_open_no_bg_gap=0x7f070e04;
  public static final int size_xxhdpi_160px=0x7f070e05;
  public static final int size_xxhdpi_162px=0x7f070e06;
  public static final int size_xxhdpi_164px=0x7f070e07;
  public static final int size_xxhdpi_166px=0x7f070e08;
  public static final int size_xxhdpi_168px=0x7f070e09;
  /**
   * The two 168px variants here and the plain size_xxhdpi_168px are three independent IDs,
   * 0x7f070e0a, 0x7f070e0b and 0x7f070e09. Code that reads one is not affected by edits to the
   * others.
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
   * size_xxhdpi_22_5px sorts ahead of size_xxhdpi_22px because '_' comes before 'p'. The "22_5px"
   * text is only part of the identifier. The value returned at runtime is whatever the resource
   * defines, not something read from the name.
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
  public static final int size_xxhdpi_2px=0x7f070e48;
  public static final int size_xxhdpi_30px=0x7f070e49;
  /**
   * This variant and size_xxhdpi_30px_47_medium_4_open_no_bg_gap both sort right after the plain
   * size_xxhdpi_30px. Within one number, plain names come first and suffixed names follow in
   * character order.
   */
  public static final int size_xxhdpi_30px_47_close_has_bg_bg_background=0x7f070e4a;
  public static final int size_xxhdpi_30px_47_medium_4_open_no_bg_gap=0x7f070e4b;
  public static final int size_xxhdpi_32px=0x7f070e4c;
  public static final int size_xxhdpi_33px=0x7f070e4d;
  public static final int size_xxhdpi_34px=0x7f070e4e;
  public static final int size_xxhdpi_35px=0x7f070e4f;
  public static final int size_xxhdpi_35px_47_4_withx_close_has_bg_left=0x7f070e50;
  public static final int size_xxhdpi_36px=0x7f070e51;
  /**
   * The four 36px variants sort by the text after "36px_", which is why "59_4_5" comes before
   * "59_5" and "59_small".
   */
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
  public static final int size_xxhdpi_3px=0x7f070e5c;
  public static final int size_xxhdpi_40px=0x7f070e5d;
  public static final int size_xxhdpi_41px=0x7f070e5e;
  public static final int size_xxhdpi_42px=0x7f070e5f;
  /**
   * The six 42px variants form a group of big, medium and small pairs, each split into bottom and
   * left. They get consecutive IDs 0x7f070e60 to 0x7f070e65, and each pair can be changed
   * separately.
   */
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
   * size_xxhdpi_52x and size_xxhdpi_52px are two separate entries with different IDs, 0x7f070e78
   * and 0x7f070e75. Swapping one name for the other changes which resource is read, even though
   * the names differ by a single letter.
   */
  public static final int size_xxhdpi_52x=0x7f070e78;
  public static final int size_xxhdpi_54px=0x7f070e79;
  public static final int size_xxhdpi_54px_59_4_small_open_no_bg_left=0x7f070e7a;
  public static final int size_xxhdpi_55px=0x7f070e7b;
  public static final int size_xxhdpi_57px=0x7f070e7c;
  public static final int size_xxhdpi_58px=0x7f070e7d;
  public static final int size_xxhdpi_5px=0x7f070e7e;
  public static final int size_xxhdpi_60px=0x7f070e7f;
  /**
   * The eight 60px variants take IDs 0x7f070e80 to 0x7f070e87, right after the plain
   * size_xxhdpi_60px at 0x7f070e7f. Any name added between them would push every later ID up by
   * one.
   */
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
   * size_xxhdpi_62x (0x7f070e89) and size_xxhdpi_62px (0x7f070e88) are likewise distinct entries.
   * Each can carry its own value, so editing one leaves the other unchanged.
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
  public static final int size_xxhdpi_954px=0x7f070ea4;
  public static final int size_xxhdpi_960px=0x7f070ea5;
  public static final int size_xxhdpi_96px=0x7f070ea6;
  public static final int size_xxhdpi_972px=0x7f070ea7;
  public static final int size_xxhdpi_984px=0x7f070ea8;
  public static final int size_xxhdpi_996px=0x7f070ea9;
  public static final int size_xxhdpi_99px=0x7f070eaa;
  public static final int size_xxhdpi_9px=0x7f070eab;
  /**
   * slide_up_y_5x6_offset sorts before slide_up_y_offset because '5' comes before 'o', not because
   * of any link between the two values.
   */
  public static final int slide_up_y_5x6_offset=0x7f070eac;
  public static final int slide_up_y_offset=0x7f070ead;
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
  /**
   * The suffix "22To9" keeps its capital T as part of the identifier. Resource names are
   * case-sensitive, so a lookup by name must match it exactly.
   */
  public static final int slider_indicator_margin_top_22To9=0x7f070eb8;
  public static final int slider_indicator_margin_top_392dp=0x7f070eb9;
  public static final int slider_indicator_margin_top_origin_folder=0x7f070eba;
  public static final int slider_indicator_margin_top_origin_folder_34=0x7f070ebb;
  public static final int slider_indicator_margin_top_widgetdetail=0x7f070ebc;
  public static final int slider_indicator_margin_top_widgetdetail_half=0x7f070ebd;
  public static final int slider_indicator_marginbottom=0x7f070ebe;
  public static final int slider_indicator_marginbottom_landscape=0x7f070ebf;
  public static final int slider_indicator_marginbottom_with_drawer_bar=0x7f070ec0;
  public static final int slider_indicator_marginbottom_with_drawer_bar_offset=0x7f070ec1;
  public static final int slider_indicator_marginbottom_with_drawer_key_offset=0x7f070ec2;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide=0x7f070ec3;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_45=0x7f070ec4;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_56=0x7f070ec5;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_57=0x7f070ec6;
  public static final int slider_indicator_marginbottom_with_virtual_bar_hide_57_offset=0x7f070ec7;
  public static final int slider_indicator_marginbottom_with_virtual_keys=0x7f070ec8;
  public static final int slider_indicator_marginbottom_with_virtual_keys_45=0x7f070ec9;
  public static final int slider_indicator_marginbottom_with_virtual_keys_56=0x7f070eca;
  public static final int slider_indicator_marginbottom_with_virtual_keys_57=0x7f070ecb;
  public static final int slider_indicator_marginbottom_with_virtual_keys_57_offset=0x7f070ecc;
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
  public static final int slideup_margin_bottom=0x7f070ed9;
  public static final int small_icon_select_badge_location_x=0x7f070eda;
  /**
   * The offsetX names use a capital X and are matched case-sensitively. The _hotSeat, _5x6 and
   * _adjust_length_N variants are separate IDs, and each can hold its own value.
   */
  public static final int small_picked_badge_offsetX=0x7f070edb;
  public static final int small_picked_badge_offsetX_4x5_hotSeat=0x7f070edc;
  public static final int small_picked_badge_offsetX_5x6=0x7f070edd;
  public static final int small_picked_badge_offsetX_5x6_folder=0x7f070ede;
  public static final int small_picked_badge_offsetX_5x6_hotSeat=0x7f070edf;
  public static final int small_picked_badge_offsetX_5x7_folder=0x7f070ee0;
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
   * The 4_7 and 5_9 paddings come in matching bottom, left and top triples. Because of name
   * ordering they alternate by side rather than being grouped by suffix.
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
   * This is the last entry shown, at 0x7f070ef3 (3827). Any dimension whose name sorts after this
   * one would take the next entry index.
   */
  public static final int small_window_icon_translation=0x7f070ef3;
}
