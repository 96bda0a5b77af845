package com.evmerel.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.io.Closeable;
import java.io.IOException;

import app.util3.LauncherUtilities;
import device.DeviceCompat;

/**
 * Small shared helpers: grid sizes of the desktop, package checks, preferences and streams.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** The desktop grid in use, {columns, rows}; the default grid when none was saved. */
    public static int[] getCurrentGridSize(Context context) {
        int[] layoutSize = getLayoutSize(context);
        if (layoutSize[0] == -1 || layoutSize[1] == -1) {
            return getDefaultGridSize(context);
        }
        return layoutSize;
    }

    public static int[] getDefaultGridSize(Context context) {
        return LauncherUtilities.getDefaultLayoutCounts(context);
    }

    /** The saved desktop grid, {columns, rows}, with -1 for a dimension never saved. */
    public static int[] getLayoutSize(Context context) {
        SharedPreferences prefs = LauncherUtilities.prefs(context);
        return new int[]{prefs.getInt(LauncherUtilities.KEY_LAYOUT_COUNT_X, -1),
                prefs.getInt(LauncherUtilities.KEY_LAYOUT_COUNT_Y, -1)};
    }

    /** The display size in pixels, {width, height}. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isLayoutRtl() {
        return LauncherUtilities.isLayoutRtl();
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Reloads the desktop, so items and icons are bound again with the current settings. */
    public static void refreshDesktop() {
        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).restartLoader(false, false);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed version code of a package, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The Sina service-card widget is offered on domestic builds only. */
    public static boolean isSinaWidgetSupported() {
        return !LauncherEnvironmentManager.getInstance().isOverseas();
    }

    /**
     * Whether the system is the Jovi edition of the OS, which names itself in ro.vivo.os.name and
     * gets the Jovi look of the settings seek bars.
     */
    public static boolean isJovi() {
        String osName = sysutil.SystemPropertiesUtils.get("ro.vivo.os.name", "");
        return osName != null && osName.toLowerCase(java.util.Locale.ROOT).contains("jovi");
    }

    /** The vigour look of the system seek bars exists from ROM 4.5 on. */
    public static boolean isVigourStyleSupported() {
        return DeviceCompat.isRomAtLeast4_5();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
