/*
 * Caches, reads and removes trace pass-through parameters by traceId, forwarding each call to
 * TrackerManager. Each operation has two overloads: one with an explicit appKey and one that fixes
 * the key to "@none@", the same default key VivoTracker uses. Reads return nothing and deliver
 * their answer through a callback.
 */
package com.vivo.analytics;

import com.vivo.analytics.core.c.TrackerManager;
import com.vivo.analytics.listener.PierceParamsCallback;
import com.vivo.analytics.listener.TraceIdCallback;

/**
 * 缓存及获取trace事件的透传参数
 */
public class VivoTraceStash {
    /**
     * @param traceId
     * @param piercingParams 透传参数
     */
    public static void cacheTraceEvent(String traceId, String piercingParams) {
        // The keyless overload stores under "@none@".
        TrackerManager.getInstance().cacheTraceEvent("@none@", traceId, piercingParams);
    }

    public static void cacheTraceEvent(String appKey, String traceId, String piercingParams) {
        TrackerManager.getInstance().cacheTraceEvent(appKey, traceId, piercingParams);
    }


    /**
     * 获取当前的透传参数集合
     */
    public static void requestCurrentPierceParams(final PierceParamsCallback callback) {
        // The answer goes to the callback; this method returns nothing.
        TrackerManager.getInstance().requestCurrentPierceParams("@none@", callback);
    }

    public static void requestCurrentPierceParams(String appKey, final PierceParamsCallback callback) {
        TrackerManager.getInstance().requestCurrentPierceParams(appKey, callback);
    }

    public static void requestCurrentTraceId(final TraceIdCallback callback) {
        TrackerManager.getInstance().requestCurrentTraceId("@none@", callback);
    }

    public static void requestCurrentTraceId(String appKey, final TraceIdCallback callback) {
        TrackerManager.getInstance().requestCurrentTraceId(appKey, callback);
    }

    /**
     * 弹出当前traceId对应的透传参数集合
     */
    public static void popTraceEvent(String traceId) {
        // Removes under "@none@"; use the appKey overload for entries cached with another key.
        TrackerManager.getInstance().popTraceEvent("@none@", traceId);
    }

    public static void popTraceEvent(String appKey, String traceId) {
        TrackerManager.getInstance().popTraceEvent(appKey, traceId);
    }

}
