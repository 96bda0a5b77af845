/*
 * Holds the fallback item highlight color that VRecyclerView uses.
 */
package com.torviria.widget.recyclerview;

public final class R$color {

    private R$color() {}

    public static final int torviria_vrecyclerview_item_high_light_background_rom13_5 = 2131100746;
}
