/*
 * Describes an event with the fixed id 701 that carries no payload, so getDataJson always returns
 * null.
 */
package com.vivo.aisdk.scenesys.model.event;

import com.vivo.aisdk.scenesys.base.Event;

/**
 * 短信事件
 */
public class SmsEvent extends Event {
    public SmsEvent() {
    }

    public SmsEvent(boolean isMock) {
        // Hands the mock flag to Event; the no-argument form relies on Event's default
        // constructor.
        super(isMock);
    }

    @Override
    public int getEventId() {
        return 701;
    }

    @Override
    public String getDataJson() {
        return null;
    }

}
