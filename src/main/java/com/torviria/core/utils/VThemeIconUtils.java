package com.torviria.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * The system colour and corner ("fillet") settings that the widgets follow. The system publishes
 * them as properties: a colour mode (0 off, 1 on), a primary colour and a corner level 0..3; -1
 * stands for "not set".
 */
public class VThemeIconUtils {
    private static final String KEY_SYSTEM_COLOR_MODE = "persist.sys.theme.system_color_mode";
    private static final String KEY_SYSTEM_PRIMARY_COLOR = "persist.sys.theme.primary_color";
    private static final String KEY_SYSTEM_FILLET_LEVEL = "persist.sys.theme.fillet_level";
    private static final String KEY_SYSTEM_FILLET = "persist.sys.theme.fillet_radius";
    /** How many shades setSystemColorOS4 hands on: entries 1 and 2 are the night and day accents. */
    private static final int SYSTEM_COLOR_COUNT = 16;

    /** True once getThemeMainColor has found a main colour that the global theme sets. */
    public static boolean themeMainColorSet = false;

    public interface ISystemColorRom14 {
        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float romVersion);

        void setViewDefaultColor();
    }

    /**
     * Always true, so views follow the system colour unless they are told not to.
     */
    public static boolean getFollowSystemColor() {
        return true;
    }

    public static boolean getFollowSystemFillet() {
        return true;
    }

    public static int getSystemColorMode() {
        // A missing property reads as 0, which means colour mode is off.
        return VSystemPropertiesUtils.get(KEY_SYSTEM_COLOR_MODE, 0);
    }

    public static boolean isSystemColorModeEnable() {
        // Colour mode on is not enough by itself: without a readable primary colour there is
        // nothing to build shades from.
        return getSystemColorMode() >= 1 && getSystemPrimaryColor() != -1;
    }

    public static int getSystemPrimaryColor() {
        String value = VSystemPropertiesUtils.get(KEY_SYSTEM_PRIMARY_COLOR, "");
        try {
            // An empty property or one that parseColor rejects reads as -1.
            return value.isEmpty() ? -1 : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public static boolean isBlackSystemColor() {
        int color = getSystemPrimaryColor();
        // Alpha is ignored and only the RGB bits must be zero, so #80000000 also counts as black.
        return color != -1 && (color & 0x00ffffff) == 0;
    }

    /** Whether a colour set from setSystemColorOS4 is the black one: its primary (entry 2) is black. */
    public static boolean isBlackSystemColor(int[] colors) {
        // Needs at least three entries; a null or shorter array never counts as black.
        return colors != null && colors.length > 2 && (colors[2] & 0x00ffffff) == 0;
    }

    public static int getSystemFilletLevel() {
        return VSystemPropertiesUtils.get(KEY_SYSTEM_FILLET_LEVEL, -1);
    }

    public static int getSystemFillet() {
        return VSystemPropertiesUtils.get(KEY_SYSTEM_FILLET, -1);
    }

    /** The one of the four resources that matches the system's corner level; level 2 when none is set. */
    public static int getSystemFilletRadiusResIdByLevel(int level0, int level1, int level2, int level3) {
        // Level 2 also covers -1 (unset) and any level above 3.
        switch (getSystemFilletLevel()) {
            case 0:
                return level0;
            case 1:
                return level1;
            case 3:
                return level3;
            default:
                return level2;
        }
    }

    public static boolean isNightMode(Context context) {
        return VNightModeUtils.isNightMode(context);
    }

    /** The theme's accent colour; the global theme's main colour replaces it when the global theme applies. */
    public static int getThemeMainColor(Context context) {
        if (context == null) {
            return Color.BLACK;
        }
        if (VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            int id = VGlobalThemeUtils.getGlobalIdentifier(context, VGlobalThemeUtils.GLOBAL_THEME_PRIMARY_3, "color", "vivo");
            // An id of 0 means the global theme lacks that colour, so the accent below is used.
            // The flag is only ever set to true, never cleared.
            if (id > 0) {
                themeMainColorSet = true;
                return VResUtils.getColor(context, id);
            }
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, Color.BLACK);
        // The TypedArray must be recycled after reading. A theme without colorAccent gives black.
        a.recycle();
        return color;
    }

    /** A colour that the app's resources give under this name (dots read as underscores), else the default. */
    public static int getThemeColor(Context context, String name, int defaultColor) {
        if (context == null || name == null) {
            return defaultColor;
        }
        // Dots are swapped for underscores, so "a.b" is looked up as "a_b" in the app's own
        // package.
        int id = VGlobalThemeUtils.getGlobalIdentifier(context, name.replace('.', '_'), "color", context.getPackageName());
        return id > 0 ? VResUtils.getColor(context, id) : defaultColor;
    }

    /** Shades of the system primary colour from darkest to lightest, the primary itself at entry 2. */
    private static int[] getSystemColors(int primary) {
        int[] colors = new int[SYSTEM_COLOR_COUNT];
        float[] hsv = new float[3];
        Color.colorToHSV(primary, hsv);
        for (int i = 0; i < SYSTEM_COLOR_COUNT; i++) {
            // Cloned so that each shade starts from the primary's HSV, not from the previous
            // shade.
            float[] shade = hsv.clone();
            // Each step scales brightness by 12%: entry 0 is 0.76x, entry 1 is 0.88x, and entry 15
            // is 2.56x, clamped to 0..1. A brightness of 0.5 gives 0.38, 0.44, 0.5 ... 1.0.
            shade[2] = Math.min(1f, Math.max(0f, hsv[2] * (1f + (i - 2) * 0.12f)));
            // Every shade keeps the primary's alpha; hue and saturation are unchanged.
            colors[i] = Color.HSVToColor(Color.alpha(primary), shade);
        }
        return colors;
    }

    /**
     * Tells the callback which colours to use: the system colour set by day or by night when the
     * system colour mode is on, the system primary colour on older systems, else the view's own.
     */
    public static void setSystemColorOS4(Context context, boolean followSystemColor, ISystemColorRom14 callback) {
        // With no callback there is nobody to tell, so nothing happens.
        if (callback == null) {
            return;
        }
        if (context == null || !followSystemColor) {
            callback.setViewDefaultColor();
            return;
        }
        int primary = getSystemPrimaryColor();
        if (isSystemColorModeEnable()) {
            int[] colors = getSystemColors(primary);
            if (isNightMode(context)) {
                callback.setSystemColorNightModeRom14(colors);
            } else {
                callback.setSystemColorByDayModeRom14(colors);
            }
        } else if (primary != -1) {
            callback.setSystemColorRom13AndLess(VRomVersionUtils.getMergedRomVersion(context));
        } else {
            callback.setViewDefaultColor();
        }
    }
}
