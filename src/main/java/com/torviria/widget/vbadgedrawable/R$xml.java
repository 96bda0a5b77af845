/*
 * Holds identifiers of five XML resources, one per badge type: default, icon_num_16dp,
 * icon_num_18dp, important and normal. VBadgeState.xmlRes stores an XML resource id of this kind.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$xml {
    private R$xml() {

    }

    public static final int torviria_vbadage_drawable_default_rom13_5 = 2132082717;

    public static final int torviria_vbadage_drawable_type_icon_num_16dp_rom13_5 = 2132082718;

    public static final int torviria_vbadage_drawable_type_icon_num_18dp_rom13_5 = 2132082719;

    public static final int torviria_vbadage_drawable_type_important_rom13_5 = 2132082720;

    public static final int torviria_vbadage_drawable_type_normal_rom13_5 = 2132082721;

}
