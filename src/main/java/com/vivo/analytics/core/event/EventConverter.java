package com.vivo.analytics.core.event;

import com.vivo.analytics.single.SingleEvent;

/**
 * Turns a single event reported through the monitor entry points into a monitor event with the
 * same id, times and parameters.
 */
public final class EventConverter {

    private EventConverter() {
    }

    public static Event convert(SingleEvent event) {
        // A null single event gives null, so callers must check the result.
        if (event == null) {
            return null;
        }
        // The id, start time, duration and params are passed on unchanged; only the event type
        // becomes monitor.
        return new BaseSingleEvent(event.getEventId(), event.getStartTime(), event.getDuration(),
                event.getParams(), Event.EVENT_TYPE_MONITOR) {
        };
    }
}
