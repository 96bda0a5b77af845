package com.vivo.analytics.listener;

/**
 * Receives the id of the trace the user is currently in, null when there is none.
 */
public interface TraceIdCallback {
    /**
     * traceId is null when no trace is active; handle that case.
     */
    void onTraceId(String traceId);
}
