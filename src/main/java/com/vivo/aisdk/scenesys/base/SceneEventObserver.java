/*
 * Base for event listeners: it passes itself to SceneServiceClient as the callback when
 * registering each event, and unregisters either by event id or for all events at once.
 */
package com.vivo.aisdk.scenesys.base;

import androidx.annotation.NonNull;

import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public abstract class SceneEventObserver implements IEventCallback {

    public int registerEvent(@NonNull Event event){
        // A null event yields ERROR_SCENE_PARAMS_ILLEGAL (80001) instead of throwing.
        if (event == null) {
            return SceneSysConstant.ResultCode.ERROR_SCENE_PARAMS_ILLEGAL;
        }
        int result = SceneServiceClient.getInstance().registerEvent(event.getEventId(), event.getDataJson(), this);
        // Pull-up registration follows only when the event asks for it and the first registration
        // returned RESULT_OK; otherwise that first result code is returned unchanged.
        if (!event.isPullUp() || result != SceneSysConstant.RESULT_OK) {
            return result;
        }
        return SceneServiceClient.getInstance().registerPullUp(event.getEventId());
    }

    public void unregisterAllEvents() {
        SceneServiceClient.getInstance().unregisterAllEvents(this);
    }

    @Deprecated
    public void unregisterEvent(@NonNull Event event) {
        SceneServiceClient.getInstance().unregisterEvent(event.getEventId(), this);
    }

    public void unregisterEvent(int eventId) {
        SceneServiceClient.getInstance().unregisterEvent(eventId, this);
    }

}
