/*
 * Holds dimension resource ids as int constants for seekbar padding, gear width, thumb offset, the
 * thumb exclusion size limit, and minimum and maximum heights. Each is resolved into pixels
 * through Resources.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.DimenRes;

public final class R$dimen {
  @DimenRes
  public static final int seek_bar_padding_left = 2131168654;

  @DimenRes
  public static final int seek_bar_padding_right = 2131168655;

  @DimenRes
  public static final int seekbar_gear_width = 2131168656;

  @DimenRes
  public static final int seekbar_thumb_exclusion_max_size = 2131168657;

  @DimenRes
  public static final int seekbar_thumb_offset = 2131168658;

  @DimenRes
  public static final int vigour_seekbar_maxHeight = 2131169272;

  @DimenRes
  public static final int vigour_seekbar_minHeight = 2131169273;

  @DimenRes
  public static final int vigour_seekbar_thumbOffset = 2131169274;

  private R$dimen() {}
}
