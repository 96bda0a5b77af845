/*
 * Base for scene results. The response constructor copies the code and message, sets 80102 for a
 * null response or data that cannot be parsed, and passes the parsed data to the subclass only
 * when the code is 200.
 */
package com.vivo.aisdk.scenesys.model.base;

import com.vivo.aisdk.scenesys.utils.JsonUtils;
import com.vivo.aisdk.scenesys.model.ApiResponse;

import org.json.JSONObject;

public abstract class ISceneResult {
    protected String msg;
    protected int resultCode;

    public ISceneResult() {
    }

    public String getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public ISceneResult(ApiResponse response) {
        if (response == null) {
            resultCode = 80102;
            msg = "RESPONSE HAS NO Result";
            return;
        }
        resultCode = response.getCode();
        msg = response.getMsg();
        if (resultCode == 200) {
            JSONObject jsonObject = JsonUtils.toJsonObject(response.getData());
            if (jsonObject == null) {
                resultCode = 80102;
                msg = "service data parse result null";
            } else {
                parseData(jsonObject);
            }
        }
    }

    /**
     * Called from the superclass constructor before subclass field initializers run, so any field
     * with an initializer is overwritten after parseData returns.
     */
    public abstract void parseData(JSONObject jsonObj);
}
