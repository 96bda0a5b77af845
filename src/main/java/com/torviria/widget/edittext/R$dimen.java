/*
 * Holds one integer id, for the edit text size dimension.
 */
package com.torviria.widget.edittext;

public final class R$dimen {
    public static final int torviria_edittext_vigour_edit_text_size_rom13_5 = 0x7f070c25;

    private R$dimen() {
    }
}
