/*
 * Holds one color resource id, named for a background, as an int constant.
 */
package com.torviria.widget.vclickdrawable;

import androidx.annotation.ColorRes;

public final class R$color {
  @ColorRes
  public static final int torviria_vclickdrawable_background_rom13_5 = 2131100701;

  private R$color() {}
}
