/*
 * Parses a web-page event into a SingleEvent and hands it to VivoDataReport for immediate
 * reporting. The JSON's event_id, start_time and duration, plus each key of its params object,
 * become the event's fields and property map. doExcute depends on doParser having produced an
 * event first; if none exists, it logs an error and returns without reporting.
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
 * 立即上报的命令：把Web发来的JSON事件数据解析成SingleEvent并立即上报
 * <p/>
 */

public class ReportSingleImmeCommand extends BaseReportCommand {

    /**
     * 标识该commond 日志头
     **/
    private static final String TAG = "ReportSingleImmeCommand";

    /**
     * 上报的时候的一个VO对象
     */

    private SingleEvent singleEvent;

    private ReportSingleImmeCommand(Context context,
            OnCommandExcuteCallback onCommandExcuteCallback) {
        super(context, onCommandExcuteCallback);

        LogUtil.i(TAG, "ReportSingleImmeCommand() enter");

    }

    @Override
    public void doExcute() {
        // No event exists if doParser was skipped, got null JSON, or found no params object.
        if (null == singleEvent) {
            LogUtil.e(TAG, "doExcute(),mSingleData is null .....");
            return;
        }

        VivoDataReport.getInstance().onSingleImmediateEvent(singleEvent);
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
        if (params != null) {
            it = params.keys();
        }
        // Without a params object, parsing stops before the event is built, so the other fields
        // read above are discarded.
        if (it == null) {
            return;
        }
        while (it.hasNext()) {
            String key = it.next();
            // Values are taken as strings; for example, params {"page":"home"} yields properties
            // {page=home}.
            String value = JsonUtil.getString(key, params, null);

            properties.put(key, value);
        }

        this.singleEvent = new SingleEvent(eventId, starttime, duration, properties);
    }

}
