/*
 * Describes an event with the fixed id 501 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 唤醒事件
 */
public class WakeEvent extends Event {
    public WakeEvent() {
    }

    public WakeEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 501;
    }

    @Override
    public String getDataJson() {
        return null;
    }

}
