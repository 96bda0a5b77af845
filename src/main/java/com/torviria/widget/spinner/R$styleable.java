/*
 * Lists the six spinner attribute identifiers in one array, with an index constant naming each
 * position.
 */
package com.torviria.widget.spinner;

public final class R$styleable {
  public static final int[] VSpinner = {
      0x7f040051, 0x7f040055, 0x7f0401e1, 0x7f040201,
      0x7f040287, 0x7f040572
  };

  /**
   * Index 0 is arrowDrawable because the array starts with 0x7f040051, the R$attr.arrowDrawable
   * value, so indexes and array order must change together.
   */
  public static final int VSpinner_arrowDrawable = 0;

  public static final int VSpinner_arrowTint = 1;

  public static final int VSpinner_dropDownListPaddingBottom = 2;

  public static final int VSpinner_entries = 3;

  public static final int VSpinner_hideArrow = 4;

  public static final int VSpinner_textTint = 5;

  private R$styleable() {}
}
