package com.vivo.aisdk.response;

import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response holding a request id and a body, serialized as one json object
 */
public class JsonApiResponse {

    /**
     * Only the prefix picks the path; a body with leading whitespace before "{" or "[" is wrapped
     * as a plain string under "data".
     */
    private static final String TAG = "ApiResponse";
    private static final String KEY_REQUEST_ID = "requestId";
    private static final String KEY_DATA = "data";
    private static final String JSON_OBJECT_PREFIX = "{";
    private static final String JSON_ARRAY_PREFIX = "[";
    /**
     * The request id
     */
    private String requestId;
    /**
     * Response body: a json object, a json array or a plain value
     */
    private String body;

    /**
     * {@link #body} should be pure json string, so convert it to json object to put request id.
     * Sometimes {@link #body} is json array or simple value, so put them into a new json object.
     *
     * @return jsonObject
     */
    private JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(body)) {
                if (body.startsWith(JSON_OBJECT_PREFIX)) {
                    jsonObject = new JSONObject(body);
                } else if (body.startsWith(JSON_ARRAY_PREFIX)) {
                    JSONArray jsonArray = new JSONArray(body);
                    jsonObject = new JSONObject();
                    jsonObject.put(KEY_DATA, jsonArray);
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put(KEY_DATA, body);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parse response error " + e);
        } finally {
            // Runs even after a parse failure, so the result is never null and always carries
            // "requestId"; a malformed "{..." body yields just {"requestId": ...}.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            try {
                // Put last, so it overwrites any "requestId" already present in an object body.
                jsonObject.put(KEY_REQUEST_ID, requestId);
            } catch (JSONException e) {
                LogUtils.e(TAG, "parse response error: " + e);
            }
        }
        return jsonObject;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Re-parses the body on every call; nothing is cached.
        return toJsonObject().toString();
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
