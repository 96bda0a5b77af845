/*
 * Deprecated event with the fixed id 2 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * JPS POI事件
 */
@Deprecated
public class JpsPoiEvent extends Event {
    public JpsPoiEvent() {
    }

    public JpsPoiEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 2;
    }

    @Override
    public String getDataJson() {
        return null;
    }

}
