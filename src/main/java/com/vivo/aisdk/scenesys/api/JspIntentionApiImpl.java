/*
 * Starts asynchronous intention-data requests. requestIntentionData puts the intention id into a
 * JSON object under intentionId. It builds a SceneApiRequest from that JSON, the apiType 2|10|1,
 * the caller's callback and timeout, and Thread.MAX_PRIORITY. It hands the request to
 * ApiRequestDispatcher and returns the same request object. getModuleId reads
 * ModuleId.JSP_INTENTION instead of a literal.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.base.InvokeApi;
import com.vivo.aisdk.scenesys.base.SceneSysConstant.JspIntention;
import com.vivo.aisdk.scenesys.base.SceneSysConstant.ModuleId;
import com.vivo.aisdk.scenesys.interfaces.IntentionApi;
import com.vivo.aisdk.scenesys.request.ApiRequestDispatcher;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JspIntentionApiImpl implements IntentionApi, InvokeApi {
    /**
     * Public constant; it is the apiType set on every request this class builds.
     */
    public static final String INTENTION_API_TYPE = "2|10|1";
    private static final String TAG = "e";

    private JspIntentionApiImpl() {
    }

    public static JspIntentionApiImpl getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public int getModuleId() {
        return ModuleId.JSP_INTENTION;
    }

    @Override
    public SceneApiRequest requestIntentionData(int intentionId, AISdkApiCallback callback, long timeout) {
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put(JspIntention.INTENTION_ID, intentionId);
        } catch (JSONException e) {
            LogUtils.e(TAG, "requestIntentionData put json error", e);
            // Returns null without dispatching anything when the id cannot be stored in the JSON,
            // so callers must expect a null request.
            return null;
        }

        SceneApiRequest sceneApiRequest = new SceneApiRequest.Builder()
                .data(paramsJson.toString())
                .apiType(INTENTION_API_TYPE)
                .callback(callback)
                .timeout(timeout)
                .priority(Thread.MAX_PRIORITY)
                .build();

        // The request is dispatched before it is returned, so the caller receives an object that
        // has already been sent.
        ApiRequestDispatcher.getInstance().sendRequest(sceneApiRequest);
        return sceneApiRequest;
    }

    public static class InstanceHolder {
        private static JspIntentionApiImpl mInstance = new JspIntentionApiImpl();

        public static JspIntentionApiImpl getInstance() {
            return mInstance;
        }

        private InstanceHolder() {
        }
    }
}
