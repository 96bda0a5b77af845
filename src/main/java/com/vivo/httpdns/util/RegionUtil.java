/*
 * Fixed region answers: isMainland returns true while isOversea and isGdpr return false; the three
 * constants hold the region names.
 */
package com.vivo.httpdns.util;

public class RegionUtil {

    public static final String regionMainland = "mainland";
    public static final String regionOversea = "oversea";
    public static final String regionGdpr = "gdpr";

    public static boolean isOversea(){
        return false;
    }

    public static boolean isMainland(){
        return true;
    }

    public static boolean isGdpr(){
        return false;
    }

}
