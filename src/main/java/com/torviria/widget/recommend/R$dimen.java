/*
 * Holds int dimension resource IDs for the recommend widget; VRecommendView reads only the
 * container corner radius and the list item line height directly.
 */
package com.torviria.widget.recommend;

public final class R$dimen {

    private R$dimen() {}

    /**
     * Gives cornerRadius its starting value in initView; updateSystemStyle replaces it with a
     * fillet-level dp value when the system fillet setting is followed.
     */
    public static final int torviria_recommend_container_corner_radius_rom13_5 = 2131168294;

    public static final int torviria_recommend_container_margin_bottom_rom13_5 = 2131168295;

    public static final int torviria_recommend_container_margin_start_end_rom13_5 = 2131168296;

    public static final int torviria_recommend_container_margin_top_rom13_5 = 2131168297;

    public static final int torviria_recommend_content_padding_bottom_rom13_5 = 2131168298;

    public static final int torviria_recommend_content_padding_top_rom13_5 = 2131168299;

    public static final int torviria_recommend_list_item_min_height_rom13_5 = 2131168300;

    public static final int torviria_recommend_list_item_padding_start_end_rom13_5 = 2131168301;

    public static final int torviria_recommend_list_item_padding_top_bottom_rom13_5 = 2131168302;

    /**
     * Passed as a pixel size to VViewUtils.setTextViewLineHeight for every list row the adapter
     * creates.
     */
    public static final int torviria_recommend_list_item_text_line_height_rom13_5 = 2131168303;

    public static final int torviria_recommend_list_item_text_size_rom13_5 = 2131168304;

    public static final int torviria_recommend_title_margin_top_rom13_5 = 2131168305;

    public static final int torviria_recommend_title_padding_start_end_rom13_5 = 2131168306;

    public static final int torviria_recommend_title_text_size_rom13_5 = 2131168307;
}
