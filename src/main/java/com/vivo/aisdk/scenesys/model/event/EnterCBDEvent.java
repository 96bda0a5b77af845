/*
 * Describes an event with the fixed id 403 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 进入CBD商圈事件
 */
public class EnterCBDEvent extends Event {
    public EnterCBDEvent() {
    }

    public EnterCBDEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 403;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
