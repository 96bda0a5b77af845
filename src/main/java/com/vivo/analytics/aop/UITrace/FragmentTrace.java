/*
 * Tracks platform fragments by their view lifecycle, keeping FragmentTraceStash alongside
 * TraceStash. onCreateView pushes the page onto both, seeding FragmentTraceStash from TraceStash's
 * list when it is empty. onDestroyView uploads with TraceStash's trace id when the page is last
 * there. Otherwise it uses FragmentTraceStash's trace id and clears that stash.
 */
package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.trace.FragmentTraceStash;
import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import org.aspectj.lang.JoinPoint;

public class FragmentTrace {
    private static final String TAG = "FragmentTrace";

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
        // FragmentTraceStash is seeded only when empty, so the first fragment after a clear starts
        // from the pages TraceStash already holds before its own id is added.
        if (FragmentTraceStash.getInstance().isEmpty()) {
            FragmentTraceStash.getInstance().init(TraceStash.getInstance().getTraceList());
        }
        FragmentTraceStash.getInstance().add(pageId);
        LogUtil.i(TAG, "traceOnCreateView:" + joinPoint.getTarget().getClass().getSimpleName() + "---traceId:" + pageId);
    }


    private static void traceOnDestroyView(JoinPoint joinPoint) {
        LogUtil.i(TAG, "traceOnDestroyView: " + joinPoint.getTarget().getClass().getSimpleName());
        String pageId = TraceUtil.getPageId(joinPoint);
        String traceId;
        if (!TraceStash.getInstance().isLast(pageId)) {
            //不在栈顶时，traceId要带上其他中间页面Fragment的id
            traceId = FragmentTraceStash.getInstance().getTraceId();
            //清空数据
            FragmentTraceStash.getInstance().clear();
        } else {
            // When the page is last in TraceStash, FragmentTraceStash is left as is and keeps its
            // entries for later fragments.
            traceId = TraceStash.getInstance().getTraceId();
        }

        // Pierce parameters are cached after the trace id is chosen but before uploadData reads
        // the shared cache.
        TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
        LogUtil.i(TAG, "traceOnDestroyView:" + joinPoint.getTarget().getClass().getSimpleName() + "--pageId:" + pageId);
        TraceUtil.uploadData(joinPoint, pageId, traceId);
        // The page always leaves TraceStash after the upload, whichever branch chose the trace id.
        TraceStash.getInstance().remove(pageId);
    }
}
