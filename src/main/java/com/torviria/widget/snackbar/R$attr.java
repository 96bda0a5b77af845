/*
 * Holds int identifiers for the snackbar's attributes as static constants. The class has no state
 * or behaviour, and its private constructor stops instances.
 */
package com.torviria.widget.snackbar;

public final class R$attr {
  public static final int actionTextColorAlpha = 0x7f040034;
  public static final int backgroundOverlayColorAlpha = 0x7f04006a;
  public static final int backgroundTint = 0x7f04006d;
  public static final int backgroundTintMode = 0x7f04006e;
  public static final int elevation = 0x7f0401ee;
  public static final int maxActionInlineWidth = 0x7f0403a9;
  public static final int snackBarAnimationMode = 0x7f0404c2;

  private R$attr() {}
}
