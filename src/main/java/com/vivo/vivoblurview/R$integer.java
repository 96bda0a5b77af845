/*
 * Holds IDs of integer resources, not the integers themselves. Code reads the stored number with
 * Resources.getInteger(id), so a field such as down_duration yields whatever value the resource
 * defines for the current configuration.
 */
package com.vivo.vivoblurview;

public final class R$integer {
  /**
   * All values share the 0x7f0b prefix for this type, and the entries skip numbers, for example
   * from 0x7f0b0001 to 0x7f0b0003.
   */
  public static final int abc_config_activityDefaultDur = 0x7f0b0000;

  public static final int abc_config_activityShortDur = 0x7f0b0001;

  public static final int app_bar_elevation_anim_duration = 0x7f0b0003;

  public static final int bottom_sheet_slide_duration = 0x7f0b0006;

  public static final int cancel_button_image_alpha = 0x7f0b0008;

  public static final int config_tooltipAnimTime = 0x7f0b0020;

  public static final int design_snackbar_text_max_lines = 0x7f0b0026;

  public static final int design_tab_indicator_anim_duration_ms = 0x7f0b0027;

  public static final int down_duration = 0x7f0b0029;

  public static final int hide_password_duration = 0x7f0b002d;

  public static final int mtrl_btn_anim_delay_ms = 0x7f0b0047;

  public static final int mtrl_btn_anim_duration_ms = 0x7f0b0048;

  public static final int mtrl_chip_anim_duration = 0x7f0b004e;

  public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0b004f;

  public static final int show_password_duration = 0x7f0b0062;

  public static final int status_bar_notification_info_maxnum = 0x7f0b0064;

  public static final int up_duration = 0x7f0b0066;

  private R$integer() {}
}
