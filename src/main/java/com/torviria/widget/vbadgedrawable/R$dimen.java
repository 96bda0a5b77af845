/*
 * Holds the integer identifiers of the badge's dimension resources. Most come as five variants of
 * one measure, suffixed default, iconnum_16dp, iconnum_18dp, important and normal, which match the
 * five badge types named in R$xml; two toolbar action menu item offsets stand alone. Within each
 * group the variants are declared in that alphabetical suffix order with consecutive values.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$dimen {
    /**
     * Private constructor, since the class only carries constants.
     */
    private R$dimen() {

    }

    /**
     * Plain horizontal edge offsets; a separate five-value set with a text_ prefix starts at
     * torviria_vbadge_text_horizontal_edge_offset_default_rom13_5.
     */
    public static final int torviria_vbadge_horizontal_edge_offset_default_rom13_5 = 2131168322;

    public static final int torviria_vbadge_horizontal_edge_offset_iconnum_16dp_rom13_5 = 2131168323;

    public static final int torviria_vbadge_horizontal_edge_offset_iconnum_18dp_rom13_5 = 2131168324;

    public static final int torviria_vbadge_horizontal_edge_offset_important_rom13_5 = 2131168325;

    public static final int torviria_vbadge_horizontal_edge_offset_normal_rom13_5 = 2131168326;

    /**
     * Long-text horizontal padding, one value per badge type suffix.
     */
    public static final int torviria_vbadge_long_text_horizontal_padding_default_rom13_5 = 2131168327;

    public static final int torviria_vbadge_long_text_horizontal_padding_iconnum_16dp_rom13_5 = 2131168328;

    public static final int torviria_vbadge_long_text_horizontal_padding_iconnum_18dp_rom13_5 = 2131168329;

    public static final int torviria_vbadge_long_text_horizontal_padding_important_rom13_5 = 2131168330;

    public static final int torviria_vbadge_long_text_horizontal_padding_normal_rom13_5 = 2131168331;

    public static final int torviria_vbadge_radius_default_rom13_5 = 2131168332;

    public static final int torviria_vbadge_radius_iconnum_16dp_rom13_5 = 2131168333;

    public static final int torviria_vbadge_radius_iconnum_18dp_rom13_5 = 2131168334;

    public static final int torviria_vbadge_radius_important_rom13_5 = 2131168335;

    public static final int torviria_vbadge_radius_normal_rom13_5 = 2131168336;

    public static final int torviria_vbadge_text_horizontal_edge_offset_default_rom13_5 = 2131168337;

    public static final int torviria_vbadge_text_horizontal_edge_offset_iconnum_16dp_rom13_5 = 2131168338;

    public static final int torviria_vbadge_text_horizontal_edge_offset_iconnum_18dp_rom13_5 = 2131168339;

    public static final int torviria_vbadge_text_horizontal_edge_offset_important_rom13_5 = 2131168340;

    public static final int torviria_vbadge_text_horizontal_edge_offset_normal_rom13_5 = 2131168341;

    /**
     * The two toolbar action menu item offsets carry no type suffix, unlike every other group
     * here.
     */
    public static final int torviria_vbadge_toolbar_action_menu_item_horizontal_offset_rom13_5 = 2131168342;

    public static final int torviria_vbadge_toolbar_action_menu_item_vertical_offset_rom13_5 = 2131168343;

    /**
     * With-text radius variants sit apart from the plain radius variants starting at
     * torviria_vbadge_radius_default_rom13_5.
     */
    public static final int torviria_vbadge_with_text_radius_default_rom13_5 = 2131168344;

    /**
     * The remaining with-text radius variants, in the same suffix order as the plain radius group.
     */
    public static final int torviria_vbadge_with_text_radius_iconnum_16dp_rom13_5 = 2131168345;

    public static final int torviria_vbadge_with_text_radius_iconnum_18dp_rom13_5 = 2131168346;

    public static final int torviria_vbadge_with_text_radius_important_rom13_5 = 2131168347;

    public static final int torviria_vbadge_with_text_radius_normal_rom13_5 = 2131168348;

}
