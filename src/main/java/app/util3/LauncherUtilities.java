package app.util3;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import android.widget.Toolbar;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;
import com.vivo.imageprocess.ImageProcessEngine;
import com.vivo.upgradelibrary.common.utils.HashUtils;

import java.io.Closeable;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.iconmask.IconMaskManager;
import log2.Logger;
import sysutil.SystemPropertiesUtils;
import sysutil.SystemServices;

/**
 * Static helpers the whole launcher shares: layout direction, platform and ROM feature gates,
 * package queries, layout-count preferences, bitmap and view helpers, widget metadata parsing and
 * small reflection helpers for hidden framework members.
 *
 * The lettered feature flags (isFeatureFlagJ ... isFeatureFlagM, FeatureSupport.isFeatureE ...)
 * are platform levels counted from letter A = API 21: J is Android 11 (30), K is Android 12 (31),
 * L is Android 12L (32) and M is Android 13 (33), which is how the callers use them (M is logged as
 * "isAtLeastT13", K picks HardwareBuffer and TRANSIT_OLD_* names, which arrived with Android 12).
 */
public final class LauncherUtilities {
    private static final String TAG = "Launcher.LauncherUtilities";

    /** Preferences file that holds the layout counts, spans and activity-view sizes. */
    public static final String PREFS_NAME = "com.evmerel.launcher2.prefs";
    public static final String KEY_LAYOUT_COUNT_X = "layout_count_x";
    public static final String KEY_LAYOUT_COUNT_Y = "layout_count_y";
    public static final String KEY_DRAWER_COUNT_X = "drawer_count_x";
    public static final String KEY_DRAWER_COUNT_Y = "drawer_count_y";
    public static final String KEY_DEFAULT_LAYOUT = "default_layout";
    public static final String KEY_MIN_SPAN = "min_span";
    public static final String KEY_SPAN_RANGE = "span_range";
    public static final String KEY_ACTIVITY_VIEW_SIZE = "activity_view_size_";
    public static final String KEY_LAUNCH_CATEGORY = "launch_category_";
    public static final String KEY_EXIST_CAMERA_PACKAGE = "exist_camera_package";
    public static final String KEY_EXECUTE_UPGRADE_ROM14 = "execute_upgrade_rom14";
    public static final String KEY_DEFORM_WALLPAPER_STYLE = "deform_wallpaper_style_";

    /** Default grid of the workspace: 4 columns, 6 rows. */
    public static final int[] DEFAULT_LAYOUT_COUNT = {4, 6};
    /** Layout counts by type (0 workspace, 1 drawer) and index (0 small grid, 1 large grid). */
    public static final int[][][] LAYOUT_COUNTS = {
            {{4, 6}, {5, 6}},
            {{4, 6}, {5, 9}},
    };

    /**
     * Layout type used for icons inside folders and the drawer; one past the last workspace layout
     * type of LayoutMetrics.
     */
    public static final int LAUNCHER_INDEX_LIMIT = 7;

    public static final Interpolator defaultInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final Interpolator DEFAULT_INTERPOLATOR = defaultInterpolator;
    public static final Interpolator EASE_OUT_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.2f, 1f);

    /** Draw-time override switch read by the workspace previews. */
    public static boolean isSupportedOverride = SystemPropertiesUtils.getProperty("persist.vivo.launcher.override", false);
    /** Previews defer their drawing to the next frame while this is on. */
    public static boolean drawDeferEnabled = SystemPropertiesUtils.getProperty("persist.vivo.launcher.drawdefer", false);

    public static boolean sIsRtl = false;
    public static boolean sNeedComputeMask = false;
    public static float sMaskIconScale = 1.0f;
    public static AlertDialog sAllowNetworkDialog;
    public static int[] sCachedActivityViewSize;
    /** Uids of launchable apps by "package/user", filled while apps load. */
    public static final java.util.concurrent.ConcurrentHashMap<String, Integer> sAppUids =
            new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    private LauncherUtilities() {
    }

    /** Reads the layout direction once; later reads come from isRtl(). */
    public static void init() {
        Context context = LauncherApplication.getInstance();
        if (context != null) {
            initRtl(context.getResources());
        }
    }

    public static Context appContext() {
        return LauncherApplication.getInstance();
    }

    public static SharedPreferences prefs(Context context) {
        return (context != null ? context : appContext()).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- layout direction

    public static boolean initRtl(Resources res) {
        sIsRtl = res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return sIsRtl;
    }

    public static boolean isRtl() {
        return sIsRtl;
    }

    public static boolean isLayoutRtl() {
        return sIsRtl;
    }

    /** 1 for left-to-right, -1 for right-to-left; page math multiplies offsets by it. */
    public static int getLayoutDirectionSign() {
        return sIsRtl ? -1 : 1;
    }

    // ---------------------------------------------------------------- platform levels and features

    public static boolean isFeatureFlagJ() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isFeatureFlagK() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isFeatureK() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isFeatureFlagL() {
        return Build.VERSION.SDK_INT >= 32;
    }

    public static boolean isFeatureFlagM() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isAtLeastT13() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /** Widget pending intents must be marked mutable from Android 12 on. */
    public static boolean needMutablePendingIntent() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean supportsStateDescription() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean supportsRootTask() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isShellTransitEnabled() {
        return SystemPropertiesUtils.getProperty("persist.wm.debug.shell_transit", Build.VERSION.SDK_INT >= 34);
    }

    public static boolean isShellTransitionsEnabled() {
        return isShellTransitEnabled();
    }

    public static boolean isPackageQueryEnabled() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isSurfaceCaptureSupported() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isNotifyKilledAppsSupported() {
        return SystemPropertiesUtils.getProperty("persist.vivo.notify_killed_apps", Build.VERSION.SDK_INT >= 31);
    }

    public static boolean isDeepShortcutFilterEnabled() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /** Version of the OS, e.g. "13.0", from ro.vivo.os.version. */
    public static String getOsVersion() {
        return SystemPropertiesUtils.getProperty("ro.vivo.os.version", "");
    }

    public static float getOsVersionNumber() {
        return parseFloatOrDefault(getOsVersion());
    }

    /** The ROM version the device first shipped with, e.g. 12.0. */
    public static float getFirstRomVersion() {
        return parseFloatOrDefault(SystemPropertiesUtils.getProperty("ro.vivo.product.version.first",
                SystemPropertiesUtils.getProperty("ro.vivo.rom.version.first", getOsVersion())));
    }

    public static float getRomVersion() {
        return parseFloatOrDefault(SystemPropertiesUtils.getProperty("ro.vivo.rom.version", getOsVersion()));
    }

    public static boolean isRom11OrLater() {
        return getRomVersion() >= 11.0f;
    }

    public static boolean isRom11_5() {
        return getRomVersion() >= 11.5f;
    }

    public static boolean isRom11AndNotSpecial() {
        return isRom11OrLater() && !isPD2031Device();
    }

    public static boolean isRom12OrLater() {
        return getRomVersion() >= 12.0f;
    }

    public static boolean isRom14OrLater() {
        return getRomVersion() >= 14.0f;
    }

    public static boolean isFirstRom12Project() {
        return getFirstRomVersion() >= 12.0f;
    }

    public static boolean isFirstRom13Project() {
        return getFirstRomVersion() >= 13.0f;
    }

    public static boolean isFirstRom13_5Project() {
        return getFirstRomVersion() >= 13.5f;
    }

    public static boolean isFirstRom14Project() {
        return getFirstRomVersion() >= 14.0f;
    }

    /** OS 2.0 or later as the first shipped version; it enables the newer theme style paths. */
    public static boolean checkFirstOsVersion20() {
        return parseFloatOrDefault(SystemPropertiesUtils.getProperty("ro.vivo.os.version.first", getOsVersion())) >= 2.0f;
    }

    /** A full-OTA (FOS) upgrade changed the system icons since the last start. */
    public static boolean isFosUpdate() {
        return SystemPropertiesUtils.getProperty("persist.vivo.fos.update", false);
    }

    public static String getProductModel() {
        return SystemPropertiesUtils.getProperty("ro.vivo.product.model", Build.MODEL);
    }

    public static boolean isPD2031Device() {
        String model = getProductModel();
        return model != null && model.startsWith("PD2031");
    }

    public static boolean isSeriesY() {
        String series = SystemPropertiesUtils.getProperty("ro.vivo.product.series", "");
        return series != null && series.toUpperCase(Locale.ROOT).startsWith("Y");
    }

    public static boolean isSeriesS() {
        String series = SystemPropertiesUtils.getProperty("ro.vivo.product.series", "");
        return series != null && series.toUpperCase(Locale.ROOT).startsWith("S");
    }

    public static boolean isFeatureSwitchOn() {
        return SystemPropertiesUtils.getProperty("persist.vivo.launcher.feature_switch", false);
    }

    public static boolean isDataServiceBusy() {
        return SystemPropertiesUtils.getProperty("persist.vivo.dataservice.busy", false);
    }

    public static boolean isNewLayoutAvailable() {
        return SystemPropertiesUtils.getProperty("persist.vivo.launcher.new_layout", true);
    }

    public static boolean isNewLayoutEnabled() {
        return isNewLayoutAvailable();
    }

    public static boolean hasCustomLayout() {
        return isNewLayoutAvailable();
    }

    public static boolean needsWidgetRefresh() {
        return SystemPropertiesUtils.getProperty("persist.vivo.widget.mobile_refresh", true);
    }

    public static boolean isLandscapeSupported() {
        return SystemPropertiesUtils.getProperty("persist.vivo.launcher.landscape", false);
    }

    public static boolean isLargeScreen() {
        Context context = appContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isReducedVerticalOffset() {
        Context context = appContext();
        if (context == null) {
            return false;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Short, wide screens (height below twice the width) use the smaller top offset.
        return dm.heightPixels < dm.widthPixels * 2;
    }

    public static boolean isNavKeyHeightExcluded() {
        return SystemPropertiesUtils.getProperty("persist.vivo.launcher.exclude_navkey", false);
    }

    public static boolean isSystemUiControlCenterSupported() {
        return SystemPropertiesUtils.getProperty("persist.vivo.systemui.controlcenter", true);
    }

    public static boolean isPelsaliaSettingsSupported() {
        return isAppInstalled(appContext(), "com.vivo.pelsalia");
    }

    public static boolean isGoogleServicesSupported() {
        return isAppInstalled(appContext(), "com.google.android.gms");
    }

    public static boolean isUseExploreIcon() {
        return SystemPropertiesUtils.getProperty("persist.vivo.launcher.explore_icon", isRom12OrLater());
    }

    public static boolean isDrawerOrTabLayout() {
        return SystemPropertiesUtils.getProperty("persist.vivo.launcher.drawer_layout", false);
    }

    public static boolean isDockedStackMode() {
        return SystemPropertiesUtils.getProperty("persist.vivo.docked_stack_mode", false);
    }

    public static boolean shouldHideUpdater() {
        return !isRom11OrLater();
    }

    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static boolean isOriginOsTheme() {
        return app.theme.ThemeUtils.isOriginOsTheme();
    }

    // ---------------------------------------------------------------- nested feature groups

    /** Platform feature gates read by the model, compat and transition code. */
    public static final class FeatureSupport {
        private FeatureSupport() {
        }

        public static boolean isAndroid14OrLater() {
            return Build.VERSION.SDK_INT >= 34;
        }

        public static boolean isUpToAndroid13() {
            return Build.VERSION.SDK_INT <= 33;
        }

        public static boolean isFeatureE() {
            return Build.VERSION.SDK_INT >= 25;
        }

        public static boolean isFeatureG() {
            return Build.VERSION.SDK_INT >= 27;
        }

        public static boolean isFeatureI() {
            return Build.VERSION.SDK_INT >= 29;
        }

        public static boolean isFeatureM() {
            return Build.VERSION.SDK_INT >= 33;
        }

        public static boolean isEnabled() {
            return Build.VERSION.SDK_INT >= 26;
        }

        public static boolean isSupported() {
            return Build.VERSION.SDK_INT >= 30;
        }

        public static boolean isAppOpsCheckSupported() {
            return Build.VERSION.SDK_INT >= 29;
        }

        public static boolean isIconExtraSupported() {
            return Build.VERSION.SDK_INT >= 26;
        }

        public static boolean isLandscapeSupported() {
            return LauncherUtilities.isLandscapeSupported();
        }

        /** Below Android 6 runtime permissions do not exist, so nothing is checked. */
        public static boolean isPermissionCheckSkipped() {
            return Build.VERSION.SDK_INT < 23;
        }

        /** Region.Op values other than INTERSECT and DIFFERENCE are rejected from Android 9 on. */
        public static boolean isRegionOpRestricted() {
            return Build.VERSION.SDK_INT >= 28;
        }

        /** Hidden API access restrictions apply from Android 9 on. */
        public static boolean isRestricted() {
            return Build.VERSION.SDK_INT >= 28;
        }

        public static boolean isShortcutPinSupported() {
            return Build.VERSION.SDK_INT >= 26;
        }

        public static boolean isSummaryIconSupported() {
            return Build.VERSION.SDK_INT >= 29;
        }

        public static boolean supportsAppUid() {
            return Build.VERSION.SDK_INT >= 24;
        }

        public static boolean supportsDeepShortcuts() {
            return Build.VERSION.SDK_INT >= 25;
        }

        public static boolean supportsPerfLock() {
            return SystemPropertiesUtils.getProperty("persist.vivo.perf.lock", true);
        }
    }

    public static final class Version {
        private Version() {
        }

        public static boolean isAndroid14OrLater() {
            return Build.VERSION.SDK_INT >= 34;
        }

        /** Android 12 and later report split screen through the task info, not the docked check. */
        public static boolean isSplitScreenCheckDisabled() {
            return Build.VERSION.SDK_INT >= 31;
        }
    }

    public static final class SdkVersion {
        private SdkVersion() {
        }

        /** Above Android 10. */
        public static boolean isAndroidUpOne() {
            return Build.VERSION.SDK_INT > 29;
        }
    }

    public static final class SystemPropsSupport {
        private SystemPropsSupport() {
        }

        public static boolean isSupportHeadlessSystemUserMode() {
            return Build.VERSION.SDK_INT >= 29;
        }
    }

    public static final class Features {
        private Features() {
        }

        public static boolean isWindowHomeIndicatorSupported() {
            return SystemPropertiesUtils.getProperty("persist.vivo.home_indicator", Build.VERSION.SDK_INT >= 31);
        }
    }

    // ---------------------------------------------------------------- threads, processes, keyguard

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void killProcess(int pid, String reason) {
        Logger.error(TAG, "killProcess pid:" + pid + ", reason:" + reason);
        Process.killProcess(pid);
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager km = SystemServices.getKeyguardManager();
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isSystemKeyguardLocked() {
        KeyguardManager km = SystemServices.getKeyguardManager();
        return km != null && km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    /** Enables or disables the status bar expansion through the hidden StatusBarManager.disable. */
    public static void setStatusBarEnabled(boolean enabled, String reason) {
        Logger.debug(TAG, "setStatusBarEnabled " + enabled + ", reason:" + reason);
        try {
            Object statusBar = appContext().getSystemService("statusbar");
            if (statusBar == null) {
                return;
            }
            Method disable = statusBar.getClass().getMethod("disable", int.class);
            // StatusBarManager.DISABLE_EXPAND is 0x00010000.
            disable.invoke(statusBar, enabled ? 0 : 0x00010000);
        } catch (Exception e) {
            Logger.error(TAG, "setStatusBarEnabled failed: " + e);
        }
    }

    /** Collapses the system panels, like a press on a system key would. */
    public static void handleSystemKey() {
        try {
            Object statusBar = appContext().getSystemService("statusbar");
            if (statusBar != null) {
                statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
            }
        } catch (Exception e) {
            Logger.error(TAG, "handleSystemKey failed: " + e);
        }
    }

    public static List<Bundle> getFreeformWindows() {
        List<Bundle> result = new ArrayList<Bundle>();
        ActivityManager am = SystemServices.getActivityManager();
        if (am == null) {
            return result;
        }
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(20)) {
            if (info.topActivity == null) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("taskId", info.taskId);
            bundle.putParcelable("topActivity", info.topActivity);
            bundle.putParcelable("baseActivity", info.baseActivity);
            result.add(bundle);
        }
        return result;
    }

    public static boolean isAppInSmallWindow(String packageName) {
        for (Bundle bundle : getFreeformWindows()) {
            ComponentName top = bundle.getParcelable("topActivity");
            if (top != null && top.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void addForbidDynamicWallpaper() {
        try {
            Class<?> c = Class.forName("android.app.WallpaperManager");
            Method m = c.getMethod("addForbidDynamicWallpaper", String.class);
            m.invoke(android.app.WallpaperManager.getInstance(appContext()), appContext().getPackageName());
        } catch (Exception e) {
            Logger.debug(TAG, "addForbidDynamicWallpaper unsupported: " + e);
        }
    }

    // ---------------------------------------------------------------- strings and numbers

    public static String concatToString(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String replaceInString(String source, String target, String replacement) {
        if (source == null) {
            return null;
        }
        return source.replace(target, replacement);
    }

    public static boolean isEnglishLetters(String str) {
        return str != null && str.matches("[a-zA-Z]+");
    }

    /** First letter of a section title; '#' stands for every title not starting with a letter. */
    public static String getTitleString(String section) {
        if (TextUtils.isEmpty(section)) {
            return "#";
        }
        return section;
    }

    public static String getLocalizedTitle(String title) {
        if (title == null) {
            return null;
        }
        String resolved = getStringResourceByName(appContext(), title);
        return resolved != null ? resolved : title;
    }

    public static String getStringResourceByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    public static String resolveResourceName(Context context, CharSequence title) {
        if (title == null) {
            return null;
        }
        String resolved = getStringResourceByName(context, title.toString());
        return resolved != null ? resolved : title.toString();
    }

    public static float parseFloatOrDefault(String value) {
        if (value == null) {
            return 0f;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (Character.isDigit(c) || (c == '.' && digits.indexOf(".") < 0)) {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            }
        }
        try {
            return digits.length() > 0 ? Float.parseFloat(digits.toString()) : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Lower-case hex SHA-256 of the file, or null when it is missing or cannot be read. */
    public static String sha256Of(File file) {
        return file == null ? null : HashUtils.sha256OfFile(file);
    }

    public static String getCurrentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String formatFileSize(long size) {
        return Formatter.formatFileSize(appContext(), size);
    }

    /** Bytes to whole megabytes. */
    public static int bytesToMb(long bytes) {
        return (int) (bytes / (1024 * 1024));
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean isFiniteFloat(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /** A scale is usable when it is finite and positive. */
    public static boolean isValidScale(float scale) {
        return isFiniteFloat(scale) && scale > 0f;
    }

    public static float sanitizeFloat(float value) {
        return isFiniteFloat(value) ? value : 0f;
    }

    /**
     * Alpha of an indicator dot while paging: the incoming dot (rising) follows the interpolated
     * progress, the outgoing one its complement, never below the resting alpha of 0.3.
     */
    public static float interpolateScale(float progress, boolean rising, Interpolator interpolator) {
        float p = interpolator.getInterpolation(clampFloat(progress, 0f, 1f));
        float value = rising ? p : 1f - p;
        return 0.3f + 0.7f * value;
    }

    public static float interpolateAlpha(float progress, boolean show, Interpolator interpolator) {
        float p = interpolator.getInterpolation(clampFloat(progress, 0f, 1f));
        return show ? p : 1f - p;
    }

    public static float computeScaleRatio(float progress, boolean showUp) {
        float p = clampFloat(progress, 0f, 1f);
        return showUp ? p : 1f - p;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** A missing required object means the process state is broken: the launcher restarts. */
    public static <T> T checkNotNullOrRestart(T reference, String message) {
        if (reference == null) {
            killProcess(Process.myPid(), message + " is null");
        }
        return reference;
    }

    // ---------------------------------------------------------------- closing

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.debug(TAG, "closeQuietly: " + e);
            }
        }
    }

    public static void closeSilently(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- views

    public static <T> T findParentOfType(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            parent = parent.getParent();
        }
        return null;
    }

    public static <T> T findParent(View view, Class<T> type) {
        return findParentOfType(view, type);
    }

    public static <T> T findChildView(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChildView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ViewParent getGrandParent(View view) {
        if (view == null || view.getParent() == null) {
            return null;
        }
        return view.getParent().getParent();
    }

    /** Makes the given views visible again; logs which ones were hidden. */
    public static void setViewsVisible(String caller, View... views) {
        for (View view : views) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                Logger.debug(TAG, caller + ": setViewsVisible " + view);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Restores full alpha on views left transparent by an interrupted animation. */
    public static void checkViewAlpha(String caller, View... views) {
        for (View view : views) {
            if (view != null && view.getAlpha() != 1f) {
                Logger.debug(TAG, caller + ": checkViewAlpha " + view + " alpha " + view.getAlpha());
                view.setAlpha(1f);
            }
        }
    }

    public static float getScaledX(View view, float x) {
        return view.getLeft() + view.getTranslationX() + x * view.getScaleX();
    }

    public static float getScaledY(View view, float y) {
        return view.getTop() + view.getTranslationY() + y * view.getScaleY();
    }

    public static boolean isTouchDownOrUp(MotionEvent ev) {
        int action = ev.getActionMasked();
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL;
    }

    /** Distance between two screen points in inches. */
    public static double getScreenDistanceInches(Context context, float x1, float y1, float x2, float y2) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double dx = (x1 - x2) / dm.xdpi;
        double dy = (y1 - y2) / dm.ydpi;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static void setToolbarTitle(View toolbar, CharSequence title, float textSizeSp) {
        if (toolbar == null) {
            return;
        }
        if (toolbar instanceof Toolbar) {
            ((Toolbar) toolbar).setTitle(title);
            return;
        }
        TextView titleView = findChildView(toolbar, TextView.class);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextSize(textSizeSp);
        }
    }

    public static void setSeekbarTickCount(VGearSeekbarCompat seekBar, int tickCount) {
        seekBar.setTickCount(tickCount);
    }

    public static void setSeekbarTickLevel(VGearSeekbarCompat seekBar, int level) {
        seekBar.setCurrentTickLevel(level);
    }

    public static int getSeekbarTickLevel(VGearSeekbarCompat seekBar) {
        return seekBar.getCurrentTickLevel();
    }

    public static void animateTitleColor(TextView view, int fromColor, int toColor,
            Animator.AnimatorListener listener, boolean animate) {
        animateTextColor(view, fromColor, toColor, listener, animate);
    }

    public static void animateTextColor(final TextView view, int fromColor, int toColor,
            Animator.AnimatorListener listener, boolean animate) {
        if (!animate || fromColor == toColor) {
            view.setTextColor(toColor);
            if (listener != null) {
                ValueAnimator done = ValueAnimator.ofInt(0, 0);
                done.addListener(listener);
                done.setDuration(0);
                done.start();
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(250);
        animator.setInterpolator(defaultInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    // ---------------------------------------------------------------- titles of icons

    /**
     * Title color for an item over the wallpaper: dark titles on a light wallpaper (titleStyle 1
     * and 2 of the wallpaper analysis, or the light flag), white ones otherwise. Items with a title
     * background (style != 0) always use white.
     */
    public static int getTitleColor(ItemInfo2 info, boolean lightWallpaper,
            ImageProcessEngine.CalLauncherTitleOutParam param, int titleBgStyle) {
        if (titleBgStyle != 0) {
            return Color.WHITE;
        }
        boolean dark = lightWallpaper;
        if (param != null) {
            dark = param.titleStyle == 1 || param.titleStyle == 2;
        }
        return dark ? 0xFF262626 : Color.WHITE;
    }

    /** Shadow behind a title: none for dark titles, a soft dark shadow for white ones. */
    public static void setTitleShadow(ItemInfo2 info, boolean lightWallpaper,
            ImageProcessEngine.CalLauncherTitleOutParam param, int titleBgStyle, int shadowColor) {
        if (info == null || info.getItemIcon() == null) {
            return;
        }
        TextView title = info.getItemIcon();
        if (getTitleColor(info, lightWallpaper, param, titleBgStyle) == Color.WHITE) {
            title.setShadowLayer(3f, 0f, 1f, shadowColor);
        } else {
            title.setShadowLayer(0f, 0f, 0f, 0);
        }
    }

    public static Typeface getTypeface(Context context, int weight) {
        Typeface base = Typeface.create("sans-serif", Typeface.NORMAL);
        if (Build.VERSION.SDK_INT >= 28) {
            // The callers pass weights on the 100-1000 scale, e.g. 770 for the dynamic date.
            return Typeface.create(base, Math.max(1, Math.min(1000, weight)), false);
        }
        return weight >= 600 ? Typeface.DEFAULT_BOLD : base;
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales so that both sides are even, which keeps a centred bitmap on whole pixels. */
    public static Bitmap scaleBitmapEven(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width + (width & 1), height + (height & 1));
    }

    public static Bitmap scaleBitmapEven(Bitmap bitmap, float width, float height) {
        return scaleBitmapEven(bitmap, Math.round(width), Math.round(height));
    }

    public static Bitmap scaleBitmapByFactor(Bitmap bitmap, float factor) {
        if (bitmap == null || factor <= 0f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor));
    }

    /** Resizes an app icon to the icon size of the current setting, keeping it centred. */
    public static Bitmap changeAppIconSize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float ratio = getIconSizeScale();
        if (ratio == 1f) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio, w / 2f, h / 2f);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    public static Bitmap getViewBitmap(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap createBitmapFromView(View view, int width, int height) {
        return getViewBitmap(view, width, height);
    }

    /** Draws the view scaled into a bitmap of the given size. */
    public static Bitmap captureViewBitmap(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
        }
        view.draw(canvas);
        return bitmap;
    }

    // ---------------------------------------------------------------- packages

    public static PackageManager pm(Context context) {
        return (context != null ? context : appContext()).getPackageManager();
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return pm(context).getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return !TextUtils.isEmpty(packageName) && getPackageInfo(context, packageName, 0) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = pm(null).getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static long longVersionCode(PackageInfo info) {
        if (info == null) {
            return -1;
        }
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    public static int getPackageVersionCode(String packageName) {
        return (int) longVersionCode(getPackageInfo(null, packageName, 0));
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        return (int) longVersionCode(getPackageInfo(context, packageName, 0));
    }

    public static int getAppVersionCode(Context context, String packageName) {
        return getPackageVersionCode(context, packageName);
    }

    public static int getPackageVersion(Context context, String packageName) {
        return getPackageVersionCode(context, packageName);
    }

    public static long getLongVersionCode(String packageName) {
        return longVersionCode(getPackageInfo(null, packageName, 0));
    }

    public static String getLongVersionCodeString(String packageName) {
        return String.valueOf(getLongVersionCode(packageName));
    }

    /** The version code as a string ("-1" when the package is missing). */
    public static String getVersionCode(String packageName) {
        return String.valueOf(getPackageVersionCode(packageName));
    }

    public static CharSequence getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = pm(context);
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAppUid(Context context, String packageName, boolean cloneApp) {
        try {
            Integer known = sAppUids.get(packageName + "/" + Process.myUserHandle().hashCode());
            int uid = known != null ? known : pm(context).getApplicationInfo(packageName, 0).uid;
            // Clone apps run as user 999: uid = userId * 100000 + appId.
            return cloneApp ? 999 * 100000 + (uid % 100000) : uid;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getAppInstallId(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        return info == null ? -1 : (int) (info.firstInstallTime / 1000);
    }

    /** 0 when installed and enabled, 1 when disabled, -1 when missing. */
    public static int getPackageState(Context context, String packageName) {
        try {
            ApplicationInfo info = pm(context).getApplicationInfo(packageName, 0);
            return info.enabled ? 0 : 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Position of an app in its install order, from the first install time. */
    public static int getAppPosition(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        if (info == null) {
            return -1;
        }
        List<PackageInfo> all = pm(context).getInstalledPackages(0);
        int position = 0;
        for (PackageInfo other : all) {
            if (other.firstInstallTime < info.firstInstallTime) {
                position++;
            }
        }
        return position;
    }

    public static void setAppUidFromActivityInfo(ItemInfo2 info, LauncherActivityInfo activityInfo,
            String caller, boolean log) {
        if (info == null || activityInfo == null) {
            return;
        }
        int uid = activityInfo.getApplicationInfo().uid;
        sAppUids.put(activityInfo.getComponentName().getPackageName() + "/" + activityInfo.getUser().hashCode(), uid);
        if (log) {
            Logger.debug(TAG, caller + ": setAppUid " + activityInfo.getComponentName() + " uid:" + uid);
        }
    }

    /** The SIM toolkit activities take their title from the carrier's STK name. */
    public static String getStkAppName(Context context, String className) {
        if (className == null || !className.startsWith("com.android.stk")) {
            return null;
        }
        String name = android.provider.Settings.System.getString(context.getContentResolver(),
                className.endsWith("2") ? "stk2_name" : "stk1_name");
        return TextUtils.isEmpty(name) ? null : name;
    }

    public static String getCustomTitle(Context context, String className) {
        if (className == null) {
            return null;
        }
        return prefs(context).getString("custom_title_" + className, null);
    }

    /** Settings, contacts and dialer share one task when contacts are combined with the phone. */
    public static boolean isContactsCombined(Context context) {
        return android.provider.Settings.System.getInt(context.getContentResolver(), "contacts_dialer_together", 1) == 1;
    }

    public static boolean isExcludedPackage(String packageName) {
        return packageName == null || packageName.equals(appContext().getPackageName());
    }

    public static boolean isServiceWhitelisted(String tag, String[] callerPackages, String[] whitelist) {
        if (callerPackages == null || whitelist == null) {
            Logger.error(tag, "no caller packages");
            return false;
        }
        for (String pkg : callerPackages) {
            for (String allowed : whitelist) {
                if (allowed.equals(pkg)) {
                    return true;
                }
            }
        }
        Logger.error(tag, "caller not in whitelist");
        return false;
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.error(TAG, "installApk missing file " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "installApk failed: " + e);
        }
    }

    public static void collectApkFiles(File dir, List<String> out) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectApkFiles(file, out);
            } else if (file.getName().endsWith(".apk")) {
                out.add(file.getAbsolutePath());
            }
        }
    }

    /** Records whether the app is a launch target of the launcher category in the preferences. */
    public static void updateLaunchCategory(boolean add, String packageName) {
        prefs(null).edit().putBoolean(KEY_LAUNCH_CATEGORY + packageName, add).apply();
    }

    public static void setDeformWallpaperStyle(boolean enabled, String packageName) {
        prefs(null).edit().putBoolean(KEY_DEFORM_WALLPAPER_STYLE + packageName, enabled).apply();
    }

    public static boolean isExistCameraPackageForMainUser() {
        return prefs(null).getBoolean(KEY_EXIST_CAMERA_PACKAGE, false);
    }

    public static void setExistCameraPackage(boolean exist) {
        prefs(null).edit().putBoolean(KEY_EXIST_CAMERA_PACKAGE, exist).apply();
    }

    public static void setExecuteUpgradeRom14(int value) {
        prefs(null).edit().putInt(KEY_EXECUTE_UPGRADE_ROM14, value).apply();
    }

    /** Whether the launcher database holds an item of the package. */
    public static boolean isDbContainsPackageName(String packageName) {
        Cursor cursor = null;
        try {
            cursor = appContext().getContentResolver().query(
                    Uri.parse("content://" + appContext().getPackageName() + ".settings/favorites"),
                    new String[]{"_id"}, "intent LIKE ?", new String[]{"%" + packageName + "%"}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.error(TAG, "isDbContainsPackageName failed: " + e);
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    // ---------------------------------------------------------------- layout counts

    public static int[] getDefaultLayoutCount() {
        return new int[]{DEFAULT_LAYOUT_COUNT[0], DEFAULT_LAYOUT_COUNT[1]};
    }

    public static int[] getDefaultLayoutCounts(Context context) {
        String value = prefs(context).getString(KEY_DEFAULT_LAYOUT, null);
        int[] parsed = parseCounts(value);
        return parsed != null ? parsed : getDefaultLayoutCount();
    }

    public static int[] getLayoutCountsForIndex(Context context, int type, int index) {
        int[] counts = LAYOUT_COUNTS[clampInt(type, 0, 1)][clampInt(index, 0, 1)];
        return new int[]{counts[0], counts[1]};
    }

    public static void saveLayoutCount(int countX, int countY) {
        prefs(null).edit().putInt(KEY_LAYOUT_COUNT_X, countX).putInt(KEY_LAYOUT_COUNT_Y, countY).apply();
    }

    public static void saveLayoutCount(Context context, int[] counts, int type, int index) {
        int[] values = counts != null ? counts : getLayoutCountsForIndex(context, type, index);
        prefs(context).edit().putInt(KEY_LAYOUT_COUNT_X, values[0]).putInt(KEY_LAYOUT_COUNT_Y, values[1]).apply();
    }

    public static void saveLayoutCountForDrawer(Context context, int[] counts, boolean drawer) {
        if (counts == null || counts.length < 2) {
            return;
        }
        prefs(context).edit()
                .putInt(drawer ? KEY_DRAWER_COUNT_X : KEY_LAYOUT_COUNT_X, counts[0])
                .putInt(drawer ? KEY_DRAWER_COUNT_Y : KEY_LAYOUT_COUNT_Y, counts[1]).apply();
    }

    public static void saveDefaultLayout(Context context, int[] counts) {
        if (counts == null || counts.length < 2) {
            return;
        }
        prefs(context).edit().putString(KEY_DEFAULT_LAYOUT, counts[0] + "x" + counts[1]).apply();
    }

    public static int[] getDefaultMinSpan() {
        int[] parsed = parseCounts(prefs(null).getString(KEY_MIN_SPAN, null));
        return parsed != null ? parsed : new int[]{1, 1};
    }

    public static void saveMinSpan(Context context, int[] minSpan) {
        if (minSpan != null && minSpan.length >= 2) {
            prefs(context).edit().putString(KEY_MIN_SPAN, minSpan[0] + "x" + minSpan[1]).apply();
        }
    }

    public static void saveSpanRange(Context context, int[] spanRange) {
        if (spanRange != null && spanRange.length >= 2) {
            prefs(context).edit().putString(KEY_SPAN_RANGE, spanRange[0] + "x" + spanRange[1]).apply();
        }
    }

    public static int[] parseCounts(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.toLowerCase(Locale.ROOT).split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static int getLauncherIndexLimit() {
        return LAUNCHER_INDEX_LIMIT;
    }

    // ---------------------------------------------------------------- cell and icon sizes

    public static Resources res() {
        return appContext().getResources();
    }

    public static float dp(float value) {
        return value * res().getDisplayMetrics().density;
    }

    /** Icon size scale of the icon-size setting (0 small ... 3 largest). */
    public static float getIconSizeScale() {
        int setting = app.theme.ThemeUtils.getIconSizeSetting();
        return 0.9f + 0.05f * clampInt(setting, 0, 4);
    }

    /** Icon size scale of the given icon-size setting (0 small ... 3 largest). */
    public static float getIconSizeScale(int setting) {
        return 0.9f + 0.05f * clampInt(setting, 0, 4);
    }

    /** Edge length of an icon at the current setting, in pixels. */
    public static float getIconSize() {
        return dp(52f) * getIconSizeScale();
    }

    /** Corner radius of a cell: the icon radius setting (0 square ... 4 round) on the icon size. */
    public static float getCellDimension(int iconSize, int iconRadius, int layoutType, int themeStyle) {
        float size = dp(52f) * (0.9f + 0.05f * clampInt(iconSize, 0, 4));
        if (layoutType >= LAUNCHER_INDEX_LIMIT) {
            size *= 0.8f;
        }
        float radiusRatio = 0.12f + 0.095f * clampInt(iconRadius, 0, 4);
        if (themeStyle != 0) {
            radiusRatio = Math.min(0.5f, radiusRatio + 0.02f);
        }
        return size * radiusRatio;
    }

    public static float getCellDimension(float iconSize, float iconRadius, float layoutType, float themeStyle) {
        return getCellDimension((int) iconSize, (int) iconRadius, (int) layoutType, (int) themeStyle);
    }

    public static float getCellHeight(int iconSize, int iconRadius, int cellCount) {
        return getCellDimension(iconSize, iconRadius, cellCount > 4 ? LauncherUtilities.LAUNCHER_INDEX_LIMIT : 0, 0);
    }

    public static float getCellHeightByRatio(int iconSize, int iconRadius) {
        return getCellDimension(iconSize, iconRadius, 0, 0);
    }

    public static float getDefaultCellHeight() {
        return getCellDimension(app.theme.ThemeUtils.getIconSizeSetting(), app.theme.ThemeUtils.getIconRadiusSetting(), 0, 0);
    }

    public static float getDefaultTitleHeight() {
        return getDefaultCellHeight();
    }

    public static float getCellSizeByType(int layoutType, int iconSize) {
        float cell = dp(layoutType >= LAUNCHER_INDEX_LIMIT ? 64f : 80f);
        float icon = dp(52f) * (0.9f + 0.05f * clampInt(iconSize, 0, 4));
        return Math.max(0f, (cell - icon) / 2f);
    }

    public static float getCellPaddingByType(int iconSize, int layoutType, int themeStyle) {
        return getCellDimension(iconSize, app.theme.ThemeUtils.getIconRadiusSetting(), layoutType, themeStyle);
    }

    /** Offset of the drawer from the bottom while it rests closed (true) or while opening. */
    public static float getIconSizeRatio(boolean opening) {
        return getBottomDistance(opening);
    }

    public static float getBottomDistance(boolean withTitle) {
        float distance = getIconSize();
        return withTitle ? distance + dp(16f) : distance;
    }

    public static float getRoundRadius(Context context) {
        return context.getResources().getDisplayMetrics().density * 24f;
    }

    public static float getDefaultWorkspaceScale() {
        return 0.85f;
    }

    public static float getWidgetMargin() {
        return dp(8f);
    }

    public static float getOsPaddingDimension(Context context, String dayOfMonth) {
        // Two-digit dates need a narrower side padding than one-digit ones.
        float density = context.getResources().getDisplayMetrics().density;
        return (dayOfMonth != null && dayOfMonth.length() >= 2 ? 2f : 4f) * density;
    }

    public static int resolveDimension(Resources resources, int largeId, int normalId) {
        return resources.getDimensionPixelSize(isLargeScreen() ? largeId : normalId);
    }

    /** Scale of an item's content inside its cells, x then y. */
    public static float[] getCellScale(int spanX, int spanY) {
        float scaleX = spanX <= 1 ? 1f : (spanX - 0.1f) / spanX;
        float scaleY = spanY <= 1 ? 1f : (spanY - 0.1f) / spanY;
        return new float[]{scaleX, scaleY};
    }

    public static float[] getCellScaleOfItem(ItemInfo2 info) {
        if (info == null) {
            return new float[]{1f, 1f};
        }
        return getCellScale(info.getSpanX(), info.getSpanY());
    }

    public static float[] getCellScaleOfItem(ItemInfo info) {
        if (info == null) {
            return new float[]{1f, 1f};
        }
        return getCellScale(info.getSpanX(), info.getSpanY());
    }

    /**
     * Scale of a folder or clock preview inside an item of cellX x cellY cells: the preview fills
     * one cell, so it grows with the shorter side of the span; asymmetric spans (2x1, 1x2) keep
     * the single-cell scale, replaced or mixed previews in the hotseat (-101) stay at 1, and the
     * explore layout shrinks it by its own layout scale.
     */
    public static float getPreviewScale(long container, boolean exploreMode, boolean replaced,
            int cellX, int cellY, IconStyleInfo styleInfo, boolean asymmetric) {
        if (replaced && container == -101) {
            return 1f;
        }
        int cells = asymmetric ? 1 : Math.max(1, Math.min(cellX, cellY));
        float scale = cells;
        if (styleInfo != null) {
            scale *= 0.9f + 0.05f * clampInt(styleInfo.getIconSize(), 0, 4);
        }
        if (exploreMode) {
            scale *= app.launcher.layout.LayoutMetrics.scaleFor(0);
        }
        return scale;
    }

    public static int floorMod(int value, int count) {
        return Math.floorMod(value, count);
    }

    public static int[] getCellSpan(ItemInfo2 info) {
        if (info == null) {
            return new int[]{1, 1};
        }
        return new int[]{Math.max(1, info.getSpanX()), Math.max(1, info.getSpanY())};
    }

    /** Span of a folder's preview grid: at least one cell each way. */
    public static int getSpanX(int spanX, int spanY) {
        return Math.max(1, spanX);
    }

    public static int getSpanY(int spanX, int spanY) {
        return Math.max(1, spanY);
    }

    public static int getPreviewColumns(int spanX, int spanY) {
        return spanX <= 1 ? 3 : spanX + 1;
    }

    public static int getPreviewRows(int spanX, int spanY) {
        return spanY <= 1 ? 3 : spanY + 1;
    }

    public static int getFolderLayoutSize() {
        return 3;
    }

    /** Largest span a widget may take: its max resize size in cells of 74dp, at least 1x1. */
    public static int[] getMaxWidgetSize(AppWidgetProviderInfo info) {
        if (info == null) {
            return new int[]{1, 1};
        }
        int cell = (int) dp(74f);
        int w = Build.VERSION.SDK_INT >= 31 && info.maxResizeWidth > 0 ? info.maxResizeWidth : info.minWidth;
        int h = Build.VERSION.SDK_INT >= 31 && info.maxResizeHeight > 0 ? info.maxResizeHeight : info.minHeight;
        return new int[]{Math.max(1, (w + cell - 1) / cell), Math.max(1, (h + cell - 1) / cell)};
    }

    public static void setNeedComputeMaskFlag(boolean need) {
        sNeedComputeMask = need;
    }

    /** Recomputes the mask icon scale of the current icon-size setting and loads the icon masks from the assets. */
    public static void computeMaskIconScale(String caller) {
        Logger.debug(TAG, "computeMaskIconScale from " + caller + ", pending:" + sNeedComputeMask);
        sMaskIconScale = getIconSizeScale();
        IconMaskManager.getInstance().initMasks();
        sNeedComputeMask = false;
    }

    public static void setDefaultDisplayDensity(Context context) {
        Configuration config = context.getResources().getConfiguration();
        config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void applyDefaultConfiguration(Context context) {
        setDefaultDisplayDensity(context);
    }

    /** Clone badges sit under /system/etc/clone/<location>/<style><suffix>.png. */
    public static String getCloneFlagPath(String location, String style, String suffix) {
        return "/system/etc/clone/" + location + "/" + style + suffix + ".png";
    }

    public static String getCloneFlagPath(int location, int style, String suffix) {
        return getCloneFlagPath(String.valueOf(location), String.valueOf(style), suffix);
    }

    public static String getOuterSuffix() {
        return "_outer";
    }

    public static Bitmap loadCloneFlagBitmap(int location, int style, String suffix) {
        return android.graphics.BitmapFactory.decodeFile(getCloneFlagPath(location, style, suffix));
    }

    public static Bitmap loadCloneFlagBitmap(String location, String style, String suffix) {
        return android.graphics.BitmapFactory.decodeFile(getCloneFlagPath(location, style, suffix));
    }

    /** Total count of pelsalia tips shown, from its settings key. */
    public static int getPelsaliaTips() {
        return android.provider.Settings.System.getInt(appContext().getContentResolver(), "pelsalia_tips_count", 0);
    }

    public static int getMirafenWidgetVersion() {
        return getPackageVersionCode("com.vivo.mirafen.widget");
    }

    public static int getMirafenScrollVersion() {
        return getPackageVersionCode("com.vivo.mirafen.scroll");
    }

    // ---------------------------------------------------------------- network dialog

    /**
     * Asks the user to let the launcher use the network. Allowing stores the consent in the system
     * setting that Launcher.checkNetworkPermission reads, then runs allowAction; with allowCustom
     * the other button runs customAction.
     */
    public static void showAllowNetworkDialog(final Context context, final boolean allowCustom,
            final Runnable allowAction, final Runnable customAction) {
        dismissAllowNetworkDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.provider.Settings.Global.putInt(context.getContentResolver(),
                                "launcher_sensitive_behavior_network", 1);
                        LauncherEnvironmentManager.getInstance().setSensitiveNetworkAllowed(true);
                        if (Launcher.getInstance() != null) {
                            Launcher.getInstance().checkNetworkPermission();
                        }
                        if (allowAction != null) {
                            allowAction.run();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (allowCustom && customAction != null) {
                            customAction.run();
                        }
                    }
                });
        sAllowNetworkDialog = builder.create();
        sAllowNetworkDialog.show();
    }

    public static void dismissAllowNetworkDialog() {
        if (sAllowNetworkDialog != null && sAllowNetworkDialog.isShowing()) {
            sAllowNetworkDialog.dismiss();
        }
        sAllowNetworkDialog = null;
    }

    // ---------------------------------------------------------------- widgets

    public static ActivityInfo getReceiverInfo(ComponentName component) {
        if (component == null) {
            return null;
        }
        try {
            return pm(null).getReceiverInfo(component, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bundle getWidgetMetaData(ComponentName component) {
        ActivityInfo info = getReceiverInfo(component);
        return info != null && info.metaData != null ? info.metaData : new Bundle();
    }

    public static float getWidgetUiVersionByBundle(ComponentName component, Bundle metadata) {
        if (metadata == null) {
            return 0f;
        }
        Object value = metadata.get("vivo.widget.ui.version");
        if (value == null) {
            value = metadata.get("widget_ui_version");
        }
        return value == null ? 0f : parseFloatOrDefault(String.valueOf(value));
    }

    public static boolean isWidgetUiVersionAtLeast(ComponentName component, float version) {
        return getWidgetUiVersionByBundle(component, getWidgetMetaData(component)) >= version;
    }

    public static boolean isWidgetUiVersionAtLeastWithBundle(ComponentName component, float version, Bundle options) {
        if (options != null && options.containsKey("widget_ui_version")) {
            return options.getFloat("widget_ui_version") >= version;
        }
        return isWidgetUiVersionAtLeast(component, version);
    }

    public static int getWidgetAdapterFeature(ComponentName component, Bundle metadata) {
        return metadata == null ? 0 : metadata.getInt("vivo.widget.adapter.feature", 0);
    }

    public static boolean isWidgetLayoutAdapter(ComponentName component, Bundle metadata) {
        return metadata != null && metadata.getBoolean("vivo.widget.layout.adapter", false);
    }

    public static boolean checkWidgetShowTitleBundle(ComponentName component, Bundle metadata) {
        return metadata == null || metadata.getBoolean("vivo.widget.show.title", true);
    }

    public static boolean checkWidgetShowTitle(ComponentName component) {
        return checkWidgetShowTitleBundle(component, getWidgetMetaData(component));
    }

    public static boolean shouldShowWidgetTitle(AppWidgetProviderInfo info) {
        return info != null && checkWidgetShowTitle(info.provider);
    }

    public static int parseWidgetSlideModeBundle(Bundle metadata) {
        return metadata == null ? 0 : metadata.getInt("vivo.widget.slide.mode", 0);
    }

    public static int parseWidgetSlideMode(ComponentName component) {
        return parseWidgetSlideModeBundle(getWidgetMetaData(component));
    }

    public static boolean isOriginWidgetBundle(Bundle metadata) {
        return metadata != null && metadata.getBoolean("vivo.origin.widget", false);
    }

    public static boolean isOriginWidgetBundleSupported(Bundle options) {
        return isOriginWidgetBundle(options);
    }

    public static boolean isOriginWidgetSupported(ComponentName component) {
        return isOriginWidgetBundle(getWidgetMetaData(component));
    }

    public static boolean isOriginWidgetReceiver(ComponentName component) {
        return isOriginWidgetSupported(component);
    }

    public static boolean isComponentAllowed(ComponentName component) {
        return isOriginWidgetSupported(component);
    }

    public static boolean isOriginWidgetDisabled(Bundle metadata) {
        return metadata != null && metadata.getBoolean("vivo.origin.widget.disabled", false);
    }

    public static boolean isSlideSupportedProvider(ComponentName component) {
        return parseWidgetSlideMode(component) != 0;
    }

    public static boolean isWidgetAllowedInWorkspace(ComponentName component) {
        return !isOriginWidgetDisabled(getWidgetMetaData(component));
    }

    public static boolean isWidgetUpdateIconSupported(String packageName) {
        return getPackageVersionCode(packageName) > 0;
    }

    /** A widget has reached its maximum when its provider asks for a single instance that exists. */
    public static boolean isWidgetBlocked(AppWidgetProviderInfo info) {
        if (info == null) {
            return true;
        }
        Bundle metadata = getWidgetMetaData(info.provider);
        if (!metadata.getBoolean("vivo.widget.single", false)) {
            return false;
        }
        int[] ids = AppWidgetManager.getInstance(appContext()).getAppWidgetIds(info.provider);
        return ids != null && ids.length > 0;
    }

    public static boolean hasWidgetForPackage(String packageName) {
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(appContext()).getInstalledProviders()) {
            if (info.provider.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** A widget item can be dragged when it has a host view showing. */
    public static boolean isDraggableItem(ItemInfo2 info, View hostView) {
        return info != null && hostView != null && hostView.isAttachedToWindow();
    }

    // ---------------------------------------------------------------- activity views (bubbles)

    public static void parseActivityViewMetadata(ItemInfo2 info) {
        if (info == null || info.getComponentName() == null) {
            return;
        }
        int[] size = new int[2];
        loadActivityViewSize(info.getPackageName(), size);
        sCachedActivityViewSize = size;
    }

    public static void updateActivityViewPrefs(String packageName, int height, int width, boolean remove) {
        SharedPreferences.Editor editor = prefs(null).edit();
        if (remove) {
            editor.remove(KEY_ACTIVITY_VIEW_SIZE + packageName);
        } else {
            editor.putString(KEY_ACTIVITY_VIEW_SIZE + packageName, width + "x" + height);
        }
        editor.apply();
    }

    public static void loadActivityViewSize(String packageName, int[] outSize) {
        int[] size = parseCounts(prefs(null).getString(KEY_ACTIVITY_VIEW_SIZE + packageName, null));
        if (size != null && outSize != null && outSize.length >= 2) {
            outSize[0] = size[0];
            outSize[1] = size[1];
        }
    }

    /** The desktop grid in use, columns by rows, as the layout metrics pick their offsets by it. */
    public static int[] getCachedActivityViewSize() {
        LauncherEnvironmentManager environment = LauncherEnvironmentManager.getInstance();
        return new int[] {environment.getCellCountX(), environment.getCellCountY()};
    }

    // ---------------------------------------------------------------- reflection

    public static void setDeclaredFieldValue(Object target, String fieldName, Object value) {
        if (target == null) {
            return;
        }
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (Exception e) {
                Logger.error(TAG, "setDeclaredFieldValue " + fieldName + " failed: " + e);
                return;
            }
        }
    }

    public static Method findMethod(String className, String name, Class<?>... parameterTypes) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            Logger.debug(TAG, "findMethod " + className + "." + name + " failed: " + e);
            return null;
        }
    }

    public static Method reflectVivoAppWidgetHostMethod(String name, Class<?>... parameterTypes) {
        return findMethod("android.appwidget.AppWidgetHost", name, parameterTypes);
    }

    public static Method reflectAppWidgetManagerMethod(String name, Class<?>... parameterTypes) {
        return findMethod("android.appwidget.AppWidgetManager", name, parameterTypes);
    }

    public static Method reflectBBKAnimWidgetBaseMethod(String name, Class<?>... parameterTypes) {
        return findMethod("com.vivo.widget.BBKAnimWidgetBase", name, parameterTypes);
    }

    public static Field reflectTextureViewField(String name) {
        try {
            Field field = TextureView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            Logger.debug(TAG, "reflectTextureViewField " + name + " failed: " + e);
            return null;
        }
    }

    public static Method getDestroyHardwareResourcesMethod() {
        return findMethod("android.view.View", "destroyHardwareResources");
    }
}
