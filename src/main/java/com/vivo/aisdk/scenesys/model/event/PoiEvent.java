/*
 * Deprecated event with the fixed id 400 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * POI事件
 */
@Deprecated
public class PoiEvent extends Event {
    public PoiEvent() {
    }

    public PoiEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 400;
    }

    @Override
    public String getDataJson() {
        return null;
    }

}
