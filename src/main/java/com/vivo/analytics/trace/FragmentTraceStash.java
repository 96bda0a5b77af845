/*
 * Process-wide singleton holding the trace ids for fragments, with add and id lookup delegated to
 * TraceStashUtil, and with clear and init to empty the list and restore it from a copy.
 */
package com.vivo.analytics.trace;

import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;

import java.util.LinkedList;

/**
 * @hide
 */
@NoPorGuard
public class FragmentTraceStash {
    /**
     * The field is static but is assigned by the private constructor and replaced by init, so
     * there is a single shared list.
     */
    private static LinkedList<String> traceList;

    private static final class FragmentTraceStashHolder {
        private static final FragmentTraceStash INSTANCE = new FragmentTraceStash();
    }

    private FragmentTraceStash() {
        traceList = new LinkedList<String>();
    }

    public static FragmentTraceStash getInstance() {
        return FragmentTraceStashHolder.INSTANCE;
    }

    public boolean isEmpty() {
        return traceList.isEmpty();
    }

    public synchronized void add(String trace) {
        // Null and empty ids are dropped.
        if (TextUtils.isEmpty(trace))
            return;
        TraceStashUtil.add(traceList, trace);
    }

    public String getTraceId() {
        return TraceStashUtil.getTraceId(traceList);
    }

    public void clear() {
        traceList.clear();
    }

    public void init(LinkedList<String> traceList) {
        // Copies the argument, so later changes to the caller's list do not reach this stash.
        this.traceList = new LinkedList<String>(traceList);
    }
}
