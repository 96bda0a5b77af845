/*
 * Lenient readers for org.json objects that do not throw. An empty key, a null object, a missing
 * key or JSON null, or a value that cannot be converted, yields null, false, an empty list or a
 * default instead of an exception. The numeric getters read the value through getString and parse
 * the text, so they accept both JSON numbers and numeric strings.
 */
package com.evmerel.cloud.backupsdk.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取value值，取不到时返回null、false或默认值
 */
public class JsonParserUtil {

    /**
     * Null or empty text, or text the parser rejects, returns defValue; for example "2.5" gives
     * 2.5f and "abc" gives defValue.
     */
    private static float convertFloat(String str, float defValue) {
        if (TextUtils.isEmpty(str)) {
            return defValue;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception ignored) {
            return defValue;
        }
    }

    /**
     * Integer.parseInt accepts only whole numbers in int range, so "2.0" or "3000000000" return
     * defValue.
     */
    private static int convertInt(String str, int defValue) {
        if (TextUtils.isEmpty(str)) {
            return defValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception ignored) {
            return defValue;
        }
    }

    private static long convertLong(String str, long defValue) {
        if (TextUtils.isEmpty(str)) {
            return defValue;
        }
        try {
            return Long.parseLong(str);
        } catch (Exception ignored) {
            return defValue;
        }
    }


    /**
     * 返回json中key对应的布尔值，取不到或解析失败返回false
     */
    public static Boolean getBoolean(String key, JSONObject json) {
        // A missing key, JSON null, or a value that cannot be read as a boolean all return false,
        // so false cannot tell absence from a stored false.
        if (TextUtils.isEmpty(key) || json == null || json.isNull(key)) {
            return false;
        }
        try {
            return json.getBoolean(key);
        } catch (JSONException ignored) {
            return false;
        }
    }

    public static float getFloat(String key, JSONObject json) {
        // Float.MIN_VALUE, the smallest positive float, is returned when the value is missing or
        // unparseable.
        return getFloat(key, json, Float.MIN_VALUE);
    }

    public static int getInt(String key, JSONObject json) {
        // Integer.MIN_VALUE is returned when the value is missing or not a whole int.
        return getInt(key, json, Integer.MIN_VALUE);
    }

    /**
     * 获取json数组，失败返回null
     */
    public static JSONArray getJSONArray(String key, JSONObject json) {
        if (TextUtils.isEmpty(key) || json == null || json.isNull(key)) {
            return null;
        }
        try {
            return json.getJSONArray(key);
        } catch (JSONException ignored) {
            return null;
        }
    }

    public static long getLong(String key, JSONObject json) {
        return getLong(key, json, Long.MIN_VALUE);
    }

    public static JSONObject getObject(String key, JSONObject json) {
        if (TextUtils.isEmpty(key) || json == null || json.isNull(key)) {
            return null;
        }
        try {
            return json.getJSONObject(key);
        } catch (JSONException ignored) {
            return null;
        }
    }

    public static String getString(String key, JSONObject json) {
        if (TextUtils.isEmpty(key) || json == null || json.isNull(key)) {
            return null;
        }
        try {
            return json.getString(key);
        } catch (JSONException ignored) {
            return null;
        }
    }

    public static List<String> getStringArray(String key, JSONObject json) {
        if (TextUtils.isEmpty(key) || json == null || json.isNull(key)) {
            return null;
        }
        // A missing key returns null, but a value that is not an array returns an empty list, and
        // a failure partway through keeps the elements read so far.
        List<String> result = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static float getFloat(String key, JSONObject json, float defValue) {
        // A JSON number is first turned into its string form; for example 2.0 becomes "2.0", which
        // parses here as a float but gives the default in getInt.
        return convertFloat(getString(key, json), defValue);
    }

    public static int getInt(String key, JSONObject json, int defValue) {
        return convertInt(getString(key, json), defValue);
    }

    public static long getLong(String key, JSONObject json, long defValue) {
        return convertLong(getString(key, json), defValue);
    }
}
