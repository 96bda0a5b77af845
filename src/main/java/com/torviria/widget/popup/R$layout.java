/*
 * Declares five consecutive int identifiers, 2131558727 to 2131558731, one for each item layout
 * variant: bottom padding, merged content, no padding, top and bottom padding, and top padding.
 */
package com.torviria.widget.popup;

public final class R$layout {
        public static final int torviria_vlistpopupwindow_item_bottom_padding_rom13_0 = 2131558727;
        public static final int torviria_vlistpopupwindow_item_merge_content_rom13_0 = 2131558728;
        public static final int torviria_vlistpopupwindow_item_no_padding_rom13_0 = 2131558729;
        public static final int torviria_vlistpopupwindow_item_top_bottom_padding_rom13_0 = 2131558730;
        public static final int torviria_vlistpopupwindow_item_top_padding_rom13_0 = 2131558731;

        private R$layout() {
        }
    }
