/*
 * Describes an event with the fixed id 405 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 进入机场事件
 */
public class EnterAirportEvent extends Event {
    public EnterAirportEvent() {
    }

    public EnterAirportEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 405;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
