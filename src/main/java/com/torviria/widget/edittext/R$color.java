/*
 * Integer ids for the edit text widget's color resources, all with the rom13_5 suffix. They cover
 * fill and stroke colors for normal and disabled backgrounds, the cursor color, plain and red line
 * colors, the highlight text color, and hint and text colors for the round style. The last three
 * cover textfield selector fill, stroke and hint colors.
 */
package com.torviria.widget.edittext;

public final class R$color {
    public static final int torviria_edittext_edittext_bg_disable_solid_rom13_5 = 0x7f0603ea;
    public static final int torviria_edittext_edittext_bg_disable_stroke_rom13_5 = 0x7f0603eb;
    public static final int torviria_edittext_edittext_bg_normal_solid_rom13_5 = 0x7f0603ec;
    public static final int torviria_edittext_edittext_bg_normal_stroke_rom13_5 = 0x7f0603ed;
    public static final int torviria_edittext_edittext_cursor_color_rom13_5 = 0x7f0603ee;
    public static final int torviria_edittext_edittext_line_color_red_rom13_5 = 0x7f0603ef;
    public static final int torviria_edittext_edittext_line_color_rom13_5 = 0x7f0603f0;
    public static final int torviria_edittext_edittext_textcolor_hightlight_rom13_5 = 0x7f0603f1;
    public static final int torviria_edittext_round_textcolor_hint_disable_rom13_5 = 0x7f0603f2;
    public static final int torviria_edittext_round_textcolor_hint_normal_rom13_5 = 0x7f0603f3;
    public static final int torviria_edittext_round_textcolor_rom13_5 = 0x7f0603f4;
    public static final int torviria_edittext_textfield_bg_light_line_selector_solidcolor_rom13_5 = 0x7f0603f5;
    public static final int torviria_edittext_textfield_bg_light_line_selector_strokecolor_rom13_5 = 0x7f0603f6;
    public static final int torviria_edittext_textfield_textcolor_hint_selector_solidcolor_rom13_5 = 0x7f0603f7;

    /**
     * The private constructor stops instances from being created, so callers only read the static
     * fields.
     */
    private R$color() {
    }
}
