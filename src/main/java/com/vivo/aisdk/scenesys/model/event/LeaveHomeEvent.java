/*
 * Describes an event with the fixed id 102 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 离开Home事件
 */
public class LeaveHomeEvent extends Event {
    public LeaveHomeEvent() {
    }

    public LeaveHomeEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 102;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
