/*
 * Describes an event with the fixed id 105 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 靠近Home事件
 */
public class ApproachHomeEvent extends Event {
    public ApproachHomeEvent() {
    }

    public ApproachHomeEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 105;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
