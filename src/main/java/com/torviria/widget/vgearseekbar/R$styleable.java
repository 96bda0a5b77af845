/*
 * Lists the seekbar's attribute ids in the SeekBar array and gives each attribute's index into it.
 * For example, SeekBar_thumb is 2, so after styled attributes are obtained with this array, the
 * thumb value sits at index 2. The order matches R$attr exactly.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.StyleableRes;

public final class R$styleable {
  @StyleableRes
  public static final int SeekBar_mirrorForRtl = 0;

  @StyleableRes
  public static final int SeekBar_splitTrack = 1;

  @StyleableRes
  public static final int SeekBar_thumb = 2;

  @StyleableRes
  public static final int SeekBar_thumbOffset = 3;

  @StyleableRes
  public static final int SeekBar_thumbTint = 4;

  @StyleableRes
  public static final int SeekBar_tickMark = 5;

  @StyleableRes
  public static final int SeekBar_tickMarkTint = 6;

  @StyleableRes
  public static final int SeekBar_useDisabledAlpha = 7;

  @StyleableRes
  public static final int[] SeekBar = new int[]{
    2130969539, 2130969808, 2130969982, 2130969985, 2130969998,
    2130970003, 2130970004, 2130970084
  };

  private R$styleable() {}
}
