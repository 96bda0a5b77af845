/*
 * JSON readers that tolerate nulls. The parse helpers return null instead of throwing, and the
 * typed getters fall back to null, false, 0 or an empty list when the object, key or value is
 * missing or malformed. getInt, getLong and getFloat read the value as text through getString and
 * then parse it, so any value whose text form is a number is accepted.
 */
package com.vivo.aisdk.scenesys.utils;

import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * Literal text that the number parsers treat as missing, so it yields 0 just as null and empty
     * strings do.
     */
    private static final String NULL_STRING = "null";

    private JsonUtils() {
    }

    public static JSONArray toJsonArray(String jsonArrStr) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonArrStr);
        } catch (Exception e) {
            LogUtils.w("JsonParser, str2JsonArr error " + e);
        }
        return jsonArray;
    }

    public static JSONObject toJsonObject(String jsonStr) {
        if (null == jsonStr) {
            return null;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            LogUtils.w("JsonParser, parse jsonStr error " + e);
        }
        return jsonObj;
    }

    public static Boolean getBoolean(String key, JSONObject jsonObj) {
        try {
            // False for a null object, a missing or JSON-null key, or a value getBoolean cannot
            // convert; the boxed result itself is never null.
            return jsonObj != null && (!jsonObj.isNull(key)) && jsonObj.getBoolean(key);
        } catch (JSONException ignore) {
            return false;
        }
    }

    public static JSONObject getJsonObject(String key, JSONObject jsonObj) {
        try {
            // Unlike getString, this method does not check jsonObj for null, so the caller must
            // pass a non-null object.
            if (jsonObj.isNull(key)) {
                return null;
            }
            return jsonObj.getJSONObject(key);
        } catch (JSONException ignore) {
            return null;
        }
    }

    public static int getInt(String key, JSONObject jsonObj) {
        String temp = getString(key, jsonObj);
        // A value stored as 2.0 comes back as the text "2.0", which Integer.parseInt rejects, so
        // getInt returns 0; missing keys also give 0.
        return parseInt(temp);
    }

    public static List<String> getStringList(String key, JSONObject jsonObj) {
        List<String> retList = new ArrayList<>();
        try {
            // A missing key or a value that is not an array is logged and gives an empty list. If
            // an element fails, the loop stops and the strings read so far are kept.
            JSONArray jsonArray = jsonObj.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                retList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            LogUtils.w("JsonParser, parse jsonArray error " + e);
        }
        return retList;
    }

    public static long getLong(String key, JSONObject jsonObj) {
        String temp = getString(key, jsonObj);
        return parseLong(temp);
    }

    public static float getFloat(String key, JSONObject jsonObj) {
        String temp = getString(key, jsonObj);
        return parseFloat(temp);
    }

    private static float parseFloat(String temp) {
        if (TextUtils.isEmpty(temp) || NULL_STRING.equals(temp)) {
            return 0;
        }
        try {
            return Float.valueOf(temp);
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }

    public static String getString(String key, JSONObject jsonObj) {
        String retVal = null;
        try {
            // Numbers and booleans come back as text, and JSON null gives null rather than the
            // string "null".
            if (null == jsonObj || jsonObj.isNull(key)) {
                return null;
            }
            retVal = jsonObj.getString(key);
        } catch (JSONException ignore) {
            // nothing to do, retVal is null
        }
        return retVal;
    }

    public static JSONArray getJsonArray(String key, JSONObject jsonObj) {
        try {
            if (null == key || null == jsonObj || jsonObj.isNull(key)) {
                return null;
            }
            return jsonObj.getJSONArray(key);
        } catch (JSONException ignore) {
            return null;
        }
    }

    private static int parseInt(String temp) {
        if (TextUtils.isEmpty(temp) || NULL_STRING.equals(temp)) {
            return 0;
        }
        try {
            return Integer.parseInt(temp);
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }

    private static long parseLong(String temp) {
        if (TextUtils.isEmpty(temp) || NULL_STRING.equals(temp)) {
            return 0;
        }
        try {
            return Long.parseLong(temp);
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }
}
