/*
 * Turns an ApiRequest whose data is a JSON string into BridgeRequest objects and pulls ids back
 * out of them. The register path splits the "abilities" array so each ability gets its own
 * generated request id and a callback id hashed from package, pid and payload. The sync path wraps
 * the whole payload in one request keyed by the caller's own reqId. The readers re-parse payloads
 * and keep entries where abilityId or params is non-empty, and every method returns null when
 * given null.
 */
package com.vivo.aisdk.awareness.convert;

import android.text.TextUtils;

import com.vivo.aiengine.abilityhub.BridgeRequest;
import com.vivo.aisdk.awareness.internal.AbilityEvent;
import com.vivo.aisdk.awareness.internal.ApiRequest;
import com.vivo.aisdk.awareness.utils.CommonUtils;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventRequestConverter {

    private static final String TAG = "EventReqDataConvert";

    private EventRequestConverter() {
    }

    // Builds one bridge request per entry of the "abilities" array in the request data.
    public static ArrayList<BridgeRequest> covertRegisterReqData(ApiRequest apiRequest) {
        // A null request gives null, while an empty or absent data string gives an empty list.
        if (apiRequest != null) {
            ArrayList<BridgeRequest> bridgeRequests = new ArrayList<>();
            // data must hold a String or null here.
            String reqData = (String) apiRequest.data;
            if (!TextUtils.isEmpty(reqData)) {
                try {
                    JSONObject dataJSon = new JSONObject(reqData);
                    // The value of "abilities" is read as text and parsed again as an array; for
                    // data {"abilities":[{"abilityId":"a"},{"abilityId":"b"}]} the loop builds two
                    // requests.
                    JSONArray abilities = new JSONArray(dataJSon.getString("abilities"));
                    for (int i = 0; i < abilities.length(); i++) {
                        JSONObject abilityJSon = abilities.getJSONObject(i);
                        BridgeRequest bridgeRequest = new BridgeRequest();
                        bridgeRequest.setAppId(apiRequest.appId);
                        bridgeRequest.setPid(apiRequest.pid);
                        bridgeRequest.setPkgName(apiRequest.pkgName);
                        // Each ability gets a fresh id rather than the caller's reqId, so the
                        // entries are tracked separately.
                        bridgeRequest.setRequestId(CommonUtils.generateId());
                        bridgeRequest.setPayload(abilityJSon.toString());
                        // The callback id leaves out the request id, so the same ability payload
                        // registered twice from one package and pid yields the same callback id.
                        bridgeRequest.setCallbackId(java.util.Objects.hash(bridgeRequest.getPkgName(),
                                bridgeRequest.getPid(), bridgeRequest.getPayload()));
                        bridgeRequests.add(bridgeRequest);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "covertRegisterReqData json error e = " + e);
                }
            }
            return bridgeRequests;
        }
        return null;
    }


    public static BridgeRequest covertSyncReqData(ApiRequest apiRequest) {
        if (apiRequest != null) {
            try {
                BridgeRequest bridgeRequest = new BridgeRequest();
                bridgeRequest.setAppId(apiRequest.appId);
                bridgeRequest.setPid(apiRequest.pid);
                bridgeRequest.setPkgName(apiRequest.pkgName);
                // Unlike registration, the caller's reqId is kept and also mixed into the callback
                // id, so identical payloads with different reqIds get different callback ids.
                bridgeRequest.setRequestId(apiRequest.reqId);
                bridgeRequest.setPayload((String) apiRequest.data);
                bridgeRequest.setCallbackId(java.util.Objects.hash(
                        bridgeRequest.getRequestId(), bridgeRequest.getPkgName(),
                        bridgeRequest.getPid(), bridgeRequest.getPayload()));
                return bridgeRequest;
            } catch (Exception e) {
                LogUtils.e(TAG, "covertSyncReqData req " +
                        apiRequest.toString() + "error e = " + e);
            }
            return null;
        }
        return null;
    }

    private static ArrayList<String> getAbilityIds(ApiRequest apiRequest) {
        // Runs the register split, then extracts the ability id from each resulting payload.
        return getIds(covertRegisterReqData(apiRequest));
    }


    private static ArrayList<AbilityEvent> getEvents(ApiRequest apiRequest) {
        if (apiRequest != null) {
            ArrayList<AbilityEvent> abilityEvents = new ArrayList<>();
            String reqData = (String) apiRequest.data;
            try {
                // Expects data to be a top-level JSON array, not the object with an "abilities"
                // key that the register path reads.
                JSONArray abilities = new JSONArray(reqData);
                for (int i = 0; i < abilities.length(); i++) {
                    JSONObject abilityJSon = abilities.getJSONObject(i);
                    String abilityId = abilityJSon.optString("abilityId");
                    String params = abilityJSon.optString("params");
                    // optString gives "" for a missing key; an entry is kept if either field is
                    // non-empty, so {"params":"p"} yields an event with an empty abilityId.
                    if (!TextUtils.isEmpty(abilityId) || !TextUtils.isEmpty(params)) {
                        abilityEvents.add(new AbilityEvent(abilityId, params));
                    } else {
                        LogUtils.e(TAG, "getEvents abilityId and params null");
                    }
                }
                return abilityEvents;
            } catch (Exception e) {
                LogUtils.e(TAG, "getIds e = " + e);
            }
        }
        return null;
    }


    private static ArrayList<String> getIds(ArrayList<BridgeRequest> bridgeRequests) {
        if (bridgeRequests != null) {
            ArrayList<String> abilityIds = new ArrayList<>();
            try {
                for (BridgeRequest bridgeRequest : bridgeRequests) {
                    String payload = bridgeRequest.getPayload();
                    if (!TextUtils.isEmpty(payload)) {
                        JSONObject jsonObject = new JSONObject(payload);
                        String id = jsonObject.optString("abilityId");
                        String params = jsonObject.optString("params");
                        // Kept when either field is non-empty, so a payload holding only params
                        // adds "" to the list.
                        if (!TextUtils.isEmpty(id) || !TextUtils.isEmpty(params)) {
                            abilityIds.add(id);
                        }
                    }
                }
                return abilityIds;
            } catch (Exception e) {
                LogUtils.e(TAG, "getIds e = " + e);
            }
        }
        return null;
    }

    /**
     * Returns the callback ids in the same order as the requests; a null element is caught,
     * logged, and gives null.
     */
    public static ArrayList<Integer> getCallbackIds(ArrayList<BridgeRequest> bridgeRequests) {
        if (bridgeRequests != null) {
            ArrayList<Integer> callbackIds = new ArrayList<>();
            try {
                for (BridgeRequest bridgeRequest : bridgeRequests) {
                    callbackIds.add(bridgeRequest.getCallbackId());
                }
                return callbackIds;
            } catch (Exception e) {
                LogUtils.e(TAG, "getIds e = " + e);
            }
        }
        return null;
    }

}
