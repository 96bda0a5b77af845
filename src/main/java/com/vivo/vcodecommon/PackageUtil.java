package com.vivo.vcodecommon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Package and manifest metadata lookups.
 */
public final class PackageUtil {
  private static final String MODULEID_META_DATA_KEY = "com.vivo.vcode.moduleId";
  private static final String TAG = RuleUtil.genTag(PackageUtil.class);
  private static long verCode = 0;


  private PackageUtil() {
  }


  /**
   * Cached after the first non-zero result; a lookup returning 0 is retried on the next call.
   */
  public static long getAppVersionCode(Context context) {
    if (verCode == 0) {
      verCode = getAppVersionCode(context, context.getPackageName());
    }
    return verCode;
  }

  private static String getMetaData(ApplicationInfo applicationInfo, String name) {
    if (applicationInfo == null || TextUtils.isEmpty(name) || applicationInfo.metaData == null) {
      return null;
    }
    Object obj = applicationInfo.metaData.get(name);
    if (obj == null) {
      return null;
    }

    // Non-string metadata, such as a numeric module id, is returned in its String.valueOf form.
    if (obj instanceof String) {
      return (String) obj;
    }

    return String.valueOf(obj);
  }

  /**
   * Returns null for a null package name, a package that is not installed, or missing metadata.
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
        // getLongVersionCode needs API level 28 or later.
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
}
