/*
 * Holds int identifiers of the index bar's role-description and selected-state strings.
 */
package com.torviria.widget.components.indexbar;

public final class R$string {
    public static final int torviria_vindex_role_description_rom13_5 = 2131887102;
    public static final int torviria_vindex_selected = 2131887103;

    private R$string() {
    }
}
