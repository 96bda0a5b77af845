/*
 * Decides whether the running package's own manifest metadata allows it on the current device, and
 * can open the system uninstall screen for that package. isSupportCurrentPlatform reads the
 * application's metadata Bundle and runs the OS-name, Android-version, overseas, ROM-version and
 * device-type checks in that order, stopping at the first that fails. Version rules are
 * '|'-separated lists that filterVersionInfo parses into ApkInstallCompatVersionInfo entries and
 * processVersionResult matches against a float device version. All checks share the static
 * sDeviceCompatInfo, and missing metadata, empty keys and most exceptions resolve to "supported".
 */
package com.evmerel.launcher2.apkinstallcompact;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.FtBuild;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.compat.DeviceCompatInfo;
import log2.Logger;

public class ApkInstallCompatUtils {
    private static final String ABI_32 = "32";
    private static final String BEFORE = "-";
    private static final String EXCEPT = "!";
    private static final String FUNTOUCH = "Funtouch";
    private static final String LAST = "+";
    private static final String META_DATA_SUPPORT_ABI = "vivo.install.compatibility.abi";
    private static final String META_DATA_SUPPORT_ANDROID_VERSION = "vivo.install.compatibility.android_version";
    private static final String META_DATA_SUPPORT_DEVICE_TYPE = "vivo.install.compatibility.deviceType";
    private static final String META_DATA_SUPPORT_OS_NAME = "vivo.install.compatibility.os_name";
    private static final String META_DATA_SUPPORT_OVERSEAS = "vivo.install.compatibility.overseas";
    /**
     * %s is filled with the current OS name, so each OS name has its own ROM version key.
     */
    private static final String META_DATA_SUPPORT_ROM_VERSION = "vivo.install.compatibility.%s.rom_version";
    private static final String NOT_OVERSEAS = "0";
    private static final String OVERSEAS = "1";
    /**
     * This is a regex because String.split takes one, and a bare | would be an alternation of two
     * empty patterns.
     */
    private static final String SPLIT_FLAG = "\\|";
    private static final String TAG = "ApkInstallCompatUtils";
    /**
     * Supplies the Android version as systemVersion and the device type name used by the checks.
     */
    private static DeviceCompatInfo sDeviceCompatInfo = new DeviceCompatInfo();

    /**
     * Turns "9.0-|11.0+|!10.0" into (type 2, 9.0), (type 3, 11.0) and (type 4, 10.0); an empty or
     * null config yields an empty list.
     */
    private static List<ApkInstallCompatVersionInfo> filterVersionInfo(String version) {
        List<ApkInstallCompatVersionInfo> infos = new ArrayList<>();
        if (TextUtils.isEmpty(version)) {
            return infos;
        }
        String[] versionInfoArr = version.split(SPLIT_FLAG);
        if (versionInfoArr.length == 0) {
            return infos;
        }
        for (String str : versionInfoArr) {
            ApkInstallCompatVersionInfo info = new ApkInstallCompatVersionInfo();
            // Every +, ! and - is removed, not just the marker; the stripped text is used only for
            // marked tokens, while an unmarked token keeps its original text.
            String result = Pattern.compile("[+!-]").matcher(str).replaceAll("").trim();
            // Suffix markers are tested before the ! prefix, so "!9-" becomes type 2 with version
            // 9, not type 4.
            if (str.endsWith("-")) {
                info.setVersionType(2);
                str = result;
            } else if (str.endsWith(LAST)) {
                info.setVersionType(3);
                str = result;
            } else if (str.startsWith("!")) {
                info.setVersionType(4);
                str = result;
            } else {
                info.setVersionType(1);
            }
            // Tokens that strip to nothing, such as a lone "+", are dropped; non-numeric text
            // makes parseFloat throw, and both callers catch that and report "supported".
            if (!TextUtils.isEmpty(str)) {
                info.setVersion(Float.parseFloat(str));
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * Falls back to the FUNTOUCH constant when the platform call throws, so later checks still get
     * a name.
     */
    private static String getOsName() {
        try {
            return FtBuild.getOsName();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getOsName", e);
            return FUNTOUCH;
        }
    }

    /**
     * An absent or empty key, or any Throwable during parsing, counts as supported.
     */
    private static boolean isSupportAndroidVersion(Bundle metaData) {
        try {
            String androidConfig = metaData.getString(META_DATA_SUPPORT_ANDROID_VERSION);
            if (TextUtils.isEmpty(androidConfig)) {
                return true;
            }
            return processVersionResult(androidConfig, sDeviceCompatInfo.systemVersion);
        } catch (Throwable e) {
            Logger.error(TAG, e.toString());
            return true;
        }
    }

    /**
     * Returns true when there is no context, no ApplicationInfo or no metadata, so only configured
     * rules can reject the device.
     */
    public static boolean isSupportCurrentPlatform(Context context) {
        if (context == null) {
            Logger.error(TAG, "context is null!");
            return true;
        }
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;
        try {
            // 128 is PackageManager.GET_META_DATA; without it applicationInfo.metaData would be
            // null and every check would be skipped.
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, "isSupportCurrentPlatform", e);
        }
        if (applicationInfo == null) {
            Logger.error(TAG, "applicationInfo is null!");
            return true;
        }
        Bundle metaData = applicationInfo.metaData;
        if (metaData == null) {
            return true;
        }
        if (!isSupportOsName(metaData)) {
            Logger.debug(TAG, "isSupportCurrentPlatform: not support os, current os name = " + getOsName());
            return false;
        } else if (!isSupportAndroidVersion(metaData)) {
            Logger.debug(TAG, "isSupportCurrentPlatform: not support android version, current android version = " + sDeviceCompatInfo.systemVersion);
            return false;
        } else if (!isSupportOverseas(metaData)) {
            Logger.debug(TAG, "isSupportCurrentPlatform: not support overseas");
            return false;
        } else {
            // Unlike the earlier checks, an exception here, including from FtBuild.getRomVersion
            // in the log message, rejects the platform.
            try {
                if (!isSupportRomVersion(metaData)) {
                    Logger.debug(TAG, "isSupportCurrentPlatform: not support rom version, current rom version = " + FtBuild.getRomVersion());
                    return false;
                } else if (isSupportDeviceType(metaData)) {
                    return true;
                } else {
                    Logger.debug(TAG, "isSupportCurrentPlatform: not support device type, current device type = " + sDeviceCompatInfo.getDeviceTypeName());
                    return false;
                }
            } catch (Exception e2) {
                Logger.errorWithThrowable(TAG, "isSupportCurrentPlatform", e2);
                return false;
            }
        }
    }

    /**
     * A missing key makes getString return null and the call throw, which is caught and treated as
     * supported; the match is a substring test on the configured string.
     */
    private static boolean isSupportDeviceType(Bundle metaData) {
        boolean supported;
        try {
            supported = metaData.getString(META_DATA_SUPPORT_DEVICE_TYPE).contains(sDeviceCompatInfo.getDeviceTypeName());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isSupportDeviceType", e);
            supported = true;
        }
        return supported;
    }

    /**
     * Needs an exact match with one '|'-separated entry; a config such as "A||B" has an empty
     * entry and is rejected outright.
     */
    private static boolean isSupportOsName(Bundle metaData) {
        boolean flag = false;
        try {
            String osNameConfig = metaData.getString(META_DATA_SUPPORT_OS_NAME);
            if (TextUtils.isEmpty(osNameConfig)) {
                return true;
            }
            String[] os_names = osNameConfig.split(SPLIT_FLAG);
            String osName = getOsName();
            if (osName == null || os_names == null) {
                return true;
            }
            if (!isValidConfig(os_names)) {
                Logger.error(TAG, "配置项|之间存在空配置，请检查！");
                return false;
            }
            for (String str : os_names) {
                if (osName.equals(str)) {
                    flag = true;
                }
            }
            return flag;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isSupportOsName", e);
            return flag;
        }
    }

    /**
     * True when the device is overseas and the value contains "1", or is not overseas and it
     * contains "0"; since contains is used, "10" accepts both.
     */
    private static boolean isSupportOverseas(Bundle metaData) {
        try {
            String osNameConfig = metaData.getString(META_DATA_SUPPORT_OVERSEAS);
            if (TextUtils.isEmpty(osNameConfig)) {
                return true;
            }
            if (!FtBuild.isOverSeas() || !osNameConfig.contains("1")) {
                if (FtBuild.isOverSeas() || !osNameConfig.contains("0")) {
                    return false;
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isSupportOverseas", e);
            return true;
        }
    }

    /**
     * Rereads the OS-name key, but uses a substring test, not the exact match of isSupportOsName;
     * with OS name X the ROM rule is read from "vivo.install.compatibility.X.rom_version".
     */
    private static boolean isSupportRomVersion(Bundle metaData) {
        try {
            String osNameConfig = metaData.getString(META_DATA_SUPPORT_OS_NAME);
            if (TextUtils.isEmpty(osNameConfig)) {
                return true;
            }
            String osName = getOsName();
            if (!osNameConfig.contains(osName)) {
                return false;
            }
            String romVersionConfig = metaData.getString(String.format(Locale.getDefault(), META_DATA_SUPPORT_ROM_VERSION, osName));
            if (TextUtils.isEmpty(romVersionConfig)) {
                return true;
            }
            return processVersionResult(romVersionConfig, FtBuild.getRomVersion());
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "isSupportRomVersion", e);
            return true;
        }
    }

    /**
     * Rejects an array that has an empty entry or the literal text "null"; a null array passes.
     */
    private static boolean isValidConfig(String[] os_names) {
        if (os_names != null) {
            for (String name : os_names) {
                if (TextUtils.isEmpty(name) || "null".equals(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Entries are ORed: type 1 needs equality, type 2 needs systemVersion <= version, type 3 needs
     * systemVersion >= version, type 4 needs inequality, and unknown types match. For "9.0-" and
     * systemVersion 10.0, 9.0 < 10.0 fails, so the result is false; an empty parsed list also
     * gives false.
     */
    private static boolean processVersionResult(String config, float systemVersion) {
        boolean flag;
        for (ApkInstallCompatVersionInfo info : filterVersionInfo(config)) {
            if (info.getVersionType() == 1) {
                if (info.getVersion() == systemVersion) {
                    return true;
                }
                flag = false;
            } else if (info.getVersionType() == 2) {
                if (!(info.getVersion() < systemVersion)) {
                    return true;
                }
                flag = false;
            } else if (info.getVersionType() != 3) {
                if (info.getVersionType() == 4) {
                    if (info.getVersion() == systemVersion) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else {
                    // Unknown types are treated as a match
                    flag = true;
                }
            } else if (!(info.getVersion() > systemVersion)) {
                return true;
            } else {
                flag = false;
            }
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a non-null context, since getPackageName is called without a guard, unlike in
     * isSupportCurrentPlatform.
     */
    public static void unInstallLauncherSelf(Context context) {
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Logger.debug(TAG, "unInstallLauncherSelf packageUri =" + packageUri);
        Intent uninstallIntent = new Intent("android.intent.action.DELETE", packageUri);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the uninstall screen start from a
        // context that is not an Activity.
        uninstallIntent.addFlags(268435456);
        context.startActivity(uninstallIntent);
    }
}
