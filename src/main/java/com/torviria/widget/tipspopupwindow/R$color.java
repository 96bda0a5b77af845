/*
 * Holds int constants identifying the tips popup widget's color resources, with names in
 * alphabetical order and values ascending in that same order. Each is a static final int set from
 * a literal, so Java copies its value into every class that reads it, and changing a value means
 * recompiling those readers.
 */
package com.torviria.widget.tipspopupwindow;

public final class R$color {
    public static final int torviria_tips_background_color_dark_rom13_5 = 2131100698;
    public static final int torviria_tips_background_color_rom13_5 = 2131100699;
    public static final int torviria_tips_text_color_rom13_5 = 2131100700;
    public static final int torviria_vtipspopupwindow_help_background_color_rom14_0 = 2131100765;
    public static final int torviria_vtipspopupwindow_help_btn_color_rom14_0 = 2131100766;
    public static final int torviria_vtipspopupwindow_help_close_color_rom14_0 = 2131100767;
    public static final int torviria_vtipspopupwindow_help_stroke_color_rom_14_0 = 2131100768;
    public static final int torviria_vtipspopupwindow_help_text_color_rom14_0 = 2131100769;
    public static final int torviria_vtipspopupwindow_tool_background_color_rom14_0 = 2131100770;
    public static final int torviria_vtipspopupwindow_tool_close_color_rom14_0 = 2131100771;
    public static final int torviria_vtipspopupwindow_tool_shadow_color_rom_14_0 = 2131100772;
    public static final int torviria_vtipspopupwindow_tool_text_color_rom14_0 = 2131100773;

    /**
     * Private so no other class can create an instance; only the static constants are meant to be
     * read.
     */
    private R$color() {
    }
}
