/*
 * Reads a time of day as hour and minute, plus an overDay flag, from a response's data object.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.scenesys.model.base.TimePair;

import org.json.JSONObject;

/**
 * 睡眠唤醒时间返回
 */
public class WakeSleepInfo extends ISceneResult {
    private TimePair time;
    private boolean overDay;

    public WakeSleepInfo(ApiResponse response) {
        super(response);
    }


    public TimePair getTime() {
        return time;
    }

    public boolean isOverDay() {
        return overDay;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        int hour = dataJson.optInt("hour", -1);
        int minute = dataJson.optInt("minute", -1);
        // -1 marks a missing hour or minute; overDay is read only when both are present, else it
        // keeps its prior value, and the TimePair is built anyway, e.g. {"hour":7} gives
        // TimePair(7, -1).
        if (hour != -1 && minute != -1) {
            overDay = dataJson.optInt("overDay", 0) == 1;
        }
        time = new TimePair(hour, minute);
    }
}
