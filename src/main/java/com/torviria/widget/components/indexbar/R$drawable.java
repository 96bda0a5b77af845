/*
 * Holds int identifiers of the background drawables for the toast selector and toast thumb, with
 * separate dark and light variants.
 */
package com.torviria.widget.components.indexbar;

public final class R$drawable {
    public static final int torviria_toastselctor_bground_rom13_5 = 2131232342;
    public static final int torviria_toastselector_bground_dark_rom13_5 = 2131232343;
    public static final int torviria_toastthumb_background_dark_rom13_5 = 2131232344;
    public static final int torviria_toastthumb_background_light_rom13_5 = 2131232345;

    private R$drawable() {
    }
}
