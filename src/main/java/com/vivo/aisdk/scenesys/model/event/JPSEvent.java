/*
 * Deprecated event with the fixed id 1 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * JPS事件
 */
@Deprecated
public class JPSEvent extends Event {
    public JPSEvent() {
    }

    public JPSEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 1;
    }

    @Override
    public String getDataJson() {
        return null;
    }

}
