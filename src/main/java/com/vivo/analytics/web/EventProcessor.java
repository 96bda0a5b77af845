package com.vivo.analytics.web;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.core.log.DebugLog;
import com.vivo.analytics.single.SingleEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reports an event a web page sends: its parameters (a JSON object) become a single event that
 * is queued when silent and uploaded at once otherwise. The answer is JSON with "code" 0 on
 * success, -1 for bad input and -2 for an API level newer than this SDK.
 */
final class EventProcessor {
    private static final String TAG = "EventProcessor";
    /** The newest web API level this SDK understands. */
    private static final int API_LEVEL = 1;

    private EventProcessor() {
    }

    static String process(Context context, String eventId, int apiLevel, boolean debug,
            boolean silent, String params) {
        // Checked first, so a newer page gets -2 even when its other input is also bad.
        if (apiLevel > API_LEVEL) {
            return result(-2, "api level " + apiLevel + " not supported");
        }
        // An empty event id gives -1 and nothing is reported.
        if (TextUtils.isEmpty(eventId)) {
            return result(-1, "event id is empty");
        }
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns numbers, booleans and nested objects into strings, and a
                    // JSON null into "null".
                    map.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                // Bad JSON drops the whole event; nothing is queued or uploaded.
                return result(-1, "params is not json");
            }
        }
        if (debug) {
            // The page's debug flag adds this log only while DebugLog.enabled is also on.
            DebugLog.log(TAG, "web event " + eventId + " silent:" + silent + " params:" + map);
        }
        // The start time is the moment the page reported, in epoch millis, with duration "0".
        SingleEvent event = new SingleEvent(eventId, String.valueOf(System.currentTimeMillis()),
                "0", map);
        if (silent) {
            VivoTracker.onDelayEvent(event);
        } else {
            VivoTracker.onImmediateEvent(event);
        }
        return result(0, "");
    }

    private static String result(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            // Keeps the reply valid JSON carrying the code if the message cannot be added.
            return "{\"code\":" + code + "}";
        }
        return json.toString();
    }
}
