/*
 * Tracks androidx fragments whose visibility is set through setUserVisibleHint, keeping
 * ViewPagerTraceStash alongside TraceStash. A hint of true pushes the page onto both stashes. A
 * change from visible to hidden uploads an event with TraceStash's trace id. onDetach uploads with
 * ViewPagerTraceStash's trace id only when the page is last there, then clears that stash. Every
 * detach removes the page from TraceStash.
 */
package com.vivo.analytics.aop.UITrace;

import androidx.fragment.app.Fragment;

import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.trace.ViewPagerTraceStash;
import com.vivo.analytics.util.LogUtil;

import org.aspectj.lang.JoinPoint;

/**
 * Description： 支持库Fragment的setUserVisibleHint()和onDetach()
 */
public class FragmentV4Trace {
    private static final String TAG = "FragmentV4Trace";

    static void trace(JoinPoint joinPoint) {
        if (joinPoint.getSignature().getName().equals("setUserVisibleHint")) {
            traceFragmentUserVisible(joinPoint);
        } else if (joinPoint.getSignature().getName().equals("onDetach")) {
            traceFragmentV4Detach(joinPoint);
        }
    }


    /**
     * The hint argument is read from the first intercepted argument and compared with the
     * fragment's previous state from getUserVisibleHint().
     */
    private static void traceFragmentUserVisible(JoinPoint joinPoint) {
        Fragment fragment = (Fragment) joinPoint.getTarget();
        // args[0] is the boolean passed to setUserVisibleHint, unboxed here.
        boolean isVisibleToUser = (Boolean) joinPoint.getArgs()[0];
        boolean isBeforeUserVisible = fragment.getUserVisibleHint();
        String pageId = TraceUtil.getPageId(joinPoint);

        if (isVisibleToUser) {
            //pageId is visible
            if (ViewPagerTraceStash.getInstance().isEmpty()) {
                // The pager stash is seeded from TraceStash's list only when empty, so the first
                // visible page after a clear starts from the pages already tracked.
                ViewPagerTraceStash.getInstance().init(TraceStash.getInstance().getTraceList());
            }
            TraceStash.getInstance().add(pageId);
            ViewPagerTraceStash.getInstance().add(pageId);
            LogUtil.i(TAG, "traceFragmentUserVisible:page visible" + joinPoint.getTarget().getClass().getName()
                    + "-pageId:" + pageId);
        }
        // Only a change from true to false reports. Old true and new false uploads, old false and
        // new false does nothing, and a true hint never uploads. The page is not removed from
        // TraceStash here.
        if (isBeforeUserVisible && !isVisibleToUser) {
            //pageId is invisible and report data once
            LogUtil.i(TAG, "traceFragmentUserVisible: page invisible");
            TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
            TraceUtil.uploadData(joinPoint, pageId, TraceStash.getInstance().getTraceId());
        }
    }

    /**
     * Fragment生命周期 统计的切面函数
     */
    private static void traceFragmentV4Detach(JoinPoint joinPoint) {
        String pageId = TraceUtil.getPageId(joinPoint);
        // Only the page that is last in ViewPagerTraceStash reports on detach, using that stash's
        // trace id. The stash is cleared afterwards, so the next visible page seeds it again.
        if (ViewPagerTraceStash.getInstance().isLast(pageId)) {
            LogUtil.i(TAG, "traceFragmentV4Detach:" + joinPoint.getTarget().getClass().getName()
                    + "-pageId:" + pageId);
            TraceStash.cachePierceParams(pageId, TraceUtil.getPierceParams(joinPoint));
            TraceUtil.uploadData(joinPoint, pageId, ViewPagerTraceStash.getInstance().getTraceId());
            ViewPagerTraceStash.getInstance().clear();
        }
        // Runs on every detach, whether or not an upload happened above.
        TraceStash.getInstance().remove(pageId);
    }


}
