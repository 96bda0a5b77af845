/*
 * Caches the host app's own PackageInfo for the whole process. ModuleBridge.initialize loads it
 * through loadPackageInfo, and the getters then read it. While nothing is loaded, each getter
 * falls back to an empty string, 0 or null instead of throwing.
 */
package com.vivo.upgradelibrary.common.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.vivo.upgradelibrary.common.log.LogUtils;

public final class PackageInfoManager {
  private PackageInfo packageInfo;

  private PackageInfoManager() {
  }

  public static PackageInfoManager getInstance() {
    return PackageInfoHolder.getInstance();
  }

  public final boolean loadPackageInfo(final Context ctx) {
    try {
      if (ctx != null) {
        // Flags 0 ask for no extra package details. A null context or a thrown exception leaves
        // any earlier value in place, so the result is true whenever some load has ever succeeded.
        packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      }
    } catch (Exception e) {
      LogUtils.error("PackageInfoManager", "Exception:" + e, e);
    }

    return packageInfo != null;
  }

  public final String getPackageName() {
    return packageInfo == null ? "" : packageInfo.packageName;
  }

  public final PackageInfo getPackageInfo2() {
    return packageInfo;
  }

  public final String getSourceDir() {
    return packageInfo == null ? "" : packageInfo.applicationInfo.sourceDir;
  }

  public final String getVersionName() {
    return packageInfo == null ? "" : packageInfo.versionName;
  }

  public final long getVersionCode() {
    // getLongVersionCode combines versionCode with versionCodeMajor into one long value.
    return packageInfo == null ? 0 : packageInfo.getLongVersionCode();
  }

  public static final class PackageInfoHolder {
    private static PackageInfoManager instance = new PackageInfoManager();

    public static PackageInfoManager getInstance() {
      return instance;
    }
  }
}
