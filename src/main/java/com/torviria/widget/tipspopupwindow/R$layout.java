/*
 * Holds int constants identifying the tips popup's six layout resources, with names alphabetical
 * and values consecutive from the first to the last.
 */
package com.torviria.widget.tipspopupwindow;

public final class R$layout {
    public static final int torviria_tipspopupwindow_button_text_rom13_5 = 2131558721;
    public static final int torviria_tipspopupwindow_content_text_rom13_5 = 2131558722;
    public static final int torviria_tipspopupwindow_help_text_button_rom14_0 = 2131558723;
    public static final int torviria_tipspopupwindow_help_text_image_rom14_0 = 2131558724;
    public static final int torviria_tipspopupwindow_layout_rom13_5 = 2131558725;
    public static final int torviria_tipspopupwindow_text_rom14_0 = 2131558726;

    /**
     * Private so the class serves only as a holder of constants.
     */
    private R$layout() {
    }
}
