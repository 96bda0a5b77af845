/*
 * Four spinner item layout identifiers that differ only by padding variant: bottom, none, top and
 * bottom, and top.
 */
package com.torviria.widget.spinner;

public final class R$layout {
  public static final int torviria_spinner_item_bottom_padding_rom13_0 = 0x7f0d013d;
  public static final int torviria_spinner_item_no_padding_rom13_0 = 0x7f0d013e;
  public static final int torviria_spinner_item_top_bottom_padding_rom13_0 = 0x7f0d013f;
  public static final int torviria_spinner_item_top_padding_rom13_0 = 0x7f0d0140;

  private R$layout() {}
}
