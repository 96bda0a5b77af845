/*
 * Result that keeps the whole data object of a response as raw JSON text; parseData stores its
 * string form and getAppPredictData hands it back unparsed, or null before parseData runs.
 */
package com.vivo.aisdk.scenesys.model.response;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.ISceneResult;

import org.json.JSONObject;

public class AppPredictInfo extends ISceneResult {
    private static final String TAG = "AppPredictInfo";

    private String jsonData;

    public AppPredictInfo(ApiResponse response) {
        super(response);
    }

    public String getAppPredictData() {
        return jsonData;
    }

    @Override
    public void parseData(JSONObject dataJson) {
        jsonData = dataJson.toString();
    }
}
