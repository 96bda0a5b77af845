/*
 * Constant int identifiers for snackbar dimension resources. Each value is distinct, and the class
 * serves only as a holder, since its private constructor blocks instances.
 */
package com.torviria.widget.snackbar;

public final class R$dimen {
  public static final int torviria_snackbar_action_text_color_alpha_rom13_5 = 0x7f070c34;
  public static final int torviria_snackbar_background_corner_rom13_5 = 0x7f070c35;
  public static final int torviria_snackbar_bottom_distance_rom13_5 = 0x7f070c36;
  public static final int torviria_snackbar_padding_vertical_2lines_rom13_5 = 0x7f070c37;
  public static final int torviria_snackbar_padding_vertical_rom13_5 = 0x7f070c38;

  private R$dimen() {}
}
