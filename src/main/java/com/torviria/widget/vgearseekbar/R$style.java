/*
 * Holds style ids for the base seekbar, for the level os2_5 variant that VGearSeekbarCompat passes
 * to both gear children, and for the popup animation.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.StyleRes;

public final class R$style {
  @StyleRes
  public static final int Widget_TorviRia_SeekBar = 2131952930;

  @StyleRes
  public static final int Widget_TorviRia_SeekBar_Level_os2_5 = 2131952931;

  @StyleRes
  public static final int Widget_TorviRia_SeekBar_PopupAnimation = 2131952932;

  private R$style() {}
}
