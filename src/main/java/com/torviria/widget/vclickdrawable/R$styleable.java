/*
 * Lists the attribute ids for ColorDrawable. ColorDrawable_click_color is index 0 into that array,
 * and that slot holds the click_color attribute id.
 */
package com.torviria.widget.vclickdrawable;

import androidx.annotation.StyleableRes;

public final class R$styleable {
  @StyleableRes
  public static final int ColorDrawable_click_color = 0;

  @StyleableRes
  public static final int[] ColorDrawable = new int[]{
    2130968822
  };

  private R$styleable() {}
}
