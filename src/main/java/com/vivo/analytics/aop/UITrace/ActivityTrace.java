/*
 * Records activity lifecycle calls caught by the aspect, keeping page ids in the shared
 * TraceStash. onResume pushes the page id, and onPause caches the page's pierce parameters under
 * that id. onDestroy builds a trace id from the stash, uploads the event through TraceUtil and
 * then removes the page. The upload reads pierce parameters cached by earlier onPause calls, so
 * the resume, pause, destroy order matters.
 */
package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import org.aspectj.lang.JoinPoint;

/**
 * Description： 页面的生命函数会触发此切面
 */
public class ActivityTrace {
    private static final String TAG = "ActivityTrace";

    /**
     * 页面生命周期 统计的切面函数
     */
    static void trace(JoinPoint joinPoint) {
        if (joinPoint.getSignature().getName().equals("onResume")) {
            traceOnResume(joinPoint);
        } else if (joinPoint.getSignature().getName().equals("onPause")) {
            traceOnPause(joinPoint);
        } else if (joinPoint.getSignature().getName().equals("onDestroy")) {
            traceOnDestroy(joinPoint);
        }
    }

    private static void traceOnDestroy(JoinPoint joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        LogUtil.i(TAG, "traceOnDestroy:" + joinPoint.getTarget().getClass().getSimpleName()
                + "--pageId:" + pageId);
        String traceId = TraceStash.getInstance().getTraceId();
        //当前页面不在栈顶时，把它拼接到traceId后
        if (!TraceStash.getInstance().isLast(pageId)) {
            // Example: with a stash trace id of "A-B" and pageId "C" not last, the uploaded trace
            // id becomes "A-B-C", so uploadData can place this page after the pages on top of it.
            traceId = traceId + "-" + pageId;
        }

        TraceUtil.uploadData(joinPoint, pageId, traceId);
        // The page is removed only after its trace id has been read and uploaded, so the upload
        // sees the stash as it was while the page was still present.
        TraceStash.getInstance().remove(pageId);
    }

    private static void traceOnPause(JoinPoint joinPoint) {
        LogUtil.i(TAG, "traceOnPause: ");
        String pageId = TraceUtil.getPageId(joinPoint);
        TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
    }

    private static void traceOnResume(JoinPoint joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        TraceStash.getInstance().add(pageId);
        LogUtil.i(TAG, "traceOnResume:" + joinPoint.getTarget().getClass().getName() + "-traceId:" + pageId);
    }

}
