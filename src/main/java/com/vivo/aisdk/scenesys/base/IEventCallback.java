/*
 * Callback that receives a notified event's id and its parameters as JSON.
 */
package com.vivo.aisdk.scenesys.base;

import org.json.JSONObject;

public interface IEventCallback {
    void onNotify(int eventId, JSONObject jsonParams);
}
