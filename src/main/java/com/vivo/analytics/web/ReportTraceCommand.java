/*
 * Builds a TraceEvent from web JSON and queues it with VivoDataReport as a delayed trace event.
 * doParser reads event_id, the integer event_type and the params map, attaches preparams as pierce
 * parameters when present, and sets the intercept flag from isIntercept. doExcute then passes the
 * stored traceEvent on as it is.
 */
package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.analytics.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * <P> 上报一个web的Trace事件（延时上报）
 */
public class ReportTraceCommand extends BaseReportCommand {

    protected TraceEvent traceEvent;
    public ReportTraceCommand(Context context, OnCommandExcuteCallback onCommandExcuteCallback) {
        super(context, onCommandExcuteCallback);
    }

    /**
     * Returns null when the key is missing or not an object; otherwise it returns a map of string
     * values, which is empty for {}.
     */
    private static Map<String, String> parseParams(JSONObject jsonObject, String key){
        Map<String, String> properties = new HashMap<String, String>();
        JSONObject mapJson = JsonUtil.getJSONObject(key,jsonObject);
        if(mapJson == null) return null;
        Iterator<String> it = mapJson.keys();

        if(it == null) return null;

        while (it.hasNext()) {
            String mapKey = it.next();
            String mapValue = JsonUtil.getString(mapKey,mapJson,null);
            properties.put(mapKey,mapValue);
        }
        return properties;
    }


    @Override
    public void doExcute() {
        VivoDataReport.getInstance().onTraceDelayEvent(traceEvent);
    }

    @Override
    public void doParser(JSONObject json) {
        String eventId = JsonUtil.getString("event_id", json,null);
        int eventType = JsonUtil.getInt("event_type", json);

        Map<String, String> paramsMap = parseParams(json,"params");
        Map<String, String> preParamsMap = parseParams(json,"preparams");

        traceEvent = new TraceEvent(eventId,eventType,paramsMap);

        // Pierce parameters are set only for a non-empty map, so both a missing preparams key and
        // {"preparams":{}} leave them unset.
        if(preParamsMap != null && preParamsMap.size() > 0){
            traceEvent.setPierceParams(preParamsMap);
        }

        boolean isIntercept = JsonUtil.getBoolean("isIntercept",json,null);
        traceEvent.setInterceptPierce(isIntercept);
    }
}
