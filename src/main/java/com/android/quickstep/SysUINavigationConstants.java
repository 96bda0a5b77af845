/*
 * Gathers, in two nested holders, the key names of navigation and gesture settings and the values
 * stored under them, so every reader and writer of a setting compares against one shared spelling.
 * Settings holds only key names, and Values holds the integer codes and strings, including
 * three-part orders joined with KEY_SPEC_SEPARATOR.
 */
package com.android.quickstep;

public class SysUINavigationConstants {

    /**
     * Each constant is a name under which a setting is stored; its matching codes and strings live
     * in Values.
     */
    public static final class Settings {

        public static final String NAVIGATION_GESTURE_ON = "navigation_gesture_on";

        public static final String NAVIGATION_SLIDING_SWITCH_APP = "navigation_sliding_switch_app";

        public static final String NAVIGATION_VIBRATE = "navigation_vibrate";

        public static final String VIVO_INTERACTION_GESTURE_ENABLED = "vivo_interaction_gesture_enabled";

        /**
         * The value stored under this key is a string, not a boolean: one of the three
         * NOTIFICATION_CONTROLCENTER_* constants in Values.
         */
        public static final String SETTING_NOTIFICATION_CONTROLCENTER_POSITION = "systemui_upslide_merged_supported";

        public static final String NAVIGATION_GESTURE_LEFT_BOTTOM_CORNER_SIDE = "navigation_gesture_left_bottom_corner_side";

        public static final String LANDSCAPE_GESTURE_POSITION = "real_landscape_gesture_position";

        public static final String NAV_BAR_LANDSCAPE_POSITION = "nav_bar_landscape_position";

        /**
         * Holds one of the order strings in Values joined with ';', such as
         * RECENT_HOMERECENT_RECENT.
         */
        public static final String NAVIGATION_GESTURE_THREE_SLICES_ORDER = "navigation_gesture_slice_order";

        public static final String CURRENT_IS_GAME_ON = "is_game_mode";
    }

    public static final class Values {

        /**
         * Splitting an order string on this separator gives three tokens; for example
         * "back;home_recent;control_center" yields back, home_recent and control_center.
         */
        public static final String KEY_SPEC_SEPARATOR = ";";

        // navigation gesture params

        public static final int INTERACTION_ON = 1;
        public static final int INTERACTION_OFF = 0;
        public static final int GAME_ON = 1;
        public static final int GAME_OFF = 0;
        public static final int NAVIGATION_SLIDING_SWITCH_APP_OFF = 0;
        public static final int NAVIGATION_SLIDING_SWITCH_APP_ON = 1;

        /**
         * Codes are not ordered by slice count: 1 selects three slices, 2 selects one slice, and 0
         * turns gestures off.
         */
        public static final int VALUE_GESTURE_ON_THREE_SLICES = 1;
        public static final int VALUE_GESTURE_OFF = 0;
        public static final int VALUE_GESTURE_ON_ONE_SLICE = 2;

        public static final String NAVIGATION_GESTURE_NONE = "side_none";

        public static final String NAVIGATION_GESTURE_HOME_RECENT = "home_recent";
        public static final String NAVIGATION_GESTURE_APP_LIB = "side_app_lib";
        public static final String NAVIGATION_GESTURE_SMALL_WINDOW = "side_small_window";

        /**
         * Same string as NAVIGATION_GESTURE_NONE, so a stored "side_none" matches both constants.
         */
        public static final String NAVIGATION_GESTURE_RIGHT_SIDE_NONE = "side_none";
        public static final String NAVIGATION_GESTURE_RIGHT_SIDE_BACK = "side_back";
        public static final String NAVIGATION_GESTURE_RIGHT_CARD = "side_card";

        public static final String NAVIGATION_GESTURE_BACK = "back";

        public static final String NAVIGATION_GESTURE_HOME = "home";
        public static final String NAVIGATION_GESTURE_RECENT = "recent";
        public static final String NAVIGATION_GESTURE_CONTROL_CENTER = "control_center";

        public static final String NAVIGATION_GESTURE_NOTIFICATION = "notification";


        /**
         * Boolean.parseBoolean reads both "false" and "independent" as false, so only a string
         * comparison tells the three modes apart.
         */
        public static final String NOTIFICATION_CONTROLCENTER_MERGE = "true";
        public static final String NOTIFICATION_CONTROLCENTER_SEPARATED = "false";
        public static final String NOTIFICATION_CONTROLCENTER_INDEPENDENT = "independent";

        /**
         * All nine orders keep home_recent as the middle token; only the two outer tokens vary
         * among recent, back and control_center.
         */
        public static final String RECENT_HOMERECENT_RECENT = "recent;home_recent;recent";
        public static final String RECENT_HOMERECENT_CONTROLCENTER = "recent;home_recent;control_center";
        public static final String RECENT_HOMERECENT_BACK = "recent;home_recent;back";

        public static final String BACK_HOMERECENT_RECENT = "back;home_recent;recent";
        public static final String BACK_HOMERECENT_BACK = "back;home_recent;back";
        public static final String BACK_HOMERECENT_CONTROLCENTER = "back;home_recent;control_center";

        public static final String CONTROLCENTER_HOMERECENT_RECENT = "control_center;home_recent;recent";
        public static final String CONTROLCENTER_HOMERECENT_BACK = "control_center;home_recent;back";
        public static final String CONTROLCENTER_HOMERECENT_CONTROLCENTER = "control_center;home_recent;control_center";

        /**
         * Codes 1 and 2 mean right and bottom both here and in the NAV_BAR_LANDSCAPE group below;
         * only code 0 carries a different name in the two groups.
         */
        public static final int LANDSCAPE_GESTURE_POSITION_FIX_AREA = 0;
        public static final int LANDSCAPE_GESTURE_POSITION_RIGHT = 1;
        public static final int LANDSCAPE_GESTURE_POSITION_BOTTOM = 2;

        public static final int NAV_BAR_LANDSCAPE_ENTITY_KEY_SIDE = 0;
        public static final int NAV_BAR_LANDSCAPE_RIGHT = 1;
        public static final int NAV_BAR_LANDSCAPE_BOTTOM = 2;
    }
}
