/*
 * Holds identifiers of two style resources: the badge drawable style and its text appearance.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$style {
    private R$style() {

    }

    public static final int TorviRia_VBadgeDrawable_Style_Rom13_5 = 2131951970;

    public static final int TorviRia_VBadgeDrawable_TextApperance_Rom13_5 = 2131951971;

}
