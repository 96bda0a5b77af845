/*
 * Describes an event with the fixed id 402 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 离开地铁事件
 */
public class LeaveMetroEvent extends Event {
    public LeaveMetroEvent() {
    }

    public LeaveMetroEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 402;
    }

    @Override
    public String getDataJson() {
        return null;
    }

}
