/*
 * Describes an event with the fixed id 401 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 进入地铁事件
 */
public class EnterMetroEvent extends Event {
    public EnterMetroEvent() {
    }

    public EnterMetroEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 401;
    }

    @Override
    public String getDataJson() {
        return null;
    }
}
