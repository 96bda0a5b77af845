/*
 * Int identifiers for four snackbar colours (action text, background, background stroke and text),
 * kept as constants in a class that cannot be instantiated.
 */
package com.torviria.widget.snackbar;

public final class R$color {
  public static final int torviria_vsnackbar_action_text_color_rom13_5 = 0x7f060450;
  public static final int torviria_vsnackbar_background_color_rom13_5 = 0x7f060451;
  public static final int torviria_vsnackbar_background_stroke_color_rom13_5 = 0x7f060452;
  public static final int torviria_vsnackbar_text_color_rom13_5 = 0x7f060453;

  private R$color() {}
}
