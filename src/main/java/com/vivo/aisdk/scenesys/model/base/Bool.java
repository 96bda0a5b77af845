/*
 * Scene result that carries one boolean, read from the response data under a key the caller passes
 * in.
 */
package com.vivo.aisdk.scenesys.model.base;

import com.vivo.aisdk.scenesys.utils.JsonUtils;
import com.vivo.aisdk.scenesys.model.ApiResponse;

import org.json.JSONObject;

public class Bool extends ISceneResult {
    private boolean value;

    /**
     * Parses inside its own constructor instead of through parseData, because the implicit super()
     * never sees the response. Non-200 codes leave value false, and optBoolean also reads a
     * missing key as false.
     */
    public Bool(ApiResponse response, String key) {
        if (response == null) {
            resultCode = 80102;
            msg = "RESPONSE HAS NO Result";
            return;
        }
        resultCode = response.getCode();
        msg = response.getMsg();
        if (resultCode == 200) {
            JSONObject jsonObject = JsonUtils.toJsonObject(response.getData());
            if (jsonObject != null) {
                value = jsonObject.optBoolean(key);
            } else {
                resultCode = 80102;
                msg = "service data parse result null";
                value = false;
            }
        }
    }

    @Override
    public void parseData(JSONObject jsonData) {

    }

    public boolean value() {
        return value;
    }
}
