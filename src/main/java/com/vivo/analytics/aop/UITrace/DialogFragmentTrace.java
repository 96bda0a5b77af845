package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import org.a.a.a;

public class DialogFragmentTrace {

    private static final String TAG = "DialogFragmentTrace";

    static void trace(a joinPoint) {
        // Only onCreateView and onDestroyView are handled; other method names are ignored.
        if (joinPoint.d().a().equals("onCreateView")) {
            traceOnCreateView(joinPoint);
        } else if (joinPoint.d().a().equals("onDestroyView")) {
            traceOnDestroyView(joinPoint);
        }
    }

    private static void traceOnCreateView(a joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        TraceStash.getInstance().add(pageId);
        LogUtil.i(TAG, "traceOnCreateView:" + joinPoint.b().getClass().getSimpleName() + "---traceId:" + pageId);
    }

    private static void traceOnDestroyView(a joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        String traceId;
        LogUtil.i(TAG, "traceOnDestroyView :" + joinPoint.b().getClass().getSimpleName() + "--pageId:" + pageId);
        // Params are cached before upload so uploadData can find this page's own entry in the
        // pierce cache.
        TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
        traceId = TraceStash.getInstance().getTraceId();
        TraceUtil.uploadData(joinPoint, pageId, traceId);
        // Removing after upload keeps this page inside the traceId that was just sent.
        TraceStash.getInstance().remove(pageId);
    }
}
