/*
 * Tracks views through window attach and detach. Attach pushes the page id onto TraceStash. Detach
 * caches the view's pierce parameters, uploads an event with the stash's current trace id and then
 * removes the page from TraceStash.
 */
package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import org.aspectj.lang.JoinPoint;

public class ViewTrace {
    private static final String TAG = "ViewTrace";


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
        // The cache is filled before uploadData runs, because uploadData reads the shared cache
        // for every page named in the trace id.
        TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
        traceId = TraceStash.getInstance().getTraceId();
        // The upload happens before removal, so the trace id read above still includes this view.
        TraceUtil.uploadData(joinPoint, pageId, traceId);
        TraceStash.getInstance().remove(pageId);
        TraceStash.getInstance().remove(pageId);
    }
}
