package launcher.upgrade;

import android.content.ComponentName;

import java.util.HashMap;

public class LauncherConstants {
    /** Log sub-tag of the icon style business. */
    public static final String LOG_TAG = "iconstyle_business";

    /**
     * Icon style of each pair of deformer buttons, keyed by the style button's value followed by
     * the background button's (0 or 1): "10" is 4, "11" is 2, "01" is 1 and "00" is 3.
     */
    private static final HashMap<String, Integer> STYLE_VALUE_MAP = new HashMap<>();

    static {
        STYLE_VALUE_MAP.put("10", 4);
        STYLE_VALUE_MAP.put("11", 2);
        STYLE_VALUE_MAP.put("01", 1);
        STYLE_VALUE_MAP.put("00", 3);
    }

    public static HashMap<String, Integer> getStyleValueMap() {
        return STYLE_VALUE_MAP;
    }

    /**
     * AutoUpgradeManager compares this package name with the resolved default home.
     */
    public static final ComponentName launcherComponent =
            new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.Launcher");
}
