/*
 * Reads OS name, OS version and ROM version through reflection on platform classes and system
 * properties, caching results in static fields. When SwitchUtils.isEnabled() is true, getOsName
 * and getOsVersion ask an FtBuild class first and use the system-property readers as fallback.
 * IS_VIVO_ROM is computed once when the class initializes. Each reader swallows failures and
 * returns a sentinel (-1, null or a fixed default name), so callers compare against thresholds
 * instead of handling exceptions.
 */
package com.vivo.upgradelibrary.common.utils;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;

import java.lang.reflect.Method;

public class ReflectUtils {
  private static final String TAG = "g";
  public static final boolean IS_VIVO_ROM = detectVivoRom();
  /**
   * -1 means unset. Any value above 0 is cached, while a failed read leaves -1 and is retried on
   * the next call.
   */
  private static float cachedOsVersion = -1.0f;
  private static String cachedOsName;
  /**
   * -2 means never read. A failed read stores -1, which is then returned like a real version and
   * not retried.
   */
  private static float cachedRomVersion = -2.0f;

  /**
   * Any failure, including NoSuchMethodException, is rethrown unchanged through sneakyThrow, so
   * checked exceptions reach callers without a throws clause.
   */
  public static Method getDeclaredMethodAccessible(
      Class clazz, String methodName, Class... params) {
    try {
      Method method = clazz.getDeclaredMethod(methodName, params);
      method.setAccessible(true);
      return method;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Falls back to the fixed default name when neither source yields a non-empty name; the fallback
   * itself is not cached.
   */
  public static String getOsName() {
    String osName = fetchOsName();
    if (TextUtils.isEmpty(osName)) {
      LogUtils.debug(TAG, "obtainOsName: defaultValue");
      osName = "Funtouch";
    }
    return osName;
  }

  public static float getRomVersion() {
    if (cachedRomVersion != -2.0f) {
      return cachedRomVersion;
    }

    try {
      Class<?> ftBuildClz = Class.forName("android.os.FtBuild");
      Method getVersionMethod = ftBuildClz.getMethod("getRomVersion");
      // The cast and unboxing require a non-null Float return; anything else ends in the catch and
      // stores -1.
      cachedRomVersion = (Float) getVersionMethod.invoke(null);
    } catch (Throwable e) {
      LogUtils.error(TAG, "getRomVersion", e);
      cachedRomVersion = -1;
    }

    return cachedRomVersion;
  }

  /**
   * True when either parsed version reaches 3.0. With the switch on, only the ROM version property
   * is read. Otherwise both properties lose their first four characters and are parsed, so a value
   * "rom_3.0" gives 3.0. An unset property returns the four-character default, which leaves
   * nothing to parse. That parse throws, and values not yet set stay at their false-giving start.
   */
  private static boolean detectVivoRom() {
    boolean isLOrmore = false;
    float romVersion = 0.0f;

    try {
      if (SwitchUtils.isEnabled()) {
        romVersion = readRomVersionAlt();
      } else {
        Class<?> systemPropertyClz = Class.forName("android.os.SystemProperties");
        Method getMethod =
                getDeclaredMethodAccessible(systemPropertyClz, "get", String.class, String.class);
        String vivoOs = (String) getMethod.invoke(null, "ro.vivo.rom", "@><@");
        String vivoOsVersion = (String) getMethod.invoke(null, "ro.vivo.rom.version", "@><@");
        if (!TextUtils.isEmpty("rom_")) {
          romVersion = Float.parseFloat(vivoOs.substring(4));
          isLOrmore = Float.parseFloat(vivoOsVersion.substring(4)) >= 3.0f;
        }
      }
    } catch (Exception e) {
      LogUtils.error(TAG, "get SystemProperties ro.vivo.rom/ro.vivo.rom.version failed.");
    }

    return romVersion >= 3.0f || isLOrmore;
  }

  private static String fetchOsName() {
    // A non-empty cached name returns at once; an empty or null one triggers a fresh lookup on
    // every call.
    if (!TextUtils.isEmpty(cachedOsName)) {
      return cachedOsName;
    }

    if (SwitchUtils.isEnabled()) {
      try {
        Class clazz = Class.forName("android.os.FtBuild");
        Method method = clazz.getMethod("getOsName");
        cachedOsName = (String) method.invoke(null);
      } catch (Exception e) {
        LogUtils.debug(TAG, "getOsVersion error :" + e);
      }
    }

    if (TextUtils.isEmpty(cachedOsName)) {
      cachedOsName = readOsNameProperty();
    }

    return cachedOsName;
  }

  public static float getOsVersion() {
    if (cachedOsVersion > 0.0f) {
      return cachedOsVersion;
    }

    if (SwitchUtils.isEnabled()) {
      try {
        Class clz = Class.forName("android.os.FtBuild");
        Method method = clz.getMethod("getOsVersion");
        cachedOsVersion = Float.parseFloat((String) method.invoke(null));
      } catch (Exception e) {
        LogUtils.debug(TAG, "getOsVersion error :" + e);
      }
    }

    // Only a negative value triggers the property fallback, so an FtBuild string that fails to
    // parse still gets a second source.
    if (cachedOsVersion < 0.0f) {
      cachedOsVersion = readRomVersionProperty();
    }
    return cachedOsVersion;
  }

  /**
   * Returns the property value, or null on failure. An unset property yields the empty default,
   * which fetchOsName treats like a failure.
   */
  private static String readOsNameProperty() {
    String rst;
    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      Method methodGet = getDeclaredMethodAccessible(clazz, "get", String.class, String.class);
      rst = (String) methodGet.invoke(null, "ro.vivo.os.name", "");
    } catch (Exception e) {
      LogUtils.debug(TAG, "getOsVersionBelowArdQ error :" + e);
      rst = null;
    }

    return rst;
  }

  private static float readRomVersionProperty() {
    float rst;
    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      Method methodGet = getDeclaredMethodAccessible(clazz, "get", String.class, String.class);
      String vivoOsVersion = (String) methodGet.invoke(null, "ro.vivo.rom.version", "@><@");
      rst = Float.parseFloat(vivoOsVersion.substring(4));
    } catch (Exception e) {
      LogUtils.debug(TAG, "getOsVersionBelowArdQ error :" + e);
      rst = -1;
    }

    return rst;
  }

  private static float readRomVersionAlt() {
    float rst;
    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      Method methodGet = getDeclaredMethodAccessible(clazz, "get", String.class, String.class);
      String vivoOsVersion = (String) methodGet.invoke(null, "ro.vivo.rom.version", "@><@");
      rst = Float.parseFloat(vivoOsVersion.substring(4));
    } catch (Exception e) {
      LogUtils.debug(TAG, "getOsVersionBelowArdQ error :" + e);
      rst = -1;
    }

    return rst;
  }

  /**
   * Requires a domestic device, OS version 13 or higher, and a name exactly equal to the fixed
   * default literal. fetchOsName is asked directly, so a name only substituted by getOsName does
   * not count.
   */
  public static boolean isFuntouchOsAtLeast13() {
    return !DeviceRegionUtils.isOverseas() && getOsVersion() >= 13 && "Funtouch".equals(fetchOsName());
  }

  /**
   * OS 2.0 or later, by the version getOsVersion reads; an unread version (-1) is not.
   */
  public static boolean isOs2() {
    return getOsVersion() >= 2.0f;
  }

  // Rethrows any throwable unchanged, without declaring checked exceptions
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
