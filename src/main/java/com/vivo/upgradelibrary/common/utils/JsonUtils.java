/*
 * Reads typed values from an org.json JSONObject by key, turning missing keys, JSON nulls and
 * conversion failures into a fallback instead of an exception. Integers are fetched as strings and
 * then parsed, so the number 12 and the string "12" give the same result.
 */
package com.vivo.upgradelibrary.common.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
  /**
   * A value such as 12.5 becomes "12.5", fails Integer parsing and yields 0, the same as a missing
   * key.
   */
  public static int getJsonInt(String key, JSONObject jsonObject) {
    String rst = getJsonString(key, jsonObject);
    return parseIntOrZero(rst);
  }

  public static int getJsonIntOrDefault(String key, JSONObject jsonObject, int defaultValue) {
    String rst = getJsonString(key, jsonObject);
    return parseIntOrDefault(rst, defaultValue);
  }

  /**
   * Returns null when the key is missing or maps to JSON null; a null jsonObject also returns null
   * through the caught exception.
   */
  public static String getJsonString(String key, JSONObject jsonObject) {
    try {
      return jsonObject.isNull(key) ? null : jsonObject.getString(key);
    } catch (Exception e) {
    }

    return null;
  }

  public static JSONArray getJsonArray(String key, JSONObject jsonObject) {
    try {
      return jsonObject != null && !jsonObject.isNull(key) ? jsonObject.getJSONArray(key) : null;
    } catch (Exception e) {
    }

    return null;
  }

  /**
   * 获取 Json 对象中 String 类型的 Boolean 值
   *
   * @param key        String 类型键
   * @param jsonObject Json 对象
   * @return 若不存在，无法转化所代表的 Boolean 值或者键值对为 null，则为 true
   */
  public static Boolean getJsonBoolean(String key, JSONObject jsonObject) {
    Boolean rst = Boolean.TRUE;
    try {
      // getBoolean accepts booleans or the strings "true" and "false" in any case. Anything else
      // throws, leaving rst at TRUE.
      rst = jsonObject.isNull(key) ? Boolean.TRUE : jsonObject.getBoolean(key);
    } catch (Exception e) {
    }

    return rst;
  }

  /**
   * 获取 Json 对象中的 Json 对象
   *
   * @param key        String 类型键
   * @param jsonObject Json 对象
   * @return Json 对象
   */
  public static JSONObject getJsonObject(String key, JSONObject jsonObject) {
    JSONObject rst = null;
    try {
      rst = jsonObject.isNull(key) ? null : jsonObject.getJSONObject(key);
    } catch (Exception e) {
    }

    return rst;
  }

  private static int parseIntOrZero(String str) {
    if (TextUtils.isEmpty(str)) {
      return 0;
    }

    try {
      return Integer.valueOf(str);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static int parseIntOrDefault(String str, int defaultValue) {
    if (TextUtils.isEmpty(str)) {
      return defaultValue;
    }

    try {
      return Integer.valueOf(str);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
