/*
 * Holds integer resource ids for the translate, strengthen and shrink time values named below,
 * each resolved through Resources at run time.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.IntegerRes;

public final class R$integer {
  @IntegerRes
  public static final int torviria_seekbar_translate_time = 2131427414;

  @IntegerRes
  public static final int vigour_seekbar_shrengthen_time = 2131427433;

  @IntegerRes
  public static final int vigour_seekbar_shrink_time = 2131427434;

  private R$integer() {}
}
