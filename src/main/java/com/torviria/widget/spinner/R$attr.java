/*
 * Int identifiers for the six spinner attributes. R$styleable.VSpinner lists these same values in
 * this same order.
 */
package com.torviria.widget.spinner;

public final class R$attr {
  public static final int arrowDrawable = 0x7f040051;
  public static final int arrowTint = 0x7f040055;
  public static final int dropDownListPaddingBottom = 0x7f0401e1;
  public static final int entries = 0x7f040201;
  public static final int hideArrow = 0x7f040287;
  public static final int textTint = 0x7f040572;

  private R$attr() {}
}
