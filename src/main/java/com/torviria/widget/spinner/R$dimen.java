/*
 * Int identifiers for spinner dimensions, covering popup size limits, tick size, item margins,
 * minimum item size, text size, elevation, list radius and paddings.
 */
package com.torviria.widget.spinner;

public final class R$dimen {
  /**
   * Entries use three naming families (grid units, torviria_spinner_ with a rom13_0 suffix, and
   * vigour_spinner_) and are declared in rising identifier order rather than by name.
   */
  public static final int one_and_a_half_grid_unit = 0x7f070b98;
  public static final int torviria_spinner_popup_maxheight_rom13_0 = 0x7f070c39;
  public static final int torviria_spinner_popup_maxwidth_rom13_0 = 0x7f070c3a;
  public static final int torviria_spinner_tick_height_rom13_0 = 0x7f070c3b;
  public static final int torviria_spinner_tick_width_rom13_0 = 0x7f070c3c;
  public static final int three_grid_unit = 0x7f070f71;
  public static final int vigour_spinner_drawable_padding = 0x7f070ffb;
  public static final int vigour_spinner_menu_item_padding_top_bottom = 0x7f070ffc;
  public static final int vigour_spinner_menu_list_radius = 0x7f070ffd;
  public static final int vigour_spinner_one_item_padding = 0x7f070ffe;
  public static final int vigour_spinner_popup_elevation = 0x7f070fff;
  /**
   * The popup item has separate start and end margins, and separate minimum height and width
   * entries, so each can be set on its own.
   */
  public static final int vigour_spinner_popup_item_margin_end = 0x7f071000;
  public static final int vigour_spinner_popup_item_margin_start = 0x7f071001;
  public static final int vigour_spinner_popup_item_minHeight = 0x7f071002;
  public static final int vigour_spinner_popup_item_minWidth = 0x7f071003;
  public static final int vigour_spinner_popup_item_text_size = 0x7f071004;
  public static final int vigour_spinner_popup_margin_top = 0x7f071005;

  private R$dimen() {}
}
