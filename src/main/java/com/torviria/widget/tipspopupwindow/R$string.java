/*
 * Holds the one int constant identifying the tips popup's string resource.
 */
package com.torviria.widget.tipspopupwindow;

public final class R$string {
    public static final int torviria_vtipspopupwindow_dismiss_action_rom14_0 = 2131887104;

    private R$string() {
    }
}
