package com.vivo.analytics.single;

import com.vivo.analytics.core.event.BaseSingleEvent;
import com.vivo.analytics.core.event.Event;

import java.util.Map;

/**
 * A single (non-trace) event: an id, when it started, how long it lasted and its parameters.
 */
public class SingleEvent extends BaseSingleEvent {

    /**
     * Times are strings; EventProcessor passes epoch millis and duration "0". The type is fixed to
     * single.
     */
    public SingleEvent(String eventId, String startTime, String duration, Map<String, String> params) {
        super(eventId, startTime, duration, params, Event.EVENT_TYPE_SINGLE);
    }
}
