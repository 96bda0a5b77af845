/*
 * Works with the configuration-change bitmask produced by Configuration.diff: diffConfig builds
 * the mask, the has methods each test a single bit, and describeConfigChanges turns a mask into a
 * brace-wrapped list of flag names for logging.
 */
package app.util3;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.util.ArrayList;

public class ConfigDiffUtils {
    public static String describeConfigChanges(int configDiff) {
        ArrayList<String> changes = new ArrayList<>();

        // Window configuration bit (0x20000000) is cleared before describing
        if((configDiff & 0x20000000) != 0) {
            // 0xdfffffff is the complement of 0x20000000, so only that one bit is dropped and all
            // others are kept.
            configDiff &= 0xdfffffff;
        }

        // Each set bit adds one name, in this fixed order; bits not listed here add nothing.
        if((configDiff & ActivityInfo.CONFIG_MCC) != 0) changes.add("CONFIG_MCC");
        if((configDiff & ActivityInfo.CONFIG_MNC) != 0) changes.add("CONFIG_MNC");
        if((configDiff & ActivityInfo.CONFIG_LOCALE) != 0) changes.add("CONFIG_LOCALE");
        if((configDiff & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) changes.add("CONFIG_TOUCHSCREEN");
        if((configDiff & ActivityInfo.CONFIG_KEYBOARD) != 0) changes.add("CONFIG_KEYBOARD");
        if((configDiff & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) changes.add("CONFIG_KEYBOARD_HIDDEN");
        if((configDiff & ActivityInfo.CONFIG_NAVIGATION) != 0) changes.add("CONFIG_NAVIGATION");
        if((configDiff & ActivityInfo.CONFIG_ORIENTATION) != 0) changes.add("CONFIG_ORIENTATION");
        if((configDiff & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) changes.add("CONFIG_SCREEN_LAYOUT");
        if ((configDiff & ActivityInfo.CONFIG_COLOR_MODE) != 0) changes.add("CONFIG_COLOR_MODE");
        if((configDiff & ActivityInfo.CONFIG_UI_MODE) != 0) changes.add("CONFIG_UI_MODE");
        if((configDiff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) changes.add("CONFIG_SCREEN_SIZE");
        if((configDiff & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0) changes.add("CONFIG_SMALLEST_SCREEN_SIZE");
        if((configDiff & ActivityInfo.CONFIG_DENSITY) != 0) changes.add("CONFIG_DENSITY");
        if((configDiff & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0) changes.add("CONFIG_LAYOUT_DIRECTION");
        if((configDiff & ActivityInfo.CONFIG_FONT_SCALE) != 0) changes.add("CONFIG_FONT_SCALE");
        // 0x80000000 is the sign bit, so a mask carrying it is negative, yet the bit test still
        // works.
        if ((configDiff & 0x80000000) != 0) changes.add("CONFIG_ASSETS_PATHS");
        if ((configDiff & 0x20000000) != 0) changes.add("CONFIG_WINDOW_CONFIGURATION");
        if ((configDiff & 0x10000000) != 0) changes.add("CONFIG_AUTO_BOLD_TEXT");

        // Names are joined with ", " inside braces, e.g. a mask with only the orientation and
        // screen size bits gives "{CONFIG_ORIENTATION, CONFIG_SCREEN_SIZE}", and 0 gives "{}".
        StringBuilder msg = new StringBuilder("{");
        for (int i = 0, size = changes.size(); i < size; i++) {
            msg.append(changes.get(i));
            if (i != size - 1){
                msg.append(", ");
            }
        }
        msg.append("}");

        return msg.toString();
    }

    public static int diffConfig(Configuration oldConfig, Configuration newConfig) {
        if (newConfig != null && oldConfig != null) {
            // The diff is taken on the new configuration against the old one.
            return newConfig.diff(oldConfig);
        }
        // -1 has every bit set, so each has method returns true for it and describeConfigChanges
        // lists every name it checks; a missing configuration therefore reads as a change of
        // everything.
        return -1;
    }

    public static boolean hasOrientationChange(int configDiff) {
        return (configDiff & ActivityInfo.CONFIG_ORIENTATION) != 0;
    }

    public static boolean hasScreenSizeChange(int configDiff) {
        return (configDiff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
    }

    public static boolean hasUiModeChange(int configDiff) {
        return (configDiff & ActivityInfo.CONFIG_UI_MODE) != 0;
    }
}
