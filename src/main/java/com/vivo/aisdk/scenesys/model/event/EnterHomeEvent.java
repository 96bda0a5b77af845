/*
 * Describes an event with the fixed id 101 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 进入Home事件
 */
public class EnterHomeEvent extends Event {
    public EnterHomeEvent() {
    }

    public EnterHomeEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 101;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
