/*
 * Two int identifiers for snackbar layouts, one of them named as an include.
 */
package com.torviria.widget.snackbar;

public final class R$layout {
  public static final int torviria_snackbar_mtrl_layout_snackbar_include_rom_13_5 = 0x7f0d013b;
  public static final int torviria_snackbar_mtrl_layout_snackbar_rom_13_5 = 0x7f0d013c;

  private R$layout() {}
}
