/*
 * Holds drawable resource ids for the seekbar as int constants: horizontal and level-style
 * progress tracks, the secondary progress background, tick marks, thumbs in normal, enabled and
 * disabled variants, and the toast background. The names, suffixes included, identify the drawable
 * resources and are referenced exactly as spelled here.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.DrawableRes;

public final class R$drawable {
  @DrawableRes
  public static final int torviria_seekbar_horizontal_rom13_5 = 2131232329;

  @DrawableRes
  public static final int torviria_seekbar_level_horizontal_light_rom13_5 = 2131232330;

  @DrawableRes
  public static final int torviria_seekbar_level_thumb_disable_rom13_5 = 2131232331;

  @DrawableRes
  public static final int torviria_seekbar_level_thumb_rom13_5 = 2131232332;

  @DrawableRes
  public static final int torviria_seekbar_level_tick_mark_rom13_5 = 2131232333;

  @DrawableRes
  public static final int torviria_seekbar_progress_horizontal_light_rom13_5 = 2131232334;

  @DrawableRes
  public static final int torviria_seekbar_progress_horizontal_secondery_bg_light_rom13_5 = 2131232335;

  @DrawableRes
  public static final int torviria_seekbar_thumb_light_rom13_5 = 2131232336;

  @DrawableRes
  public static final int torviria_seekbar_thumb_normal_light_disable_rom13_5 = 2131232337;

  @DrawableRes
  public static final int torviria_seekbar_thumb_normal_light_enable_rom13_5 = 2131232338;

  @DrawableRes
  public static final int torviria_seekbar_thumb_normal_light_rom13_5 = 2131232339;

  @DrawableRes
  public static final int torviria_seekbar_toast_bg_rom14_0 = 2131232340;

  /**
   * The private constructor stops instantiation, so only the static ids are used.
   */
  private R$drawable() {}
}
