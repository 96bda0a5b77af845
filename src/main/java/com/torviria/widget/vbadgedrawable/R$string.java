/*
 * Holds the identifier of one string resource, the maximum-number suffix.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$string {
    private R$string() {

    }

    public static final int torviria_vbadgedrawable_max_number_suffix_rom14_0 = 2131887101;

}
