/*
 * Holds int color resource IDs for the recommend widget; VRecommendView reads the background color
 * and one of the two title colors.
 */
package com.torviria.widget.recommend;

public final class R$color {

    private R$color() {}

    public static final int torviria_recommend_background_color_rom13_5 = 2131100674;

    public static final int torviria_recommend_item_text_color_rom13_5 = 2131100675;

    public static final int torviria_recommend_list_item_normal_bg_color_rom13_5 = 2131100676;

    public static final int torviria_recommend_list_item_press_bg_color_rom13_5 = 2131100677;

    public static final int torviria_recommend_title_text_color_rom13_5 = 2131100678;

    /**
     * VRecommendView picks this one when the merged ROM version is 14.0 or higher.
     */
    public static final int torviria_recommend_title_text_color_rom14_0 = 2131100679;
}
