/*
 * Declares three consecutive int identifiers for the popup's dot, background and vertical scroller
 * handle, and nothing else.
 */
package com.torviria.widget.popup;

public final class R$drawable {
        public static final int torviria_vlistpopupwindow_dot_rom13_0 = 2131232403;
        public static final int torviria_vlistpopupwindow_popup_background_rom13_0 = 2131232404;
        public static final int torviria_vlistpopupwindow_scroller_handle_vertical_rom13_0 = 2131232405;

        private R$drawable() {
        }
    }
