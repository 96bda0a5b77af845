package com.evmerel.launcher2.util.device;

import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.layout.LayoutMetrics;
import app.style.IconStyleImageUtil;
import app.theme.ThemeUtils;

import launcher.config.LauncherConfig;

/**
 * What the device offers the settings screens and the usage reports: icon style and theme icon
 * support, the grid layout, and how apps draw under the display cutout.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** A wide screen (tablet or unfolded foldable): the smallest width is at least 600dp. */
    public static boolean isWideScreenDevice() {
        // The smallest width does not change on rotation. For example, a 411x891dp phone gives
        // 411, which is false; a 673x841dp screen gives 673, which is true.
        return LauncherApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether the device config offers the icon style settings. */
    public static boolean isIconStyleSupported() {
        return LauncherConfig.getInstance().isIconStyleSupported();
    }

    /** The icon size note is shown where the icon radius can be adjusted. */
    public static boolean isIconSizeDescriptionShown() {
        return LauncherEnvironmentManager.getInstance().isIconRadiusAdjustable();
    }

    /** The layout code of the desktop grid. */
    public static int getLayoutType() {
        return LayoutMetrics.getLayoutType();
    }

    /** Whether the device offers the switch between round and rounded-square icons. */
    public static boolean isRoundIconSwitchSupported() {
        return LauncherEnvironmentManager.getInstance().isRoundIconEnabled();
    }

    /** Whether a theme with its own icon files is in use. */
    public static boolean isThemeIconEnabled() {
        // An active theme with no folder path still counts as having no theme icons.
        return ThemeUtils.isThemeUsed() && !TextUtils.isEmpty(getThemeIconPath());
    }

    /** The folder of the current theme, ending in a separator; its icons lie under launcher/. */
    public static String getThemeIconPath() {
        String path = ThemeUtils.getCurrentThemePath();
        // A null or empty path gives "" so callers can append to it; isThemeIconEnabled reads ""
        // as no theme icons.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // For example, "a/b" becomes "a/b/", and "a/b/" stays as it is.
        return path.endsWith("/") ? path : path + "/";
    }

    /** The monster icons are used while the monster power saving mode (power_save_type 5) is on. */
    public static boolean isMonsterIconSupported() {
        // An unset power_save_type reads as 0, so the monster icons are off.
        return Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                "power_save_type", 0) == 5;
    }

    /**
     * Whether the demo icon in the given slot takes the user's radius: every slot does while the
     * variable radius is on.
     */
    public static boolean needsIconShape(String slot) {
        // A null or empty slot never takes the shape. Otherwise the slot's value plays no part;
        // only the variable-radius switch decides.
        return !TextUtils.isEmpty(slot) && !IconStyleImageUtil.getInstance().getVariableIconDisabled();
    }

    /** Whether apps draw under the display cutout: 1 on, 0 off. */
    public static int getDrawUnderState() {
        return LauncherEnvironmentManager.getInstance().getDrawUnderState();
    }

    /** How apps draw under the display cutout while getDrawUnderState is on. */
    public static int getDrawUnderMode() {
        return LauncherEnvironmentManager.getInstance().getDrawUnderMode();
    }
}
