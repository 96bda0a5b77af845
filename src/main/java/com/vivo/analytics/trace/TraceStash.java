/*
 * Keeps the process-wide list of trace ids in a singleton, along with a static map of pierce
 * parameter maps keyed by string. Ids are appended through TraceStashUtil and removed by value.
 * They are read back through getTraceId, isLast, a copy from cloneTraceList, or the live list from
 * getTraceList.
 */
package com.vivo.analytics.trace;

import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.util.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@NoPorGuard
public class TraceStash {

    private static final String TAG = "TraceStash";

    // trace-id存储
    private static LinkedList<String> traceList;

    /**
     * Shared static map; a later put with the same key replaces the earlier params.
     */
    private static Map<String, Map<String, String>> pierceParamsCache = new HashMap();

    public static void cachePierceParams(String key, Map<String, String> params) {
        // Null params are ignored, so the key keeps any earlier entry.
        if (params == null) {
            return;
        }

        // The caller's map itself is stored, not a copy.
        pierceParamsCache.put(key, params);
    }

    private static final class TraceStashHolder {
        private static final TraceStash INSTANCE = new TraceStash();
    }

    private TraceStash() {
        traceList = new LinkedList<String>();
    }

    /**
     * 获取单例对象
     */
    public static TraceStash getInstance() {
        return TraceStashHolder.INSTANCE;
    }

    public static Map<String, Map<String, String>> getPierceParamCache() {
        return pierceParamsCache;
    }

    /**
     * 判断trace-id是否是最后一个
     */
    public boolean isLast(String traceId) {

        // An empty list returns false before getLast, which would throw NoSuchElementException on
        // an empty LinkedList.
        if (traceList.isEmpty()) {
            return false;
        }

        if (traceId.equals(traceList.getLast())) {
            return true;
        }

        return false;
    }

    /**
     * 新增trace-id
     *
     * @hide
     */
    public synchronized void add(String traceId) {
        if (TextUtils.isEmpty(traceId))
            return;
        LogUtil.i(TAG, "add: " + traceId);
        TraceStashUtil.add(traceList, traceId);
    }

    /**
     * 移除指定trace-id
     *
     * @hide
     */
    public synchronized void remove(String traceId) {
        // Only the first occurrence is removed when the id appears more than once; an absent id
        // leaves the list unchanged.
        int index = traceList.indexOf(traceId);
        if (index < 0) {
            return;
        }
        traceList.remove(index);
    }

    public String getTraceId() {
        return TraceStashUtil.getTraceId(traceList);
    }

    public LinkedList<String> cloneTraceList() {
        return new LinkedList<String>(traceList);
    }

    /**
     * @hide
     */
    public LinkedList<String> getTraceList() {
        // Returns the live list, so callers see the stash's own contents and can change them,
        // unlike with cloneTraceList.
        return traceList;
    }

}
