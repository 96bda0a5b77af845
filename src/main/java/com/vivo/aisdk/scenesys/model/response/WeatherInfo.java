/*
 * Reads a sunrise or sunset time from a response, picking the key by the "type" field, and parses
 * it with the pattern yyyy-MM-dd HH:mm into a TimePair.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;
import com.vivo.aisdk.scenesys.model.base.TimePair;

import org.json.JSONObject;

/**
 * 日出日落返回
 */
public class WeatherInfo extends ISceneResult {
    private final int SUNRISE = 0;
    private final int SUNSET = 1;
    private TimePair time;

    public WeatherInfo(ApiResponse response) {
        super(response);
    }

    public TimePair getTime() {
        return time;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        int type = dataJson.optInt("type", -1);
        String value;
        // Only type 0 selects sunrise; 1, a missing type read as -1, or any other value falls
        // through to sunset.
        if (type == SUNRISE) {
            value = dataJson.optString("sunrise", null);
        } else {
            // sunset
            value = dataJson.optString("sunset", null);
        }
        time = SceneHelper.parseTimePair(value, "yyyy-MM-dd HH:mm");
        // A failed parse overrides the inherited resultCode and msg with code 80102, so the result
        // reads as failed.
        if (time == null) {
            resultCode = 80102;
            msg = "service data parse time is null ";
        }
    }
}
