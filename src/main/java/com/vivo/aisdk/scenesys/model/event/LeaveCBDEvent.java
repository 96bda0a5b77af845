/*
 * Describes an event with the fixed id 404 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 离开CBD商圈事件
 */
public class LeaveCBDEvent extends Event {
    public LeaveCBDEvent() {
    }

    public LeaveCBDEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 404;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
