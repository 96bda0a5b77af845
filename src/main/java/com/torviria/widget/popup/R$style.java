/*
 * Declares int identifiers for the popup's styles: the list popup window, the Vigour base, popup
 * window and text appearance entries, and an animation style for each direction.
 */
package com.torviria.widget.popup;

public final class R$style {
        public static final int VListPopupWindow = 2131952496;
        public static final int Vigour = 2131952540;
        public static final int Vigour_PopupWindow = 2131952541;
        /**
         * The animation entries pair DOWN and UP with Center, LEFT and RIGHT and take the
         * consecutive values 2131952542 to 2131952550. The other entries are spaced apart, but all
         * fifteen values differ.
         */
        public static final int Vigour_PopupWindow_Animation = 2131952542;
        public static final int Vigour_PopupWindow_Animation_DOWN = 2131952543;
        public static final int Vigour_PopupWindow_Animation_DOWN_Center = 2131952544;
        public static final int Vigour_PopupWindow_Animation_DOWN_LEFT = 2131952545;
        public static final int Vigour_PopupWindow_Animation_DOWN_RIGHT = 2131952546;
        public static final int Vigour_PopupWindow_Animation_UP = 2131952547;
        public static final int Vigour_PopupWindow_Animation_UP_Center = 2131952548;
        public static final int Vigour_PopupWindow_Animation_UP_LEFT = 2131952549;
        public static final int Vigour_PopupWindow_Animation_UP_RIGHT = 2131952550;
        public static final int Vigour_TextAppearance = 2131952557;
        public static final int Vigour_TextAppearance_PopupMenu = 2131952558;
        public static final int Vigour_Widget_ListPopupWindow = 2131952570;

        private R$style() {
        }
    }
