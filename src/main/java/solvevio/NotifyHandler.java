/*
 * Parses an update-notify JSON payload into a ConfigResult with an optional key and value, and
 * hands it to the service 11 callback.
 */
package solvevio;

import app.request.ConfigResult;
import app.request.TypeExpireInfo;
import app.util.JsonUtil;
import cache.EventCallback;
import vipc.VipcManager;

public class NotifyHandler implements ResponseHandler {

    @Override
    public void handle(Object data, Object key, Object value) {
        // Only a JSON string payload is handled; anything else returns without a callback.
        if (!(data instanceof String)) {
            return;
        }

        TypeExpireInfo notify = JsonUtil.fromJson((String) data, TypeExpireInfo.class);
        ConfigResult configResult = new ConfigResult();
        configResult.setInfo(notify);
        // key、value可能会有空字段 们在给他拼数据的时候需要判空
        if (key instanceof String) {
            configResult.setKey(String.valueOf(key));
        }
        if (value instanceof String) {
            configResult.setValue(String.valueOf(value));
        }
        EventCallback callback = VipcManager.getInstance().getService(11);

        // Without a registered service 11 callback, the result is discarded.
        if (callback != null) {
            callback.onResult(configResult);
        }
    }

}
