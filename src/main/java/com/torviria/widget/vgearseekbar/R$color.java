/*
 * Holds color resource ids for the seekbar as int constants: track gradient start and end,
 * background, progress, secondary progress, thumb fill and stroke, tick marks and the toast. Each
 * can be passed wherever a @ColorRes value is expected, such as setThumbColor in
 * VGearSeekbarCompat.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.ColorRes;

public final class R$color {
  @ColorRes
  public static final int torviria_color_track_gradient_startcolor_rom13_5 = 2131100629;

  @ColorRes
  public static final int torviria_seekbar_color_seekbar_background_rom13_5 = 2131100680;

  @ColorRes
  public static final int torviria_seekbar_color_seekbar_progress_rom13_5 = 2131100681;

  @ColorRes
  public static final int torviria_seekbar_color_seekbar_thumb_rom13_5 = 2131100682;

  @ColorRes
  public static final int torviria_seekbar_color_seekbar_tick_mark_rom13_5 = 2131100683;

  @ColorRes
  public static final int torviria_seekbar_progress_horizontal_second_color_rom13_5 = 2131100684;

  @ColorRes
  public static final int torviria_seekbar_strokecolor_seekbar_thumb_rom13_5 = 2131100685;

  @ColorRes
  public static final int torviria_seekbar_thumb_color_rom13_5 = 2131100686;

  @ColorRes
  public static final int torviria_seekbar_track_gradient_endColor_rom13_5 = 2131100687;

  @ColorRes
  public static final int torviria_seekbar_track_gradient_startColor_rom13_5 = 2131100688;

  @ColorRes
  public static final int torviria_vseekbar_toast_color_rom14_0 = 2131100751;

  /**
   * The private constructor keeps this holder of static ids from being instantiated.
   */
  private R$color() {}
}
