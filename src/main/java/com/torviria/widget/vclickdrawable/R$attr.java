/*
 * Holds the click_color attribute resource id as an int constant.
 */
package com.torviria.widget.vclickdrawable;

import androidx.annotation.AttrRes;

public final class R$attr {
  @AttrRes
  public static final int click_color = 2130968822;

  private R$attr() {}
}
