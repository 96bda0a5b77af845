/*
 * Describes an event with the fixed id 601 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 进入行车场景
 */
public class CarModeEnterEvent extends Event {
    public CarModeEnterEvent() {
    }

    public CarModeEnterEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 601;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
