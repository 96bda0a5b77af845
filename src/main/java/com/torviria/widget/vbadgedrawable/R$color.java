/*
 * Holds the integer identifiers of three badge color resources: blue and red color types and a
 * text color.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$color {
    private R$color() {

    }

    public static final int torviria_badgedrawable_colortype_blue_rom13_5 = 2131100614;

    public static final int torviria_badgedrawable_colortype_red_rom13_5 = 2131100615;

    public static final int torviria_badgedrawable_textcolor_rom13_5 = 2131100616;

}
