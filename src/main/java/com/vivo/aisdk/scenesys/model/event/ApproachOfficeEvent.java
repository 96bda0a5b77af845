/*
 * Describes an event with the fixed id 106 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 靠近Office事件
 */
public class ApproachOfficeEvent extends Event {
    public ApproachOfficeEvent() {
    }

    public ApproachOfficeEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 106;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
