package com.torviria.core.utils;

public class VStringUtils {

    public static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    public static int safeUnboxInteger(Object value, int defaultValue) {
        // Only an actual Integer unboxes; a Long or Short of the same value gets the default.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static float safeUnboxFloat(Object value, float defaultValue) {
        return value instanceof Float ? (Float) value : defaultValue;
    }

    public static String getObjectSimpleName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }
}
