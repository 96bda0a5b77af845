/*
 * Holds int constants identifying the tips popup's drawable resources; as compile-time constants,
 * their values are inlined into each class that reads them.
 */
package com.torviria.widget.tipspopupwindow;

public final class R$drawable {
    public static final int torviria_tipspopupwindow_background_rom13_5 = 2131232341;
    public static final int torviria_vtipspopupwindow_exit_rom13_5 = 2131232424;
    public static final int torviria_vtipspopupwindow_help_exit_rom14_0 = 2131232425;
    public static final int torviria_vtipspopupwindow_tool_exit_rom14_0 = 2131232426;

    private R$drawable() {
    }
}
