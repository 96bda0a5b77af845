/*
 * Declares int identifiers for named elements such as the dot, the item content, divider and
 * title, and the left icon.
 */
package com.torviria.widget.popup;

public final class R$id {
        public static final int dot = 2131362172;
        public static final int item_content = 2131362426;
        public static final int item_content_with_dot = 2131362427;
        public static final int item_divider = 2131362429;
        public static final int item_title = 2131362434;
        public static final int left_icon = 2131362484;
        public static final int vlistpopupwindow_vs_item_merge_content = 2131363196;

        /**
         * The constructor is private, so the class is never instantiated.
         */
        private R$id() {
        }
    }
