/*
 * Build constants for the scene library; SceneRouter.initFrame logs versionName when it starts the
 * scene service.
 */
package com.vivo.aisdk.scenesys;

public final class SceneBuildInfo {
  public static final String libraryPackageName = "com.vivo.aisdk.scenesys";
  public static final String buildType = "release";
  public static final boolean debug = false;
  public static final String flavor = "";
  public static final int versionCode = 15100;
  public static final String versionName = "1.5.1.0";
}
