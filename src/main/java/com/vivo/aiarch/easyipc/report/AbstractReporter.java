/*
 * Base class for events: a subclass is built with an event name and fills the shared params map,
 * then report() passes both to whatever ReporterCallback was given through setListener.
 */
package com.vivo.aiarch.easyipc.report;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点抽象类
 */
public abstract class AbstractReporter {
    
    protected String                eventName;
    
    protected Map<String, String>   params;
    
    protected ReporterCallback      listener;
    
    public AbstractReporter(@NonNull final String eventName) {
        this.eventName = eventName;
        params         = new HashMap<>();
    }
    
    /**
     * Does nothing until setListener has supplied a callback, so an event reported before that is
     * dropped without error.
     */
    public void report() {
        if (listener != null) {
            listener.report(eventName, params);
        }
    }
    
    public void setListener(final ReporterCallback listener) {
        this.listener = listener;
    }
    
}
