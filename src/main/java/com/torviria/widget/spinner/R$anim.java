/*
 * Int identifiers for the spinner's animation resources, held as constants in a class that cannot
 * be instantiated.
 */
package com.torviria.widget.spinner;

public final class R$anim {
  public static final int torviria_spinner_alpha_enter_interpolator_rom13_0 = 0x7f010054;
  public static final int torviria_spinner_alpha_exit_interpolator_rom13_0 = 0x7f010055;
  /**
   * Enter and exit entries come in matching sets of four (down, down left, up, up left), so each
   * enter variant has an exit counterpart with the same suffix.
   */
  public static final int torviria_spinner_enter_down_anim_rom13_0 = 0x7f010056;
  public static final int torviria_spinner_enter_down_left_anim_rom13_0 = 0x7f010057;
  public static final int torviria_spinner_enter_up_anim_rom13_0 = 0x7f010058;
  public static final int torviria_spinner_enter_up_left_anim_rom13_0 = 0x7f010059;
  public static final int torviria_spinner_exit_down_anim_rom13_0 = 0x7f01005a;
  public static final int torviria_spinner_exit_down_left_anim_rom13_0 = 0x7f01005b;
  public static final int torviria_spinner_exit_up_anim_rom13_0 = 0x7f01005c;
  public static final int torviria_spinner_exit_up_left_anim_rom13_0 = 0x7f01005d;
  /**
   * Scale has two enter entries, a plain one and a spring one, but only one exit entry, whereas
   * alpha has exactly one of each.
   */
  public static final int torviria_spinner_scale_enter_interpolator_rom13_0 = 0x7f01005e;
  public static final int torviria_spinner_scale_enter_spring_interpolator_rom13_0 = 0x7f01005f;
  public static final int torviria_spinner_scale_exit_interpolator_rom13_0 = 0x7f010060;

  private R$anim() {}
}
