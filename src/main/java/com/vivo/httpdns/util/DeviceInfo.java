/*
 * Reads device identity (model, market name, OS version, region, overseas flag) from system
 * properties through SystemPropertyAccess. Each getter walks a fixed chain of keys and falls back
 * to Build.MODEL or a literal when every key is empty.
 */
package com.vivo.httpdns.util;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Returned by getCountryRegion in place of the region when the property read falls back to its
     * default.
     */
    private static final String MISSING_VALUE = "#**#";

    //////////////////////// property keys ////////////////////////////////

    public static class PropertyKeys {

        private static final String PROP_MODEL_BBK = "ro.product.model.bbk";

        private static final String PROP_PRODUCT_MODEL = "ro.vivo.product.model";

        private static final String PROP_INTERNET_NAME = "ro.vivo.internet.name";

        private static final String PROP_MARKET_NAME = "ro.vivo.market.name";

        private static final String PROP_BUILD_VERSION = "persist.vivo.build.version";

        private static final String PROP_PRODUCT_VERSION = "ro.vivo.product.version";

        private static final String PROP_BUILD_VERSION_BBK = "ro.build.version.bbk";


        private static final String UNKNOWN_VALUE = "UNKNOWN";
    }


    //////////////////////// properties access ////////////////////////////////

    public static String getCountryRegion() {
        return SystemPropertyAccess.get("ro.product.country.region", MISSING_VALUE);
    }

    public static String getModel() {
        // Tries the bbk key, then the product model key with Build.MODEL as its default, then
        // "unknown"; spaces are removed, so "V 2031" becomes "V2031".
        String result = SystemPropertyAccess.get(PropertyKeys.PROP_MODEL_BBK, "");
        if ("".equals(result)) {
            result = SystemPropertyAccess.get(PropertyKeys.PROP_PRODUCT_MODEL,
                    android.os.Build.MODEL);
        }
        if ("".equals(result)) {
            result = "unknown";
        }
        return result.replace(" ", "");
    }

    public static String getMarketName() {
        // The internet name wins over the market name, and either is prefixed with "vivo " unless
        // it already contains that word in any case, so "X60" becomes "vivo X60". Only when both
        // are empty or "unknown" is the raw Build.MODEL used, with "UNKNOWN" if that is empty too.
        String strModel = SystemPropertyAccess.get(PropertyKeys.PROP_INTERNET_NAME, "unknown");
        if (!TextUtils.isEmpty(strModel) && !"unknown".equals(strModel)) {
            if (!strModel.toLowerCase().contains("vivo")) {
                strModel = "vivo " + strModel;
            }
            return strModel;
        }

        strModel = SystemPropertyAccess.get(PropertyKeys.PROP_MARKET_NAME, "unknown");
        if (!"unknown".equals(strModel) && !TextUtils.isEmpty(strModel)) {
            if (!strModel.toLowerCase().contains("vivo")) {
                strModel = "vivo " + strModel;
            }
        } else {
            strModel = android.os.Build.MODEL;
        }

        if (TextUtils.isEmpty(strModel)) {
            return "UNKNOWN";
        }

        return strModel;
    }


    public static String getOsVersion() {
        // The three version keys are tried in order and the first non-empty value is returned,
        // else "unknown".
        String result = SystemPropertyAccess.get(PropertyKeys.PROP_BUILD_VERSION, "");
        if ("".equals(result)) {
            result = SystemPropertyAccess.get(PropertyKeys.PROP_PRODUCT_VERSION, "");
        }
        if ("".equals(result)) {
            result = SystemPropertyAccess.get(PropertyKeys.PROP_BUILD_VERSION_BBK, "");
        }

        if ("".equals(result)) {
            result = "unknown";
        }

        return result;
    }

    /**
     * ro.vivo.product.overseas
     */
    public static boolean isOverseas() {
        // Only the exact value "yes" counts; a missing property defaults to "no" and gives false.
        return SystemPropertyAccess.get("ro.vivo.product.overseas","no").equals("yes");
    }
}
