/*
 * Event with the fixed id 302 whose payload is the level given at construction, written as a
 * one-field JSON object, e.g. level 3 gives {"level":3}.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换异地城市
 */
public class DiffCityChangedEvent extends Event {
    private int level;

    public DiffCityChangedEvent(int level) {
        this.level = level;
    }

    public DiffCityChangedEvent(int level, boolean isMock) {
        super(isMock);
        this.level = level;
    }

    @Override
    public int getEventId() {
        return 302;
    }

    @Override
    public String getDataJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("level", level);
        } catch (JSONException e) {
            // If put fails, the error is only logged and the object is still serialized, so the
            // caller gets "{}" rather than null.
            LogUtils.e("DiffCityChangedEvent", "getData json error " + e);
        }
        return jsonObj.toString();
    }
}
