/*
 * Singleton list of trace ids for ViewPager pages that behaves like the fragment stash and adds
 * isLast, which reports whether an id equals the list's last entry.
 */
package com.vivo.analytics.trace;

import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;

import java.util.LinkedList;

/**
 * ViewPager的trace-id队列<br/>
 * 与{@link com.vivo.analytics.trace.FragmentTraceStash}相同，另提供isLast<br/>
 * 可用clear清空队列，用init还原队列
 * @hide
 */
@NoPorGuard
public class ViewPagerTraceStash {
    /**
     * Static, set by the private constructor and replaced by init.
     */
    private static LinkedList<String> traceList;

    private static final class ViewPagerTraceStashHolder {
        private static final ViewPagerTraceStash INSTANCE = new ViewPagerTraceStash();
    }

    private ViewPagerTraceStash() {
        traceList = new LinkedList<String>();
    }

    public static ViewPagerTraceStash getInstance() {
        return ViewPagerTraceStashHolder.INSTANCE;
    }

    /**
     * 判断trace-id是否是最后一个
     */
    public boolean isLast(String traceId) {

        // Checked first because getLast throws on an empty LinkedList.
        if (traceList.isEmpty()) {
            return false;
        }

        if (traceId.equals(traceList.getLast())) {
            return true;
        }

        return false;
    }

    public boolean isEmpty() {
        return traceList.isEmpty();
    }

    public synchronized void add(String trace) {
        // Null and empty ids are skipped.
        if (TextUtils.isEmpty(trace))
            return;

        TraceStashUtil.add(traceList, trace);
    }

    public String getTraceId() {
        return TraceStashUtil.getTraceId(traceList);
    }

    public void clear() {
        // Empties the shared list in place.
        traceList.clear();
    }

    public void init(LinkedList<String> traceList) {
        // Copies the given list, so the stash and the caller's list change independently
        // afterwards.
        this.traceList = new LinkedList<String>(traceList);
    }

}
