/*
 * Event with the fixed id 301 whose payload is the level given at construction, written as a
 * one-field JSON object, e.g. level 2 gives {"level":2}.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换城市事件
 */
public class CityChangedEvent extends Event {
    private int level;

    public CityChangedEvent(int level) {
        this.level = level;
    }

    public CityChangedEvent(int level, boolean isMock) {
        super(isMock);
        this.level = level;
    }

    @Override
    public int getEventId() {
        return 301;
    }

    @Override
    public String getDataJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("level", level);
        } catch (JSONException e) {
            // If put fails, the error is only logged and the object is still serialized, so the
            // caller gets "{}" rather than null.
            LogUtils.e("CityChangedEvent", "getData json error " + e);
        }
        return jsonObj.toString();
    }
}
