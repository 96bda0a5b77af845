/*
 * Declares int identifiers for the popup's divider, item background, mark, text, menu background,
 * shadow and scrollbar thumb colors, and nothing else.
 */
package com.torviria.widget.popup;

public final class R$color {
        /**
         * The nine values run from 2131100730 to 2131100738, one per name, so each identifier is
         * distinct.
         */
        public static final int torviria_vlistpopupwindow_group_divider_color_rom13_0 = 2131100730;
        public static final int torviria_vlistpopupwindow_item_background_selector_color_noglobaltheme_rom13_0 = 2131100731;
        public static final int torviria_vlistpopupwindow_item_background_selector_color_rom13_0 = 2131100732;
        public static final int torviria_vlistpopupwindow_item_mark_color_rom13_5 = 2131100733;
        public static final int torviria_vlistpopupwindow_item_normal_text_color_light_rom13_0 = 2131100734;
        public static final int torviria_vlistpopupwindow_list_popup_item_text_color_light_rom13_0 = 2131100735;
        public static final int torviria_vlistpopupwindow_menu_background_rom13_0 = 2131100736;
        public static final int torviria_vlistpopupwindow_popup_background_shadow_color_rom13_0 = 2131100737;
        public static final int torviria_vlistpopupwindow_scrollbar_thumbDrawable_color_rom13_5 = 2131100738;

        /**
         * A private constructor blocks instantiation.
         */
        private R$color() {
        }
    }
