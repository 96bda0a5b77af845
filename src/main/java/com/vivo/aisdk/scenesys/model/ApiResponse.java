package com.vivo.aisdk.scenesys.model;

import android.text.TextUtils;

import com.vivo.aisdk.scenesys.base.SceneSysConstant;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scene service's answer to an api request: the api type, a code (200 success, 2 queued, 80xxx
 * SDK-side failures, others from the service), a message and the data as JSON text. Read from the
 * service's JSON reply with the keys of SceneSysConstant.ApiResponseKey.
 */
public class ApiResponse {
    private static final String TAG = "ApiResponse";

    private String apiType;
    private int code;
    private String msg;
    private String data;

    public ApiResponse() {
    }

    /** Parses the service's reply; a reply that is empty or not JSON leaves the api type null. */
    public ApiResponse(String json) {
        // Empty input leaves code 0 and apiType, msg and data null.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // The null fallback keeps a missing key null rather than "".
            this.apiType = object.optString(SceneSysConstant.ApiResponseKey.API_TYPE, null);
            // A missing or non-numeric code gives 0.
            this.code = object.optInt(SceneSysConstant.ApiResponseKey.CODE);
            this.msg = object.optString(SceneSysConstant.ApiResponseKey.MSG, null);
            // data is kept as JSON text whatever its type. An object, array or number becomes its
            // JSON string.
            this.data = object.has(SceneSysConstant.ApiResponseKey.DATA)
                    ? object.get(SceneSysConstant.ApiResponseKey.DATA).toString() : null;
        } catch (JSONException e) {
            // Invalid JSON fails before any field is set, so all of them keep their defaults.
            LogUtils.e(TAG, "parse response error: " + json, e);
        }
    }

    /**
     * Sets the code that the service gave for an asynchronous request: 200 it was accepted, 401
     * the service is not ready; any other code is an error of the service.
     */
    public static void handleResponseCode(int code, ApiResponse response) {
        if (response == null) {
            return;
        }
        // The code given replaces any parsed code, and the message is set from it.
        response.setCode(code);
        if (code == 200) {
            response.setMsg("request success");
        } else if (code == 401) {
            response.setMsg("remote service not ready");
        } else {
            response.setMsg("remote service request error, code = " + code);
        }
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{apiType='" + apiType + "', code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
