/*
 * Static helpers that build and resolve result-code keys, turn maps into JSON text, create
 * ApiResponse objects, convert times into hour/minute pairs, hash observers and draw random
 * numbers.
 */
package com.vivo.aisdk.scenesys.utils;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.scenesys.base.SceneEventObserver;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.TimePair;
import com.vivo.aisdk.support.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SceneHelper {

    private SceneHelper() {
    }

    /**
     * 构建key，用于匹配具体Code
     *
     * @param isSuccess  调用是否成功
     * @param apiType    调用的具体Api类型
     * @param resultCode 结果码
     */
    public static String buildKey(boolean isSuccess, int apiType, String resultCode) {
        // Joins the success flag (1 or 2), the api type and the result code with '|', so
        // buildKey(false, 3, "01") gives "2|3|01", which resolveCode maps to 5001.
        StringBuilder extraObj = new StringBuilder();
        extraObj.append(isSuccess ? 1 : 2)
                .append("|").append(apiType)
                .append("|").append(resultCode);
        return extraObj.toString();
    }

    public static String toJsonEntry(String key, Object value) {
        Map<String, Object> map = new ArrayMap<>();
        map.put(key, value);
        return mapToJson(map);
    }

    public static String mapToJson(Map<String, Object> map) {
        if (null == map) {
            return null;
        }
        JSONObject obj = new JSONObject(map);
        return obj.toString();
    }

    public static ApiResponse createApiResponse(String apiType, int code, String msg) {
        ApiResponse response = new ApiResponse();
        response.setApiType(apiType);
        response.setCode(code);
        response.setMsg(msg);
        return response;
    }

    public static TimePair timePairFromMillis(long millis) {
        // Uses the default time zone and keeps only the hour and minute, so seconds are dropped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new TimePair(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static TimePair parseTimePair(String timeStr, String pattern) {
        if (TextUtils.isEmpty(timeStr) || TextUtils.isEmpty(pattern)) {
            return null;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            // With pattern "HH:mm", "08:30" parses as 08:30 on 1 January 1970 in the default zone
            // and gives the pair (8, 30). A bad pattern or text that cannot be parsed is caught
            // and logged, and the method returns null.
            Date from = sdf.parse(timeStr);
            return timePairFromMillis(from.getTime());
        } catch (Exception e) {
            LogUtils.e("parseTimePairByTimeStr error");
        }

        return null;
    }

    public static int observerHash(SceneEventObserver observer) {
        StringBuilder obj = new StringBuilder();
        // Joins the observer's toString with the app's package name. With Object's default
        // toString the hash stays the same for one instance within a process, and a null observer
        // throws.
        obj.append(observer.toString()).append(SdkGlobalHolder.getInstance().getContext().getPackageName());
        return obj.toString().hashCode();
    }

    public static int randomInt(int max) {
        // max must be positive or nextInt throws IllegalArgumentException, and each call creates a
        // new Random.
        Random random = new Random();
        // 返回[0, max)范围内的随机数
        return random.nextInt(max);
    }

    public static int resolveCode(String key) {
        // Keys use the format from buildKey; unknown or null keys give -1.
        if (key == null) {
            return -1;
        }

        switch (key) {
            case "2|3|01":
                return 5001;
            case "2|3|11":
                return 5002;
            case "2|10|1":
                return 5003;
            default:
                return -1;
        }
    }
}
