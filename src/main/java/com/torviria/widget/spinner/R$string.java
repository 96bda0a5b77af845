/*
 * Int identifiers for two spinner strings, named expand and list.
 */
package com.torviria.widget.spinner;

public final class R$string {
  public static final int torviria_spinner_expand_rom_13_0 = 0x7f1203fb;
  public static final int torviria_spinner_list_rom_13_0 = 0x7f1203fc;

  private R$string() {}
}
