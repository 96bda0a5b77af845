/*
 * Describes an event with the fixed id 602 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 离开行车场景
 */
public class CarModeExitEvent extends Event {
    public CarModeExitEvent() {
    }

    public CarModeExitEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 602;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
