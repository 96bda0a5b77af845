/*
 * Declares int identifiers for the sizes used by the popup and the linear menu: corner radii,
 * elevation, divider margins and height, item icon and text size, item margins and padding,
 * minimum and maximum item width and height, and the popup's maximum height. Nothing here computes
 * a value; the class only exposes these fixed numbers.
 */
package com.torviria.widget.popup;

public final class R$dimen {
        /**
         * The four corner radius names end in leve0 to leve3 and take the consecutive values
         * 2131168349 to 2131168352.
         */
        public static final int torviria_vlinearmenu_corner_radius_leve0_rom13_5 = 2131168349;
        public static final int torviria_vlinearmenu_corner_radius_leve1_rom13_5 = 2131168350;
        public static final int torviria_vlinearmenu_corner_radius_leve2_rom13_5 = 2131168351;
        public static final int torviria_vlinearmenu_corner_radius_leve3_rom13_5 = 2131168352;
        /**
         * From here the values keep rising by one, ending at 2131168370, so all twenty-two fields
         * are distinct.
         */
        public static final int torviria_vlistpopupwindow_corner_radius_rom13_5 = 2131168353;
        public static final int torviria_vlistpopupwindow_divider_bottom_margin_rom13_5 = 2131168354;
        public static final int torviria_vlistpopupwindow_elevation_rom13_5 = 2131168355;
        public static final int torviria_vlistpopupwindow_group_divider_top_margin_rom13_5 = 2131168356;
        public static final int torviria_vlistpopupwindow_item_icon_size_rom13_5 = 2131168357;
        public static final int torviria_vlistpopupwindow_item_margin_end_rom13_5 = 2131168358;
        public static final int torviria_vlistpopupwindow_item_margin_end_showdot_rom13_5 = 2131168359;
        public static final int torviria_vlistpopupwindow_item_margin_start_rom13_5 = 2131168360;
        /**
         * These are static final ints set from literals, so code that reads them takes the numbers
         * themselves.
         */
        public static final int torviria_vlistpopupwindow_item_maxWidth_rom13_5 = 2131168361;
        public static final int torviria_vlistpopupwindow_item_minHeight_rom13_5 = 2131168362;
        public static final int torviria_vlistpopupwindow_item_minWidth_rom13_5 = 2131168363;
        public static final int torviria_vlistpopupwindow_item_padding_start_end_rom13_5 = 2131168364;
        public static final int torviria_vlistpopupwindow_item_padding_top_bottom_rom13_5 = 2131168365;
        public static final int torviria_vlistpopupwindow_item_text_size_rom13_5 = 2131168366;
        public static final int torviria_vlistpopupwindow_itemdivider_height_rom13_5 = 2131168367;
        public static final int torviria_vlistpopupwindow_itemdivider_margintopbottom_rom13_5 = 2131168368;
        public static final int torviria_vlistpopupwindow_maxheight_rom13_5 = 2131168369;
        public static final int torviria_vlistpopupwindow_one_item_padding_rom13_5 = 2131168370;

        /**
         * The constructor is private, so no instance can be created.
         */
        private R$dimen() {
        }
    }
