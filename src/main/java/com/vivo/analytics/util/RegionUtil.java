package com.vivo.analytics.util;

import android.os.SystemProperties;

/**
 * The device's sales region, from its build properties.
 */
public final class RegionUtil {

    private RegionUtil() {
    }

    public static boolean isOverseas() {
        // Only the exact value "yes" counts; an unset property reads as "no".
        return "yes".equals(SystemProperties.get("ro.vivo.product.overseas", "no"));
    }

    public static boolean isRussia() {
        return "RU".equals(getRegion());
    }

    public static boolean isIndia() {
        return "IN".equals(getRegion());
    }

    private static String getRegion() {
        // "" when the property is unset, so neither region check matches.
        return SystemProperties.get("ro.product.country.region", "");
    }
}
