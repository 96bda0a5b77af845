/*
 * Int identifiers named fade, slide, vsnackbar_action and vsnackbar_text, each held as a distinct
 * constant.
 */
package com.torviria.widget.snackbar;

public final class R$id {
  public static final int fade = 0x7f0a01ba;
  public static final int slide = 0x7f0a045f;
  public static final int vsnackbar_action = 0x7f0a057e;
  public static final int vsnackbar_text = 0x7f0a057f;

  private R$id() {}
}
