/*
 * Describes an event with the fixed id 104 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 离开Office事件
 */
public class LeaveOfficeEvent extends Event {
    public LeaveOfficeEvent() {
    }

    public LeaveOfficeEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 104;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
