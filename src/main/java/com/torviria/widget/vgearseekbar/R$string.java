/*
 * Holds string resource ids for the seekbar texts named percent, selected, slide description and
 * slide thumb, plus the two switched-to messages. Each is resolved into localized text through
 * Resources.
 */
package com.torviria.widget.vgearseekbar;

import androidx.annotation.StringRes;

public final class R$string {
  @StringRes
  public static final int torviria_seekbar_string_percent_rom13_5 = 2131887089;

  @StringRes
  public static final int torviria_seekbar_string_selected_rom13_5 = 2131887090;

  @StringRes
  public static final int torviria_seekbar_string_slide_description_rom13_5 = 2131887091;

  @StringRes
  public static final int torviria_seekbar_string_slide_thumb_rom13_5 = 2131887092;

  @StringRes
  public static final int torviria_seekbar_string_switched_to_percent_rom13_5 = 2131887093;

  @StringRes
  public static final int torviria_seekbar_string_switched_to_rom13_5 = 2131887094;

  private R$string() {}
}
