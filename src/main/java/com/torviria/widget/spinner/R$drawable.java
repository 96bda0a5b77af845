/*
 * Int identifiers for spinner drawables: arrow, arrow_rotation, list selector, popup background,
 * vertical scroller bar and tick, held as constants.
 */
package com.torviria.widget.spinner;

public final class R$drawable {
  public static final int torviria_vspinner_arrow_rotation_rom13_0 = 0x7f0806a2;
  public static final int torviria_vspinner_list_selector_rom13_0 = 0x7f0806a3;
  public static final int torviria_vspinner_popup_background_rom13_0 = 0x7f0806a4;
  public static final int torviria_vspinner_scroller_bar_vertical_rom13_0 = 0x7f0806a5;
  public static final int torviria_vspinner_tick_rom13_0 = 0x7f0806a6;
  public static final int torviria_vspinnner_arrow_rom13_0 = 0x7f0806a7;

  private R$drawable() {}
}
