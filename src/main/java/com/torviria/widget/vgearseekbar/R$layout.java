/*
 * Holds the layout resource id for the seekbar toast view.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.LayoutRes;

public final class R$layout {
  @LayoutRes
  public static final int torviria_layout_seekbar_toast_rom14_0 = 2131558710;

  private R$layout() {}
}
