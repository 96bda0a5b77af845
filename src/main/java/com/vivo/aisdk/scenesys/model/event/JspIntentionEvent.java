/*
 * Event with id 0 that carries a list of intention ids; the public varargs constructor always
 * marks it as not mocked. getDataJson writes the ids as {"version":1,"intentionIds":[...]},
 * keeping their given order and any duplicates.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意图事件，携带意图ID列表。
 */
public class JspIntentionEvent extends Event {

    private static final String TAG = "JspIntentionEvent";

    private static final int VERSION = 1;

    /**
     * Holds the caller's array itself when one is passed explicitly, so later changes to that
     * array show up in the JSON.
     */
    private int[] mIntentionIds;

    public JspIntentionEvent(int... intentionIds) {
        this(false, intentionIds);
    }

    private JspIntentionEvent(boolean isMock, int... intentionIds) {
        super(isMock);
        mIntentionIds = intentionIds;
    }


    @Override
    public int getEventId() {
        return 0;
    }

    @Override
    public String getDataJson() {
        // Null only comes from an explicit null array; a call with no ids gives an empty array and
        // so an empty intentionIds list.
        if (mIntentionIds == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int intentionId : mIntentionIds) {
                array.put(intentionId);
            }
            obj.put("version", VERSION);
            obj.put("intentionIds", array);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getDataJson error", e);
            return null;
        }
        return obj.toString();
    }
}
