/*
 * Decides whether the calendar app's icon is drawn as a dynamic "morph" icon from theme resources,
 * and finds the theme root directory that holds those resources. checkCalendarMorphIcon is the
 * entry point: it rules the case out by theme version, display mode and package, probes a prebuilt
 * icon file, and only when that file is missing calls findCalendarIconPath, which tries candidate
 * locations through findManifestRoot and findThemeDir. Results are kept in shared static fields
 * that the getters read, so the getters report the last check made. decodeIconBitmap decodes a
 * file and scales it by iconScale, which isIconScaleNeeded sets as a side effect.
 */
package app.util3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Trace;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.example.iconredrawmanager.IconRedrawManager;

import app.launcher.settings.ScreenScaler;
import app.launcher.style.PelsaLiaManager;
import sysutil.SystemPropertiesUtils;
import app.theme.ThemeUtils;
import launcher.transition.LauncherTransitionController;

import java.io.File;

public class CalendarIconHelper {
    /**
     * Scale factor applied to decoded icons; isIconScaleNeeded resets it and may change it, so it
     * must run before this value is read.
     */
    public static float iconScale = 0.75f;
    public static boolean morphIconActive;
    /**
     * Set to true on every return path of checkCalendarMorphIcon.
     */
    public static boolean morphIconChecked;
    /**
     * Holds the root directory of the last successful search, not a full icon path.
     */
    public static String themeIconPath;
    /**
     * Created on the first call with icon style 5 or 6 and reused afterwards with the arguments of
     * that first call.
     */
    public static IconRedrawManager iconRedrawManager;

    public static Bitmap decodeIconBitmap(String path, String traceTag) {
        Bitmap bitmap;

        // The decode is wrapped in a trace section only while a transition animation is running.
        if (LauncherTransitionController.getInstance().isAnyAnimRunning()) {
            Trace.traceBegin(8, "decode_" + traceTag);
        }
        bitmap = BitmapFactory.decodeFile(path);
        // The order inside the condition matters: isIconScaleNeeded sets iconScale before
        // scaleBitmap reads it, and neither runs when decoding failed.
        if (bitmap != null && isIconScaleNeeded()) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, iconScale);
        }
        if (LauncherTransitionController.getInstance().isAnyAnimRunning()) {
            Trace.traceEnd(8);
        }
        return bitmap;
    }

    public static String getThemeIconPath() {
        return themeIconPath;
    }

    public static boolean isMorphIconActive() {
        return morphIconActive;
    }

    /**
     * 检测包名对应的应用是否使用Morph图标
     *
     * @param displayMode 显示模式
     * @param packageName 包名
     * @param key         类名
     * @param size        应用图标尺寸（宽，高）
     * @return 是否为Morph图标
     */
    public static boolean checkCalendarMorphIcon(int displayMode, String packageName, String key, int[] size) {
        // Known theme versions, display mode 3 and every package other than the calendar give
        // false at once.
        if (ThemeUtils.isKnownThemeVersion() || displayMode == 3 || !"com.evmerel.calendar".equals(packageName)) {
            morphIconActive = false;
            morphIconChecked = true;
            return false;
        }
        // The file name combines package and size, e.g. size {144, 144} gives
        // "<package>_144x144.png".
        String iconName = packageName + "_" + size[0] + "x" + size[1] + ".png";
        Bitmap bitmap = BitmapUtils.decodeFileTraced("/data/bbkcore/theme/icons/" + iconName, "isCalenderMorphIcon_1");
        // A prebuilt icon in the theme icon directory means no morph icon; only its absence starts
        // the search for dynamic resources.
        if (bitmap == null) {
            String iconPath = findCalendarIconPath(packageName, key, iconName, size, displayMode);
            if (iconPath != null) {
                morphIconActive = true;
                morphIconChecked = true;
                return true;
            }
        }
        morphIconActive = false;
        morphIconChecked = true;
        return false;
    }

    public static boolean isIconScaleNeeded() {
        // Reset on every call so a factor chosen for a 1260 screen does not carry over to a later
        // call.
        iconScale = 0.75f;

        if (!ThemeUtils.isUsingFallbackStyle()) {
            return false;
        }
        // These two product names always scale, at the default 0.75.
        if (SystemPropertiesUtils.get("ro.product.name", "").equals("PD2171") || SystemPropertiesUtils.get("ro.product.name", "").equals("PD2217")) {
            return true;
        }
        if (ScreenScaler.getInstance().isScreen1260()) {
            // A 1260 screen scales by about 0.857 instead of 0.75.
            iconScale = 0.857142857f;
            return true;
        }

        // Otherwise scaling needs resolution-mode support on a screen that is not 1440.
        boolean needed = LauncherEnvironmentManager.getInstance().isResolutionModeSupported() && !ScreenScaler.getInstance().isScreen1440();
        if (needed) {
            iconScale = 0.75f;
        }
        return needed;
    }


    /**
     * Probes by decoding a bitmap, first under the local theme root and then under the system
     * theme root, and returns the root that worked rather than the file path, or null when neither
     * file decodes.
     */
    public static String findThemeDir(String userThemeRelativePath, String systemFallbackRelativePath) {
        Bitmap bitmap = BitmapUtils.decodeFileScaled("/system/etc/custom/localtheme/" + userThemeRelativePath, "osBitmapPath_1");
        if (bitmap != null) {
            return "/system/etc/custom/localtheme/";
        }
        if (bitmap == null && BitmapUtils.decodeFileScaled("/system/etc/theme/" + systemFallbackRelativePath, "osBitmapPath_2") != null) {
            return "/system/etc/theme/";
        }
        return null;
    }

    public static String findCalendarIconPath(String packageName, String key, String iconName, int[] size, int displayMode) {
        int iconStyle = PelsaLiaManager.getInstance().getIconStyle();
        String iconStatusKey = packageName + ".icon.status";
        // The status stored under "<package>.icon.status", default 0, picks which
        // calendar_bg_N.png is probed, e.g. status 2 probes calendar_bg_2.png.
        int iconStatus = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), iconStatusKey, 0);

        // Styles 5 and 6 render the icon with IconRedrawManager and also need a manifest; if
        // either step fails, the style 1 resources are tried.
        if (iconStyle == 5 || iconStyle == 6) {
            if (iconRedrawManager == null) {
                iconRedrawManager = new IconRedrawManager(LauncherApplication.getInstance(), ThemeUtils.getRootThemeDir(), 10, iconStyle, true);
            }
            Bitmap bitmap = iconRedrawManager.createIconBitmap(LauncherApplication.getInstance(), packageName, key, false, size[0], size[1], false, -1, iconStyle, false, LauncherEnvironmentManager.getInstance().isWideColorGamutSupported());
            // The manifest is looked up only when rendering produced a bitmap.
            String manifestRoot = bitmap != null ? findManifestRoot(displayMode, iconStyle, packageName, "/system/etc/theme/", ThemeUtils.getStyleNamePath()) : null;

            if (bitmap != null && manifestRoot != null) {
                themeIconPath = manifestRoot;
                return manifestRoot;
            }

            // Fall back to the resources of style 1
            String calendarBgPath = "style/1/icons/dynamic_icon/com.evmerel.calendar/calendar_bg_" + iconStatus + ".png";
            String calendarBgThemePath = ThemeUtils.getStyleNamePath() + "1/icons/dynamic_icon/com.evmerel.calendar/calendar_bg_" + iconStatus + ".png";
            String calendarPath = "style/1/icons/" + iconName;
            String calendarThemePath = ThemeUtils.getStyleNamePath() + "1/icons/" + iconName;

            manifestRoot = findThemeDir(calendarBgPath, calendarBgThemePath);
            if (manifestRoot != null) {
                themeIconPath = manifestRoot;
                return manifestRoot;
            }

            manifestRoot = findThemeDir(calendarPath, calendarThemePath);
            if (manifestRoot != null) {
                themeIconPath = manifestRoot;
                return manifestRoot;
            }
        } else {
            // Other styles probe their own style directory, the background image first and then
            // the full icon file.
            String calendarBgPath = "style/" + PelsaLiaManager.getInstance().getIconStyle() + "/icons/dynamic_icon/com.evmerel.calendar/calendar_bg_" + iconStatus + ".png";
            String calendarBgThemePath = ThemeUtils.getStyleNamePath() + PelsaLiaManager.getInstance().getIconStyle() + "/icons/dynamic_icon/com.evmerel.calendar/calendar_bg_" + iconStatus + ".png";
            String calendarPath = "style/" + PelsaLiaManager.getInstance().getIconStyle() + "/icons/" + iconName;
            String calendarThemePath = ThemeUtils.getStyleNamePath() + PelsaLiaManager.getInstance().getIconStyle() + "/icons/" + iconName;

            String manifestRoot = findThemeDir(calendarBgPath, calendarBgThemePath);
            if (manifestRoot != null) {
                themeIconPath = manifestRoot;
                return manifestRoot;
            }

            manifestRoot = findThemeDir(calendarPath, calendarThemePath);
            if (manifestRoot != null) {
                themeIconPath = manifestRoot;
                return manifestRoot;
            }
        }
        return null;
    }

    /**
     * Checks for "<systemThemeDir><styleNamePath><iconStyle>/icons/dynamic_icon/<package>/" plus a
     * manifest chosen by display mode: 4, 5 and 6 pick the sized variants, e.g. mode 5 gives
     * manifest_2_1.xml, and every other value keeps manifest.xml. On success it returns
     * systemThemeDir itself.
     */
    public static String findManifestRoot(int displayMode, int iconStyle, String packageName, String systemThemeDir, String styleNamePath) {
        String path = systemThemeDir + styleNamePath + iconStyle + "/icons/dynamic_icon/" + packageName + "/";
        String manifestFile = "manifest.xml";

        if (displayMode == Integer.MIN_VALUE) {
            manifestFile = "manifest.xml";
        } else if (displayMode == 4) {
            manifestFile = "manifest_1_2.xml";
        } else if (displayMode == 5) {
            manifestFile = "manifest_2_1.xml";
        } else if (displayMode == 6) {
            manifestFile = "manifest_2_2.xml";
        }

        File file = new File(path + manifestFile);
        return file.exists() ? systemThemeDir : null;
    }
}
