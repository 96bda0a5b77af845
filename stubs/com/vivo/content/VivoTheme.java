/*
 * Stand-in for com.vivo.content.VivoTheme, the device maker's theme engine front (in its
 * framework; served by no registry): where the applied theme's files are, and whether an icon is
 * one of the system's own.
 */
package com.vivo.content;

import android.content.res.Resources;

public class VivoTheme {

    /** Where the device keeps the applied theme's files. */
    private static final String THEME_ROOT_PATH = "/data/bbkcore/theme/";

    public VivoTheme() {
    }

    /**
     * The applied theme's root folder.
     */
    public String getThemePath() {
        return THEME_ROOT_PATH;
    }

    /**
     * The applied theme's root folder for the user; every user shares the device's theme.
     */
    public String getThemePath(int type, int userId) {
        return getThemePath();
    }

    /**
     * Whether the icon resource belongs to the system ("android") rather than to the app.
     */
    public static boolean isSystemIcon(Resources res, int iconId) {
        return "android".equals(res.getResourcePackageName(iconId));
    }
}
