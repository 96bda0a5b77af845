/*
 * Answers device and environment questions for the upgrade flow: region flags read from system
 * properties, whether the optional patch libraries are present, which permissions are granted, and
 * whether the store package is installed. The overseas flag and the country code are read once in
 * the static initializer, so every later call in the process sees the same values. Other helpers
 * work on an AppUpdateInfo: they decide silent-update eligibility, pick a patch type, rebuild the
 * download file name and save an upgrade record to shared preferences. Activity launches go
 * through startActivitySafely, which on some devices pins the launch to display 0.
 */
package com.vivo.upgradelibrary.common.utils;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.util3.SystemPropertyUtils;

import com.github.sisong.sfpatcher;
import com.vivo.ic.channelreader.ChannelReaderUtil;
import com.vivo.ic.channelunit.item.ChannalInfo;
import com.vivo.patcher.v2.PatcherV2;
import com.vivo.upgradelibrary.DisplayModeChecker;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.install.InstallParams;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.prefs.SharedPrefs;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class DeviceRegionUtils {
  private static final String TAG = "ExtendUtils";
  /**
   * Set once when the class loads; true only when the overseas property equals "yes" exactly.
   */
  private static boolean overseas;
  /**
   * Holds the region property, or the customize property when the region property is empty; it can
   * still end up empty.
   */
  private static String countryCode;
  private static final String APP_STORE_PACKAGE = "com.vivo.appstore";
  public static final Pattern IPV4_PATTERN = Pattern.compile(
          "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}$");

  static {
    overseas = "yes".equals(SystemPropertyUtils.getProperty("ro.vivo.product.overseas", ""));
    LogUtils.info(TAG, "isOverSea : " + overseas);
    countryCode = SystemPropertyUtils.getProperty("ro.product.country.region", "");
    // The second property is consulted only when the first is absent or empty.
    if (TextUtils.isEmpty(countryCode)) {
      countryCode = SystemPropertyUtils.getProperty("ro.product.customize.bbk", "");
    }
    LogUtils.info(TAG, "countryCode : " + countryCode);
  }

  public static boolean isOverseas() {
    return overseas;
  }

  /**
   * Each class literal forces its class to load. If a patch or channel library is missing from the
   * classpath, the resulting Throwable lands in the catch and the result is false. Once all three
   * classes resolve, the result is true.
   */
  public static boolean isPatchSdkAvailable() {
    try {
      if (!PatcherV2.class.getSimpleName().equals("")) {
        LogUtils.info(TAG, "PatcherV2 class find");
      }

      if (!ChannelReaderUtil.class.getSimpleName().equals("")) {
        LogUtils.info(TAG, "ChannelReaderUtil class find");
      }

      if (!ChannalInfo.class.getSimpleName().equals("")) {
        LogUtils.info(TAG, "ChannalInfo class find");
      }
      LogUtils.info(TAG, "PatchSdk is Ok !");
      return true;
    } catch (Throwable e) {
      LogUtils.error(TAG, "patchsdk or ChannalInfoSdk  not find");
      return false;
    }
  }

  /**
   * Uses the same class-presence probe for the sfpatcher library and its nested TDiffInfo class.
   */
  public static boolean isSfPatcherAvailable() {
    try {
      if (!TextUtils.isEmpty(sfpatcher.class.getSimpleName())) {
        LogUtils.info(TAG, "sfpatcher class find");
      }

      if (!TextUtils.isEmpty(sfpatcher.TDiffInfo.class.getSimpleName())) {
        LogUtils.info(TAG, "TDiffInfo class find");
      }

      return true;
    } catch (Throwable e) {
      LogUtils.error(TAG, "sfpatcher class not find");
      return false;
    }
  }

  /**
   * Both INTERNET and ACCESS_NETWORK_STATE must be granted. Any exception, such as a null context
   * from ModuleBridge, yields false.
   */
  public static boolean hasBasicNetworkPermission() {
    try {
      Context ctx = ModuleBridge.getInstance().getContext();
      PackageManager pm = ctx.getPackageManager();
      boolean hasInternetPermission =
              pm.checkPermission(Manifest.permission.INTERNET, ctx.getPackageName())
                      == PackageManager.PERMISSION_GRANTED;

      boolean hasNetworkStatePermission =
              pm.checkPermission(
                      Manifest.permission.ACCESS_NETWORK_STATE, ctx.getPackageName())
                      == PackageManager.PERMISSION_GRANTED;

      return hasInternetPermission && hasNetworkStatePermission;
    } catch (Exception e) {
      LogUtils.error(TAG, "check basic permission failed.");
      return false;
    }
  }

  /**
   * The app store's install service can be used only when the store package is installed on the
   * device.
   */
  public static boolean isAppStoreSupported() {
    try {
      Context ctx = ModuleBridge.getInstance().getContext();
      // getPackageInfo throws NameNotFoundException when the package is absent, and the catch
      // turns that into false; flags 0 asks for no extra details.
      ctx.getPackageManager().getPackageInfo(APP_STORE_PACKAGE, 0);
      return true;
    } catch (Exception e) {
      LogUtils.info(TAG, "appstore not installed");
      return false;
    }
  }

  /**
   * Supported, and not marked unusable by a failed bind (the flag the store's registration sets
   * back to true).
   */
  public static boolean isAppStoreUsable() {
    // The preference defaults to true, so the store counts as usable until false is stored under
    // that key.
    return isAppStoreSupported()
            && SharedPrefs.getPreferences().getBoolean("vivo_upgrade_is_can_use_appstore", true);
  }

  public static boolean isIndiaRegion() {
    // The match is exact and case-sensitive; "in" or an empty code is not treated as India.
    return "IN".equals(countryCode);
  }

  /**
   * disableDeathOnFileUriExposure is not in the public SDK, so it is looked up and invoked by
   * reflection on the static class. If the method is absent, the exception is only logged.
   */
  public static void disableFileUriExposure() {
    try {
      Class<?> strictModeClass = Class.forName("android.os.StrictMode");
      Method fileUriExposure =
              strictModeClass.getMethod("disableDeathOnFileUriExposure", new Class[0]);
      fileUriExposure.invoke(null);
    } catch (Exception e) {
      LogUtils.error(TAG, "Exception:" + e, e);
    }
  }

  public static String getCountryCode() {
    return countryCode;
  }

  /**
   * A null info permits silent update. Otherwise only overseas devices can qualify: levels 2, 7
   * and 8 need allowSiUpdate to be 0, and levels 3 and 6 always qualify. Every other level, and
   * every level on a domestic device, gives false. Example: overseas, level 7, allowSiUpdate 1
   * gives false.
   */
  public static boolean isSilentUpdateAllowed(AppUpdateInfo appUpdateInfo) {
    if (appUpdateInfo == null) {
      return true;
    }

    if (isOverseas()) {
      int level = appUpdateInfo.level;
      switch (level) {
        case 2:
        case 7:
        case 8:
          return appUpdateInfo.allowSiUpdate == 0;
        case 3:
        case 6:
          return true;
        default:
          return false;
      }
    }
    return false;
  }

  /**
   * Returns "2" when the info carries a non-empty patch and "1" for a full package; the empty
   * string marks a null info.
   */
  public static String getPatchType(AppUpdateInfo appUpdateInfo) {
    if (appUpdateInfo == null) {
      return "";
    }
    return TextUtils.isEmpty(appUpdateInfo.patch) ? "1" : "2";
  }

  /**
   * Replaces filename, discarding its previous value. The name is the host package alone when the
   * host updates itself, otherwise host_target. Example: host com.a updating com.b with a patch
   * gives com.a_com.b.patch; com.a updating itself without a patch gives com.a.apk.
   */
  public static void adjustDownloadFileName(AppUpdateInfo mAppUpdateInfo) {
    if (mAppUpdateInfo == null) {
      return;
    }
    StringBuilder fileName = new StringBuilder();
    if (!PackageInfoManager.getInstance().getPackageName().equals(mAppUpdateInfo.getPkgName())) {
      fileName.append(PackageInfoManager.getInstance().getPackageName());
      fileName.append("_");
      fileName.append(mAppUpdateInfo.getPkgName());
    } else {
      fileName.append(mAppUpdateInfo.getPkgName());
    }
    LogUtils.debug(TAG, "adjustUpdateLevel original doDownload filename is "
            + mAppUpdateInfo.filename);
    if (!TextUtils.isEmpty(mAppUpdateInfo.patch)) {
      fileName.append(".patch");
    } else {
      fileName.append(".apk");
    }
    mAppUpdateInfo.filename = fileName.toString();
    LogUtils.debug(
            TAG, "adjustUpdateLevel adjust doDownload filename is "
                    + mAppUpdateInfo.filename);
  }

  /**
   * Returns true if either INSTALL_PACKAGES or INSTALL_SELF_UPDATES is granted; a null context or
   * any other failure gives false.
   */
  public static boolean hasInstallPermission(Context ctx) {
    try {
      PackageManager pm = ctx.getPackageManager();
      return (
              pm.checkPermission(
                      Manifest.permission.INSTALL_PACKAGES, ctx.getPackageName())
                      == PackageManager.PERMISSION_GRANTED
                      || pm.checkPermission(
                      "android.permission.INSTALL_SELF_UPDATES", ctx.getPackageName())
                      == PackageManager.PERMISSION_GRANTED);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Records only when the install targets the host package itself; installs of other packages
   * write nothing. installParams must be non-null because it is read before the try. The setup way
   * is always stored, while the target version, level and original level are stored only when
   * update info is present. The host's current version code is written last, under a key supplied
   * by installParams.
   */
  public static void saveUpgradeRecord(
          AppUpdateInfo mAppUpdateInfo, String setupWay, InstallParams installParams) {
    String primaryKey = PackageInfoManager.getInstance().getPackageName();
    String packageName = installParams.getPkgName();
    if (!primaryKey.equals(packageName)) {
      return;
    }
    try {
      SharedPrefs.getPreferences().putString("vivo_upgrade_setup_way", setupWay);
      if (mAppUpdateInfo != null) {
        SharedPrefs.getPreferences().putInt(
                installParams.getTargetVersionCodeKey(), mAppUpdateInfo.vercode);
        SharedPrefs.getPreferences().putInt(
                "vivo_upgrade_level", mAppUpdateInfo.level);
        SharedPrefs.getPreferences().putInt(
                "vivo_upgrade_origin_level", mAppUpdateInfo.originalLevel);
      }
      SharedPrefs.getPreferences().putInt(
              installParams.getVersionCodeKey(), (int) PackageInfoManager.getInstance().getVersionCode());
    } catch (Exception e) {
      LogUtils.error(TAG, "Exception:" + e, e);
    }
  }

  /**
   * Apps targeting Q (API 29) or higher are treated as able to write without either permission.
   * Older targets need WRITE_EXTERNAL_STORAGE or MANAGE_EXTERNAL_STORAGE granted. A null context
   * or package manager gives false.
   */
  public static boolean canAccessExternalStorage() {
    Context context = ModuleBridge.getInstance().getContext();
    if (context == null) {
      return false;
    }

    ApplicationInfo info = context.getApplicationInfo();
    if (info != null && info.targetSdkVersion >= Build.VERSION_CODES.Q) {
      return true;
    }

    PackageManager pkgManager = context.getPackageManager();
    if (pkgManager != null) {
      boolean hasWritePermission =
              pkgManager.checkPermission(
                      Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())
                      == PackageManager.PERMISSION_GRANTED;
      boolean hasManagePermission =
              pkgManager.checkPermission(
                      Manifest.permission.MANAGE_EXTERNAL_STORAGE, context.getPackageName())
                      == PackageManager.PERMISSION_GRANTED;
      return hasWritePermission || hasManagePermission;
    }
    return false;
  }

  public static void logUpdateInfo(AppUpdateInfo appUpdateInfo) {
    if (ModuleBridge.getInstance().getTaskCallback() == null || appUpdateInfo == null) {
      return;
    }

    ModuleBridge.getInstance().getTaskCallback();
    appUpdateInfo.getPkgName();
    String.valueOf(appUpdateInfo.vercode);
    String.valueOf(appUpdateInfo.level);
    getPatchType(appUpdateInfo);
    String.valueOf(appUpdateInfo.originalLevel);
  }

  /**
   * Ignores null and swallows any exception from close, so it can run in finally blocks without
   * hiding an earlier error.
   */
  public static void closeQuietly(Closeable cls) {
    try {
      if (cls != null) {
        cls.close();
      }
    } catch (Exception e) {
    }
  }

  /**
   * On domestic devices where DisplayModeChecker reports available, the launch goes to display 0
   * through ActivityOptions. If that launch throws, the error is logged and no plain launch is
   * attempted. Every other case, including a null makeBasic result, uses a plain startActivity
   * whose exceptions reach the caller.
   */
  public static void startActivitySafely(Context context, Intent intent) {
    LogUtils.info(TAG, "sdkStartActivity");
    if (context == null || intent == null) {
      return;
    }

    if (!isOverseas() && DisplayModeChecker.isAvailable()) {
      ActivityOptions options = ActivityOptions.makeBasic();
      if (options != null) {
        options.setLaunchDisplayId(0);
        try {
          context.startActivity(intent, options.toBundle());
          LogUtils.info(TAG, "sdkStartActivity only on mobile");
          return;
        } catch (Exception e) {
          LogUtils.error(TAG, "sdkStartActivity error ", e);
          return;
        }
      }
    }
    LogUtils.info(TAG, "sdkStartActivity normal");
    context.startActivity(intent);
  }

  /**
   * ipAddress must be non-null, since Pattern.matcher throws on null.
   */
  public static boolean isIpAddress(String ipAddress) {
    return IPV4_PATTERN.matcher(ipAddress).matches();
  }

  /**
   * Requires a non-null task callback from ModuleBridge. The level is passed as its decimal
   * string, and the last argument is always empty.
   */
  public static void reportUpdate(String operation, AppUpdateInfo appUpdateInfo, int level) {
    ModuleBridge.getInstance().getTaskCallback()
            .showDownloadDialog(operation, appUpdateInfo, String.valueOf(level), "");
  }
}
