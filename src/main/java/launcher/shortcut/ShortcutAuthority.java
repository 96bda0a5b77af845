package launcher.shortcut;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.util3.LauncherSpecialConstants;

import launcher.config.LauncherConfig;

import whitelist.WhiteListMap;

/**
 * The authority of Shortcut.
 */
public final class ShortcutAuthority {
    /**
     * The default permission when the package can't be found in the shortcut permission
     * whitelist or its value can't be parsed.
     */
    public int defaultPermission = 2;

    /** The unique instance of ShortcutAuthority. */
    public static volatile ShortcutAuthority instance;

    /**
     * Get the uniqueness instance of ShortcutAuthority.
     * @return return the unique instance of ShortcutAuthority
     */
    public static ShortcutAuthority getInstance() {
        if (instance == null) {
            synchronized (ShortcutAuthority.class) {
                if (instance == null) {
                    instance = new ShortcutAuthority();
                }
            }
        }
        return instance;
    }

    /**
     * Get shortcut authority level. The raw field may be added origin field,
     * so used by masking.
     * @param rawAuthority the raw authority value
     * @return shortcut authority level
     */
    public static int getAuthority(int rawAuthority) {
        return rawAuthority & 0x0F;
    }

    /**
     * Returns whether the shortcut authority is overridden, that is the value shifted
     * right by four bits is 1.
     * @param rawAuthority the raw authority value
     * @return true if the override bit is set, otherwise false.
     */
    public static boolean hasOverrideBit(int rawAuthority) {
        // Only true when bit 4 is the highest bit set: 0x13 gives true, 0x33 gives false because
        // 0x33 >> 4 is 3.
        return ((rawAuthority >> 4) == 0x01);
    }

    /**
     * Add override bit.
     * @param rawAuthority the raw authority value
     * @return the authority with the override bit set
     */
    public static int addOverrideBit(int rawAuthority) {
        // The low four bits keep the level, so 0x02 becomes 0x12 and getAuthority still returns 2.
        return rawAuthority | 0x10;
    }

    /**
     * Get the shortcut permission by package name.
     * @param packageName the package of APP
     * @return return the shortcut permission
     */
    public int getPermission(final String packageName) {
        WhiteListMap shortcutPermissionWhiteList = LauncherEnvironmentManager.getInstance()
                .getWhiteListManager().findWhiteListItem("shortcutPermissionWhiteList");
        if (shortcutPermissionWhiteList != null) {
            // A listed package takes its whitelist value; a value that is not a number, or null,
            // falls back to defaultPermission.
            if (packageName != null && shortcutPermissionWhiteList.containsKey(packageName)) {
                String value = shortcutPermissionWhiteList.getValue(packageName);
                int permission;
                try {
                    permission = Integer.valueOf(value);
                } catch (Exception e) {
                    permission = defaultPermission;
                }
                return permission;
            } else if (packageName != null && LauncherConfig.isShortcutEnabledDataApp(packageName)) {
                return 0;
            }
        }
        // && binds tighter than ||, so com.vivo.hybrid gets 0 even when the special package rule
        // is off.
        if (LauncherEnvironmentManager.getInstance().isSpecialPackageRuleEnabled()
                && LauncherSpecialConstants.hasGooglePackage(packageName)
                || "com.vivo.hybrid".equals(packageName)) {
            return 0;
        }
        return defaultPermission;
    }
}
