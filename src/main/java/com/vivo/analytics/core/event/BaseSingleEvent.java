/*
 * Adds a start time and a duration, both kept as the strings passed in with no parsing or checks,
 * to the fields Event already holds, and appends them to Event's toString output.
 */
package com.vivo.analytics.core.event;

import java.util.Map;

/**
 * 单次事件基类
 */
public abstract class BaseSingleEvent extends Event {

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 持续时间
     */
    private String duration;

    /**
     * The event type comes from the subclass; the super constructor trims eventId, assigns the
     * sequence id and copies params before these two fields are stored.
     */
    protected BaseSingleEvent(final String eventId, final String startTime, final String duration,
                              final Map<String, String> params, final int eventType) {
        super(eventId, params, eventType);
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    @Override
    public  String toString(){
        return super.toString()
            + "[" + "startTime:" + startTime + "]"
            + "[" + "duration:" + duration + "]";
    }
}
