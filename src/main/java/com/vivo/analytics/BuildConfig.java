package com.vivo.analytics;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vivo.analytics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2122;
  public static final String VERSION_NAME = "2.1.2.2";
  public static final String BUILD_TIME = "2021-04-15_15:26:01";
  public static final String GIT_HASH = "release_2122_3f883d0a";
  public static final boolean SUPPORT_IDENTIFIER = true;
}
