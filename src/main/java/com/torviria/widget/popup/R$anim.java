/*
 * Holds int identifiers for the popup's enter and exit animations and their alpha and scale
 * interpolators. It holds only constants and has no behaviour.
 */
package com.torviria.widget.popup;

/**
 * Each field is a static final int set from a literal, so it is a constant expression. Other code
 * that reads a field takes the number itself, so a changed value reaches that code only when it is
 * built again.
 */
public final class R$anim {
        /**
         * The seventeen values run from 2130772065 to 2130772081, rising by one, so no two fields
         * share a number.
         */
        public static final int torviria_vlistpopupwindow_window_enter_anim_up_center_anim_rom13_0 = 2130772065;
        public static final int torviria_vlistpopupwindow_window_enter_anim_up_left_anim_rom13_0 = 2130772066;
        public static final int torviria_vlistpopupwindow_window_enter_anim_up_right_anim_rom13_0 = 2130772067;
        public static final int torviria_vlistpopupwindow_window_enter_down_center_anim_rom13_0 = 2130772068;
        public static final int torviria_vlistpopupwindow_window_enter_down_left_anim_rom13_0 = 2130772069;
        public static final int torviria_vlistpopupwindow_window_enter_down_right_anim_rom13_0 = 2130772070;
        public static final int torviria_vlistpopupwindow_window_exit_anim_up_center_anim_rom13_0 = 2130772071;
        public static final int torviria_vlistpopupwindow_window_exit_anim_up_left_anim_rom13_0 = 2130772072;
        public static final int torviria_vlistpopupwindow_window_exit_anim_up_right_anim_rom13_0 = 2130772073;
        public static final int torviria_vlistpopupwindow_window_exit_down_center_anim_rom13_0 = 2130772074;
        public static final int torviria_vlistpopupwindow_window_exit_down_left_anim_rom13_0 = 2130772075;
        public static final int torviria_vlistpopupwindow_window_exit_down_right_anim_rom13_0 = 2130772076;
        public static final int torviria_vlistpopupwindow_window_interpolator_enter_alpha_rom13_0 = 2130772077;
        public static final int torviria_vlistpopupwindow_window_interpolator_enter_scale_rom13_0 = 2130772078;
        public static final int torviria_vlistpopupwindow_window_interpolator_enter_spring_scale_rom13_0 = 2130772079;
        public static final int torviria_vlistpopupwindow_window_interpolator_exit_alpha_rom13_0 = 2130772080;
        public static final int torviria_vlistpopupwindow_window_interpolator_exit_scale_rom13_0 = 2130772081;

        /**
         * The constructor is private, so the class cannot be instantiated and only its static
         * fields are usable.
         */
        private R$anim() {
        }
    }
