/*
 * Int identifiers for the spinner's colours: arrow, item background, disabled and normal item
 * text, list selector, menu background, popup shadow, scrollbar thumb and tick.
 */
package com.torviria.widget.spinner;

public final class R$color {
  /**
   * light_gray is the only entry without the torviria_vspinner prefix and rom13_0 suffix, and its
   * value lies below the nine consecutive values that follow.
   */
  public static final int light_gray = 0x7f0601c7;
  public static final int torviria_vspinner_arrow_color_rom13_0 = 0x7f060454;
  public static final int torviria_vspinner_item_background_selector_color_rom13_0 = 0x7f060455;
  public static final int torviria_vspinner_item_disable_text_color_rom13_0 = 0x7f060456;
  public static final int torviria_vspinner_item_normal_text_color_rom13_0 = 0x7f060457;
  public static final int torviria_vspinner_list_item_selector_color_rom13_0 = 0x7f060458;
  public static final int torviria_vspinner_menu_background_rom13_0 = 0x7f060459;
  public static final int torviria_vspinner_popup_shadow_color_rom13_0 = 0x7f06045a;
  public static final int torviria_vspinner_scrollbar_thumbDrawable_color_rom13_0 = 0x7f06045b;
  public static final int torviria_vspinner_tick_color_rom13_0 = 0x7f06045c;

  private R$color() {}
}
