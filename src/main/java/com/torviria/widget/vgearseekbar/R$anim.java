/*
 * Holds animation resource ids as int constants: popup show, view show and dismiss animations, and
 * interpolators for popup, shrink, strengthen and translate motion. Each is resolved through
 * Resources at run time.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.AnimRes;

public final class R$anim {
  @AnimRes
  public static final int torviria_seekbar_popup_dismiss_rom14_0 = 2130772045;

  @AnimRes
  public static final int torviria_seekbar_popup_interpolator_rom14_0 = 2130772046;

  @AnimRes
  public static final int torviria_seekbar_popup_show_rom14_0 = 2130772047;

  @AnimRes
  public static final int torviria_seekbar_popup_view_show_rom14_0 = 2130772048;

  @AnimRes
  public static final int torviria_seekbar_shrink_interpolator_rom13_5 = 2130772049;

  @AnimRes
  public static final int torviria_seekbar_strengthen_interpolator_rom13_5 = 2130772050;

  @AnimRes
  public static final int torviria_seekbar_translate_interpolar_rom14_0 = 2130772051;

  private R$anim() {}
}
