/*
 * Carries a service call's status code, message and a JSON text form of the result. A result is
 * built either from a code and message pair, kept as given, or from a Bundle. For a Bundle,
 * bundleToJson folds every key into one JSON object and sets code and msg as side effects.
 * toJsonString then returns that text exactly as it was built at construction.
 */
package com.vivo.aisdk.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiResult {
    private static final String TAG = "ApiResult";

    private static final String CODE = "code";
    private static final String DATA = "data";
    private static final String MSG = "msg";

    /**
     * Starts at -1, so a Bundle without a code key keeps this value and its message takes the
     * error form.
     */
    protected int code = -1;
    protected String jsonData;
    protected String msg;


    public ApiResult() {

    }

    /**
     * Keeps code unmapped, unlike the Bundle path, and builds jsonData with only the code and msg
     * entries.
     */
    public ApiResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CODE, code);
            jsonObject.put(MSG, msg);
        } catch (JSONException e) {
            //ignore
        }
        this.jsonData = jsonObject.toString();
    }

    /**
     * code and msg are filled in by bundleToJson; for a null bundle jsonData stays null, code
     * stays -1 and msg stays null.
     */
    public ApiResult(Bundle bundle) {
        try {
            this.jsonData = bundleToJson(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses any service code to two values: 0 becomes 200, and anything else becomes 400,
     * including the -1 used for a missing code.
     */
    public static int parseErrorCode(int code) {
        return code == 0 ? 200 : 400;
    }

    /**
     * Walks each bundle key once, in the bundle's own key order, writing into a fresh object. code
     * is mapped through parseErrorCode and msg is copied. jsonData and bulkJsonData both land
     * under data, and whichever is visited later wins. Any other value is wrapped as it is.
     */
    public String bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonData = new JSONObject();
        Set<String> keys = bundle.keySet();

        String errorMsg=null;
        int originCode = -1;
        try {
            for (String key : keys) {
                if (CODE.equals(key)) {
                    originCode = bundle.getInt(key, -1);
                    code = parseErrorCode(originCode);
                    jsonData.put(key, code);
                } else if (MSG.equals(key)) {
                    errorMsg = bundle.getString(key, null);
                    jsonData.put(key, errorMsg);
                } else if ("jsonData".equals(key)) {
                    // The text may parse to an object or an array; any other value, such as a bare
                    // string or number, adds no data entry.
                    String optDataStr = bundle.getString(key, null);
                    if (!TextUtils.isEmpty(optDataStr)) {
                        JSONTokener jsonTokener = new JSONTokener(optDataStr);
                        Object optData = jsonTokener.nextValue();
                        if (optData instanceof JSONObject) {
                            jsonData.put(DATA, (JSONObject) optData);
                        } else if (optData instanceof JSONArray) {
                            jsonData.put(DATA, (JSONArray) optData);
                        }
                    }
                } else if ("bulkJsonData".equals(key)) {
                    // Each non-empty list entry must be JSON object text; an entry that fails to
                    // parse throws JSONException, which ends the whole loop.
                    ArrayList<String> bulkJsonList = bundle.getStringArrayList(key);
                    JSONArray jsonArray = new JSONArray();
                    if (bulkJsonList != null) {
                        for (String json : bulkJsonList) {
                            if (!TextUtils.isEmpty(json)) {
                                jsonArray.put(new JSONObject(json));
                            }
                        }
                        jsonData.put(DATA, jsonArray);
                    }
                } else {
                    jsonData.put(key, JSONObject.wrap(bundle.get(key)));
                }
            }
            // Runs after the loop, so it replaces the msg written earlier. Example: code 0 gives
            // 200 and "success"; code 5 with msg "timeout" gives 400 and "service error:5,
            // timeout".
            msg = code != 200 ? "service error" + ":" + originCode + ", " + (errorMsg == null ? "" : errorMsg) : "success";
            jsonData.put(MSG, msg);
        } catch (JSONException e) {
            LogUtils.d("bundleToJson parse json error! ");
        }
        return jsonData.toString();
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Setters change only the fields; toJsonString keeps returning the text built by the
     * constructor.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String toJsonString() {
        return jsonData;
    }
}
