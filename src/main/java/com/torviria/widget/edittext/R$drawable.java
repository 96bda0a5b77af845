/*
 * Integer ids for edit text drawables: bottom-line strokes in 1dp, 1dp red and bold 5dp forms,
 * round stroke and round_stroke_no backgrounds, and the text cursor, each with the rom13_5 suffix.
 */
package com.torviria.widget.edittext;

public final class R$drawable {
    public static final int torviria_edittext_textfield_bg_light_bottomline_stroke_1dp_red_rom13_5 = 0x7f08063f;
    public static final int torviria_edittext_textfield_bg_light_bottomline_stroke_1dp_rom13_5 = 0x7f080640;
    public static final int torviria_edittext_textfield_bg_light_bottomline_stroke_bold_5dp_rom13_5 = 0x7f080641;
    public static final int torviria_edittext_textfield_bg_light_round_stroke_no_rom13_5 = 0x7f080642;
    public static final int torviria_edittext_textfield_bg_light_round_stroke_rom13_5 = 0x7f080643;
    public static final int torviria_edittext_textfield_bg_text_cursor_rom13_5 = 0x7f080644;

    private R$drawable() {
    }
}
