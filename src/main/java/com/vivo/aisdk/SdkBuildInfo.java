/*
 * Compile-time constants describing the release build of the SDK: build type, an empty flavor,
 * version code and name, debug flag and package name.
 */
package com.vivo.aisdk;

/**
 * Build constants for com.vivo.aisdk
 */
public final class SdkBuildInfo {
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 15700;
  public static final String versionName = "1.5.7.0";
  public static final boolean isDebug = false;
  public static final String packageName = "com.vivo.aisdk";
}
