package app.util3;

import android.view.View;

import app.theme.ThemeUtils;

/** Device and style checks of the widget and folder views. */
public final class DeviceUtils2 {
    /**
     * The private constructor keeps this holder of static checks from being instantiated.
     */
    private DeviceUtils2() {
    }

    public static <T> T findParentOfType(View view, Class<T> type) {
        return LauncherUtilities.findParentOfType(view, type);
    }

    public static float getCellHeight(int iconSize, int iconRadius, int layoutType) {
        // The theme style is read at each call, so the result follows the theme in use at that
        // moment.
        return LauncherUtilities.getCellDimension(iconSize, iconRadius, layoutType, ThemeUtils.getCurrentThemeStyle());
    }

    public static int getLauncherIndexLimit() {
        return LauncherUtilities.getLauncherIndexLimit();
    }

    public static boolean isRtl() {
        return LauncherUtilities.isRtl();
    }

    public static boolean isFirstRom13_5Project() {
        return LauncherUtilities.isFirstRom13_5Project();
    }

    public static boolean isFeatureFlagK() {
        return LauncherUtilities.isFeatureFlagK();
    }

    /** Devices that first shipped before ROM 12 keep the old icon and widget style. */
    public static boolean isLegacyStyleDevice() {
        return !LauncherUtilities.isFirstRom12Project();
    }

    /**
     * ThemeConfig only groups the theme check; its private constructor keeps it uninstantiated.
     */
    public static final class ThemeConfig {
        private ThemeConfig() {
        }

        public static boolean isThemeEnabled() {
            return ThemeUtils.isThemeUsed();
        }
    }
}
