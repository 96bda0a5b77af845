package dynamic;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.theme.ThemeUtils;
import calendar.icon.DynamicIconBase;

/**
 * Which packages the current theme draws a live (status) icon for: every package folder in the
 * theme's dynamic_icon folder, mapped to the icon style its icons are drawn in, as text.
 */
public class DynamicIconConfig {
    private static volatile DynamicIconConfig instance;

    public static DynamicIconConfig getInstance() {
        if (instance == null) {
            synchronized (DynamicIconConfig.class) {
                if (instance == null) {
                    instance = new DynamicIconConfig();
                }
            }
        }
        return instance;
    }

    /** Package name to dynamic icon type, read from the current theme each time. */
    public Map<String, String> getIconMap() {
        // A new map on each call, so theme changes show at the next call and callers may change
        // the map.
        Map<String, String> iconMap = new HashMap<>();
        // listFiles gives null when the folder is missing or unreadable; the map is then empty.
        File[] packages = new File(DynamicIconBase.getBasePath()).listFiles();
        if (packages == null) {
            return iconMap;
        }
        String type = String.valueOf(ThemeUtils.getCurrentThemeStyle());
        for (File dir : packages) {
            // Plain files are skipped; only folders name a package.
            if (dir.isDirectory()) {
                iconMap.put(dir.getName(), type);
            }
        }
        return iconMap;
    }
}
