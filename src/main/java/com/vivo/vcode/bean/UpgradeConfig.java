package com.vivo.vcode.bean;

import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the VCodeImpl upgrade was last checked, shared by every app through the config file
 * under /data/bbkcore/vcode.
 */
@Keep
public class UpgradeConfig {
    /** A check is made at most once a day. */
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String KEY_LAST_CHECK = "lastCheckTime";
    private static final String KEY_LAST_SUCCESS = "lastSuccessTime";

    public long lastCheckTime;
    public long lastSuccessTime;

    public UpgradeConfig() {
    }

    public UpgradeConfig(JSONObject json) throws JSONException {
        // lastCheckTime is required and a missing key throws JSONException, while a missing
        // lastSuccessTime reads as 0.
        lastCheckTime = json.getLong(KEY_LAST_CHECK);
        lastSuccessTime = json.optLong(KEY_LAST_SUCCESS);
    }

    /**
     * True once a day has passed since the last check, or when the clock went back before it.
     */
    public boolean shouldCheck() {
        long now = System.currentTimeMillis();
        // Example: checked at 1,000,000 ms and now 87,400,000 gives 86,400,000, exactly one day,
        // so it checks again; a clock set back before the last check checks at once.
        return now < lastCheckTime || now - lastCheckTime >= CHECK_INTERVAL;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_LAST_CHECK, lastCheckTime);
            json.put(KEY_LAST_SUCCESS, lastSuccessTime);
        } catch (JSONException e) {
            // Callers get an empty string, never partial JSON, when a put fails.
            return "";
        }
        return json.toString();
    }
}
