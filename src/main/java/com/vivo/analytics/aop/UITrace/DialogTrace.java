/*
 * Tracks dialogs through window attach and detach. Attach pushes the page id onto the shared
 * TraceStash. Detach caches the dialog's pierce parameters, uploads an event with the stash's
 * current trace id and then removes the page.
 */
package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import org.aspectj.lang.JoinPoint;

public class DialogTrace {

    private static final String TAG = "DialogTrace";

    static void trace(JoinPoint joinPoint) {
        if (joinPoint.getSignature().getName().equals("onAttachedToWindow")) {
            traceOnAttached(joinPoint);
        } else if (joinPoint.getSignature().getName().equals("onDetachedFromWindow")) {
            traceOnDetached(joinPoint);
        }
    }

    private static void traceOnAttached(JoinPoint joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        TraceStash.getInstance().add(pageId);
        LogUtil.i(TAG, "traceOnAttached:" + joinPoint.getTarget().getClass().getName() + "---traceId:" + pageId);
    }

    private static void traceOnDetached(JoinPoint joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        String traceId;
        LogUtil.i(TAG, "traceOnDetached:" + joinPoint.getTarget().getClass().getSimpleName() + "--pageId:" + pageId);
        // The cache is filled before uploadData runs, so the cache lookup for the pages in the
        // trace id can include this dialog's own parameters.
        TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
        traceId = TraceStash.getInstance().getTraceId();
        TraceUtil.uploadData(joinPoint, pageId, traceId);
        // Removal happens last, so the trace id read above still covers this dialog.
        TraceStash.getInstance().remove(pageId);
    }
}
