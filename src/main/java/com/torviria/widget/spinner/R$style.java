/*
 * Int identifiers for spinner styles whose underscored names nest. For example,
 * Vigour_SpinnerPopup_Animation has DOWN, DOWN_LEFT, UP and UP_LEFT children that mirror the
 * R$anim directions.
 */
package com.torviria.widget.spinner;

public final class R$style {
  /**
   * Style, Style_Vigour and Style_Vigour_VSpinner form one chain of nested names, separate from
   * the entries under Vigour.
   */
  public static final int Style = 0x7f1301dd;
  public static final int Style_Vigour = 0x7f1301de;
  public static final int Style_Vigour_VSpinner = 0x7f1301df;
  public static final int Vigour = 0x7f13039c;
  public static final int Vigour_SpinnerPopup = 0x7f1303a7;
  public static final int Vigour_SpinnerPopup_Animation = 0x7f1303a8;
  public static final int Vigour_SpinnerPopup_Animation_DOWN = 0x7f1303a9;
  public static final int Vigour_SpinnerPopup_Animation_DOWN_LEFT = 0x7f1303aa;
  public static final int Vigour_SpinnerPopup_Animation_UP = 0x7f1303ab;
  public static final int Vigour_SpinnerPopup_Animation_UP_LEFT = 0x7f1303ac;
  public static final int Vigour_TextAppearance = 0x7f1303ad;
  public static final int Vigour_TextAppearance_SpinnerMenu = 0x7f1303af;
  public static final int Vigour_Widget_SpinnerPopup = 0x7f1303bb;

  private R$style() {}
}
