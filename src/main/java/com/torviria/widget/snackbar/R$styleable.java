/*
 * Groups the snackbar's attribute identifiers into one array and gives each entry an index
 * constant, so that a value can be read by its position.
 */
package com.torviria.widget.snackbar;

public final class R$styleable {
  /**
   * Entries 1 to 7 equal the R$attr values in declaration order; for example, index 1 holds
   * 0x7f040034, which is actionTextColorAlpha. Each index constant must match its position here,
   * or a read would return another attribute.
   */
  public static final int[] VSnackbarLayout = {
      0x0101011f, 0x7f040034, 0x7f04006a, 0x7f04006d,
      0x7f04006e, 0x7f0401ee, 0x7f0403a9, 0x7f0404c2
  };

  public static final int VSnackbarLayout_actionTextColorAlpha = 1;

  public static final int VSnackbarLayout_android_maxWidth = 0;

  public static final int VSnackbarLayout_backgroundOverlayColorAlpha = 2;

  public static final int VSnackbarLayout_backgroundTint = 3;

  public static final int VSnackbarLayout_backgroundTintMode = 4;

  public static final int VSnackbarLayout_elevation = 5;

  public static final int VSnackbarLayout_maxActionInlineWidth = 6;

  public static final int VSnackbarLayout_snackBarAnimationMode = 7;

  private R$styleable() {}
}
