/*
 * Turns an event sent from a web page into a SingleEvent and passes it to VivoDataReport for
 * delayed reporting. doParser must run before doExcute. It builds the event from event_id,
 * start_time, duration and every entry of the nested params object. If parsing never produced an
 * event, doExcute only logs an error and reports nothing.
 */
package com.vivo.analytics.web;

import android.content.Context;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.util.JsonUtil;
import com.vivo.analytics.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 延时上报的命令：把Web发来的JSON事件数据解析成SingleEvent并延时上报
 * <p/>
 */

public class ReportSingleDelayCommand extends BaseReportCommand {

    /** 日志标签 **/
    private static final String         TAG = "ReportSingleDelayCommand";
    /**
     * 上报的时候的一个VO对象
     */
    private SingleEvent singleEvent;

    private ReportSingleDelayCommand(Context context,
                                     OnCommandExcuteCallback onCommandExcuteCallback) {
        super(context, onCommandExcuteCallback);

        LogUtil.i(TAG, "ReportSingleDelayCommand() enter");

    }

    @Override
    public void doExcute() {
        // Null both when doParser has not run and when it returned early because the JSON or its
        // params object was missing.
        if (null == singleEvent) {
            LogUtil.e(TAG, "doExcute(),mSingleData is null .....");
            return;
        }

        VivoDataReport.getInstance().onSingleDelayEvent(singleEvent);
    }

    @Override
    public void doParser(JSONObject json) {
        if (null == json) {
            return;
        }

        String eventId = JsonUtil.getString("event_id", json, null);
        String starttime = JsonUtil.getString("start_time", json, null);
        String duration = JsonUtil.getString("duration", json, null);
        
        Map<String, String> properties = new HashMap<String, String>();
        JSONObject params = JsonUtil.getJSONObject("params", json);
        Iterator<String> it = null;
        if(params != null){
            it = params.keys();
        }
        // A JSON without a params object leaves singleEvent unset, even when event_id is present,
        // so no delayed event is reported for it.
        if (it == null) {
            return;
        }
        while (it.hasNext()) {
            String key = it.next();
            // Every parameter is read as a string; for example, {"params":{"a":"1","b":"x"}} gives
            // the map {a=1, b=x}.
            String value = JsonUtil.getString(key, params, null);

            properties.put(key, value);
        }

        this.singleEvent = new SingleEvent(eventId, starttime, duration, properties);
    }

}
