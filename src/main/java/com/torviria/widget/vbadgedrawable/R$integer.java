/*
 * Holds the integer identifier of the resource for the badge's maximum character count.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$integer {
    private R$integer() {

    }

    public static final int torviria_vbadge_max_character_count_rom13_5 = 2131427415;

}
