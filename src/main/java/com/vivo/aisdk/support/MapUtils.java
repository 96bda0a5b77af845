package com.vivo.aisdk.support;

import java.util.Map;

/** Reads request parameters from a map that may be null. */
public class MapUtils {

    public static String get(Map<String, String> map, String key, String defaultValue) {
        if (map == null || key == null) {
            return defaultValue;
        }
        String value = map.get(key);
        // A key mapped to null gives the default as well, just like an absent key.
        return value != null ? value : defaultValue;
    }
}
