/*
 * Holds the integer identifier of one drawable resource, the important-type badge mark.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$drawable {
    private R$drawable() {

    }

    public static final int torviria_badgedrawable_mark_important_rom13_5 = 2131232316;

}
