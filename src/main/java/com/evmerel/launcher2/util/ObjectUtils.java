package com.evmerel.launcher2.util;

import java.util.Objects;

/** Null-safe comparisons of item fields. */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** Whether both are null or a equals b. */
    public static boolean isEqual(Object a, Object b) {
        // Two nulls are equal. Otherwise a.equals(b) decides, so a's equals is the one called.
        return Objects.equals(a, b);
    }
}
