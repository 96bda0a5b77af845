/*
 * Describes an event with the fixed id 406 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 离开机场事件
 */
public class LeaveAirportEvent extends Event {
    public LeaveAirportEvent() {
    }

    public LeaveAirportEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 406;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
