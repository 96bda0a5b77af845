package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import org.a.a.a;

public class ViewTrace {
    private static final String TAG = "ViewTrace";


    static void trace(a joinPoint) {
        // Only window attach and detach are traced for views.
        if (joinPoint.d().a().equals("onAttachedToWindow")) {
            traceOnAttached(joinPoint);
        } else if (joinPoint.d().a().equals("onDetachedFromWindow")) {
            traceOnDetached(joinPoint);
        }
    }

    private static void traceOnAttached(a joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        TraceStash.getInstance().add(pageId);
        LogUtil.i(TAG, "traceOnAttached:" + joinPoint.b().getClass().getName() + "---traceId:" + pageId);
    }

    private static void traceOnDetached(a joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        String traceId;
        LogUtil.i(TAG, "traceOnDetached:" + joinPoint.b().getClass().getSimpleName() + "--pageId:" + pageId);
        // Cache before upload so this view's own pierce params are included.
        TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
        traceId = TraceStash.getInstance().getTraceId();
        TraceUtil.uploadData(joinPoint, pageId, traceId);
        // Remove runs after upload so the view's id stays in the uploaded traceId.
        TraceStash.getInstance().remove(pageId);
        TraceStash.getInstance().remove(pageId);
    }
}
