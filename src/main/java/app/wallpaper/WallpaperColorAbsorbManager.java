/*
 * Static helpers that read and write system and icon color settings, corner (fillet) levels and
 * color-wheel data through one shared theme icon manager. Each reader calls the manager inside a
 * try block. On failure it logs and returns a fallback: -1, false, 0, a zero-filled array, or a
 * value read from Settings.System. setSystemColors also writes Settings.System keys, and
 * getSystemColors reads those same keys when the manager throws. buildMaterialColorModel turns the
 * manager's JSON color info into a MaterialColorModel, and applyColorWheel passes such a model's
 * fields back to the manager.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorModel;
import com.evmerel.launcher2.settings.commonelements.colorstyle.SVGSystemDrawable;
import com.vivo.framework.themeicon.ThemeIconManager;

import app.color2.ColorStyle;
import color.ColorPalette;
import app.nightmode.NightModeHelper;
import app.util3.LauncherUtilities;
import log2.Logger;

import org.json.JSONObject;

public class WallpaperColorAbsorbManager {

    /**
     * Used by every helper below. It is set when the class loads and again by refreshColors, and
     * it is public and mutable, so any caller can replace it.
     */
    public static ThemeIconManager themeIconManager = null;
    static {
        themeIconManager = ThemeIconManager.getInstance();
    }
    private static final String TAG = "WallpaperColorAbsorbManager";

    public static boolean isValidColorArray(int[] array) {
        // Index 0 must be nonzero and there must be at least three entries, because
        // getSystemColorForMode reads indices 1 and 2. The zero-filled array that
        // getSystemColorWheel returns on failure fails this check, since its entry 0 is 0.
        return array != null && array.length > 2 && array[0] != 0;
    }

    /**
     * 获取系统色
     */
    public static int getSystemColorForMode() {
        // Mode 0 yields the app's primary color resource. Any other mode reads the color wheel,
        // taking entry 1 in night mode and entry 2 otherwise, and uses white when the wheel fails
        // isValidColorArray. For example, if the wheel read throws in mode 1, the 15 zeros are
        // rejected and the result is white.
        int colorForMode;
        if (getSystemColorMode() == 0) {
            colorForMode = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.google_primary_color);
        } else {
            int[] colors = getSystemColorWheel();
            if (NightModeHelper.isNightMode()) {
                if (isValidColorArray(colors)) {
                    colorForMode = colors[1];
                } else {
                    colorForMode = Color.WHITE;
                }
            } else {
                if (isValidColorArray(colors)) {
                    colorForMode = colors[2];
                } else {
                    colorForMode = Color.WHITE;
                }
            }
        }
        return colorForMode;
    }
    public static int getFilletDimension(int fileletPixelLevel) {
        // Levels 0 to 3 map to four corner-radius dimensions in pixels. Any other level, including
        // a negative one, gives 0.
        switch (fileletPixelLevel) {
            case 0:
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.fillet_pixel_one);
            case 1:
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.fillet_pixel_two);
            case 2:
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.fillet_pixel_three);
            case 3:
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.fillet_pixel_four);
            default:
                return 0;
        }
    }

    public static int getFilletLevel() {
        // Stays 1 if both the manager and the Settings.System key fail.
        int system = 1;
        try {
            system = themeIconManager.getSystemFilletLevel();
        } catch (Exception e) {
            Logger.error(TAG, "setCornerForSytem error ", e);
            // The stored key is read only after the manager has thrown.
            try {
                system = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), "theme_custom_fillet_level");
            } catch (Settings.SettingNotFoundException ex) {
                Logger.info(TAG,"Settings.SettingNotFoundException "+e);
            }
        }
        // A -1 from either source is also treated as level 1.
        system = (system == -1 ? 1 : system);
        return system;
    }

    /***
     * 桌面背景色
     * -1异常
     */
    public static int getIconBackColor() {
        // Like the icon getters that follow, this returns -1 when the manager throws.
        int iconBackColor = -1;
        try {
            iconBackColor = themeIconManager.getIconBackColor();
        } catch (Exception e) {
            Logger.error(TAG, "getIconColorMode error ", e);
        }
        return iconBackColor;
    }

    public static int getIconColorPreMode() {
        int iconColorMode = -1;
        try {
            iconColorMode = themeIconManager.getIconColorPreMode();
        } catch (Exception e) {
            Logger.error(TAG, "getIconColorPreMode error ", e);
        }
        return iconColorMode;
    }

    public static int getIconColorMode() {
        int iconColorMode = -1;
        try {
            iconColorMode = themeIconManager.getIconColorMode();
        } catch (Exception e) {
            Logger.error(TAG, "getIconColorMode error ", e);
        }
        return iconColorMode;
    }

    public static int getIconForeColor() {
        int iconForeColor = -1;
        try {
            iconForeColor = themeIconManager.getIconForeColor();
        } catch (Exception e) {
            Logger.error(TAG, "getIconForeColor error ", e);
        }
        return iconForeColor;
    }

    public static boolean getIconIsBackColorBright() {
        // False when the manager throws, so a failed read looks like a dark background.
        boolean result = false;
        try {
            result = themeIconManager.getIconIsBackColorBright();
        } catch (Exception e) {
            Logger.error(TAG, "getIconIsBackColorBright error ", e);
        }
        return result;
    }

    public static boolean getIconIsMonoStyle() {
        // False when the manager throws.
        boolean result = false;
        try {
            result = themeIconManager.getIconIsMonoStyle();
        } catch (Exception e) {
            Logger.error(TAG, "getIconIsMonoStyle error ", e);
        }
        return result;
    }

    public static int getIconMainColor() {
        int iconMainColor = -1;
        try {
            iconMainColor = themeIconManager.getIconMainColor();
        } catch (Exception e) {
            Logger.error(TAG, "getIconMainColor error ", e);
        }
        return iconMainColor;
    }

    public static int[] getSystemColors() {
        // Primary and secondary come from the manager. If it throws, they come from the two
        // Settings.System keys that setSystemColors writes. A slot filled before a later read
        // throws keeps that value, and a slot never filled stays -1.
        int[] systemArray = {-1, -1};
        try {
            systemArray[0] = themeIconManager.getSystemPrimaryColor();
            systemArray[1] = themeIconManager.getSystemSecondaryColor();
        } catch (Exception e) {
            Logger.info(TAG,"Exception "+e);
            try {
                systemArray[0] = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), "theme_custom_primary_color");
                systemArray[1] = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), "theme_custom_secondary_color");
            } catch (Settings.SettingNotFoundException ex) {
                Logger.info(TAG,"Settings.SettingNotFoundException "+e);
            }
        }
        // Only the primary slot gets a default, the app's primary color resource; the secondary
        // may come back as -1. A stored primary of -1 is replaced the same way.
        if (systemArray[0] == -1) {
            systemArray[0] = LauncherApplication.getInstance().getResources().getColor(R.color.google_primary_color);
        }
        return systemArray;
    }

    public static int getSystemColorMode() {
        // The manager's mode is used with -1 mapped to 0. When the manager throws, the stored
        // Settings.System value is returned at once. If that key is missing, colorMode stays 0.
        int colorMode = 0;
        try {
            colorMode = themeIconManager.getSystemColorMode();
        } catch (Exception e) {
            Logger.error(TAG, "getSystemColorMode error ", e);
            try {
                return Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), "theme_custom_system_color_mode");
            } catch (Settings.SettingNotFoundException ex) {
                Logger.info(TAG,"Settings.SettingNotFoundException "+e);
            }
        }
        colorMode = (colorMode == -1 ? 0 : colorMode);
        return colorMode;
    }

    public static int[] getSystemColorWheel() {
        // The 15 zero entries are returned only when the manager throws; otherwise the manager's
        // own array replaces them.
        int[] systemColorArray = new int[15];
        try {
            systemColorArray = themeIconManager.getSystemColorWheelIntArray();
        } catch (Throwable t) {
            Logger.warnWithThrowable(TAG, "getSystemColorWheelIntArray:", t);
        }
        return systemColorArray;
    }

    public static MaterialColorModel buildMaterialColorModel(int primary, int secondary, int currColorMode) {
        MaterialColorModel model = null;
        // A model is built only in modes 2 and 3, with feature flag M on and non-empty JSON from
        // the manager. Every other case returns null, and so does any JSON or parse error caught
        // below.
        if (currColorMode == 2 || currColorMode == 3) {
            String content = "";
            int systemPalette = 0;
            if (LauncherUtilities.isFeatureFlagM()) {
                try {
                    content = themeIconManager.getSystemMYColorInfo();
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject json = new JSONObject(content);
                        int colorIndex = json.has("android.theme.customization.color_index") ? json.getInt("android.theme.customization.color_index") : -1;
                        String colorSource = json.has("android.theme.customization.color_source") ?
                            json.getString("android.theme.customization.color_source") : "preset";
                        // A missing source counts as "preset". A preset with no index becomes
                        // os_color_basic, and a preset with an index becomes the other preset
                        // source string. Any other source becomes the wallpaper source string, and
                        // a missing index then defaults to 1. For example, a source of "wallpaper"
                        // with no index gives the wallpaper source and index 1.
                        if (colorSource.equals("preset")) {
                            colorSource = colorIndex == -1 ? "os_color_basic" : "os_color_google";
                        } else {
                            colorSource = "google_color_wallpaper";
                            colorIndex = colorIndex == -1 ? 1 : colorIndex;
                        }
                        if (json.has("android.theme.customization.system_palette")) {
                            String palette = json.getString("android.theme.customization.system_palette");
                            // The palette may be stored with or without '#', and Color.parseColor
                            // needs it, so "FF336699" becomes "#FF336699". A bad value throws
                            // there, and the catch below leaves the model null.
                            palette = palette.startsWith("#") ? palette : "#" + palette;
                            systemPalette = Color.parseColor(palette);
                        }
                        // The string form of ColorStyle.TONAL_SPOT is used when the JSON has no
                        // theme style.
                        String themeStyle = ColorStyle.TONAL_SPOT.toString();
                        themeStyle = json.has("android.theme.customization.theme_style") ? json.getString("android.theme.customization.theme_style")
                                : themeStyle;
                        model = new MaterialColorModel(colorSource, primary, secondary, systemPalette, colorIndex, themeStyle, null);
                        model.setSelect(true);
                    }
                } catch (Exception e) {
                    Logger.info(TAG,"getSystemMYColorInfo:" + e);
                }
            }
            // This is logged for every mode 2 or 3 request, even with the flag off, in which case
            // content stays empty and systemPalette stays 0.
            Logger.d(TAG, "getSystemMYColorInfo content:" + content + ", systemPalette =" + systemPalette);
        }
        return model;
    }

    /**
     * Index of the current system color among its source's colors, from the theme's color info;
     * -1 when the info has none or cannot be read.
     */
    public static int getColorIndex() {
        // Unlike buildMaterialColorModel, this read is not gated by the feature flag or the color
        // mode. A parse error or a non-integer index falls through to -1.
        try {
            String content = themeIconManager.getSystemMYColorInfo();
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                if (json.has("android.theme.customization.color_index")) {
                    return json.getInt("android.theme.customization.color_index");
                }
            }
        } catch (Exception e) {
            Logger.info(TAG, "getColorIndex:" + e);
        }
        return -1;
    }

    /**
     * Takes the theme icon manager again, so the color reads that follow go to the current
     * theme service.
     */
    public static void refreshColors() {
        // The class caches nothing else, so every helper called afterward uses the new instance.
        themeIconManager = ThemeIconManager.getInstance();
    }

    /**
     * The fifteen colors of the color wheel for one color used as seed: five accent tones, then
     * ten neutral tones, as the settings' color previews take them. Null when they cannot be
     * built.
     */
    public static int[] buildFifteenColors(int color) {
        // The seed always uses TONAL_SPOT with the false flag, whatever theme style is currently
        // set.
        return SVGSystemDrawable.getFifteenColors(new ColorPalette(color, false, ColorStyle.TONAL_SPOT));
    }

    public static int[] getSystemShades(int systmColor) {
        // As in getSystemColorWheel, the 15 zeros come back only when the manager throws.
        int[] array = new int[15];
        try {
            array = themeIconManager.getSystemShadesByPrimaryColor(systmColor);
        } catch (Throwable t) {
            Logger.warnWithThrowable(TAG, "getSystemShadesByPrimaryColor:", t);
        }
        return array;
    }

    public static boolean pickIconColor(Bitmap bitmap) {
        // False when the manager throws.
        boolean pickStatus = false;
        try {
            pickStatus = themeIconManager.pickColorForIcon(bitmap);
        } catch (Exception e) {
            Logger.info(TAG,"Exception "+e);
        }
        return pickStatus;
    }

    public static boolean pickSystemColor(Bitmap bitmap) {
        boolean pickImageStatus = false;
        try {
            pickImageStatus = themeIconManager.pickColorForSystem(bitmap);
        } catch (Exception e) {
            Logger.info(TAG,"Exception "+e);
        }
        Logger.d(TAG, "pickColorForSystem success :" + pickImageStatus);
        return pickImageStatus;
    }

    public static boolean setSystemColors(int primary, int secondary) {
        boolean addStatus = false;
        try {
            // Both Settings.System keys are written only after this call returns without throwing,
            // whatever result it gives. They are the keys getSystemColors falls back to.
            addStatus = themeIconManager.setColorForSystem(primary, secondary);
            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "theme_custom_primary_color", primary);
            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "theme_custom_secondary_color", secondary);
        } catch (Exception e) {
            Logger.info(TAG,"setColorForSystem error "+e);
        }
        Logger.d(TAG, "setColorForSystem success :" + addStatus);
        return addStatus;
    }

    public static boolean applyColorWheel(MaterialColorModel materialColorModel) {
        // With the flag off or a null model, nothing is applied and the method returns true. A
        // throw from the manager is logged and also leaves true, so false comes only from the
        // manager itself.
        boolean result = true;
        if (LauncherUtilities.isFeatureFlagM() && materialColorModel != null) {
            try {
                result = themeIconManager.setColorWheelForSystemMY(materialColorModel.getFifteenColors(), materialColorModel
                    .getPrimaryColor(), materialColorModel.getSecondaryColor(), materialColorModel.getAccentColor(),
                    materialColorModel.getSystemPalette(), materialColorModel.getColorIndex(), materialColorModel.getThemeStyle(),
                    materialColorModel.getColorSource(), materialColorModel.getColorBoth());
            } catch (Throwable e) {
                Logger.warnWithThrowable(TAG, "setColorWheelForSystemMY:", e);
            }
            Logger.d(TAG, "setColorWheelForSystemMY materialColorModel =" + materialColorModel);
        }
        return result;
    }

    public static boolean setFillet(int dimen, int judgeLevel) {
        boolean result = false;
        try {
            // When dimen is 1, judgeLevel is forced to -1, so setFillet(1, 3) calls the manager
            // with (1, -1). Any other dimen passes judgeLevel unchanged.
            judgeLevel = dimen == 1 ? -1 : judgeLevel;
            result = themeIconManager.setFilletForSystem(dimen, judgeLevel);
        } catch (Exception e) {
            Logger.error(TAG, "setCornerForSytem error ", e);
        }
        Logger.d(TAG, "setCornerForSytem success :" + result);
        return result;
    }

    public static boolean setIconColor(int back, int fore, int mainColor, boolean on, boolean isFolder) {
        boolean result = false;
        // The three colors are logged before the call, whether it succeeds or not.
        Logger.d(TAG, "setIconColor....backColor = " + back + "mainColor = " + mainColor + "forecolor" + fore);
        try {
            result = themeIconManager.setColorForIcon(back, fore, mainColor, on, isFolder);
        } catch (Exception e) {
            Logger.error(TAG, "setColorForIcon error ", e);
        }
        return result;
    }

    public static boolean setIconColorMode(int colorMode) {
        boolean result = false;
        try {
            result = themeIconManager.setColorModeForIcon(colorMode);
        } catch (Exception e) {
            Logger.error(TAG, "setColorModeForIcon error ", e);
        }
        return result;
    }

    public static boolean setSystemColorMode(int colorMode) {
        boolean result = false;
        // The manager call is skipped when the requested mode already matches, returning true
        // without logging. Because getSystemColorMode maps -1 to 0, asking for 0 while the manager
        // reports -1 also counts as already set.
        if (colorMode == getSystemColorMode()) {
            return true;
        }
        try {
            result = themeIconManager.setColorModeForSystem(colorMode);
        } catch (Exception e) {
            Logger.error(TAG, "setSystemColorMode error ", e);
        }
        Logger.info(TAG, "setSystemColorMode succeed: " + result + ", mode =" + colorMode);
        return result;
    }
}
