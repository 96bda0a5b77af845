package com.vivo.analytics.listener;

import java.util.Map;

/**
 * Receives the pierce parameters cached for the current trace, null when there are none.
 */
public interface PierceParamsCallback {
    /**
     * params is null when the trace has none cached; check before reading.
     */
    void onPierceParams(Map<String, String> params);
}
