/*
 * Queries PackageManager for facts about installed packages and apk files: version codes, a module
 * id stored as manifest meta-data, signing-certificate MD5s, network permissions, and whether the
 * current process is in the foreground. Lookup failures from the package manager are caught and
 * turned into 0, null or false rather than thrown. The calling app's version code is cached in a
 * static field after the first nonzero result.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

public final class PackageUtil {
  private static final String MODULEID_META_DATA_KEY = "com.vivo.vcode.moduleId";
  private static final String TAG = RuleUtil.genTag(PackageUtil.class);
  /**
   * 0 doubles as "not yet cached"; a failed lookup also yields 0, so it is retried on the next
   * call.
   */
  private static long verCode = 0;


  private PackageUtil() {
  }


  public static long getAppVersionCode(Context context) {
    if (verCode == 0) {
      verCode = getAppVersionCode(context, context.getPackageName());
    }
    return verCode;
  }

  /**
   * Meta-data values that are not strings are converted with String.valueOf, e.g. an integer 12 in
   * the manifest comes back as "12". A missing bundle, an empty name or an absent key gives null.
   */
  private static String getMetaData(ApplicationInfo applicationInfo, String name) {
    if (applicationInfo == null || TextUtils.isEmpty(name) || applicationInfo.metaData == null) {
      return null;
    }
    Object obj = applicationInfo.metaData.get(name);
    if (obj == null) {
      return null;
    }

    if (obj instanceof String) {
      return (String) obj;
    }

    return String.valueOf(obj);
  }

  /**
   * A null package name or an unknown package gives null; GET_META_DATA is needed, or the
   * ApplicationInfo carries no metaData bundle.
   */
  public static String getModuleId(Context context, String packageName) {
    try {
      if (packageName != null) {
        PackageManager packageManager = context.getPackageManager();
        return getModuleId(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
      }
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    return null;
  }

  public static String getMyModuleId(Context context) {
    return getModuleId(context, context.getPackageName());
  }

  public static long getAppVersionCode(Context context, String packageName) {
    long ret = 0;
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo(packageName, 0);
      if (info != null) {
        // getLongVersionCode combines versionCode and versionCodeMajor into one long.
        ret = info.getLongVersionCode();
      }

    } catch (PackageManager.NameNotFoundException e) {
      LogUtil.d(TAG, "check component not exists " + packageName);
    }
    return ret;
  }

  private static String getModuleId(ApplicationInfo applicationInfo) {
    return getMetaData(applicationInfo, MODULEID_META_DATA_KEY);
  }

  /**
   * Package facts of an apk file that is not installed, with its signatures; null when the file
   * cannot be parsed.
   */
  public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
    if (context == null || TextUtils.isEmpty(apkPath)) {
      return null;
    }
    try {
      return context.getPackageManager().getPackageArchiveInfo(apkPath,
          PackageManager.GET_SIGNATURES);
    } catch (Exception e) {
      LogUtil.e(TAG, "parse apk error " + apkPath, e);
      return null;
    }
  }

  /**
   * MD5 of the first signing certificate of an apk file, upper-case hex; null when unreadable.
   */
  public static String getApkSignatureMd5(Context context, String apkPath) {
    return getFirstSignatureMd5(getApkPackageInfo(context, apkPath));
  }

  /**
   * MD5 of the first signing certificate of an installed package; null when it is not installed.
   */
  public static String getSignatureMd5(Context context, String packageName) {
    try {
      return getFirstSignatureMd5(context.getPackageManager().getPackageInfo(packageName,
          PackageManager.GET_SIGNATURES));
    } catch (PackageManager.NameNotFoundException e) {
      LogUtil.d(TAG, "check component not exists " + packageName);
      return null;
    }
  }

  /**
   * Only signatures[0] is hashed, and the hex is upper-cased so results compare equal whatever
   * case Md5Utils returns.
   */
  private static String getFirstSignatureMd5(PackageInfo info) {
    if (info == null || info.signatures == null || info.signatures.length == 0) {
      return null;
    }
    String md5 = Md5Utils.getMd5FromBytes(info.signatures[0].toByteArray());
    return md5 == null ? null : md5.toUpperCase();
  }

  /**
   * Both INTERNET and ACCESS_NETWORK_STATE are granted.
   */
  public static boolean checkBasicNetworkPermission(Context context) {
    PackageManager pm = context.getPackageManager();
    String pkg = context.getPackageName();
    // Both checks use the caller's own package name; if either permission is missing the result is
    // false.
    return pm.checkPermission(android.Manifest.permission.INTERNET, pkg)
        == PackageManager.PERMISSION_GRANTED
        && pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, pkg)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Whether this process is in the foreground (its importance is FOREGROUND).
   */
  public static boolean isForeground(Context context) {
    if (context == null) {
      return false;
    }
    try {
      android.app.ActivityManager am =
          (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // A null ActivityManager or process list is treated as not foreground.
      java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes =
          am == null ? null : am.getRunningAppProcesses();
      if (processes == null) {
        return false;
      }
      int pid = android.os.Process.myPid();
      for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
        // Stops at the first entry whose pid matches this process; only FOREGROUND counts, so
        // visible or service importance returns false.
        if (info.pid == pid) {
          return info.importance
              == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
      }
    } catch (Exception e) {
      LogUtil.d(TAG, "isForeground error " + e.getMessage());
    }
    return false;
  }
}
