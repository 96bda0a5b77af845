/*
 * Holds the seekbar's attribute resource ids. Each value also appears, in the same order, in
 * R$styleable.SeekBar, whose index constants locate it there.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.AttrRes;

public final class R$attr {
  @AttrRes
  public static final int mirrorForRtl = 2130969539;

  @AttrRes
  public static final int splitTrack = 2130969808;

  @AttrRes
  public static final int thumb = 2130969982;

  @AttrRes
  public static final int thumbOffset = 2130969985;

  @AttrRes
  public static final int thumbTint = 2130969998;

  @AttrRes
  public static final int tickMark = 2130970003;

  @AttrRes
  public static final int tickMarkTint = 2130970004;

  @AttrRes
  public static final int useDisabledAlpha = 2130970084;

  private R$attr() {}
}
