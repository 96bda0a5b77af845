package com.evmerel.launcher2.sdk.datareport;

import java.util.Map;

/** Parameters shared by the usage reports of the icon style panel. */
public final class ReportParamsUtil {

    private ReportParamsUtil() {
    }

    /** Puts the chosen icon style ("style") and icon size ("icon_size") into the report params. */
    public static void fillStyleParams(Map<String, String> params, int styleValue, int iconSizeStyle) {
        // Both values are sent as decimal strings and replace any "style" or "icon_size" already
        // in params.
        params.put("style", String.valueOf(styleValue));
        params.put("icon_size", String.valueOf(iconSizeStyle));
    }
}
