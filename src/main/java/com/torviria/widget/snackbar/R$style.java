/*
 * Int identifiers for the snackbar style and its button and text-view styles.
 */
package com.torviria.widget.snackbar;

public final class R$style {
  public static final int VSnackbarButtonStyle = 0x7f130372;
  public static final int VSnackbarStyle = 0x7f130373;
  public static final int VSnackbarTextViewStyle = 0x7f130374;

  private R$style() {}
}
