/*
 * Holds a single int identifier constant, named for the item maxlines.
 */
package com.torviria.widget.popup;

public final class R$integer {
        public static final int torviria_vlistpopupwindow_item_maxlines_rom13_5 = 2131427416;

        private R$integer() {
        }
    }
