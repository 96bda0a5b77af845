/*
 * Two Bundle helpers: one decides whether an API call's extras may be reported, and the other
 * writes a Bundle's entries out as JSON text.
 */
package com.vivo.aisdk.scenesys.utils;

import android.os.Bundle;

import com.vivo.aisdk.support.LogUtils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils {
    /**
     * 过滤出待上报的内容
     */
    public static boolean isReportable(int apiType, Bundle extra) {
        boolean reportable;
        // Bundle.getInt returns 0 for a missing key, so for types 301 and 302 a missing level
        // blocks reporting just as level 0 does.
        switch (apiType) {
            case 301:
            case 302:
                // level为0或extra为空时不上报
                reportable = (extra != null && extra.getInt("level") != 0);
                break;
            default:
                // 不过滤内容
                reportable = true;
                break;
        }
        return reportable;
    }

    public static String bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                // A value that put rejects, such as a NaN or infinite double, is logged and its
                // key skipped, while the other keys still go out.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                LogUtils.e("convertBundle2JsonStr error " + e);
            }
        }
        return json.toString();
    }
}
