/*
 * Builds ModuleInfo records for the kernel, native and framework layers and for installed
 * packages, reading each package's module identity from its manifest meta-data. getMetaData turns
 * any meta-data value into a string, and getModuleId and isNetConnect use it to read the two keys
 * used here. getModuleInfo and loadNoNetModuleList combine those keys with the package's version
 * fields. Only the kernel record is probed from the device: the release string in /proc/version is
 * parsed and packed into a numeric version code. The class holds no state.
 */
package com.vivo.vcodecommon.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ModuleUtil {
  private static final String TAG = RuleUtil.genTag(ModuleUtil.class);

  private ModuleUtil() {

  }

  /**
   * Fixed ids for the three built-in layer modules; each one is returned inside the record built
   * by the matching get…InitModuleInfo method.
   */
  public static final String INIT_KERNEL_MODULE_ID = "K-----1";
  public static final String INIT_NATIVE_MODULE_ID = "N-----1";
  public static final String INIT_FRAMEWORK_MODULE_ID = "F-----1";

  // LAYER
  public static final int UNKNOWN = 0;
  /**
   * Layer codes returned by getLayer; UNKNOWN (0) is the fallback for any id that fails validation
   * or matches no layer.
   */
  public static final int KERNEL = 1;
  public static final int NATIVE = 2;
  public static final int FRAMEWORK = 3;
  public static final int APP = 4;
  public static final int SDK = 5;

  /**
   * The version name comes from /proc/version and the version code is its packed numeric form, so
   * release 4.19.157 gives name "4.19.157" and code "267165".
   */
  public static ModuleInfo getKNInitModuleInfo() {
    String version = getKernelVersion();
    long versionCode = getKernelVersionCode(version);
    LogUtil.i(TAG, "kernel version = " + version + ", " + versionCode);
    return new ModuleInfo(INIT_KERNEL_MODULE_ID, String.valueOf(versionCode), version,
        null, 5);
  }

  /**
   * Takes the third whitespace-separated token of /proc/version and cuts it at the first dash, so
   * "Linux version 4.19.157-perf+ ..." gives "4.19.157". Falls back to "1.0.0" when the read
   * returns null or empty text or when there are fewer than three tokens; a token with no dash is
   * returned unchanged.
   */
  private static String getKernelVersion() {
    String version = "1.0.0";
    String s = FileUtil.readFile(new File("/proc/version"));
    if (TextUtils.isEmpty(s)) {
      return version;
    }
    // The split is on single whitespace characters, so two spaces in a row produce an empty token,
    // and index 2 holds the release only when the words are separated by one space each.
    String[] strings = s.split("\\s");
    if (strings.length >= 3) {
      version = strings[2];
      if (version.contains("-")) {
        version = version.split("-")[0];
      }
    }
    return version;
  }

  /**
   * Packs major.minor.patch into one long as major<<16 + minor<<8 + patch, so 4.19.157 gives
   * 262144 + 4864 + 157 = 267165. Empty input, or input that does not have exactly three
   * dot-separated parts, yields 1; a part that cannot be parsed counts as 0.
   */
  private static long getKernelVersionCode(String version) {
    if (TextUtils.isEmpty(version)) {
      return 1;
    }
    String[] strings = version.split("\\.");
    if (strings.length == 3) {
      int v1 = StringUtil.parse2Int(strings[0], 0);
      int v2 = StringUtil.parse2Int(strings[1], 0);
      // A patch part containing '+' loses its final character, so "157+" is parsed as 157.
      if (strings[2].contains("+")) {
        strings[2] = strings[2].substring(0, strings[2].length() - 1);
      }
      int v3 = StringUtil.parse2Int(strings[2], 0);
      return ((long) v1 << 16) + ((long) v2 << 8) + v3;
    } else {
      return 1;
    }
  }

  /**
   * The native and framework init records carry a fixed version code "1" and name "1.0.0" rather
   * than any value probed from the device.
   */
  public static ModuleInfo getNTInitModuleInfo() {
    return new ModuleInfo(INIT_NATIVE_MODULE_ID, "1", "1.0.0", null,
        4);
  }

  public static ModuleInfo getFWInitModuleInfo() {
    return new ModuleInfo(INIT_FRAMEWORK_MODULE_ID, "1", "1.0.0", null,
        3);
  }

  /**
   * Maps the first letter of a module id to its layer. An id starting with any other character
   * counts as APP when the whole id parses as a non-zero int, e.g. "12345". Ids that fail
   * isLegalModuleId or match nothing are logged and return UNKNOWN.
   */
  @Deprecated
  public static int getLayer(final String moduleId) {
    if (RuleUtil.isLegalModuleId(moduleId)) {
      char c = moduleId.charAt(0);
      switch (c) {
        case 'A':
          return APP;
        case 'F':
          return FRAMEWORK;
        case 'K':
          return KERNEL;
        case 'N':
          return NATIVE;
        case 'S':
          return SDK;
        default:
          int appVersion = StringUtil.parse2Int(moduleId, 0);
          if (appVersion != 0) {
            return APP;
          }
          break;
      }
    }
    LogUtil.e(TAG, StringUtil.concat("invalid module id: ", moduleId));
    return UNKNOWN;
  }

  /**
   * Reads one manifest meta-data entry as text. Android stores numeric and boolean meta-data as
   * boxed values, so non-String values go through String.valueOf. A null info, an empty key, a
   * missing bundle or a missing entry all yield defaultValue.
   */
  private static String getMetaData(final ApplicationInfo applicationInfo, final String key,
      final String defaultValue) {
    if (applicationInfo == null || TextUtils.isEmpty(key) || applicationInfo.metaData == null) {
      return defaultValue;
    }

    Object value = applicationInfo.metaData.get(key);
    if (value == null) {
      return defaultValue;
    }

    if (value instanceof String) {
      return (String) value;
    } else {
      return String.valueOf(value);
    }
  }

  /**
   * 获取moduleId
   */
  public static String getModuleId(Context context, final String pkgName) {
    // Returns the package's meta-data module id only if it passes isLegalModuleId. A null package
    // name, any exception from the lookup (such as an unknown package) or an illegal value all
    // yield null; only the illegal case is logged.
    String moduleName = null;

    try {
      if (pkgName != null) {
        ApplicationInfo application = context.getPackageManager()
            .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        if (application != null && application.metaData != null) {
          Object value = application.metaData.get("com.vivo.vcode.moduleId");
          if (value != null) {
            if (value instanceof String) {
              moduleName = (String) value;
            } else {
              moduleName = String.valueOf(value);
            }
          }
          // The check also runs when the entry is absent, so in that case moduleName stays null
          // either way.
          if (!RuleUtil.isLegalModuleId(moduleName)) {
            moduleName = null;
            LogUtil.e(TAG, "invalid moduleId: " + value);
          }
        }
      }
    } catch (Exception ignore) {
    }

    return moduleName;
  }

  /**
   * 获取moduleId
   */
  private static String getModuleId(final ApplicationInfo applicationInfo) {
    return getMetaData(applicationInfo, "com.vivo.vcode.moduleId", null);
  }

  /**
   * A missing entry defaults to "true". Only the exact string "true", or a boolean true that
   * getMetaData turns into "true", counts as networked, so any other value, including "TRUE",
   * means no-net.
   */
  private static boolean isNetConnect(final ApplicationInfo applicationInfo) {
    return "true".equals(getMetaData(applicationInfo, "com.vivo.vcode.netConnect", "true"));
  }

  public static String getMyModuleId(Context context) {
    return getModuleId(context, context.getPackageName());
  }

  /**
   * Builds the record for a package whose meta-data holds a legal module id, using the package's
   * versionCode and versionName; the type is 1 when netConnect is true and 2 otherwise. Returns
   * null for a null name, an unknown package (logged at info level), any other exception (logged
   * as an error), or a missing or illegal id.
   */
  public static ModuleInfo getModuleInfo(Context context, final String pkgName) {
    LogUtil.d(TAG, "getModuleInfo start!");
    try {
      if (pkgName != null) {
        PackageInfo packageInfo = context.getPackageManager()
            .getPackageInfo(pkgName, PackageManager.GET_META_DATA);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
          String moduleId = getModuleId(packageInfo.applicationInfo);
          boolean isNet = isNetConnect(packageInfo.applicationInfo);
          LogUtil.d(TAG, "moduleId " + moduleId + ", isNet " + isNet);
          if (RuleUtil.isLegalModuleId(moduleId)) {
            return new ModuleInfo(moduleId, String.valueOf(packageInfo.versionCode),
                packageInfo.versionName, pkgName, isNet ? 1 : 2);
          }
          LogUtil.d(TAG, "getModuleInfo end!");
        } else {
          LogUtil.i(TAG, "package info is null!");
        }
      }
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      LogUtil.i(TAG, "error!!! " + nameNotFoundException.getMessage());
    } catch (Exception e) {
      LogUtil.e(TAG, "error!!! ", e);
    }

    return null;
  }

  public static ModuleInfo getMyModuleInfo(Context context) {
    return getModuleInfo(context, context.getPackageName());
  }

  /**
   * Scans every installed package and keeps those that have a legal id, a netConnect value other
   * than "true" and an APP-layer id, each recorded with type 2. Returns null when there is no
   * PackageManager or the installed list is null or empty, but an empty list when packages exist
   * and none qualify.
   */
  public static List<ModuleInfo> loadNoNetModuleList(Context context) {
    PackageManager packageManager = context.getPackageManager();
    if (packageManager == null) {
      return null;
    }
    List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(
        PackageManager.GET_META_DATA);
    if (packageInfoList == null || packageInfoList.size() == 0) {
      return null;
    }
    List<ModuleInfo> moduleList = new ArrayList<>();
    for (PackageInfo packageInfo : packageInfoList) {
      // Packages without application info have no meta-data to read and are skipped.
      if (packageInfo.applicationInfo == null) {
        continue;
      }
      String moduleId = getModuleId(packageInfo.applicationInfo);
      String pkgName = packageInfo.packageName;
      String versionCode = String.valueOf(packageInfo.versionCode);
      String versionName = packageInfo.versionName;
      boolean isNet = isNetConnect(packageInfo.applicationInfo);

      if (RuleUtil.isLegalModuleId(moduleId) && !isNet
          && ModuleUtil.APP == ModuleUtil.getLayer(moduleId)) {
        ModuleInfo moduleInfo = new ModuleInfo(moduleId, versionCode, versionName,
            pkgName, 2);
        LogUtil.d(TAG, "add module " + moduleInfo);
        moduleList.add(moduleInfo);
      }
    }
    return moduleList;
  }
}
