/*
 * Wraps Settings.System reads and writes. Each method skips a null resolver or an empty key and
 * logs instead of throwing, so a denied write, for example without WRITE_SETTINGS, only leaves a
 * log entry.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;

public final class SystemSettingUtils {
  private static final String TAG = "SystemSettingUtils";
  /**
   * getSystemString returns this null value on bad arguments or when the read throws.
   */
  public static final String defaultValue = null;

  public static String getSystemString(ContentResolver contentResolver, String key) {
    if (contentResolver == null || TextUtils.isEmpty(key)) {
      return defaultValue;
    }

    String result = defaultValue;
    try {
      result = Settings.System.getString(contentResolver, key);
    } catch (Exception e) {
      LogUtils.error(TAG, "Exception:" + e, e);
    }

    return result;
  }

  public static void putSystemInt(ContentResolver contentResolver, String key, int value) {
    if (contentResolver == null || TextUtils.isEmpty(key)) {
      return;
    }

    try {
      Settings.System.putInt(contentResolver, key, value);
    } catch (Exception e) {
      LogUtils.error(TAG, "Exception:" + e, e);
    }
  }

  public static void putSystemLong(ContentResolver contentResolver, String key, long value) {
    if (contentResolver == null || TextUtils.isEmpty(key)) {
      return;
    }

    try {
      Settings.System.putLong(contentResolver, key, value);
    } catch (Exception e) {
      LogUtils.error(TAG, "Exception:" + e, e);
    }
  }

  /**
   * Unlike the int and long writers, this also skips an empty value, so a setting cannot be set to
   * an empty string through this method.
   */
  public static void putSystemString(ContentResolver contentResolver, String key, String value) {
    if (contentResolver == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
      return;
    }

    try {
      Settings.System.putString(contentResolver, key, value);
    } catch (Exception e) {
      LogUtils.error(TAG, "Exception:" + e, e);
    }
  }
}
