/*
 * Converts between string maps and org.json objects and measures a map's size in bytes. It also
 * drops non-string keys and values, reporting each drop to QualityManager. The empty, null and
 * malformed cases return null, not an empty result, so callers must check for null.
 */
package app.cache.util;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.quality.QualityManager;
import debug.DebugLogger;

public class MapJsonUtil {
    public static final String TAG = RuleUtil.genTag(MapJsonUtil.class);

    /**
     * Sums the byte lengths of keys and values in the platform default charset, and null or empty
     * strings add 0. Example with UTF-8: {"ab": "é"} gives 2 + 2 = 4.
     */
    public static int getMapByteSize(Map<String, String> map) {
        int size = 0;
        if (map == null || map.isEmpty()) {
            return size;
        }
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.isEmpty(key)) {
                size = size + key.getBytes().length;
            }
            String value = map.get(key);
            if (!TextUtils.isEmpty(value)) {
                size = size + value.getBytes().length;
            }
        }
        return size;
    }

    /**
     * get the result map's value with key in map.
     * @param map
     * @param key
     * @param defaultValue
     * @param <T>
     * @param <P> the generic means the value in the map. the key in map is T.
     * @return the value with the key.
     */
    public static <T, P> P getOrDefault(
            Map<T, ? extends P> map, T key, P defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        // A key that maps to null and a missing key both yield defaultValue.
        P result = map.get(key);
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public static Map<String, String> jsonToMap(String jsonString) {
        Map<String, String> paramMap = null;
        // The literal text "null" (in any case) and malformed JSON both yield null, not an empty
        // map.
        if (TextUtils.isEmpty(jsonString) || "null".equalsIgnoreCase(jsonString)) {
            return paramMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            paramMap = jsonObjectToMap(jsonObject);
        } catch (JSONException e) {
            LogUtil.w(TAG, "JsonToMap parse json error!");
        }
        return paramMap;
    }

    /**
     * The map's declared String types can still hold other objects inserted through raw types, so
     * keys and values are checked at runtime. Null keys are kept. Keys starting with "__vcode_"
     * skip the value check. Each removal reports code 1 with the event id. The same map is trimmed
     * and returned.
     */
    public static Map<String, String> filterStringParams(String appId, String traceEventId, Map<String, String> events) {
        for (Iterator<String> intIt = events.keySet().iterator(); intIt.hasNext(); ) {
            Object key = intIt.next();
            if (key == null) {
                continue;
            }
            if (!(key instanceof String)) {
                LogUtil.w(TAG, " param is no string , remove");
                if (TestUtil.isTestMode()) {
                    DebugLogger.log(TAG, key + " param is no string , remove");
                }
                QualityManager.getInstance().onParamFailedNames(appId, 1, new String[]{traceEventId});
                intIt.remove();
                continue;
            }
            String strKey = (String) key;
            if (strKey.startsWith("__vcode_")) {
                // filter common params
                continue;
            }
            Object value = events.get(key);
            if (!(value instanceof String)) {
                LogUtil.w(TAG, " param is no string , remove");
                if (TestUtil.isTestMode()) {
                    DebugLogger.log(TAG, key + " param is no string , remove");
                }
                QualityManager.getInstance().onParamFailedNames(appId, 1, new String[]{traceEventId});
                intIt.remove();
            }
        }
        return events;
    }

    public static Map<String, String> jsonObjectToMap(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        Map<String, String> valueMap = new HashMap<>();
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            try {
                String key = String.valueOf(keys.next());
                // An entry whose getString throws is skipped, and the remaining keys are still
                // copied.
                String value = jsonObj.getString(key);
                valueMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueMap;
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        // An empty map yields null rather than "{}", so addCommonParams leaves the status field
        // out.
        if (map == null || map.size() == 0) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(map);
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
        }
        return json;
    }

    public static String mapToJsonString(Map<String, String> eventMap) {
        // Returns null for an empty map or when building the JSON fails.
        if (eventMap == null || eventMap.size() == 0) {
            return null;
        }
        String jsonStr = null;
        try {
            JSONObject json = new JSONObject(eventMap);
            jsonStr = json.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
        }
        return jsonStr;
    }
}
