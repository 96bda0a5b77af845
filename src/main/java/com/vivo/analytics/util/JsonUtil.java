package com.vivo.analytics.util;

import org.json.JSONObject;

/**
 * Null-safe reads from a JSON object: a missing key, a null object or a wrong type gives the
 * default.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String getString(String key, JSONObject json, String defaultValue) {
        // The isNull check makes a JSON null give the default instead of the string "null" that
        // optString returns for it.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public static JSONObject getJSONObject(String key, JSONObject json) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * A missing value gives the default, and a null default counts as false.
     */
    public static boolean getBoolean(String key, JSONObject json, Boolean defaultValue) {
        // Guards the unboxing of a null default, which would throw.
        boolean fallback = defaultValue != null && defaultValue;
        if (json == null || !json.has(key)) {
            return fallback;
        }
        return json.optBoolean(key, fallback);
    }

    /**
     * 0 when the key is missing or not a number.
     */
    public static int getInt(String key, JSONObject json) {
        // A null object gives 0 as well.
        return json == null ? 0 : json.optInt(key, 0);
    }
}
