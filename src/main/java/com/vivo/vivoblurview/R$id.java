/*
 * Holds int constants naming view and tag IDs, for use with calls such as View.findViewById and
 * View.getTag(int) and for matching IDs set in layouts. All values share the 0x7f0a prefix, which
 * combines the package byte with the id type byte. Most fields are compile-time constants. Four
 * are blank finals that receive their values in the static initializer, which changes how the
 * compiler treats them.
 */
package com.vivo.vivoblurview;

public final class R$id {
  /**
   * javac inlines fields initialized in place into every class that reads them, so reading such a
   * field never causes R$id to be loaded.
   */
  public static final int action_bar = 0x7f0a0039;

  public static final int action_bar_activity_content = 0x7f0a003a;

  public static final int action_bar_container = 0x7f0a003b;

  public static final int action_bar_root = 0x7f0a003c;

  public static final int action_bar_spinner = 0x7f0a003d;

  public static final int action_bar_subtitle = 0x7f0a003e;

  public static final int action_bar_title = 0x7f0a003f;

  public static final int action_container = 0x7f0a0042;

  public static final int action_context_bar = 0x7f0a0043;

  public static final int action_divider = 0x7f0a0046;

  public static final int action_image = 0x7f0a0049;

  public static final int action_menu_divider = 0x7f0a004a;

  public static final int action_menu_presenter = 0x7f0a004b;

  public static final int action_mode_bar = 0x7f0a004c;

  public static final int action_mode_bar_stub = 0x7f0a004d;

  public static final int action_mode_close_button = 0x7f0a004e;

  public static final int action_text = 0x7f0a0058;

  public static final int actions = 0x7f0a005a;

  public static final int activity_chooser_view_content = 0x7f0a005b;

  public static final int add = 0x7f0a005c;

  public static final int alertTitle = 0x7f0a0063;

  public static final int async = 0x7f0a00a4;

  public static final int auto = 0x7f0a00a5;

  public static final int bg = 0x7f0a00bb;

  public static final int blocking = 0x7f0a00bc;

  public static final int bottom = 0x7f0a00c0;

  public static final int buttonPanel = 0x7f0a00d4;

  public static final int center = 0x7f0a00f9;

  public static final int check = 0x7f0a0100;

  public static final int checkbox = 0x7f0a0102;

  public static final int chronometer = 0x7f0a0109;

  public static final int container = 0x7f0a0121;

  public static final int content = 0x7f0a0124;

  public static final int contentPanel = 0x7f0a0125;

  public static final int coordinator = 0x7f0a0133;

  public static final int custom = 0x7f0a013d;

  public static final int customPanel = 0x7f0a013e;

  public static final int decor_content_parent = 0x7f0a014b;

  public static final int default_activity_button = 0x7f0a014d;

  public static final int design_bottom_sheet = 0x7f0a015d;

  public static final int design_menu_item_action_area = 0x7f0a015e;

  public static final int design_menu_item_action_area_stub = 0x7f0a015f;

  public static final int design_menu_item_text = 0x7f0a0160;

  public static final int design_navigation_view = 0x7f0a0161;

  public static final int edit_query = 0x7f0a01a2;

  public static final int end = 0x7f0a01aa;

  public static final int expand_activities_button = 0x7f0a01b5;

  public static final int expanded_menu = 0x7f0a01b6;

  public static final int fill = 0x7f0a01cf;

  public static final int filled = 0x7f0a01d2;

  public static final int fixed = 0x7f0a01d6;

  public static final int forever = 0x7f0a01ee;

  public static final int ghost_view = 0x7f0a01f2;

  public static final int group_divider = 0x7f0a0207;

  public static final int home = 0x7f0a0218;

  /**
   * A blank final with no initializer is not a constant expression. javac does not inline it but
   * reads it from the class at run time, and that first read runs the static block below. It also
   * cannot serve as a case label in a switch statement, unlike the inlined fields.
   */
  public static final int icon;

  public static final int icon_group = 0x7f0a0230;

  public static final int image = 0x7f0a025e;

  public static final int info = 0x7f0a026c;

  public static final int italic = 0x7f0a0275;

  public static final int item_root = 0x7f0a0281;

  public static final int item_touch_helper_previous_elevation = 0x7f0a0283;

  public static final int labeled = 0x7f0a029b;

  public static final int left = 0x7f0a02b0;

  public static final int line1 = 0x7f0a02b8;

  public static final int line3 = 0x7f0a02b9;

  public static final int listMode = 0x7f0a02be;

  public static final int list_item = 0x7f0a02bf;

  public static final int masked = 0x7f0a02df;

  public static final int message = 0x7f0a02f9;

  public static final int mini = 0x7f0a02ff;

  public static final int mtrl_child_content_container = 0x7f0a0321;

  public static final int mtrl_internal_children_alpha_tag = 0x7f0a0322;

  public static final int multiply = 0x7f0a032e;

  public static final int navigation_header_container = 0x7f0a0335;

  public static final int none = 0x7f0a034b;

  public static final int normal = 0x7f0a034d;

  public static final int notification_background = 0x7f0a0350;

  public static final int notification_main_column = 0x7f0a0352;

  public static final int notification_main_column_container = 0x7f0a0353;

  public static final int off = 0x7f0a0357;

  public static final int on = 0x7f0a0358;

  public static final int outline = 0x7f0a0380;

  public static final int parallax = 0x7f0a038d;

  public static final int parentPanel = 0x7f0a038f;

  public static final int parent_matrix = 0x7f0a0391;

  public static final int pin = 0x7f0a039c;

  /**
   * popMenuIcon and popMenuTitle are blank finals like icon. Their values exist only after the
   * static block has run.
   */
  public static final int popMenuIcon;

  public static final int popMenuTitle;

  public static final int progress_circular = 0x7f0a03b7;

  public static final int progress_horizontal = 0x7f0a03b8;

  public static final int radio = 0x7f0a03ba;

  public static final int right = 0x7f0a03e0;

  public static final int right_icon = 0x7f0a03e4;

  public static final int right_side = 0x7f0a03e6;

  public static final int save_non_transition_alpha = 0x7f0a03f7;

  public static final int screen = 0x7f0a03fb;

  public static final int scrollIndicatorDown = 0x7f0a03fe;

  public static final int scrollIndicatorUp = 0x7f0a03ff;

  public static final int scrollView = 0x7f0a0400;

  public static final int scrollable = 0x7f0a0405;

  public static final int search_badge = 0x7f0a0407;

  public static final int search_bar = 0x7f0a0408;

  public static final int search_button = 0x7f0a040a;

  public static final int search_close_btn = 0x7f0a040b;

  public static final int search_edit_frame = 0x7f0a0411;

  public static final int search_go_btn = 0x7f0a0416;

  public static final int search_mag_icon = 0x7f0a0418;

  public static final int search_plate = 0x7f0a041a;

  public static final int search_src_text = 0x7f0a041b;

  public static final int search_voice_btn = 0x7f0a041c;

  public static final int select_dialog_listview = 0x7f0a0427;

  public static final int selected = 0x7f0a042b;

  public static final int shortcut = 0x7f0a043d;

  public static final int snackbar_action = 0x7f0a0466;

  public static final int snackbar_text = 0x7f0a0467;

  public static final int spacer = 0x7f0a046c;

  public static final int split_action_bar = 0x7f0a0470;

  public static final int src_atop = 0x7f0a0477;

  public static final int src_in = 0x7f0a0478;

  public static final int src_over = 0x7f0a0479;

  public static final int start = 0x7f0a047b;

  public static final int stretch = 0x7f0a0484;

  public static final int submenuarrow = 0x7f0a0489;

  public static final int submit_area = 0x7f0a048a;

  public static final int tabMode = 0x7f0a04a8;

  /**
   * A value like this can be a key for View.setTag(int, Object). That method rejects keys whose
   * top byte is below 2 with IllegalArgumentException, and the 0x7f top byte passes that check.
   */
  public static final int tag_transition_group = 0x7f0a04bc;

  public static final int tag_unhandled_key_event_manager = 0x7f0a04bd;

  public static final int tag_unhandled_key_listeners = 0x7f0a04be;

  public static final int text = 0x7f0a04c7;

  public static final int text2 = 0x7f0a04c8;

  public static final int textSpacerNoButtons = 0x7f0a04ca;

  public static final int textSpacerNoTitle = 0x7f0a04cb;

  public static final int textinput_counter = 0x7f0a04ee;

  public static final int textinput_error = 0x7f0a04ef;

  public static final int textinput_helper_text = 0x7f0a04f0;

  public static final int time = 0x7f0a04f6;

  /**
   * Also a blank final. It is assigned 0x7f0a04fd below, one less than titleDividerNoCustom at
   * 0x7f0a04fe, so the order of values follows field order even though the assignment happens
   * later in the static block.
   */
  public static final int title;

  public static final int titleDividerNoCustom = 0x7f0a04fe;

  public static final int title_template = 0x7f0a0503;

  public static final int top = 0x7f0a0508;

  public static final int topPanel = 0x7f0a0509;

  public static final int touch_outside = 0x7f0a050d;

  public static final int transition_current_scene = 0x7f0a0511;

  public static final int transition_layout_save = 0x7f0a0512;

  public static final int transition_position = 0x7f0a0513;

  public static final int transition_scene_layoutid_cache = 0x7f0a0514;

  public static final int transition_transform = 0x7f0a0515;

  public static final int uncheck = 0x7f0a0536;

  public static final int uniform = 0x7f0a0539;

  public static final int unlabeled = 0x7f0a0547;

  public static final int up = 0x7f0a0548;

  public static final int view_offset_helper = 0x7f0a056d;

  public static final int visible = 0x7f0a0578;

  public static final int wrap_content = 0x7f0a05a9;

  static {
    // Runs once when R$id is first initialized and gives the four blank finals their values. The
    // compiler requires each static blank final to be assigned exactly once here.
    icon = 0x7f0a0226;
    popMenuIcon = 0x7f0a03a0;
    popMenuTitle = 0x7f0a03a1;
    title = 0x7f0a04fd;
  }

  /**
   * Private so that no instance is created. All access goes through the static fields.
   */
  private R$id() {}
}
