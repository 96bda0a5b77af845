/*
 * Holds one view id resource, torviria_toast_textview, as an int constant.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.IdRes;

public final class R$id {
  @IdRes
  public static final int torviria_toast_textview = 2131362665;

  private R$id() {}
}
