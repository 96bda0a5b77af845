/*
 * Reads tracing annotations on the intercepted object's class and turns a lifecycle event into a
 * TraceEvent for the report singleton. getPageId takes the id from TraceDelay, or else from
 * TraceImmediately. getPierceParams and getTraceParams read Map fields marked PierceParams or
 * TraceParams by reflection. uploadData joins these with the trace id, the InterceptPierce flag
 * and the cached pierce parameters of the pages named in the trace id, then picks the delayed or
 * immediate report path.
 */
package com.vivo.analytics.aop.UITrace;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.aop.InterceptPierce;
import com.vivo.analytics.aop.PierceParams;
import com.vivo.analytics.aop.TraceDelay;
import com.vivo.analytics.aop.TraceImmediately;
import com.vivo.analytics.aop.TraceParams;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.analytics.trace.TraceStash;
import com.vivo.analytics.util.LogUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;

public class TraceUtil {

    private static final String TAG = "TraceUtil";

    /**
     * 获取TraceImmediately或 TraceDelay 注解PageId参数
     */
    static String getPageId(JoinPoint joinPoint) {
        String pageId = "";
        if (joinPoint.getTarget().getClass().getAnnotation(TraceDelay.class) != null) {
            pageId = ((TraceDelay) (joinPoint.getTarget().getClass().getAnnotation(TraceDelay.class))).value();
        } else if (joinPoint.getTarget().getClass().getAnnotation(TraceImmediately.class) != null) {
            pageId = ((TraceImmediately) (joinPoint.getTarget().getClass().getAnnotation(TraceImmediately.class))).value();
        }
        return pageId;
    }

    /**
     * 获取PierceParams注解下的参数
     */
    static Map<String, String> getPierceParams(JoinPoint joinPoint) {
        Field[] fields = joinPoint.getTarget().getClass().getDeclaredFields();
        Map<String, String> pierceParams = null;
        for (Field field : fields) {
            try {
                if (null != field.getAnnotations()) {
                    if (field.isAnnotationPresent(PierceParams.class)) {
                        field.setAccessible(true);
                        pierceParams = (Map<String, String>) field.get(joinPoint.getThis());
                        LogUtil.i(TAG, "getPierceParams: " + pierceParams.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != pierceParams) {
            // Returning a copy keeps later changes to the event's map apart from the page's own
            // field map. When no marked field gave a map, the result is null.
            return new HashMap<>(pierceParams);
        }
        return null;
    }

    /**
     * 获取TraceParams注解下的参数
     */
    private static Map<String, String> getTraceParams(JoinPoint joinPoint) {
        Field[] fields = joinPoint.getTarget().getClass().getDeclaredFields();
        Map<String, String> params = null;
        for (Field field : fields) {
            try {
                if (null != field.getAnnotations()) {
                    if (field.isAnnotationPresent(TraceParams.class)) {
                        field.setAccessible(true);
                        params = (Map<String, String>) field.get(joinPoint.getThis());
                        LogUtil.i(TAG, "getTraceParams: " + params.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != params) {
            return new HashMap<>(params);
        }
        return null;
    }

    /**
     * 判断是否使用延迟上报日志
     */
    private static boolean isDelayTrace(JoinPoint joinPoint) {
        // Decides the report path: any TraceDelay annotation means delayed, and everything else is
        // reported immediately.
        return (joinPoint.getTarget().getClass().getAnnotation(TraceDelay.class) != null);
    }

    /**
     * 应用该处是否忽略向上部分参数穿透
     */
    private static boolean isInterceptPierce(JoinPoint joinPoint) {
        // False unless the class carries InterceptPierce, in which case its value is used. pageId
        // is read only for the log line.
        boolean interceptPierce = false;
        String pageId = TraceUtil.getPageId(joinPoint);
        if (joinPoint.getTarget().getClass().getAnnotation(InterceptPierce.class) != null) {
            interceptPierce = ((InterceptPierce) (joinPoint.getTarget().getClass().getAnnotation(InterceptPierce.class))).value();
        }
        LogUtil.i(TAG, "isInterceptPierce: " + pageId + "--isInterceptPierce:" + interceptPierce);
        return interceptPierce;
    }

    /**
     * 数据上报
     * 上报的数据 事件 + 参数 + traceId（应用血缘）  + 注解数据
     */
    static void uploadData(JoinPoint joinPoint, String pageId, String traceId) {

        // The constant 2 is passed unchanged to the TraceEvent constructor together with pageId
        // and the trace params.
        boolean isDelay = isDelayTrace(joinPoint);
        Map<String, String> traceParams = getTraceParams(joinPoint);
        Map<String, String> pierceParams = getPierceParams(joinPoint);
        TraceEvent traceEvent = new TraceEvent(pageId, 2, traceParams);
        traceEvent.setTraceId(traceId);
        //是否忽略部分参数穿透
        boolean isInterceptPierce = isInterceptPierce(joinPoint);
        traceEvent.setInterceptPierce(isInterceptPierce);

        //暂存的pierce-params
        Map<String, Map<String, String>> cachePierceParams = TraceStash.getPierceParamCache();

        //traceId 按 "-" 拆分出各页面id
        String[] traceIdArray = traceId.split("-");
        // Example: traceId "A-B-C" splits into A, B, C. A page id that itself contains '-' matches
        // no element.
        List<String> traceIdList = Arrays.asList(traceIdArray);
        int pageIndex = traceIdList.indexOf(String.valueOf(pageId));

        //在traceId中查找当前pageId的位置
        int interceptCount = pageIndex;
        // The loop finds the same first match as indexOf, so interceptCount equals pageIndex, or
        // -1 when pageId is not in the trace id.
        for (int i = 0; i < traceIdArray.length; i++) {
            String tmpStr = traceIdArray[i];
            if (pageId.equals(tmpStr)) {
                interceptCount = i;
                break;
            }
        }

        Map<String, String> resultPierceParams = new HashMap<>();
        // Cached pierce parameters are merged only when InterceptPierce is true and the cache
        // exists. Otherwise no committed pierce map is set on the event.
        if (isInterceptPierce && cachePierceParams != null) {
            for (String key : traceIdList) {
                //缓存获取当前页面穿透的参数
                LogUtil.i(TAG, "initPierceParams  pageId: " + key);
                Map<String, String> pageParams = cachePierceParams.get(key);
                if (pageParams != null) {
                    //根据参数带binds
                    int keyIndex = traceIdList.indexOf(key);
                    LogUtil.i(TAG, "initPierceParams  pageId: " + key + " --pierceIndex:" + keyIndex + " --interceptIndex:" + interceptCount);
                    StringBuilder binds = new StringBuilder();
                    //位于当前页面之前的页面，按距离在参数名前加@
                    if (keyIndex != -1 && keyIndex < interceptCount) {
                        // Example: traceId "A-B-C" with pageId "C" gives interceptCount 2, so A's
                        // keys get "@@", B's get "@", and C's get none. If pageId is absent (-1),
                        // no key gets a prefix. A repeated id uses its first position.
                        for (int i = 0; i < (interceptCount - keyIndex); i++) {
                            binds.append("@");
                        }
                    }
                    String prefix = binds.toString();

                    for (Map.Entry<String, String> entry : pageParams.entrySet()) {
                        // Prefixed keys that collide are overwritten in trace id order. For
                        // example, pages at or after the current one have no prefix, so the later
                        // page's value wins for a shared key.
                        resultPierceParams.put(prefix + entry.getKey(), entry.getValue());
                    }
                }
            }
            LogUtil.i(TAG, "uploadData: " + resultPierceParams.toString());
            traceEvent.setCommitPierceParams(resultPierceParams);
        }

        if (null != pierceParams) {
            // The page's own pierce map is attached apart from the merged committed map, and only
            // when it is non-null.
            traceEvent.setPierceParams(pierceParams);
        }

        if (isDelay) {
            // Delayed and immediate events go to separate methods of the report singleton, chosen
            // only by the TraceDelay annotation.
            VivoDataReport.getInstance().onTraceDelayEvent(traceEvent);
        } else {
            VivoDataReport.getInstance().onTraceImediateEvent(traceEvent);
        }

        LogUtil.i(TAG, "uploadData pageId:" + pageId + " -traceId:" + traceId);

    }

}
