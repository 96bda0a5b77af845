package com.vivo.analytics.trace;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * Keeps a stack of trace ids: the most recent one is the current trace.
 */
final class TraceStashUtil {

    private TraceStashUtil() {
    }

    /**
     * Puts the id on top; an id already in the list moves to the top instead of appearing twice.
     */
    static void add(LinkedList<String> traceList, String traceId) {
        // A null list or an empty id is ignored.
        if (traceList == null || TextUtils.isEmpty(traceId)) {
            return;
        }
        // Removing the earlier copy first keeps each id once, ordered by its latest add.
        traceList.remove(traceId);
        traceList.addLast(traceId);
    }

    /**
     * The top id, null for an empty list.
     */
    static String getTraceId(LinkedList<String> traceList) {
        if (traceList == null || traceList.isEmpty()) {
            return null;
        }
        // The last element is the top, the current trace.
        return traceList.getLast();
    }
}
