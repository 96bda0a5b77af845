/*
 * Holds int identifiers for the index bar popup's animation and interpolator resources, read as
 * static constants; the private constructor keeps the class from being instantiated.
 */
package com.torviria.widget.components.indexbar;

public final class R$anim {
    public static final int torviria_indexbar_popup_dismiss_rom14_0 = 2130772040;
    public static final int torviria_indexbar_popup_interpolator_rom14_0 = 2130772041;
    public static final int torviria_indexbar_popup_show_rom14_0 = 2130772042;
    public static final int torviria_indexbar_popup_translate_interpolar_rom14_0 = 2130772043;
    public static final int torviria_indexbar_popup_view_show_rom14_0 = 2130772044;

    private R$anim() {
    }
}
