/*
 * Layout IDs for the whole recommend view and for each list row.
 */
package com.torviria.widget.recommend;

public final class R$layout {

    private R$layout() {}

    public static final int torviria_recommend_list_item_rom13_5 = 2131558713;

    public static final int torviria_recommend_view_layout_rom13_5 = 2131558714;
}
