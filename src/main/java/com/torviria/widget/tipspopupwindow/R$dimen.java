/*
 * Holds int constants identifying the tips popup's dimension resources in two name groups,
 * torviria_tips_ and vigour_tips_. Each group is alphabetical, with values rising in step. All
 * vigour_tips_ values lie above the torviria_tips_ ones, so the two groups never overlap.
 */
package com.torviria.widget.tipspopupwindow;

public final class R$dimen {
    public static final int torviria_tips_disabled_alpha_rom13_5 = 2131168317;
    public static final int torviria_tips_elevation_rom14_0 = 2131168318;
    public static final int torviria_tips_image_height_rom14_0 = 2131168319;
    public static final int torviria_tips_image_width_rom14_0 = 2131168320;
    public static final int torviria_tips_pressed_alpha_rom13_5 = 2131168321;
    public static final int vigour_tips_arrow_height = 2131169291;
    public static final int vigour_tips_arrow_width = 2131169292;
    public static final int vigour_tips_row_angle = 2131169293;
    public static final int vigour_tips_row_minimum_height = 2131169294;
    public static final int vigour_tips_row_minimum_width = 2131169295;
    public static final int vigour_tips_text_paddingBottom = 2131169296;
    public static final int vigour_tips_text_paddingEnd = 2131169297;
    public static final int vigour_tips_text_paddingStart = 2131169298;
    public static final int vigour_tips_text_paddingTop = 2131169299;
    public static final int vigour_tips_text_size = 2131169300;

    /**
     * The private constructor blocks instantiation from other classes.
     */
    private R$dimen() {
    }
}
