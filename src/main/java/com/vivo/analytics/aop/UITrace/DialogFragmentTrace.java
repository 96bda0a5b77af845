/*
 * Tracks dialog fragments, from the platform or androidx, by their view lifecycle. onCreateView
 * pushes the page id onto the shared TraceStash. onDestroyView caches the fragment's pierce
 * parameters, uploads an event with the stash's current trace id and then removes the page.
 */
package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import org.aspectj.lang.JoinPoint;

public class DialogFragmentTrace {

    private static final String TAG = "DialogFragmentTrace";

    static void trace(JoinPoint joinPoint) {
        if (joinPoint.getSignature().getName().equals("onCreateView")) {
            traceOnCreateView(joinPoint);
        } else if (joinPoint.getSignature().getName().equals("onDestroyView")) {
            traceOnDestroyView(joinPoint);
        }
    }

    private static void traceOnCreateView(JoinPoint joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        TraceStash.getInstance().add(pageId);
        LogUtil.i(TAG, "traceOnCreateView:" + joinPoint.getTarget().getClass().getSimpleName() + "---traceId:" + pageId);
    }

    private static void traceOnDestroyView(JoinPoint joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        String traceId;
        LogUtil.i(TAG, "traceOnDestroyView :" + joinPoint.getTarget().getClass().getSimpleName() + "--pageId:" + pageId);
        // Caching comes before uploadData, which reads the same cache through
        // TraceStash.getPierceParamCache when it builds the committed pierce map.
        TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
        traceId = TraceStash.getInstance().getTraceId();
        TraceUtil.uploadData(joinPoint, pageId, traceId);
        // Removal follows the upload, because the trace id above was read while this page was
        // still in the stash.
        TraceStash.getInstance().remove(pageId);
    }
}
